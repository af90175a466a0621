/*
 * Default material listener that ignores both callbacks, so the popup can notify before
 * setListener runs.
 */
package com.peldalix.app.ui.news;

import android.graphics.Bitmap;
import android.view.View;

class NoOpMaterialListener implements MaterialListener {

	final MaterialPopup popup;

	NoOpMaterialListener(MaterialPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onMaterialSelected(Bitmap material) {

	}

	@Override
	public void onLocalMaterialClicked(View v) {

	}
}
