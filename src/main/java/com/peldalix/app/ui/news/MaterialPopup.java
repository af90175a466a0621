/*
 * Shows a bottom-anchored popup with three tabbed material grids plus a local-albums button, and
 * reports the chosen bitmap or the button tap to a listener. Each MaterialTab wires its tab button
 * and grid back to this popup, so one onClick switches tabs and one onItemClick serves all grids.
 * selectedTab links the two: an item click reads its bitmap from the adapter of the tab last
 * selected.
 */
package com.peldalix.app.ui.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.peldalix.app.R;
import com.peldalix.app.adapter.MyMaterial;
import com.peldalix.app.adapter.SystemMaterial;
import com.peldalix.app.adapter.TearMaterial;

import java.util.ArrayList;
import java.util.List;

public class MaterialPopup extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context context;
	/**
	 * Screen size in pixels, read on the first showAt and reused after that.
	 */
	private int screenHeight;
	private List<MaterialTab> tabs;
	private MaterialListener listener = new NoOpMaterialListener(this);
	private int screenWidth;
	private LayoutInflater inflater;
	/**
	 * Index into tabs; it stays 0, the system tab, until a tab is clicked.
	 */
	private int selectedTab;
	private ImageButton localAlbumsButton;

	public MaterialPopup(Context context) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.initViews();
	}

	private void initViews() {
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);

		this.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.popup_background));

		this.setAnimationStyle(R.style.popWindow_animation);

		View materialList = this.inflater.inflate(R.layout.material_list, null);
		this.setContentView(materialList);

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		// The add order fixes the indexes that selectedTab refers to, and the content view must
		// already be set because each MaterialTab finds its views in it.
		this.tabs = new ArrayList<MaterialTab>();
		MaterialTab tab = new MaterialTab(this, R.id.grid_system_material, R.id.tab_sys_material, new SystemMaterial(this.context));
		this.tabs.add(tab);
		tab = new MaterialTab(this, R.id.grid_tear_material, R.id.tab_tear_material, new TearMaterial(this.context));
		this.tabs.add(tab);
		tab = new MaterialTab(this, R.id.grid_my_material, R.id.tab_my_material, new MyMaterial(this.context));
		this.tabs.add(tab);

		this.localAlbumsButton = (ImageButton) materialList.findViewById(R.id.tab_local_albums);
		this.localAlbumsButton.setOnClickListener(this);
	}

	public void showAt(Activity ctx, View parent) {

		if ((this.screenWidth == 0) || (this.screenHeight == 0)) {
			DisplayMetrics dm = new DisplayMetrics();
			ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);

			this.screenWidth = dm.widthPixels;
			this.screenHeight = dm.heightPixels;
		}

		// Two thirds with integer division, for example 1920 px gives 1280 px, unless the owner
		// has set a height of its own.
		if (this.getHeight() <= 0) {
			this.setHeight((this.screenHeight * 2) / 3);
		}

		// Anchored to the bottom with zero offsets, so the popup rises from the screen's lower
		// edge.
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void setListener(MaterialListener l) {
		this.listener = l;

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == this.localAlbumsButton.getId()) {
			this.listener.onLocalMaterialClicked(v);
		}
		else {
			// Marks and shows the grid of the clicked tab, hides the others, and records its index
			// in selectedTab.
			for (int i = 0; i < this.tabs.size(); i++) {
				MaterialTab tab = this.tabs.get(i);
				if (tab.tabButton == v) {
					this.selectedTab = i;
					tab.tabButton.setBackgroundResource(R.drawable.tab_bottom_border_current);
					tab.grid.setVisibility(View.VISIBLE);
				}
				else {
					tab.tabButton.setBackgroundResource(R.drawable.tab_bottom_border_normal);
					tab.grid.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses selectedTab rather than the parent argument, so the position is read from the
		// adapter of the tab last chosen.
		Bitmap selectedMaterial = this.tabs.get(this.selectedTab).adapter.getBitmap(position);

		this.listener.onMaterialSelected(selectedMaterial);
		this.dismiss();
	}
}
