/*
 * Draws a crop frame of fixed, resource-defined size centred in the view, as a dashed outline, and
 * dims everything around it with four filled bands. Sizes and colours are read once at
 * construction. The frame and band rectangles are built on the first draw and thrown away on every
 * size change, so the next onDraw rebuilds them from the new width and height.
 */
package com.weltetor.pixel.effect.multitouch.photosortr;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.weltetor.pixel.effect.R;

public class CropOverlay extends View {

	private Paint borderPaint;
	private int borderThickness;
	private Paint exteriorPaint;
	private float cropWidth;
	private float cropHeight;
	private Rect cropRect;
	private Rect[] dimRects;

	public CropOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CropOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		Resources resources = getContext().getResources();
		cropWidth = resources.getDimension(R.dimen.crop_width);
		cropHeight = resources.getDimension(R.dimen.crop_height);
		borderThickness = Math.round(resources.getDimension(R.dimen.crop_border_thickness));
		borderPaint = new Paint();
		borderPaint.setColor(resources.getColor(R.color.crop_border));
		borderPaint.setStyle(Style.STROKE);
		// Each dash is as long as the border is thick, and each gap is twice that, so a thickness
		// of 3 gives 3-pixel dashes with 6-pixel gaps.
		borderPaint.setPathEffect(new DashPathEffect(new float[] { borderThickness, borderThickness * 2 }, 0));
		borderPaint.setStrokeWidth(borderThickness);

		exteriorPaint = new Paint();
		exteriorPaint.setColor(resources.getColor(R.color.crop_exterior));
		exteriorPaint.setStyle(Style.FILL);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Clearing the frame makes the next onDraw recompute every rectangle for the new size.
		cropRect = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The geometry is built on the first draw after the view gets its size.
		if (cropRect == null) {
			cropRect = new Rect();
			// For a 1080-wide view and a 600-wide crop, left is 540 - 300 = 240 and right is 840.
			cropRect.left = Math.round(getWidth() / 2f - cropWidth / 2f);
			cropRect.top = Math.round(getHeight() / 2f - cropHeight / 2f);
			// Right and bottom add the rounded size to the already rounded left and top, so the
			// frame is always exactly round(cropWidth) by round(cropHeight).
			cropRect.right = cropRect.left + Math.round(cropWidth);
			cropRect.bottom = cropRect.top + Math.round(cropHeight);

			// The top and bottom bands span the full width, and the left and right bands fill only
			// the frame's own rows, so the four bands cover the outside without overlapping.
			Rect top = new Rect();
			top.left = 0;
			top.top = 0;
			top.right = getWidth();
			top.bottom = cropRect.top;

			Rect left = new Rect();
			left.left = 0;
			left.top = top.bottom;
			left.right = cropRect.left;
			left.bottom = cropRect.bottom;

			Rect right = new Rect();
			right.left = cropRect.right;
			right.top = top.bottom;
			right.right = getWidth();
			right.bottom = cropRect.bottom;

			Rect bottom = new Rect();
			bottom.top = cropRect.bottom;
			bottom.left = 0;
			bottom.right = getWidth();
			bottom.bottom = getHeight();

			dimRects = new Rect[] { top, left, right, bottom };
		}
		// The bands are painted after the border, so the outer half of the stroke, which is
		// centred on the frame edge, is covered by the exterior paint.
		canvas.drawRect(cropRect, borderPaint);

		for (Rect r : dimRects) {
			canvas.drawRect(r, exteriorPaint);
		}
	}
}
