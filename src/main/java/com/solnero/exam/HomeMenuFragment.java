/*
 * Home menu grid hosted by HomeActivity: the banner, community button, drawer button and six tiles
 * all share one click handler. A tile click first marks that tile as pressed through selectItem,
 * which also restores the previously pressed tile's normal background. It then opens
 * BeforeActivity with an item index or SubActivity with a sub number, and four tiles also record
 * an analytics event. The community button makes the same online and login choice as the feedback
 * screen, for another host. All views are looked up and wired in onActivityCreated rather than
 * onCreateView.
 */
package com.solnero.exam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.dorvitix.bz.cmyer.BeforeActivity;
import com.dorvitix.bz.cmyer.HomeActivity;
import com.dorvitix.bz.cmyer.R;
import com.dorvitix.bz.cmyer.SubActivity;
import com.dorvitix.bz.cmyer.WebViewActivity;
import com.solnero.utils.ScreenUtils;
import com.solnero.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuFragment extends Fragment implements View.OnClickListener {
	/**
	 * Tiles in the same order as the selectItem indices 0 to 5.
	 */
	private List tvs;
	private ImageView banner;
	private RelativeLayout layoutItem0;
	private RelativeLayout layoutSub1;
	private RelativeLayout layoutItem1;
	private RelativeLayout layoutItem2;
	private RelativeLayout layoutSub4;
	private RelativeLayout layoutItem3;
	private ImageView communityButton;
	private ImageView drawerButton;
	/**
	 * -1 means no tile is pressed yet, so the first selection has nothing to restore.
	 */
	private int selectedIndex = -1;
	private Activity activity;
	/**
	 * Read once in onActivityCreated, so a later login change is not seen until the fragment is
	 * recreated, while the QQ flag is read fresh on each click.
	 */
	private boolean online;
	private SharedPreferences prefs;

	/**
	 * Index mapping: 0 sub1, 1 sub4, 2 item1, 3 item2, 4 item0, 5 item3. Example: choosing 2 after
	 * 0 gives item1 the pressed feedback drawable and puts sub1 back to home_feedback; choosing 2
	 * again leaves it pressed because the restore step is skipped for the same index.
	 */
	private void selectItem(int i) {
		switch (i) {
		case 0:
			layoutSub1.setBackground(getResources().getDrawable(R.drawable.home_feedback_press));
			break;
		case 1:
			layoutSub4.setBackground(getResources().getDrawable(R.drawable.home_about_press));
			break;
		case 2:
			layoutItem1.setBackground(getResources().getDrawable(R.drawable.home_feedback_press));
			break;
		case 3:
			layoutItem2.setBackground(getResources().getDrawable(R.drawable.home_time_press));
			break;
		case 4:
			layoutItem0.setBackground(getResources().getDrawable(R.drawable.home_all_press));
			break;
		case 5:
			layoutItem3.setBackground(getResources().getDrawable(R.drawable.home_all_press));
			break;
		}

		// 还原上一次选中的模块
		if (selectedIndex != i & selectedIndex != -1) {
			switch (selectedIndex) {
			case 0:
				layoutSub1.setBackground(getResources().getDrawable(R.drawable.home_feedback));
				break;
			case 1:
				layoutSub4.setBackground(getResources().getDrawable(R.drawable.home_about));
				break;
			case 2:
				layoutItem1.setBackground(getResources().getDrawable(R.drawable.home_feedback));
				break;
			case 3:
				layoutItem2.setBackground(getResources().getDrawable(R.drawable.home_time));
				break;
			case 4:
				layoutItem0.setBackground(getResources().getDrawable(R.drawable.home_all));
				break;
			case 5:
				layoutItem3.setBackground(getResources().getDrawable(R.drawable.home_all));
				break;
			}
		}
		selectedIndex = i;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		prefs = activity.getSharedPreferences("master", Context.MODE_PRIVATE);
		online = prefs.getBoolean("isOnLine", false);

		// 头部banner设置
		banner = (ImageView) activity.findViewById(R.id.imgBanner);
		banner.setBackgroundResource(R.drawable.img_banner_new);
		communityButton = (ImageView) activity.findViewById(R.id.btnCommunity);
		communityButton.setOnClickListener(this);
		RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		int screenW = ScreenUtils.getScreenWidth(activity);
		adParams.width = screenW;
		// Keeps a 72:27 width-to-height ratio at full screen width using integer division, e.g.
		// 1080 px wide gives 1080 * 27 / 72 = 405 px high.
		adParams.height = adParams.width * 27 / 72;
		banner.setLayoutParams(adParams);

		drawerButton = (ImageView) activity.findViewById(R.id.menuDrawer);
		drawerButton.setOnClickListener(this);

		// These lookups go through the activity rather than the inflated view, so they only find
		// the tiles once the fragment's layout is part of the activity's hierarchy.
		layoutItem0 = (RelativeLayout) activity.findViewById(R.id.layoutItem0);
		layoutSub1 = (RelativeLayout) activity.findViewById(R.id.layoutItem_sub1);
		layoutItem1 = (RelativeLayout) activity.findViewById(R.id.layoutItem1);
		layoutItem2 = (RelativeLayout) activity.findViewById(R.id.layoutItem2);
		layoutSub4 = (RelativeLayout) activity.findViewById(R.id.layoutItem_sub4);
		layoutItem3 = (RelativeLayout) activity.findViewById(R.id.layoutItem3);

		layoutItem0.setOnClickListener(this);
		layoutSub1.setOnClickListener(this);
		layoutItem1.setOnClickListener(this);
		layoutItem2.setOnClickListener(this);
		layoutSub4.setOnClickListener(this);
		layoutItem3.setOnClickListener(this);

		tvs = new ArrayList<>();
		tvs.add(layoutSub1);
		tvs.add(layoutSub4);
		tvs.add(layoutItem1);
		tvs.add(layoutItem2);
		tvs.add(layoutItem0);
		tvs.add(layoutItem3);
	}

	@Override
	public void onClick(View v) {
		String url = "";
		String postData = null;
		Intent i = null;
		switch (v.getId()) {
		case R.id.btnCommunity:
			// Offline or QQ sign-in opens the plain page; otherwise the login URL gets a body
			// built from the stored, URL-encoded user name and password.
			boolean qq = prefs.getBoolean("is_qq_login", false);
			if (online) {
				if (qq) {
					url = "http://community-two.example/";
				} else {
					String u = prefs.getString("userName", "");
					String p = prefs.getString("passWord", "");
					url = "https://community-two.example/passport.php?do=Login";
					postData = "account=" + UrlUtils.encode(u) + "&password=" + UrlUtils.encode(p);
				}
			} else {
				url = "http://community-two.example/";
			}
			i = new Intent(getActivity(), WebViewActivity.class);
			i.putExtra("url", url);
			i.putExtra("postData", postData);
			i.putExtra("title", "微社区");
			startActivity(i);
			break;
		case R.id.menuDrawer:
			// Assumes the host is HomeActivity; the cast fails under any other activity.
			HomeActivity parent = (HomeActivity) getActivity();
			parent.showMenu();
			break;
		case R.id.layoutItem0:
			// Event ids 1 to 4 belong to the four BeforeActivity tiles; the two SubActivity tiles
			// send no event.
			selectItem(4);// 标记选中的模块
			StatService.onEvent(getActivity(), "1", "pass", 1);

			i = new Intent(activity, BeforeActivity.class);
			// The item extra (0 to 3) sent to BeforeActivity differs from this tile's selectItem
			// index.
			i.putExtra("item", 0);
			activity.startActivity(i);
			break;
		case R.id.layoutItem_sub1:
			selectItem(0);// 标记选中的模块
			i = new Intent(activity, SubActivity.class);
			// SubActivity gets sub 1 here and sub 4 from layoutItem_sub4.
			i.putExtra("sub", 1);
			activity.startActivity(i);
			break;
		case R.id.layoutItem2:
			selectItem(3);// 标记选中的模块
			StatService.onEvent(getActivity(), "3", "pass", 1);

			i = new Intent(activity, BeforeActivity.class);
			i.putExtra("item", 2);
			activity.startActivity(i);
			break;
		case R.id.layoutItem1:
			selectItem(2);// 标记选中的模块
			StatService.onEvent(getActivity(), "2", "pass", 1);

			i = new Intent(activity, BeforeActivity.class);
			i.putExtra("item", 1);
			activity.startActivity(i);
			break;
		case R.id.layoutItem_sub4:
			selectItem(1);
			i = new Intent(activity, SubActivity.class);
			i.putExtra("sub", 4);
			activity.startActivity(i);
			break;
		case R.id.layoutItem3:
			selectItem(5);// 标记选中的模块
			StatService.onEvent(getActivity(), "4", "pass", 1);

			i = new Intent(activity, BeforeActivity.class);
			i.putExtra("item", 3);
			activity.startActivity(i);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns the bare layout; all wiring happens later in onActivityCreated.
		View view = inflater.inflate(R.layout.home_menu, null);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics service can track time spent on this
		// page.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
