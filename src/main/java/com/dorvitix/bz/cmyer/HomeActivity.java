/*
 * Hosts the main screen in a sliding-menu layout, where a content frame is swapped by
 * switchFragment and a side menu fragment sits behind it. On creation it reads the "master"
 * preferences and opens the Database. When the network is up, it sends the local maximum question
 * id to the server and, if the user is online, runs syncFromServer. syncFromServer shows a loading
 * dialog, records which local tables hold rows owned by user id "0", and starts UpdateTimeTask.
 * syncAllTables takes a JSON object of per-table server times and calls syncTable for each table
 * not yet marked synced; syncTable either marks the table synced or uploads and deletes its "0"
 * rows. The has* flags that syncTable reads are set only in syncFromServer, so that method must
 * run before syncAllTables.
 */
package com.dorvitix.bz.cmyer;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.solnero.db.Database;
import com.solnero.db.SyncDataBuilder;
import com.solnero.exam.HomeMenuFragment;
import com.solnero.exam.RegionFragment;
import com.solnero.exam.SideMenuFragment;
import com.solnero.exam.UserCenterFragment;
import com.solnero.utils.ScreenUtils;
import com.solnero.utils.ToastUtils;
import com.solnero.utils.VersionChecker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.text.Format;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends SlidingFragmentActivity {
	/**
	 * Fragment last passed to switchFragment or restored in initLayout; onKeyDown, onResume and
	 * onActivityResult branch on its type.
	 */
	private Fragment currentFragment;
	SideMenuFragment sideMenuFragment;
	Database dbHelper;
	SharedPreferences prefs;
	private String userId;
	private BroadcastReceiver syncReceiver;
	ProgressDialog loadingDialog;
	/**
	 * Per-table flags set by syncTable when the server time matches the stored time and no local
	 * "0" rows exist; syncAllTables skips any table whose flag is set.
	 */
	boolean questFinishedSynced = false;
	boolean questWrongSynced = false;
	boolean examRecordSynced = false;
	boolean questCollectsSynced = false;
	boolean answerRecordSynced = false;
	/**
	 * Set by syncFromServer from whether each table has rows owned by "0"; a true flag makes
	 * syncTable upload even when the times match.
	 */
	boolean hasAnswerRecords = false;
	boolean hasFinishedRecords = false;
	boolean hasWrongRecords = false;
	boolean hasCollectRecords = false;
	boolean hasExamRecords = false;
	String region;
	/**
	 * Count of back presses on the home fragment; while it is nonzero, the next back press
	 * finishes the activity.
	 */
	int backPressCount = 0;
	/**
	 * Checked in onResume: the value "LOGIN", with the home fragment showing, switches to the user
	 * center and clears the field.
	 */
	String pendingAction;
	/**
	 * When true, onResume replaces the content with a new home fragment and clears the flag.
	 */
	boolean needsHomeReset = false;
	/**
	 * Comma-separated table names sent with the update-time request.
	 */
	private String syncTables;
	/**
	 * Listener attached to the loading dialog at the start of each syncFromServer.
	 */
	private DialogInterface.OnDismissListener dismissListener;
	/**
	 * Receives message 0 from onKeyDown 2000 ms after the first back press.
	 */
	@SuppressLint("HandlerLeak")
	private Handler exitHandler = new HomeHandler(this);
	
	private void initLayout(Bundle savedInstanceState) {
		// 设置布局
		if (savedInstanceState != null) {
			// Restores the fragment saved under "mContent"; the content frame below is filled with
			// a new HomeMenuFragment in both cases.
			currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}
		if (currentFragment == null) {
			currentFragment = new HomeMenuFragment();
		}
		setContentView(R.layout.activity_home);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new HomeMenuFragment()).commit();
		// The side menu fragment is kept in a field because other methods call refreshMenu,
		// updateMenu, onShowUser and onRegionChanged on it.
		sideMenuFragment = new SideMenuFragment();
		// 设置左边布局
		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_container, sideMenuFragment).commit();
		// 设置SlidingMenu属性
		SlidingMenu slideMenu = getSlidingMenu();
		// 设置阴影和宽度
		slideMenu.setShadowDrawable(R.drawable.menu_shadow);
		slideMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 设置渐入渐出
		slideMenu.setFadeDegree(0.35F);
		slideMenu.setTouchModeAbove(1);
	}

	/**
	 * Decides whether one table needs uploading. If the stored local time equals the server's time
	 * and no "0" rows exist, it sets that table's flag. Otherwise it builds a payload from the "0"
	 * rows, starts ReadClientDataTask, and deletes those rows. The local and online default
	 * strings differ, so a table with no time on either side is uploaded rather than marked
	 * synced. For example, if no time is stored and the server omits the table, the equals test
	 * fails and the upload branch runs.
	 */
	private void syncTable(String table, JSONObject onlineTimes) throws JSONException {
		String localSyncTime = prefs.getString(table, "2014-07-06 00:00:00");
		String onlineSyncTime;
		if (!onlineTimes.has(table)) {
			onlineSyncTime = "2014-07-07 00:00:00";
		}else{
			onlineSyncTime= onlineTimes.getString(table);
		}
		// The five branches differ only in table, owner column and payload builder: ques_finished
		// and answer_record filter on create_uid, while the other three filter on user_id.
		if (table.equals("ques_finished")) {
			if(onlineSyncTime.equals(localSyncTime) && !hasFinishedRecords){
				questFinishedSynced = true;
			}else{
				String SQL = "select * from t_" + table + " where create_uid=?";
				Cursor finishedRecords = dbHelper.query(SQL, new String[] { "0" });
				String updateData = SyncDataBuilder.buildFinishedData(finishedRecords, userId);
				// Task arguments in order: endpoint, local sync time, table name, JSON payload
				// built above, current userId. The task runs asynchronously, so the delete on the
				// next line runs without waiting for the upload.
				new ReadClientDataTask(this).execute(new String[] { "http://web.drivetest.example/Api/Update/readClientData", localSyncTime, table, updateData, userId });
				// The payload string was already built from the cursor, so deleting the rows here
				// does not change what the task sends.
				dbHelper.delete("t_" + table, "create_uid=?", new String[] { "0" });
			}
		} 
		if (table.equals("ques_wrong")) {
			if(onlineSyncTime.equals(localSyncTime) && !hasWrongRecords){
				questWrongSynced = true;
			}else{
				String SQL = "select * from t_" + table + " where user_id=?";
				Cursor wrongRecords = dbHelper.query(SQL, new String[] { "0" });
				String updateData = SyncDataBuilder.buildWrongData(wrongRecords, userId);
				new ReadClientDataTask(this).execute(new String[] { "http://web.drivetest.example/Api/Update/readClientData", localSyncTime, table, updateData, userId });
				dbHelper.delete("t_" + table, " user_id=?", new String[] { "0" });
			}
		} 
		if (table.equals("ques_collects")) {
			if(onlineSyncTime.equals(localSyncTime) && !hasCollectRecords){
				questCollectsSynced = true;
			}else{
				String SQL = "select * from t_" + table + " where  user_id=?";
				Cursor collectRecords = dbHelper.query(SQL, new String[] { "0" });
				String updateData = SyncDataBuilder.buildCollectsData(collectRecords, userId);
				new ReadClientDataTask(this).execute(new String[] { "http://web.drivetest.example/Api/Update/readClientData", localSyncTime, table, updateData, userId });
				dbHelper.delete("t_" + table, "user_id=?", new String[] { "0" });
			}
		} 
		if (table.equals("exam_record")) {
			if(onlineSyncTime.equals(localSyncTime) && !hasExamRecords){
				examRecordSynced = true;
			}else{
				String SQL = "select * from t_" + table + " where user_id=?";
				Cursor examRecords = dbHelper.query(SQL, new String[] { "0" });
				String updateDatas = SyncDataBuilder.buildExamRecordData(examRecords, userId);
				new ReadClientDataTask(this).execute(new String[] { "http://web.drivetest.example/Api/Update/readClientData", localSyncTime, table, updateDatas, userId });
				dbHelper.delete("t_" + table, "user_id=?", new String[] { "0" });
			}
			
		}
		if (table.equals("answer_record")) {
			if(onlineSyncTime.equals(localSyncTime) && !hasAnswerRecords){
				answerRecordSynced = true;
			}else{
				String SQL = "select * from t_" + table + " where  create_uid=?";
				Cursor answerRecords = dbHelper.query(SQL, new String[] { "0" });
				String updateAnsDatas = SyncDataBuilder.buildAnswerRecordData(answerRecords, userId);
				new ReadClientDataTask(this).execute(new String[] { "http://web.drivetest.example/Api/Update/readClientData", localSyncTime, table, updateAnsDatas, userId });
				dbHelper.delete("t_" + table, "create_uid=?", new String[] { "0" });
			}
		}
		// 如果已答、错题、考试、收藏均已同步
		if(questFinishedSynced && questWrongSynced && examRecordSynced && questCollectsSynced){
			loadingDialog.dismiss();
		}
	}

	void syncAllTables(JSONObject onlineTimes) {
		try {
			// Tables are visited in the order finished, collects, wrong, exam, answer. A
			// JSONException in any of them skips the rest of this pass and is only printed.
			if (!questFinishedSynced) {
				// 正在同步已答题记录
				syncTable("ques_finished", onlineTimes);
			}
			if (!questCollectsSynced) {
				// 正在同步收藏
				syncTable("ques_collects", onlineTimes);
			} 
			if (!questWrongSynced) {
				// 正在同步错题集
				syncTable("ques_wrong", onlineTimes);
			}
			if (!examRecordSynced) {
				// 正在同步模拟考试记录
				syncTable("exam_record", onlineTimes);
			}
			if(!answerRecordSynced){
				// 正在同步答题历史记录
				syncTable("answer_record", onlineTimes);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 如果用户离线 不会进行同步 但是版本可以检测 每天检测一次最新版本
	 */
	private void checkVersion() {
		// Dates are compared as "yyyy-MM-dd" strings, so the check runs at most once per calendar
		// day. A first launch with an empty stored value checks, and a relaunch on the same day
		// returns early. The date is stored whatever the outcome of the check.
		String lastCheckedTime = prefs.getString("last_checked_time", "");
		long now = System.currentTimeMillis();
		Format dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String nowTime = dateFormat.format(now);
		if(!"".equals(lastCheckedTime) && lastCheckedTime.equals(nowTime)){
			return;
		}else{
			VersionChecker versionChecker = VersionChecker.getInstance(this);
			versionChecker.checkVersion(
					"http://web.drivetest.example/Api/Update/getClientVersion", "7");
			prefs.edit().putString("last_checked_time", nowTime).commit();
		}
	}
	private void showLoading() {
		// One dialog is created lazily and reused, so syncTable and syncFromServer dismiss the
		// same instance.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage("加载数据中");
		}
		loadingDialog.show();
	}
	private void uploadMaxQuestionId() {
		// onCreate calls this after creating dbHelper, so this branch only matters for other call
		// paths.
		if (dbHelper == null) {
			dbHelper = new Database(this);
		}
		Cursor result = dbHelper.query("select Max(id) from t_questions",
				new String[] {});
		// No rows or a null cursor means there is nothing to report, and no request is sent.
		if(result == null || result.getCount() <= 0 ){
			if (result != null) result.close();
			return;
		}
		result.moveToFirst();
		// The column is looked up by the text "Max(id)" because SQLite names an unaliased
		// expression column after the expression as written; the query and this lookup must change
		// together.
		int quesMaxId = result.getInt(result.getColumnIndex("Max(id)"));
		result.close();
		// The maximum id is sent as a decimal string, for example 1520 becomes "1520".
		new FetchQuestionsTask(this).execute(new String[] {
				"http://web.drivetest.example/Api/Update/sendQuesToClient",
				quesMaxId + "" });
	}

	public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
		// Applied on the next syncFromServer, where it replaces any listener already set on the
		// loading dialog.
		this.dismissListener = dismissListener;
	}

	public void switchFragment(Fragment fragment) {
		// Replaces the content frame and closes the sliding menu so the new fragment is visible.
		currentFragment = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		getSlidingMenu().showContent();
	}
	public void btnOnClick(View v) {
		// Only the menu button is handled: it resets the content to home and then opens the side
		// menu.
		switch (v.getId()) {
			case R.id.menu:
				switchFragment(new HomeMenuFragment());
				showMenu();
				break;
		}
	}

	/**
	 * 用户菜单按下 显示用户页面
	 */
	public void showUserFragment() {
		// The user center is shown in the content frame and the side menu is told to reflect it.
		switchFragment(new UserCenterFragment(true));
		sideMenuFragment.onShowUser();
	}
	/**
	 * 刷新菜单后从服务器同步数据
	 */
	public void refreshData() {
		// The menu is refreshed before the sync, which then starts its own network request.
		resetMenu();
		syncFromServer();
	}
	/**
	 * 刷新左侧菜单
	 */
	public void resetMenu() {
		// Delegates to the side menu fragment created in initLayout, so this must not run before
		// initLayout.
		sideMenuFragment.refreshMenu();
	}

	public void syncFromServer() {
		// 显示Loading对话框
		showLoading();
		if(dismissListener != null){
			loadingDialog.setOnDismissListener(dismissListener);
		}
		// 检测是否在线
		boolean isOnLine = prefs.getBoolean("isOnLine", true);
		userId = prefs.getString("userId", "0");
		if (!isOnLine) {
			loadingDialog.dismiss();
			return;
		}
		if (!ScreenUtils.isNetworkAvailable(this)) {
			loadingDialog.dismiss();
			return;
		}
		// These five queries only measure whether rows owned by "0" exist; the counts become the
		// has* flags and the cursors are closed afterwards.
		Cursor finishedRecords = dbHelper.query(
				"select * from t_ques_finished where create_uid=?",
				new String[] { "0" });
		Cursor wrongRecords = dbHelper.query(
				"select * from t_ques_wrong where user_id=?",
				new String[] { "0" });
		Cursor collectRecords = dbHelper.query(
				"select * from t_ques_collects where user_id=?",
				new String[] { "0" });
		Cursor examRecords = dbHelper.query(
				"select * from t_exam_record where user_id=?",
				new String[] { "0" });
		Cursor answerRecords = dbHelper.query(
				"select * from t_answer_record where create_uid=?",
				new String[] { "0" });
		syncTables = "ques_finished,ques_wrong,ques_collects,exam_record,answer_record";
		// 使用查询标志 代替数据库查询
		if (finishedRecords != null && finishedRecords.getCount() > 0) {
			hasFinishedRecords = true;
		} else {
			hasFinishedRecords = false;
		}
		if (wrongRecords != null && wrongRecords.getCount() > 0) {
			hasWrongRecords = true;
		} else {
			hasWrongRecords = false;
		}
		if (collectRecords != null && collectRecords.getCount() > 0) {
			hasCollectRecords = true;
		} else {
			hasCollectRecords = false;
		}
		if (examRecords != null && examRecords.getCount() > 0) {
			hasExamRecords = true;
		} else {
			hasExamRecords = false;
		}
		if (answerRecords != null && answerRecords.getCount() > 0) {
			hasAnswerRecords = true;
		} else {
			hasAnswerRecords = false;
		}
		finishedRecords.close();
		wrongRecords.close();
		collectRecords.close();
		examRecords.close();
		// The server's per-table update times are requested for the listed tables and this userId.
		answerRecords.close();
		// 先访问服务器获取更新时间
		new UpdateTimeTask(this)
				.execute(new String[] {
						"http://web.drivetest.example/Api/Update/getUpdateTime",
						userId, syncTables });
		
	}
	/**
	 * 显示菜单
	 */
	public void showMenu() {
		getSlidingMenu().showMenu();
	}

	/**
	 * 更新下左侧的slide menu
	 */
	public void updateMenu() {
		this.sideMenuFragment.updateMenu();
	}
	/**
	 * 选择地区后的返回处理
	 */
	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent intent) {
		super.onActivityResult(reqCode, resCode, intent);
		// Result code 300 is handled only when a RegionFragment is showing; the region is saved,
		// pushed into that fragment, and the side menu is notified.
		switch (resCode) {
		case 300:
			if (currentFragment instanceof RegionFragment) {
				String selectedRegion = intent.getStringExtra("region");
				prefs.edit().putString("region", selectedRegion).commit();
				RegionFragment regionFragment = (RegionFragment) currentFragment;
				regionFragment.setRegion(selectedRegion);
				sideMenuFragment.onRegionChanged();
			}
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// prefs and dbHelper are created before the network branch because uploadMaxQuestionId and
		// syncFromServer both use them.
		super.onCreate(savedInstanceState);
		// 实例化数据
		prefs = getSharedPreferences("master", MODE_PRIVATE);
		syncReceiver = new SyncReceiver(this);
		dbHelper = new Database(this);
		// 初始化分享类
		ShareSDK.initSDK(this);    
        ShareSDK.registerPlatform(SharePlatform.class);    
        // 设置分享时的超时时间
        ShareSDK.setConnTimeout(5000);    
        ShareSDK.setReadTimeout(10000);   
  
		// 如果网络可用
		if(ScreenUtils.isNetworkAvailable(this)){
			uploadMaxQuestionId();
			// 加载用户状态
			if(prefs.getBoolean("isOnLine", false)){
				// 初始加载数据
				syncFromServer();
			}
		}else{
			// Without network, the stored user is reset to "0" and marked offline, so later
			// syncFromServer calls return early.
			prefs.edit().putString("userId", "0").commit();
			prefs.edit().putBoolean("isOnLine", false).commit();
		}
		// These four actions are delivered to SyncReceiver, which stays registered until
		// onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.solnero.changeMode");
		intentFilter.addAction("com.solnero.login");
		intentFilter.addAction("com.solnero.initUserInfo");
		intentFilter.addAction("com.solnero.initUserInfos");
		registerReceiver(syncReceiver, intentFilter);
		initLayout(savedInstanceState);
		checkVersion();
	}
	@Override
	protected void onDestroy() {
		// Tear-down mirrors onCreate: the share SDK is stopped and the receiver is unregistered.
		ShareSDK.stopSDK(this);
		unregisterReceiver(syncReceiver);
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from any non-home fragment returns to home and opens the menu. On home, the first
		// press shows a toast, increments the counter and posts a delayed message. A later press
		// while the counter is nonzero finishes the activity. The first two cases return false.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!(currentFragment instanceof HomeMenuFragment)) {
				switchFragment(new HomeMenuFragment());
				showMenu();
			} else if (backPressCount == 0) {
				ToastUtils.show("再按一次退出");
				backPressCount++;
				exitHandler.sendEmptyMessageDelayed(0, 2000);
			} else {
				finish();
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Page statistics are paired with StatService.onResume in onResume.
		StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// The home reset runs first, so a pending "LOGIN" action sees a HomeMenuFragment and
		// switches to the user center.
		if (needsHomeReset) {
			switchFragment(new HomeMenuFragment());
			needsHomeReset = false;
		}
		if ((currentFragment instanceof HomeMenuFragment)
				&& (pendingAction != null) && pendingAction.equals("LOGIN")) {
			switchFragment(new UserCenterFragment(true));
			pendingAction = null;
		}
	}
}
