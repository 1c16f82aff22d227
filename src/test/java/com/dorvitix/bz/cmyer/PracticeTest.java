/*
 * Exercises QuesActivityRe against the local Database: answering single and multiple-choice
 * questions, the rows written to t_ques_finished, t_ques_wrong, t_ques_collects and
 * t_answer_record, which question ids each "Ques" mode loads, collecting offline and online, and
 * the resume position saved on pause. Before each test, setUp opens the Database and sets
 * is_frist_in_ex to false in the "master" preferences. open builds the activity from extras and
 * drains the main looper so the pager's fragments exist before views are looked up. option finds a
 * choice by its text because positions are shuffled, and count reads results straight from the
 * tables.
 */
package com.dorvitix.bz.cmyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solnero.db.Database;
import com.solnero.exam.QuestionFragment;
import com.solnero.model.Question;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Practice in QuesActivityRe: answering, recording, each mode's question set, collecting, resuming. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
	private Database db;
	/**
	 * Holds the controller from the latest open, so pause acts on the most recently opened
	 * activity.
	 */
	private ActivityController<QuesActivityRe> controller;

	@Before
	public void setUp() {
		db = new Database(RuntimeEnvironment.getApplication());
		prefs().edit().putBoolean("is_frist_in_ex", false).commit();
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("master", 0);
	}

	private QuesActivityRe open(String ques, int sub, String... extras) {
		Intent i = new Intent().putExtra("Ques", ques).putExtra("sub", sub);
		// Extras come in key and value pairs: an all-digit value such as "3" is put as an int, any
		// other value as a string; an odd count throws ArrayIndexOutOfBoundsException.
		for (int k = 0; k < extras.length; k += 2) {
			if (extras[k + 1].matches("\\d+")) i.putExtra(extras[k], Integer.parseInt(extras[k + 1]));
			else i.putExtra(extras[k], extras[k + 1]);
		}
		controller = Robolectric.buildActivity(QuesActivityRe.class, i).setup();
		// Runs the work posted during setup, so the fragments and their views are in place on
		// return.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private List<Integer> ids(QuesActivityRe a) {
		List<Integer> l = new ArrayList<Integer>();
		// Ids in the order the activity loaded them, which for shuffled modes is the on-screen
		// order.
		for (Object q : a.questions) l.add(((Question) q).getId());
		return l;
	}

	private List<Integer> range(int from, int to) {
		List<Integer> l = new ArrayList<Integer>();
		// Both ends inclusive: range(1, 24) holds 24 ids.
		for (int i = from; i <= to; i++) l.add(i);
		return l;
	}

	private void page(QuesActivityRe a, int index) {
		a.pager.setCurrentItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View pageView(QuesActivityRe a) {
		// The fragment for the page now shown; pageView reads views from it.
		return ((QuestionFragment) a.fragments.get(a.pager.getCurrentItem())).getView();
	}

	/** The CheckBox showing the option of the given key (options are shuffled on screen). */
	private CheckBox option(QuesActivityRe a, char key) {
		Question q = (Question) a.questions.get(a.pager.getCurrentItem());
		// key - 'A' maps 'A' to 'D' onto indexes 0 to 3, so any other letter throws
		// ArrayIndexOutOfBoundsException.
		String text = new String[] { q.getOptionA(), q.getOptionB(), q.getOptionC(), q.getOptionD() }[key - 'A'];
		for (int id : new int[] { R.id.cb_option_a, R.id.cb_option_b, R.id.cb_option_c, R.id.cb_option_d }) {
			CheckBox cb = (CheckBox) pageView(a).findViewById(id);
			// Drops the two characters shown before the option text, a label and a separator,
			// before comparing.
			if (cb.getText().toString().substring(2).equals(text)) return cb;
		}
		throw new AssertionError("no option " + key);
	}

	private int count(String sql, String... args) {
		Cursor c = db.query(sql, args);
		int n = c.getCount();
		c.close();
		return n;
	}

	private void insert(String table, int quesId) {
		ContentValues v = new ContentValues();
		v.put("ques_id", quesId);
		v.put("km_id", 1);
		v.put("autocar_type", 1);
		// t_ques_finished keeps its owner in create_uid, the other tables in user_id; every row is
		// made for user "0", km_id 1 and autocar_type 1.
		v.put(table.equals("t_ques_finished") ? "create_uid" : "user_id", "0");
		db.insert(table, v);
	}

	@Test
	public void rightAndWrongSingleAnswersAreRecorded() {
		QuesActivityRe a = open("All", 1, "mode", "new");
		// Car type is unset here, and with sub 1 the set holds 24 questions.
		assertEquals("1/24", a.pageCounter.getText().toString());
		// B is the right answer to question 1.
		option(a, 'B').performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count("select * from t_ques_finished where ques_id=1 and right_count=1 and wrong_count=0"));
		assertEquals(0, count("select * from t_ques_wrong"));
		// A right answer moves the pager on by itself, from page 0 to page 1.
		assertEquals(1, a.pager.getCurrentItem());
		assertEquals("2/24", a.pageCounter.getText().toString());

		// A is wrong for question 2: the wrong count rises, a t_ques_wrong row appears, the
		// explanation is shown, and the pager stays put.
		option(a, 'A').performClick();
		assertEquals(1, count("select * from t_ques_finished where ques_id=2 and right_count=0 and wrong_count=1"));
		assertEquals(1, count("select * from t_ques_wrong where ques_id=2 and km_id=1 and user_id='0'"));
		assertEquals(View.VISIBLE, pageView(a).findViewById(R.id.rl_answer_container).getVisibility());
		assertEquals(((Question) a.questions.get(1)).getExplanation(),
				((TextView) pageView(a).findViewById(R.id.tv_question_content)).getText().toString());
		assertEquals(1, a.pager.getCurrentItem());
	}

	@Test
	public void multipleAnswerNeedsTwoKeys() {
		QuesActivityRe a = open("ANS", 4, "knowledgeType", "2");
		page(a, 1);
		// Page 1 of this set is question 32, whose answer needs both A and B.
		assertEquals(32, ((Question) a.questions.get(1)).getId());
		option(a, 'A').performClick();
		pageView(a).findViewById(R.id.btn_submit_answer).performClick();
		assertEquals("请至少选择两个答案!", ShadowToast.getTextOfLatestToast());
		// One selected key is refused with a toast, and nothing is recorded.
		assertEquals(0, count("select * from t_ques_finished"));
		option(a, 'B').performClick();
		pageView(a).findViewById(R.id.btn_submit_answer).performClick();
		assertEquals(1, count("select * from t_ques_finished where ques_id=32 and right_count=1"));
	}

	@Test
	public void thirdRightAnswerShowsGuideThenAnimation() {
		QuesActivityRe a = open("All", 1, "mode", "new");
		// Three right answers in a row: B for question 1, B for question 2, C for question 3.
		option(a, 'B').performClick();
		option(a, 'B').performClick();
		option(a, 'C').performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the third the pager stays on page 2 while the guide popup is up.
		assertEquals(2, a.pager.getCurrentItem());
		PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(guide.isShowing());
		guide.dismiss();
		// Dismissing the guide clears is_frist_show_ani, so it shows only once, and opens a second
		// popup.
		assertFalse(a.prefs.getBoolean("is_frist_show_ani", true));
		PopupWindow ani = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(ani != guide && ani.isShowing());
		// Three seconds of looper time close the second popup, and the pager then moves on to page
		// 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(ani.isShowing());
		assertEquals(3, a.pager.getCurrentItem());
	}

	@Test
	public void eachModeLoadsItsQuestions() {
		assertEquals(range(1, 24), ids(open("All", 1, "mode", "new")));
		prefs().edit().putInt("car_type", 2).commit();
		// Car type 2 gives 27 questions for sub 1 and ids 47 to 52 for sub 4.
		assertEquals(range(1, 27), ids(open("All", 1, "mode", "new")));
		assertEquals(range(47, 52), ids(open("All", 4, "mode", "new")));
		prefs().edit().putInt("car_type", 1).commit();

		List<Integer> shuffled = ids(open("Random", 1, "mode", "new"));
		// Random mode loads the same 24 ids in another order; mode "last" brings back that same
		// order.
		assertEquals(range(1, 24), new ArrayList<Integer>(new TreeSet<Integer>(shuffled)));
		assertEquals(shuffled, ids(open("Random", 1, "mode", "last")));

		assertEquals(range(8, 13), ids(open("KNOWLEDGETYPE", 1, "knowledgeType", "2")));
		// Each filter returns only its own ids, in ascending order.
		assertEquals(Arrays.asList(4, 5, 7, 10, 11, 15, 18, 22), ids(open("EX", 1, "mode", "new", "knowledgeType", "3")));
		assertEquals(Arrays.asList(31, 32, 35, 38, 41, 45), ids(open("ANS", 4, "knowledgeType", "2")));
		assertEquals(10, ids(open("ANS", 4, "knowledgeType", "1")).size());
		assertEquals(range(8, 13), ids(open("Chapter", 1, "mode", "new", "ChapterId", "2")));

		insert("t_ques_finished", 1);
		// The finished question 1 is left out of UNFINISHED.
		assertEquals(range(2, 24), ids(open("UNFINISHED", 1)));
		insert("t_ques_collects", 5);
		insert("t_ques_collects", 3);
		// Collects come back in ascending id order, though 5 was inserted before 3.
		assertEquals(Arrays.asList(3, 5), ids(open("Collects", 1, "mode", "new")));
		insert("t_ques_wrong", 2);
		insert("t_ques_wrong", 9);
		insert("t_ques_wrong", 3);
		// Question 9 belongs to chapter 2 (ids 8 to 13), so chapter 1 keeps 2 and 3, returned as 3
		// then 2.
		assertEquals(Arrays.asList(3, 2), ids(open("Mistakes", 1, "mode", "new", "ChapterId", "1")));
	}

	@Test
	public void collectAndUncollectOffline() {
		QuesActivityRe a = open("All", 1, "mode", "new");
		// Page 4 holds question 5.
		page(a, 4);
		a.findViewById(R.id.btn_collect).performClick();
		assertEquals(1, count("select * from t_ques_collects where ques_id=5 and user_id='0' and km_id=1 and autocar_type=1"));
		assertEquals("取消收藏", a.collectButton.getText().toString());
		// Opening Collects swaps controller, but a still refers to the first activity, whose
		// button is clicked again below.
		assertEquals(Arrays.asList(5), ids(open("Collects", 1, "mode", "new")));
		a.findViewById(R.id.btn_collect).performClick();
		assertEquals(0, count("select * from t_ques_collects"));
		assertEquals("添加收藏", a.collectButton.getText().toString());
	}

	@Test
	public void collectAndUncollectOnline() throws Exception {
		// Started here and stopped in finally, because this class has no @After.
		BackendServer server = BackendServer.start(0);
		server.useAsProxy();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("https://web.drivetest.example/Api/User/doAddUser").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write("account=13800000000&password=pw&nickname=u".getBytes("UTF-8"));
			String user = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("data").getString("user_id");
			// With the online flag and user id set, collecting goes through the server.
			prefs().edit().putBoolean("isOnLine", true).putString("userId", user).commit();
			QuesActivityRe a = open("All", 1, "mode", "new");
			page(a, 4);
			a.findViewById(R.id.btn_collect).performClick();
			waitFor(a, "取消收藏");
			// The "ques_collects" preference holds the collected ids as a string: "5" after
			// collecting, empty after removing.
			assertEquals("5", a.prefs.getString("ques_collects", null));
			assertEquals(1, count("select * from t_ques_collects where ques_id=5 and user_id=?", user));
			a.findViewById(R.id.btn_collect).performClick();
			waitFor(a, "添加收藏");
			assertEquals("", a.prefs.getString("ques_collects", null));
			assertEquals(0, count("select * from t_ques_collects"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void failedOnlineCollectClosesTheDialogAndSaysSo() throws Exception {
		BackendServer server = BackendServer.start(0);
		server.useAsProxy();
		// Stopped straight away, so the online collect request fails.
		server.stop();
		prefs().edit().putBoolean("isOnLine", true).putString("userId", "7").commit();
		QuesActivityRe a = open("All", 1, "mode", "new");
		for (int tap = 0; tap < 2; tap++) {
			// Reset on each round so the wait below cannot match the toast from the round before.
			ShadowToast.reset();
			a.findViewById(R.id.btn_collect).performClick();
			// The progress dialog shows on the click itself, before the request ends.
			assertTrue(a.progressDialog.isShowing());
			for (int i = 0; i < 250 && !"收藏失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertFalse(a.progressDialog.isShowing());
			assertEquals("收藏失败", ShadowToast.getTextOfLatestToast());
		}
		// tapped again after the failure: still one stored collect, not two
		assertEquals(1, count("select * from t_ques_collects where user_id=?", "7"));
	}

	private void waitFor(QuesActivityRe a, String text) throws Exception {
		// Polls the collect button's label up to 250 times, 20 ms apart, then asserts it.
		for (int i = 0; i < 250 && !text.equals(a.collectButton.getText().toString()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, a.collectButton.getText().toString());
	}

	@Test
	public void resumePositionIsSavedOnPause() {
		QuesActivityRe a = open("All", 1, "mode", "new");
		page(a, 2);
		// Pausing saves the current question, here question 3 on page 2, with prac_type 's'.
		controller.pause();
		assertEquals(1, count("select * from t_answer_record where prac_type='s' and ques_id=3 and km_id=1"));
		// The position extra counts from 1: position 3 reopens on page index 2.
		a = open("All", 1, "mode", "last", "position", "3");
		assertEquals(2, a.pager.getCurrentItem());
		assertEquals("3/24", a.pageCounter.getText().toString());

		a = open("EX", 1, "mode", "new", "knowledgeType", "2");
		page(a, 1);
		controller.pause();
		// This mode saves its position with prac_type 'tp'; page 1 holds question 9.
		assertEquals(1, count("select * from t_answer_record where prac_type='tp' and ques_id=9"));
	}

	@Test
	public void progressTabKeepsThePageAndTheBarPicksOne() {
		QuesActivityRe a = open("All", 1, "mode", "new");
		page(a, 9);
		// Tapping the counter opens a popup menu whose progress tab holds the page bar.
		a.pageCounter.performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.rb_progresssetting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing the tab leaves the pager on page 9.
		assertEquals(9, a.pager.getCurrentItem());
		((SeekBar) menu.findViewById(R.id.seekbar_page)).setProgress(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, a.pager.getCurrentItem());
		assertEquals("5/24", a.progressText.getText().toString());
		assertEquals("5/24", a.pageCounter.getText().toString());
	}
}
