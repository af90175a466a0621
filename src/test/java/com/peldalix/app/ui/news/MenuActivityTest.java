/*
 * Drives the menu screen under Robolectric with native graphics, so drawables render real pixels
 * that can be compared. Each test builds the activity fresh and idles the main looper, then clicks
 * grid or drawer items, sends home or back, and reads what the activity started or showed. Started
 * screens are taken from the shadow's queue of started intents, one per click, so each assertion
 * reads the intent that the click just before it produced.
 */
package com.peldalix.app.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldalix.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuActivityTest {
	private MenuActivity activity;

	@Before
	public void setUp() {
		// setup() runs the lifecycle through to a resumed, visible activity, and idling the looper
		// runs posted work such as the adapter's layout before any test reads grid children.
		activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsTheFourEntriesWithTheirIcons() {
		GridView grid = activity.findViewById(R.id.menu_grid);
		// Children exist only after layout; child i is matched with titles[i] here and with
		// screens[i] in the next test, so the order of entries matters.
		assertEquals(4, grid.getChildCount());
		String[] titles = { "DIY文字", "撕图", "抹图", "作品" };
		for (int i = 0; i < 4; i++) {
			View item = grid.getChildAt(i);
			assertEquals(titles[i], ((TextView) item.findViewById(R.id.menu_tiem_title)).getText().toString());
			assertTrue(((android.widget.ImageView) item.findViewById(R.id.menu_item_img)).getDrawable() != null);
		}
	}

	@Test
	public void eachEntryOpensItsScreen() {
		GridView grid = activity.findViewById(R.id.menu_grid);
		Class<?>[] screens = { MakeActivity.class, TearActivity.class, PaintActivity.class, WorksActivity.class };
		for (int i = 0; i < 4; i++) {
			// Only the position matters to the item listener; getNextStartedActivity pops the
			// intent this click started, and a click that started nothing would return null and
			// fail on getComponent.
			grid.performItemClick(grid.getChildAt(i), i, i);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void drawerItemsOpenHelpAndAbout() {
		ListView menu = activity.findViewById(R.id.lv_left_menu);
		// A null view is enough for the drawer list, whose positions 0 and 1 are expected to start
		// help and then about.
		menu.performItemClick(null, 0, 0);
		assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		menu.performItemClick(null, 1, 1);
		assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The drawer's slide advances through computeScroll; 100 rounds of 16 ms of looper time give
	 * 1.6 s of simulated frames, enough for the drawer to finish opening or closing before
	 * isDrawerOpen is read.
	 */
	private void settle(DrawerLayout drawer) {
		for (int i = 0; i < 100; i++) {
			drawer.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	private Bitmap draw(Drawable icon) {
		// Every render uses the same 48 by 48 ARGB bitmap, so sameAs compares pixel for pixel at
		// equal sizes.
		Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, 48, 48);
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void homeOpensAndClosesTheDrawerAndTurnsTheIcon() {
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		ListView menu = activity.findViewById(R.id.lv_left_menu);
		// Taken before any press, as the closed-drawer picture that the open state must differ
		// from and the closed state must match exactly again.
		Bitmap burger = draw(activity.materialMenu);

		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(menu));
		assertTrue(activity.drawerOpened);
		Bitmap arrow = draw(activity.materialMenu);
		assertFalse(burger.sameAs(arrow));

		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(menu));
		assertFalse(activity.drawerOpened);
		assertTrue(burger.sameAs(draw(activity.materialMenu)));
		// The drawer state and the icon state are checked together, since drawerOpened and the
		// drawable are both expected to follow the drawer.
		assertNotEquals(null, activity.getActionBar());
	}

	@Test
	public void backWarnsFirstAndLeavesOnTheSecondPress() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed, shows the toast and leaves the activity running; a
		// second press sent straight after, with no looper time passing, finishes it.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}
}
