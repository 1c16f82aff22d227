/*
 * Only the end callback acts: it starts HomeActivity and then finishes the splash activity, so the
 * splash is not left on the back stack. The start and repeat callbacks do nothing.
 */
package com.dorvitix.bz.cmyer;

import android.content.Intent;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * When the splash animation ends, opens HomeActivity and closes the splash.
 */
class AnimationEndListener implements AnimationListener {
	final LaunchActivity activity;

	AnimationEndListener(LaunchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.startActivity(new Intent(activity, HomeActivity.class));
		activity.finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
