package com.weltetor.pixel.effect.touch;

import android.content.Context;
import android.graphics.Canvas;

/**
 * An item that a PhotoSortrView draws and a Dragger moves, scales and turns.
 */
public interface GestureHandler {

	/**
	 * Loads the item and puts its centre at (x, y), at scale 1 and angle 0.
	 */
	void load(Context context, float x, float y);

	void draw(Canvas canvas);

	float getCenterX();

	float getCenterY();

	float getScaleX();

	float getScaleY();

	/**
	 * @return the angle in radians
	 */
	float getAngle();
}
