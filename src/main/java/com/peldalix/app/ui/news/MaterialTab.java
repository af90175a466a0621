/*
 * Binds one tab button and its grid, found in the owner popup's content view, to a material
 * adapter and routes both kinds of click back to the owner; the owner's content view must be set
 * before construction.
 */
package com.peldalix.app.ui.news;

import android.widget.GridView;
import android.widget.TextView;

import com.peldalix.app.adapter.SystemMaterial;

class MaterialTab {
	GridView grid;
	TextView tabButton;
	final MaterialPopup owner;
	SystemMaterial adapter;

	public MaterialTab(MaterialPopup owner, int gridViewId, int tabId, SystemMaterial adapter) {
		this.owner = owner;
		this.tabButton = (TextView) this.owner.getContentView().findViewById(tabId);
		this.tabButton.setOnClickListener(this.owner);
		this.grid = (GridView) this.owner.getContentView().findViewById(gridViewId);
		this.adapter = adapter;
		this.grid.setAdapter(this.adapter);
		this.grid.setOnItemClickListener(this.owner);

	}
}
