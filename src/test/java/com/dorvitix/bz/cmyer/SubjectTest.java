/*
 * Robolectric tests of the subject screens: each test builds an activity with a "sub" extra,
 * clicks a view or list row, and checks the Intent the shadow activity records as started next.
 * Where a screen first asks whether to resume, the test presses a dialog button. Saved progress is
 * seeded before the screen opens, either as rows in the Database tables (t_answer_record,
 * t_ques_wrong, t_questions, t_chapters) or in the "master" shared preferences. Dialog listeners
 * and broadcasts take effect only once the main looper is idled, which is why press and several
 * tests idle before reading results.
 */
package com.dorvitix.bz.cmyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solnero.db.Database;
import com.solnero.exam.QuestionFragment;
import com.solnero.model.Question;
import com.solnero.utils.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SubjectTest {
	/**
	 * A new handle on the app database is made before each test from the Robolectric application,
	 * the same context the activities built afterwards run under.
	 */
	private Database db;

	@Before
	public void setUp() {
		db = new Database(RuntimeEnvironment.getApplication());
	}

	/**
	 * setup() creates, starts and resumes the activity. For example, open(SubActivity.class, 1)
	 * opens the page of subject 1.
	 */
	private <T extends Activity> T open(Class<T> cls, int sub) {
		return Robolectric.buildActivity(cls, new Intent().putExtra("sub", sub)).setup().get();
	}

	/**
	 * Returns the Intent the click started, or null when the click started nothing, as when it
	 * shows a dialog first. Each call takes that Intent off the shadow's queue, so a later call
	 * sees only newer starts.
	 */
	private Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * A missing "sub" extra reads as 0, so this check cannot tell subject 0 from no subject.
	 */
	private void assertOpens(Intent i, Class cls, int sub) {
		assertEquals(cls.getName(), i.getComponent().getClassName());
		assertEquals(sub, i.getIntExtra("sub", 0));
	}

	/** Presses a button of the dialog on screen; its listener runs through the main looper. */
	private void press(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Seeds one saved-progress row for car type 1 and user id "0". As the tests below use it,
	 * prac_type "s" marks sequential practice, "0" a chapter and "tp" strengthen practice.
	 */
	private void record(int km, String pracType, int chapterId, int quesId) {
		ContentValues v = new ContentValues();
		v.put("ques_id", quesId);
		v.put("km_id", km);
		v.put("autocar_type", 1);
		v.put("chapter_id", chapterId);
		v.put("create_uid", "0");
		v.put("prac_type", pracType);
		db.insert("t_answer_record", v);
	}

	/** The first chapter subject 1 lists for car type 1 (one is added if the bank has none). */
	private int firstChapter() {
		// Taking the lowest id first makes repeated calls return the same chapter as long as no
		// lower id is added.
		Cursor c = db.query("select id from t_chapters where kemu_num=1 and autocar_type=1 order by id", null);
		int id = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		// A value of -1 marks an empty result. Row 9001 is then inserted so the chapter and
		// mistakes tests still have a chapter to list.
		if (id < 0) {
			db.getWritableDatabase().execSQL("insert into t_chapters(id,kemu_num,autocar_type,name) values(9001,1,1,'章')");
			id = 9001;
		}
		return id;
	}

	@Test
	public void everyEntryOpensItsScreenForTheSubject() {
		// No active network is reported before the home screen opens, and the looper is idled so
		// its posted start-up work has run before the click.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The home entry for subject 4 has to start SubActivity with sub=4. That same Intent then
		// builds the subject page, so the title check proves the extra was read.
		Intent fromHome = click(home, R.id.layoutItem_sub4);
		assertOpens(fromHome, SubActivity.class, 4);
		SubActivity a = Robolectric.buildActivity(SubActivity.class, fromHome).setup().get();
		assertEquals("科目四", ((TextView) a.findViewById(R.id.title)).getText().toString());
		// All the following clicks are on one page, and click takes one started Intent per call,
		// so each assertion sees the Intent of its own click. Sequential, random and favourites
		// share QuesActivityRe and differ only in "Ques", all in "new" mode since no progress was
		// seeded.
		Intent i = click(a, R.id.sub_sequence);
		assertOpens(i, QuesActivityRe.class, 4);
		assertEquals("All", i.getStringExtra("Ques"));
		assertEquals("new", i.getStringExtra("mode"));
		i = click(a, R.id.sub_random);
		assertEquals("Random", i.getStringExtra("Ques"));
		assertEquals("new", i.getStringExtra("mode"));
		assertOpens(click(a, R.id.sub_chapter), ChapterActivity.class, 4);
		assertOpens(click(a, R.id.sub_strengthen), ShareStrengThenActivity.class, 4);
		assertOpens(click(a, R.id.sub_exam), SimulationActivity.class, 4);
		assertOpens(click(a, R.id.sub_mistakes), ErrorClassificationActivity.class, 4);
		i = click(a, R.id.sub_collects);
		assertOpens(i, QuesActivityRe.class, 4);
		assertEquals("Collects", i.getStringExtra("Ques"));
		assertEquals("new", i.getStringExtra("mode"));
		// The signs entry is checked by class and asset path only, not by subject.
		i = click(a, R.id.sub_signs);
		assertEquals(SignsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("jiaotongbiaozhi/jtbz", i.getStringExtra("url"));
	}

	@Test
	public void rankingAsksForLoginWhenOffline() {
		// With no isOnLine flag set, ranking shows a dialog instead of starting a screen (hence
		// null), and its positive button leads to login.
		SubActivity a = open(SubActivity.class, 1);
		assertNull(click(a, R.id.sub_rank));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// commit writes synchronously, so the very next click already sees the user online and
		// goes straight to the ranking screen of subject 1.
		a.getSharedPreferences("master", Context.MODE_PRIVATE).edit().putBoolean("isOnLine", true).commit();
		assertOpens(click(a, R.id.sub_rank), PhbActivity.class, 1);
	}

	@Test
	public void sequentialPracticeResumesFromSavedQuestion() {
		// Saved question 57 of sequential practice for subject 1 makes the entry ask first. The
		// negative button resumes with mode "last" and the saved id passed as "position".
		record(1, "s", 0, 57);
		SubActivity a = open(SubActivity.class, 1);
		assertNull(click(a, R.id.sub_sequence));
		press(AlertDialog.BUTTON_NEGATIVE);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("last", i.getStringExtra("mode"));
		assertEquals("All", i.getStringExtra("Ques"));
		assertEquals(57, i.getIntExtra("position", 0));
		// asked once: the next time it starts from the beginning
		assertEquals("new", click(a, R.id.sub_sequence).getStringExtra("mode"));
	}

	@Test
	public void randomPracticeOffersSavedOrder() {
		SubActivity a = open(SubActivity.class, 1);
		// The saved order is written after the page is set up, and the click still finds it, so it
		// is read at click time rather than during setup.
		a.getSharedPreferences("master", Context.MODE_PRIVATE).edit().putString("ranom_1_1", "3,1,2").commit();
		assertNull(click(a, R.id.sub_random));
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("last", shadowOf(a).getNextStartedActivity().getStringExtra("mode"));
		click(a, R.id.sub_random);
		// A second click shows the dialog again, so resuming did not clear the saved order. The
		// neutral button then starts over in "new" mode.
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("new", shadowOf(a).getNextStartedActivity().getStringExtra("mode"));
	}

	@Test
	public void loginBroadcastClosesSubjectPage() {
		SubActivity a = open(SubActivity.class, 1);
		// The login action broadcast only reaches the page's receiver once the looper is idled,
		// after which the subject page is finishing.
		a.sendBroadcast(new Intent("com.solnero.login"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void chapterResumeDialog() {
		int chapter = firstChapter();
		// The saved question 9 in the chosen chapter makes clicking list row 0 ask first. Resuming
		// carries the chapter id and the saved question id.
		record(1, "0", chapter, 9);
		ChapterActivity a = open(ChapterActivity.class, 1);
		ListView list = (ListView) a.findViewById(R.id.list);
		assertTrue(list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		press(AlertDialog.BUTTON_NEGATIVE);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("Chapter", i.getStringExtra("Ques"));
		assertEquals("last", i.getStringExtra("mode"));
		assertEquals(chapter, i.getIntExtra("ChapterId", 0));
		assertEquals(9, i.getIntExtra("ques_id", 0));
		// As with sequential practice, the second click no longer asks and starts in "new" mode.
		list.performItemClick(null, 0, 0);
		assertEquals("new", shadowOf(a).getNextStartedActivity().getStringExtra("mode"));
	}

	@Test
	public void shareOpensStrengthenPractice() {
		// The share button forwards to the strengthen screen for the same subject and finishes the
		// share screen.
		ShareStrengThenActivity s = open(ShareStrengThenActivity.class, 4);
		s.findViewById(R.id.btnWechat).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertOpens(shadowOf(s).getNextStartedActivity(), StrengThenActivity.class, 4);
		assertTrue(s.isFinishing());

		StrengThenActivity a = open(StrengThenActivity.class, 4);
		ListView items = (ListView) a.findViewById(R.id.list_items);
		// List rows map to a question kind and a knowledgeType: row 1 of list_items gives "EX"
		// with 1, row 6 gives "ANS" with 2, and row 2 of list_category gives "KNOWLEDGETYPE" with
		// 3.
		items.performItemClick(null, 1, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertOpens(i, QuesActivityRe.class, 4);
		assertEquals("EX", i.getStringExtra("Ques"));
		assertEquals("new", i.getStringExtra("mode"));
		assertEquals(1, i.getIntExtra("knowledgeType", 0));
		items.performItemClick(null, 6, 0);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals("ANS", i.getStringExtra("Ques"));
		assertEquals(2, i.getIntExtra("knowledgeType", 0));
		((ListView) a.findViewById(R.id.list_category)).performItemClick(null, 2, 0);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals("KNOWLEDGETYPE", i.getStringExtra("Ques"));
		assertEquals(3, i.getIntExtra("knowledgeType", 0));
	}

	@Test
	public void strengthenResumesSavedQuestion() {
		// Saved question 33 of subject 4 under prac_type "tp" makes row 2 show a resume dialog
		// instead of starting at once. Resuming keeps knowledgeType 2 and passes the saved id.
		record(4, "tp", 0, 33);
		StrengThenActivity a = open(StrengThenActivity.class, 4);
		((ListView) a.findViewById(R.id.list_items)).performItemClick(null, 2, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		press(AlertDialog.BUTTON_NEGATIVE);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("last", i.getStringExtra("mode"));
		assertEquals(33, i.getIntExtra("ques_id", 0));
		assertEquals(2, i.getIntExtra("knowledgeType", 0));
	}

	@Test
	public void mistakesOfAChapterCountedAndOpened() {
		int chapter = firstChapter();
		// q is reused, so each put of "id" replaces the previous one while chapter and answer stay
		// the same.
		ContentValues q = new ContentValues();
		for (int id = 900001; id <= 900002; id++) {
			q.put("id", id);
			q.put("chapter_id", chapter);
			q.put("ques_answer", "A");
			db.insert("t_questions", q);
		}
		// Each row is {question, subject, user}. For subject 1 and user "0" only the first three
		// rows count, with question 900002 twice, so the expected count of 2 means distinct
		// questions. The user-"7" and subject-4 rows do not add to it.
		Object[][] wrong = { { 900001, 1, "0" }, { 900002, 1, "0" }, { 900002, 1, "0" }, { 900001, 1, "7" }, { 900001, 4, "0" } };
		for (Object[] w : wrong) {
			ContentValues v = new ContentValues();
			v.put("ques_id", (Integer) w[0]);
			v.put("km_id", (Integer) w[1]);
			v.put("user_id", (String) w[2]);
			v.put("autocar_type", 1);
			db.insert("t_ques_wrong", v);
		}
		ErrorClassificationActivity a = open(ErrorClassificationActivity.class, 1);
		ListView list = (ListView) a.findViewById(R.id.list);
		int pos = 0;
		while (a.chapterAdapter.getChapter(pos).getId() != chapter) pos++;
		TextView count = (TextView) a.chapterAdapter.getView(pos, null, list).findViewById(R.id.chapter_count);
		assertEquals("2", count.getText().toString());
		list.performItemClick(null, pos, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertOpens(i, QuesActivityRe.class, 1);
		assertEquals("Mistakes", i.getStringExtra("Ques"));
		assertEquals(chapter, i.getIntExtra("ChapterId", 0));
		// The click also stores the position as selected, and opening the started Intent loads
		// exactly the two mistaken questions.
		assertEquals(pos, a.selectedPosition);
		assertEquals(2, Robolectric.buildActivity(QuesActivityRe.class, i).setup().get().questions.size());
	}

	@Test
	public void multipleChoiceWithThreeOptionsIsJudged() {
		RuntimeEnvironment.getApplication().getSharedPreferences("master", 0).edit().putBoolean("is_frist_in_ex", false).commit();
		// Blanking question 32's fourth option leaves it with three options. It is expected as
		// page 1 of the ANS list opened below.
		db.getWritableDatabase().execSQL("update t_questions set option_num4='', ques_option4='' where id=32");
		QuesActivityRe a = Robolectric.buildActivity(QuesActivityRe.class,
				new Intent().putExtra("Ques", "ANS").putExtra("sub", 4).putExtra("knowledgeType", 2)).setup().get();
		a.pager.setCurrentItem(1);
		// Idling lets the pager create the fragment for page 1, so its view exists before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		View page = ((QuestionFragment) a.fragments.get(1)).getView();
		for (int id : new int[] { R.id.cb_option_a, R.id.cb_option_b, R.id.cb_option_c }) {
			page.findViewById(id).performClick();
		}
		page.findViewById(R.id.btn_submit_answer).performClick();	// ABC against AB
		// Checking all three options against a two-letter answer counts as wrong. The expected
		// result is one t_ques_finished row with wrong_count 1, with the answer area shown.
		Cursor c = db.query("select * from t_ques_finished where ques_id=32 and wrong_count=1", null);
		assertEquals(1, c.getCount());
		c.close();
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_answer_container).getVisibility());
	}

	@Test
	public void questionPagesSurviveRotation() {
		App app = (App) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("master", 0).edit().putBoolean("is_frist_in_ex", false).commit();
		app.setQuestions(app.getQuestions(1, 1));	// what a handed-in exam leaves for the review
		// The exam, the random practice and the answer check are each re-created. For the first
		// two the first question id is also compared, because drawing new questions on re-creation
		// would put different questions behind the restored pages.
		ActivityController<SimulationActivity> exam = Robolectric.buildActivity(SimulationActivity.class, new Intent().putExtra("sub", 1)).setup();
		int first = ((Question) exam.get().questions.get(0)).getId();
		assertSamePageAfterRotation(exam, R.id.exam_pager, R.id.txtTitle);
		assertEquals(first, ((Question) exam.get().questions.get(0)).getId());	// answers are judged against the pages shown
		ActivityController<QuesActivityRe> practice = Robolectric.buildActivity(QuesActivityRe.class,
				new Intent().putExtra("Ques", "Random").putExtra("sub", 1).putExtra("mode", "new")).setup();
		first = ((Question) practice.get().questions.get(0)).getId();
		assertSamePageAfterRotation(practice, R.id.ques_pager, R.id.tv_question_title);
		assertEquals(first, ((Question) practice.get().questions.get(0)).getId());
		// The switch button is clicked, but the check screen is built separately with sub=1, since
		// the Intent it started is not read here.
		practice.get().findViewById(R.id.btn_switch_ans_model).performClick();
		assertSamePageAfterRotation(Robolectric.buildActivity(CheckAnswerActivity.class, new Intent().putExtra("sub", 1)).setup(),
				R.id.myviewpage, R.id.question_header);
	}

	/** The first page's title, read again from the page the system restores after re-creating the screen. */
	private void assertSamePageAfterRotation(ActivityController<? extends FragmentActivity> c, int pagerId, int titleId) {
		shadowOf(Looper.getMainLooper()).idle();
		// The tag is the one FragmentPagerAdapter gives the fragment at position 0. The fragment
		// manager restores fragments under their tags after recreate, so the second read comes
		// from the restored page.
		String tag = "android:switcher:" + pagerId + ":0";
		String title = ((TextView) c.get().getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(titleId)).getText().toString();
		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment page = c.get().getSupportFragmentManager().findFragmentByTag(tag);
		assertEquals(title, ((TextView) page.getView().findViewById(titleId)).getText().toString());
	}
}
