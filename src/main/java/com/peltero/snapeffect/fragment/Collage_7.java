/*
 * Lays out six ImageView frames that mirror a bitmap coming from a MaskScrollImageViewTouch.
 * onCreateView inflates the collage_7 layout, binds the views, loads MainActivity.bitmap into the
 * touch view and the first frame, and attaches one touch listener to all frames. Bitmaps the touch
 * view passes to onMove arrive in setMirrorImageBitmap, which places them in every frame. Touches
 * on the frames drive PostTranslate and Zoom on the touch view through a shared touchMode, with
 * panning tied to the fifth frame.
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

public class Collage_7 extends Fragment {

    View rootView;


    private ImageView iv_Image1, iv_Image2, iv_Image3, iv_Image4, iv_Image5;
    private ImageView iv_Image6;

    /**
     * Values used: 0 untouched, 1 single-finger pan, 2 a finger has just lifted from a pinch, 3
     * pinch zoom.
     */
    int touchMode = 0;
    /**
     * Replaced before any division here, since this class only enters mode 3 right after a
     * measured spacing is stored.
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
     * Optional callback told true on every frame touch and every CustomeClick from the touch view.
     */
    public OnfocusChangedListener mFocusListener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.collage_7, container, false);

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
        iv_Image6 = rootView.findViewById(R.id.iv_Image6);


        touchView = rootView.findViewById(R.id.mainTouchView);
        touchView.setImageBitmap(MainActivity.bitmap);
        touchView.mClickListener = new MirrorClickListener();
        touchView.mMoveListener = new MirrorMoveListener();
        touchView.setDoubleTapToZoomEnabled(false);

    }

    class MirrorClickListener implements MaskScrollImageViewTouch.OnCustomeClickListener {
        @Override
        public void CustomeClick(int index) {
            // Any click, whatever its index, counts as gaining focus.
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
     * The previous bitmap is recycled only when a different one replaces it. Re-sending the same
     * instance keeps it usable. A null argument clears the field without recycling and leaves the
     * frames untouched.
     */
    public void setMirrorImageBitmap(Bitmap bitmap) {
        if (bitmap != null && mirrorBitmap != bitmap) {
            // mirrorBitmap starts null, so nothing is recycled on the first call; the source image
            // set on the first frame by setImages never sits in this field.
            if (mirrorBitmap != null && !mirrorBitmap.isRecycled()) {
                mirrorBitmap.recycle();
            }
        }

        mirrorBitmap = null;

        if (bitmap != null) {
            mirrorBitmap = bitmap;
            // The six frames get the new instance in the same call, so none is left drawing the
            // recycled one.
            iv_Image1.setImageBitmap(bitmap);
            iv_Image2.setImageBitmap(bitmap);
            iv_Image3.setImageBitmap(bitmap);
            iv_Image4.setImageBitmap(bitmap);
            iv_Image5.setImageBitmap(bitmap);
            iv_Image6.setImageBitmap(bitmap);
        }
    }

    private void setImages() {
        iv_Image1.setImageBitmap(sourceBitmap);
    }

    private void applyTouch() {
        // Shared by all six frames, so the gesture fields belong to the fragment, not to a single
        // view.
        ImageViewOnTouchListener touchListener = new ImageViewOnTouchListener();
        for (ImageView frame : new ImageView[] {iv_Image1, iv_Image2, iv_Image3, iv_Image4,
                iv_Image5, iv_Image6}) {
            frame.setOnTouchListener(touchListener);
        }
    }

    /**
     * Distance between pointers 0 and 1. For example, (0,0) and (6,8) give 10. At least two
     * pointers are required.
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
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Both pointers are still in this event, so the code after the switch runs
                        // yet keeps mode 2.
                        touchMode = 2;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1) {
                            // Panning is tied to iv_Image5; moves on other frames only refresh
                            // lastPoint.
                            if (view == iv_Image5) {
                                float x = event.getX();
                                float y = event.getY();

                                // Delta from the previous event; last (40,60) and now (55,50) move
                                // the image by (15, -10).
                                float translationX = x - lastPoint.x;
                                float translationY = y - lastPoint.y;

                                touchView.PostTranslate(translationX, translationY);
                            }

                            lastPoint.set(event.getX(), event.getY());
                        }

                        // After a lift the first move only resets lastPoint and returns to pan
                        // mode, so the next delta starts from the remaining finger rather than
                        // from the point saved before the pinch.
                        if (touchMode == 2) {
                            touchMode = 1;
                            lastPoint.set(event.getX(), event.getY());

                        }

                        if (touchMode == 3) {
                            float scale;

                            float disNew = spacing(event);

                            // Both values are distances, so the ratio is the finger-distance
                            // ratio. For example, going from 50 to 200 gives 4.
                            scale = disNew / lastSpacing;

                            // The ratio is relative to the previous move, so Zoom calls compound:
                            // spacings 100, 120, 150 give 1.2 then 1.25.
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
                        // Each new touch starts in pan mode from its first point.
                        touchMode = 1;
                        lastPoint.set(event.getX(), event.getY());
                        break;
                }

                // Without a second pointer spacing throws, the catch ends the block and the
                // switch's mode stands; one-finger drags stay in mode 1 only this way.
                lastSpacing = spacing(event);
                rotation = rotation(event);

                // Two pointers push any mode except 2 to 3.
                if (touchMode != 2) touchMode = 3;
                midPoint(centerPoint, event);

            } catch (Exception e) {
                System.out.println("error:" + e.getMessage());
            }

            // True on every event, ACTION_DOWN included, so this listener keeps getting the
            // gesture.
            return true;
        }
    }

}
