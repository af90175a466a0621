/*
 * Drives MakeActivity under Robolectric with native graphics, so pictures are really decoded,
 * composed and written as PNGs whose pixels can be checked. Each test works on a fresh activity
 * from start, presses its buttons, popups and menu items, answers the image picker with files made
 * by TestImages and reads private fields such as materialPopup or selectedPiece by reflection,
 * then checks the stage's children, the selection, button states, toasts and the works folder.
 */
package com.peldalix.app.ui.news;

import static com.peldalix.app.ui.news.TestImages.file;
import static com.peldalix.app.ui.news.TestImages.halves;
import static com.peldalix.app.ui.news.TestImages.render;
import static com.peldalix.app.ui.news.TestImages.settle;
import static com.peldalix.app.ui.news.TestImages.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeActivityTest {
	/**
	 * Replaced by every start call, so helpers always act on the latest activity.
	 */
	private MakeActivity activity;

	@Before
	public void setUp() {
		start(new Intent());
	}

	private void start(Intent intent) {
		// setup runs the activity through create, start and resume so its views and menu exist;
		// settle then lets posted work finish before the test looks.
		activity = Robolectric.buildActivity(MakeActivity.class, intent).setup().get();
		settle();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	/**
	 * Reads a field by name even when it is private; T is inferred from the assignment, so a wrong
	 * target type fails there with a ClassCastException.
	 */
	private <T> T field(Object owner, String name) {
		return ReflectionHelpers.getField(owner, name);
	}

	/** Answers the image picker that the last tap opened, as a gallery would. */
	private void answerPicker(int requestCode, Uri picked) {
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// Request code 1 is the basemap picker and 2 the piece picker, as the callers pass them.
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals(requestCode, request.requestCode);
		// The same start is also queued as a plain started activity; popping it keeps later
		// getNextStartedActivity checks from seeing the picker.
		shadowOf(activity).getNextStartedActivity();
		// Delivers RESULT_OK with the picked Uri as data to the activity's onActivityResult.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
		settle();
	}

	private void pickBasemap(Bitmap picture) throws Exception {
		view(R.id.btn_add_basemap).performClick();
		MaterialPopup popup = field(activity, "materialPopup");
		popup.getContentView().findViewById(R.id.tab_local_albums).performClick();
		answerPicker(1, file(picture, "basemap"));
	}

	private void addFace(int position) {
		view(R.id.btn_add_piece).performClick();
		FacePopup faces = field(activity, "piecePopup");
		assertTrue(faces.isShowing());
		GridView grid = faces.getContentView().findViewById(R.id.list_faces);
		// The id passed equals the position, matching the adapters' getItemId.
		grid.performItemClick(null, position, position);
		settle();
	}

	private TransformImageView selected() {
		return field(activity.makeLayout, "selectedPiece");
	}

	private Bitmap basemap() {
		return ((BitmapDrawable) ((ImageView) view(R.id.iv_basemap)).getDrawable()).getBitmap();
	}

	/** Where the basemap shows on the stage. */
	private RectF shown() {
		// The image matrix maps bitmap coordinates onto the stage, so shown becomes the basemap's
		// rectangle as drawn.
		RectF shown = new RectF(0, 0, basemap().getWidth(), basemap().getHeight());
		((ImageView) view(R.id.iv_basemap)).getImageMatrix().mapRect(shown);
		return shown;
	}

	/** A sticker from the faces, moved onto the basemap's centre. */
	private TransformImageView addFaceOnTheBasemap() {
		addFace(2);
		// Rendering lays out and draws the stage so boundingRect holds the piece's real bounds
		// before they are read.
		render(activity.makeLayout);
		RectF piece = new RectF(selected().boundingRect);
		RectF shown = shown();
		// Dragging from the piece's centre to the basemap's centre puts the sticker mid-picture,
		// where later checks look for its colour.
		TestImages.drag(activity.makeLayout, piece.centerX(), piece.centerY(), shown.centerX(), shown.centerY());
		render(activity.makeLayout);
		return selected();
	}

	@Test
	public void eachMaterialTabGivesTheBasemap() throws Exception {
		Bitmap saved = halves(60, 40, Color.GREEN, Color.GREEN);
		// Saved before the restart because MyMaterial lists the materials folder only when it is
		// built.
		AssetLoader.saveBitmap(saved, false);
		start(new Intent());
		// With no basemap yet the piece and text buttons are off.
		assertFalse(view(R.id.btn_add_piece).isEnabled());
		assertFalse(view(R.id.btn_add_text).isEnabled());

		int[][] tabs = { { R.id.tab_sys_material, R.id.grid_system_material },
				{ R.id.tab_tear_material, R.id.grid_tear_material }, { R.id.tab_my_material, R.id.grid_my_material } };
		MaterialPopup popup = field(activity, "materialPopup");
		for (int[] tab : tabs) {
			view(R.id.btn_add_basemap).performClick();
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(tab[0]).performClick();
			GridView grid = popup.getContentView().findViewById(tab[1]);
			assertEquals(View.VISIBLE, grid.getVisibility());
			assertTrue(grid.getAdapter().getCount() > 0);
			// Picking the first item closes the popup and enables both buttons; the tabs run
			// system, tear, then my material, so the last pick is the saved green picture.
			grid.performItemClick(null, 0, 0);
			assertFalse(popup.isShowing());
			assertTrue(view(R.id.btn_add_piece).isEnabled());
			assertTrue(view(R.id.btn_add_text).isEnabled());
		}
		assertEquals(Color.GREEN, basemap().getPixel(30, 20));
	}

	@Test
	public void localAlbumGivesTheBasemapOrToastsWhenUnreadable() throws Exception {
		view(R.id.btn_add_basemap).performClick();
		MaterialPopup popup = field(activity, "materialPopup");
		popup.getContentView().findViewById(R.id.tab_local_albums).performClick();
		// A Uri whose content doesn't decode makes the activity toast the read failure and leaves
		// the piece button off.
		answerPicker(1, TestImages.notAnImage());
		assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
		assertFalse(view(R.id.btn_add_piece).isEnabled());

		pickBasemap(halves(200, 100, Color.RED, Color.BLUE));
		// The 200-pixel width comes through unscaled, and (150, 50) lies in the right, blue half.
		assertEquals(200, basemap().getWidth());
		assertEquals(Color.BLUE, basemap().getPixel(150, 50));
		assertTrue(view(R.id.btn_add_text).isEnabled());
	}

	@Test
	public void stickersComeFromTheFacesAndTheAlbum() throws Exception {
		pickBasemap(halves(200, 100, Color.RED, Color.BLUE));
		addFace(0);
		// Children are the basemap view plus one piece, and the new piece at index 1 is the
		// selected one.
		assertEquals(2, activity.makeLayout.getChildCount());
		assertSame(activity.makeLayout.getChildAt(1), selected());

		FacePopup faces = field(activity, "piecePopup");
		view(R.id.btn_add_piece).performClick();
		faces.getContentView().findViewById(R.id.tab_local_pieces).performClick();
		// The album path adds a third child and closes the face popup.
		answerPicker(2, file(halves(40, 40, Color.CYAN, Color.CYAN), "piece"));
		assertEquals(3, activity.makeLayout.getChildCount());
		assertFalse(faces.isShowing());
	}

	/** Taps a dialog's button; the dialog hands the tap on through the main thread. */
	private void tap(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		settle();
	}

	private void enterText(String text) {
		view(R.id.btn_add_text).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_enter_text)).setText(text);
		tap(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void textPiecesAndTheirSettings() throws Exception {
		pickBasemap(halves(200, 100, Color.RED, Color.BLUE));
		TransformImageView sticker = addFaceOnTheBasemap();
		// Blank text adds no piece, so the count stays at basemap plus sticker.
		enterText("   ");
		assertEquals(2, activity.makeLayout.getChildCount());

		enterText("你好");
		// Index 2 comes after the basemap at 0 and the sticker at 1.
		TextPiece piece = (TextPiece) activity.makeLayout.getChildAt(2);
		assertEquals("你好", piece.getText());
		// Adding a text piece selects it, shows the text settings and copies its text into
		// et_text.
		assertEquals(View.VISIBLE, view(R.id.layout_text_setting).getVisibility());
		EditText settings = (EditText) view(R.id.et_text);
		assertEquals("你好", settings.getText().toString());

		// Typing into et_text reaches the selected piece through TextInputWatcher.
		settings.setText("再见");
		assertEquals("再见", piece.getText());
		((GridLayout) view(R.id.grid_colors)).getChildAt(2).performClick();
		// The third colour swatch must set the text paint to this colour.
		assertEquals(Color.parseColor("#F44336"), ((Paint) field(piece, "textPaint")).getColor());

		// the stage keeps its size, so the work is the same whichever piece is selected
		RectF shown = shown();
		render(activity.makeLayout);
		// Saved with the text piece selected, to compare with a save made after selecting the
		// sticker.
		Bitmap withText = saveWork();
		// a picture piece hides the text settings
		RectF at = sticker.boundingRect;
		activity.makeLayout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, at.centerX(), at.centerY()));
		settle();
		assertSame(sticker, selected());
		assertEquals(View.GONE, view(R.id.layout_text_setting).getVisibility());
		assertEquals(shown, shown());
		render(activity.makeLayout);
		// sameAs compares every pixel, so selection must leave no trace in the output.
		assertTrue(withText.sameAs(saveWork()));
	}

	@Test
	public void touchSelectsTheTopmostPieceAndDragMovesIt() throws Exception {
		pickBasemap(halves(200, 100, Color.RED, Color.BLUE));
		addFace(0);
		TransformImageView bottom = selected();
		addFace(1);
		TransformImageView top = selected();
		// Hit tests need bounds, so the stage is rendered first.
		render(activity.makeLayout);

		// a touch away from every piece selects none
		MakeLayout layout = activity.makeLayout;
		// Two pixels inside the bottom-right corner, away from both pieces.
		layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, layout.getWidth() - 2, layout.getHeight() - 2));
		assertNull(selected());

		RectF before = new RectF(top.boundingRect);
		// A drag starting on the top piece's centre must pick that piece and move it by (40, 30),
		// give or take a pixel, leaving the lower piece unselected.
		TestImages.drag(layout, before.centerX(), before.centerY(), before.centerX() + 40, before.centerY() + 30);
		assertSame(top, selected());
		assertFalse(bottom.isSelected());
		render(layout);
		assertEquals(before.left + 40, top.boundingRect.left, 1);
		assertEquals(before.top + 30, top.boundingRect.top, 1);
	}

	@Test
	public void handlesScaleAndRotateThePiece() throws Exception {
		pickBasemap(halves(200, 100, Color.RED, Color.BLUE));
		addFace(2);
		TransformImageView piece = selected();
		MakeLayout layout = activity.makeLayout;
		// Moves the new piece 60 pixels right and down before its bounds are measured.
		TestImages.drag(layout, 60, 60, 120, 120);
		render(layout);
		RectF start = new RectF(piece.boundingRect);

		// the bottom-right handle scales
		layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, start.right, start.bottom));
		// Pulling the grabbed corner 24 pixels out each way must widen the piece by over 10 while
		// its left edge stays within a pixel.
		layout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, start.right + 24, start.bottom + 24));
		layout.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, start.right + 24, start.bottom + 24));
		render(layout);
		RectF scaled = new RectF(piece.boundingRect);
		assertEquals(start.left, scaled.left, 1);
		assertTrue(scaled.width() > start.width() + 10);

		// the top-right handle turns it: a turned square's bounds grow
		layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, scaled.right, scaled.top));
		// The handle goes a third of the width further right and down to mid-height.
		layout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, scaled.right + scaled.width() / 3, scaled.centerY()));
		layout.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, scaled.right + scaled.width() / 3, scaled.centerY()));
		render(layout);
		assertTrue(piece.boundingRect.width() > scaled.width() + 10);
	}

	@Test
	public void flipStackRemoveAndBlendMode() throws Exception {
		pickBasemap(halves(200, 100, Color.RED, Color.BLUE));
		view(R.id.btn_add_piece).performClick();
		FacePopup faces = field(activity, "piecePopup");
		faces.getContentView().findViewById(R.id.tab_local_pieces).performClick();
		// A 40x20 picture, red on the left and blue on the right, added through the piece picker.
		answerPicker(2, file(halves(40, 20, Color.RED, Color.BLUE), "piece"));
		TransformImageView a = selected();

		// Flip mirrors the bitmap: x=2 on the left now reads blue and x=37 on the right red.
		view(R.id.flip).performClick();
		Bitmap flipped = field(a, "bitmap");
		assertEquals(Color.BLUE, flipped.getPixel(2, 10));
		assertEquals(Color.RED, flipped.getPixel(37, 10));

		addFace(0);
		TransformImageView b = selected();
		// Back sends the selected b below a, to index 1; front then lifts it to the top again.
		view(R.id.back).performClick();
		assertSame(b, activity.makeLayout.getChildAt(1));
		assertSame(a, activity.makeLayout.getChildAt(2));
		view(R.id.front).performClick();
		assertSame(a, activity.makeLayout.getChildAt(1));
		assertSame(b, activity.makeLayout.getChildAt(2));

		// Remove deletes the selected b, and selection falls to a, which also shows as selected.
		view(R.id.remove).performClick();
		assertEquals(2, activity.makeLayout.getChildCount());
		assertSame(a, selected());
		assertTrue(a.isSelected());

		BlendModePopup modes = field(activity, "modePopup");
		view(R.id.mode).performClick();
		assertTrue(modes.isShowing());
		((ListView) modes.getContentView()).performItemClick(null, 1, 0);
		// Row 1 is expected to set MULTIPLY, and row 0 to clear the mode to null.
		assertEquals(PorterDuff.Mode.MULTIPLY, a.getXfermode());
		view(R.id.mode).performClick();
		((ListView) modes.getContentView()).performItemClick(null, 0, 0);
		assertNull(a.getXfermode());
	}

	private Bitmap decode(Uri uri) {
		return BitmapFactory.decodeFile(uri.getPath());
	}

	/** Saves the work from the menu and reads back the file that it wrote. */
	private Bitmap saveWork() {
		List<Uri> before = AssetLoader.getWorks();
		shadowOf(activity).clickMenuItem(R.id.menu_save);
		List<Uri> after = AssetLoader.getWorks();
		// Removing the earlier works leaves only the file this save wrote; get(0) fails if nothing
		// was written.
		after.removeAll(before);
		return decode(after.get(0));
	}

	@Test
	public void saveWritesTheComposedImageIntoTheWorks() throws Exception {
		pickBasemap(halves(200, 100, Color.RED, Color.BLUE));
		RectF shown = shown();
		addFaceOnTheBasemap();

		shadowOf(activity).clickMenuItem(R.id.menu_save);
		List<Uri> works = AssetLoader.getWorks();
		// The first save writes exactly one work and toasts its Uri.
		assertEquals(1, works.size());
		assertEquals("保存为：" + works.get(0), ShadowToast.getTextOfLatestToast());
		Bitmap saved = decode(works.get(0));
		// A plain save keeps the basemap's own 200x100 pixels, with red at the left, blue at the
		// right and the sticker's colour, within near's tolerance, at the centre.
		assertEquals(200, saved.getWidth());
		assertEquals(100, saved.getHeight());
		assertEquals(Color.RED, saved.getPixel(10, 50));
		assertEquals(Color.BLUE, saved.getPixel(190, 50));
		assertTrue(TestImages.near(Color.parseColor("#26A69A"), saved.getPixel(100, 50)));

		((Switch) activity.getActionBar().getCustomView()).setChecked(true);
		// With the action bar's switch on, the save is made at the basemap's on-screen size
		// instead, cut to whole pixels, and adds a second file.
		Bitmap hd = saveWork();
		assertEquals(2, AssetLoader.getWorks().size());
		assertEquals((int) shown.width(), hd.getWidth());
		assertEquals((int) shown.height(), hd.getHeight());
	}

	@Test
	public void previewSharesAWorkAndShareSendsTheCachedImage() throws Exception {
		pickBasemap(halves(200, 100, Color.RED, Color.BLUE));
		shadowOf(activity).clickMenuItem(R.id.menu_preview);
		AlertDialog preview = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("预览", shadowOf(preview).getTitle().toString());
		// The preview's positive button must share through a chooser holding a multiple-send
		// intent whose streams are exactly the works, so it saved one work first.
		tap(preview, DialogInterface.BUTTON_POSITIVE);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(AssetLoader.getWorks(), streams);

		// The share item sends one image as a single send, from a file in the hidden cache folder
		// at the basemap's 200-pixel width.
		shadowOf(activity).clickMenuItem(R.id.menu_share);
		send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri cached = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(cached.getPath().endsWith("/peldalix/.cache/shared.png"));
		assertEquals(200, decode(cached).getWidth());
	}

	@Test
	public void withoutABasemapOutputIsRefusedAndBackLeaves() {
		for (int item : new int[] { R.id.menu_save, R.id.menu_preview, R.id.menu_share }) {
			// Reset so each item's toast is checked on its own.
			ShadowToast.reset();
			shadowOf(activity).clickMenuItem(item);
			assertEquals("还没有底图呢", ShadowToast.getTextOfLatestToast());
		}
		// Refused output writes no work and starts no activity.
		assertTrue(AssetLoader.getWorks().isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// With nothing to lose, back finishes at once.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAsksWhileUnsavedAndLeavesAtOnceAfterASave() throws Exception {
		pickBasemap(halves(200, 100, Color.RED, Color.BLUE));
		// With an unsaved basemap, back asks first, and only the positive button finishes.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("您的作品还没分享或保存，确定要退出吗？", shadowOf(ask).getMessage().toString());
		tap(ask, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		start(new Intent());
		pickBasemap(halves(200, 100, Color.RED, Color.BLUE));
		// After a save the home item finishes without asking.
		shadowOf(activity).clickMenuItem(R.id.menu_save);
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void handOverShowsTornPiecesOrAPaintedBasemap() throws Exception {
		// Type 1 carries two 60x60 torn pieces: the stage holds the basemap view plus both, and
		// the piece button stays off.
		MakeData pieces = new MakeData(1);
		pieces.setUris(new Uri[] { file(halves(60, 60, Color.RED, Color.RED), "tear0"),
				file(halves(60, 60, Color.BLUE, Color.BLUE), "tear1") });
		start(new Intent().putExtra("makeDataKey", pieces));
		assertEquals(3, activity.makeLayout.getChildCount());
		assertFalse(view(R.id.btn_add_piece).isEnabled());

		// Type 2 makes the painted 120x80 picture the basemap and enables text.
		MakeData painted = new MakeData(2);
		painted.setUri(file(halves(120, 80, Color.GREEN, Color.GREEN), "painted"));
		start(new Intent().putExtra("makeDataKey", painted));
		assertEquals(120, basemap().getWidth());
		assertTrue(view(R.id.btn_add_text).isEnabled());
	}
}
