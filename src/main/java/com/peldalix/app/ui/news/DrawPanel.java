/*
 * Hosts a drawing surface and a hidden colour swatch, and routes touches by a numeric mode. Mode 2
 * draws through BasemapView.onTouchDraw, mode 1 moves the image through handleTouch, and mode 3
 * samples a pixel colour into the swatch. Construction also resets the shared PaintSettings to a
 * default brush. setTouchStatus keeps the mode it replaced so revertTouchStatus can go back to it.
 */
package com.peldalix.app.ui.news;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.peldalix.app.util.AssetLoader;

import java.io.FileNotFoundException;

public class DrawPanel extends FrameLayout {
	private BasemapView basemapView;// 底图
	private BrushPopupWindow panelPopup;// 画笔参数popup窗口
	private ColorSwatchView colorPanel;// 调色板

	/**
	 * Starts in mode 2, the drawing mode.
	 */
	private int touchStatus = 2;
	private int previousTouchStatus = touchStatus;
	private boolean allowMove = true;
	private int[] location = new int[2];

	public DrawPanel(Context context) {
		this(context, null);
	}

	public DrawPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DrawPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews(context);
	}

	private void initViews(Context context) {
		// 添加默认选中画笔参数
		PaintSettings paintSettings = PaintSettings.getInstance();
		// Default brush is half the largest size, opaque black with no blur.
		paintSettings.setBrushSize((int) (PaintSettings.getMaxSize(context) / 2.0F));
		paintSettings.setColor(Color.BLACK);
		paintSettings.setBlur(0);
		paintSettings.setAlpha(100);

		basemapView = new BasemapView(context);
		colorPanel = new ColorSwatchView(context);
		// The basemap is added first, so the swatch added next is drawn on top of it.
		addView(basemapView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(colorPanel, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		colorPanel.setVisibility(GONE);
		panelPopup = new BrushPopupWindow(context);
	}

	public Uri exportBitmap(boolean hdBitmap) throws FileNotFoundException {
		// With no image loaded there is nothing to export, and null is returned.
		if (basemapView.getDrawable() == null) {
			return null;
		}
		return AssetLoader.saveBitmap(basemapView.getNewBitmap(), hdBitmap);
	}

	public void revertTouchStatus() {
		// Only one level is kept, so a second revert without a new setTouchStatus leaves the mode
		// unchanged.
		touchStatus = previousTouchStatus;
	}

	public void showPanel(View anchor) {
		panelPopup.syncProgress();
		panelPopup.showAtLocation(anchor, Gravity.BOTTOM, 0, anchor.getHeight());
	}

	public BasemapView getBasemapView() {
		return basemapView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// With no image, every touch is consumed and ignored.
		if (basemapView.getDrawable() == null) {
			result = true;
		} else {
			int action = event.getAction();
			switch (touchStatus) {
			case 2:
				result = basemapView.onTouchDraw(event);
				break;
			case 1:
				int count = event.getPointerCount();
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger blocks moving until the last finger lifts, so a pinch isn't
					// also read as a drag.
					if (count > 1)
						allowMove = false;
					break;
				case MotionEvent.ACTION_UP:
					allowMove = true;
					break;
				}
				result = basemapView.handleTouch(event, allowMove);
				break;
			case 3:
				// Raw screen coordinates minus the panel's window position give coordinates inside
				// the panel.
				getLocationInWindow(location);
				float x = event.getRawX() - location[0];
				float y = event.getRawY() - location[1];
				int color = basemapView.pixelColorAt(x, y);
				result = colorPanel.updatePosition(event, color, x, y);
				// action isn't masked here, so only a plain ACTION_UP commits the sampled colour
				// to the brush.
				if (action == MotionEvent.ACTION_UP) {
					// 更新笔刷参数
					PaintSettings.getInstance().setColor(colorPanel.getColor());
				}
				break;
			}
		}

		return result;
	}

	public void setTouchStatus(int status) {
		previousTouchStatus = this.touchStatus;
		this.touchStatus = status;
	}
}
