package com.weltetor.pixel.effect;

import android.app.Activity;

/**
 * Helper of a closing screen: gives the activity it was made with its exit transition.
 */
public class ExitHelper {
	private Activity activity;

	public ExitHelper(Activity activity) {
		this.activity = activity;
	}

	public void onExit() {
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
