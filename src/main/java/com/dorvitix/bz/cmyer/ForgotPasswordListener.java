package com.dorvitix.bz.cmyer;

import android.content.DialogInterface;

/**
 * "找回密码" in the forgot-password dialog: opens the reset-password dialog.
 */
class ForgotPasswordListener implements DialogInterface.OnClickListener {
	final LoginActivity activity;

	ForgotPasswordListener(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.showResetPasswordDialog();
	}
}
