/*
 * On a popup's dismissal, dismisses tipPopup and saves is_frist_in_ex as false in the activity's
 * preferences.
 */
package com.dorvitix.bz.cmyer;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
	final QuesActivityRe activity;

	PopupDismissListener(QuesActivityRe activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		activity.tipPopup.dismiss();
		activity.prefs.edit().putBoolean("is_frist_in_ex", false)
				.commit();
	}
}
