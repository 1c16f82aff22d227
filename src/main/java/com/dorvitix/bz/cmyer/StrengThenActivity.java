/*
 * Shows a subject's strengthen-practice screen as two lists of PracticeItem rows. The first holds
 * four knowledge points, each with kind "kt" and a number from 1 to 4. The second holds six
 * question forms ("ex" 1 to 4, "ans" 1 and 2) under a header row that can't be tapped. Taps on the
 * first list are handled here and open QuesActivityRe in KNOWLEDGETYPE mode; taps on the second go
 * to PracticeItemClickListener. showResumeDialog asks whether to continue an unfinished practice
 * or start over, and hands each choice to its own dialog listener.
 */
package com.dorvitix.bz.cmyer;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnero.adapter.PracticeItemAdapter;
import com.solnero.db.Database;
import com.solnero.model.PracticeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Strengthen practice of a subject: by knowledge point (categoryAdapter, the KNOWLEDGETYPE
 * practice) and by question form or answer kind (itemAdapter, "ex"/"ans" under a header row).
 */
public class StrengThenActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	int subjectId;
	int carType;
	String userId;
	Database dbHelper;
	PracticeItemAdapter itemAdapter;
	PracticeItemAdapter categoryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_strengthen);
		SharedPreferences prefs = getSharedPreferences("master", MODE_PRIVATE);
		// Defaults to subject 1 when the intent has no "sub"; the title shows 一 only for 1 and 四
		// for every other value.
		subjectId = getIntent().getIntExtra("sub", 1);
		// Car type 1 and user "0" are used when nothing was saved under these keys.
		carType = prefs.getInt("car_type", 1);
		userId = prefs.getString("userId", "0");
		dbHelper = new Database(this);
		((TextView) findViewById(R.id.title)).setText("科目" + (subjectId == 1 ? "一" : "四") + "强化练习");

		List categories = new ArrayList();
		categories.add(new PracticeItem("法律法规", "kt", 1));
		categories.add(new PracticeItem("交通信号", "kt", 2));
		categories.add(new PracticeItem("安全驾驶", "kt", 3));
		categories.add(new PracticeItem("驾驶操作", "kt", 4));
		categoryAdapter = new PracticeItemAdapter(categories, this);
		ListView categoryList = (ListView) findViewById(R.id.list_category);
		categoryList.setAdapter(categoryAdapter);
		categoryList.setOnItemClickListener(this);

		List items = new ArrayList();
		items.add(new PracticeItem("文字题", "ex", 1));
		items.add(new PracticeItem("图片题", "ex", 2));
		items.add(new PracticeItem("判断题", "ex", 3));
		items.add(new PracticeItem("动画题", "ex", 4));
		items.add(new PracticeItem("单选题", "ans", 1));
		items.add(new PracticeItem("多选题", "ans", 2));
		itemAdapter = new PracticeItemAdapter(items, this);
		ListView itemList = (ListView) findViewById(R.id.list_items);
		TextView header = new TextView(this);
		header.setText("按题型练习");
		header.setPadding(16, 16, 16, 16);
		// The header takes list position 0 and, with isSelectable false, can't be clicked, so
		// positions reported for this list are one above the indexes in items. It is added before
		// setAdapter, which older platform versions require.
		itemList.addHeaderView(header, null, false);
		itemList.setAdapter(itemAdapter);
		itemList.setOnItemClickListener(new PracticeItemClickListener(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clearing the question-form highlight first keeps at most one highlighted row across both
		// lists.
		itemAdapter.setSelectedPosition(-1);
		categoryAdapter.setSelectedPosition(position);
		Intent intent = new Intent(this, QuesActivityRe.class);
		intent.putExtra("sub", subjectId);
		intent.putExtra("mode", "new");
		intent.putExtra("Ques", "KNOWLEDGETYPE");
		// The position indexes categoryAdapter directly because the category list has no header.
		intent.putExtra("knowledgeType", ((PracticeItem) categoryAdapter.getItem(position)).getKnowledgeType());
		startActivity(intent);
	}

	void showResumeDialog(int quesId, int knowledgeType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您上一次还有未完成的题目，是否进入上次练习?");
		// The negative button continues at quesId and the neutral one starts over. Both listeners
		// get knowledgeType, so either path keeps the chosen knowledge point.
		builder.setNegativeButton("继续上次", new LastQuesDialogListener(this, quesId, knowledgeType));
		builder.setNeutralButton("重新开始", new NewQuesDialogListener(this, knowledgeType));
		builder.create().show();
	}
}
