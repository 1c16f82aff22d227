/*
 * Robolectric tests that drive the mock exam through its screens as a user would. Each test starts
 * from a four-question bank; most open the exam from subject 1's page, tick options, hand in, and
 * go on to the result, answer-list and review screens. Assertions read the exam record and collect
 * tables, the intents started, toasts, dialogs and pager positions. Offline is the default; the
 * online cases set the "master" preferences and use a local BackendServer. The main looper is
 * idled after each step so that posted work and timers run.
 */
package com.dorvitix.bz.cmyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solnero.db.Database;
import com.solnero.model.Question;
import com.solnero.utils.App;

import java.time.Duration;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExamTest {
	private Database db;

	/** A bank of four: single choice, single choice, true/false, multiple choice. */
	@Before
	public void bank() {
		// Both tables are cleared first so that only these four questions and chapter 901 exist.
		db = new Database(RuntimeEnvironment.getApplication());
		db.delete("t_questions", null, null);
		db.delete("t_chapters", null, null);
		db.getWritableDatabase().execSQL("insert into t_chapters(id, kemu_num, autocar_type, name) values(901, 1, 1, '章')");
		question(9001, "B", "甲一", "甲二", "甲三", "甲四");
		question(9002, "A", "乙一", "乙二", "乙三", "乙四");
		// 9003 is the true/false question: it has two options, and the other two are left blank.
		question(9003, "A", "正确", "错误", "", "");
		// The two-letter answer makes 9004 the multiple-choice question, which the answer helper
		// finishes with the submit button.
		question(9004, "AC", "丁一", "丁二", "丁三", "丁四");
	}

	private void question(int id, String answer, String... options) {
		ContentValues q = new ContentValues();
		q.put("id", id);
		q.put("autocar_type", 1);
		q.put("ques_title", "题" + id);
		q.put("ques_answer", answer);
		q.put("chapter_id", 901);
		for (int i = 0; i < 4; i++) {
			// An option's letter is stored only where the option has text, so index 2 gives "C";
			// blank options get "" in both columns.
			q.put("option_num" + (i + 1), options[i].equals("") ? "" : "ABCD".substring(i, i + 1));
			q.put("ques_option" + (i + 1), options[i]);
		}
		db.insert("t_questions", q);
	}

	/** The exam as subject 1's page opens it. */
	private SimulationActivity startExam() {
		// Subject 1's page is built and its exam button clicked, and the intent it starts is used
		// to build the exam, so the exam gets exactly the extras the app sends.
		Activity sub = Robolectric.buildActivity(SubActivity.class, new Intent().putExtra("sub", 1)).setup().get();
		sub.findViewById(R.id.sub_exam).performClick();
		Intent intent = shadowOf(sub).getNextStartedActivity();
		SimulationActivity sim = Robolectric.buildActivity(SimulationActivity.class, intent).setup().get();
		// Idling lets the pager create its first fragments so that page() can find them.
		idle();
		return sim;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View page(SimulationActivity sim, int index) {
		// The tag is the one FragmentPagerAdapter gives its fragments; only pages the pager has
		// already created can be found.
		return sim.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.exam_pager + ":" + index).getView();
	}

	/** Ticks the options of the shown page that make a right (or a wrong) answer, as a user would. */
	private static void answer(SimulationActivity sim, boolean right) {
		int index = sim.pager.getCurrentItem();
		Question q = (Question) sim.questions.get(index);
		View page = page(sim, index);
		String keys = "ABCD", texts[] = { q.getOptionA(), q.getOptionB(), q.getOptionC(), q.getOptionD() };
		int[] boxes = { R.id.btnA, R.id.btnB, R.id.btnC, R.id.btnD };
		boolean multi = q.getAnswer().length() > 1;
		// For right, the options in the answer are ticked; for wrong, those outside it; blank
		// options are skipped. For 9001 ("B"), wrong ticks A and right ticks B.
		for (int k = 0; k < 4; k++) {
			if (texts[k].equals("") || q.getAnswer().contains(keys.substring(k, k + 1)) != right)
				continue;
			for (int b : boxes) {
				CheckBox box = (CheckBox) page.findViewById(b);
				// Boxes are matched by a label ending in "、" plus the option text rather than by
				// position, so this works whichever box shows the option.
				if (box.getText().toString().endsWith("、" + texts[k]))
					box.performClick();
			}
			// Single-choice and true/false pages take the tick alone, which moves the pager on;
			// only multiple choice goes on to tick every matching option and press submit.
			if (!multi)
				return;
		}
		page.findViewById(R.id.btnSubmit).performClick();
	}

	private static void handIn(Activity activity) {
		activity.findViewById(R.id.exam_hand_in).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirms the hand-in dialog; idling lets the scoring and the start of the next activity
		// run.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void handInScoresOneRightOfFourAndSavesTheRecord() {
		SimulationActivity sim = startExam();
		assertEquals(4, sim.questions.size());
		answer(sim, true);
		assertEquals(1, sim.pager.getCurrentItem());
		answer(sim, false);
		assertEquals(2, sim.pager.getCurrentItem());
		// Advances the clock 95 s, so the record's spend_time reads 01:35.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(95));
		handIn(sim);

		Cursor c = db.query("select * from t_exam_record", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// Offline, the record is saved for user "0".
		assertEquals("0", c.getString(c.getColumnIndex("user_id")));
		assertEquals(1, c.getInt(c.getColumnIndex("km_id")));
		assertEquals(1, c.getInt(c.getColumnIndex("autocar_type")));
		// One right answer out of four scores 25.
		assertEquals(25, c.getInt(c.getColumnIndex("score")));
		assertEquals(1, c.getInt(c.getColumnIndex("right_num")));
		assertEquals("01:35", c.getString(c.getColumnIndex("spend_time")));
		c.close();
		// The app holds the very list the exam used, not a copy.
		assertSame(sim.questions, App.getInstance().getQuestions());

		Intent result = shadowOf(sim).getNextStartedActivity();
		assertEquals(ExamResultActivity.class.getName(), result.getComponent().getClassName());
		// The string expected for one right, one wrong and two unanswered questions.
		assertEquals("1,2,0,0", result.getStringExtra("WrongAns"));
		// the result screen closes the exam through ExamFinishReceiver
		ExamResultActivity res = Robolectric.buildActivity(ExamResultActivity.class, result).setup().get();
		idle();
		assertTrue(sim.isFinishing());
		assertEquals("25分", ((TextView) res.findViewById(R.id.result_score)).getText().toString());
		// A score of 25 is a fail.
		assertEquals("不合格", ((TextView) res.findViewById(R.id.result_pass)).getText().toString());
		// offline: the dialog suggests logging in for the ranking
		assertTrue(res.resultDialog.isShowing());
		// Accepting the offline suggestion dismisses the dialog and opens the login screen.
		res.resultDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(res.resultDialog.isShowing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(res).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anAnswerGivenCannotBeChanged() {
		SimulationActivity sim = startExam();
		answer(sim, false);
		String first = sim.answers[0];
		// Goes back to the first question, which is already answered.
		sim.pager.setCurrentItem(0);
		idle();
		// Tries to tick the right option, B, after A was ticked.
		answer(sim, true);
		assertEquals("您已经答过本题了，全真模拟中不允许修改答案!", ShadowToast.getTextOfLatestToast());
		assertEquals(first, sim.answers[0]);
		assertEquals(0, sim.pager.getCurrentItem());
	}

	@Test
	public void unansweredListJumpsToTheQuestionTapped() {
		SimulationActivity sim = startExam();
		answer(sim, true);
		sim.findViewById(R.id.exam_unfinished).performClick();
		Intent list = shadowOf(sim).getNextStartedActivity();
		assertEquals("UNFINISHED", list.getStringExtra("TYPE"));
		assertEquals("3,0,0,0", list.getStringExtra("FINISHED"));

		AnswerViewActivity view = Robolectric.buildActivity(AnswerViewActivity.class, list).setup().get();
		GridView grid = (GridView) view.findViewById(R.id.grid);
		assertEquals(4, grid.getAdapter().getCount());
		// Tapping the fourth cell closes the list; its result is handed back as onActivityResult
		// would receive it, moving the exam to index 3.
		grid.performItemClick(null, 3, 3);
		assertTrue(view.isFinishing());
		shadowOf(sim).receiveResult(list, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
		assertEquals(3, sim.pager.getCurrentItem());
	}

	private CheckAnswerActivity reviewSecondQuestion() {
		SimulationActivity sim = startExam();
		// One right answer, one wrong, then hand in at once, so question 2 is the wrong one to
		// review.
		answer(sim, true);
		answer(sim, false);
		handIn(sim);
		Intent result = shadowOf(sim).getNextStartedActivity();
		ExamResultActivity res = Robolectric.buildActivity(ExamResultActivity.class, result).setup().get();
		// Declining the offline login dialog clears it before the wrong-answer button is pressed.
		res.resultDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		res.findViewById(R.id.result_view_wrong).performClick();
		Intent wrong = shadowOf(res).getNextStartedActivity();
		assertEquals("WRONG", wrong.getStringExtra("TYPE"));
		AnswerViewActivity view = Robolectric.buildActivity(AnswerViewActivity.class, wrong).setup().get();
		GridView grid = (GridView) view.findViewById(R.id.grid);
		// Position 1 is the second question; the review opens at that index for subject 1.
		grid.performItemClick(null, 1, 1);
		Intent check = shadowOf(view).getNextStartedActivity();
		assertEquals(1, check.getIntExtra("index", -1));
		assertEquals(1, check.getIntExtra("sub", -1));
		CheckAnswerActivity ca = Robolectric.buildActivity(CheckAnswerActivity.class, check).setup().get();
		idle();
		return ca;
	}

	@Test
	public void reviewOpensTheWrongAnswerAtItsIndex() {
		CheckAnswerActivity ca = reviewSecondQuestion();
		assertEquals(1, ca.pager.getCurrentItem());
		// The title is index + 1 over the total, so index 1 of 4 shows "2/4".
		assertEquals("2/4", ca.titleView.getText().toString());
	}

	@Test
	public void progressTabKeepsThePageAndTheBarPicksOne() {
		CheckAnswerActivity ca = reviewSecondQuestion();
		ca.findViewById(R.id.menu_button).performClick();
		// The menu is a popup window, reached through the application shadow's latest popup.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Switching to the progress tab must not move the pager.
		menu.findViewById(R.id.progress_radio).performClick();
		idle();
		assertEquals(1, ca.pager.getCurrentItem());
		assertEquals("2/4", ca.titleView.getText().toString());
		((SeekBar) menu.findViewById(R.id.seek_progress)).setProgress(2);
		idle();
		// The seek bar's position is the question index, so 2 shows the third question as "3/4".
		assertEquals(2, ca.pager.getCurrentItem());
		assertEquals("3/4", ca.titleView.getText().toString());
	}

	@Test
	public void collectInReviewOfflineAndUncollect() {
		CheckAnswerActivity ca = reviewSecondQuestion();
		int id = ((Question) ca.questions.get(1)).getId();
		Button collect = (Button) ca.findViewById(R.id.collect_button);
		// Offline, collecting writes a row for user "0" and subject 1, flips the label and shows a
		// tip that hides itself after 2 s.
		collect.performClick();
		assertEquals(1, collects(id));
		assertEquals("取消收藏", collect.getText().toString());
		assertTrue(ca.tipPopup.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(ca.tipPopup.isShowing());

		// A second click removes the row and restores the label.
		collect.performClick();
		assertEquals(0, collects(id));
		assertEquals("添加收藏", collect.getText().toString());
	}

	@Test
	public void feedbackFromReviewGoesToTheServer() throws Exception {
		// The server is stopped in finally so that a failed assertion cannot leave it running.
		BackendServer server = BackendServer.start(0);
		server.useAsProxy();
		try {
			CheckAnswerActivity ca = reviewSecondQuestion();
			// The review pages live in a second pager, myviewpage, whose page 1 holds the feedback
			// link.
			ca.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.myviewpage + ":1")
					.getView().findViewById(R.id.tv_wrong_feedback).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// An empty submit is refused with a toast.
			dialog.findViewById(R.id.btn_submit).performClick();
			assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
			((EditText) dialog.findViewById(R.id.et_feedback)).setText("答案有误");
			dialog.findViewById(R.id.btn_submit).performClick();
			// The reply arrives off the main thread, so this polls up to 250 times at 20 ms, about
			// 5 s, idling the looper each round so the posted toast can show.
			for (int i = 0; i < 250 && !"提交成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
				Thread.sleep(20);
				idle();
			}
			assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
			// A successful submit also closes the dialog.
			assertFalse(dialog.isShowing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void failedOnlineCollectAndCancelInReviewCloseTheDialog() throws Exception {
		// The review intent is reused to reopen the screen once the preferences say online, as
		// user 7.
		Intent check = reviewSecondQuestion().getIntent();
		RuntimeEnvironment.getApplication().getSharedPreferences("master", 0).edit()
				.putBoolean("isOnLine", true).putString("userId", "7").commit();
		BackendServer server = BackendServer.start(0);
		server.useAsProxy();
		// Stopping the server straight away makes the requests fail, which is the case under test.
		server.stop();
		CheckAnswerActivity ca = Robolectric.buildActivity(CheckAnswerActivity.class, check).setup().get();
		ca.collectButton.performClick();
		waitForToast("收藏失败");
		// A failed collect must still close its progress dialog.
		assertFalse(ca.progressDialog.isShowing());
		ca.pager.setCurrentItem(0);
		// Leaving page 1 and coming back refreshes the button, which now reads "取消收藏", so the next
		// click takes the cancel path; that also fails and must close its dialog.
		ca.pager.setCurrentItem(1);
		idle();
		assertEquals("取消收藏", ca.collectButton.getText().toString());
		ca.collectButton.performClick();
		waitForToast("取消收藏失败");
		assertFalse(ca.progressDialog.isShowing());
	}

	private static void waitForToast(String text) throws Exception {
		// The same polling as the feedback test: at most 250 rounds of 20 ms, idling the main
		// looper each time.
		for (int i = 0; i < 250 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reviewWithoutQuestionsCloses() {
		// finish() in onCreate skips the rest of the lifecycle on a device, so only create runs
		CheckAnswerActivity ca = Robolectric.buildActivity(CheckAnswerActivity.class,
				new Intent().putExtra("index", 1).putExtra("sub", 1)).create().get();
		// Opened directly, with no exam run first, the review screen finishes with a failure
		// toast.
		assertTrue(ca.isFinishing());
		assertEquals("获取试题失败", ShadowToast.getTextOfLatestToast());
	}

	private long collects(int quesId) {
		// Counts this question's offline collects for subject 1.
		return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "t_ques_collects",
				"ques_id=? and user_id='0' and km_id=1", new String[] { quesId + "" });
	}

	@Test
	public void onlineResultSwapsTheDialogForTheTipThenHidesIt() {
		RuntimeEnvironment.getApplication().getSharedPreferences("master", 0).edit()
				.putBoolean("isOnLine", true).commit();
		// 95 of 100 is a pass.
		Intent intent = new Intent().putExtra("score", 95).putExtra("rightNum", 95).putExtra("total", 100)
				.putExtra("WrongAns", "1,2");
		ExamResultActivity res = Robolectric.buildActivity(ExamResultActivity.class, intent).setup().get();
		assertEquals("合格", ((TextView) res.findViewById(R.id.result_pass)).getText().toString());
		assertTrue(res.resultDialog.isShowing());
		// Online, the result dialog closes itself after 2 s, and a tip takes its place for 1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(res.resultDialog.isShowing());
		assertTrue(res.tipPopup.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(res.tipPopup.isShowing());
	}
}
