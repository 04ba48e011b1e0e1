package com.weltetor.pixel.effect.cutpaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.weltetor.pixel.effect.Photos;
import com.weltetor.pixel.effect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CutPaintTest {

	private static final int BLUE = Color.BLUE;
	private static final int YELLOW = Color.YELLOW;

	private File photo;
	private ActivityController<CutPaint> controller;
	private CutPaint cutPaint;

	@Before
	public void setUp() throws Exception {
		photo = Photos.write("photo.png", 200, 200, BLUE, YELLOW);
		launch();
	}

	private void launch() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutPaint.class);
		intent.putExtra("ImageUri", photo.getAbsolutePath());
		controller = Robolectric.buildActivity(CutPaint.class, intent).setup();
		cutPaint = controller.get();
	}

	private void stroke(float x0, float y0, float x1, float y1) {
		Photos.stroke(cutPaint.canvasView, x0, y0, x1, y1);
	}

	private int drawn(int x, int y) {
		return Photos.draw(cutPaint.canvasView).getPixel(x, y);
	}

	private ImageView view(int id) {
		return cutPaint.findViewById(id);
	}

	private void deliver(int requestCode, int resultCode, Intent data) {
		Intent request = new Intent("request" + requestCode);
		cutPaint.startActivityForResult(request, requestCode);
		shadowOf(cutPaint).receiveResult(request, resultCode, data);
	}

	@Test
	public void opensOverThePhotoWithTheSavedBrush() {
		cutPaint.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putInt("color", Color.GREEN)
				.putFloat("size", 31).putString("style", "stroke").putString("filter", "blur").commit();
		launch();
		Bitmap shown = ((BitmapDrawable) view(R.id.imported).getBackground()).getBitmap();
		assertEquals(BLUE, shown.getPixel(100, 10));
		assertEquals(Color.GREEN, cutPaint.brushPaint.getColor());
		assertEquals(31f, cutPaint.brushPaint.getStrokeWidth(), 0);
		assertEquals(Paint.Style.FILL, cutPaint.brushPaint.getStyle());
		assertTrue(cutPaint.brushPaint.getMaskFilter() instanceof BlurMaskFilter);
		assertNull(cutPaint.brushPaint.getPathEffect());
	}

	@Test
	public void paintingDrawsTheStroke() {
		assertEquals(0, drawn(200, 100));
		stroke(40, 100, 200, 100);
		assertEquals(Color.RED, drawn(40, 100));
		assertEquals(Color.RED, drawn(200, 100));
		assertEquals(0, drawn(40, 220));
		assertEquals(0, drawn(200, 250));
		assertTrue(view(R.id.undo).isClickable());
	}

	@Test
	public void seekBarSetsTheBrushSize() {
		((SeekBar) cutPaint.findViewById(R.id.brush_sizer)).setProgress(44);
		assertEquals(44f, cutPaint.brushPaint.getStrokeWidth(), 0);
		assertEquals(44, cutPaint.brushSize);
	}

	@Test
	public void undoAndRedoStepThroughMoreThanTwentyStrokes() {
		for (int i = 0; i < 22; i++) {
			stroke(20, 20 + i * 14, 300, 20 + i * 14);
		}
		ImageView undo = view(R.id.undo);
		ImageView redo = view(R.id.redo);
		assertFalse(redo.isClickable());
		int disabled = cutPaint.getResources().getColor(R.color.disabled);
		assertEquals(new PorterDuffColorFilter(disabled, PorterDuff.Mode.SRC_ATOP), redo.getColorFilter());
		int undone = 0;
		for (; undo.isClickable(); undone++) {
			undo.performClick();
		}
		assertEquals(20, undone);
		// The two oldest strokes stay: the first was baked into the history's bitmap.
		assertEquals(Color.RED, drawn(300, 20));
		assertEquals(Color.RED, drawn(300, 34));
		assertEquals(0, drawn(300, 48));
		assertEquals(0, drawn(300, 314));
		int redone = 0;
		for (; redo.isClickable(); redone++) {
			redo.performClick();
		}
		assertEquals(20, redone);
		assertEquals(Color.RED, drawn(300, 314));
		assertTrue(undo.isClickable());
		// A stroke drawn after an undo on a full history replaces the undone stroke.
		undo.performClick();
		stroke(316, 20, 316, 100);
		undo.performClick();
		assertEquals(0, drawn(300, 314));
		assertEquals(0, drawn(316, 60));
		redo.performClick();
		assertEquals(Color.RED, drawn(316, 60));
	}

	@Test
	public void eraserClearsAndPaintPaintsAgain() {
		ImageView paint = view(R.id.paint);
		ImageView eraser = view(R.id.eraser);
		stroke(40, 100, 200, 100);
		eraser.performClick();
		assertEquals("Eraser on", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_eraser_hover, shadowOf(eraser.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.btn_paint, shadowOf(paint.getBackground()).getCreatedFromResId());
		stroke(40, 100, 200, 100);
		assertEquals(0, drawn(200, 100));
		paint.performClick();
		assertEquals("Eraser off", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_eraser, shadowOf(eraser.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.btn_paint_hover, shadowOf(paint.getBackground()).getCreatedFromResId());
		stroke(40, 100, 200, 100);
		assertEquals(Color.RED, drawn(200, 100));
	}

	@Test
	public void doneSavesOnlyThePaintedPartsOfThePhoto() throws Exception {
		stroke(40, 60, 280, 60);
		stroke(40, 260, 280, 260);
		cutPaint.findViewById(R.id.btn_done).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cutPaint).getResultCode());
		String path = shadowOf(cutPaint).getResultIntent().getStringExtra("ImageUri");
		byte[] png = Files.readAllBytes(new File(path).toPath());
		Bitmap cut = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(BLUE, cut.getPixel(160, 60));
		assertEquals(YELLOW, cut.getPixel(160, 260));
		assertEquals(0, Color.alpha(cut.getPixel(160, 160)));
		assertTrue(cutPaint.isFinishing());
	}

	@Test
	public void doneSavesIntoTheAppFolderOnMountedStorageOrSaysItCannot() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(Environment.getExternalStorageDirectory(), cutPaint.getString(R.string.app_name));
		new File(folder, "temp").delete();
		folder.delete();
		Files.write(folder.toPath(), new byte[0]);
		launch();
		cutPaint.findViewById(R.id.btn_done).performClick();
		assertEquals("Could not save the image.", ShadowToast.getTextOfLatestToast());
		assertFalse(cutPaint.isFinishing());

		folder.delete();
		launch();
		stroke(40, 60, 280, 60);
		cutPaint.findViewById(R.id.btn_done).performClick();
		File saved = new File(shadowOf(cutPaint).getResultIntent().getStringExtra("ImageUri"));
		assertEquals(new File(folder, "temp"), saved.getParentFile());
		assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
	}

	@Test
	public void cancelClosesWithNoResult() {
		cutPaint.findViewById(R.id.btn_cancel).performClick();
		assertTrue(cutPaint.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cutPaint).getResultCode());
		assertNull(shadowOf(cutPaint).getResultIntent());
		assertEquals(android.R.anim.fade_out, shadowOf(cutPaint).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void helpShowsOnTheFirstTwoLaunchesOnly() {
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		help.findViewById(R.id.btn_gotIt).performClick();
		assertFalse(help.isShowing());
		launch();
		assertNotNull(cutPaint.helpDialog);
		launch();
		assertNull(cutPaint.helpDialog);
	}

	@Test
	public void brushSettingsAreKeptBetweenLaunches() {
		((SeekBar) cutPaint.findViewById(R.id.brush_sizer)).setProgress(33);
		deliver(2, Activity.RESULT_OK, new Intent().putExtra("returnDash", true).putExtra("returnEmboss", true));
		controller.pause().stop();
		launch();
		assertEquals(33f, cutPaint.brushPaint.getStrokeWidth(), 0);
		assertEquals(33, ((SeekBar) cutPaint.findViewById(R.id.brush_sizer)).getProgress());
		assertTrue(cutPaint.brushPaint.getMaskFilter() instanceof EmbossMaskFilter);
		assertTrue(cutPaint.brushPaint.getPathEffect() instanceof DashPathEffect);
	}

	@Test
	public void sizeAndModeResultsSetTheBrush() {
		deliver(1, Activity.RESULT_OK, new Intent().putExtra("returnKey", 9));
		assertEquals(9f, cutPaint.brushPaint.getStrokeWidth(), 0);
		deliver(1, Activity.RESULT_OK, new Intent());
		assertEquals(12f, cutPaint.brushPaint.getStrokeWidth(), 0);
		deliver(1, Activity.RESULT_CANCELED, new Intent().putExtra("returnKey", 9));
		assertEquals(12f, cutPaint.brushPaint.getStrokeWidth(), 0);

		deliver(2, Activity.RESULT_OK, new Intent().putExtra("returnStroke", true).putExtra("returnBlur", true)
				.putExtra("returnEmboss", true).putExtra("returnBlendy", true));
		assertEquals(Paint.Style.FILL, cutPaint.brushPaint.getStyle());
		assertTrue(cutPaint.brushPaint.getMaskFilter() instanceof BlurMaskFilter);
		assertNotNull(cutPaint.brushPaint.getXfermode());
		assertEquals(128, cutPaint.brushPaint.getAlpha());

		deliver(2, Activity.RESULT_OK, new Intent().putExtra("returnRound", true));
		assertEquals(Paint.Style.STROKE, cutPaint.brushPaint.getStyle());
		assertNull(cutPaint.brushPaint.getMaskFilter());
		assertNull(cutPaint.brushPaint.getXfermode());
		assertEquals(255, cutPaint.brushPaint.getAlpha());
	}

	@Test
	public void clearResultsClearTheDrawingOrThePicture() {
		stroke(40, 100, 200, 100);
		deliver(3, Activity.RESULT_OK, new Intent().putExtra("clear", "drawing"));
		assertEquals(0, drawn(200, 100));
		assertFalse(view(R.id.undo).isClickable());

		cutPaint.canvasView.setImportedBitmap(BitmapFactory.decodeFile(photo.getPath()));
		deliver(3, Activity.RESULT_OK, new Intent().putExtra("clear", "picture"));
		assertNull(view(R.id.imported).getDrawable());

		stroke(40, 100, 200, 100);
		deliver(3, Activity.RESULT_OK, new Intent().putExtra("clear", "all"));
		assertEquals(0, drawn(200, 100));
	}

	@Test
	public void pickedImageResultShowsTheImageOrTheImportError() throws Exception {
		byte[] png = Files.readAllBytes(photo.toPath());
		Uri image = Uri.parse("content://images/photo");
		shadowOf(cutPaint.getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(png));
		deliver(5, Activity.RESULT_OK, new Intent().setData(image));
		Bitmap shown = ((BitmapDrawable) view(R.id.imported).getDrawable()).getBitmap();
		assertEquals(320, shown.getWidth());
		assertEquals(YELLOW, shown.getPixel(160, 300));

		Uri broken = Uri.parse("content://images/broken");
		shadowOf(cutPaint.getContentResolver()).registerInputStreamSupplier(broken,
				() -> new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		deliver(5, Activity.RESULT_OK, new Intent().setData(broken));
		assertEquals(cutPaint.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void infoResultHidesThePrompt() {
		SharedPreferences prefs = cutPaint.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		deliver(6, Activity.RESULT_OK, new Intent());
		assertTrue(prefs.getBoolean("showPrompt", true));
		deliver(6, Activity.RESULT_OK, new Intent().putExtra("showAgain", false));
		assertFalse(prefs.getBoolean("showPrompt", true));
	}
}
