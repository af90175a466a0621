package com.peldalix.app.ui.news;

import android.content.DialogInterface;

/**
 * Closes the activity whichever dialog button was pressed.
 */
class FinishClickListener2 implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
    
    FinishClickListener2(final PaintActivity activity) {
        this.activity = activity;
    }

	final PaintActivity activity;
}
