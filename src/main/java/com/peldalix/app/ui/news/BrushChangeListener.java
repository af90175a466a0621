/*
 * Callback for brush size, blur and alpha values, each flagged by whether the user moved the
 * control.
 */
package com.peldalix.app.ui.news;

/**
 * 画笔滑动监听
 *
 */
public interface BrushChangeListener {
	public void onBrushSizeChanged(int size, boolean fromUser);
	public void onBrushBlurChanged(int blur, boolean fromUser);
	public void onBrushAlphaChanged(int alpha, boolean fromUser);
}
