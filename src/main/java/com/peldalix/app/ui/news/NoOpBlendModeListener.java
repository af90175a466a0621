/*
 * Default blend mode listener that ignores every selection, so the popup need not check for null.
 */
package com.peldalix.app.ui.news;

import android.graphics.PorterDuff;

class NoOpBlendModeListener implements BlendModeListener {

	final BlendModePopup popup;

	NoOpBlendModeListener(BlendModePopup popup) {
		this.popup = popup;
	}

	@Override
	public void onModeSelected(PorterDuff.Mode mode) {

	}
}
