/*
 * Click handler that dismisses the activity's tipPopup, but only when it exists and is currently
 * showing.
 */
package com.dorvitix.bz.cmyer;

import android.view.View;

class PopupCloseListener implements View.OnClickListener {
	final QuesActivityRe activity;

	PopupCloseListener(QuesActivityRe activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.tipPopup != null && activity.tipPopup.isShowing()) {
			activity.tipPopup.dismiss();
		}
	}
}
