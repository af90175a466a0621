/*
 * Callback for a picked face bitmap or a tap on the local-faces button.
 */
package com.peldalix.app.ui.news;

import android.graphics.Bitmap;
import android.view.View;

public interface FaceListener {
	public void onFaceSelected(Bitmap face);
	public void onLocalFaceClicked(View v);
}
