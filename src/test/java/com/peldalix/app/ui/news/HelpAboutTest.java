/*
 * Robolectric tests for the help and about screens: the help WebView's start page, settings,
 * in-app link handling, back navigation and progress bar, and the about text.
 */
package com.peldalix.app.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldalix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {

	/**
	 * A full down-and-up pair, as a real key press delivers, so the activity reacts whichever
	 * phase it handles.
	 */
	private void pressBack(HelpActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void helpLoadsItsPageAndKeepsLinksInside() {
		HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
		WebView web = activity.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://help.example/post/help", shadow.getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(web.getSettings().getUseWideViewPort());

		// true means the app's client takes the link itself, and the test checks it was loaded
		// into the same WebView.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://help.example/post/2"));
		assertEquals("http://help.example/post/2", shadow.getLastLoadedUrl());
		// what a real WebView records as the two pages load
		shadow.pushEntryToHistory("http://help.example/post/help");
		shadow.pushEntryToHistory("http://help.example/post/2");

		pressBack(activity);
		// With two pages in history, the first back goes back a page instead of finishing.
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(activity.isFinishing());
		// Only one entry is left after that, so the second back closes the activity.
		pressBack(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void progressShowsBelowHundredAndHidesAtHundred() {
		HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
		WebView web = activity.findViewById(R.id.webview);
		ProgressBar progress = activity.findViewById(R.id.progress);
		// The chrome client is called directly, as a loading page would report progress.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(40, progress.getProgress());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		// At 100 the bar is hidden, not just left full.
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void aboutShowsItsText() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		TextView about = activity.findViewById(R.id.tv_about);
		assertTrue(about.getText().toString().startsWith("如果你对本软件有什么疑问"));
	}
}
