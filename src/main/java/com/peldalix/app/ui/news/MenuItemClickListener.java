/*
 * Opens a screen from the menu list: row 0 opens HelpActivity and any other row opens
 * AboutActivity.
 */
package com.peldalix.app.ui.news;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class MenuItemClickListener implements AdapterView.OnItemClickListener {

	final MenuActivity activity;

	MenuItemClickListener(MenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Class<?> target = position == 0 ? HelpActivity.class : AboutActivity.class;
		// The activity serves as the Intent's context, so the new screen starts on top of it.
		this.activity.startActivity(new Intent(this.activity, target));
	}

}
