/*
 * Default face listener whose two callbacks do nothing, used until the popup is given a real one.
 */
package com.peldalix.app.ui.news;

import android.graphics.Bitmap;
import android.view.View;

class NoOpFaceListener implements FaceListener {

	final FacePopup popup;

	NoOpFaceListener(FacePopup popup) {
		this.popup = popup;
	}

	@Override
	public void onFaceSelected(Bitmap face) {

	}

	@Override
	public void onLocalFaceClicked(View v) {

	}
}
