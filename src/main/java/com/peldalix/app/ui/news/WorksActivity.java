/*
 * Shows a grid of URIs from AssetLoader, either works or materials depending on the selected tab.
 * A multi-choice action mode lets the user share or delete the checked items. loadItems replaces
 * the list and notifies the adapter, which is built with this activity. Menu actions are told
 * apart by their title text.
 */
package com.peldalix.app.ui.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.peldalix.app.BaseActivity;
import com.peldalix.app.R;
import com.peldalix.app.annotation.Layout;
import com.peldalix.app.annotation.ViewId;
import com.peldalix.app.util.AssetLoader;
import com.peldalix.app.util.ShareUtil;
import com.peldalix.app.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.my_works)
public class WorksActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.MultiChoiceModeListener, AdapterView.OnItemClickListener {

	@ViewId(R.id.gv_my_works)
	GridView gridView;
	@ViewId(R.id.tab_my_works)
	private TextView myWorksTab;
	@ViewId(R.id.tab_my_material)
	private TextView myMaterialTab;
	/**
	 * 0 selects works and 1 selects materials.
	 */
	private int tabIndex;
	/**
	 * Kept so that a tab switch can close an open selection.
	 */
	private ActionMode actionMode;
	protected List<Uri> items = new ArrayList<Uri>();
	protected WorksAdapter adapter;

	/**
	 * The list reference is replaced rather than the old list being changed.
	 */
	public void loadItems() {
		if (tabIndex == 0) {
			items = AssetLoader.getWorks();
		} else {
			items = AssetLoader.getMaterials();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		String title = item.getTitle().toString();
		SparseBooleanArray checkedItems = gridView.getCheckedItemPositions();
		ArrayList<Uri> selectedUris = new ArrayList<Uri>();
		// Checked positions are read as indices into items.
		for (int i = 0; i < items.size(); i++) {
			if (checkedItems.get(i)) {
				selectedUris.add(items.get(i));
			}
		}
		String text;
		// The cases match the titles added in onPrepareActionMode.
		switch (title) {
		case "分享":
			ShareUtil.share(this, selectedUris);
			break;
		case "删除":
			String success = "删除成功";
			String fail = "删除失败";
			// A file that delete() leaves, or a thrown exception, gives the failure message.
			text = fail;
			boolean deleted = true;
			try {
				for (Uri uri : selectedUris) {
					// The non-short-circuit &= still attempts every deletion, and any single
					// failure leaves the result false.
					deleted &= new File(uri.getPath()).delete();
					// A media-scanner broadcast per URI lets other apps see that the file is gone.
					Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
					sendBroadcast(scanFileIntent);
				}
				text = deleted ? success : fail;
			} catch(Exception e) {
				
			}
			ToastUtils.show(this, text);
			// The grid is reloaded after deleting, then the selection mode ends.
			loadItems();
			mode.finish();
			actionMode = null;
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Finishing the mode clears the checks through onDestroyActionMode before the list
		// changes.
		if (actionMode != null) {
			actionMode.finish();
		}
		if (v.getId() == R.id.tab_my_works) {
			tabIndex = 0;
			myWorksTab.setBackgroundResource(R.drawable.tab_bottom_border_current);
			myMaterialTab.setBackgroundResource(R.drawable.tab_bottom_border_normal);
		} else {
			tabIndex = 1;
			myWorksTab.setBackgroundResource(R.drawable.tab_bottom_border_normal);
			myMaterialTab.setBackgroundResource(R.drawable.tab_bottom_border_current);
		}
		loadItems();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myWorksTab.setOnClickListener(this);
		myMaterialTab.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		gridView.setMultiChoiceModeListener(this);
		adapter = new WorksAdapter(this);
		gridView.setAdapter(adapter);
		loadItems();
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.setTitle("选择");
		// The subtitle shows a count of 1 until onItemCheckedStateChanged replaces it with the
		// real count.
		mode.setSubtitle("X 1");
		actionMode = mode;
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		gridView.clearChoices();
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		mode.setSubtitle("X " + gridView.getCheckedItemCount());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		menu.add("分享").setIcon(android.R.drawable.ic_menu_share);
		menu.add("删除").setIcon(android.R.drawable.ic_menu_delete);
		return true;
	}
}
