/*
 * Presents a five-frame collage in which each ImageView shows the bitmap that a
 * MaskScrollImageViewTouch hands over. onCreateView inflates collage_8, binds the views, sets
 * MainActivity.bitmap on the touch view and on iv_Image1, and registers a single touch listener
 * for all frames. The bitmaps the touch view passes to onMove reach setMirrorImageBitmap, which
 * recycles a replaced bitmap and fills every frame. Gestures on the frames call PostTranslate or
 * Zoom on the touch view, chosen by a touchMode shared across frames.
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

public class Collage_8 extends Fragment {

    View rootView;


    private ImageView iv_Image1, iv_Image2, iv_Image3, iv_Image4, iv_Image5;

    /**
     * 0 before the first touch, 1 while one finger pans, 2 once a finger has lifted off a pinch, 3
     * while two fingers zoom.
     */
    int touchMode = 0;
    /**
     * Only read in mode 3, which this class enters just after writing a measured spacing here, so
     * 5 is not used as a divisor.
     */
    float lastSpacing = 5;
    PointF lastPoint = new PointF();
    PointF centerPoint = new PointF();
    float rotation;

    MaskScrollImageViewTouch touchView;

    Bitmap sourceBitmap;
    Bitmap mirrorBitmap;

    public interface OnfocusChangedListener {
        void onFocusChange(boolean hasFocus);
    }

    /**
     * May stay null; when set it hears true on every frame touch and every CustomeClick from the
     * touch view.
     */
    public OnfocusChangedListener mFocusListener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.collage_8, container, false);

        // setImages and applyTouch read the fields bindView fills, so bindView must run first.
        bindView();
        sourceBitmap = MainActivity.bitmap;

        setImages();
        applyTouch();

        return rootView;
    }

    private void bindView() {

        iv_Image1 = rootView.findViewById(R.id.iv_Image1);
        iv_Image2 = rootView.findViewById(R.id.iv_Image2);
        iv_Image3 = rootView.findViewById(R.id.iv_Image3);
        iv_Image4 = rootView.findViewById(R.id.iv_Image4);
        iv_Image5 = rootView.findViewById(R.id.iv_Image5);


        touchView = rootView.findViewById(R.id.mainTouchView);
        touchView.setImageBitmap(MainActivity.bitmap);
        touchView.mClickListener = new MirrorClickListener();
        touchView.mMoveListener = new MirrorMoveListener();
        touchView.setDoubleTapToZoomEnabled(false);

    }

    class MirrorClickListener implements MaskScrollImageViewTouch.OnCustomeClickListener {
        @Override
        public void CustomeClick(int index) {
            if (mFocusListener != null) {
                mFocusListener.onFocusChange(true);
            }
        }
    }

    class MirrorMoveListener implements MaskScrollImageViewTouch.OnMoveListener {

        @Override
        public void onMove(Bitmap bitmap) {
            setMirrorImageBitmap(bitmap);
        }
    }

    /**
     * The fragment recycles its old bitmap when a different one comes in. The same instance passed
     * again is kept. Null clears the field but, without recycling, leaves the views showing their
     * current image.
     */
    public void setMirrorImageBitmap(Bitmap bitmap) {
        if (bitmap != null && mirrorBitmap != bitmap) {
            if (mirrorBitmap != null && !mirrorBitmap.isRecycled()) {
                mirrorBitmap.recycle();
            }
        }

        // Since the field starts null, the first call recycles nothing.
        mirrorBitmap = null;

        if (bitmap != null) {
            mirrorBitmap = bitmap;
            // All five frames move to the new bitmap in this call, so none keeps the recycled one.
            iv_Image1.setImageBitmap(bitmap);
            iv_Image2.setImageBitmap(bitmap);
            iv_Image3.setImageBitmap(bitmap);
            iv_Image4.setImageBitmap(bitmap);
            iv_Image5.setImageBitmap(bitmap);
        }
    }

    private void setImages() {
        iv_Image1.setImageBitmap(sourceBitmap);
    }

    private void applyTouch() {
        // One listener for all frames, so the fields it updates form one gesture state for the
        // fragment.
        ImageViewOnTouchListener touchListener = new ImageViewOnTouchListener();
        for (ImageView frame : new ImageView[] {iv_Image1, iv_Image2, iv_Image3, iv_Image4,
                iv_Image5}) {
            frame.setOnTouchListener(touchListener);
        }
    }

    /**
     * Pointer distance. For example, pointers at (1,1) and (4,5) give the root of 9 + 16, 5. Two
     * pointers must be down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF midPoint, MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        midPoint.set(x, y);
    }

    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    private class ImageViewOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (mFocusListener != null) {
                mFocusListener.onFocusChange(true);
            }

            try {
                // ACTION_MASK removes the pointer index, so every second-finger event lands in the
                // POINTER cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // The event still includes the lifting pointer, so the steps after the
                        // switch succeed and keep mode 2.
                        touchMode = 2;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1) {
                            // Only iv_Image1 moves the image; the other frames just track
                            // lastPoint.
                            if (view == iv_Image1) {
                                float x = event.getX();
                                float y = event.getY();

                                // From lastPoint (20,30) to (25,45) the image moves by (5, 15).
                                float translationX = x - lastPoint.x;
                                float translationY = y - lastPoint.y;

                                touchView.PostTranslate(translationX, translationY);
                            }

                            lastPoint.set(event.getX(), event.getY());
                        }

                        // Comes after the mode 1 test, so this move only reseeds lastPoint; the
                        // following move pans from the remaining finger's position.
                        if (touchMode == 2) {
                            touchMode = 1;
                            lastPoint.set(event.getX(), event.getY());

                        }

                        if (touchMode == 3) {
                            float scale;

                            float disNew = spacing(event);

                            // This is a ratio of spacings. For example, 200 over 100 gives 2,
                            // which corresponds to twice the finger distance.
                            scale = disNew / lastSpacing;

                            // Scales are per move and multiply: spacings 80, 100, 120 send 1.25
                            // then 1.2.
                            if (event.getPointerCount() > 1) {
                                touchView.Zoom(scale);
                            } else {
                                touchMode = 1;
                            }

                            lastSpacing = disNew;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_DOWN:
                        touchMode = 1;
                        lastPoint.set(event.getX(), event.getY());
                        break;
                }

                // spacing throws when there is one pointer, so the catch skips to the end with the
                // switch's mode kept; this keeps one-finger drags in mode 1.
                lastSpacing = spacing(event);
                rotation = rotation(event);

                // Two pointers turn any mode other than 2 into 3.
                if (touchMode != 2) touchMode = 3;
                midPoint(centerPoint, event);

            } catch (Exception e) {
                System.out.println("error:" + e.getMessage());
            }

            // Returning true makes this listener receive the rest of each gesture.
            return true;
        }
    }

}
