package com.weltetor.pixel.effect.cutpaint;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * Keeps track of strokes drawn to the canvas. Once the history grows past its
 * maximum size, the oldest stroke is drawn onto a bitmap and dropped.
 */

public final class StrokeHistory {
	
	/**
	 * Maximum size of history
	 */
	private final int maxSize = 20;
	
	/**
	 * Height of drawing surface
	 */
	private int height;
	
	/**
	 * Width of drawing surface
	 */
	private int width;
	
	/**
	 * Holds the strokes dropped from the history
	 */
	private Bitmap bitmap;
	
	/**
	 * Canvas drawing onto the bitmap
	 */
	private Canvas canvas;
	
	/**
	 * Recorded strokes
	 */
	private ArrayList<PaintedPath> strokes;
	
	/**
	 * Constructs a StrokeHistory with the given width and height.
	 * 
	 * @param width the width
	 * @param height the height
	 */
	public StrokeHistory(int width, int height) {
		strokes = new ArrayList<PaintedPath>(maxSize);
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Records the given stroke at index n, discarding any strokes at or after that index.
	 * 
	 * @param n index of stroke
	 * @param stroke the stroke
	 * @return true if record was successful
	 */
	public final boolean recordStroke(int n, PaintedPath stroke) {
		// The oldest stroke is baked into the bitmap only when more than maxSize strokes are held
		// and n is above 20. With 21 strokes and n = 21, stroke 0 is drawn and removed, and the
		// new stroke then lands at index 20.
		if (strokes.size() > maxSize && n > maxSize) {
			canvas.drawPath(strokes.get(0).getPath(), strokes.get(0).getPaint());
			strokes.remove(0);
			n--;
		}
		boolean result = true;
		try {
			// Deletes from the end backwards so the indices still to be removed stay valid.
			for (int i = strokes.size() - 1; i >= n; i--) {
				strokes.remove(i);
			}
			strokes.add(n, stroke);
		} catch (IndexOutOfBoundsException e) {
			// If n is above size(), add throws and nothing is removed. A negative n removes every
			// stroke before add throws. Both cases return false.
			result = false;
		}
		return result;
	}
	
	/**
	 * Returns the stroke at index n.
	 * 
	 * @param n index of PaintedPath
	 * @return the PaintedPath at index n
	 */
	public final PaintedPath getStroke(int n) {
		return strokes.get(n);
	}
	
	/**
	 * Returns the size of the history.
	 * 
	 * @return the history size
	 */
	public final int size() {
		return strokes.size();
	}
	
	/**
	 * Clears the history.
	 */
	public final void clear() {
		strokes.clear();
		// A new bitmap is allocated rather than erased, so a bitmap obtained earlier from
		// getBitmap keeps the old strokes.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
	}
	
	/**
	 * Returns the bitmap holding the strokes dropped from the history.
	 * 
	 * @return the bitmap
	 */
	public final Bitmap getBitmap() {
		return bitmap;
	}
}
