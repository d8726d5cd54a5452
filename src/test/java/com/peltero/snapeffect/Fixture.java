package com.peltero.snapeffect;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.peltero.snapeffect.Activity.MainActivity;
import com.peltero.snapeffect.mirror.MaskScrollImageViewTouch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Shared by the tests: a photo, the app opened on a collage, and touch events. */
public class Fixture {

    /**
     * A collage with fewer frames returns null for the other ids.
     */
    public static final int[] FRAMES = {R.id.iv_Image1, R.id.iv_Image2, R.id.iv_Image3, R.id.iv_Image4,
            R.id.iv_Image5, R.id.iv_Image6, R.id.iv_Image7, R.id.iv_Image8, R.id.iv_Image9, R.id.iv_Image10};

    /** A 60 x 40 PNG, blue where x is under 20 and red elsewhere. */
    public static File photo() throws IOException {
        // Sample points: (10, 20) falls in the blue strip and (40, 20) in the red part.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 40; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the decoded colours stay exactly blue and red.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The app with the photo picked and the next button tapped that many times. */
    public static MainActivity open(int next) throws IOException {
        MainActivity activity = ShowScreen.start();
        ShowScreen.pick(activity, photo());
        for (int i = 0; i < next; i++) {
            ShowScreen.next(activity);
        }
        return activity;
    }

    public static Fragment shown(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.collage_container);
    }

    public static MaskScrollImageViewTouch touchView(MainActivity activity) {
        return shown(activity).getView().findViewById(R.id.mainTouchView);
    }

    /** The picture's offset in the touch view, x then y. */
    public static float[] translation(MaskScrollImageViewTouch touchView) {
        float[] values = new float[9];
        touchView.getImageViewMatrix().getValues(values);
        // Translation only; scale is ignored.
        return new float[] {values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]};
    }

    /** The view drawn on its own, at its size. */
    public static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws only this view and its children, at the origin, without its parents.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The photo's blue and red parts stand in the bitmap where the touch view places them. */
    public static void assertShowsPhoto(Bitmap bitmap, MaskScrollImageViewTouch touchView) {
        float[] points = {10, 20, 40, 20};
        // Photo coordinates are mapped to view coordinates; the casts truncate to whole pixels.
        touchView.getImageViewMatrix().mapPoints(points);
        assertEquals(Color.BLUE, bitmap.getPixel((int) points[0], (int) points[1]));
        assertEquals(Color.RED, bitmap.getPixel((int) points[2], (int) points[3]));
    }

    /** An event with one pointer per x, y pair, pointer ids counting from 0. */
    public static MotionEvent touch(int action, float... xy) {
        // An odd trailing value is dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down time equals event time. After metaState and buttonState (0), precision is 1 in x
        // and y; device, edge flags, source and flags are 0.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    public static int pointerDown(int index) {
        // Puts the pointer index above the action bits. Index 1 gives 5 | (1 << 8) = 261.
        return MotionEvent.ACTION_POINTER_DOWN | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }
}
