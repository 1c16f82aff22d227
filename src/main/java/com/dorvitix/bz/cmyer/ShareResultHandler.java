package com.dorvitix.bz.cmyer;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.solnero.utils.ToastUtils;

/**
 * Outcome of a share on ShareStrengThenActivity (arg1 1 complete, 2 error, 3 cancel): a completed
 * share opens the strengthen practice.
 */
class ShareResultHandler extends Handler {
	final ShareStrengThenActivity activity;

	ShareResultHandler(ShareStrengThenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.arg1) {
		case 1:
			Intent intent = new Intent(activity, StrengThenActivity.class);
			intent.putExtra("sub", activity.subId);
			activity.startActivity(intent);
			activity.finish();
			break;
		case 2:
			ToastUtils.show("分享失败");
			break;
		case 3:
			ToastUtils.show("分享已取消");
			break;
		}
	}
}
