/*
 * Builds a count of mistakes for each chapter of one subject. onCreate reads the subject and wires
 * up the list. Each onResume re-reads the car type and user id from the "master" preferences,
 * picks the chapter rows, runs one count query per chapter and installs a fresh adapter. Because
 * this runs in onResume, the counts are current again when the user comes back from a chapter's
 * mistakes.
 */
package com.dorvitix.bz.cmyer;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.solnero.adapter.ChapterListAdapter;
import com.solnero.db.Database;
import com.solnero.db.DbRecords;
import com.solnero.model.ExamInfo;

import java.util.List;

/**
 * The user's mistakes of a subject, counted by chapter; a tap opens the chapter's mistakes
 * (ChapterItemClickListener).
 */
public class ErrorClassificationActivity extends BaseActivity {
	int subjectId;
	/**
	 * -1 means no row is marked. The value is passed to every adapter built in onResume.
	 */
	int selectedPosition = -1;
	ChapterListAdapter chapterAdapter;
	private Database database;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chapter_practice);
		subjectId = getIntent().getIntExtra("sub", 1);
		((TextView) findViewById(R.id.title)).setText("科目" + subjectId + "错题分类");
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new ChapterItemClickListener(this));
		database = new Database(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences prefs = getSharedPreferences("master", MODE_PRIVATE);
		int carType = prefs.getInt("car_type", 1);
		String userId = prefs.getString("userId", "0");
		// the chapters ChapterActivity lists for this subject and car type
		Cursor cursor;
		// Subject 1 takes the subject-1 chapters of car type 1, plus one extra chapter id chosen
		// by car type: 23 for type 2, 24 for type 3, 0 otherwise. SQL's AND binds before OR, so
		// the id match is an alternative on its own.
		if (subjectId == 1) {
			cursor = database.query("select * from t_chapters where kemu_num = ? and autocar_type=? or id=?",
					new String[] { "1", "1", carType == 2 ? "23" : carType == 3 ? "24" : "0" });
		} else {
			// Every other subject reads subject-4 chapters. Car type 1 uses the type-1 set, and
			// any other type uses the type-3 set.
			cursor = database.query("select * from t_chapters where kemu_num = ? and autocar_type=?",
					new String[] { "4", carType == 1 ? "1" : "3" });
		}
		List chapters = DbRecords.toChapters(cursor);
		int[] counts = new int[chapters.size()];
		for (int i = 0; i < counts.length; i++) {
			// Counts distinct question ids, so a question answered wrongly several times counts
			// once. The join with t_questions ties each wrong row to its chapter.
			Cursor c = database.query("select count(distinct w.ques_id) from t_ques_wrong w, t_questions q"
					+ " where w.ques_id=q.id and w.km_id=? and w.autocar_type=? and w.user_id=? and q.chapter_id=?",
					new String[] { subjectId + "", carType + "", userId, ((ExamInfo) chapters.get(i)).getId() + "" });
			// A count query always returns exactly one row, so moveToFirst lands on it.
			c.moveToFirst();
			counts[i] = c.getInt(0);
			c.close();
		}
		chapterAdapter = new ChapterListAdapter(chapters, this, counts);
		chapterAdapter.setSelectedPosition(selectedPosition);
		listView.setAdapter(chapterAdapter);
	}
}
