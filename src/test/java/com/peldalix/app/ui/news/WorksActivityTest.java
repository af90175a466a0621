/*
 * Tests the works screen over files saved through AssetLoader before each start: two pictures
 * saved with saveBitmap(context, bitmap, "works.png") fill the works tab and one saved with
 * saveBitmap(bitmap, false) fills the material tab. A long press made from timed touches starts
 * the selection action mode, whose actionMode field is read by reflection. The tests check the
 * tabs' lists, the checked state and subtitle, sharing and deleting the checked works, and that a
 * tab switch ends the selection.
 */
package com.peldalix.app.ui.news;

import static com.peldalix.app.ui.news.TestImages.halves;
import static com.peldalix.app.ui.news.TestImages.settle;
import static com.peldalix.app.ui.news.TestImages.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.peldalix.app.R;
import com.peldalix.app.util.AssetLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorksActivityTest {
	private WorksActivity activity;
	private GridView grid;

	@Before
	public void setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Both saves use the same name, yet the works tab lists two items, so a second save does
		// not replace the first.
		AssetLoader.saveBitmap(context, halves(60, 60, Color.RED, Color.RED), "works.png");
		AssetLoader.saveBitmap(context, halves(60, 60, Color.BLUE, Color.BLUE), "works.png");
		AssetLoader.saveBitmap(halves(60, 60, Color.GREEN, Color.GREEN), false);
		start();
	}

	private void start() {
		activity = Robolectric.buildActivity(WorksActivity.class).setup().get();
		settle();
		// Read after settling, when the adapter has laid out its children.
		grid = activity.gridView;
	}

	private ActionMode mode() {
		// Null when no selection is active, as the delete test expects once the action finishes.
		return ReflectionHelpers.getField(activity, "actionMode");
	}

	private void longPress(int position) {
		View item = grid.getChildAt(position);
		float x = item.getLeft() + item.getWidth() / 2f;
		float y = item.getTop() + item.getHeight() / 2f;
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		// Waiting twice the long-press timeout lets the pending long click run before the finger
		// lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
		settle();
	}

	@Test
	public void tabsListTheSavedWorksAndMaterials() {
		assertEquals(2, grid.getChildCount());
		assertTrue(((ImageView) grid.getChildAt(0).findViewById(R.id.iv_work)).getDrawable() != null);
		View worksTab = activity.findViewById(R.id.tab_my_works);
		View materialTab = activity.findViewById(R.id.tab_my_material);

		materialTab.performClick();
		settle();
		assertEquals(1, grid.getChildCount());
		// Adapter items are the same Uris that getMaterials returns.
		assertEquals(AssetLoader.getMaterials().get(0), grid.getAdapter().getItem(0));
		assertEquals(R.drawable.tab_bottom_border_current, shadowOf(materialTab.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.tab_bottom_border_normal, shadowOf(worksTab.getBackground()).getCreatedFromResId());

		// With the file deleted, switching away and back reloads the tab, which then lists
		// nothing.
		new File(AssetLoader.getMaterials().get(0).getPath()).delete();
		worksTab.performClick();
		materialTab.performClick();
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void longPressSelectsAndATabEndsTheSelection() {
		longPress(0);
		// The subtitle counts the checked items after "X ".
		assertEquals("X 1", mode().getSubtitle().toString());
		assertTrue(((Checkable) grid.getChildAt(0)).isChecked());
		// A checked cell shows a foreground drawable; an unchecked one has none.
		assertTrue(((FrameLayout) grid.getChildAt(0)).getForeground() != null);
		assertFalse(((Checkable) grid.getChildAt(1)).isChecked());
		assertNull(((FrameLayout) grid.getChildAt(1)).getForeground());

		// While selecting, a plain click adds the item to the selection.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("X 2", mode().getSubtitle().toString());
		assertTrue(((Checkable) grid.getChildAt(1)).isChecked());

		activity.findViewById(R.id.tab_my_material).performClick();
		settle();
		assertEquals(0, grid.getCheckedItemCount());
	}

	@Test
	public void shareSendsTheCheckedWorks() {
		longPress(1);
		// Menu item 0 shares: the chooser wraps an ACTION_SEND_MULTIPLE intent whose streams are
		// the checked works, here only position 1.
		activity.onActionItemClicked(mode(), mode().getMenu().getItem(0));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(AssetLoader.getWorks().subList(1, 2), streams);
	}

	@Test
	public void deleteRemovesOnlyTheCheckedWorks() {
		// Captured before deleting so the remaining list can be compared with the old one.
		List<Uri> works = AssetLoader.getWorks();
		longPress(0);
		// Menu item 1 deletes position 0; afterwards only the former second work remains, the
		// action mode is gone and no item stays checked.
		activity.onActionItemClicked(mode(), mode().getMenu().getItem(1));
		settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(works.subList(1, 2), AssetLoader.getWorks());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(works.get(1), grid.getAdapter().getItem(0));
		assertNull(mode());
		assertEquals(0, grid.getCheckedItemCount());
	}
}
