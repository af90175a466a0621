/*
 * Copies the scale and translation entries out of a nine-value matrix array; skew and perspective
 * entries are dropped, and the activity is only stored.
 */
package com.peldalix.app.ui.news;

import android.graphics.Matrix;

class MatrixValues
{
	final TearActivity activity;
	public MatrixValues(TearActivity activity,float[] pts)
	{
		this.activity = activity;
		scaleX = pts[Matrix.MSCALE_X];
		translateX = pts[Matrix.MTRANS_X];
		scaleY = pts[Matrix.MSCALE_Y];
		translateY = pts[Matrix.MTRANS_Y];
	}
	public float scaleX;
	public float translateX;
	public float scaleY;
	public float translateY;
}
