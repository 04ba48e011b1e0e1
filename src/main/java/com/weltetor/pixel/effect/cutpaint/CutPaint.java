/*
 * Lets the user paint a mask over an imported picture and then saves only the masked part of the
 * picture as a PNG, returning its path to the caller. onCreate decodes the image path from the
 * "ImageUri" extra and builds a display-sized DrawingView. Each finished touch stroke is drawn
 * into that view's bitmap and copied, with the brush paint, into StrokeHistory at historyIndex,
 * and undo and redo replay that history. Done captures drawLayout as the mask, square-crops the
 * picture to screenSize and passes both to overlayBitmap. brushPaint, historyIndex, moved and
 * dropperMode are shared between the activity and the inner view, and brush settings go to
 * CutPaintPrefs in onStop and are replayed in onCreate.
 */
package com.weltetor.pixel.effect.cutpaint;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.weltetor.pixel.effect.ExitHelper;
import com.weltetor.pixel.effect.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CutPaint extends GraphicsActivity {

	/**
	 * Set at the end of onCreate; onDestroy clears it only while it still points to the instance
	 * being destroyed.
	 */
	private static CutPaint instance;

	/**
	 * Sized in onCreate to a centered square whose side is the display width.
	 */
	public static RelativeLayout mainLayout;

	DrawingView canvasView;

	private StrokeHistory history;

	/**
	 * Position of the newest visible stroke in history. It starts at -1, so the view constructor's
	 * forced push of an empty path lands at 0, and undo is disabled at 0.
	 */
	private int historyIndex;
	/**
	 * Reset on each touch down and set once a move of at least 4 px extends the path; pushHistory
	 * records when this or its force flag is true.
	 */
	private boolean moved;
	/**
	 * While true, touches sample the drawing bitmap's color instead of drawing.
	 */
	private boolean dropperMode;

	/**
	 * Display width in pixels, used as the side of the square main layout, the imported-image crop
	 * and the scaled picture import.
	 */
	int screenSize;

	private String imageUri;

	Dialog helpDialog;

	ExitHelper exitHelper;

	// Variable Image
	File outputFile;

	// Variables for drawing
	int canvasWidth;
	/**
	 * Full display size, used for the drawing bitmap, the history and the sample-size target when
	 * picking a picture.
	 */
	int canvasHeight;

	// Variable help
	private int helpCount = 0;

	// Variable SharedPreferences
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	// Views
	private ImageView importedImage;

	// Variables for paint
	Paint brushPaint;
	/**
	 * The filters and effects are single instances so onStop can tell which one the brush holds by
	 * reference comparison.
	 */
	private MaskFilter embossFilter;
	private MaskFilter blurFilter;
	private PorterDuffXfermode blendXfermode;
	private DashPathEffect dashEffect;

	// Saved brush settings
	private CutPaintPrefs brushSettings;

	// Layouts
	private LinearLayout drawingLayout;
	private RelativeLayout redDot;
	private RelativeLayout mouseView;
	RelativeLayout drawLayout;

	// ImageView
	private ImageView cancelButton;
	private ImageView doneButton;
	private ImageView undoButton;
	private ImageView redoButton;
	ImageView paintButton;
	ImageView eraserButton;
	private ImageView grayButton;
	
	// SeekBar Defining
	private SeekBar brushSizer;

	// Booleans for paint modes
	private boolean blendOn = false;

	private Display display;

	private Point displaySize;

	/**
	 * Decoded from the path extra; Done replaces it with a screenSize square crop before masking.
	 */
	Bitmap importedBitmap;

	// Size default
	int brushSize = 25;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.cut_paint_main);

		// Load Google Iklan
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Class Exit Tools
		exitHelper = new ExitHelper(CutPaint.this);

		// Initialize Screen Size
		mainLayout = findViewById(R.id.mainLayout);
		WindowManager wm = (WindowManager) getBaseContext().getSystemService(
				Context.WINDOW_SERVICE);

		display = wm.getDefaultDisplay();
		displaySize = new Point();

		// Display.getSize needs API 13; older versions fall back to the deprecated getWidth.
		if (Build.VERSION.SDK_INT > 12) {
			display.getSize(displaySize);
			screenSize = displaySize.x;
		} else {
			screenSize = display.getWidth();
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				screenSize, screenSize);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mainLayout.setLayoutParams(params);

		// Define paintSettings
		brushSettings = new CutPaintPrefs(CutPaint.this);

		cancelButton = findViewById(R.id.btn_cancel);
		doneButton = findViewById(R.id.btn_done);
		undoButton = findViewById(R.id.undo);
		redoButton = findViewById(R.id.redo);
		paintButton = findViewById(R.id.paint);
		eraserButton = findViewById(R.id.eraser);
		importedImage = findViewById(R.id.imported);
		grayButton = findViewById(R.id.gray);
		drawingLayout = findViewById(R.id.drawing);
		brushSizer = findViewById(R.id.brush_sizer);

		// Paint Settings
		brushPaint = new Paint();
		brushPaint.setAntiAlias(true);
		brushPaint.setDither(true);
		brushPaint.setStrokeJoin(Paint.Join.ROUND);
		brushPaint.setStrokeCap(Paint.Cap.ROUND);
		// setProgress at the end of this setup runs before the listener is attached, so brushSize
		// keeps its default of 25 until the bar is moved.
		brushPaint.setStrokeWidth(brushSettings.getSize());

		// Helpers to define paint effects
		embossFilter = new EmbossMaskFilter(new float[] { 1, 1, 1 },
				.4f, 6, 3.5f);
		blurFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
		blendXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
		dashEffect = new DashPathEffect(new float[] { 10, 40 }, 1);

		// Load saved preferences for paint settings
		brushPaint.setColor(brushSettings.getColor());
		// Replays the saved mode names. Style runs before effect because "round" and "stroke"
		// clear the path effect, which a saved "dash" then sets again. A saved "null" matches no
		// branch and leaves the paint as it is.
		applyBrushMode(brushSettings.getFilter());
		applyBrushMode(brushSettings.getStyle());
		applyBrushMode(brushSettings.getEffect());
		brushSizer.setProgress((int) brushSettings.getSize());

		// Set up the brush sizer
		brushSizer
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// this method is here to satisfy the OnSeekBarListener
						// requirements of other methods in place
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// this method is here to satisfy the OnSeekBarListener
						// requirements of other methods in place
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Progress is used directly as the stroke width in pixels and as the side
						// of the red dot.
						brushPaint.setStrokeWidth(progress);
						brushSize = progress;
					}
				});

		undoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				canvasView.undo();
				// Refreshes the icons because undo changed historyIndex.
				CutPaint.this.updateUndoRedo();
			}
		});

		redoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				canvasView.redo();
				CutPaint.this.updateUndoRedo();
			}
		});

		eraserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CLEAR makes strokes turn drawing pixels transparent. A new xfermode instance
				// replaces any blend mode.
				brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				showToast(getString(R.string.eraser_on));
				eraserButton
						.setBackgroundResource(R.drawable.btn_eraser_hover);
				paintButton.setBackgroundResource(R.drawable.btn_paint);
			}
		});

		paintButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops any xfermode, including the blend one; blendOn is left unchanged.
				brushPaint.setXfermode(null);
				showToast(getString(R.string.eraser_off));
				eraserButton.setBackgroundResource(R.drawable.btn_eraser);
				paintButton
						.setBackgroundResource(R.drawable.btn_paint_hover);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CutPaint.this.finish();
				exitHelper.onExit();
			}
		});

		doneButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				// Raises the layout from the 0.5 alpha set in onCreate before its drawing cache is
				// taken as the mask.
				drawLayout.setAlpha(1f);
				drawLayout.setDrawingCacheEnabled(true);
				Bitmap draw = drawLayout.getDrawingCache(true);

				// Scale Image Imported
				importedBitmap = ThumbnailUtils.extractThumbnail(
						importedBitmap, screenSize, screenSize);

				// Method to overlay image
				overlayBitmap(importedBitmap, draw);
			}
		});

		// Flag off drop mode
		dropperMode = false;

		// Geometry of stage
		Display display = getWindowManager().getDefaultDisplay();
		// The deprecated getters give the full display size, which can differ from the square main
		// layout.
		canvasWidth = display.getWidth();
		canvasHeight = display.getHeight();

		// Setting Stroke History
		history = new StrokeHistory(canvasWidth, canvasHeight);
		// Must be -1 before the view is built, because the constructor's forced push increments it
		// to 0.
		historyIndex = -1;

		// Setting instance of drawing view
		canvasView = new DrawingView(this, canvasWidth, canvasHeight);
		canvasView.setDrawingCacheEnabled(true);
		drawingLayout.addView(canvasView);
		drawLayout = findViewById(R.id.drawLayout);
		// Half opacity while editing; Done sets it back to 1.
		drawLayout.setAlpha(0.5f);

		// Runs only after canvasView exists, since clearPicture invalidates it and updateUndoRedo
		// reads history.
		clearPicture();
		this.updateUndoRedo();

		// Setting Red sampleDraw
		redDot = findViewById(R.id.red_dot);

		// Setting mouse
		mouseView = findViewById(R.id.mouse);

		// Setting size for red Red Sample
		RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(
				brushSize, brushSize);
		// The dot starts at brushSize pixels square, 25 unless the bar has been moved.
		redDot.setLayoutParams(dotParams);

		// Get ImageURI
		imageUri = this.getIntent().getStringExtra("ImageUri");

		// An ImageView shows image imported
		importedBitmap = BitmapFactory.decodeFile(imageUri);
		// The picture is set as the background, so clearPicture's setImageDrawable(null) does not
		// remove it. decodeFile returns null when the path cannot be decoded.
		importedImage.setBackground(new BitmapDrawable(importedBitmap));

		// Creating Directory
		File sdCard = Environment.getExternalStorageDirectory();
		// Creates the app's temp folder on external storage; the mkdirs result is not checked.
		new File(sdCard.toString() + "/" + getString(R.string.app_name)
				+ "/temp").mkdirs();

		// Setting Output image
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// A fixed file name, so each save overwrites the previous result.
			outputFile = new File(sdCard.toString() + "/"
					+ getString(R.string.app_name) + "/temp",
					"PaintImage_1.png");
		} else {
			// Without mounted external storage the result goes to the app's internal files
			// directory.
			outputFile = new File(CutPaint.this.getFilesDir(),
					"PaintImage_1.png");
		}

		// Initialization for Help
		prefs = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());

		// Manage the edit tool instance
		prefsEditor = prefs.edit();

		// get SharedPreferences help
		helpCount = prefs.getInt("Help", 0);

		// The help dialog appears on the first two launches: the stored counter is incremented and
		// committed before the dialog is shown.
		if (helpCount < 2) {
			// Custom Dialog
			helpDialog = new Dialog(this);
			// no window title
			helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			helpDialog.setContentView(R.layout.help1_activity);
			helpDialog.setCancelable(true);

			// btn GotIt click listener
			final ImageButton gotItButton = helpDialog
					.findViewById(R.id.btn_gotIt);
			gotItButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					helpDialog.dismiss();
				}
			});

			++helpCount;
			prefsEditor.putInt("Help", helpCount);
			prefsEditor.commit();
			helpDialog.show();
		}

		// Keep a static reference to this activity
		CutPaint.instance = this;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// persisting certain brush properties; the live brush gets its mode and alpha back below
		Xfermode xfermode = brushPaint.getXfermode();
		int alpha = brushPaint.getAlpha();
		brushPaint.setXfermode(null);
		brushPaint.setAlpha(0xFF);
		// Alpha was forced to 0xFF first, so the saved color is opaque even while blend mode's
		// alpha of 128 is active.
		brushSettings.setColor(brushPaint.getColor());
		brushSettings.setSize(brushPaint.getStrokeWidth());

		// importantly, persisting the style of the brush
		brushSettings.setStyle(brushPaint.getStyle() == Paint.Style.FILL ? "stroke"
				: "round");

		// importantly, persisting the filter of the brush
		brushSettings
				.setFilter(brushPaint.getMaskFilter() == blurFilter ? "blur"
						: brushPaint.getMaskFilter() == embossFilter ? "emboss"
								: "null");
		// importantly, persisting the path effect of the brush
		brushSettings
				.setEffect(brushPaint.getPathEffect() == dashEffect ? "dash"
						: "null");
		// The names saved above are the strings applyBrushMode accepts. FILL is saved as "stroke"
		// because that branch sets FILL.
		brushPaint.setXfermode(xfermode);
		brushPaint.setAlpha(alpha);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static references so the finished screen can be freed.
		if (instance == this) {
			instance = null;
			mainLayout = null;
		}
	}

	private void clearPicture() {
		// Clears only the image drawable that setImportedBitmap fills; the background set in
		// onCreate stays.
		importedImage.setImageDrawable(null);
		grayButton.setVisibility(View.VISIBLE);
		canvasView.invalidate();
	}

	/**
	 * Enables or disables the undo or redo icons
	 * 
	 * @return void
	 **/
	public void updateUndoRedo() {
		// Index 0 is the empty stroke pushed at setup, so there is nothing to undo there.
		if (historyIndex <= 0) {
			undoButton.setColorFilter(getResources().getColor(R.color.disabled));
			undoButton.setClickable(false);
		} else {
			undoButton.setColorFilter(null);
			undoButton.setClickable(true);
		}

		// Redo is enabled only while strokes exist past the current index, for example index 2
		// with size 5.
		if (historyIndex >= history.size() - 1) {
			redoButton.setColorFilter(getResources().getColor(R.color.disabled));
			redoButton.setClickable(false);
		} else {
			redoButton.setColorFilter(null);
			redoButton.setClickable(true);
		}
	}

	/**
	 * Turns off drop mode
	 * 
	 * @return void
	 **/
	private void turnOffDropper() {

		// The toast appears only when the mode was actually on.
		if (dropperMode) {
			showToast(getString(R.string.dropper_off));
		}
		dropperMode = false;
	}

	/**
	 * Shortcut for showing a toast notification
	 * 
	 * @param message
	 *            String to display
	 * @return void
	 **/
	public void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
				.show();
	}
	
	/**
	 * Masks the imported bitmap with the drawing and saves the result
	 * 
	 * @param image
	 *            imported image
	 * @param mask
	 *            drawing used as mask
	 **/
	@SuppressLint("NewApi")
	private void overlayBitmap(Bitmap image, Bitmap mask) {

		// Create bitmap with same size
		Bitmap result = Bitmap.createBitmap(mask.getWidth(),
				mask.getHeight(), Bitmap.Config.ARGB_8888);
		// The result has the mask's size; parts of the image outside it are cut off, since both
		// are drawn unscaled at the origin.
		Canvas canvas = new Canvas(result);

		// Define new paint
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// Set Blending mode
		PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
		// DST_IN keeps the image already on the canvas scaled by the mask's alpha: where the mask
		// alpha is 0 the pixel becomes transparent, and where it is 255 the image pixel stays.
		paint.setXfermode(mode);

		// Draw bitmap
		canvas.drawBitmap(image, 0, 0, null);
		canvas.drawBitmap(mask, 0, 0, paint);
		paint.setXfermode(null);

		// Save to output file
		FileOutputStream fos;

		try {
			fos = new FileOutputStream(outputFile);
			// PNG is lossless, so the quality value 90 has no effect.
			result.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.close();

			Intent i = new Intent();
			// The saved path goes back under the same "ImageUri" key this screen reads on start.
			i.putExtra("ImageUri", outputFile.getAbsolutePath());

			Log.i("", "Cutpaint" + outputFile.getAbsolutePath());

			setResult(RESULT_OK, i);
			// The screen closes only after a successful save; on an IOException it stays open with
			// a toast, and onExit runs in both cases.
			finish();

		} catch (IOException e) {
			e.printStackTrace();
			showToast("Could not save the image.");
		}
		exitHelper.onExit();
	}

	// Method to handle intent calls for size, mode, clear, picture and info
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Stays null if decoding fails, and setImportedBitmap then shows the import error toast.
		Bitmap picture = null;
		super.onActivityResult(requestCode, resultCode, intent);

		// Request codes: 1 brush size, 2 brush modes, 3 clearing, 5 picture pick, 6 info prompt.
		switch (requestCode) {

		// For size intent
		case 1:
			if (resultCode == RESULT_OK) {
				// Falls back to 12 when the extra is missing.
				int size = intent.getIntExtra("returnKey", 12);
				brushPaint.setStrokeWidth(size);
				// Re-applies the blend xfermode and alpha 128 when blending is on.
				if (blendOn == true) {
					applyBrushMode("keepBlendOn");
				}
			}
			break;

			// for mode intent
		case 2:
			if (resultCode == RESULT_OK) {
				// Flags are applied in order, so a later one wins on a shared property; "stroke"
				// after "round" leaves the style FILL.
				boolean b = intent.getBooleanExtra("returnRound", false);
				if (b == true) {
					applyBrushMode("round");
				}
				b = intent.getBooleanExtra("returnDash", false);
				if (b == true) {
					applyBrushMode("dash");
				}

				b = intent.getBooleanExtra("returnEmboss", false);

				// Without emboss the filter is cleared. The blur step below then keeps emboss when
				// blur is off, and replaces it when both are on.
				if (b == true) {
					applyBrushMode("emboss");
				} else {
					brushPaint.setMaskFilter(null);
				}

				b = intent.getBooleanExtra("returnBlur", false);
				if (b == true) {
					applyBrushMode("blur");
				} else {
					if (brushPaint.getMaskFilter() != embossFilter) {
						brushPaint.setMaskFilter(null);
					}
				}

				b = intent.getBooleanExtra("returnStroke", false);
				if (b == true) {
					applyBrushMode("stroke");
				}

				b = intent.getBooleanExtra("returnBlendy", false);

				// When returnBlendy is false, blendOn is forced to true so that "blendy" toggles
				// it off: the xfermode becomes null, blendOn becomes false and alpha goes back to
				// 255.
				if (b == true) {
					applyBrushMode("keepBlendOn");
					blendOn = true;
				} else {
					blendOn = true;
					applyBrushMode("blendy");
					brushPaint.setAlpha(0xFF);
				}
			}
			break;
			// For clear case intent
		case 3:
			if (resultCode == RESULT_OK) {
				// Accepted values are "drawing", "picture" and "all".
				if (intent.getStringExtra("clear").equals("drawing")) {
					canvasView.clearDrawing();
					if (dropperMode) {
						turnOffDropper();
					}
				} else if (intent.getStringExtra("clear").equals("picture")) {
					clearPicture();
				} else if (intent.getStringExtra("clear").equals("all")) {
					canvasView.clearDrawing();
					clearPicture();
					if (dropperMode) {
						turnOffDropper();
					}
				}
			}
			break;

			// For pick image
		case 5:
			if (resultCode == RESULT_OK) {
				Uri selectedImage = intent.getData();
				try {
					int inSampleSize = 1;
					BitmapFactory.Options o = new BitmapFactory.Options();
					// The first pass reads only the dimensions; the stream is reopened for the
					// real decode because this pass consumed it.
					o.inJustDecodeBounds = true;
					InputStream in = getContentResolver().openInputStream(selectedImage);
					BitmapFactory.decodeStream(in, null, o);
					in.close();
					int REQUIRED_SIZE = canvasWidth;
					int height_tmp = o.outHeight;
					int width_tmp = o.outWidth;

					// Doubles the sample size while either halved side still reaches canvasWidth.
					// For a 4000x3000 picture and a width of 1080, 2000 passes, giving 2 and
					// 2000x1500; then 1000 and 750 both fall short, so the decode uses 2.
					while (true) {
						if (width_tmp / 2 >= REQUIRED_SIZE
								|| height_tmp / 2 >= REQUIRED_SIZE) {
							width_tmp /= 2;
							height_tmp /= 2;
							inSampleSize *= 2;
						} else {
							break;
						}
					}

					// decode with inSampleSize
					BitmapFactory.Options o2 = new BitmapFactory.Options();
					o2.inSampleSize = inSampleSize;
					in = getContentResolver().openInputStream(selectedImage);
					picture = BitmapFactory.decodeStream(in, null, o2);
					in.close();
				} catch (IOException e) {
				}
				canvasView.setImportedBitmap(picture);
				canvasView.invalidate();
			}
			break;

			// For showing info
		case 6:
			if (resultCode == RESULT_OK) {
				if (intent.getBooleanExtra("showAgain", true) == false) {
					// Stores that the prompt should not appear again.
					brushSettings.hidePrompt();
				}
			}
			break;
		}
	}

	// Logic to handle brush postMode selections
	private void applyBrushMode(String s) {

		// When blending is on, the style, effect and filter branches each call "keepBlendOn" to
		// reapply the blend xfermode and alpha 128.
		if (s.equals("round")) {
			brushPaint.setStyle(Paint.Style.STROKE);
			brushPaint.setPathEffect(null);
			if (blendOn == true) {
				applyBrushMode("keepBlendOn");
			}
		} else if (s.equals("dash")) {
			brushPaint.setPathEffect(dashEffect);
			brushPaint.setStyle(Paint.Style.STROKE);
			if (blendOn == true) {
				applyBrushMode("keepBlendOn");
			}
		} else if (s.equals("emboss")) {
			brushPaint.setMaskFilter(embossFilter);
			if (blendOn == true) {
				applyBrushMode("keepBlendOn");
			}
		} else if (s.equals("blur")) {
			brushPaint.setMaskFilter(blurFilter);
			if (blendOn == true) {
				applyBrushMode("keepBlendOn");
			}
		} else if (s.equals("blendy")) {
			// Toggles blending. Turning it off clears only the xfermode; the mode result handler
			// resets alpha itself.
			if (blendOn == false) {
				brushPaint.setXfermode(blendXfermode);
				brushPaint.setAlpha(128);
				blendOn = true;
			} else {
				brushPaint.setXfermode(null);
				blendOn = false;
			}
		} else if (s.equals("keepBlendOn")) {
			brushPaint.setXfermode(blendXfermode);
			brushPaint.setAlpha(128);
		} else if (s.equals("stroke")) {
			// "stroke" maps to FILL and drops any dash effect.
			brushPaint.setStyle(Paint.Style.FILL);
			brushPaint.setPathEffect(null);
			if (blendOn == true) {
				applyBrushMode("keepBlendOn");
			}
		}
	}

	/**
	 * Holds committed strokes in an offscreen bitmap, while path is the stroke in progress drawn
	 * live on top in onDraw.
	 */
	public final class DrawingView extends View {

		private Bitmap bitmap;
		private Canvas canvas;
		private Path path;
		private Paint paint;
		private float lastX;
		private float lastY;

		public DrawingView(Context context, int w, int h) {
			super(context);
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			path = new Path();
			paint = new Paint(Paint.DITHER_FLAG);
			// Needs history and brushPaint to exist already; it records an empty stroke as entry
			// 0.
			pushHistory(true);
		}

		/**
		 * Starts a blank bitmap and resets the history, so the forced push puts historyIndex back
		 * at 0 and undo is disabled.
		 */
		public final void clearDrawing() {
			bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
					Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			path = new Path();
			invalidate();
			historyIndex = -1;
			history.clear();
			pushHistory(true);
			updateUndoRedo();
			canvasView.invalidate();
		}

		// SetImported Bitmap
		public final void setImportedBitmap(Bitmap importedBitmap) {
			try {
				// Stretches to a screenSize square without filtering, ignoring the aspect ratio.
				Bitmap scaled = Bitmap.createScaledBitmap(importedBitmap,
						screenSize, screenSize, false);
				importedImage.setImageBitmap(scaled);
				invalidate();
			} catch (NullPointerException e) {
				showToast(CutPaint.this.getString(R.string.import_error));
			}
		}

		/**
		 * Saves drawing path strokes and paint settings to history
		 * 
		 * @param force
		 *            is used to force save a stroke, regardless of moved state
		 * @return void
		 **/
		private void pushHistory(boolean force) {

			if (moved || force) {
				historyIndex++;
				// The path and paint are copied so later changes to the live brush or path do not
				// alter recorded strokes.
				Paint paintCopy = new Paint();
				paintCopy.set(brushPaint);
				history.recordStroke(historyIndex, new PaintedPath(new Path(
						path), paintCopy));
				// The index never goes above 20. A stroke recorded at 21 drops the oldest one,
				// so it lands at index 20.
				if (historyIndex > 20) {
					historyIndex = 20;
				}
			}
		}

		/**
		 * Redraws canvas to go backwards in history
		 * 
		 * @return void
		 **/
		public final void undo() {
			if (historyIndex > 0) {
				historyIndex--;
				// Rebuilds from the bitmap history supplies, then replays strokes 0 through the
				// new index; going from 3 to 2 redraws 0, 1 and 2.
				bitmap = Bitmap.createBitmap(history.getBitmap());
				canvas = new Canvas(bitmap);
				path.reset();
				for (int i = 0; i <= historyIndex; i++) {
					PaintedPath p = history.getStroke(i);
					canvas.drawPath(p.getPath(), p.getPaint());
				}
				invalidate();
			} else {
				showToast("End of undo history.");
			}
		}

		/**
		 * Redraws canvas to go forwards in history
		 * 
		 * @return void
		 **/
		public final void redo() {
			// Works only while a stroke exists beyond the current index.
			if (history.size() > historyIndex + 1) {
				historyIndex++;
				bitmap = Bitmap.createBitmap(history.getBitmap());
				canvas = new Canvas(bitmap);
				path.reset();
				for (int i = 0; i <= historyIndex; i++) {
					PaintedPath p = history.getStroke(i);
					canvas.drawPath(p.getPath(), p.getPaint());
				}
				invalidate();
			} else {
				showToast("End of redo history.");
			}
		}

		@SuppressLint("NewApi")
		@Override
		protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
		}

		@Override
		protected final void onDraw(Canvas c) {
			super.onDraw(c);
			c.drawBitmap(bitmap, 0, 0, paint);
			// The live path uses the current brush, so a stroke shows before the finger lifts.
			c.drawPath(path, brushPaint);
		}

		@Override
		public final boolean onTouchEvent(MotionEvent e) {
			float x = e.getX();
			float y = e.getY();
			if (dropperMode) {
				int pixel = bitmap.getPixel((int) x, (int) y);
				// A pixel value of 0 is fully transparent and is skipped, so sampling an unpainted
				// area keeps the old color.
				if (pixel != 0) {
					brushPaint.setColor(pixel);
				}
			} else {
				switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// The stroke starts at the same point above the touch that the moves use.
					y = y - 120;
					moved = false;
					path.reset();
					path.moveTo(x, y);
					lastX = x;
					lastY = y;
					canvasView.invalidate();
				}
					break;
				case MotionEvent.ACTION_MOVE: {
					y = y - 120;
					RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(
							brushSize, brushSize);
					// The dot is centered at the touch point plus 120 (y was lowered by 120, then
					// 240 is added), and the 70 px pointer view is centered at plus 240.
					dotParams.setMargins((int) x - brushSize / 2, (int) (y + 240
							- brushSize / 2), 0, 0);
					redDot.setLayoutParams(dotParams);

					RelativeLayout.LayoutParams mouseParams = new RelativeLayout.LayoutParams(
							70, 70);
					mouseParams.setMargins((int) x - 35, (int) (y + 360 - 35), 0, 0);
					mouseView.setLayoutParams(mouseParams);
					float dx = Math.abs(x - lastX);
					float dy = Math.abs(y - lastY);

					// Moves under 4 px are ignored. Otherwise the curve uses the last point as
					// control and ends at the midpoint: last (100,100) and new (110,100) end the
					// segment at (105,100).
					if (dx >= 4 || dy >= 4) {
						path.quadTo(lastX, lastY, (x + lastX) / 2,
								(y + lastY) / 2);
						lastX = x;
						lastY = y;
						moved = true;
					}
					canvasView.invalidate();
				}
					break;
				case MotionEvent.ACTION_UP: {
					// Ends the path at the last accepted point before committing it into the
					// bitmap with the brush as it is now.
					path.lineTo(lastX, lastY);
					canvas.drawPath(path, brushPaint);
					// Forced, so that a tap, whose dot is drawn too, is recorded as well.
					pushHistory(true);
					// Reset after committing, so onDraw does not draw the same stroke again over
					// the bitmap.
					path.reset();
					canvasView.invalidate();
					updateUndoRedo();
				}
					break;
				}
			}
			// Returning true keeps move and up events coming for the rest of the gesture.
			return true;
		}
	}
}
