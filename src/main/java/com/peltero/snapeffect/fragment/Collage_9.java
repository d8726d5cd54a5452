/*
 * Shows a two-frame collage whose ImageViews take the bitmap a MaskScrollImageViewTouch reports.
 * onCreateView inflates collage_9, binds both frames and the touch view, puts MainActivity.bitmap
 * in the touch view and iv_Image1, and gives both frames one touch listener. setMirrorImageBitmap
 * receives each bitmap from the touch view's move callback and shows it in both frames. Drags on
 * iv_Image1 pan and two-finger moves zoom the touch view, chosen by a touchMode the two frames
 * share.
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

public class Collage_9 extends Fragment {

    View rootView;


    private ImageView iv_Image1, iv_Image2;

    /**
     * 0 until touched, 1 pan, 2 a pinch finger just lifted, 3 zoom.
     */
    int touchMode = 0;
    /**
     * Overwritten by a measured spacing in the same step that enters mode 3 here, so this 5 is not
     * divided by.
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
     * When set, hears true for every touch on a frame and every CustomeClick from the touch view.
     */
    public OnfocusChangedListener mFocusListener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.collage_9, container, false);

        // bindView fills the fields that setImages and applyTouch use, so it must come first.
        bindView();
        sourceBitmap = MainActivity.bitmap;

        setImages();
        applyTouch();

        return rootView;
    }

    private void bindView() {

        iv_Image1 = rootView.findViewById(R.id.iv_Image1);
        iv_Image2 = rootView.findViewById(R.id.iv_Image2);


        touchView = rootView.findViewById(R.id.mainTouchView);
        touchView.setImageBitmap(MainActivity.bitmap);
        touchView.mClickListener = new MirrorClickListener();
        touchView.mMoveListener = new MirrorMoveListener();
        touchView.setDoubleTapToZoomEnabled(false);

    }

    class MirrorClickListener implements MaskScrollImageViewTouch.OnCustomeClickListener {
        @Override
        public void CustomeClick(int index) {
            // Clicks at any index report focus gained.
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
     * The old bitmap is recycled when a different one replaces it. The same instance is kept. Null
     * empties the field without recycling and leaves the frames as they are.
     */
    public void setMirrorImageBitmap(Bitmap bitmap) {
        if (bitmap != null && mirrorBitmap != bitmap) {
            if (mirrorBitmap != null && !mirrorBitmap.isRecycled()) {
                mirrorBitmap.recycle();
            }
        }

        // The field starts null, so no recycle happens on the first call.
        mirrorBitmap = null;

        if (bitmap != null) {
            mirrorBitmap = bitmap;
            // Both frames take the new instance here, so neither is left with the recycled one.
            iv_Image1.setImageBitmap(bitmap);
            iv_Image2.setImageBitmap(bitmap);
        }
    }

    private void setImages() {
        iv_Image1.setImageBitmap(sourceBitmap);
    }

    private void applyTouch() {
        ImageViewOnTouchListener touchListener = new ImageViewOnTouchListener();
        // A single listener for both frames, so they share one gesture state.
        for (ImageView frame : new ImageView[] {iv_Image1, iv_Image2}) {
            frame.setOnTouchListener(touchListener);
        }
    }

    /**
     * Distance between the first two pointers. For example, (0,0) and (3,4) give 5. Two pointers
     * are required.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF midPoint, MotionEvent event) {
        // Mean of pointers 0 and 1, e.g. (0,0) and (4,6) give (2,3); needs two pointers.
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
                        // The lifting pointer is still in this event, so the code after the switch
                        // runs and mode 2 stays.
                        touchMode = 2;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1) {
                            // Only iv_Image1 pans; on iv_Image2 the drag just updates lastPoint.
                            if (view == iv_Image1) {
                                float x = event.getX();
                                float y = event.getY();

                                // Last (50,50), now (47,58): PostTranslate(-3, 8).
                                float translationX = x - lastPoint.x;
                                float translationY = y - lastPoint.y;

                                touchView.PostTranslate(translationX, translationY);
                            }

                            lastPoint.set(event.getX(), event.getY());
                        }

                        // After the mode 1 test, so the first one-finger move after a lift only
                        // reseeds lastPoint and the pan resumes from the remaining finger.
                        if (touchMode == 2) {
                            touchMode = 1;
                            lastPoint.set(event.getX(), event.getY());

                        }

                        if (touchMode == 3) {
                            float scale;

                            float disNew = spacing(event);

                            // Because both values are distances, a doubling of the finger distance
                            // gives a scale of 2.
                            scale = disNew / lastSpacing;

                            // Each move zooms by the change since the last one, so spacings 100,
                            // 150, 300 give 1.5 then 2.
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

                // With one pointer spacing throws, the catch skips the remaining lines and
                // touchMode keeps the switch's value; this is what keeps a drag in mode 1.
                lastSpacing = spacing(event);
                rotation = rotation(event);

                // Any mode but 2 becomes 3 once two pointers are seen.
                if (touchMode != 2) touchMode = 3;
                midPoint(centerPoint, event);

            } catch (Exception e) {
                System.out.println("error:" + e.getMessage());
            }

            // True for every event, so this listener receives the rest of each gesture after
            // ACTION_DOWN.
            return true;
        }
    }

}
