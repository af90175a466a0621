/*
 * An ImageView that implements Checkable by swapping between a pressed icon and a normal icon.
 * PaintActivity checks it while the colour picker is held and unchecks it on release.
 */
package com.peldalix.app.ui.news;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.peldalix.app.R;

public class ToolColorPickerImageView extends ImageView implements Checkable {
	private boolean checked;

	public ToolColorPickerImageView(Context context) {
		this(context, null);
	}

	public ToolColorPickerImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ToolColorPickerImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void updateIcon() {
		if (this.checked) {
			setImageResource(R.drawable.tool_color_picker_pressed);
		} else {
			setImageResource(R.drawable.tool_color_picker_normal);
		}
	}

	@Override
	public boolean isChecked() {
		return this.checked;
	}

	@Override
	public void setChecked(boolean checked) {
		// The image is changed only when the state actually changes. Until the first change, the
		// view keeps the image set by its layout.
		if (this.checked != checked) {
			this.checked = checked;
			updateIcon();
		}
	}

	@Override
	public void toggle() {
		setChecked(!this.checked);
	}
}
