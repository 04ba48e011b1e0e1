package com.weltetor.pixel.effect.multitouch.photosortr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.weltetor.pixel.effect.touch.Dragger.Transform;
import com.weltetor.pixel.effect.touch.GestureHandler;
import com.weltetor.pixel.effect.touch.Selectable;

/**
 * A piece of PhotoSortrView: an image file drawn at its centre, scales and angle.
 */
public class PhotoPiece implements GestureHandler, Selectable {

	private String path;
	private Bitmap bitmap;
	private float centerX;
	private float centerY;
	private float scaleX;
	private float scaleY;
	private float angle;

	public PhotoPiece(String path) {
		this.path = path;
	}

	@Override
	public void load(Context context, float x, float y) {
		bitmap = BitmapFactory.decodeFile(path);
		centerX = x;
		centerY = y;
		scaleX = 1;
		scaleY = 1;
		angle = 0;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(centerX, centerY);
		canvas.rotate((float) Math.toDegrees(angle));
		canvas.scale(scaleX, scaleY);
		canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, null);
		canvas.restore();
	}

	@Override
	public boolean contains(float x, float y) {
		// Turns the point back into the unscaled, unturned image around its centre.
		float dx = x - centerX;
		float dy = y - centerY;
		double cos = Math.cos(-angle);
		double sin = Math.sin(-angle);
		double u = (dx * cos - dy * sin) / scaleX;
		double v = (dx * sin + dy * cos) / scaleY;
		return Math.abs(u) <= bitmap.getWidth() / 2f && Math.abs(v) <= bitmap.getHeight() / 2f;
	}

	@Override
	public boolean applyTransform(Transform transform) {
		centerX = transform.getCenterX();
		centerY = transform.getCenterY();
		scaleX = transform.getScaleX();
		scaleY = transform.getScaleY();
		angle = transform.getAngle();
		return true;
	}

	@Override
	public float getCenterX() {
		return centerX;
	}

	@Override
	public float getCenterY() {
		return centerY;
	}

	@Override
	public float getScaleX() {
		return scaleX;
	}

	@Override
	public float getScaleY() {
		return scaleY;
	}

	@Override
	public float getAngle() {
		return angle;
	}
}
