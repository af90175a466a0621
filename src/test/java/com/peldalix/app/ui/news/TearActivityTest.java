/*
 * Tests the tear screen: an image picked through add_tear_image is decoded, shown with a dashed
 * preview over it, cut into teeth set by the count and depth bars and the orientation buttons, and
 * finally split into two piece files handed to MakeActivity. DecodingMedia replaces
 * MediaStore.Images.Media.getBitmap for every test in the class, so the picked file is really
 * decoded. pick() answers the content request, idles the looper 600 ms and renders the container,
 * since the preview sets itself up while it draws.
 */
package com.peldalix.app.ui.news;

import static com.peldalix.app.ui.news.TestImages.halves;
import static com.peldalix.app.ui.news.TestImages.render;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldalix.app.R;
import com.peldalix.app.bean.MakeData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TearActivityTest.DecodingMedia.class)
public class TearActivityTest {

	/** Robolectric fakes this call with a blank picture; here it decodes the picked file. */
	@Implements(MediaStore.Images.Media.class)
	public static class DecodingMedia {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
			// Reads the Uri through the resolver; decodeStream returns null for bytes that are no
			// image, which is the case nothingTearsWithoutAReadableImage takes.
			try (InputStream in = resolver.openInputStream(uri)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	private TearActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(TearActivity.class).setup().get();
		TestImages.settle();
	}

