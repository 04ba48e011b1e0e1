package com.weltetor.pixel.effect.multitouch.photosortr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.weltetor.pixel.effect.MainActivity;
import com.weltetor.pixel.effect.Photos;
import com.weltetor.pixel.effect.R;
import com.weltetor.pixel.effect.touch.GestureHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoSortrViewTest {

	private static final int POINTER_2_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	private static final int POINTER_2_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	private Activity activity;
	private PhotoSortrView view;
	private long time;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		view = activity.findViewById(R.id.photoSortr);
	}

	private GestureHandler piece(int color) throws Exception {
		return new PhotoPiece(Photos.write("piece" + color + ".png", 100, 60, color, color).getPath());
	}

	private void place(GestureHandler... pieces) {
		view.setItems(activity, new ArrayList<GestureHandler>(Arrays.asList(pieces)));
	}

	private boolean touch(int action, float... xy) {
		time += 100;
		return Photos.touch(view, action, time, xy);
	}

	@Test
	public void setItemsPlacesThePieces() throws Exception {
		GestureHandler one = piece(Color.RED);
		place(one);
		assertEquals(160, one.getCenterX(), 0);
		assertEquals(235, one.getCenterY(), 0);
		assertEquals(1, one.getScaleX(), 0);

		GestureHandler[] several = { piece(Color.RED), piece(Color.GREEN), piece(Color.BLUE) };
		place(several);
		for (GestureHandler item : several) {
			assertEquals(235, item.getCenterY(), 0);
			assertTrue(item.getCenterX() >= 100 && item.getCenterX() < 220);
		}
	}

	@Test
	public void oneFingerDragsAndRaisesThePieceUnderIt() throws Exception {
		GestureHandler red = piece(Color.RED);
		GestureHandler green = piece(Color.GREEN);
		place(red);
		place(red, green);
		red.load(activity, 100, 200);
		green.load(activity, 200, 200);

		assertFalse(touch(MotionEvent.ACTION_DOWN, 300, 400));
		assertTrue(touch(MotionEvent.ACTION_DOWN, 120, 200));
		assertSame(red, view.items.get(1));
		assertTrue(touch(MotionEvent.ACTION_MOVE, 150, 240));
		touch(MotionEvent.ACTION_UP, 150, 240);
		assertEquals(130, red.getCenterX(), 0);
		assertEquals(240, red.getCenterY(), 0);
		assertEquals(200, green.getCenterX(), 0);

		Bitmap shown = Photos.draw(view);
		assertEquals(Color.RED, shown.getPixel(175, 240));
		assertEquals(Color.GREEN, shown.getPixel(240, 200));
		assertNotEquals(Color.RED, shown.getPixel(60, 195));
	}

	@Test
	public void twoFingersScaleAndTurnInEachMode() throws Exception {
		GestureHandler item = piece(Color.RED);
		place(item);
		// Mode 1: one scale and the angle
		touch(MotionEvent.ACTION_DOWN, 140, 235);
		touch(POINTER_2_DOWN, 140, 235, 180, 235);
		touch(MotionEvent.ACTION_MOVE, 160, 195, 160, 275);
		assertEquals(2, item.getScaleX(), 1e-4);
		assertEquals(2, item.getScaleY(), 1e-4);
		assertEquals(Math.PI / 2, item.getAngle(), 1e-4);
		touch(POINTER_2_UP, 160, 195, 160, 275);
		touch(MotionEvent.ACTION_MOVE, 170, 195);
		assertEquals(170, item.getCenterX(), 1e-4);
		assertEquals(235, item.getCenterY(), 1e-4);
		touch(MotionEvent.ACTION_UP, 170, 195);
		// Turned and doubled, the 100 x 60 piece spans 110..230 by 135..335
		assertTrue(((PhotoPiece) item).contains(170, 140));
		assertFalse(((PhotoPiece) item).contains(235, 235));

		// Mode 2: X and Y apart, no turning
		view.cycleMode();
		place(item);
		touch(MotionEvent.ACTION_DOWN, 140, 225);
		touch(POINTER_2_DOWN, 140, 225, 180, 245);
		touch(MotionEvent.ACTION_MOVE, 120, 205, 200, 265);
		touch(MotionEvent.ACTION_UP, 120, 205, 200, 265);
		assertEquals(2, item.getScaleX(), 1e-4);
		assertEquals(3, item.getScaleY(), 1e-4);
		assertEquals(0, item.getAngle(), 1e-4);

		// Mode 0: one scale, no turning
		view.cycleMode();
		touch(MotionEvent.ACTION_DOWN, 140, 235);
		touch(POINTER_2_DOWN, 140, 235, 180, 235);
		touch(MotionEvent.ACTION_MOVE, 160, 195, 160, 275);
		assertEquals(4, item.getScaleX(), 1e-4);
		assertEquals(6, item.getScaleY(), 1e-4);
		assertEquals(0, item.getAngle(), 1e-4);
	}

	private AlertDialog doubleTap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Delete", shadowOf(dialog).getTitle());
		return dialog;
	}

	@Test
	public void doubleTapAsksToDeleteThePiece() throws Exception {
		GestureHandler red = piece(Color.RED);
		GestureHandler green = piece(Color.GREEN);
		place(red, green);
		red.load(activity, 100, 200);
		green.load(activity, 200, 200);

		doubleTap(100, 200).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, view.items.size());

		doubleTap(100, 200).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(green), view.items);
	}

	@Test
	public void cropOverlayDrawsTheDashedFrameAndDimsTheRest() {
		View overlay = ((android.view.ViewGroup) view.getParent()).getChildAt(1);
		assertTrue(overlay instanceof CropOverlay);
		Bitmap shown = Photos.draw(overlay);
		int exterior = activity.getResources().getColor(R.color.crop_exterior);
		assertEquals(exterior, shown.getPixel(10, 10));
		assertEquals(exterior, shown.getPixel(20, 235));
		assertEquals(exterior, shown.getPixel(300, 400));
		assertEquals(0, shown.getPixel(160, 235));
		// The crop of 240 x 240 spans 40..280 by 115..355; its border is dashed
		assertEquals(Color.WHITE, shown.getPixel(41, 116));
		assertEquals(0, shown.getPixel(49, 116));
		assertEquals(Color.WHITE, shown.getPixel(54, 116));
		assertEquals(0, shown.getPixel(42, 120));
	}
}
