/*
 * Builds a five-tile collage in which every ImageView shows the same bitmap and passes gestures on
 * to the MaskScrollImageViewTouch in touchView. onCreateView inflates the layout and calls
 * bindView before setImages and applyTouch, since both of those read the ImageView fields. One
 * ImageViewOnTouchListener is attached to all five tiles, so touchMode, lastTouchPoint and
 * lastSpacing are shared across them. A one-finger drag on iv_Image1 is turned into deltas for
 * touchView.PostTranslate, and a pinch on any tile into ratios for touchView.Zoom. Bitmaps that
 * touchView reports through its move listener are copied to all five tiles by
 * setMirrorImageBitmap.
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

public class Collage_2 extends Fragment {

    /**
     * Five tiles; only iv_Image1 starts with a bitmap from code, and only drags on it reach
     * PostTranslate.
     */
    private ImageView iv_Image1, iv_Image2, iv_Image3,iv_Image4,iv_Image5;
    /**
     * Read from the static MainActivity.bitmap once the views are bound.
     */
    Bitmap sourceBitmap;
    View rootView;
    /**
     * Public and not assigned in this class; callbacks fire only after a caller sets it.
     */
    public OnfocusChangedListener mFocusListener;
    /**
     * 0 before any touch, 1 while dragging with one finger, 2 right after a finger lifts from a
     * multi-touch, 3 while pinching.
     */
    int touchMode = 0;
    /**
     * Primary pointer position at the previous event; each move is measured against it.
     */
    PointF lastTouchPoint = new PointF();
    /**
     * Distance between the first two pointers at the previous event, the denominator of each zoom
     * step.
     */
    float lastSpacing = 5f;
    /**
     * Degrees from rotation(), refreshed whenever an event has two pointers.
     */
    float rotationAngle;
    PointF centerPoint = new PointF();
    MaskScrollImageViewTouch touchView;
    /**
     * Current mirror bitmap shown in all tiles; held so it can be recycled when a different bitmap
     * replaces it.
     */
    Bitmap mirrorBitmap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The framework attaches the returned view to container, so attachToRoot stays false.
        rootView = inflater.inflate(R.layout.collage_2, container, false);
        // Runs before setImages and applyTouch, which would otherwise hit null tile fields.
        bindView();
        sourceBitmap = MainActivity.bitmap;
        setImages();
        applyTouch();
        return rootView;
    }

    private void applyTouch() {
        // A single listener instance, so all five tiles drive the same gesture state.
        ImageViewOnTouchListener touchListener = new ImageViewOnTouchListener();
        for (ImageView frame : new ImageView[] {iv_Image1, iv_Image2, iv_Image3, iv_Image4,
                iv_Image5}) {
            frame.setOnTouchListener(touchListener);
        }
    }

    private void bindView() {
        iv_Image1 = rootView.findViewById(R.id.iv_Image1);
        iv_Image2 = rootView.findViewById(R.id.iv_Image2);
        iv_Image3 = rootView.findViewById(R.id.iv_Image3);
        iv_Image4 = rootView.findViewById(R.id.iv_Image4);
        iv_Image5 = rootView.findViewById(R.id.iv_Image5);



        touchView=rootView.findViewById(R.id.mainTouchView);
        // touchView gets MainActivity.bitmap directly, independent of sourceBitmap, which is
        // assigned after this method returns.
        touchView.setImageBitmap(MainActivity.bitmap);
        touchView.mClickListener= new Collage2ClickListener();
        touchView.mMoveListener= new Collage2MoveListener();
        // Double-tap zoom is disabled on touchView for this collage.
        touchView.setDoubleTapToZoomEnabled(false);
    }

    private void setImages() {
        // Tiles 2 to 5 get no bitmap here; setMirrorImageBitmap fills them later.
        iv_Image1.setImageBitmap(sourceBitmap);
    }

    /**
     * Every call in this class passes true.
     */
    public interface OnfocusChangedListener {
        void onFocusChange(boolean isFocused);
    }

    /**
     * One instance is shared by all tiles, so the gesture fields it updates belong to the
     * fragment, not to the listener.
     */
    public class ImageViewOnTouchListener implements View.OnTouchListener {
        public ImageViewOnTouchListener() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Raised with true on every event, moves included, before gesture handling.
            if (mFocusListener != null) {
                mFocusListener.onFocusChange(true);
            }
            try {
                // Masking removes the pointer index, so a lift of any finger in a multi-touch
                // matches ACTION_POINTER_UP.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchMode = 1;
                        lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1) {
                            // A move from (50,50) to (60,40) passes (10,-10); other tiles only
                            // refresh lastTouchPoint.
                            if (view == iv_Image1) {
                                touchView.PostTranslate(
                                        motionEvent.getX() - lastTouchPoint.x,
                                        motionEvent.getY() - lastTouchPoint.y);
                            }
                            lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                        }
                        // After a finger lifts, this sets a new anchor at the remaining finger and
                        // skips translation, so the drag picks up from there without a jump.
                        if (touchMode == 2) {
                            touchMode = 1;
                            lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                        }
                        if (touchMode == 3) {
                            float currentFingerSpacing = spacing(motionEvent);
                            // A distance going from 10 to 20 gives 20 / 10 = 2. lastSpacing starts
                            // at 5 so the first division is never by zero.
                            float scale = currentFingerSpacing / lastSpacing;

                            // If a move arrives with a single pointer, touchMode drops back to 1
                            // instead of zooming.
                            if (motionEvent.getPointerCount() > 1) {
                                touchView.Zoom(scale);
                            } else {
                                touchMode = 1;
                            }
                            lastSpacing = currentFingerSpacing;
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // The lift event still holds both pointers, so the code after the switch
                        // completes and touchMode stays 2.
                        touchMode = 2;
                        break;

                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    default:
                        break;
                }

                // Reads pointer index 1. With one pointer, getX(1) throws into the catch, which
                // leaves touchMode as the switch set it, so single-finger drags stay in mode 1.
                // With two pointers, as on ACTION_POINTER_DOWN, lastSpacing is set to the current
                // distance and touchMode becomes 3 unless a finger just lifted.
                lastSpacing = spacing(motionEvent);
                rotationAngle = rotation(motionEvent);
                if (touchMode != 2) touchMode = 3;
                midPoint(centerPoint, motionEvent);
                // Consuming the event keeps later events of the gesture coming to this listener.
                return true;
            } catch (Exception e) {
                System.out.println("error:" + e.getMessage());
            }

            // Reached after a one-pointer read fails; still consumes the event so the gesture
            // continues.
            return true;
        }
    }

    private void midPoint(PointF centerPoint, MotionEvent motionEvent) {
        // Average of the first two pointers: (20,40) and (60,80) give (40,60).
        float x = (motionEvent.getX(0) + motionEvent.getX(1)) / 2;
        float y = (motionEvent.getY(0) + motionEvent.getY(1)) / 2;
        centerPoint.set(x, y);
    }

    private float rotation(MotionEvent motionEvent) {
        double deltaY = motionEvent.getY(0) - motionEvent.getY(1);
        double deltaX = motionEvent.getX(0) - motionEvent.getX(1);
        // Result lies in -180 to 180 degrees; pointer 0 directly to the left of pointer 1 (deltaX
        // negative, deltaY 0) gives 180.
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    // Distance between the first two pointers
    private float spacing(MotionEvent motionEvent) {
        // Pointers 6 and 8 pixels apart on the two axes give 10.
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    /**
     * A tap on touchView only reports focus; pos is not used.
     */
    class Collage2ClickListener implements MaskScrollImageViewTouch.OnCustomeClickListener{

        @Override
        public void CustomeClick(int pos) {
            if (mFocusListener != null) {
                mFocusListener.onFocusChange(true);
            }
        }
    }

    /**
     * Every bitmap touchView reports goes straight to setMirrorImageBitmap.
     */
    class Collage2MoveListener  implements  MaskScrollImageViewTouch.OnMoveListener{

        @Override
        public void onMove(Bitmap bitmap) {
            setMirrorImageBitmap(bitmap);
        }
    }
    /**
     * The old bitmap is recycled only when a different one replaces it, so setting the same bitmap
     * twice keeps it usable. A null argument clears the reference without recycling or touching
     * the views.
     */
    public void setMirrorImageBitmap(Bitmap bitmap) {
        // The first call finds mirrorBitmap null and recycles nothing.
        if (bitmap != null && mirrorBitmap != bitmap && mirrorBitmap != null
                && !mirrorBitmap.isRecycled()) {
            mirrorBitmap.recycle();
        }
        mirrorBitmap = null;
        if (bitmap != null) {
            mirrorBitmap = bitmap;
            // iv_Image1 now shows the mirror bitmap in place of the source bitmap.
            iv_Image1.setImageBitmap(mirrorBitmap);
            iv_Image2.setImageBitmap(mirrorBitmap);
            iv_Image3.setImageBitmap(mirrorBitmap);
            iv_Image4.setImageBitmap(mirrorBitmap);
            iv_Image5.setImageBitmap(mirrorBitmap);
        }
    }
}
