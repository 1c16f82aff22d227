package com.dorvitix.bz.cmyer;

import android.os.CountDownTimer;

/**
 * Keeps the send-code button disabled while it counts down the seconds until a new code may be
 * asked for.
 */
class CodeCountDownTimer extends CountDownTimer {
	final LoginActivity activity;

	CodeCountDownTimer(LoginActivity loginActivity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		activity = loginActivity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		activity.sendCodeButton.setEnabled(false);
		activity.sendCodeButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		activity.sendCodeButton.setEnabled(true);
		activity.sendCodeButton.setText("获取验证码");
	}
}
