/*
 * Message handler that dismisses the activity's feedbackPopup on every message, whatever its what
 * value.
 */
package com.dorvitix.bz.cmyer;

import android.os.Handler;
import android.os.Message;

class DismissHandler extends Handler {
	final QuesActivityRe activity;

	DismissHandler(QuesActivityRe activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message m) {
		activity.feedbackPopup.dismiss();
	}
}
