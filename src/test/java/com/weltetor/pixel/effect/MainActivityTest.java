package com.weltetor.pixel.effect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.weltetor.pixel.effect.cutpaint.CutPaint;
import com.weltetor.pixel.effect.multitouch.photosortr.PhotoSortrView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	@Test
	public void thePickedPhotoIsCutIntoAPieceInTheCropFrame() throws Exception {
		MainActivity main = launch();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());

		byte[] png = Files.readAllBytes(Photos.write("photo.png", 200, 200, Color.BLUE, Color.YELLOW).toPath());
		Uri image = Uri.parse("content://images/photo");
		shadowOf(main.getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(png));
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));

		IntentForResult cut = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CutPaint.class.getName(), cut.intent.getComponent().getClassName());
		File copy = new File(cut.intent.getStringExtra("ImageUri"));
		assertArrayEquals(png, Files.readAllBytes(copy.toPath()));

		CutPaint cutPaint = Robolectric.buildActivity(CutPaint.class, cut.intent).setup().get();
		Photos.stroke(cutPaint.findViewById(R.id.drawing), 40, 100, 280, 100);
		cutPaint.findViewById(R.id.btn_done).performClick();
		ShadowActivity cutResult = shadowOf(cutPaint);
		shadowOf(main).receiveResult(cut.intent, cutResult.getResultCode(), cutResult.getResultIntent());

		PhotoSortrView sortr = main.findViewById(R.id.photoSortr);
		assertEquals(1, sortr.items.size());
		assertEquals(160, sortr.items.get(0).getCenterX(), 0);
		assertEquals(235, sortr.items.get(0).getCenterY(), 0);
		// The cut is 320 x 320 around the middle, so its stroke at y 100 shows at 175
		Bitmap shown = Photos.draw(sortr);
		assertEquals(Color.BLUE, shown.getPixel(160, 175));
		assertEquals(0, shown.getPixel(160, 300));
	}

	@Test
	public void aCancelledPickClosesTheScreen() throws Exception {
		MainActivity main = launch();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertTrue(main.isFinishing());
	}
}
