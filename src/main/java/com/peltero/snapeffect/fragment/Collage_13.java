/*
 * Displays the shared MainActivity.bitmap in a collage layout of six image frames together with a
 * touch view that can be panned and zoomed. onCreateView inflates the layout and binds the views.
 * It then hands the bitmap to the touch view and the first frame and attaches one shared touch
 * listener to all frames. Drags on the first frame translate the touch view and two-finger pinches
 * on any frame zoom it. Each bitmap the touch view passes to its move listener is shown in all six
 * frames, and the previous one is recycled. Gesture fields live on the fragment and are shared by
 * every frame.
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

public class Collage_13 extends Fragment {

    private ImageView iv_Image1;
    private ImageView iv_Image2;
    private ImageView iv_Image3;
    private ImageView iv_Image4;
    private ImageView iv_Image5;
    private ImageView iv_Image6;

    /**
     * Takes the frames' translate and zoom calls, and passes bitmaps back through the move
     * listener set in bindView.
     */
    MaskScrollImageViewTouch touchView;

    Bitmap sourceBitmap;
    Bitmap mirrorBitmap;
    View rootView;

    public OnfocusChangedListener mFocusListener;

    /**
     * Gesture state shared by every frame: 1 after the first finger goes down, 2 after a finger
     * lifts, 3 during a pinch. The step after the switch sets any mode except 2 to 3.
     */
    int touchMode = 0;
    PointF lastPoint = new PointF();
    /**
     * Spacing from the previous event, used as the divisor for the pinch zoom ratio.
     */
    float lastSpacing = 5F;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.collage_13, container, false);

        // Must come before setImages and applyTouch, which depend on the fields it binds.
        bindView();

        sourceBitmap = MainActivity.bitmap;

        setImages();
        applyTouch();

        return rootView;
    }

    private void applyTouch() {
        ImageViewOnTouchListener touchListener = new ImageViewOnTouchListener();
        // The six frames use one listener instance, so gesture state is shared between them.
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

        touchView = rootView.findViewById(R.id.mainTouchView);

        touchView.setImageBitmap(MainActivity.bitmap);

        touchView.mClickListener = new Collage13ClickListener();

        // Each reported bitmap reaches all six frames via setMirrorImageBitmap.
        touchView.mMoveListener = new Collage13MoveListener();
        touchView.setDoubleTapToZoomEnabled(false);
    }

    /**
     * Only the first frame shows the source bitmap until a mirror bitmap is set.
     */
    private void setImages() {

        iv_Image1.setImageBitmap(sourceBitmap);
    }

    /**
     * Takes ownership of the bitmap passed in. The old bitmap is recycled only if it is a
     * different object and not already recycled, so passing the same bitmap again keeps it usable.
     * Null clears the field without recycling and leaves the views unchanged.
     */
    public void setMirrorImageBitmap(Bitmap mirrorImageBitmap) {
        if(mirrorImageBitmap!=null && mirrorBitmap!=mirrorImageBitmap && mirrorBitmap!=null
                && !mirrorBitmap.isRecycled())
        {
            mirrorBitmap.recycle();
        }
        mirrorBitmap = null;
        if(mirrorImageBitmap!=null)
        {
            this.mirrorBitmap = mirrorImageBitmap;
            // All frames share this single bitmap object, so a later recycle touches each of them.
            iv_Image1.setImageBitmap(mirrorBitmap);
            iv_Image2.setImageBitmap(mirrorBitmap);
            iv_Image3.setImageBitmap(mirrorBitmap);
            iv_Image4.setImageBitmap(mirrorBitmap);
            iv_Image5.setImageBitmap(mirrorBitmap);
            iv_Image6.setImageBitmap(mirrorBitmap);
        }
    }

    float rotationAngle;
    PointF pinchCenter = new PointF();

    private class ImageViewOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // Reported before the gesture code runs, so focus is sent even when that code throws.
            if(mFocusListener!=null)
                mFocusListener.onFocusChange(true);

            try {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchMode = 1;
                        lastPoint.set(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = 2;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1) {

                            // Translation applies only to drags on the first frame. Moving from
                            // (10,10) to (16,4) translates by (6,-6).
                            if(view==iv_Image1) {
                                touchView.PostTranslate(event.getX()-lastPoint.x, event.getY()-lastPoint.y);
                            }

                            lastPoint.set(event.getX(), event.getY());
                        }
                        // After a finger lifts, the next move just resyncs lastPoint to the
                        // current first pointer, so the drag does not jump.
                        if (touchMode == 2) {
                            touchMode = 1;
                            lastPoint.set(event.getX(), event.getY());
                        }
                        if (touchMode == 3) {
                            float newSpacing = spacing(event);
                            // Both spacings are finger distances. Going from 5 to 10 gives a scale
                            // of 2, as the finger distance doubles.
                            float scale = (newSpacing / lastSpacing);

                            // With one pointer remaining, the gesture drops back to dragging.
                            if(event.getPointerCount()>1) {

                                touchView.Zoom(scale);

                            } else {
                                touchMode = 1;
                            }

                            lastSpacing = newSpacing;
                        }
                        break;
                }

                // Executed after every action type, so the next pinch ratio uses this event's
                // spacing as its divisor.
                lastSpacing = spacing(event);
                rotationAngle = rotation(event);
                if (touchMode != 2) touchMode = 3;
                midPoint(pinchCenter, event);

            } catch (Exception e) {

                // Exceptions are printed, and the event is still consumed.
                System.out.println("error:"+e.getMessage());
            }
            return true;
        }
    }

    /**
     * Returns the distance between the first two pointers. For points (0,0) and (3,4) it returns
     * 5.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Degrees in -180 to 180 for the vector from pointer 1 to pointer 0. Pointers at (0,0) and
     * (1,1) yield -135.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Stores the midpoint in the given point. Pointers at (0,0) and (4,2) give (2,1).
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }



    class Collage13MoveListener implements MaskScrollImageViewTouch.OnMoveListener {

        @Override
        public void onMove(Bitmap bitmap) {
            setMirrorImageBitmap(bitmap);
        }
    }

    /**
     * Clicks on the touch view report focus just as frame touches do; the position is unused.
     */
    class Collage13ClickListener implements MaskScrollImageViewTouch.OnCustomeClickListener {

        @Override
        public void CustomeClick(int position) {
            if(mFocusListener!=null)
                mFocusListener.onFocusChange(true);
        }
    }

    public interface OnfocusChangedListener
    {
        public void onFocusChange(boolean isInside);
    }
}
