/*
 * Builds the launcher screen. A side drawer lists two text entries, and a grid shows four
 * icon-and-title tool cells. Tapping a grid cell starts the matching tool activity. The action-bar
 * home button opens or closes the drawer. The back key must be pressed twice within two seconds to
 * exit. The view fields are used straight after super.onCreate, so they must already be bound by
 * then.
 */
package com.peldalix.app.ui.news;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.peldalix.app.BaseActivity;
import com.peldalix.app.R;
import com.peldalix.app.annotation.Layout;
import com.peldalix.app.annotation.ViewId;
import com.peldalix.app.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Layout(R.layout.layout_main_new)
public class MenuActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	@ViewId(R.id.lv_left_menu)
	private ListView leftMenuList;
	@ViewId(R.id.drawer_layout)
	private DrawerLayout drawerLayout;

	/**
	 * Entries for the drawer list. Clicks on them go to MenuItemClickListener, not to this class's
	 * onItemClick.
	 */
	private String[] leftMenuTitles = { "使用教程",
	"关于软件" };

	/**
	 * Paired by index with gridTitles. The grid loop is bounded by this array's length, so
	 * gridTitles needs at least as many entries.
	 */
	private int[] menuIcons = { R.drawable.ic_menu_diy, R.drawable.ic_menu_tear,
			R.drawable.ic_menu_paint, R.drawable.ic_menu_works, };

	@ViewId(R.id.menu_grid)
	private GridView menuGrid;
	private String[] gridTitles = { "DIY文字", "撕图", "抹图", "作品", };
	private MenuDrawerListener drawerToggleListener;

	MaterialMenuDrawable materialMenu;

	/**
	 * Chooses which way the home button moves the drawer. No method in this class writes it, and
	 * it is package-private so other code can update it.
	 */
	boolean drawerOpened;
	/**
	 * Starts at -1 so the first back press is always more than two seconds from it and only shows
	 * the toast.
	 */
	private long lastBackPressTime = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		leftMenuList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.left_menu_item, leftMenuTitles));
		leftMenuList.setOnItemClickListener(new MenuItemClickListener(this));
		materialMenu = new MaterialMenuDrawable(this, Color.WHITE,
				MaterialMenuDrawable.Stroke.THIN);
		getActionBar().setHomeAsUpIndicator(materialMenu);
		drawerToggleListener = new MenuDrawerListener(this);
		drawerLayout.setDrawerListener(drawerToggleListener);
		// Each map uses the keys "icon" and "title", which must match the from-array given to
		// SimpleAdapter below.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < menuIcons.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("icon", menuIcons[i]);
			item.put("title", gridTitles[i]);
			list.add(item);
		}

		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.menu_item, new String[] { "icon", "title" },
				new int[] { R.id.menu_item_img, R.id.menu_tiem_title });
		menuGrid.setAdapter(adapter);
		menuGrid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		// Positions follow grid order: 0 Make, 1 Tear, 2 Paint, 3 Works. Any other position leaves
		// intent null, so nothing starts.
		switch (position) {
		case 0:
			intent = new Intent(this, MakeActivity.class);
			break;
		case 1:
			intent = new Intent(this, TearActivity.class);
			break;
		case 2:
			intent = new Intent(this, PaintActivity.class);
			break;
		case 3:
			intent = new Intent(this, WorksActivity.class);
			break;
		default:
			break;
		}

		if (intent != null)
			startActivity(intent);
	}

	// Pressing back twice within two seconds exits
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// If the first press comes at 10,000 ms, the toast shows and 10,000 is stored. A press
			// at 11,500 gives a difference of 1,500, which is at most 2,000, so the activity
			// finishes. A press at 12,500 instead shows the toast again and restarts the window.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				ToastUtils.show(getApplicationContext(),  "再按一次退出程序");
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Consuming the key stops the default back handling from closing the activity on the
			// first press.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item toggles the drawer that holds the left menu list and is consumed. Other
		// items go to the superclass.
		if (item.getItemId() == android.R.id.home) {
			if (drawerOpened) {
				drawerLayout.closeDrawer(leftMenuList);
			} else {
				drawerLayout.openDrawer(leftMenuList);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
