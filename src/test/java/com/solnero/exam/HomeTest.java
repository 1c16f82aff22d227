/*
 * Robolectric tests of the home screen and what it leads to: side menu, region, sign-in and user
 * centre, version check, question download, articles, web pages, and leaving with back. Offline
 * tests report no active network. Tests that need the backend start BackendServer on a free port
 * and route HTTP through it, and tearDown stops it and clears the proxy properties. Work on
 * background threads is awaited with waitFor, which polls a condition while idling the main
 * looper, while plain clicks are followed by a single idle. State is written into the "master"
 * preferences and Database tables before the screen reads it.
 */
package com.solnero.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvitix.bz.cmyer.AboutActivity;
import com.dorvitix.bz.cmyer.BeforeActivity;
import com.dorvitix.bz.cmyer.HomeActivity;
import com.dorvitix.bz.cmyer.LoginActivity;
import com.dorvitix.bz.cmyer.QuesActivityRe;
import com.dorvitix.bz.cmyer.R;
import com.dorvitix.bz.cmyer.WebViewActivity;
import com.solnero.citylist.CityListActivity;
import com.solnero.db.Database;
import com.solnero.utils.App;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * The server is set only by tests that need the backend and stays null otherwise, which is how
	 * tearDown knows whether there is anything to stop.
	 */
	private BackendServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
			// The JVM proxy properties are cleared so later tests in the same JVM do not send HTTP
			// to a stopped server.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("master", Context.MODE_PRIVATE);
	}

	private void noNetwork() {
		Context c = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until background tasks have posted their results. */
	private void waitFor(BooleanSupplier done) throws Exception {
		// Checking once before the first sleep returns at once when the condition already holds.
		// After that it polls up to 500 times 20 ms, about ten seconds plus idling time, and fails
		// the test if the condition never holds.
		boolean ok = done.getAsBoolean();
		for (int i = 0; i < 500 && !ok; i++) {
			Thread.sleep(20);
			idle();
			ok = done.getAsBoolean();
		}
		assertTrue(ok);
	}

	private HomeActivity home() {
		// Idling after setup lets messages posted during start-up run before the test looks at the
		// screen.
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		return a;
	}

	private Fragment content(HomeActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private void tap(HomeActivity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private String text(HomeActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void sideMenuEntriesOpenTheirScreens() {
		// The side menu starts hidden and the drawer button shows it. Each menu entry swaps the
		// fragment in content_frame, hides the menu and marks its own entry selected, while user
		// and about start activities instead. With no user stored, the name shows the signed-out
		// text.
		noNetwork();
		HomeActivity a = home();
		assertTrue(content(a) instanceof HomeMenuFragment);
		View menu = a.findViewById(R.id.menu_frame_container);
		assertEquals(View.GONE, menu.getVisibility());
		tap(a, R.id.menuDrawer);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals("未登录", text(a, R.id.side_menu_user_name));
		tap(a, R.id.side_menu_region);
		assertTrue(content(a) instanceof RegionFragment);
		assertEquals(View.GONE, menu.getVisibility());
		assertTrue(a.findViewById(R.id.side_menu_region).isSelected());
		tap(a, R.id.side_menu_feedback);
		assertTrue(content(a) instanceof FeedbackFragment);
		tap(a, R.id.side_menu_home);
		assertTrue(content(a) instanceof HomeMenuFragment);
		tap(a, R.id.side_menu_user);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		tap(a, R.id.side_menu_about);
		assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void regionChangeComesBackThroughCode300() {
		noNetwork();
		// Region and car type are read from preferences when the region page opens, and picking
		// car type 3 writes 3 back at once. The city list is started for a result, and result code
		// 300 with a "region" extra updates preferences, the page and the side menu label.
		prefs().edit().putString("region", "北京").putInt("car_type", 1).commit();
		HomeActivity a = home();
		tap(a, R.id.side_menu_region);
		assertEquals("北京", text(a, R.id.region_name));
		assertTrue(a.findViewById(R.id.region_car_type1).isSelected());
		tap(a, R.id.region_car_type3);
		assertEquals(3, prefs().getInt("car_type", 0));
		assertTrue(a.findViewById(R.id.region_car_type3).isSelected());
		tap(a, R.id.region_change);
		org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CityListActivity.class.getName(), req.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(req.intent, 300, new Intent().putExtra("region", "广东"));
		idle();
		assertEquals("广东", prefs().getString("region", ""));
		assertEquals("广东", text(a, R.id.region_name));
		assertEquals("广东", text(a, R.id.side_menu_region_name));
	}

	/**
	 * Takes alternating column and value arguments, and each value is stored as its string form.
	 * For example, row(db, "t_chapters", "id", 9001) puts "9001" into id.
	 */
	private void row(Database db, String table, Object... kv) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2) {
			v.put((String) kv[i], kv[i + 1] + "");
		}
		db.insert(table, v);
	}

	@Test
	public void loginFromTheSideMenuReturnsToTheUserCentreWithTheDatabaseNumbers() throws Exception {
		noNetwork();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity a = home.get();
		idle();
		Database db = new Database(a);
		// a chapter and a question of each subject, so both totals are known to be > 0
		for (int km : new int[] { 1, 4 }) {
			row(db, "t_chapters", "id", 9000 + km, "kemu_num", km, "autocar_type", 1);
			row(db, "t_questions", "id", 900000 + km, "autocar_type", 1, "chapter_id", 9000 + km);
		}
		// Three finished questions of subject 1 for user 5, with question 2 also wrong, give 2
		// right, 1 wrong and the total minus 3 not done. Subject 4 has no wrong rows, hence 0.
		for (int i = 1; i <= 3; i++) {
			row(db, "t_ques_finished", "ques_id", i, "km_id", 1, "autocar_type", 1, "create_uid", 5);
		}
		row(db, "t_ques_wrong", "ques_id", 2, "km_id", 1, "autocar_type", 1, "user_id", 5);
		// the user signs in from the side menu while the network is gone: the sync dialog must still close
		tap(a, R.id.side_menu_user);
		// The home screen is paused while the sign-in is stored and broadcast, as if another
		// screen were in front. It is idled before resume, so the broadcast is handled while
		// paused.
		home.pause();
		prefs().edit().putBoolean("isOnLine", true).putString("userId", "5").putString("userName", "小王").putInt("car_type", 1).commit();
		a.sendBroadcast(new Intent("com.solnero.login"));
		idle();
		home.resume();
		idle();
		assertEquals("小王", text(a, R.id.side_menu_user_name));
		assertTrue(content(a) instanceof UserCenterFragment);
		// No progress dialog may be left open even though the network is gone.
		assertFalse(loading());
		App app = App.getInstance();
		// App is given the same selection first, so getQuestionTotal yields the total that the
		// unanswered text is expected to subtract from.
		app.selectSubject(1, 1);
		int total = app.getQuestionTotal();
		assertEquals("小王", text(a, R.id.userpoint));
		assertEquals("做对2题", text(a, R.id.correct_count_one));
		assertEquals("做错1题", text(a, R.id.wrong_count_one));
		assertEquals("未做" + (total - 3) + "题", text(a, R.id.unanswered_count_one));
		assertEquals("做错0题", text(a, R.id.wrong_count_two));
		// Logging out clears the online flag and returns the side menu name to the signed-out
		// text.
		tap(a, R.id.logout);
		assertFalse(prefs().getBoolean("isOnLine", true));
		assertEquals("未登录", text(a, R.id.side_menu_user_name));
	}

	/** The message of the version dialog on screen, which is then closed; null if none. */
	private String versionDialog() {
		// ProgressDialog is a subclass of AlertDialog, so it is skipped to find the message
		// dialog. Dismissing the found dialog lets the next call find a newer one instead of the
		// same one again.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
				d.dismiss();
				return shadowOf((AlertDialog) d).getMessage().toString();
			}
		}
		return null;
	}

	private boolean loading() {
		// Only the latest dialog is checked, so a progress dialog shown before a later dialog is
		// not seen.
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof ProgressDialog && d.isShowing();
	}

	@Test
	public void settingsChecksTheVersionWithTheBackend() throws Exception {
		// Port 0 lets the server pick a free port, and the backend is set to report client version
		// 8.
		server = BackendServer.start(0);
		server.useAsProxy();
		server.setClientVersion("8");
		prefs().edit().putBoolean("isOnLine", true).putString("userId", "5").putString("userName", "小王").commit();
		HomeActivity a = home();
		// the daily check at start finds version 8 > 7, and is not made again the same day
		String[] shown = new String[1];
		waitFor(() -> (shown[0] = versionDialog()) != null);
		assertEquals("发现新版本,是否更新?", shown[0]);
		// A non-empty check time is stored, and a second home screen built afterwards shows no
		// version dialog within the 300 ms waited.
		assertFalse("".equals(prefs().getString("last_checked_time", "")));
		waitFor(() -> !loading());
		Robolectric.buildActivity(HomeActivity.class).setup();
		Thread.sleep(300);
		idle();
		assertNull(versionDialog());
		// The user centre's settings entry opens SettingsFragment. Its manual check asks the
		// backend again on each tap the same day, giving the up-to-date message for 7 and the
		// update prompt for 8.
		tap(a, R.id.side_menu_user);
		waitFor(() -> !loading());
		tap(a, R.id.settings);
		assertTrue(content(a) instanceof SettingsFragment);
		assertEquals("当前版本:1.0", text(a, R.id.settings_version));
		server.setClientVersion("7");
		tap(a, R.id.settings_check_update);
		waitFor(() -> (shown[0] = versionDialog()) != null);
		assertEquals("当前已是最新版本", shown[0]);
		server.setClientVersion("8");
		tap(a, R.id.settings_check_update);
		waitFor(() -> (shown[0] = versionDialog()) != null);
		assertEquals("发现新版本,是否更新?", shown[0]);
	}

	@Test
	public void questionUpdateSavesAllFourOptions() throws Exception {
		server = BackendServer.start(0);
		server.useAsProxy();
		// The backend serves one question with letters A to D paired with the four option texts
		// and answer C.
		JSONObject q = new JSONObject().put("id", 999999).put("autocar_type", 1).put("ques_title", "新题").put("chapter_id", 1)
				.put("ques_answer", "C").put("ques_type", 1);
		String[] options = { "甲", "乙", "丙", "丁" };
		for (int i = 0; i < 4; i++)
			q.put("option_num" + (i + 1), "ABCD".substring(i, i + 1)).put("ques_option" + (i + 1), options[i]);
		server.setQuestions(new JSONArray().put(q));
		prefs().edit().putBoolean("is_frist_in_ex", false).commit();
		HomeActivity a = home();
		Database db = new Database(a);
		String sql = "select option_num3, ques_option3, option_num4, ques_option4, ques_answer from t_questions where id=999999";
		// Polls until the background update has inserted the question, then checks the third and
		// fourth option columns and the answer.
		waitFor(() -> db.query(sql, null).getCount() == 1);
		Cursor c = db.query(sql, null);
		c.moveToFirst();
		assertEquals("C 丙 D 丁 C", c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " " + c.getString(4));

		QuesActivityRe practice = Robolectric.buildActivity(QuesActivityRe.class,
				new Intent().putExtra("Ques", "All").putExtra("sub", 1).putExtra("mode", "new")).setup().get();
		ViewPager pager = (ViewPager) practice.findViewById(R.id.ques_pager);
		// The new question is expected on the last page of the full list. substring(2) drops the
		// two characters before each option text, and comparing sets ignores the order the options
		// appear in.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		idle();
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
		Set<String> shown = new HashSet<String>();
		for (int id : new int[] { R.id.cb_option_a, R.id.cb_option_b, R.id.cb_option_c, R.id.cb_option_d })
			shown.add(((TextView) page.findViewById(id)).getText().toString().substring(2));
		assertEquals(new HashSet<String>(Arrays.asList(options)), shown);
	}

	@Test
	public void articleOpensItsPageInTheWebView() {
		noNetwork();
		HomeActivity a = home();
		// The first home item opens the article list. Its two entries point at HTML assets, and
		// the web screen loads the given URL. When the page finishes loading, the loading dialog
		// closes without closing the screen.
		tap(a, R.id.layoutItem1);
		Intent list = shadowOf(a).getNextStartedActivity();
		BeforeActivity before = Robolectric.buildActivity(BeforeActivity.class, list).setup().get();
		assertEquals("科目二小路考", ((TextView) before.findViewById(R.id.title)).getText().toString());
		ListView lv = (ListView) before.findViewById(R.id.list);
		assertEquals(2, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		Intent page = shadowOf(before).getNextStartedActivity();
		assertEquals("倒车入库要点", page.getStringExtra("title"));
		assertEquals("file:///android_asset/data/subject_2/reverse_parking.html", page.getStringExtra("url"));
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		assertEquals("倒车入库要点", ((TextView) web.findViewById(R.id.title)).getText().toString());
		WebView wv = (WebView) web.findViewById(R.id.web_view);
		assertEquals(page.getStringExtra("url"), shadowOf(wv).getLastLoadedUrl());
		shadowOf(wv).getWebViewClient().onPageFinished(wv, page.getStringExtra("url"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(web.isFinishing());
	}

	@Test
	public void communitySignsInByPostOverHttps() {
		// The stored password contains &, which reaches the post body percent-encoded as %26. No
		// loadUrl is recorded, since the page is opened by posting.
		prefs().edit().putBoolean("isOnLine", true).putString("userName", "13800138000").putString("passWord", "p&w").commit();
		HomeActivity a = home();
		tap(a, R.id.btnCommunity);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals("https://community-two.example/passport.php?do=Login", page.getStringExtra("url"));
		assertEquals("account=13800138000&password=p%26w", page.getStringExtra("postData"));
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		assertNull(shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void webPageWithoutNetworkClosesWhenItsNoticeIsDismissed() {
		// Offline, the web screen shows a notice instead of loading, and dismissing the notice
		// finishes the screen.
		noNetwork();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "http://community-two.example/").putExtra("title", "微社区");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertNull(shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		notice.dismiss();
		idle();
		assertTrue(web.isFinishing());
	}

	@Test
	public void backTwiceLeavesHome() {
		noNetwork();
		HomeActivity a = home();
		tap(a, R.id.side_menu_feedback);
		// The same ACTION_DOWN event is reused for every press.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// away from the home page back returns to it first, with the menu open
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		idle();
		assertTrue(content(a) instanceof HomeMenuFragment);
		assertEquals(View.VISIBLE, a.findViewById(R.id.menu_frame_container).getVisibility());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first back on the home page only shows a toast and leaves the screen open.
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// after two seconds the count starts again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// More than two seconds after the last press, this back only warns again, and the press
		// right after it exits.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}
}
