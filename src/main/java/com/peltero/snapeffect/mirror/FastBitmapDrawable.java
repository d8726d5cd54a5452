/*
 * Wraps one bitmap as a Drawable that draws it at the origin with bitmap filtering and reports the
 * bitmap's size as its intrinsic size, so a matrix can place and scale it. Alpha and colour filter
 * are applied through the one Paint it keeps.
 */
package com.peltero.snapeffect.mirror;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws one bitmap at its own size; the touch view places it through its image matrix.
 */
public class FastBitmapDrawable extends Drawable {

	private final Bitmap mBitmap;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public FastBitmapDrawable(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Reported as translucent whatever the bitmap holds, since its pixels may carry alpha.
		return PixelFormat.TRANSLUCENT;
	}
}
