/*
 * Builds a collage screen of ten ImageView frames that all show one bitmap supplied by a
 * MaskScrollImageViewTouch. onCreateView inflates the layout, binds the views, gives
 * MainActivity.bitmap to the touch view and the first frame, then puts one touch listener on every
 * frame. Each bitmap the touch view passes to onMove goes to setMirrorImageBitmap, which shows it
 * in all ten frames. Finger gestures on the frames become PostTranslate and Zoom calls on the
 * touch view, steered by a touchMode state that all frames share.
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
import com.peltero.snapeffect.utils.Effects;

public class Collage_6 extends Fragment {

    View rootView;


    private ImageView iv_Image1, iv_Image2, iv_Image3, iv_Image4, iv_Image5;
    private ImageView iv_Image6, iv_Image7, iv_Image8, iv_Image9, iv_Image10;

    /**
     * Gesture state shared by all frames: 0 before any touch, 1 one-finger pan, 2 right after a
     * finger lifts from a two-finger gesture, 3 two-finger zoom.
     */
    int touchMode = 0;
    /**
     * In this class mode 3 is only set right after a fresh spacing is stored here, so this start
     * value is replaced before any division reads it.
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
     * Set from outside; each frame touch and each CustomeClick from the touch view calls it with
     * true, and null skips the call.
     */
    public OnfocusChangedListener mFocusListener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.collage_6, container, false);

        // rootView must be set first, since bindView looks every view up in it, and setImages and
        // applyTouch use the fields bindView fills.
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
        iv_Image7 = rootView.findViewById(R.id.iv_Image7);
        iv_Image8 = rootView.findViewById(R.id.iv_Image8);
        iv_Image9 = rootView.findViewById(R.id.iv_Image9);
        iv_Image10 = rootView.findViewById(R.id.iv_Image10);


        Effects.applyEffect12(iv_Image5);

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
     * This fragment owns the bitmap it is given: the previous one is recycled once a different one
     * arrives. Passing the same instance again keeps it alive. Passing null clears the field
     * without recycling and leaves the frames as they are.
     */
    public void setMirrorImageBitmap(Bitmap bitmap) {
        if (bitmap != null && mirrorBitmap != bitmap) {
            if (mirrorBitmap != null && !mirrorBitmap.isRecycled()) {
                mirrorBitmap.recycle();
            }
        }

        // The field starts null, so the first call recycles nothing; setImages puts
        // MainActivity.bitmap in the first frame without storing it in this field.
        mirrorBitmap = null;

        if (bitmap != null) {
            mirrorBitmap = bitmap;
            // Every frame switches to the new instance in this same call, so none keeps the bitmap
            // just recycled.
            iv_Image1.setImageBitmap(bitmap);
            iv_Image2.setImageBitmap(bitmap);
            iv_Image3.setImageBitmap(bitmap);
            iv_Image4.setImageBitmap(bitmap);
            iv_Image5.setImageBitmap(bitmap);
            iv_Image6.setImageBitmap(bitmap);
            iv_Image7.setImageBitmap(bitmap);
            iv_Image8.setImageBitmap(bitmap);
            iv_Image9.setImageBitmap(bitmap);
            iv_Image10.setImageBitmap(bitmap);
        }
    }

    private void setImages() {
        iv_Image1.setImageBitmap(sourceBitmap);
    }

    private void applyTouch() {
        // One instance serves every frame, so a single touchMode, lastPoint and lastSpacing track
        // the gesture whichever frame is touched.
        ImageViewOnTouchListener touchListener = new ImageViewOnTouchListener();
        for (ImageView frame : new ImageView[] {iv_Image1, iv_Image2, iv_Image3, iv_Image4,
                iv_Image5, iv_Image6, iv_Image7, iv_Image8, iv_Image9, iv_Image10}) {
            frame.setOnTouchListener(touchListener);
        }
    }

    /**
     * Returns the distance between the first two pointers. For example, points (0,0) and (3,4)
     * give 5. The event needs at least two pointers.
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

    /**
     * Angle in degrees, -180 to 180, of pointer 0 seen from pointer 1; a difference of (10,10)
     * gives 45.
     */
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
                        // The event still holds both pointers, so the steps after the switch run
                        // but leave mode 2 in place.
                        touchMode = 2;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1) {
                            // Only iv_Image1 pans the image; drags on other frames just keep
                            // lastPoint current.
                            if (view == iv_Image1) {
                                float x = event.getX();
                                float y = event.getY();

                                // For example, lastPoint (100,100) and a touch at (110,95) send
                                // PostTranslate(10, -5).
                                float translationX = x - lastPoint.x;
                                float translationY = y - lastPoint.y;

                                touchView.PostTranslate(translationX, translationY);
                            }

                            lastPoint.set(event.getX(), event.getY());
                        }

                        // Tested after the mode 1 block, so the first one-finger move after a lift
                        // does not pan; it only reseeds lastPoint, so the next pan starts from the
                        // remaining finger rather than the point saved before the zoom.
                        if (touchMode == 2) {
                            touchMode = 1;
                            lastPoint.set(event.getX(), event.getY());

                        }

                        if (touchMode == 3) {
                            float scale;

                            float disNew = spacing(event);

                            // This is a ratio of spacings. For example, going from 100 to 200
                            // gives 2, a doubling of the finger distance.
                            scale = disNew / lastSpacing;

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

                // A one-pointer event has no pointer index 1, so spacing throws, the catch skips
                // the rest and touchMode keeps the switch's value; that is how mode 1 lasts
                // through a one-finger drag.
                lastSpacing = spacing(event);
                rotation = rotation(event);

                // With two pointers every mode but 2 turns into 3, so adding a second finger
                // starts zooming.
                if (touchMode != 2) touchMode = 3;
                midPoint(centerPoint, event);

            } catch (Exception e) {
                System.out.println("error:" + e.getMessage());
            }

            // Returning true, ACTION_DOWN included, keeps the rest of the gesture coming to this
            // listener.
            return true;
        }
    }

}
