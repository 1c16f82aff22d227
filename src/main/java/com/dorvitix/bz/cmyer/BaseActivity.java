/*
 * Loads the "master" preferences and the online flag once, at creation. Subclasses that route
 * clicks to btnOnClick get the back button and the community button handled here, so
 * super.onCreate must run before any click reaches btnOnClick.
 */
package com.dorvitix.bz.cmyer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.solnero.utils.UrlUtils;

public class BaseActivity extends Activity {
	private SharedPreferences prefs;
	private boolean online;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("master", MODE_PRIVATE);
		this.online = prefs.getBoolean("isOnLine", false);
	}

	public void btnOnClick(View view) {
		Intent intent;
		String url = "http://we.drivingapp.example/";
		String postData = null;
		switch (view.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.bbs:
			boolean isQQLogin = prefs.getBoolean("is_qq_login",
					false);
			// Offline, or online with a QQ login, the default address opens with null post data.
			// Only an online account login sends the stored user name and password, URL-encoded,
			// as a form body to the login page.
			if (online) {
				if (isQQLogin) {
					url = "http://we.drivingapp.example/";
				} else {
					String username = prefs.getString("userName", "");
					String pass = prefs.getString("passWord", "");
					url = "https://we.drivingapp.example/passport.php?do=Login";
					postData = "account=" + UrlUtils.encode(username) + "&password="
							+ UrlUtils.encode(pass);
				}
			}
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("postData", postData);
			intent.putExtra("title", "微社区");
			startActivity(intent);
			break;
		}
	}

}
