package com.peltero.snapeffect.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows one picture through two matrices: the base matrix fits it into the view, the user matrix
 * holds the pan and zoom that gestures and callers add. The image matrix is kept equal to both.
 */
public class ImageViewTouch extends ImageView {

	private static final float DOUBLE_TAP_SCALE = 2f;

	protected boolean flipHorizontal = false;
	protected boolean flipVertical = false;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private boolean mFitToScreen = false;
	private boolean mDoubleTapToZoomEnabled = true;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImageViewTouch(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Only MATRIX makes the view draw through setImageMatrix; other scale types would ignore
		// the matrices kept here.
		setScaleType(ScaleType.MATRIX);
		mGestureDetector = new GestureDetector(context, new GestureListener());
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		// Double tap and drag would zoom whether or not double tap zoom is enabled.
		mScaleDetector.setQuickScaleEnabled(false);
		setupPaint();
	}

	/** Called once while constructing; subclasses make their paint here. */
	protected void setupPaint() {
	}

	/** Called with each new drawable; subclasses build their shader from it. */
	protected void setDrawableShader(Drawable drawable) {
	}

	public void setFitToScreen(boolean fitToScreen) {
		// Refits only when the setting changes.
		if (mFitToScreen != fitToScreen) {
			mFitToScreen = fitToScreen;
			fitToView();
		}
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
		mDoubleTapToZoomEnabled = enabled;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// A null bitmap clears the picture, and fitToView then leaves the base matrix at identity.
		Drawable drawable = bitmap == null ? null : new FastBitmapDrawable(bitmap);
		setImageDrawable(drawable);
		fitToView();
		setDrawableShader(drawable);
	}

	/** The base matrix followed by the user's pan and zoom. */
	public Matrix getImageViewMatrix() {
		// The user matrix applies after the base matrix, in view pixels. With a base scale of 2, a
		// translate of 10 moves the picture 10 view pixels, not 20.
		Matrix matrix = new Matrix(mBaseMatrix);
		matrix.postConcat(mSuppMatrix);
		return matrix;
	}

	public void ResetImageView() {
		mSuppMatrix.reset();
		fitToView();
	}

	public float getScale() {
		float[] values = new float[9];
		// Only the user matrix is read, so 1 means the fitted size. It holds only scales and
		// translations, so MSCALE_X is its zoom.
		mSuppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Zooms about the view's centre to the given scale, 1 being the fitted picture. */
	public void setZoom(float scale) {
		// Turns the target into a step: at scale 2, asking for 3 posts a scale of 1.5.
		float delta = scale / getScale();
		// Scaling about the view centre keeps the point under the centre fixed.
		mSuppMatrix.postScale(delta, delta, getWidth() / 2f, getHeight() / 2f);
		setImageMatrix(getImageViewMatrix());
	}

	public void translate(float deltaX, float deltaY) {
		mSuppMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}

	/** The view's current picture rendered at the given size. */
	public Bitmap getDisplayImage(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// One ratio is used for both axes, so the output should keep the view's aspect. A 300 px
		// wide view rendered 600 wide gives a scale of 2.
		float scale = (float) width / getWidth();
		canvas.scale(scale, scale);
		canvas.concat(getImageViewMatrix());
		getDrawable().draw(canvas);
		return bitmap;
	}

	private void fitToView() {
		// Before layout, or with no drawable, the base matrix stays identity and the picture sits
		// unscaled at the top left.
		mBaseMatrix.reset();
		Drawable drawable = getDrawable();
		if (drawable != null && getWidth() > 0 && getHeight() > 0) {
			float width = drawable.getIntrinsicWidth();
			float height = drawable.getIntrinsicHeight();
			// Example: a 60 x 40 picture in a 300 x 200 view. Fitted, the scale is min(5, 5) = 5
			// with no offset. Unfitted, it stays at scale 1, offset by (120, 80) to centre it.
			float scale = mFitToScreen ? Math.min(getWidth() / width, getHeight() / height) : 1f;
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((getWidth() - width * scale) / 2f,
					(getHeight() - height * scale) / 2f);
		}
		// The user matrix is kept, so pan and zoom survive a refit.
		setImageMatrix(getImageViewMatrix());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Refits only when the view's bounds changed.
		if (changed) {
			fitToView();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// During a pinch the gesture detector gets no events, so two fingers do not also pan.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// Consumes every event, including ACTION_DOWN, so the rest of each gesture keeps arriving
		// here.
		return true;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// A multi-finger move outside a recognised pinch does not pan.
			if (e2.getPointerCount() > 1) {
				return false;
			}
			// distanceX and distanceY are the previous position minus the current one, so negating
			// them moves the picture with the finger.
			translate(-distanceX, -distanceY);
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mDoubleTapToZoomEnabled) {
				// Toggles: zoomed in goes back to the fitted size, otherwise to twice it.
				setZoom(getScale() > 1f ? 1f : DOUBLE_TAP_SCALE);
			}
			return true;
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The factor is the current finger span over the previous one; multiplying accumulates
			// it. A span going from 100 to 200 doubles the scale.
			setZoom(getScale() * detector.getScaleFactor());
			return true;
		}
	}
}
