/*
 * Ends the given PaintActivity from a dialog; which is ignored, so any button it is set on leaves
 * the screen.
 */
package com.peldalix.app.ui.news;

import android.content.DialogInterface;

/**
 * Closes the activity whichever dialog button was pressed.
 */
class PaintFinishClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
    
    PaintFinishClickListener(final PaintActivity activity) {
        this.activity = activity;
    }

	final PaintActivity activity;
}
