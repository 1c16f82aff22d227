/*
 * Lists practice chapters for the subject extra and the car type from preferences. A tap starts
 * the chapter fresh in QuesActivityRe, or asks whether to resume when the saved answer record
 * points past question 1. All queries go through one Database opened in onCreate, which must exist
 * before loadChapters or onItemClick run.
 */
package com.dorvitix.bz.cmyer;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solnero.adapter.ChapterListAdapter;
import com.solnero.model.AnswerRecord;
import com.solnero.model.ExamInfo;
import com.solnero.db.Database;
import com.solnero.db.DbRecords;

import java.util.List;

public class ChapterActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	int subject;
	private Database database;
	private int carType;
	/**
	 * Position of the last tapped chapter, -1 until a tap, which onResume uses to keep that row
	 * highlighted.
	 */
	private int selectedPos = -1;
	private ChapterListAdapter adapter;
	private AlertDialog dialog;
	private SharedPreferences prefs;
	private String userId;
	private ListView listView;
	private List chapters;
	private TextView titleView;

	private void loadChapters() {
		Cursor cursor = null;
		// For subject 1, car types 2 and 3 add one extra chapter by id. Because AND binds tighter
		// than OR, the query reads (kemu_num matches and autocar_type is 1) or id is 23, or 24 for
		// type 3.
		if (subject == 1) {
			switch (carType) {
			case 1:
				cursor = database
						.query("select * from t_chapters where kemu_num = ? and autocar_type=?",
								new String[] { subject + "", "1" });
				break;
			case 2:
				cursor = database
						.query("select * from t_chapters where kemu_num = ? and autocar_type=? or id=?",
								new String[] { subject + "", "1", "23" });
				break;
			case 3:
				cursor = database
						.query("select * from t_chapters where kemu_num = ? and autocar_type=? or id=? ",
								new String[] { subject + "", "1", "24" });
				break;
			default:
				break;
			}
		} else {
			// For other subjects, car types 2 and 3 share the type 3 chapters. Car types outside 1
			// to 3 leave cursor null, so no adapter or click listener is set and the list stays
			// empty.
			switch (carType) {
			case 1:
				cursor = database
						.query("select * from t_chapters where kemu_num = ? and autocar_type=?",
								new String[] { subject + "", "1" });
				break;
			case 2:
			case 3:
				cursor = database
						.query("select * from t_chapters where kemu_num = ? and autocar_type=? ",
								new String[] { subject + "", "3" });
				break;
			default:
				break;
			}
		}
		if (cursor != null) {
			chapters = DbRecords.toChapters(cursor);
			adapter = new ChapterListAdapter(chapters,
					this);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
	}

	/**
	 * The negative "confirm" button gets a ResumeConfirmListener carrying both the chapter and
	 * question id. The neutral "cancel" button gets a ChapterStartListener carrying only the
	 * chapter id.
	 */
	private void showResumeDialog(final int chapterId, final int quesId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定");
		builder.setMessage("您上一次还有未完成的题目，是否进入上次练习?");
		builder.setNegativeButton("确定", new ResumeConfirmListener(this,
				chapterId, quesId));
		builder.setNeutralButton("取消", new ChapterStartListener(this, chapterId));
		dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chapter_practice);
		prefs = getSharedPreferences("master", MODE_PRIVATE);
		carType = prefs.getInt("car_type", 1);
		userId = prefs.getString("userId", "0");
		subject = getIntent().getIntExtra("sub", 1);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("科目" + subject + "章节练习");
		listView = (ListView) findViewById(R.id.list);
		database = new Database(this);
		loadChapters();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedPos = position;
		// Filters by subject, car type, user, practice type 0 and chapter id. The same array is
		// reused for the update below, so both statements touch the same rows.
		String[] whereArgs = new String[] { subject + "", carType + "", userId,
				0 + "", ((ExamInfo) chapters.get(position)).getId() + "" };
		Cursor cursor = database
				.query("select * from t_answer_record where km_id=? and autocar_type=?and create_uid=? and prac_type=? and chapter_id=?",
						whereArgs);
		List records = DbRecords.parseAnswerRecords(cursor);
		// 1 stands for no saved progress, so with no record, or a record at question 1, the
		// chapter opens fresh. A record at quesId 12, for example, shows the resume dialog
		// instead.
		int quesId = 1;
		if (records.size() > 0) {
			AnswerRecord record = (AnswerRecord) records.get(0);
			quesId = record.getQuesId();
		}
		if (quesId == 1) {
			Intent intent = new Intent(ChapterActivity.this,
					QuesActivityRe.class);
			intent.putExtra("sub", subject);
			intent.putExtra("mode",
					"new");
			intent.putExtra("Ques", "Chapter");
			intent.putExtra("ChapterId",
					((ExamInfo) chapters.get(position)).getId());
			startActivity(intent);
		} else {
			showResumeDialog(((ExamInfo) chapters.get(position)).getId(),
					quesId);
		}

		// reset the saved position of this chapter's record
		ContentValues values = new ContentValues();
		// The resume dialog's listener already holds quesId, so this reset does not change the
		// choice just offered. The next tap on this chapter finds 1 unless a new position is
		// stored in between.
		values.put("ques_id", 1);
		database
				.update("t_answer_record",
						values,
						"km_id=? and autocar_type=?and create_uid=? and prac_type=? and chapter_id=?",
						whereArgs);

	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (selectedPos >= 0) {
			adapter.setSelectedPosition(selectedPos);
		}
		StatService.onResume(this);
	}

}
