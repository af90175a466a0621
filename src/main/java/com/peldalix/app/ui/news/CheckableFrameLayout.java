/*
 * Checkable lets a list in choice mode set and read the row's state; setChecked stores the flag
 * and swaps the foreground drawable, so toggle and every state change repaint the same way.
 */
package com.peldalix.app.ui.news;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * A work_item row that shows its checked state as a blue veil over its image.
 */
public class CheckableFrameLayout extends FrameLayout implements Checkable {
	private boolean checked;

	public CheckableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		// A null foreground removes the veil.
		setForeground(checked ? new ColorDrawable(0x663399FF) : null);
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