	private void pick(Uri picture) {
		shadowOf(activity).clickMenuItem(R.id.add_tear_image);
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		// Pops the plain queue of started intents too, so a later getNextStartedActivity reads
		// only what comes after the pick.
		shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture));
		// 600 ms of looper time lets delayed work posted while loading run before the container is
		// drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		render(activity.container);
	}

	private RectF shownImage() {
		// The drawable's bounds mapped through the image matrix give the image's rectangle inside
		// materialView.
		RectF shown = new RectF(activity.materialView.getDrawable().getBounds());
		activity.materialView.getImageMatrix().mapRect(shown);
		return shown;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void previewLiesOverThePickedImage() throws Exception {
		pick(TestImages.file(halves(300, 200, Color.RED, Color.BLUE), "tear"));
		// The container holds materialView at index 0 and the preview added at index 1.
		assertEquals(2, activity.container.getChildCount());
		TearPreviewView preview = (TearPreviewView) activity.container.getChildAt(1);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) preview.getLayoutParams();
		RectF shown = shownImage();
		// The preview lies exactly over the shown image, each edge truncated to int as the layout
		// params hold it.
		assertEquals((int) shown.width(), params.width);
		assertEquals((int) shown.height(), params.height);
		assertEquals((int) shown.left, params.leftMargin);
		assertEquals((int) shown.top, params.topMargin);
		// The bars start at four teeth and a depth of 50.
		assertEquals("4", text(R.id.tv_count));
		assertEquals("50", text(R.id.tv_offset));

		// the dashed zigzag crosses the middle of the preview
		Bitmap drawn = render(preview);
		int marks = 0;
		for (int x = 0; x < drawn.getWidth(); x++) {
			// Scans the row one third down; any pixel with nonzero alpha is a mark of the dashed
			// line.
			marks += Color.alpha(drawn.getPixel(x, drawn.getHeight() / 3)) > 0 ? 1 : 0;
		}
		assertTrue(marks > 0);
	}

	@Test
	public void barsAndOrientationShapeTheTeeth() throws Exception {
		pick(TestImages.file(halves(300, 200, Color.RED, Color.BLUE), "tear"));
		int width = activity.imageSize.width;
		int height = activity.imageSize.height;
		// setProgress runs the bar's listener straight away, updating toothCount and its label.
		activity.countSeekBar.setProgress(7);
		assertEquals(7, activity.toothCount);
		assertEquals("7", text(R.id.tv_count));
		// Vertical teeth cut across the width, so the depth limit is a third of it by int
		// division; a 300-wide image gives 100.
		assertEquals(width / 3, activity.offsetSeekBar.getMax());
		activity.offsetSeekBar.setProgress(width / 3);
		assertEquals(width / 3, activity.toothDepth);

		((RadioButton) activity.findViewById(R.id.btn_horizontal)).setChecked(true);
		// Switching to horizontal rebases the limit on the height and clamps a depth above it; at
		// a height of 200 the limit is 66 and the depth of 100 drops to 66.
		assertFalse(activity.isVertical);
		assertEquals(height / 3, activity.offsetSeekBar.getMax());
		assertEquals(height / 3, activity.toothDepth);
		assertEquals(String.valueOf(height / 3), text(R.id.tv_offset));

		// no teeth at all still draws one
		activity.countSeekBar.setProgress(0);
		render(activity.container.getChildAt(1));
		// Checked after the preview is rendered; progress 0 still yields one tooth.
		assertEquals(1, activity.toothCount);
	}

	@Test
	public void horizontalBeforeAFlatPictureLimitsTheDepthByItsHeight() throws Exception {
		((RadioButton) activity.findViewById(R.id.btn_horizontal)).setChecked(true);
		pick(TestImages.file(halves(300, 40, Color.RED, Color.BLUE), "tear"));
		// The default depth of 50 exceeds this limit, so picking the flat image must clamp it; a
		// height of 40 gives 13.
		int limit = activity.imageSize.height / 3;
		assertTrue(limit < 50);
		assertEquals(limit, activity.offsetSeekBar.getMax());
		assertEquals(limit, activity.toothDepth);
		assertEquals(String.valueOf(limit), text(R.id.tv_offset));
	}

	/**
	 * Counts pixels that are more than half opaque, alpha above 127, so soft tooth edges count
	 * once in whichever piece covers them most.
	 */
	private static int opaque(Bitmap bitmap) {
		int count = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				count += Color.alpha(bitmap.getPixel(x, y)) > 127 ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void nextStepTearsTheImageInTwoForTheMaker() throws Exception {
		pick(TestImages.file(halves(300, 200, Color.RED, Color.BLUE), "tear"));
		int width = activity.imageSize.width;
		int height = activity.imageSize.height;
		shadowOf(activity).clickMenuItem(R.id.tear_next_step);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MakeActivity.class.getName(), next.getComponent().getClassName());
		// The next step starts the maker and finishes this screen.
		assertTrue(activity.isFinishing());
		MakeData data = next.getParcelableExtra("makeDataKey");
		assertEquals(1, data.getType());
		Uri[] pieces = data.getPieceUris();
		assertEquals(2, pieces.length);
		// Piece files are named by index under peldalix/temp.
		assertTrue(pieces[0].getPath().endsWith("/peldalix/temp/tear_piece0.png"));

		Bitmap left = BitmapFactory.decodeFile(pieces[0].getPath());
		Bitmap right = BitmapFactory.decodeFile(pieces[1].getPath());
		// The left piece keeps the red left edge and the right piece the blue right edge; each is
		// narrower than the image because the teeth cut between them.
		assertEquals(Color.RED, left.getPixel(2, height / 2));
		assertEquals(Color.BLUE, right.getPixel(right.getWidth() - 2, height / 2));
		assertTrue(left.getWidth() < width && right.getWidth() < width);
		// between them the two pieces hold the whole picture, once
		assertEquals(width * height, opaque(left) + opaque(right), width * height / 100);

		MakeActivity maker = Robolectric.buildActivity(MakeActivity.class, next).setup().get();
		// The maker built from the same intent lays out three children.
		assertEquals(3, maker.makeLayout.getChildCount());
	}

	@Test
	public void nothingTearsWithoutAReadableImage() throws Exception {
		shadowOf(activity).clickMenuItem(R.id.tear_next_step);
		// With no image, the next step neither starts the maker nor finishes.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		pick(TestImages.notAnImage());
		assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast());
		// A failed decode adds no preview, leaving only materialView in the container.
		assertEquals(1, activity.container.getChildCount());
	}
}
