/*
 * Entry screen that either shows a swipeable guide or plays a splash animation, chosen by the
 * "is_frist_time_in" preference in the "master" file, which defaults to true. On the guide path,
 * three image pages go into an ImagePagerAdapter and page changes are handled by
 * PageChangeListener. On the splash path, the dot indicators are hidden, a fade animation runs on
 * the splash image, and AnimationEndListener receives its end. The preference is only read here.
 * The base context and back presses are handed to Hx.
 */
package com.dorvitix.bz.cmyer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvitix.jiakao.cmyer.Hx;
import com.solnero.ui.ImagePagerAdapter;

import java.util.ArrayList;

public class LaunchActivity extends FragmentActivity {
	int pageCount;
	int currentPage;
	private ImagePagerAdapter guideAdapter;
	/**
	 * Holds the guide page views given to the adapter; it is null until initGuidePages runs and is
	 * cleared in onDestroy.
	 */
	private ArrayList guidePages;
	private SharedPreferences prefs;
	private boolean isFirstTime;
	private ViewPager guideViewPager;
	ImageView dot1, dot2, dot3, dot4;

	@SuppressLint("NewApi")
	private void initGuidePages() {
		// The three ImageViews get no image in this method; they are passed in order to the
		// adapter, and the pager starts at page 0.
		guideViewPager = (ViewPager) findViewById(R.id.guide_pager);
		guidePages = new ArrayList();
		ImageView guideImage1 = new ImageView(this);
		ImageView guideImage2 = new ImageView(this);
		ImageView guideImage3 = new ImageView(this);
		guidePages.add(guideImage1);
		guidePages.add(guideImage2);
		guidePages.add(guideImage3);
		guideAdapter = new ImagePagerAdapter(guidePages, this);
		guideViewPager.setAdapter(guideAdapter);
		guideViewPager.setCurrentItem(0);
		guideViewPager.setOnPageChangeListener(new PageChangeListener(this));
	}
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		// super runs first, so the base context is attached before it is passed to Hx.
		Hx.wrapContext(newBase);
	}
	@Override
	public void onBackPressed() {
		// 返回事件交由 Hx 处理
		Hx.onBackPressed(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		// 设置欢迎页面分页指示器
		dot1 = (ImageView) findViewById(R.id.dot1);
		dot2 = (ImageView) findViewById(R.id.dot2);
		dot3 = (ImageView) findViewById(R.id.dot3);
		dot4 = (ImageView) findViewById(R.id.dot4);
		LinearLayout dots = (LinearLayout) findViewById(R.id.ll_dots);
		prefs = getSharedPreferences("master", MODE_PRIVATE);
		// The key is read exactly as spelled; whatever writes it must use the same key in the
		// "master" preferences.
		isFirstTime = prefs.getBoolean("is_frist_time_in", true);
		if (isFirstTime) {
			// 初始化引导页
			initGuidePages();
		} else {
			// The page dots apply only to the guide, so they are hidden on the splash path.
			dots.setVisibility(View.GONE);
			// 加载动画
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.splash_fade);
			animation.setAnimationListener(new AnimationEndListener(this));
			ImageView splashImage = (ImageView) findViewById(R.id.iv_splash);
			splashImage.setBackgroundResource(R.drawable.splash_bg);
			splashImage.startAnimation(animation);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the list releases the page views held by this activity.
		if (guidePages != null) {
			guidePages = null;
		}
	}
}
