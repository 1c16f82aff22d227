/*
 * Shows a practice page that shares an app download link to WeChat, WeChat Moments, Sina Weibo or
 * Tencent Weibo through ShareSDK, and can open a community page in WebViewActivity. onCreate reads
 * the login state and configures the two WeChat platforms, and btnOnClick routes every tap. Share
 * results arrive through the PlatformActionListener callbacks. These wrap each result into a
 * Message for the handler, with arg1 set to 1 for complete, 2 for error and 3 for cancel.
 */
package com.dorvitix.bz.cmyer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.solnero.utils.UrlUtils;

import java.util.HashMap;

public class ShareStrengThenActivity extends BaseActivity implements PlatformActionListener{
	/**
	 * Receives the share-outcome Messages posted by the three listener callbacks.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new ShareResultHandler(this);
	SharedPreferences prefs;
	private boolean isOnLine;
	int subId;
	
	/**
	 * Every platform gets the same webpage share with a fixed link and title, and a new params
	 * object is built on each tap.
	 */
	private Wechat.ShareParams buildShareParams() {
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setUrl("http://we.drivetest.example/xiazai/");
		sp.setTitle("#让驾考更容易！#我在用[驾驶员模拟考试]，伙伴们谁考驾照的可以围观过来，很方便，题库每周更新、PC/手机操作记录可以智能记忆并同步！");
		return sp;
	}

	@Override
	public void btnOnClick(View view)
	{
		Wechat.ShareParams sp = buildShareParams();
		switch (view.getId())
		{
		case R.id.btnHeaderBack:
			finish();
			break;
		case R.id.btnHeaderRight:
			String microBlogUrl = "";
			String postData = null;
			// There are three cases. Online with QQ login opens the community home page with no
			// post body. Online otherwise posts the saved userName and passWord, URL-encoded, to
			// the login URL. Offline opens the home page. postData stays null except in the second
			// case.
			boolean isQQLogin = prefs.getBoolean("is_qq_login", false);
        	if (isOnLine){  //如果已经在线
        		if (isQQLogin){
        			microBlogUrl = "http://we.drivetest.example/";
        		}else{
            		String userName = prefs.getString("userName", "");
                	String password = prefs.getString("passWord", "");
        			microBlogUrl = "https://we.drivetest.example/passport.php?do=Login";
        			postData = "account=" + UrlUtils.encode(userName) + "&password=" + UrlUtils.encode(password);
        		}
        	}else{
        		microBlogUrl = "http://we.drivetest.example/";
        	}
        	Intent intent = new Intent(ShareStrengThenActivity.this, WebViewActivity.class);
			intent.putExtra("url", microBlogUrl);
			intent.putExtra("postData", postData);
			intent.putExtra("title", "微社区");
			startActivity(intent);
			break;
		case R.id.btnWechat:
			// Each share button looks up its platform by name and registers this activity as the
			// listener before sharing, so the result callbacks reach it.
			Platform wechat = ShareSDK.getPlatform("Wechat");
			wechat.setPlatformActionListener(this);  
			wechat.share(sp);
			break;
			
		case R.id.btnWechatMoments:
			Platform wechatMoments = ShareSDK.getPlatform("WechatMoments");
			wechatMoments.setPlatformActionListener(this);  
			wechatMoments.share(sp);
			break;

		case R.id.btnSinaWeiBo:
			Platform weibo = ShareSDK.getPlatform("SinaWeibo");
			weibo.setPlatformActionListener(this);  
			weibo.share(sp);
			break;

		case R.id.btnTenWeiBo:
			Platform tencentWeibo = ShareSDK.getPlatform("TencentWeibo");
			tencentWeibo.setPlatformActionListener(this);  
			tencentWeibo.share(sp);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_strengthen);
		((TextView) findViewById(R.id.header_text)).setText("强化练习");
		prefs = getSharedPreferences("master", Context.MODE_PRIVATE);
		Intent intent = getIntent();
		subId = intent.getIntExtra("sub", 1);
		// Read once at creation, and btnOnClick uses this cached value.
		isOnLine = prefs.getBoolean("isOnLine", false);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("BypassApproval", false);
		// The same map, with BypassApproval set to false, is applied to both WeChat platforms
		// before any share.
		ShareSDK.setPlatformDevInfo("Wechat", hashMap);
		ShareSDK.setPlatformDevInfo("WechatMoments", hashMap);
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		handler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		// Unlike the other two callbacks, obj carries the Throwable rather than the Platform, so
		// the handler must check arg1 before casting obj.
		msg.obj = t;
		handler.sendMessage(msg);
	}
	
}
