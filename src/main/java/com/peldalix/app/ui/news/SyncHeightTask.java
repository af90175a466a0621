/*
 * When run, copies the activity's drawPanel height into its photoHelper.
 */
package com.peldalix.app.ui.news;

class SyncHeightTask implements Runnable {
	@Override
	public void run() {
		activity.photoHelper.setHeight(activity.drawPanel.getHeight());
	}
	
	SyncHeightTask(final PaintActivity activity) {
		this.activity = activity;
	}
	final PaintActivity activity;
}
