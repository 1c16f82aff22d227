/*
 * Shows a subject's ranking board, with one radio tab per period: today, this week, this month and
 * all time. onCreate reads the subject and the stored car type, then hands tab changes to
 * RankTabListener. showLoading creates one progress dialog lazily and reuses it on later calls.
 * The onPause and onResume overrides pair with Baidu statistics so page time is tracked.
 */
package com.dorvitix.bz.cmyer;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solnero.bean.RankEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The ranking of a subject ("sub") for the chosen car type: today, this week, this month and all
 * time, from the server's exam records. Opens on today.
 */
public class PhbActivity extends BaseActivity {
	TextView rankView;
	ListView listView;
	ProgressDialog progressDialog;
	int subjectId;
	int carType;
	/**
	 * One list and one loaded flag per period. They start empty and false.
	 */
	List<RankEntry> dayRankings = new ArrayList<RankEntry>();
	List<RankEntry> weekRankings = new ArrayList<RankEntry>();
	List<RankEntry> monthRankings = new ArrayList<RankEntry>();
	List<RankEntry> totalRankings = new ArrayList<RankEntry>();
	boolean dayLoaded = false;
	boolean weekLoaded = false;
	boolean monthLoaded = false;
	boolean totalLoaded = false;

	void showLoading() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("加载排行榜中..");
		}
		progressDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phb);
		subjectId = getIntent().getIntExtra("sub", 1);
		// Car type comes from the "master" preferences, defaulting to 1 when never set.
		carType = getSharedPreferences("master", MODE_PRIVATE).getInt("car_type", 1);
		((TextView) findViewById(R.id.header_text)).setText(subjectId == 4 ? "科目四排行榜" : "科目一排行榜");
		rankView = (TextView) findViewById(R.id.rank_title);
		listView = (ListView) findViewById(R.id.rank_list);
		RadioGroup rankTabs = (RadioGroup) findViewById(R.id.rank_tabs);
		// The listener is attached before the day tab is checked. Checking the tab next therefore
		// fires it, and the board opens on today.
		rankTabs.setOnCheckedChangeListener(new RankTabListener(this));
		((RadioButton) findViewById(R.id.day_radio)).setChecked(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
