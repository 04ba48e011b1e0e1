package com.weltetor.pixel.effect.touch;

import com.weltetor.pixel.effect.touch.Dragger.Transform;

/**
 * An item that can be picked by a point and given a new transform.
 */
public interface Selectable {

	/**
	 * @return true if the point falls on the item as it is drawn
	 */
	boolean contains(float x, float y);

	/**
	 * Takes the new centre, scales and angle.
	 * 
	 * @return true if the item took them
	 */
	boolean applyTransform(Transform transform);
}
