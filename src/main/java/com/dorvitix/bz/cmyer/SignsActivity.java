/*
 * Shows a swipeable set of image pages described by a desc.txt file in the folder passed as the
 * "url" extra, with a header title, a page indicator and a popup for jumping pages and changing
 * brightness. initPager reads the file, uses its first line as the title and turns every other
 * line into an AssetImageFragment for QuesPagerAdapter. Tapping the indicator builds the popup on
 * first use. The popup's radio buttons swap which seek bar is visible, and its close buttons
 * dismiss it. The seek bar and page-change listeners are given this activity to act on.
 */
package com.dorvitix.bz.cmyer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solnero.exam.AssetImageFragment;
import com.solnero.ui.QuesPagerAdapter;
import com.solnero.utils.BrightnessUtils;
import com.solnero.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class SignsActivity extends FragmentActivity implements OnClickListener{
	ViewPager viewPager;	//滑动的Viewpage
	/**
	 * Used as the page seek bar's starting position whenever the popup is built or the page tab is
	 * selected.
	 */
	int currentPage;		//当前所在页
	/**
	 * Holds the lines of desc.txt after the title line, one per page, in page order.
	 */
	List pageDescriptions;
	TextView pageIndicator;
	private ArrayList fragments;
	private String url;
	private PopupWindow moreMenuPopup;
	private SeekBar pageSeekBar,brightnessSeekBar;
	private View anchorView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_swipe_pager);
		initPager();
	}
	
    private void initPager(){
    	viewPager = (ViewPager)findViewById(R.id.vpQuestions);
    	pageIndicator = (TextView) findViewById(R.id.txtPagerIndicator);
    	anchorView = findViewById(R.id.llHeader);
		fragments = new ArrayList();
		// Get the intent that started this activity
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		// Index of the page to open, 0 when the extra is absent.
		int startItem = intent.getIntExtra("currentItem", 0);
		
		pageDescriptions = ScreenUtils.readTextLines(url + "/desc.txt", this);
		// The first line is expected in key=value form, and the piece after the first "=" (up to
		// any second one) becomes the header; for example, "title=Road signs" gives "Road signs".
		String pagerTitle = (String) pageDescriptions.get(0);
		((TextView)findViewById(R.id.header_text)).setText(pagerTitle.split("=")[1]);
		// Removed so the remaining size equals the page count used by the indicator, the adapter
		// and the seek bar.
		pageDescriptions.remove(0); 						//标题描述
		// Set to page 1 regardless of startItem.
		pageIndicator.setText("1/" + pageDescriptions.size());
		pageIndicator.setOnClickListener(this);
		for(Object item:pageDescriptions){
			AssetImageFragment fragment = new AssetImageFragment((String)item, url);
			fragments.add(fragment);
		}
		QuesPagerAdapter adapter = new QuesPagerAdapter(getSupportFragmentManager(),fragments);
		viewPager.setAdapter(adapter);
    	viewPager.setOnPageChangeListener(new SignsPageChangeListener(this));
    	// Applied last, once the adapter holds every fragment.
    	viewPager.setCurrentItem(startItem);
	}
    
    private void initPopupMenu(){
		View moreView = getLayoutInflater().inflate(R.layout.view_action_bar_menu, null);
		moreView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		moreView.setBackgroundResource(R.drawable.action_bar_bg); // 设置pop窗口的背景颜色
		pageSeekBar = (SeekBar)moreView.findViewById(R.id.skbSwitchPage);
		pageSeekBar.setMax(pageDescriptions.size());
		pageSeekBar.setProgress(currentPage);
		pageSeekBar.setOnSeekBarChangeListener(new PageSeekListener(this));
		brightnessSeekBar = (SeekBar)moreView.findViewById(R.id.skbAdjustBrightness);
		// Brightness runs from 0 to 255 and starts at the current value read through
		// BrightnessUtils.
		brightnessSeekBar.setMax(255);
		brightnessSeekBar.setProgress(BrightnessUtils.getBrightness(getContentResolver()));
		brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
		RadioButton rdbPageSeekBar = (RadioButton)moreView.findViewById(R.id.rdbSelectPage);
		RadioButton rdbBrightnessSeekBar = (RadioButton)moreView.findViewById(R.id.rdbSelectBrightness);
		rdbPageSeekBar.setOnClickListener(this);
		rdbBrightnessSeekBar.setOnClickListener(this);
		Button btnClose = (Button)moreView.findViewById(R.id.btnClose);
		Button btnClose2 = (Button)moreView.findViewById(R.id.btnClose2);
		btnClose.setOnClickListener(this);
		btnClose2.setOnClickListener(this);
		// The popup is focusable and outside-touchable, so a tap elsewhere closes it instead of
		// reaching the pager.
		moreMenuPopup = new PopupWindow(moreView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		
		moreMenuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bg)); //设置背景图片
		moreMenuPopup.setFocusable(true); // 设置popWindow成为焦点，这样其它控件将不会响应事件了
		moreMenuPopup.setOutsideTouchable(true); //点击popwindow外让popwindow消失
	}
	 
	public void btnOnClick(View v) {
		switch (v.getId()) {
		case R.id.btnHeaderBack:
			finish();
			break;
		case R.id.btnHeaderRight://菜单按键
			ScreenUtils.share(false,null, true, SignsActivity.this);
			break;
		case R.id.txtPagerLeft: //上一页
			int cpage = viewPager.getCurrentItem();
			// Only moves back when not already on the first page, index 0.
			if (cpage > 0){
				viewPager.setCurrentItem(cpage - 1);
			}
			break;
		case R.id.txtPagerRight: //下一页
			cpage = viewPager.getCurrentItem();
			if (cpage < pageDescriptions.size()){
				viewPager.setCurrentItem(cpage + 1);
			}
			break;
		}	
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtPagerIndicator:
			// The popup and both seek bars exist only after this first tap. The radio and close
			// cases can rely on them because those buttons live inside the popup.
			if (moreMenuPopup == null){
				initPopupMenu();
			}
			moreMenuPopup.showAsDropDown(anchorView, 0, 5);
			break;
		case R.id.rdbSelectPage:
			brightnessSeekBar.setVisibility(View.GONE);
			pageSeekBar.setVisibility(View.VISIBLE);
			pageSeekBar.setProgress(currentPage);
			break;
		case R.id.rdbSelectBrightness:
			pageSeekBar.setVisibility(View.GONE);
			brightnessSeekBar.setVisibility(View.VISIBLE);
			brightnessSeekBar.setProgress(BrightnessUtils.getBrightness(getContentResolver()));
			break;
		case R.id.btnClose:
		case R.id.btnClose2:
			moreMenuPopup.dismiss();
			break;
		}
	}
}
