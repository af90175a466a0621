/*
 * Exercises the paint screen by loading a base picture, drawing on its DrawPanel with synthetic
 * touches, and reading pixels back through the basemap's private matrix. pickBase opens the photo
 * popup, takes its local-album tab, answers the GET_CONTENT request with a file Uri from
 * TestImages and settles the looper; drawing tests call it first. colorUnder maps a panel point
 * back into the picture through the inverted matrix and reads getNewBitmap, so each assertion sees
 * the picture with the paint layer over it. Brush size, alpha, blur and colour are read from
 * PaintSettings.getInstance(), where the popup and picker write them.
 */
package com.peldalix.app.ui.news;

import static com.peldalix.app.ui.news.TestImages.drag;
import static com.peldalix.app.ui.news.TestImages.halves;
import static com.peldalix.app.ui.news.TestImages.settle;
import static com.peldalix.app.ui.news.TestImages.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldalix.app.R;
import com.peldalix.app.bean.MakeData;
import com.peldalix.app.util.AssetLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintActivityTest {
	private PaintActivity activity;
	private DrawPanel panel;
	private BasemapView basemap;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(PaintActivity.class).setup().get();
		settle();
		// Read once after setup; every helper relies on this panel and on the basemap that owns
		// the matrix.
		panel = activity.drawPanel;
		basemap = panel.getBasemapView();
	}

	private void pickBase(Uri picture) {
		// The menu item only opens the photo popup; its local-album tab is what starts the content
		// request.
		shadowOf(activity).clickMenuItem(R.id.photo);
		activity.photoHelper.getContentView().findViewById(R.id.tab_local_albums).performClick();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		// The answer carries RESULT_OK and the picture Uri as data, as a gallery would; settling
		// then lets loading and fitting run before the matrix is read.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture));
		settle();
	}

	private Matrix matrix() {
		// The matrix maps picture pixels to panel coordinates, so it holds both the fit-to-panel
		// scale and any later pinch or pan.
		return ReflectionHelpers.getField(basemap, "matrix");
	}

	private float scale() {
		float[] values = new float[9];
		matrix().getValues(values);
		// Only the x scale is read; the zoom test compares it with the value right after fitting.
		return values[Matrix.MSCALE_X];
	}

	/** The picture's pixel, with the paint layer over it, under a point of the panel. */
	private int colorUnder(float x, float y) {
		Matrix inverse = new Matrix();
		// Inverting takes panel coordinates back to picture pixels: if the picture is drawn at
		// scale 2 with no offset, panel point (160, 100) reads picture pixel (80, 50); the int
		// cast picks the pixel containing the point.
		matrix().invert(inverse);
		float[] point = { x, y };
		inverse.mapPoints(point);
		return basemap.getNewBitmap().getPixel((int) point[0], (int) point[1]);
	}

	@Test
	public void photoGivesTheBaseFittedToThePanel() throws Exception {
		shadowOf(activity).clickMenuItem(R.id.photo);
		assertTrue(activity.photoHelper.isShowing());
		// The popup is sized to the panel's height.
		assertEquals(panel.getHeight(), activity.photoHelper.getHeight());
		GridView system = activity.photoHelper.getContentView().findViewById(R.id.grid_system_material);
		// Choosing the first system material closes the popup and loads that material as the base.
		system.performItemClick(null, 0, 0);
		assertFalse(activity.photoHelper.isShowing());
		// The drawable's own rectangle mapped through the matrix is the area shown on the panel:
		// it must span the panel's width within one pixel and fit inside its height.
		RectF shown = new RectF(0, 0, basemap.getDrawable().getIntrinsicWidth(), basemap.getDrawable().getIntrinsicHeight());
		matrix().mapRect(shown);
		assertEquals(panel.getWidth(), shown.width(), 1);
		assertTrue(shown.height() <= panel.getHeight());

		pickBase(TestImages.notAnImage());
		// An unreadable file only gives the failure toast.
		assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
		// a picture as wide as the panel and taller is fitted to its height
		int width = panel.getWidth(), height = panel.getHeight() * 2;
		pickBase(TestImages.file(halves(width, height, Color.RED, Color.BLUE), "base"));
		// The drawable keeps the file's own width, so the picture is not resized on load and only
		// the matrix fits it to the panel.
		assertEquals(width, basemap.getDrawable().getIntrinsicWidth());
		RectF tall = new RectF(0, 0, width, height);
		matrix().mapRect(tall);
		assertEquals(panel.getHeight(), tall.height(), 1);
	}

	@Test
	public void brushPaintsAndItsPopupSetsIt() throws Exception {
		pickBase(TestImages.file(halves(200, 200, Color.WHITE, Color.WHITE), "base"));
		float y = panel.getHeight() / 2f;
		drag(panel, 60, y, 260, y);
		// The default brush paints black; the row 40 panel pixels above stays white, so the stroke
		// is less than 80 pixels thick on the screen.
		assertEquals(Color.BLACK, colorUnder(160, y));
		assertEquals(Color.WHITE, colorUnder(160, y - 40));

		activity.findViewById(R.id.tool_brush).performClick();
		settle();
		BrushPopupWindow popup = ReflectionHelpers.getField(panel, "panelPopup");
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		SeekBar size = content.findViewById(R.id.brush_size);
		SeekBar alpha = content.findViewById(R.id.brush_alpha);
		// Size progress is brush size minus one, so a size of 1 sits at progress 0; alpha starts
		// at 100 percent.
		assertEquals(PaintSettings.getInstance().getBrushSize() - 1, size.getProgress());
		assertEquals(100, alpha.getProgress());

		// a finger drags the alpha bar to its middle
		drag(alpha, alpha.getWidth() - alpha.getPaddingRight(), 5, alpha.getWidth() / 2f, 5);
		// The drag ends at half the bar's width, but padding and the thumb shift where that falls,
		// hence the window of 30 to 70 instead of exactly 50.
		int set = PaintSettings.getInstance().getAlpha();
		assertTrue(set > 30 && set < 70);
		assertEquals(set + "%", ((TextView) content.findViewById(R.id.brush_alpha_val)).getText().toString());
		BrushPaintView preview = content.findViewById(R.id.brush_preview);
		int middle = preview.paintBitmap.getWidth() / 2;
		// The preview paints at set * 255 / 100 alpha, for example 50 percent gives 127, checked
		// within 2 at the preview's centre.
		assertEquals(set * 255 / 100, Color.alpha(preview.paintBitmap.getPixel(middle, middle)), 2);

		drag(panel, 60, y + 40, 260, y + 40);
		// A half-opaque black stroke over white leaves red between the bounds, for example about
		// 128 at 50 percent.
		assertTrue(Color.red(colorUnder(160, y + 40)) > 60);
		assertTrue(Color.red(colorUnder(160, y + 40)) < 200);

		// opaque and blurred, a stroke's soft edge is as wide on the screen on a small picture as on
		// a large one
		drag(alpha, alpha.getWidth() / 2f, 5, alpha.getWidth(), 5);
		SeekBar blur = content.findViewById(R.id.brush_blur);
		drag(blur, 0, 5, blur.getWidth(), 5);
		// Dragging the blur bar across its full width reaches 50, its top value.
		assertEquals(50, PaintSettings.getInstance().getBlur());
		// A 160 by 120 and a 640 by 480 picture are fitted to the panel at very different scales;
		// equal counts within 6 mean the blur is measured in screen pixels, not picture pixels.
		assertEquals(softEdge(160, 120), softEdge(640, 480), 6);
	}

	/**
	 * Paints across a white picture and counts the panel's pixels, down through the stroke, that it
	 * covers only in part.
	 */
	private int softEdge(int width, int height) throws Exception {
		// Each call picks a new base, so the second count does not see the first call's stroke.
		pickBase(TestImages.file(halves(width, height, Color.WHITE, Color.WHITE), "base"));
		float y = panel.getHeight() / 2f;
		drag(panel, 60, y, 260, y);
		int soft = 0;
		// Scans 120 panel rows around the stroke at x 160; red strictly between 25 and 230 counts
		// as partly covered, which leaves out both the white background and the opaque black core.
		for (float at = y - 60; at < y + 60; at++) {
			int red = Color.red(colorUnder(160, at));
			if (red > 25 && red < 230) {
				soft++;
			}
		}
		return soft;
	}

	@Test
	public void eraserRubsOutWhatWasPainted() throws Exception {
		pickBase(TestImages.file(halves(200, 200, Color.WHITE, Color.WHITE), "base"));
		float y = panel.getHeight() / 2f;
		drag(panel, 60, y, 260, y);
		ImageView eraser = activity.findViewById(R.id.tool_eraser);
		eraser.performClick();
		// The tool's icon resource tells whether the eraser is on.
		assertEquals(R.drawable.tool_eraser_checked, shadowOf(eraser.getDrawable()).getCreatedFromResId());
		drag(panel, 60, y, 260, y);
		// Erasing uncovers the white base again at the stroke's centre.
		assertEquals(Color.WHITE, colorUnder(160, y));

		eraser.performClick();
		// A second click turns the eraser off, so the next drag paints black again.
		assertEquals(R.drawable.tool_eraser_normal, shadowOf(eraser.getDrawable()).getCreatedFromResId());
		drag(panel, 60, y, 260, y);
		assertEquals(Color.BLACK, colorUnder(160, y));
	}

	@Test
	public void pickerGivesTheBrushThePictureColour() throws Exception {
		pickBase(TestImages.file(halves(200, 200, Color.RED, Color.BLUE), "base"));
		int[] at = new int[2];
		// The picker is pressed on its tool view and dragged over the panel, so its touches carry
		// window coordinates; adding the panel's window position turns panel points into them.
		panel.getLocationInWindow(at);
		float y = panel.getHeight() / 2f;
		View picker = activity.findViewById(R.id.tool_color_picker);
		View swatch = ReflectionHelpers.getField(panel, "colorPanel");

		picker.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, at[0] + 80, at[1] + y));
		// the picture's first column and row are picked too
		float[] corner = { 0.5f, 0.5f };
		// The centre of picture pixel (0, 0), mapped onto the panel, checks that the edge row and
		// column are picked and not lost to rounding.
		matrix().mapPoints(corner);
		picker.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, at[0] + corner[0], at[1] + corner[1]));
		assertEquals(Color.RED, ((ColorSwatchView) swatch).getColor());
		picker.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, at[0] + 240, at[1] + y));
		// While the finger moves, the swatch stays visible and shows the colour under it; lifting
		// hides it and commits that colour to PaintSettings and to the brush tool's icon.
		assertEquals(View.VISIBLE, swatch.getVisibility());
		assertEquals(Color.BLUE, ((ColorSwatchView) swatch).getColor());
		picker.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, at[0] + 240, at[1] + y));
		assertEquals(View.GONE, swatch.getVisibility());
		assertEquals(Color.BLUE, PaintSettings.getInstance().getColor());
		Bitmap icon = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.tool_brush)).getDrawable()).getBitmap();
		assertEquals(Color.BLUE, icon.getPixel(24, 24));

		// drawing is back, in the picked colour
		drag(panel, 40, y, 140, y);
		assertEquals(Color.BLUE, colorUnder(90, y));
	}

	/**
	 * Builds a two-finger event with pointer ids 0 and 1 on one row, placed span apart around
	 * centerX; with span 80 the fingers sit at centerX - 40 and centerX + 40, so pointer 0 matches
	 * the single touch that came before it.
	 */
	private static MotionEvent pinch(int action, long time, float centerX, float y, float span) {
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i].x = centerX + (i == 0 ? -span : span) / 2;
			coords[i].y = y;
		}
		// Down time 0, two pointers, no meta or button state, precision 1, device 0, no edge
		// flags, source 0 and flags 0.
		return MotionEvent.obtain(0, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void transformToolZoomsWithinItsLimitsAndPans() throws Exception {
		pickBase(TestImages.file(halves(400, 400, Color.RED, Color.BLUE), "base"));
		float fit = scale();
		View tool = activity.findViewById(R.id.tool_transform);
		// Holding the transform tool down keeps transform mode on until its ACTION_UP is sent.
		tool.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		float x = panel.getWidth() / 2f;
		float y = panel.getHeight() / 2f;

		panel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 40, y));
		// The pointer index goes in the action's high bits, so this marks pointer 1 going down
		// while pointer 0 is held.
		int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		panel.dispatchTouchEvent(pinch(second, 10, x, y, 80));
		for (int i = 1; i <= 20; i++) {
			// Twenty moves, 16 ms apart, spread the fingers from 120 to 880; that is eleven times
			// the starting 80, yet the scale ends at exactly four times the fit, so zoom stops at
			// that limit.
			panel.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 10 + i * 16, x, y, 80 + i * 40));
		}
		int lift = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		panel.dispatchTouchEvent(pinch(lift, 400, x, y, 880));
		// Pointer 1 lifts first; pointer 0 then leaves from x - 440, where the last span of 880
		// put it.
		panel.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - 440, y));
		assertEquals(fit * 4, scale(), 0.01);

		float[] before = new float[9];
		matrix().getValues(before);
		drag(panel, x, y, x + 30, y);
		float[] after = new float[9];
		matrix().getValues(after);
		// In transform mode a one-finger drag pans by the same 30 panel pixels, within half a
		// pixel.
		assertEquals(before[Matrix.MTRANS_X] + 30, after[Matrix.MTRANS_X], 0.5);

		tool.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
		drag(panel, x - 50, y, x + 50, y);
		// Once the tool is released, a drag paints again, black at the panel's centre.
		assertEquals(Color.BLACK, colorUnder(x, y));
	}

	@Test
	public void saveKeepsAMaterialAndBackAsksUntilThen() throws Exception {
		shadowOf(activity).clickMenuItem(R.id.save);
		// Saving with no picture only shows the toast.
		assertEquals("还没图呢", ShadowToast.getTextOfLatestToast());
		pickBase(TestImages.file(halves(200, 100, Color.RED, Color.BLUE), "base"));
		// With an unsaved picture, back asks first in a dialog and does not finish.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("您的抹图还没保存，确定要退出吗？", shadowOf(ask).getMessage().toString());
		assertFalse(activity.isFinishing());
		ask.dismiss();

		shadowOf(activity).clickMenuItem(R.id.save);
		assertEquals("已经保存到我的素材", ShadowToast.getTextOfLatestToast());
		// Exactly one material is listed after saving.
		assertEquals(1, AssetLoader.getMaterials().size());
		Bitmap saved = BitmapFactory.decodeFile(AssetLoader.getMaterials().get(0).getPath());
		assertEquals(200, saved.getWidth());
		// The saved file keeps the picture's own size, 200 wide, with its blue right half at (150,
		// 50).
		assertEquals(Color.BLUE, saved.getPixel(150, 50));
		// After a save, back finishes without asking.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void makeHandsThePictureToTheMaker() throws Exception {
		shadowOf(activity).clickMenuItem(R.id.make);
		assertEquals("还没图呢", ShadowToast.getTextOfLatestToast());
		// With no picture, make starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		pickBase(TestImages.file(halves(200, 100, Color.RED, Color.BLUE), "base"));
		// Drains whatever picking queued, so the next pop is the intent started by make.
		shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).clickMenuItem(R.id.make);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MakeActivity.class.getName(), next.getComponent().getClassName());
		MakeData data = next.getParcelableExtra("makeDataKey");
		// The data has type 2 here, where the tear screen sends 1, with the base picture's file as
		// basemap.
		assertEquals(2, data.getType());
		assertEquals(200, BitmapFactory.decodeFile(data.getBasemap().getPath()).getWidth());
		// The home item finishes the screen.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}
}
