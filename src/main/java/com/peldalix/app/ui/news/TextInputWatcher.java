/*
 * Only afterTextChanged acts: after each edit it passes the whole current text to
 * makeLayout.setTextContent, so every keystroke rewrites the selected piece's text, and a cleared
 * field is passed on as an empty string.
 */
package com.peldalix.app.ui.news;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Puts what is typed into et_text on the selected text piece.
 */
class TextInputWatcher implements TextWatcher {

	final MakeActivity activity;

	TextInputWatcher(MakeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		this.activity.makeLayout.setTextContent(s.toString());
	}
}
