/*
 * Applies the Integer color stored in the clicked view's tag to the activity's text; a missing tag
 * throws on unboxing.
 */
package com.peldalix.app.ui.news;

import android.view.View;

class ColorClickListener implements View.OnClickListener {

	final MakeActivity activity;

	ColorClickListener(MakeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int color = (Integer) v.getTag();
		this.activity.makeLayout.setTextColor(color);
	}
}
