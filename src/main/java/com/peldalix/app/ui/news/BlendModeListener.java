/*
 * Callback for a chosen PorterDuff mode, which may be null.
 */
package com.peldalix.app.ui.news;

import android.graphics.PorterDuff;

public interface BlendModeListener {
	public void onModeSelected(PorterDuff.Mode mode);
}
