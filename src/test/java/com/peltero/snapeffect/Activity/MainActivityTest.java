/*
 * Checks the activity end to end in Robolectric: the picker request it sends, a full cycle through
 * the twelve collages with the picked photo in every frame, and that a cancelled pick or a file
 * that is not an image leaves no collage shown.
 */
package com.peltero.snapeffect.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.peltero.snapeffect.Fixture;
import com.peltero.snapeffect.R;
import com.peltero.snapeffect.ShowScreen;
import com.peltero.snapeffect.fragment.Collage_1;
import com.peltero.snapeffect.fragment.Collage_10;
import com.peltero.snapeffect.fragment.Collage_12;
import com.peltero.snapeffect.fragment.Collage_13;
import com.peltero.snapeffect.fragment.Collage_14;
import com.peltero.snapeffect.fragment.Collage_2;
import com.peltero.snapeffect.fragment.Collage_3;
import com.peltero.snapeffect.fragment.Collage_5;
import com.peltero.snapeffect.fragment.Collage_6;
import com.peltero.snapeffect.fragment.Collage_7;
import com.peltero.snapeffect.fragment.Collage_8;
import com.peltero.snapeffect.fragment.Collage_9;
import com.peltero.snapeffect.mirror.FastBitmapDrawable;
import com.peltero.snapeffect.mirror.MaskScrollImageViewTouch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Must follow MainActivity's COLLAGES order, since each step taps next once.
     */
    private static final Class<?>[] ORDER = {Collage_1.class, Collage_2.class, Collage_3.class, Collage_5.class,
            Collage_6.class, Collage_7.class, Collage_8.class, Collage_9.class, Collage_10.class, Collage_12.class,
            Collage_13.class, Collage_14.class};
    /**
     * Expected number of frames per collage, by position in ORDER; Collage_6 at index 4 has ten,
     * Collage_9 at index 7 has two.
     */
    private static final int[] FRAME_COUNTS = {5, 5, 5, 6, 10, 6, 5, 2, 6, 6, 6, 3};

    @Test
    public void everyCollageShowsThePickedPhotoInEachFrame() throws Exception {
        MainActivity activity = ShowScreen.start();
        Intent request = ShowScreen.pick(activity, Fixture.photo());
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());

        // One round and back to the first.
        for (int i = 0; i <= ORDER.length; i++) {
            Fragment shown = Fixture.shown(activity);
            // On the last pass i is 12, and 12 % 12 = 0 expects Collage_1 again.
            assertEquals(ORDER[i % ORDER.length], shown.getClass());
            MaskScrollImageViewTouch touchView = Fixture.touchView(activity);
            // The touch view must hold the same bitmap object as MainActivity.bitmap, not a copy.
            assertSame(MainActivity.bitmap, ((FastBitmapDrawable) touchView.getDrawable()).getBitmap());

            // The window is drawn before the frames are read; the checks expect all frames to show
            // one shared bitmap by then.
            ShowScreen.draw(activity);
            Bitmap rendered = null;
            int frames = 0;
            for (int id : Fixture.FRAMES) {
                ImageView frame = shown.getView().findViewById(id);
                // FRAMES lists ten ids; ids a collage's layout lacks return null and are not
                // counted.
                if (frame != null) {
                    frames++;
                    Bitmap bitmap = ((BitmapDrawable) frame.getDrawable()).getBitmap();
                    // The first frame found sets the reference bitmap; every later frame must hold
                    // that same object.
                    rendered = rendered == null ? bitmap : rendered;
                    assertSame(rendered, bitmap);
                }
            }
            assertEquals(FRAME_COUNTS[i % ORDER.length], frames);
            // The shared picture is expected at the touch view's width.
            assertEquals(touchView.getWidth(), rendered.getWidth());
            Fixture.assertShowsPhoto(rendered, touchView);

            ShowScreen.next(activity);
        }
    }

    @Test
    public void cancelledPickOrUndecodableFileShowsNoCollage() throws Exception {
        // The static field outlives any one activity, so an earlier test's photo is cleared first.
        MainActivity.bitmap = null;
        MainActivity activity = ShowScreen.start();
        // Null makes ShowScreen cancel the picker instead of answering it.
        ShowScreen.pick(activity, null);
        assertNull(Fixture.shown(activity));

        File text = File.createTempFile("note", ".txt");
        text.deleteOnExit();
        try (FileWriter out = new FileWriter(text)) {
            out.write("not a picture");
        }
        // The text file decodes to null, so nothing is shown and bitmap stays null.
        ShowScreen.pick(activity, text);
        assertNull(Fixture.shown(activity));
        assertNull(MainActivity.bitmap);
    }
}
