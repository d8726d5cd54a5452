/*
 * Checks how collage frames hand touches to the shared touch view and how each collage treats the
 * bitmaps it is given. Fixture.open reaches a collage by the number of next taps, frames get
 * synthetic events from Fixture.touch, and the touch view's offset, scale or drawn pixels are
 * compared.
 */
package com.peltero.snapeffect.fragment;

import static com.peltero.snapeffect.Fixture.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.peltero.snapeffect.Activity.MainActivity;
import com.peltero.snapeffect.Fixture;
import com.peltero.snapeffect.R;
import com.peltero.snapeffect.ShowScreen;
import com.peltero.snapeffect.mirror.MaskScrollImageViewTouch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class CollageFramesTest {

    @Test
    public void dragPansThePictureOnlyFromThePanFrame() throws Exception {
        // Zero taps shows Collage_1, which pans from its first frame; a drag on its second frame
        // must leave the picture still.
        assertDragPansOnlyFrom(0, R.id.iv_Image1, R.id.iv_Image2);
        // Collage_7 pans from its fifth frame.
        assertDragPansOnlyFrom(5, R.id.iv_Image5, R.id.iv_Image1);
    }

    private void assertDragPansOnlyFrom(int next, int panFrame, int otherFrame) throws Exception {
        // The tap count picks the collage in display order: 0 gives Collage_1, 5 gives Collage_7.
        MainActivity activity = Fixture.open(next);
        MaskScrollImageViewTouch touchView = Fixture.touchView(activity);
        View root = Fixture.shown(activity).getView();
        float[] start = Fixture.translation(touchView);

        drag(root.findViewById(otherFrame));
        assertArrayEquals(start, Fixture.translation(touchView), 0.01f);

        drag(root.findViewById(panFrame));
        // The drag runs from (50, 50) to (80, 70), so the offset grows by 80 - 50 = 30 and 70 - 50
        // = 20.
        assertArrayEquals(new float[] {start[0] + 30, start[1] + 20}, Fixture.translation(touchView), 0.01f);
    }

    /**
     * The same down, move and up path is sent to each frame, so only the frame's own handling
     * differs.
     */
    private void drag(View frame) {
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 70));
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 80, 70));
    }

    @Test
    public void pinchOnAFrameZoomsByTheRatioOfFingerDistances() throws Exception {
        MainActivity activity = Fixture.open(0);
        View frame = Fixture.shown(activity).getView().findViewById(R.id.iv_Image3);
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The fingers start 100 px apart and move to 200 px apart; from the fitted scale of 1 the
        // ratio 200 / 100 gives the expected 2.
        frame.dispatchTouchEvent(touch(Fixture.pointerDown(1), 100, 100, 200, 100));
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 300, 100));
        assertEquals(2f, Fixture.touchView(activity).getScale(), 0.001f);
    }

    @Test
    public void collage6DrawsOnlyItsFifthFrameWithTheEffect() throws Exception {
        // Four taps show Collage_6.
        MainActivity activity = Fixture.open(4);
        ShowScreen.draw(activity);
        View root = Fixture.shown(activity).getView();
        // The photo is red at its centre (x 30 of 60 is past the blue stripe below 20), so a frame
        // without the effect is red there.
        assertEquals(Color.RED, centre(root.findViewById(R.id.iv_Image4)));
        int effect = centre(root.findViewById(R.id.iv_Image5));
        assertNotEquals(Color.RED, effect);
        // Equal red, green and blue mean grey; with the not-red check this says the effect removed
        // the colour.
        assertEquals(Color.red(effect), Color.green(effect));
        assertEquals(Color.green(effect), Color.blue(effect));
    }

    private int centre(View frame) {
        return Fixture.drawn(frame).getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
    }

    @Test
    public void setMirrorImageBitmapRecyclesOnlyTheBitmapItReplaces() throws Exception {
        MainActivity activity = Fixture.open(0);
        // One pass per collage, twelve in all, tapping next at the end of each.
        for (int i = 0; i < 12; i++) {
            Fragment collage = Fixture.shown(activity);
            // Looked up by name because the collage classes share no declared type for this method
            // here.
            Method set = collage.getClass().getMethod("setMirrorImageBitmap", Bitmap.class);
            Bitmap first = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            Bitmap second = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            set.invoke(collage, first);
            set.invoke(collage, second);
            // Replacing a bitmap must recycle the one it replaces.
            assertTrue(first.isRecycled());
            set.invoke(collage, second);
            // Setting the current bitmap again must not recycle it, as it is still on show.
            assertFalse(second.isRecycled());
            // Null must leave the current bitmap in place, as the frame check below shows.
            set.invoke(collage, (Object) null);
            ImageView frame = collage.getView().findViewById(R.id.iv_Image2);
            assertSame(second, ((BitmapDrawable) frame.getDrawable()).getBitmap());
            // Drawing fails on a recycled bitmap, so this proves the frame still holds a live one.
            Fixture.drawn(frame);
            ShowScreen.next(activity);
        }
    }
}
