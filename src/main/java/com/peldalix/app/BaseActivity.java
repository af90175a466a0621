/*
 * Base for the app's activities: onCreate sets the content view from the runtime class's @Layout,
 * then injects views into its @ViewId fields, so a subclass can use those fields right after
 * calling super.onCreate.
 */
package com.peldalix.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.peldalix.app.annotation.Layout;
import com.peldalix.app.annotation.ViewId;

import java.lang.reflect.Field;

/**
 * Sets the content view named by the class's @Layout, fills each @ViewId field with its view and
 * turns on the action bar's home button.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Layout layout = getClass().getAnnotation(Layout.class);
		if (layout != null) {
			setContentView(layout.value());
		}
		// getDeclaredFields sees only fields declared by the concrete class, not ones inherited
		// from a class between it and BaseActivity.
		for (Field field : getClass().getDeclaredFields()) {
			ViewId viewId = field.getAnnotation(ViewId.class);
			if (viewId != null) {
				field.setAccessible(true);
				try {
					// A field whose id is not in the layout gets null.
					field.set(this, findViewById(viewId.value()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * @return {width, height} of the screen in pixels
	 */
	public int[] getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
