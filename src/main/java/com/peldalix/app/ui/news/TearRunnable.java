package com.peldalix.app.ui.news;

/**
 * Calls updateTear on whichever thread runs it.
 */
class TearRunnable implements Runnable {
	final TearActivity activity;
	TearRunnable(TearActivity teararize){
		this.activity = teararize;
	}
	@Override
	public void run() {
		activity.updateTear();
	}

}
