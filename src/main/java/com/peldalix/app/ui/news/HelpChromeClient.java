/*
 * Mirrors the web page's load progress on the help activity's progress bar.
 */
package com.peldalix.app.ui.news;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class HelpChromeClient extends WebChromeClient {

	final HelpActivity activity;

	HelpChromeClient(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Below 100 the bar shows the value; at 100 it is reset to 0 and hidden.
		if (newProgress < 100) {
			this.activity.progressBar.setProgress(newProgress);
			this.activity.progressBar.setVisibility(View.VISIBLE);
		} else {
			this.activity.progressBar.setProgress(0);
			this.activity.progressBar.setVisibility(View.GONE);
		}
	}
}
