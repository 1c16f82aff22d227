/*
 * Runs a mock exam. onCreate draws a shuffled set of questions from App, or rebuilds the saved
 * order after re-creation, and creates one kept fragment per question. A fragment reports the
 * choice through setAnswer and then submitAnswer, which stores it in answers and moves to the next
 * page. Hand-in counts right answers, stores a result row, passes the questions and answer states
 * on, and opens the result screen. This activity stays open until the ACTION_FINISH broadcast
 * reaches its receiver. The ids, answers and start time are saved across re-creation so an exam in
 * progress survives it.
 */
package com.dorvitix.bz.cmyer;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solnero.adapter.AnswerGridAdapter;
import com.solnero.db.Database;
import com.solnero.exam.QuestionFragment2;
import com.solnero.model.Question;
import com.solnero.ui.QuesPagerAdapter;
import com.solnero.utils.App;
import com.solnero.utils.ListUtils;
import com.solnero.utils.ScreenUtils;
import com.solnero.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The mock exam ("sub" 1 or 4): up to 100 of the subject's questions in random order, one answer
 * each. Hand-in scores right * 100 / total, saves a t_exam_record row, keeps the questions on App
 * and opens ExamResultActivity, whose broadcast closes this screen.
 */
public class SimulationActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * The receiver registered in onCreate listens for this action; ExamResultActivity sends it.
	 */
	static final String ACTION_FINISH = "com.solnero.finishExam";
	/**
	 * The cap on exam length. A smaller question pool is used whole.
	 */
	static final int EXAM_SIZE = 100;
	private int subjectId;
	private int carType;
	List questions;
	String[] answers;
	private ArrayList fragments;
	ViewPager pager;
	private String answer;
	private long startTime;
	private ExamFinishReceiver finishReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simulation);
		SharedPreferences prefs = getSharedPreferences("master", MODE_PRIVATE);
		subjectId = getIntent().getIntExtra("sub", 1);
		carType = prefs.getInt("car_type", 1);
		// Shuffle first, then cut, so each exam is a random subset in random order.
		questions = ListUtils.shuffle(((App) getApplication()).getQuestions(
				carType, subjectId));
		// Copied into a new ArrayList, so the list no longer shares storage with the shuffled full
		// list.
		if (questions.size() > EXAM_SIZE) {
			questions = new ArrayList(questions.subList(0, EXAM_SIZE));
		}
		if (savedInstanceState != null) {
			// re-created: the same questions in the same order, as the kept pages show them
			List all = ((App) getApplication()).getQuestions(carType, subjectId);
			questions = new ArrayList();
			// Each saved id is looked up in the full list, in saved order. This rebuilds the same
			// order the kept pages show, and the random draw above is discarded.
			for (int id : savedInstanceState.getIntArray("ids"))
				for (Object q : all)
					if (((Question) q).getId() == id)
						questions.add(q);
		}
		// With no questions the screen still opens, empty, after the toast.
		if (questions.size() == 0) {
			ToastUtils.show("没有数据哦!");
		}
		// answers stays index-aligned with questions. A null entry means unanswered, for both the
		// fragments and the scoring.
		answers = savedInstanceState != null ? savedInstanceState.getStringArray("answers") : new String[questions.size()];
		fragments = new ArrayList();
		for (int i = 0; i < questions.size(); i++) {
			// Goes through QuesPagerAdapter.kept with the pager id and index, so a re-created
			// screen can reuse the fragment already held for that page.
			fragments.add(QuesPagerAdapter.kept(getSupportFragmentManager(), R.id.exam_pager, i,
					new QuestionFragment2((Question) questions.get(i), true, i + 1)));
			((QuestionFragment2) fragments.get(i)).setAnswered(answers[i] != null);
		}
		((TextView) findViewById(R.id.title)).setText(subjectId == 4 ? "科目四模拟考试"
				: "科目一模拟考试");
		pager = (ViewPager) findViewById(R.id.exam_pager);
		pager.setAdapter(new QuesPagerAdapter(getSupportFragmentManager(),
				fragments));
		findViewById(R.id.titlebar_back).setOnClickListener(this);
		findViewById(R.id.exam_prev).setOnClickListener(this);
		findViewById(R.id.exam_next).setOnClickListener(this);
		findViewById(R.id.exam_unfinished).setOnClickListener(this);
		findViewById(R.id.exam_hand_in).setOnClickListener(this);
		finishReceiver = new ExamFinishReceiver(this);
		// Unregistered in onDestroy. Registering in onCreate keeps the receiver live while the
		// result screen is in front.
		registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
		// elapsedRealtime is unaffected by clock changes. The saved start time keeps the timer
		// running across re-creation.
		startTime = savedInstanceState != null ? savedInstanceState.getLong("startTime") : SystemClock.elapsedRealtime();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		int[] ids = new int[questions.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = ((Question) questions.get(i)).getId();
		// Ids are saved rather than the question objects; onCreate maps them back through App.
		outState.putIntArray("ids", ids);
		outState.putStringArray("answers", answers);
		outState.putLong("startTime", startTime);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}

	/**
	 * Only stages the choice; nothing is recorded until submitAnswer.
	 */
	public void setAnswer(String answer) {
		this.answer = answer;
	}

	/** Records the answer for the page shown, locks that page and moves on. */
	public void submitAnswer() {
		// The answer goes to the page currently shown, so the page must not change between
		// setAnswer and this call.
		int index = pager.getCurrentItem();
		answers[index] = answer;
		((QuestionFragment2) fragments.get(index)).setAnswered(true);
		// The last question asks to hand in instead of moving on.
		if (index < questions.size() - 1) {
			pager.setCurrentItem(index + 1);
		} else {
			confirmHandIn();
		}
	}

	/** One state a question as AnswerGridAdapter reads them; judged tells right from wrong. */
	String answerStates(boolean judged) {
		// Example: answers [A, null, C] where question 3's answer is D gives
		// RIGHT,UNANSWERED,WRONG when judged, and ANSWERED,UNANSWERED,ANSWERED when not.
		StringBuilder states = new StringBuilder();
		for (int i = 0; i < answers.length; i++) {
			String state = AnswerGridAdapter.UNANSWERED;
			if (answers[i] != null) {
				if (!judged) {
					state = AnswerGridAdapter.ANSWERED;
				} else if (answers[i].equals(((Question) questions.get(i))
						.getAnswer())) {
					state = AnswerGridAdapter.RIGHT;
				} else {
					state = AnswerGridAdapter.WRONG;
				}
			}
			states.append(i == 0 ? "" : ",").append(state);
		}
		return states.toString();
	}

	private void confirmHandIn() {
		// The unanswered count only changes the confirmation text; hand-in is allowed either way.
		int left = 0;
		for (int i = 0; i < answers.length; i++) {
			if (answers[i] == null) {
				left++;
			}
		}
		new AlertDialog.Builder(this)
				.setTitle("交卷")
				.setMessage(left > 0 ? "还有" + left + "题未做，确定交卷吗？" : "确定交卷吗？")
				.setPositiveButton("交卷", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handIn();
					}
				}).setNegativeButton("继续答题", null).show();
	}

	void handIn() {
		int right = 0;
		for (int i = 0; i < answers.length; i++) {
			if (answers[i] != null
					&& answers[i].equals(((Question) questions.get(i)).getAnswer())) {
				right++;
			}
		}
		// Integer division truncates. For example, 33 right of 35 gives 3300 / 35 = 94. An empty
		// exam scores 0 rather than dividing by zero.
		int score = questions.size() == 0 ? 0 : right * 100 / questions.size();
		long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
		// Minutes and seconds. For example, 125 seconds gives "02:05", and minutes keep counting
		// past 99.
		String spendTime = String.format("%02d:%02d", seconds / 60, seconds % 60);
		ContentValues values = new ContentValues();
		// kept as a guest row: HomeActivity's sync uploads user 0's exam records for the signed-in user
		values.put("user_id", "0");
		values.put("km_id", subjectId);
		values.put("autocar_type", carType);
		values.put("score", score);
		values.put("right_num", right);
		values.put("spend_time", spendTime);
		values.put("create_time", ScreenUtils.getCurrentTime());
		new Database(this).insert("t_exam_record", values);
		((App) getApplication()).setQuestions(questions);
		Intent intent = new Intent(this, ExamResultActivity.class);
		intent.putExtra("sub", subjectId);
		intent.putExtra("score", score);
		intent.putExtra("rightNum", right);
		intent.putExtra("total", questions.size());
		intent.putExtra("spendTime", spendTime);
		// The judged states are sent so the review can mark right and wrong answers.
		intent.putExtra("WrongAns", answerStates(true));
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with data moves the pager. Cancelling the review keeps the current
		// page.
		if (resultCode == RESULT_OK && data != null) {
			// The key is spelt "currenItem", and it must match what the returning screen puts.
			pager.setCurrentItem(data.getIntExtra("currenItem", 0));
		}
	}

	@Override
	public void onClick(View v) {
		// Read before the switch, so previous and next step from the page shown when the button
		// was pressed.
		int index = pager.getCurrentItem();
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.exam_prev:
			if (index > 0) {
				pager.setCurrentItem(index - 1);
			} else {
				ToastUtils.show("已经是第一题了");
			}
			break;
		case R.id.exam_next:
			// Stops at the last page with a toast. Only submitAnswer and the hand-in button reach
			// confirmHandIn.
			if (index < questions.size() - 1) {
				pager.setCurrentItem(index + 1);
			} else {
				ToastUtils.show("已经是最后一题了");
			}
			break;
		case R.id.exam_unfinished:
			Intent intent = new Intent(this, AnswerViewActivity.class);
			intent.putExtra("TYPE", "UNFINISHED");
			intent.putExtra("FINISHED", answerStates(false));
			intent.putExtra("sub", subjectId);
			// Started for a result, so a question picked in the review comes back through
			// onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case R.id.exam_hand_in:
			confirmHandIn();
			break;
		}
	}

	public com.nostra13.universalimageloader.core.ImageLoader getImageLoader() {
		// Returns the imageLoader field, which is not declared in this class.
		return imageLoader;
	}
}
