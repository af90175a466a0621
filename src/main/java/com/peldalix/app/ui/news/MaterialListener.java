/*
 * Callback for a picked material bitmap or a tap on the local-albums button.
 */
package com.peldalix.app.ui.news;

import android.graphics.Bitmap;
import android.view.View;

public interface MaterialListener {
	public void onMaterialSelected(Bitmap material);
	public void onLocalMaterialClicked(View v);
}
