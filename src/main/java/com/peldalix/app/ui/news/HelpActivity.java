/*
 * Shows the help page in a WebView, with JavaScript on and the page scaled to fit the screen
 * width. The back key steps back through the page history before it leaves the activity.
 */
package com.peldalix.app.ui.news;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.peldalix.app.R;
import com.peldalix.app.BaseActivity;
import com.peldalix.app.annotation.Layout;
import com.peldalix.app.annotation.ViewId;

@Layout(R.layout.activity_help)
public class HelpActivity extends BaseActivity {

	/**
	 * WebView
	 */
	@ViewId(R.id.webview)
	private WebView webView;

	/**
	 * Progress bar
	 */
	@ViewId(R.id.progress)
	ProgressBar progressBar;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set web settings
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// A wide viewport together with overview mode zooms out to show the page at its full
		// width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// Set clients
		webView.setWebViewClient(new HelpWebViewClient(this));
		webView.setWebChromeClient(new HelpChromeClient(this));

		// Load URL
		webView.loadUrl("http://help.example/post/help");
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back goes back through the web history first and closes the activity only when there is
		// no page to return to.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
