/*
 * Displays a zoomable image clipped to a rounded rectangle by filling a cached path with a paint
 * whose bitmap shader follows the view matrix plus optional horizontal and vertical flips. The
 * radius, an inner-blur shadow with its padding, and an outline whose colour shows long-click
 * state all feed onDraw. onDraw also renders the same picture through getDisplayImage and passes
 * it to the move listener. Touch events post messages to a handler: a press fires the click
 * callback and starts a counting thread that may post the long-click message, and a release or
 * cancel clears the pressed flag. mPaint comes from setupPaint or ResetImageView and must exist
 * before setDrawableShader, setIsUsingShadow or onDraw run.
 */
package com.peltero.snapeffect.mirror;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class MaskScrollImageViewTouch extends ImageViewTouch {

	public interface OnMoveListener {
		void onMove(Bitmap bitmap);
	}
	public interface OnCustomeClickListener {
		public  void CustomeClick(int index);
		}
	public interface OnCustomeLongClickListener {// 长按回调
		public void CustomeLongClick(int index);
	}
	private static final String TAG = "MaskScrollImageViewTouch";
	/**
	 * Last action code seen by onTouchEvent, also read by the counting thread started in
	 * keyUpDownListener.
	 */
	int currentEvent;
	private static final int TOUCH_SLOP = 10;
	/**
	 * Built with the no-argument constructor, so messages are handled on the looper of the thread
	 * that creates the view: 0 is a press, 1 a release or cancel, 10 a long click.
	 */
	private Handler clickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {// 单击事件
				keyUpDown = true;
				timer = 0;
				// keyUpDown is set before the thread starts because it is the loop's condition;
				// message 1 clears it.
				keyUpDownListener();
				if (mClickListener != null)
					mClickListener.CustomeClick(index);
			} else if (msg.what == 1) {
				keyUpDown = false;
				timer = 0;
			} else if (msg.what == 10) {
				if (mLongClickListener != null&&mIsUsingLongclick) {
					mLongClickListener.CustomeLongClick(index);
					// The outline turns red only after the listener ran with long clicks enabled.
					setlongclickEnable(true);
				}
				timer = 0;
			}
		};
	};

	public OnCustomeClickListener mClickListener;
	public OnCustomeLongClickListener mLongClickListener;
	private int index = 0;
	public Boolean isDrawRect = false;
	private boolean keyUpDown = false;
	private Boolean longclickEnable = false;

	public MaskScrollImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaskScrollImageViewTouch(Context context) {
		super(context);
	}

	/**
	 * Returns a new ARGB_8888 bitmap and leaves the input unchanged: an opaque rounded rectangle
	 * is drawn first, then SRC_IN keeps each source pixel only where that shape has alpha, so the
	 * corners stay transparent.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		float roundPx = pixels;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	private RectF mFrame = new RectF();
	private Shader mBmpShader; // to keep a reference to it

	private Paint mPaint;

	private Bitmap mMask;

	private Boolean mIsUsingShadow = false;
	
	private Boolean mIsUsingLongclick=true;
	
	private int mradius = 0;
	
	private int mLastMotionX;
	private int mLastMotionY;
	private boolean isMoved;//滑动距离太小
	private int padding = 0;
	private int timer=0;

	private Runnable mLongPressRunnable;

	private Shader createShader(Bitmap bitmap) {
		// CLAMP extends edge pixels outward, so parts of the path beyond the picture show its
		// border colours instead of a tiled copy.
		return bitmap == null ? null : new BitmapShader(bitmap,
				Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
	}
	
	private Path path;
	/**
	 * timer counts loop passes, not elapsed time, and both this thread and the handler write to
	 * it. After more than two passes while the finger is down or has not moved past the slop, the
	 * thread prepares a looper, posts message 10 and enters Looper.loop. The return value is timer
	 * as read right after the thread starts.
	 */
	private int keyUpDownListener() {

		Thread t = new Thread() {
			public void run() {
				while (keyUpDown) {
					timer++;
					Log.d("info", "timing:timer=" + timer + "  currentEvent" + currentEvent);
					if (currentEvent == MotionEvent.ACTION_DOWN || !isMoved) {
						if ( timer > 2) {
							if (mLongClickListener != null) {
								Looper.prepare();
								clickHandler.sendEmptyMessage(10);
								Looper.loop();
								isMoved = false;
							}
						}
					}
				}
			}

		};
		t.start();
		return timer;
	}
	public void PostTranslate(float deltaX, float deltaY) {
		translate(deltaX, deltaY);
	}
	@Override
	public void ResetImageView() {
		super.ResetImageView();
		this.mFrame = new RectF();
		padding = 0;
		mPaint = null;
		mMask = null;
		mBmpShader = null;
		path = null;
		isDrawRect = false;
		mradius = 0;
		mIsUsingShadow = false;
		// Paint setup runs again after the reset, and the shader is rebuilt from the drawable
		// shown, so the paint and shader start from a clean state.
		super.setupPaint();
		setFitToScreen(true);
		this.mPaint = new Paint();
		this.mPaint.setFilterBitmap(true);
		setDrawableShader(getDrawable());
		flipHorizontal=false;
		flipVertical=false;
	}
	public void Zoom(float f) {
		// Multiplies the current scale: from scale 2, Zoom(1.5f) requests setZoom(3).
		setZoom(getScale() * f);
	}

	@Override
	protected void setupPaint() {
		super.setupPaint();
		setFitToScreen(true);
		this.mPaint = new Paint();
		this.mPaint.setFilterBitmap(true);
	}

	@Override
	protected void setDrawableShader(Drawable drawable) {
		// A null drawable clears the shader from the field and the paint, so the old picture is
		// no longer drawn.
		if (drawable == null) {
			mBmpShader = null;
			mPaint.setShader(null);
		} else {
			// Any non-null drawable must be a FastBitmapDrawable or the cast throws; its bitmap
			// becomes the shader that onDraw positions.
			mBmpShader = createShader(((FastBitmapDrawable) drawable)
					.getBitmap());
			mPaint.setShader(mBmpShader);
			super.setDrawableShader(drawable);
		}

	}
	
	/**
	 * Unlike setRadius, this also invalidates, so the new corners appear at once; clearing path
	 * makes onDraw rebuild it.
	 */
	public void changeRadius(int radius){
		path = null;
		mradius = radius;
		this.invalidate();
	}
	@Override
	public Bitmap getDisplayImage(int width,int height) {
		try {
			// Scale from view pixels to output pixels, taken from width only; for a 300 px view
			// and 900 px output, outputScale is 3, so a radius of 10 becomes 30.
			float outputScale=(float)width/getWidth() ;
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// the view's own matrix is flipped and scaled here, then restored after drawing
			Matrix srcMatrix = getImageMatrix();
			if(flipHorizontal&&flipVertical){
				srcMatrix.postRotate(180,getWidth()/2,getHeight()/2);
			}else{
				// For a horizontal flip, scaling y by -1 and then rotating 180 degrees about the
				// centre maps (x, y) to (x, H - y) and then to (W - x, y), a mirror across the
				// vertical axis.
				if(flipHorizontal){
					srcMatrix.postScale(1,-1,getWidth()/2,getHeight()/2);
					srcMatrix.postRotate(180,getWidth()/2,getHeight()/2);
				}
				if(flipVertical){
					srcMatrix.postScale(1,-1,getWidth()/2,getHeight()/2);
				}
			}
			
			// Scaling comes last, so the placement already flipped in view space is enlarged
			// uniformly into output pixels.
			srcMatrix.postScale(outputScale,outputScale);
			Bitmap source = ((FastBitmapDrawable) getDrawable()).getBitmap();
			RectF frameRect = new RectF(padding, padding, width-padding, height-padding);
				Paint paint = new Paint();
				paint.setFilterBitmap(true);
				paint.setAntiAlias(true);
				canvas.drawARGB(0, 0, 0, 0);
				paint.setColor(0xff424242);
				Path tempPath = new Path();
				int r=(int)(mradius*outputScale);
				tempPath.addRoundRect(frameRect, r, r, Path.Direction.CW);
				canvas.drawPath(tempPath, paint);
				// SRC_IN keeps bitmap pixels only inside the rounded path just drawn, so the
				// corners and the padding border stay transparent.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(source, srcMatrix, paint);
				
				// Undone in reverse order: the scale first, then each flip again, because each
				// single flip is its own inverse; two flips need the opposite rotation.
				srcMatrix.postScale(1/outputScale,1/outputScale);
				if(flipHorizontal&&flipVertical){
					srcMatrix.postRotate(-180,getWidth()/2,getHeight()/2);
				}else{
					if(flipHorizontal){
						srcMatrix.postScale(1,-1,getWidth()/2,getHeight()/2);
						srcMatrix.postRotate(180,getWidth()/2,getHeight()/2);
					}
					if(flipVertical){
						srcMatrix.postScale(1,-1,getWidth()/2,getHeight()/2);
					}
				}
			
			return bitmap;
		} catch (Exception e) {
			Log.e("aaa", e.getMessage() + e.getStackTrace().toString());
		}
		return null;
	}

	public int getIndex() {
		return index;
	}

	public Boolean getIsLongclick() {
		return mIsUsingLongclick;
	}

	public Bitmap getMask() {
		return mMask;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// Inset by padding on every draw, so the shadow's 3 px border matches the one used in
		// getDisplayImage.
		mFrame.set(padding, padding, getWidth()-padding,
				getHeight()-padding);
		if (mBmpShader != null) {
			  // Flips are added to a copy, so the parent's matrix is untouched; as the shader's
			  // local matrix it places the bitmap where the parent's matrix maps it.
			  Matrix scaleMatrix = new Matrix(getImageViewMatrix());
				if(flipHorizontal){
					scaleMatrix.postScale( 1,-1,getWidth()/2,getHeight()/2);
					scaleMatrix.postRotate(180,getWidth()/2,getHeight()/2);
				}
				if(flipVertical){
					scaleMatrix.postScale( 1,-1,getWidth()/2,getHeight()/2);
				}
			mBmpShader.setLocalMatrix(scaleMatrix);
		}
		// The clip path is cached and rebuilt only when set to null, as setRadius, changeRadius,
		// setIsUsingShadow and ResetImageView do; a size change without that keeps the old outline.
		if(path==null){
			path = new Path();	
			path.addRoundRect(mFrame, mradius, mradius, Path.Direction.CW);
		}
		mPaint.setAntiAlias(true);	
		canvas.drawPath(path, mPaint);
		if (isDrawRect) {
			Path path = new Path();
			RectF rect = new RectF();
			// Outline inset 3 px, with the size taken from the frame but the origin at (3, 3)
			// rather than at the padding.
			rect.set(3, 3, mFrame.width() - 3, mFrame.height() - 3);
			path.addRoundRect(rect, mradius, mradius, Path.Direction.CW);
			path.close();
			Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
			pt.setStyle(Paint.Style.STROKE);
			pt.setStrokeWidth(2);
			if(longclickEnable){
				pt.setColor(Color.RED);
			} else {
				pt.setColor(Color.GREEN);
			}
			canvas.drawPath(path, pt);
		}
		// Renders a full view-size copy on each draw, whether or not a move listener is set.
		Bitmap displayImage=getDisplayImage(getWidth(), getHeight());
		if(mMoveListener!=null&&displayImage!=null)
		mMoveListener.onMove(displayImage);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Set to the full laid-out size; onDraw insets it again by padding.
		mFrame.set(0, 0, right - left, bottom - top);
	}
	public OnMoveListener mMoveListener;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getAction keeps the pointer index bits, so secondary-pointer actions match none of the
		// cases below.
		currentEvent = event.getAction();
		switch (currentEvent) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = (int) event.getX();
			mLastMotionY = (int) event.getY();
			isMoved = false;
			clickHandler.sendEmptyMessage(0);
			break;
		case MotionEvent.ACTION_MOVE:
			// Either axis past TOUCH_SLOP counts as moved: a press at (100, 100) followed by a
			// move to (105, 112) sets isMoved because 12 > 10. Only the next press clears it.
			if (Math.abs(mLastMotionX - event.getX()) > TOUCH_SLOP
					|| Math.abs(mLastMotionY - event.getY()) > TOUCH_SLOP)
				isMoved = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			clickHandler.sendEmptyMessage(1);
			break;
		}
		// The event always reaches the parent, so its zoom and pan handling runs alongside the
		// click tracking.
		return super.onTouchEvent(event);
	}

	public void setCustomeLongClickListener(OnCustomeLongClickListener mListener) {
		this.mLongClickListener = mListener;
	}

	public void setDrawRectangle(Boolean drawRect) {
		isDrawRect = drawRect;
		// Also clears the long-click state, so a shown outline starts out green.
		setlongclickEnable(false);
		invalidate();//不立刻刷新，而是安排重新绘制，未屏幕未被刷新
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setIsLongclick(boolean islongclick) {
		mIsUsingLongclick = islongclick;
	}

	public void setIsUsingShadow(boolean isUsingShadow) {
		mIsUsingShadow = isUsingShadow;
		// Clearing path makes onDraw rebuild the clip with the new padding.
		path = null;
		if(isUsingShadow){
			// The 3 px padding keeps the 4 px inner blur inside the view bounds; onDraw and
			// getDisplayImage both inset by it.
			padding=3;
			mPaint.setMaskFilter(new BlurMaskFilter(4f,
					BlurMaskFilter.Blur.INNER));
		}else{
			padding=0;
			mPaint.setMaskFilter(null);	
		}
	}

	public void setMask(Bitmap mask) {
		if (mMask != null && !mMask.isRecycled())
			mMask = null;
		mMask = mask;
	}
	public void setRadius(int radius){
		// Unlike changeRadius, this does not invalidate, so the corners change only at the next
		// draw triggered by something else.
		path = null;
		mradius=radius;
	}

	public void setlongclickEnable(Boolean Enable) {
		longclickEnable = Enable;
		invalidate();
	}
}
