/*
 * Stand-in for the ad service's banner view, which no registry here serves. It is an empty view
 * that shows no ad and loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing here, whereas the real AdView fetches an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
