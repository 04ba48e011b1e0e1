package com.weltetor.pixel.effect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weltetor.pixel.effect.cutpaint.CutPaint;
import com.weltetor.pixel.effect.multitouch.photosortr.PhotoPiece;
import com.weltetor.pixel.effect.multitouch.photosortr.PhotoSortrView;
import com.weltetor.pixel.effect.touch.GestureHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Launcher screen: asks for an image, lets CutPaint cut it, and puts the cut piece into the
 * PhotoSortrView under the crop frame.
 */
public class MainActivity extends Activity {

	private static final int PICK_IMAGE = 1;
	private static final int CUT_PAINT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			finish();
		} else if (requestCode == PICK_IMAGE) {
			// CutPaint reads a file path, so the picked image is copied to the cache dir first.
			File photo = new File(getCacheDir(), "picked_image");
			try (InputStream in = getContentResolver().openInputStream(data.getData());
					OutputStream out = new FileOutputStream(photo)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} catch (IOException e) {
				finish();
				return;
			}
			Intent cut = new Intent(this, CutPaint.class);
			cut.putExtra("ImageUri", photo.getAbsolutePath());
			startActivityForResult(cut, CUT_PAINT);
		} else if (requestCode == CUT_PAINT) {
			ArrayList<GestureHandler> pieces = new ArrayList<GestureHandler>();
			pieces.add(new PhotoPiece(data.getStringExtra("ImageUri")));
			PhotoSortrView sortr = findViewById(R.id.photoSortr);
			sortr.setItems(this, pieces);
			sortr.invalidate();
		}
	}
}
