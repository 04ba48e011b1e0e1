/*
 * Activity base for the painting screen; both overrides only pass their argument through to
 * Activity unchanged.
 */
package com.weltetor.pixel.effect.cutpaint;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class GraphicsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}
}
