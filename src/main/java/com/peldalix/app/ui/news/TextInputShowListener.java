/*
 * When the text dialog appears, focuses its input field and opens the soft keyboard so typing can
 * start at once.
 */
package com.peldalix.app.ui.news;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.peldalix.app.R;

class TextInputShowListener implements DialogInterface.OnShowListener {

	final MakeActivity activity;

	TextInputShowListener(MakeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		TextView textView = (TextView) this.activity.textDialog.findViewById(R.id.et_enter_text);

		// Focus comes first so that the keyboard attaches to this field.
		textView.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		// This toggles rather than forces, so the keyboard opens only if it was hidden when the
		// dialog appeared.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
