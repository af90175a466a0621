/*
 * Dialog button handler that closes the activity whichever button was pressed.
 */
package com.peldalix.app.ui.news;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {

	final MakeActivity activity;

	FinishClickListener(MakeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}

}
