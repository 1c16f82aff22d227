/*
 * Drives the login, registration, password-reset, sync, ranking and feedback screens against a
 * local BackendServer that each test starts before it and stops after it. Tests act on the UI
 * through Robolectric, then check results in three places: the latest toast, the "master" shared
 * preferences, and the server's own state, which post reads back as a separate client would. The
 * app's requests finish on other threads, so waitFor polls a condition while draining the main
 * looper to let their posted callbacks run. addUser and exam seed the server before a screen is
 * opened.
 */
package com.dorvitix.bz.cmyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solnero.bean.RankEntry;
import com.solnero.db.Database;
import com.solnero.exam.FeedbackFragment;
import com.solnero.model.Question;
import com.solnero.utils.ScreenUtils;
import com.solnero.utils.UrlUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	private BackendServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 is passed to start, and useAsProxy is called before any activity is built, so
		// requests made from the first screen onward already find this server in place.
		server = BackendServer.start(0);
		server.useAsProxy();
	}

	@After
	public void stopServer() {
		// Runs after failing tests too, so a failed assertion still shuts the server down.
		server.stop();
	}

	private SharedPreferences prefs() {
		// Mode 0 is private; this is the file the assertions read login state and sync times from.
		return RuntimeEnvironment.getApplication().getSharedPreferences("master", 0);
	}

	/** A request of the test's own (as another device or the user's mailbox would see it). */
	private JSONObject post(String path, String body) throws Exception {
		// The body is written as form text with no content type set; a status of 400 or above
		// makes getInputStream throw, which fails the calling test.
		HttpURLConnection c = (HttpURLConnection) new URL("https://web.drivetest.example" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	private String addUser(String account, String nickname) throws Exception {
		// The nickname is URL-encoded because it may be non-ASCII; the account goes in raw, so
		// callers pass digits or plain addresses. The result is the string at data.user_id.
		return post("/Api/User/doAddUser", "account=" + account + "&password=pw&nickname=" + UrlUtils.encode(nickname))
				.getJSONObject("data").getString("user_id");
	}

	private void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 250 tries 20 ms apart, about 5 seconds; each idle runs what background work
		// posted to the main thread.
		for (int i = 0; i < 250 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more after the loop, so a timeout fails here as an assertion.
		assertTrue(condition.call());
	}

	private void waitForToast(String text) throws Exception {
		// Only the most recent toast is compared, so a later toast with other text hides an
		// earlier match.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void type(Object view, int id, String text) {
		// The target must be an Activity or a Dialog (anything else throws ClassCastException),
		// and the id must name an EditText.
		EditText edit = (EditText) (view instanceof Activity ? ((Activity) view).findViewById(id) : ((Dialog) view).findViewById(id));
		edit.setText(text);
	}

	private LoginActivity login(String account, String password) {
		// setup() runs create, start and resume, so the views exist; the fields are set directly,
		// and the click starts checking and the request without waiting for them.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.accountInput.setText(account);
		a.passwordInput.setText(password);
		a.findViewById(R.id.btn_login).performClick();
		return a;
	}

	@Test
	public void loginSavesUserAndTellsHome() throws Exception {
		String id = addUser("13800138000", "小明");
		LoginActivity a = login("13800138000", "pw");
		// The activity finishing is the sign that the server accepted the login.
		waitFor(() -> a.isFinishing());
		assertTrue(prefs().getBoolean("isOnLine", false));
		assertEquals(id, prefs().getString("userId", ""));
		assertEquals("小明", prefs().getString("userName", ""));
		assertEquals("pw", prefs().getString("passWord", ""));
		assertEquals("13800138000", prefs().getString("userAccount", ""));
		assertFalse(prefs().getBoolean("is_qq_login", true));
		// The broadcast with this action is what tells the home screen a user signed in.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "com.solnero.login".equals(i.getAction())));
		// A fresh LoginActivity fills its account box from what the login stored.
		assertEquals("13800138000", Robolectric.buildActivity(LoginActivity.class).setup().get().accountInput.getText().toString());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		addUser("a@b.com", "a");
		LoginActivity a = login("a@b.com", "wrong");
		waitForToast("密码错误");
		// A refused login leaves the screen open, its loading dialog closed and the online flag
		// unset.
		assertFalse(a.isFinishing());
		assertFalse(a.loginDialog.isShowing());
		assertFalse(prefs().getBoolean("isOnLine", false));
	}

	@Test
	public void loginChecksInputFirst() {
		// Each of these checks shows its toast synchronously, before any request, so no waiting is
		// needed; a password of one space counts as empty.
		login("", "x");
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		login("12345", "x");
		assertEquals("手机或邮箱格式不正确!", ShadowToast.getTextOfLatestToast());
		LoginActivity a = login("13800138000", " ");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// Still null, so no login request was started for any of the three attempts.
		assertNull(a.loginDialog);
		// show-password box; the QQ stand-in always cancels
		a.findViewById(R.id.cb_show_password).performClick();
		// Clicking the box shows the password as plain text.
		assertTrue(a.passwordInput.getTransformationMethod() instanceof android.text.method.HideReturnsTransformationMethod);
		a.findViewById(R.id.btn_qq_login).performClick();
		assertEquals("QQ授权已取消", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * p1 and p2 go into the two password fields, so unequal values exercise the mismatch check.
	 */
	private RegisterActivity register(String account, String nick, String p1, String p2) {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.edt_account, account);
		type(a, R.id.edt_nickname, nick);
		type(a, R.id.edt_password, p1);
		type(a, R.id.edt_password2, p2);
		a.findViewById(R.id.btn_register).performClick();
		return a;
	}

	@Test
	public void registerThenLoginAndDuplicateRefused() throws Exception {
		// Unequal passwords are refused on the device before anything is sent.
		register("13700000000", "小红", "pw1", "pw2");
		assertEquals("两次输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		RegisterActivity a = register("13700000000", "小红", "pw1", "pw1");
		waitFor(() -> a.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Asked directly of the server: status 1 confirms the new account exists with password
		// pw1.
		assertEquals(1, post("/Api/User/doUserLogin", "account=13700000000&password=pw1").getInt("status"));
		// The same account again is refused by the server, and the screen stays open.
		RegisterActivity b = register("13700000000", "other", "x", "x");
		waitForToast("该账号已被注册");
		assertFalse(b.isFinishing());
	}

	@Test
	public void resetPasswordWithCode() throws Exception {
		addUser("13600000000", "u");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.tv_forgot_password).performClick();
		// The link opens a choice dialog; its negative button is the one that leads to the reset
		// dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Lets the reset dialog finish showing before its fields are used.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog reset = a.resetPasswordDialog;
		assertTrue(reset.isShowing());
		type(reset, R.id.et_reset_account, "13600000000");
		Button send = (Button) reset.findViewById(R.id.btn_send_code);
		send.performClick();
		waitForToast("验证码已发送");
		// After sending, the button is disabled and shows a countdown.
		assertFalse(send.isEnabled());
		assertTrue(send.getText().toString().endsWith("秒后重新获取"));
		// the code as the user's phone receives it (the stand-in hands out a fresh one)
		String code = post("/Api/User/sendVerifiCode", "account=13600000000").getJSONObject("data").getString("code");
		// Picks whichever of two fixed codes differs from the real one, so the first confirm
		// always carries a wrong code.
		type(reset, R.id.et_verify_code, "000000".equals(code) ? "111111" : "000000");
		type(reset, R.id.et_new_password, "new");
		reset.findViewById(R.id.btn_reset_confirm).performClick();
		waitForToast("验证码错误");
		assertTrue(reset.isShowing());
		// The code from the later request is accepted, and the reset then closes both dialogs.
		type(reset, R.id.et_verify_code, code);
		reset.findViewById(R.id.btn_reset_confirm).performClick();
		waitForToast("密码修改成功");
		assertFalse(reset.isShowing());
		assertFalse(a.loadingDialog.isShowing());
		assertEquals(1, post("/Api/User/doUserLogin", "account=13600000000&password=new").getInt("status"));
	}

	@Test
	public void syncUploadsGuestRecordsAndStoresServerRecords() throws Exception {
		String id = addUser("13500000000", "u");
		// The server already holds an exam record of 95 for this user before the device logs in.
		exam(id, 95, "2014-08-01 10:00:00");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// a question answered wrong before logging in
		Database db = new Database(RuntimeEnvironment.getApplication());
		ContentValues wrong = new ContentValues();
		wrong.put("ques_id", 7);
		// User id "0" marks a row saved while nobody is logged in.
		wrong.put("user_id", "0");
		wrong.put("autocar_type", 1);
		db.insert("t_ques_wrong", wrong);
		login("13500000000", "pw");
		// All five flags must be set, one per synced table, before the results are checked.
		waitFor(() -> home.questFinishedSynced && home.questWrongSynced && home.questCollectsSynced && home.examRecordSynced
				&& home.answerRecordSynced);
		assertFalse(home.loadingDialog.isShowing());
		assertEquals(1, count(db, "select * from t_ques_wrong where ques_id=7 and user_id=?", id));
		// The guest row is moved to the user, not copied: one row under the id, none left under
		// "0".
		assertEquals(0, count(db, "select * from t_ques_wrong where user_id=?", "0"));
		assertEquals(1, count(db, "select * from t_exam_record where right_num=95 and user_id=?", id));
		JSONObject times = post("/Api/Update/getUpdateTime", "user_id=" + id + "&tables=ques_wrong").getJSONObject("data");
		// The stored value for ques_wrong matches the server's update time for that table,
		// recording when it was last synced.
		assertEquals(times.getString("ques_wrong"), prefs().getString("ques_wrong", ""));
		// Sends no rows and no time; the reply's rows string shows the guest answer reached the
		// server, with ids quoted as strings.
		String onServer = post("/Api/Update/readClientData", "time=&table=ques_wrong&data=[]&user_id=" + id).getJSONObject("data").getString("rows");
		assertTrue(onServer.contains("\"ques_id\":\"7\""));
		// a later sync with nothing new closes its dialog too
		home.syncFromServer();
		waitFor(() -> !home.loadingDialog.isShowing());

		// question 1 answered wrong while signed in, then a fresh install and a new sign-in bring it back
		prefs().edit().putBoolean("is_frist_in_ex", false).commit();
		QuesActivityRe practice = Robolectric.buildActivity(QuesActivityRe.class,
				new Intent().putExtra("Ques", "All").putExtra("sub", 1).putExtra("mode", "new")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View page = ((Fragment) practice.fragments.get(0)).getView();
		// Options are shuffled on screen, so the box whose text ends with question 1's option A is
		// found by text and clicked; A is a wrong answer to question 1.
		for (int box : new int[] { R.id.cb_option_a, R.id.cb_option_b, R.id.cb_option_c, R.id.cb_option_d }) {
			TextView option = (TextView) page.findViewById(box);
			if (option.getText().toString().endsWith("、" + ((Question) practice.questions.get(0)).getOptionA()))
				option.performClick();
		}
		// Waits until the wrong answer made while signed in has reached the server.
		waitFor(() -> post("/Api/Update/readClientData", "time=&table=ques_wrong&data=[]&user_id=" + id).getJSONObject("data")
				.getString("rows").contains("\"ques_id\":\"1\""));
		// Clearing all five local tables and every preference, login and sync times included,
		// makes the device look like a fresh install.
		for (String table : new String[] { "t_ques_finished", "t_ques_wrong", "t_ques_collects", "t_answer_record", "t_exam_record" })
			db.delete(table, null, null);
		prefs().edit().clear().commit();
		HomeActivity fresh = Robolectric.buildActivity(HomeActivity.class).setup().get();
		login("13500000000", "pw");
		// After the new login, the wrong answer comes back from the server into the local table.
		waitFor(() -> fresh.questWrongSynced && count(db, "select * from t_ques_wrong where ques_id=1 and user_id=?", id) == 1);
	}

	private int count(Database db, String sql, String arg) {
		// The number of rows the query returns for its single argument.
		return db.query(sql, new String[] { arg }).getCount();
	}

	/** An exam record stored on the server, as another device syncs it. */
	private void exam(String id, int right, String time) throws Exception {
		// One exam_record row with a right_num score, spend time and creation time, encoded as a
		// one-element JSON array.
		String row = new JSONObject().put("km_id", "1").put("autocar_type", "1").put("right_num", right).put("spend_time", "08:20")
				.put("create_time", time).toString();
		// Uploaded as a device would, with an empty time, so the server stores it for this user.
		post("/Api/Update/readClientData", "time=&table=exam_record&user_id=" + id + "&data=" + UrlUtils.encode("[" + row + "]"));
	}

	@Test
	public void rankingTabsFromExamRecords() throws Exception {
		// Two records dated now and one on an old date: today's and this month's tabs should hold
		// two users, the overall tab three.
		exam(addUser("13100000000", "甲"), 90, ScreenUtils.getCurrentTime());
		exam(addUser("13200000000", "乙"), 98, ScreenUtils.getCurrentTime());
		exam(addUser("13300000000", "丙"), 99, "2014-08-01 10:00:00");
		// Car type 1 matches the autocar_type of the uploaded rows.
		prefs().edit().putInt("car_type", 1).commit();
		PhbActivity a = Robolectric.buildActivity(PhbActivity.class, new Intent().putExtra("sub", 1)).setup().get();
		waitFor(() -> a.dayLoaded && a.listView.getAdapter() != null);
		assertEquals("今日排行榜", a.rankView.getText().toString());
		assertEquals(2, a.listView.getAdapter().getCount());
		// The highest score today, 98, comes first.
		assertEquals("乙", ((RankEntry) a.listView.getAdapter().getItem(0)).getUserInfo());
		assertFalse(a.progressDialog.isShowing());
		a.findViewById(R.id.total_radio).performClick();
		waitFor(() -> a.totalLoaded && a.listView.getAdapter().getCount() == 3);
		// The old 99 outranks both of today's records on the overall tab.
		assertEquals("丙", ((RankEntry) a.listView.getAdapter().getItem(0)).getUserInfo());
		assertEquals("全部排行榜", a.rankView.getText().toString());
		a.findViewById(R.id.month_radio).performClick();
		waitFor(() -> a.monthLoaded && a.listView.getAdapter().getCount() == 2);
		// a loaded tab is shown again without asking the server
		a.findViewById(R.id.day_radio).performClick();
		// Checked straight after the click with no waiting, so the list must come from the cached
		// day results.
		assertEquals(2, a.listView.getAdapter().getCount());
		View row = a.listView.getAdapter().getView(0, null, a.listView);
		// The score is shown with a suffix after the number, here 98.
		assertEquals("98分", ((TextView) row.findViewById(R.id.rank_score)).getText().toString());
	}

	@Test
	public void feedbackFromHomeMenu() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The feedback screen is put in place directly instead of through the menu.
		home.switchFragment(new FeedbackFragment());
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.btnFeedbackSubmit).performClick();
		// Empty content is refused on the device, so its toast is there at once.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		type(home, R.id.etContent, "题目有误");
		type(home, R.id.etQQ, "12345");
		home.findViewById(R.id.btnFeedbackSubmit).performClick();
		// With content and a contact filled in, the toast comes only after the server answers.
		waitForToast("提交成功");
	}
}
