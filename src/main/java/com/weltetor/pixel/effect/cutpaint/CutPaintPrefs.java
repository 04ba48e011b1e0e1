package com.weltetor.pixel.effect.cutpaint;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Provides access to shared preferences for CutPaint.
 */

public final class CutPaintPrefs {
	private SharedPreferences.Editor editor;
	private SharedPreferences prefs;
	
	/**
	 * Constructs a CutPaintPrefs.
	 * 
	 * @param c the calling context
	 */
	public CutPaintPrefs(Context c) {
		// Every setting lives in the private "prefs" file, and this single editor is reused by
		// every setter.
		prefs = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	/**
	 * Gets the stroke color.
	 * 
	 * @return the stroke color
	 */
	public final int getColor() {
		// Until a color is saved this returns opaque red in ARGB form.
		return prefs.getInt("color", 0xFFFF0000);
	}
	
	/**
	 * Sets the stroke color.
	 * 
	 * @param color the new stroke color
	 */
	public final void setColor(int color) {
		editor.putInt("color", color);
		// commit() writes synchronously and blocks the calling thread until the value is saved.
		editor.commit();
	}
	
	/**
	 * Gets the stroke size.
	 * 
	 * @return the stroke size
	 */
	public final float getSize() {
		return prefs.getFloat("size", 20f);
	}
	
	/**
	 * Sets the stroke size.
	 * 
	 * @param size the new stroke size
	 */
	public final void setSize(float size) {
		editor.putFloat("size", size);
		editor.commit();
	}
	
	/**
	 * Gets the style of stroke.
	 * 
	 * @return the style of stroke
	 */
	public final String getStyle() {
		return prefs.getString("style", "round");
	}
	
	/**
	 * Sets the style of stroke.
	 * 
	 * @param style the new style of stroke
	 */
	public final void setStyle(String style) {
		editor.putString("style", style);
		editor.commit();
	}
	
	/**
	 * Gets the filter.
	 * 
	 * @return the filter
	 */
	public final String getFilter() {
		// The default is the four-letter string "null", not a null reference.
		return prefs.getString("filter", "null");
	}
	
	/**
	 * Sets the filter.
	 * 
	 * @param filter the new filter
	 */
	public final void setFilter(String filter) {
		editor.putString("filter", filter);
		editor.commit();
	}
	
	/**
	 * Gets the effect.
	 * 
	 * @return the effect
	 */
	public final String getEffect() {
		return prefs.getString("effect", "null");
	}
	
	public final void setEffect(String effect) {
		editor.putString("effect", effect);
		editor.commit();
	}
	
	/**
	 * Sets the showPrompt flag to false.
	 */
	public final void hidePrompt() {
		// Only ever writes false; this class never reads showPrompt back.
		editor.putBoolean("showPrompt", false);
		editor.commit();
	}
}
