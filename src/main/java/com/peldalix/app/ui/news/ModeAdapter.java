/*
 * Lists the owner's modeLabels, one freshly inflated row per label, and colours the row at
 * owner.selectedIndex red.
 */
package com.peldalix.app.ui.news;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldalix.app.R;

class ModeAdapter extends BaseAdapter {

	ModeAdapter(final BlendModePopup owner) {
		this.owner = owner;
	}

	@Override public int getCount() { return owner.modeLabels.length; }
	@Override public Object getItem(int position) { return owner.modeLabels[position]; }
	/**
	 * Every row reports id 0.
	 */
	@Override public long getItemId(int position) { return 0; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so unselected rows never need their colour reset.
		View view = owner.inflater.inflate(R.layout.mode_item, null);
		TextView label = (TextView) view.findViewById(R.id.text_mode_item);
		label.setText(owner.modeLabels[position]);
		if(owner.selectedIndex == position) {
			label.setTextColor(Color.RED);
		}
		return view;
	}

	final BlendModePopup owner;
}
