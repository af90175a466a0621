/*
 * Gives BrushPopupWindow a listener whose three callbacks have empty bodies, so slider moves act
 * only through the popup's own settings writes and preview redraw.
 */
package com.peldalix.app.ui.news;

/**
 * 模板类 默认什么都不执行
 */
class PopupBrushListener implements BrushChangeListener {
	final BrushPopupWindow popup;
	PopupBrushListener(BrushPopupWindow popup){
		this.popup = popup;
	}
	@Override
	public void onBrushSizeChanged(int size, boolean fromUser) {

	}

	@Override
	public void onBrushBlurChanged(int blur, boolean fromUser) {

	}

	@Override
	public void onBrushAlphaChanged(int alpha, boolean fromUser) {

	}

}
