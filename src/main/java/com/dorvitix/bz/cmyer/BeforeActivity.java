/*
 * Lists articles from a bundled text index chosen by the "item" extra and opens a tapped article
 * in WebViewActivity. The tapped row is highlighted again each time the screen resumes.
 */
package com.dorvitix.bz.cmyer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solnero.adapter.ArticleListAdapter;
import com.solnero.utils.ScreenUtils;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class BeforeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private String folderPath;
	private String fileName;
	private TextView titleView;
	private List items;
	private int selectedIndex = -1;
	private ArticleListAdapter adapter;

	/**
	 * Maps item 0 to 6 to a folder, an index file and a title. Any other value leaves folderPath
	 * and fileName null, so the path passed to loadList becomes "nullnull".
	 */
	private void setupContent() {
		int item = getIntent().getIntExtra("item", 0);
		switch (item) {
		case 0:
			folderPath = "data/baomingqianxiulian/";
			fileName = "baoming.txt";
			titleView.setText("报名前的修炼");
			break;
		case 1:
			folderPath = "data/subject_2/";
			fileName = "subject_2.txt";
			titleView.setText("科目二小路考");
			break;
		case 2:
			folderPath = "data/subject_3/";
			fileName = "subject_3.txt";
			titleView.setText("科目三大路考");
			break;
		case 3:
			folderPath = "data/start_off/";
			fileName = "start_off.txt";
			titleView.setText("领证上路");
			break;
		case 4:
			folderPath = "data/biguomiji/";
			fileName = "miji.txt";
			titleView.setText("必过秘籍");
			break;
		case 5:
			folderPath = "data/falvfagui/";
			fileName = "falvfagui.txt";
			titleView.setText("驾考法规");
			break;
		case 6:
			folderPath = "jiaotongbiaozhi/xbjjss/";
			fileName = "desc.txt";
			titleView.setText("新版交警手势");
			break;
		}
		// onItemClick indexes items by the tapped position, so this must be the same list that is
		// given to the adapter.
		items = ScreenUtils.loadList(folderPath + fileName, this);
		adapter = new ArticleListAdapter(items,
				this);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void setupTitle() {
		View titleBar = findViewById(R.id.titlebar);
		TextView title = (TextView) titleBar.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.bm_xl));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.before_paljia);
		titleView = (TextView) findViewById(R.id.title);
		// Order matters: setupContent writes its per-item title after setupTitle writes the
		// generic string.
		setupTitle();
		setupContent();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedIndex = position;
		Set<Entry<String, String>> entries = ((Map) items.get(position))
				.entrySet();
		String title = "";
		String url = "";
		// Each entry overwrites title and url, so the last entry wins. A one-entry map such as
		// {"Intro" -> "intro.html"} yields exactly that pair.
		for (Entry<String, String> entry : entries) {
			url = entry.getValue();
			title = entry.getKey();
		}
		Intent intent = new Intent(this,
				WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the highlight of the last tapped row, and -1 means nothing has been tapped
		// yet.
		if (selectedIndex >= 0) {
			adapter.setSelectedPosition(selectedIndex);
		}
		StatService.onResume(this);
	}

}
