/*
 * Thin wrappers that choose the toast length: LENGTH_SHORT for notices, LENGTH_LONG for errors.
 */
package com.peldalix.app.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Errors stay on screen longer.
	 */
	public static void showError(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
