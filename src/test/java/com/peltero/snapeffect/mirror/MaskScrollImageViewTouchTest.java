/*
 * Checks the touch view of the shown collage: one-finger pans, pinch zoom in and out, double-tap
 * zoom and reset, the rendered display image with flips and rounded corners, the focus report on a
 * tap, and the long click with its outline colour. Events come from Fixture.touch and go straight
 * to the view; gestures that depend on time advance Robolectric's main looper so delayed callbacks
 * run.
 */
package com.peltero.snapeffect.mirror;

import static com.peltero.snapeffect.Fixture.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;

import com.peltero.snapeffect.Activity.MainActivity;
import com.peltero.snapeffect.Fixture;
import com.peltero.snapeffect.fragment.Collage_1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaskScrollImageViewTouchTest {

    @Test
    public void oneFingerDragMovesThePictureByTheFingersDistance() throws Exception {
        MaskScrollImageViewTouch touchView = Fixture.touchView(Fixture.open(0));
        // The start offset is read first because the fitted picture already carries a translation
        // of its own.
        float[] start = Fixture.translation(touchView);
        touchView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        touchView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 120, 110));
        touchView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 140, 120));
        touchView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 140, 120));
        // Two moves of (20, 10) from (100, 100) to (140, 120) must add up to a shift of (40, 20).
        assertArrayEquals(new float[] {start[0] + 40, start[1] + 20}, Fixture.translation(touchView), 0.01f);
    }

    @Test
    public void pinchZoomsInWhenSpreadAndOutWhenClosed() throws Exception {
        MaskScrollImageViewTouch touchView = Fixture.touchView(Fixture.open(0));
        // The second finger goes 200, then 240, then 300 px from the first; spreading must raise
        // the scale above 1.
        pinch(touchView, 200, 240, 300);
        float spread = touchView.getScale();
        assertTrue(spread > 1);
        // Closing from 300 to 200 px must bring the scale below the spread value.
        pinch(touchView, 300, 260, 200);
        assertTrue(touchView.getScale() < spread);
    }

    /** Two fingers on a line, the second moved to each distance from the first in turn. */
    private void pinch(MaskScrollImageViewTouch touchView, float... distances) {
        // The first finger stays at (10, 100); the second is placed at the first distance, so the
        // first move changes nothing.
        touchView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 100));
        touchView.dispatchTouchEvent(touch(Fixture.pointerDown(1), 10, 100, 10 + distances[0], 100));
        for (float distance : distances) {
            touchView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 100, 10 + distance, 100));
        }
        // Pointer index 1 is lifted before the first finger, ending the two-finger gesture before
        // ACTION_UP.
        touchView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                10, 100, 10 + distances[distances.length - 1], 100));
        touchView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 100));
    }

    @Test
    public void doubleTapZoomsOnlyInCollage3AndResetBringsScaleOneBack() throws Exception {
        MaskScrollImageViewTouch collage1 = Fixture.touchView(Fixture.open(0));
        doubleTap(collage1);
        // Collage_1 must keep scale 1 after a double tap.
        assertEquals(1f, collage1.getScale(), 0.001f);

        // Two taps show Collage_3, where a double tap must zoom in.
        MaskScrollImageViewTouch collage3 = Fixture.touchView(Fixture.open(2));
        doubleTap(collage3);
        assertTrue(collage3.getScale() > 1);
        collage3.ResetImageView();
        // Reset must bring the scale back to exactly 1.
        assertEquals(1f, collage3.getScale(), 0.001f);

        // The view draws the photo again, where its image matrix places the blue and red parts.
        Fixture.assertShowsPhoto(Fixture.drawn(collage3), collage3);
    }

    /**
     * Two down and up pairs with 50 ms of looper time after each, well inside the platform's
     * double-tap timeout.
     */
    private void doubleTap(MaskScrollImageViewTouch touchView) {
        for (int tap = 0; tap < 2; tap++) {
            touchView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            touchView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void displayImageHasTransparentRoundedCornersAndFlips() throws Exception {
        MaskScrollImageViewTouch touchView = Fixture.touchView(Fixture.open(0));
        int width = touchView.getWidth();
        int height = touchView.getHeight();
        int y = height / 2;
        // The unflipped render at the view's own size, used as the reference.
        Bitmap plain = touchView.getDisplayImage(width, height);

        touchView.flipHorizontal = true;
        Bitmap flipped = touchView.getDisplayImage(width, height);
        // A horizontal flip mirrors about the centre line, so plain pixel x must equal flipped
        // pixel width - 1 - x; 20 px margins are left out.
        for (int x = 20; x < width - 20; x += 10) {
            assertEquals(plain.getPixel(x, y), flipped.getPixel(width - 1 - x, y));
        }
        // At a third of the width the two renders must differ, so the flip visibly changed the
        // picture.
        assertTrue(plain.getPixel(width / 3, y) != flipped.getPixel(width / 3, y));

        // Zoomed in, the picture fills the corners until they are rounded off.
        touchView.flipHorizontal = false;
        touchView.Zoom(3);
        // After Zoom(3) the corner pixel (1, 1) is opaque, so the picture covers the corners.
        assertEquals(255, Color.alpha(touchView.getDisplayImage(width, height).getPixel(1, 1)));
        touchView.setRadius(30);
        Bitmap rounded = touchView.getDisplayImage(width, height);
        // A radius of 30 makes the top-left and bottom-right corners transparent while the centre
        // below stays opaque.
        assertEquals(0, Color.alpha(rounded.getPixel(1, 1)));
        assertEquals(0, Color.alpha(rounded.getPixel(width - 2, height - 2)));
        assertEquals(255, Color.alpha(rounded.getPixel(width / 2, y)));
    }

    @Test
    public void tapOnTheTouchViewReportsFocus() throws Exception {
        MainActivity activity = Fixture.open(0);
        Collage_1 collage = (Collage_1) Fixture.shown(activity);
        List<Boolean> reported = new ArrayList<>();
        // Collects each reported value; a single tap must report true exactly once.
        collage.mFocusListener = reported::add;
        MaskScrollImageViewTouch touchView = Fixture.touchView(activity);
        touchView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        touchView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
        // Idling runs the messages the tap posted, so a delayed report can arrive before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), reported);
    }

    @Test
    public void holdingLongClicksWithTheIndexAndTurnsTheOutlineRed() throws Exception {
        MaskScrollImageViewTouch touchView = Fixture.touchView(Fixture.open(0));
        List<Integer> longClicks = new ArrayList<>();
        // The index set here must come back as the long click's argument.
        touchView.setIndex(3);
        touchView.setCustomeLongClickListener(longClicks::add);
        touchView.setDrawRectangle(true);
        // The outline is green before any press.
        assertEquals(Color.GREEN, outline(touchView));

        touchView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // Polls up to 200 times, 10 ms apart, about two seconds in all, stopping as soon as the
        // long click arrives.
        for (int wait = 0; wait < 200 && longClicks.isEmpty(); wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(List.of(3), longClicks);
        // After the long click the outline must turn red.
        assertEquals(Color.RED, outline(touchView));
        touchView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int outline(MaskScrollImageViewTouch touchView) {
        // The pixel 3 px in from the left edge at mid-height, where the outline colour is
        // expected.
        return Fixture.drawn(touchView).getPixel(3, touchView.getHeight() / 2);
    }
}
