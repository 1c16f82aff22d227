/*
 * Pages through the application's shared question list, one fragment per question, starting at the
 * "index" extra. It provides previous and next buttons, a lazily built popup menu with a page seek
 * bar and a brightness seek bar, and a collect toggle. Collect changes go to the local
 * t_ques_collects table first. When the network is available and the user is online, a background
 * task with a progress dialog follows. Offline, the button and the collected flag are switched
 * here directly.
 */
package com.dorvitix.bz.cmyer;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solnero.ui.QuesPagerAdapter;
import com.solnero.model.Question;
import com.solnero.db.Database;
import com.solnero.exam.QuestionStatsFragment;
import com.solnero.utils.App;
import com.solnero.utils.BrightnessUtils;
import com.solnero.utils.ScreenUtils;
import com.solnero.utils.DensityUtils;
import com.solnero.utils.UrlUtils;
import com.solnero.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CheckAnswerActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Whether the current question counts as collected, read by the collect branch of btnOnClick
	 * and by showCollectTip.
	 */
	boolean collected;
	Button collectButton;
	/**
	 * One-based page number, used to seed the zero-based progress seek bar.
	 */
	int currentPage = 1;
	TextView titleView;
	PopupWindow tipPopup;
	private PopupWindow menuPopup;
	private ArrayList fragments;
	private Database database;
	private RelativeLayout rootLayout;
	private View anchorView;
	private int carType;
	private String userId;
	private SeekBar progressSeekBar;
	private SeekBar brightnessSeekBar;
	Handler handler = new CollectHandler(this);
	SharedPreferences prefs;
	private QuesPagerAdapter pagerAdapter;
	List questions;
	private boolean online;
	ViewPager pager;
	ProgressDialog progressDialog;
	private int subjectId;

	/**
	 * Returns true when at least one collect row matches the question, car type and user, and the
	 * cursor is closed before returning.
	 */
	boolean isCollected(int quesId) {
		Cursor c = database
				.query("select ques_id from t_ques_collects where ques_id=? and autocar_type=? and user_id=? ",
						new String[] { quesId + "", carType + "", userId });
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}

	/**
	 * One dialog is created lazily and reused, and only its message changes between collecting and
	 * removing.
	 */
	private void showCollectProgress(boolean collect) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		if (collect) {
			progressDialog.setMessage("正在收藏..");
		} else {
			progressDialog.setMessage("删除收藏..");
		}
		progressDialog.show();
	}

	/**
	 * Builds one QuestionStatsFragment per question with a one-based number, so index 0 gets
	 * number 1. Each fragment passes through QuesPagerAdapter.kept with the pager id and position
	 * before the adapter is set.
	 */
	private void initPages() {
		fragments = new ArrayList();
		for (int i = 0; i < questions.size(); i++) {
			fragments.add(QuesPagerAdapter.kept(getSupportFragmentManager(), R.id.myviewpage, i, new QuestionStatsFragment(
					(Question) questions.get(i), database, i + 1, carType)));
		}
		pagerAdapter = new QuesPagerAdapter(getSupportFragmentManager(),
				fragments);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new QuesPageChangeListener2(this));
	}

	/**
	 * Takes the list from the App object only when none is held yet. If it is still null, a toast
	 * is shown and onCreate then finishes the activity.
	 */
	private void loadQuestions() {
		if (questions == null) {
			questions = ((App) getApplication()).getQuestions();
			if (questions == null) {
				ToastUtils.show("获取试题失败");
			}
		}
	}

	/**
	 * Called after collected has been toggled, so the image reflects the new state. The popup is
	 * 100dp square, and a runnable is posted to handler one second later.
	 */
	final void showCollectTip() {
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				DensityUtils.dp2px(this, 100.0F), DensityUtils.dp2px(
						this, 100.0F)));
		if (collected) {
			imageView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.collect_tip));
		} else {
			imageView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.cancel_collect_tip));
		}

		tipPopup = new PopupWindow(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		tipPopup.setFocusable(true);
		tipPopup.setOutsideTouchable(true);
		tipPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
		handler.postDelayed(new DelayedMessageRunnable(this), 1000L);
	}

	private void initMenu() {
		View content = getLayoutInflater().inflate(R.layout.menu_content, null);
		content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		content.setBackgroundResource(R.drawable.grid_background);
		progressSeekBar = ((SeekBar) content.findViewById(R.id.seek_progress));
		// The seek bar range is zero-based: with 50 questions, max is 49 and page 1 maps to
		// progress 0.
		progressSeekBar.setMax(questions.size() - 1);
		progressSeekBar.setProgress(currentPage - 1);
		progressSeekBar
				.setOnSeekBarChangeListener(new PagerSeekBarListener(this));
		brightnessSeekBar = ((SeekBar) content
				.findViewById(R.id.brightness_seek_progress));
		// The brightness range is 0 to 255, and the bar starts at the value BrightnessUtils reads
		// through the content resolver.
		brightnessSeekBar.setMax(255);
		brightnessSeekBar.setProgress(BrightnessUtils
				.getBrightness(getContentResolver()));
		brightnessSeekBar
				.setOnSeekBarChangeListener(new SeekBarSettingsListener(this));
		RadioButton progressRadioButton = (RadioButton) content
				.findViewById(R.id.progress_radio);
		RadioButton brightnessRadioButton = (RadioButton) content
				.findViewById(R.id.brightness_radio);
		progressRadioButton.setOnClickListener(this);
		brightnessRadioButton.setOnClickListener(this);
		Button cancelButton = (Button) content.findViewById(R.id.cancel_button);
		Button practiceButton = (Button) content
				.findViewById(R.id.practice_button);
		cancelButton.setOnClickListener(this);
		practiceButton.setOnClickListener(this);
		menuPopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		menuPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popup_shape));
		menuPopup.setFocusable(true);
		menuPopup.setOutsideTouchable(true);
	}

	public void btnOnClick(View v) {
		Intent intent;
		String url = "http://we.drivingapp.example/";
		String postData = null;
		ContentValues values;
		int index = 0;
		switch (v.getId()) {
		case R.id.next_button:
			index = pager.getCurrentItem();
			// Bounds check against the last index: with 10 questions, a tap at index 9 only shows
			// a toast.
			if (index < questions.size() - 1) {
				pager.setCurrentItem(index + 1);
			} else {
				ToastUtils.show("已经是最后一页了");
			}
			break;
		case R.id.pre_button:
			index = pager.getCurrentItem();
			if (index > 0) {
				pager.setCurrentItem(index - 1);
			} else {
				ToastUtils.show("已经是第一页了");
			}
			break;
		case R.id.collect_button:
			// No fragments means an empty question list, where questions.get would throw, so the
			// tap is ignored.
			if (fragments.size() == 0) {
				break;
			}
			Question question = (Question) questions.get(pager
					.getCurrentItem());
			if (collected) {
				// The local row is removed before any network call, so the local table stops
				// listing the question whichever path follows.
				database.delete("t_ques_collects",
						"ques_id=? and user_id=? and autocar_type=?",
						new String[] { question.getId() + "", userId,
								carType + "" });
				if (ScreenUtils.isNetworkAvailable(this) && online) {
					showCollectProgress(false);
					// On this online path, collected and the button are not changed here. The task
					// receives the address, the user id and the question id.
					new CancelCollectTask(this)
							.execute(new String[] {
									"http://web.drivingapp.example/Api/Jikao/delCollectQues",
									userId, question.getId() + "" });
				} else {
					// Offline, the toggle finishes locally: the flag flips to false, the button is
					// deselected and relabelled, and the tip is shown.
					collected = !collected;
					collectButton.setSelected(collected);
					collectButton.setText("添加收藏");
					collectButton.setTextColor(getResources().getColor(
							R.color.black));
					showCollectTip();
				}
			} else {
				// When not collected, builds the row from the question, subject, user, car type
				// and the current time.
				values = new ContentValues();
				values.put("ques_id", question.getId() + "");
				values.put("km_id", subjectId + "");
				values.put("user_id", userId);
				values.put("autocar_type", carType);
				values.put("create_time", ScreenUtils.getCurrentTime());
				if (!isCollected(question.getId())) // a failed online collect left its row
					database.insert("t_ques_collects", values);
				if (ScreenUtils.isNetworkAvailable(this) && online) {
					showCollectProgress(true);
					// The task receives the address, user id, question id, subject and car type,
					// and the flag and button are left unchanged on this path.
					new CollectQuestionTask(this)
							.execute(new String[] {
									"http://web.drivingapp.example/Api/Jikao/addCollectQues",
									userId, question.getId() + "", subjectId + "",
									carType + "" });
				} else {
					// collected flips to true, and the button is selected, relabelled and turned
					// red before the tip is shown.
					collected = !collected;
					collectButton.setSelected(true);
					collectButton.setText("取消收藏");
					collectButton.setTextColor(getResources().getColor(
							R.color.red));
					showCollectTip();
				}
			}
			break;
		case R.id.share_button:
			ScreenUtils.share(false, null, true, this);
			break;
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.btn_close_answer:
			finish();
			break;
		case R.id.bbs:
			boolean isQQLogin = prefs.getBoolean("is_qq_login",
					false);
			// Same rule as BaseActivity.btnOnClick: only an online non-QQ login posts the stored
			// account and password, URL-encoded, to the login page.
			if (online) {
				if (isQQLogin) {
					url = "http://we.drivingapp.example/";
				} else {
					String username = prefs.getString("userName", "");
					String pass = prefs.getString("passWord", "");
					url = "https://we.drivingapp.example/passport.php?do=Login";
					postData = "account=" + UrlUtils.encode(username) + "&password="
							+ UrlUtils.encode(pass);
				}
			}
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("postData", postData);
			intent.putExtra("title", "微社区");
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question);
		rootLayout = ((RelativeLayout) findViewById(R.id.layout_root));
		prefs = getSharedPreferences("master", MODE_PRIVATE);
		subjectId = getIntent().getIntExtra("sub", 1);
		online = prefs.getBoolean("isOnLine", false);
		collectButton = ((Button) findViewById(R.id.collect_button));
		carType = prefs.getInt("car_type", 1);
		userId = prefs.getString("userId", "0");
		pager = (ViewPager) findViewById(R.id.myviewpage);
		anchorView = findViewById(R.id.bottom_buttons);
		titleView = ((TextView) findViewById(R.id.title));
		database = new Database(this);
		loadQuestions();
		// Without questions, initPages would fail on questions.size, so the activity closes right
		// away.
		if (questions == null) {
			finish();
			return;
		}
		initPages();
		titleView.setOnClickListener(this);
		// onPageSelected is called directly because setCurrentItem with the item the pager already
		// shows, such as index 0, reports no page change. Without this call the first page would
		// miss the listener's setup.
		int index = getIntent().getIntExtra("index", 0);
		pager.setCurrentItem(index);
		new QuesPageChangeListener2(this).onPageSelected(index);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		questions = null;
		fragments = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty shared list still opens the screen, and the user only gets a toast.
		if (questions.size() == 0) {
			ToastUtils.show("没有数据哦!");
		}
	}

	public com.nostra13.universalimageloader.core.ImageLoader getImageLoader() {
		return imageLoader;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_button:
			// The menu popup is built on first use, since its page seek bar needs questions.size
			// for its range.
			if (menuPopup == null) {
				initMenu();
			}
			menuPopup.showAsDropDown(anchorView, 0, 5);
			break;
		case R.id.cancel_button:
			menuPopup.dismiss();
			break;
		case R.id.practice_button:
			menuPopup.dismiss();
			break;
		case R.id.progress_radio:
			// The radio buttons swap which seek bar is visible and resync it. The page bar goes to
			// currentPage - 1, and the brightness bar goes to the value read through the content
			// resolver.
			brightnessSeekBar.setVisibility(View.GONE);
			progressSeekBar.setVisibility(View.VISIBLE);
			progressSeekBar.setProgress(currentPage - 1);
			break;
		case R.id.brightness_radio:
			progressSeekBar.setVisibility(View.GONE);
			brightnessSeekBar.setVisibility(View.VISIBLE);
			brightnessSeekBar.setProgress(BrightnessUtils
					.getBrightness(getContentResolver()));
			break;
		}
	}

}
