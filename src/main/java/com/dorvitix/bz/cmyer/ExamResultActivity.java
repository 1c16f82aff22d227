/*
 * Shows the mock exam's outcome from the intent extras and tells the exam screen to close. The
 * result is not drawn in onCreate; an empty message is queued on ResultHandler and handled once
 * onCreate has returned. The result dialog differs by login state: an online user gets one button,
 * and a delayed runnable is posted through the same handler. An offline user is offered a login.
 * onDestroy clears the handler before dismissing the popup and the dialog.
 */
package com.dorvitix.bz.cmyer;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The result of a mock exam handed in by SimulationActivity: score, right answers and time, a
 * dialog with the verdict (offline: login to join the ranking), and the answers to review.
 */
public class ExamResultActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Inclusive threshold: a score of 90 passes and 89 fails.
	 */
	static final int PASS_SCORE = 90;
	Handler handler = new ResultHandler(this);
	AlertDialog resultDialog;
	PopupWindow tipPopup;
	View anchorView;
	private int subjectId;
	private String answerStates;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_result);
		subjectId = getIntent().getIntExtra("sub", 1);
		answerStates = getIntent().getStringExtra("WrongAns");
		anchorView = findViewById(R.id.result_view_wrong);
		anchorView.setOnClickListener(this);
		TextView tip = new TextView(this);
		tip.setText("点这里查看错题");
		tip.setBackgroundResource(R.drawable.popup_bg);
		tipPopup = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Sent here because the exam screen does not finish itself after hand-in; its receiver for
		// this action closes it.
		sendBroadcast(new Intent(SimulationActivity.ACTION_FINISH));
		// Queued rather than handled inline, so message 0 reaches ResultHandler only after
		// onCreate completes.
		handler.sendEmptyMessage(0);
	}

	void loadResult() {
		int score = getIntent().getIntExtra("score", 0);
		int right = getIntent().getIntExtra("rightNum", 0);
		int total = getIntent().getIntExtra("total", 0);
		boolean passed = score >= PASS_SCORE;
		((TextView) findViewById(R.id.result_score)).setText(score + "分");
		((TextView) findViewById(R.id.result_right)).setText("答对" + right + "题，共" + total + "题");
		((TextView) findViewById(R.id.result_time)).setText("用时 "
				+ getIntent().getStringExtra("spendTime"));
		((TextView) findViewById(R.id.result_pass)).setText(passed ? "合格" : "不合格");
		String message = "本次得分" + score + "分，" + (passed ? "考试合格!" : "考试不合格，继续加油!");
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("考试结果");
		// "isOnLine" decides the dialog. Offline users get a longer message plus login and later
		// buttons.
		if (getSharedPreferences("master", MODE_PRIVATE).getBoolean("isOnLine", false)) {
			resultDialog = builder.setMessage(message)
					.setPositiveButton("确定", new ResultDismissListener(this)).show();
			// Posted through the same handler so that onDestroy's removeCallbacksAndMessages
			// cancels it if the screen closes within the 2 seconds.
			handler.postDelayed(new DelayedShowRunnable(this), 2000L);
		} else {
			resultDialog = builder.setMessage(message + "\n登录后成绩可参加排行榜")
					.setPositiveButton("登录", new ResultLoginDialogListener(this))
					.setNegativeButton("以后再说", new ResultDismissListener(this)).show();
		}
	}

	@Override
	public void onClick(View v) {
		// The answer states from the exam are passed on unchanged, so the review can mark right
		// and wrong answers.
		if (v.getId() == R.id.result_view_wrong) {
			Intent intent = new Intent(this, AnswerViewActivity.class);
			intent.putExtra("TYPE", "WRONG");
			intent.putExtra("WrongAns", answerStates);
			intent.putExtra("sub", subjectId);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing every pending message and runnable first keeps them from touching the popup or
		// dialog after teardown.
		handler.removeCallbacksAndMessages(null);
		tipPopup.dismiss();
		// resultDialog is assigned only in loadResult, so it is null if the screen closes before
		// that runs.
		if (resultDialog != null) {
			resultDialog.dismiss();
		}
		super.onDestroy();
	}
}
