/*
 * Recycles only a live, non-null bitmap, so repeated calls do nothing.
 */
package com.peldalix.app.util;

import android.graphics.Bitmap;

public class BitmapUtils {

	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
