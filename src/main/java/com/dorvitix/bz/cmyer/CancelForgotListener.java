/*
 * Dialog button handler. A click only dismisses the dialog it belongs to and leaves the login
 * screen as it was.
 */
package com.dorvitix.bz.cmyer;

import android.content.DialogInterface;

/**
 * "取消" in the forgot-password dialog.
 */
class CancelForgotListener implements DialogInterface.OnClickListener {
	final LoginActivity activity;

	CancelForgotListener(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
