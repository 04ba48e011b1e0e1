package com.weltetor.pixel.effect.cutpaint;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * A container for the Path and Paint associated with a stroke.
 */

public final class PaintedPath {
	private Paint paint;
	private Path path;
	
	/**
	 * Constructs a PaintedPath from a path and paint.
	 * 
	 * @param path the path of the stroke
	 * @param paint the stroke's paint
	 */
	public PaintedPath(Path path, Paint paint) {
		// Keeps the given path and paint objects themselves, not copies, so later changes to
		// either show up in this stroke.
		this.path = path;
		this.paint = paint;
	}
	
	/**
	 * Returns this stroke's paint.
	 * 
	 * @return the paint
	 */
	public final Paint getPaint() {
		return paint;
	}
	
	/**
	 * Returns this stroke's path.
	 * 
	 * @return the path
	 */
	public final Path getPath() {
		return path;
	}
}
