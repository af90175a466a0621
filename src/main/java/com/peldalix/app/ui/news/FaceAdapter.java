/*
 * Feeds the popup's face names to its grid, drawing each cell with a bitmap that the popup decodes
 * on demand.
 */
package com.peldalix.app.ui.news;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peldalix.app.R;

class FaceAdapter extends BaseAdapter {

	final FacePopup popup;

	FaceAdapter(FacePopup popup) {
		this.popup = popup;
	}

	@Override
	public int getCount() {
		return popup.faces.size();
	}

	@Override
	public Object getItem(int position) {
		return popup.faces.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled cell is reused; only a fresh cell inflates face_item.
		if (v == null) {
			v = this.popup.inflater.inflate(R.layout.face_item, null);
		}

		ImageView faceView = (ImageView) v.findViewById(R.id.face);
		faceView.setImageBitmap(this.popup.loadFace(this.popup.faces.get(position)));

		return v;
	}

}
