/*
 * Shows a list of GestureHandler items drawn in list order, so the last item is on top, and lets a
 * Dragger move them through the DragListener callbacks. The callbacks run as follows: pickItem
 * finds the topmost item under the pointer, bringToFront moves it to the end of the list,
 * readState reports its current transform, and tryTransform applies a new one. The pointer from
 * the latest callback is kept in latest, which is used both for the touch guides and for the
 * delete dialog. A double tap asks for confirmation and then removes the top item under that
 * pointer.
 */
package com.weltetor.pixel.effect.multitouch.photosortr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;

import com.weltetor.pixel.effect.touch.Dragger;
import com.weltetor.pixel.effect.touch.Dragger.DragListener;
import com.weltetor.pixel.effect.touch.Dragger.Pointer;
import com.weltetor.pixel.effect.touch.Dragger.Transform;
import com.weltetor.pixel.effect.touch.GestureHandler;
import com.weltetor.pixel.effect.touch.Selectable;

import java.util.ArrayList;

public class PhotoSortrView extends View implements DragListener {
	GestureDetector gestureDetector;

	@Override
	public final Object pickItem(Pointer pointer) {
		return findTopItemAt(pointer);
	}

	@Override
	public final void bringToFront(Object obj, Pointer pointer) {
		GestureHandler item = (GestureHandler) obj;
		// The pointer is copied before the null check, so a touch on empty space still updates the
		// guides.
		latest.set(pointer);
		if (item != null) {
			// Removing the item and adding it again moves it to the end of the list, where it is
			// drawn last and found first by findTopItemAt.
			items.remove(item);
			items.add(item);
		}
		invalidate();
	}

	@Override
	public final void readState(Object obj, Transform trans) {
		GestureHandler item = (GestureHandler) obj;
		// Bit 2 of mode chooses between the averaged-scale flag and the separate x/y scale flag,
		// and bit 1 sets the flag passed before the angle. Mode 1 turns on averaged scale and the
		// angle flag, mode 2 turns on separate scale only, and mode 0 turns on averaged scale
		// only.
		trans.set(item.getCenterX(), item.getCenterY(), (mode & 2) == 0, (item.getScaleX() + item.getScaleY()) / 2,
				(mode & 2) != 0, item.getScaleX(), item.getScaleY(), (mode & 1) != 0,
				item.getAngle());
	}

	@Override
	public final boolean tryTransform(Object obj, Transform trans, Pointer pointer) {
		GestureHandler item = (GestureHandler) obj;
		latest.set(pointer);
		// Each item must implement Selectable as well as GestureHandler. The view is redrawn only
		// when the item accepts the transform.
		boolean result = ((Selectable) item).applyTransform(trans);
		if (result) {
			invalidate();
		}
		return result;
	}

	public ArrayList<GestureHandler> items = new ArrayList<GestureHandler>();

	private Dragger<GestureHandler> selector = new Dragger<GestureHandler>(this);

	Pointer latest = new Pointer();

	private boolean showGuides = false;

	/**
	 * Current transformation mode
	 */
	private int mode = 1;

	public PhotoSortrView(Context context, AttributeSet attributeset, int defStyle) {
		super(context, attributeset, defStyle);
		Resources r = context.getResources();

		guidePaint.setColor(Color.YELLOW);
		guidePaint.setStrokeWidth(5);
		guidePaint.setStyle(Style.STROKE);
		guidePaint.setAntiAlias(true);

		DisplayMetrics displayMetrics = r.getDisplayMetrics();

		// In portrait the smaller dimension goes to longSide and the larger to shortSide, so a
		// 1080x1920 portrait screen gives longSide 1080 and shortSide 1920. setItems uses longSide
		// for x and shortSide for y.
		if (r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			longSide = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
		} else {
			longSide = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
		}

		if (r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			shortSide = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
		} else {
			shortSide = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
		}
		gestureDetector = new GestureDetector(context, new GestureListener());
	}

	public PhotoSortrView(Context context) {
		this(context, null);
	}

	public PhotoSortrView(Context context, AttributeSet attributeset) {
		this(context, attributeset, 0);
	}

	private final class GestureListener extends SimpleOnGestureListener {
		@Override
		public final boolean onDoubleTap(MotionEvent e) {
			// Returning true makes gestureDetector.onTouchEvent report the double tap, which opens
			// the delete dialog.
			return true;

		}
	}

	public final void setItems(Context context, ArrayList<GestureHandler> items) {
		// The list is stored by reference, so later changes made through this view also change the
		// caller's list.
		this.items = items;
		Log.d("PhotoSortrView", "Width: " + getWidth());
		Log.d("PhotoSortrView", "Height: " + getHeight());
		int numImages = items.size();
		if (numImages == 1) {
			items.get(0).load(context, longSide / 2, shortSide / 2);
		} else {
			for (int i = 0; i < numImages; i++) {

				// The horizontal position is random in [100, longSide - 100); with longSide 1080
				// it falls between 100 and 980.
				float left = (float) (Math.random() * (longSide - 200f)) + 100f;
				float top = (float) (0.5f * shortSide * Math.random());
				// Each item's vertical position is shortSide / 2, the same as in the single-item
				// case.
				top = shortSide / 2;
				items.get(i).load(context, left, top);
			}
		}
	}

	private int shortSide;
	private int longSide;
	private Paint guidePaint = new Paint();

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);

		int numItems = items.size();
		// Later items paint over earlier ones, which matches the back-to-front search in
		// findTopItemAt.
		for (int i = 0; i < numItems; i++) {
			items.get(i).draw(c);
		}

		if (showGuides && latest.isDown()) {
			float[] x = latest.getXs();
			float[] y = latest.getYs();
			float[] s = latest.getSizes();
			int count = Math.min(latest.getPointerCount(), 2);
			for (int i = 0; i < count; ++i) {
				// At most two pointers get a circle; a pointer size of 0.5 gives a radius of 50 +
				// 40 = 90 pixels.
				c.drawCircle(x[i], y[i], 50 + s[i] * 80, guidePaint);
			}
			if (count == 2) {
				c.drawLine(x[0], y[0], x[1], y[1], guidePaint);
			}
		}
	}

	public final void cycleMode() {
		// Steps through 1, 2, 0, 1; readState reads the bits.
		mode = (mode + 1) % 3;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionevent) {

		// Every event goes through the gesture detector first. The Yes handler reads latest at the
		// time of the click, and if no item lies under it, remove(null) changes the list only if
		// the list holds a null.
		if (gestureDetector.onTouchEvent(motionevent)) {
			if (items.size() > 0) {
				AlertDialog.Builder db = new AlertDialog.Builder(getContext());

				db.setTitle("Delete");

				db.setMessage("Are you sure you want to delete")
						.setCancelable(true)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								items.remove(findTopItemAt(latest));
								invalidate();
							}
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

				db.create().show();
			}
		}
		// The event is always passed on to the Dragger, even after a double tap, and the Dragger's
		// result is what this method returns.
		return selector.onTouchEvent(motionevent);
	}

	public final GestureHandler findTopItemAt(Pointer p) {
		float x = p.getX();
		float y = p.getY();
		Selectable result = null;
		// The search runs from the end of the list, and result is reset after each miss, so the
		// topmost hit is returned, or null if no item contains the point.
		for (int i = items.size() - 1; i >= 0; --i) {
			result = (Selectable) items.get(i);
			if (result.contains(x, y)) {
				break;
			}
			result = null;
		}
		return (GestureHandler) result;
	}
}
