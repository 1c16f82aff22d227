/*
 * Loads the intent's url in a JavaScript-enabled WebView and shows a progress dialog while it
 * loads; WebPageClient gets this activity. For a url starting with "http" while no network is
 * available, it loads nothing and shows a dialog whose dismissal finishes the screen. The back key
 * steps through the WebView's history only while pageLoaded is true and there is a page to go back
 * to.
 */
package com.dorvitix.bz.cmyer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.solnero.utils.ScreenUtils;

/**
 * 网页: extras "url" 和 "title"; 有 "postData" (表单) 时以 POST 打开
 */
public class WebViewActivity extends BaseActivity {
	ProgressDialog progressDialog;
	// 无网络时的提示 关闭后页面也关闭
	AlertDialog noNetworkDialog;
	boolean pageLoaded = false;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		String url = getIntent().getStringExtra("url");
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebPageClient(this));
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("页面加载中..");
		// startsWith("http") covers both http and https, so other schemes still load offline; the
		// url extra must be present.
		if (url.startsWith("http") && !ScreenUtils.isNetworkAvailable(this)) {
			noNetworkDialog = new AlertDialog.Builder(this).setMessage("当前无网络,无法打开页面").setPositiveButton("确定", null).create();
			noNetworkDialog.setOnDismissListener(new FinishOnDismissListener(this));
			noNetworkDialog.show();
			// Returning here leaves progressDialog created but never shown, so the dismiss call in
			// onDestroy still has an object to act on.
			return;
		}
		progressDialog.show();
		String postData = getIntent().getStringExtra("postData");
		if (postData != null)
			webView.postUrl(url, postData.getBytes());
		else
			webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && pageLoaded && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog that is still showing from outliving its window.
		progressDialog.dismiss();
		super.onDestroy();
	}
}
