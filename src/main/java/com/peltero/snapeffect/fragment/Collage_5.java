/*
 * Drives a six-tile collage in which every ImageView shows the same bitmap and touch gestures go
 * to the MaskScrollImageViewTouch in touchView. onCreateView calls bindView before setImages and
 * applyTouch, because both read the tile fields it sets. One ImageViewOnTouchListener is attached
 * to all six tiles, so touchMode, lastTouchPoint and lastSpacing form state shared among them. A
 * one-finger drag on iv_Image1 produces deltas for touchView.PostTranslate, and a pinch on any
 * tile produces ratios for touchView.Zoom. When touchView hands back a bitmap through its move
 * listener, setMirrorImageBitmap shows it in all six tiles and recycles the previous one.
 */
package com.peltero.snapeffect.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peltero.snapeffect.Activity.MainActivity;
import com.peltero.snapeffect.R;
import com.peltero.snapeffect.mirror.MaskScrollImageViewTouch;

public class Collage_5 extends Fragment {

    /**
     * Six tiles; only iv_Image1 is set from code at first, and only drags on it reach
     * PostTranslate.
     */
    private ImageView iv_Image1, iv_Image2, iv_Image3, iv_Image4, iv_Image5, iv_Image6;
    /**
     * Read from the static MainActivity.bitmap after bindView has run.
     */
    Bitmap sourceBitmap;
    View rootView;
    /**
     * Public and not assigned in this class; the null checks below skip the callback until a
     * caller sets it.
     */
    public OnfocusChangedListener mFocusListener;

