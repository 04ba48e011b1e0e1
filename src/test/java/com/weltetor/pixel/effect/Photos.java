package com.weltetor.pixel.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test photos, touches and screenshots. */
public final class Photos {

	/** Writes a PNG whose top half is one colour and bottom half another. */
	public static File write(String name, int width, int height, int top, int bottom) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(bottom);
		Paint paint = new Paint();
		paint.setColor(top);
		canvas.drawRect(0, 0, width, height / 2, paint);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Draws the view as it shows on the screen. */
	public static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** A stroke from (x0, y0) to (x1, y1) on CutPaint's drawing, which draws 120 px above the finger. */
	public static void stroke(View drawing, float x0, float y0, float x1, float y1) {
		touch(drawing, MotionEvent.ACTION_DOWN, 0, x0, y0 + 120);
		touch(drawing, MotionEvent.ACTION_MOVE, 10, x1, y1 + 120);
		touch(drawing, MotionEvent.ACTION_UP, 20, x1, y1 + 120);
	}

	/** Sends a touch with fingers at x0, y0, x1, y1 ... */
	public static boolean touch(View view, int action, long time, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 0.5f;
		}
		MotionEvent event = MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		return view.dispatchTouchEvent(event);
	}
}
