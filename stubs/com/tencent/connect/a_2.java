// Stand-in for the Tencent open SDK's QQ user-info request, named com.tencent.connect.a_2 as the
// code calls it (not served to this build). There is no QQ session on this host: a request
// reports onCancel() to its listener.
package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;

public class a_2 {
	public a_2(Context context, Object token) {
	}

	// get user info
	public void a(IUiListener listener) {
		listener.onCancel();
	}
}
