/*
 * Switches the leaderboard when a period radio button is checked. It sets the heading text, then
 * either binds the already-loaded list for that period or starts a RankLoadTask. The task starts
 * only when the network is available: it shows loading first and passes the matching type number
 * and period code. Without a network it toasts 网络连接不存在.. and the list keeps showing whatever was
 * bound before.
 */
package com.dorvitix.bz.cmyer;

import android.widget.RadioGroup;

import com.solnero.ui.RankListAdapter;
import com.solnero.utils.ScreenUtils;
import com.solnero.utils.ToastUtils;

class RankTabListener implements RadioGroup.OnCheckedChangeListener {
	final PhbActivity activity;

	RankTabListener(PhbActivity p) {
		activity = p;
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		switch (checkedId) {
		case R.id.day_radio:
			activity.rankView.setText("今日排行榜");
			// dayLoaded is set only by RankLoadTask after a non-empty parse, so a failed or empty
			// fetch is repeated the next time this tab is checked.
			if (activity.dayLoaded) {
				RankListAdapter adapter = new RankListAdapter(activity, activity.dayRankings,activity.subjectId);
				activity.listView.setAdapter(adapter);
			} else {
				if (ScreenUtils.isNetworkAvailable(activity)) {
					activity.showLoading();
					// The type number picks the list RankLoadTask fills: 1 is dayRankings, 2 week,
					// 3 month and 4 total.
					RankLoadTask task = new RankLoadTask(activity,
							1);
					// The params order matches RankLoadTask: URL, subject id as km_id, car type,
					// then the period code, which is empty for the day tab.
					task.execute(new String[] {
							"http://web.exam-api.example/Api/Jikao/rankList",
							String.valueOf(activity.subjectId),
							String.valueOf(activity.carType), "" });
				} else {
					ToastUtils.show("网络连接不存在..");
				}
			}
			break;
		case R.id.week_radio:
			activity.rankView.setText("本周排行榜");
			if (activity.weekLoaded) {
				RankListAdapter adapter = new RankListAdapter(activity, activity.weekRankings,activity.subjectId);
				activity.listView.setAdapter(adapter);
			} else {
				if (ScreenUtils.isNetworkAvailable(activity)) {
					activity.showLoading();
					RankLoadTask task = new RankLoadTask(activity,
							2);
					// The type and the period code must agree. The server picks the period from t,
					// while RankLoadTask picks the list to fill from the type; week pairs 2 with
					// "w".
					task.execute(new String[] {
							"http://web.exam-api.example/Api/Jikao/rankList",
							String.valueOf(activity.subjectId),
							String.valueOf(activity.carType), "w" });
				} else {
					ToastUtils.show("网络连接不存在..");
				}
			}
			break;
		case R.id.month_radio:
			activity.rankView.setText("本月排行榜");
			if (activity.monthLoaded) {
				RankListAdapter adapter = new RankListAdapter(activity, activity.monthRankings,activity.subjectId);
				activity.listView.setAdapter(adapter);
			} else {
				if (ScreenUtils.isNetworkAvailable(activity)) {
					activity.showLoading();
					RankLoadTask task = new RankLoadTask(activity,
							3);
					// Month pairs type 3 with t "m", so the reply fills monthRankings.
					task.execute(new String[] {
							"http://web.exam-api.example/Api/Jikao/rankList",
							String.valueOf(activity.subjectId),
							String.valueOf(activity.carType), "m" });
				} else {
					ToastUtils.show("网络连接不存在..");
				}
			}
			break;
		case R.id.total_radio:
			activity.rankView.setText("全部排行榜");

			// The total tab reads totalRankings and requests type 4 with t "a".
			if (activity.totalLoaded) {
				RankListAdapter adapter = new RankListAdapter(activity, activity.totalRankings,activity.subjectId);
				activity.listView.setAdapter(adapter);
			} else {
				if (ScreenUtils.isNetworkAvailable(activity)) {
					activity.showLoading();
					RankLoadTask task = new RankLoadTask(activity,
							4);
					task.execute(new String[] {
							"http://web.exam-api.example/Api/Jikao/rankList",
							String.valueOf(activity.subjectId),
							String.valueOf(activity.carType), "a" });
				} else {
					ToastUtils.show("网络连接不存在..");
				}
			}
			break;
		// Any other checked id changes nothing, not even the heading.
		default:
			break;
		}
	}
}
