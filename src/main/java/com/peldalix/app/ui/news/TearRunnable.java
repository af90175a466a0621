/*
 * Wraps TearActivity.updateTear as a Runnable so it can be posted or scheduled.
 */
package com.peldalix.app.ui.news;

class TearRunnable implements Runnable {
	final TearActivity activity;
	TearRunnable(TearActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.updateTear();
	}

}
