/*
 * Runnable that sends an empty message with what 1 to the activity's handler.
 */
package com.dorvitix.bz.cmyer;

class PageSwitchRunnable implements Runnable {
	final QuesActivityRe activity;

	PageSwitchRunnable(QuesActivityRe activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(1);
	}
}
