// Stand-in for the Tencent open SDK's QQ sign-in entry point, named com.tencent.tauth.c as the
// code calls it (not served to this build). There is no QQ on this host: no session is ever
// valid, there is no token, and a login attempt reports onCancel() to its listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

public class c {
	private String appId;

	private c(String appId) {
		this.appId = appId;
	}

	// factory
	public static c a(String appId, Context context) {
		return new c(appId);
	}

	// is the session valid
	public boolean a() {
		return false;
	}

	// the session's token; there is no session, so none
	public Object b() {
		return null;
	}

	// login
	public void a(Activity activity, String scope, IUiListener listener, String p1, String p2, String p3) {
		listener.onCancel();
	}

	// logout
	public void a(Context context) {
	}
}
