/*
 * On a dialog button press, adds the text typed into the activity's text dialog as a new text
 * piece.
 */
package com.peldalix.app.ui.news;

import android.content.DialogInterface;
import android.widget.TextView;

import com.peldalix.app.R;

class TextInputDialogListener implements DialogInterface.OnClickListener {

	final MakeActivity activity;

	TextInputDialogListener(MakeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The field is looked up at click time, so textDialog must already contain the
		// et_enter_text view.
		TextView textView = (TextView) this.activity.textDialog.findViewById(R.id.et_enter_text);
		this.activity.addTextPiece(textView.getText());
	}
}
