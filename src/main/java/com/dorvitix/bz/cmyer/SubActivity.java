/*
 * Subject home screen: btnOnClick routes each button to a practice mode or another screen and
 * passes the subject as "sub". Sequential and random practice first look for saved progress, a
 * t_answer_record row or a "ranom_" preference. When progress is found they ask through
 * showResumeDialog; otherwise startPractice opens QuesActivityRe at the first question. Car type
 * and user id are re-read in every onResume, so a login or car change made elsewhere applies to
 * the next query. A receiver for "com.solnero.login" lives from onCreate to onDestroy, and Baidu
 * statistics calls are paired in onResume and onPause.
 */
package com.dorvitix.bz.cmyer;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solnero.db.Database;
import com.solnero.db.DbRecords;
import com.solnero.model.AnswerRecord;

import java.util.List;

/**
 * A subject's page ("sub" 1 or 4): sequential and random practice, chapters, strengthen, the
 * mock exam, mistakes, collects, the ranking and the traffic signs.
 */
public class SubActivity extends BaseActivity {
	int subjectId;
	private int carType;
	private String userId;
	private SharedPreferences prefs;
	private Database dbHelper;
	private SubFinishReceiver finishReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject);
		prefs = getSharedPreferences("master", MODE_PRIVATE);
		subjectId = getIntent().getIntExtra("sub", 1);
		((TextView) findViewById(R.id.title)).setText(subjectId == 1 ? "科目一" : "科目四");
		dbHelper = new Database(this);
		finishReceiver = new SubFinishReceiver(this);
		registerReceiver(finishReceiver, new IntentFilter("com.solnero.login"));
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate; unregistering a receiver that isn't registered
		// throws IllegalArgumentException.
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read here rather than in onCreate, so values changed while another screen was on top are
		// picked up.
		carType = prefs.getInt("car_type", 1);
		userId = prefs.getString("userId", "0");
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void showResumeDialog(String quesMode, int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您上一次还有未完成的题目，是否进入上次练习?");
		// Continue reopens quesMode at position; restart goes through its own listener with the
		// mode only.
		builder.setNegativeButton("继续上次", new SubLastQuesDialogListener(this, quesMode, position));
		builder.setNeutralButton("重新开始", new SubNewQuesDialogListener(this, quesMode));
		builder.create().show();
	}

	private void startPractice(String quesMode) {
		Intent intent = new Intent(this, QuesActivityRe.class);
		intent.putExtra("sub", subjectId);
		intent.putExtra("mode", "new");
		intent.putExtra("Ques", quesMode);
		// Every fresh start begins at position 1; resuming goes through showResumeDialog instead.
		intent.putExtra("position", 1);
		startActivity(intent);
	}

	private void startSequence() {
		// The values follow the four placeholders of where in order; prac_type "s" selects the
		// sequential records of this subject, car type and user.
		String[] whereArgs = new String[] { subjectId + "", carType + "", userId, "s" };
		String where = "km_id=? and autocar_type=? and create_uid=? and prac_type=?";
		List records = DbRecords.parseAnswerRecords(dbHelper.query("select * from t_answer_record where " + where, whereArgs));
		// Only the first matching row is used, and with no row quesId is 1, which counts as
		// nothing to resume. For example, a saved ques_id of 37 passes 37 > 1, so the dialog
		// offers position 37.
		int quesId = records.size() > 0 ? ((AnswerRecord) records.get(0)).getQuesId() : 1;
		if (quesId > 1) {
			showResumeDialog("All", quesId);
			// as on the chapter list: the saved position is asked once
			ContentValues values = new ContentValues();
			values.put("ques_id", 1);
			dbHelper.update("t_answer_record", values, where, whereArgs);
		} else {
			startPractice("All");
		}
	}

	private void openWithSub(Class cls) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("sub", subjectId);
		startActivity(intent);
	}

	@Override
	public void btnOnClick(View view) {
		switch (view.getId()) {
		case R.id.sub_sequence:
			startSequence();
			break;
		case R.id.sub_random:
			// Any non-empty value under "ranom_<subject>_<carType>" counts as an unfinished random
			// practice; the dialog then gets position 1.
			if (!prefs.getString("ranom_" + subjectId + "_" + carType, "").equals("")) {
				showResumeDialog("Random", 1);
			} else {
				startPractice("Random");
			}
			break;
		case R.id.sub_chapter:
			openWithSub(ChapterActivity.class);
			break;
		case R.id.sub_strengthen:
			openWithSub(ShareStrengThenActivity.class);
			break;
		case R.id.sub_exam:
			openWithSub(SimulationActivity.class);
			break;
		case R.id.sub_mistakes:
			openWithSub(ErrorClassificationActivity.class);
			break;
		case R.id.sub_collects:
			startPractice("Collects");
			break;
		case R.id.sub_rank:
			// The ranking opens only when the saved isOnLine flag is set; otherwise the dialog
			// offers login or dismissal.
			if (prefs.getBoolean("isOnLine", false)) {
				openWithSub(PhbActivity.class);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("查看排行榜需要先登录，是否现在登录?");
				builder.setPositiveButton("登录", new LoginRedirectListener(this));
				builder.setNegativeButton("取消", new DialogDismissListener(this));
				builder.create().show();
			}
			break;
		case R.id.sub_signs:
			Intent intent = new Intent(this, SignsActivity.class);
			// The signs page gets a relative url and no "sub" extra.
			intent.putExtra("url", "jiaotongbiaozhi/jtbz");
			startActivity(intent);
			break;
		default:
			// Ids not handled here fall through to BaseActivity's handling.
			super.btnOnClick(view);
			break;
		}
	}
}
