/*
 * One dp-to-pixel conversion; e.g. 11dp at density 1.5 is 16.5, plus 0.5 gives 17.
 */
package com.peldalix.app.util;

import android.content.Context;

public class DensityUtils {

	/**
	 * Converts dp to whole pixels at the screen's density, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