    /**
     * 0 before any touch, 1 while dragging with one finger, 2 right after a finger lifts, 3 while
     * pinching.
     */
    int touchMode = 0;
    /**
     * Where the primary pointer was at the previous event, so each move becomes a delta.
     */
    PointF lastTouchPoint = new PointF();
    /**
     * Previous distance between the first two pointers; the zoom step is the current distance over
     * this.
     */
    float lastSpacing = 5f;
    /**
     * Angle in degrees from rotation(), refreshed on two-pointer events.
     */
    float rotationAngle;
    /**
     * Midpoint of the first two pointers, refreshed on every event that has two pointers.
     */
    PointF centerPoint = new PointF();
    MaskScrollImageViewTouch touchView;
    /**
     * Bitmap now shown in the tiles after a move, kept for recycling when a different one replaces
     * it.
     */
    Bitmap mirrorBitmap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The framework adds the returned view to container, hence attachToRoot false.
        rootView = inflater.inflate(R.layout.collage_5, container, false);
        // Must precede setImages and applyTouch, which dereference the tile fields set here.
        bindView();
        sourceBitmap = MainActivity.bitmap;
        setImages();
        applyTouch();
        return rootView;
    }

    private void applyTouch() {
        // One instance on all six tiles, so a gesture started on one tile shares state with the
        // others.
        ImageViewOnTouchListener touchListener = new ImageViewOnTouchListener();
        for (ImageView frame : new ImageView[] {iv_Image1, iv_Image2, iv_Image3, iv_Image4,
                iv_Image5, iv_Image6}) {
            frame.setOnTouchListener(touchListener);
        }
    }

    private void bindView() {
        iv_Image1 = rootView.findViewById(R.id.iv_Image1);
        iv_Image2 = rootView.findViewById(R.id.iv_Image2);
        iv_Image3 = rootView.findViewById(R.id.iv_Image3);
        iv_Image4 = rootView.findViewById(R.id.iv_Image4);
        iv_Image5 = rootView.findViewById(R.id.iv_Image5);
        iv_Image6 = rootView.findViewById(R.id.iv_Image6);


        touchView=rootView.findViewById(R.id.mainTouchView);
        // touchView is loaded from MainActivity.bitmap directly, before sourceBitmap is assigned.
        touchView.setImageBitmap(MainActivity.bitmap);
        touchView.mClickListener= new Collage5ClickListener();
        touchView.mMoveListener= new Collage5MoveListener();
        // Double-tap zoom is switched off on touchView for this collage.
        touchView.setDoubleTapToZoomEnabled(false);
    }

    private void setImages() {
        // Tiles 2 to 6 stay as the layout defines them until setMirrorImageBitmap runs.
        iv_Image1.setImageBitmap(sourceBitmap);
    }

    /**
     * Keeps no state of its own; it reads and writes the fragment's gesture fields.
     */
    private class ImageViewOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Fires with true on each event, moves included, before the action is examined.
            if (mFocusListener != null) {
                mFocusListener.onFocusChange(true);
            }
            try {
                // The mask strips the pointer index, so any finger lifting matches
                // ACTION_POINTER_UP.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchMode = 1;
                        lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1) {
                            // A move from (300,300) to (305,320) passes (5,20); moves on other
                            // tiles only refresh the anchor.
                            if (view == iv_Image1) {
                                touchView.PostTranslate(
                                        motionEvent.getX() - lastTouchPoint.x,
                                        motionEvent.getY() - lastTouchPoint.y);
                            }
                            lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                        }
                        // Sets a new anchor at the remaining finger without translating, so the
                        // drag continues smoothly after one finger of a pinch lifts.
                        if (touchMode == 2) {
                            touchMode = 1;
                            lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                        }
                        if (touchMode == 3) {
                            float currentFingerSpacing = spacing(motionEvent);
                            // The scale is the distance ratio. Going from 10 to 20 pixels apart
                            // gives 2. lastSpacing starts at 5 to avoid dividing by zero.
                            float scale = currentFingerSpacing / lastSpacing;

                            // With a single pointer left, the gesture reverts to dragging.
                            if (motionEvent.getPointerCount() > 1) {
                                touchView.Zoom(scale);
                            } else {
                                touchMode = 1;
                            }
                            lastSpacing = currentFingerSpacing;
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // Both pointers are still in this event, so the code after the switch
                        // completes and touchMode stays 2.
                        touchMode = 2;
                        break;

                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    default:
                        break;
                }

                // Reads pointer index 1. For a one-pointer event getX(1) throws, the catch
                // swallows it and touchMode keeps the value from the switch, which keeps
                // one-finger drags in mode 1. When a second finger comes down, lastSpacing takes
                // the starting distance and touchMode becomes 3, so the first pinch step is close
                // to 1.
                lastSpacing = spacing(motionEvent);
                rotationAngle = rotation(motionEvent);
                if (touchMode != 2) touchMode = 3;
                midPoint(centerPoint, motionEvent);
                // Returning true consumes ACTION_DOWN, so the rest of the gesture keeps arriving
                // at this listener.
                return true;
            } catch (Exception e) {
                System.out.println("error:" + e.getMessage());
            }

            // Reached after a failed one-pointer read; the event is still consumed so the gesture
            // goes on.
            return true;
        }
    }

    private void midPoint(PointF centerPoint, MotionEvent motionEvent) {
        // Halfway between the first two pointers: (0,100) and (40,0) give (20,50).
        float x = (motionEvent.getX(0) + motionEvent.getX(1)) / 2;
        float y = (motionEvent.getY(0) + motionEvent.getY(1)) / 2;
        centerPoint.set(x, y);
    }

    private float rotation(MotionEvent motionEvent) {
        double deltaY = motionEvent.getY(0) - motionEvent.getY(1);
        double deltaX = motionEvent.getX(0) - motionEvent.getX(1);
        // Between -180 and 180 degrees; pointer 0 at (10,0) and pointer 1 at (0,0) give 0.
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    // Distance between the first two pointers
    private float spacing(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        // Pointers 5 and 12 pixels apart on the two axes give 13.
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Every call in this class passes true.
     */
    public interface OnfocusChangedListener {
        void onFocusChange(boolean isFocused);
    }


    /**
     * A tap on touchView only reports focus; pos goes unused.
     */
    class Collage5ClickListener implements MaskScrollImageViewTouch.OnCustomeClickListener{

        @Override
        public void CustomeClick(int pos) {
            if (mFocusListener != null) {
                mFocusListener.onFocusChange(true);
            }
        }
    }

    /**
     * Forwards each bitmap from touchView to setMirrorImageBitmap.
     */
    class Collage5MoveListener  implements  MaskScrollImageViewTouch.OnMoveListener{

        @Override
        public void onMove(Bitmap bitmap) {
            setMirrorImageBitmap(bitmap);
        }
    }
    /**
     * The previous bitmap is recycled only when a different one replaces it and it is still live.
     * Passing null clears the field without recycling or changing the tiles.
     */
    public void setMirrorImageBitmap(Bitmap bitmap) {
        // The first call finds mirrorBitmap null, so nothing is recycled.
        if (bitmap != null && mirrorBitmap != bitmap && mirrorBitmap != null
                && !mirrorBitmap.isRecycled()) {
            mirrorBitmap.recycle();
        }
        mirrorBitmap = null;
        if (bitmap != null) {
            mirrorBitmap = bitmap;
            // iv_Image1 switches from the source bitmap to the mirror bitmap here, as do the other
            // five tiles.
            iv_Image1.setImageBitmap(mirrorBitmap);
            iv_Image2.setImageBitmap(mirrorBitmap);
            iv_Image3.setImageBitmap(mirrorBitmap);
            iv_Image4.setImageBitmap(mirrorBitmap);
            iv_Image5.setImageBitmap(mirrorBitmap);
            iv_Image6.setImageBitmap(mirrorBitmap);
        }
    }

}
