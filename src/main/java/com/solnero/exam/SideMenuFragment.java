/*
 * Builds the side menu, wires its five entries to this fragment, and fills in the user name and
 * region from the "master" preferences. Home, region and feedback mark their entry and swap
 * HomeActivity's content fragment. The user entry shows the user page when isOnLine is set and
 * otherwise starts LoginActivity; about starts AboutActivity. refreshMenu, onRegionChanged and
 * updateMenu return early until onCreateView has set view, but onShowUser's select call needs the
 * view to exist.
 */
package com.solnero.exam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvitix.bz.cmyer.AboutActivity;
import com.dorvitix.bz.cmyer.HomeActivity;
import com.dorvitix.bz.cmyer.LoginActivity;
import com.dorvitix.bz.cmyer.R;

/**
 * 左侧菜单: 首页, 用户中心(离线时登录), 地区与车型, 意见反馈, 关于
 */
public class SideMenuFragment extends Fragment implements View.OnClickListener {
	/**
	 * Every id here must exist in the side_menu layout, since onCreateView and select look each
	 * one up.
	 */
	private static final int[] ENTRIES = { R.id.side_menu_home, R.id.side_menu_user, R.id.side_menu_region, R.id.side_menu_feedback, R.id.side_menu_about };
	private View view;
	private TextView userNameText;
	private TextView regionText;
	private SharedPreferences prefs;
	/**
	 * Starts on home, so the first build marks the home entry.
	 */
	private int selectedId = R.id.side_menu_home;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.side_menu, null);
		prefs = getActivity().getSharedPreferences("master", Context.MODE_PRIVATE);
		userNameText = (TextView) view.findViewById(R.id.side_menu_user_name);
		regionText = (TextView) view.findViewById(R.id.side_menu_region_name);
		for (int id : ENTRIES) {
			view.findViewById(id).setOnClickListener(this);
		}
		updateMenu();
		return view;
	}

	@Override
	public void onClick(View v) {
		HomeActivity activity = (HomeActivity) getActivity();
		switch (v.getId()) {
		case R.id.side_menu_home:
			select(v.getId());
			activity.switchFragment(new HomeMenuFragment());
			break;
		case R.id.side_menu_user:
			// The user entry is not marked here; only onShowUser marks it.
			if (prefs.getBoolean("isOnLine", false)) {
				activity.showUserFragment();
			} else {
				startActivity(new Intent(activity, LoginActivity.class));
			}
			break;
		case R.id.side_menu_region:
			select(v.getId());
			activity.switchFragment(new RegionFragment());
			break;
		case R.id.side_menu_feedback:
			select(v.getId());
			activity.switchFragment(new FeedbackFragment());
			break;
		case R.id.side_menu_about:
			// About opens a separate activity, so the current selection stays as it is.
			startActivity(new Intent(activity, AboutActivity.class));
			break;
		}
	}

	private void select(int id) {
		selectedId = id;
		for (int entry : ENTRIES) {
			// Exactly one entry ends up selected, the one equal to id; an id outside ENTRIES
			// clears them all.
			view.findViewById(entry).setSelected(entry == selectedId);
		}
	}

	/** 显示用户页面时 选中用户菜单 */
	public void onShowUser() {
		refreshMenu();
		select(R.id.side_menu_user);
	}

	/** 登录状态改变后 刷新用户名 */
	public void refreshMenu() {
		if (view == null) {
			return;
		}
		if (prefs.getBoolean("isOnLine", false)) {
			// "易友" appears when the user is online but no userName is stored.
			userNameText.setText(prefs.getString("userName", "易友"));
		} else {
			userNameText.setText("未登录");
		}
	}

	/** 地区改变后 刷新地区 */
	public void onRegionChanged() {
		if (view == null) {
			return;
		}
		regionText.setText(prefs.getString("region", "无"));
	}

	public void updateMenu() {
		refreshMenu();
		onRegionChanged();
		// select needs the view, unlike the two refresh calls above, which check for it
		// themselves.
		if (view != null) {
			select(selectedId);
		}
	}
}
