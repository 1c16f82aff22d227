/*
 * Shows one already-answered exam question as read-only: its title, its options with the stored
 * answer checked, difficulty icons, an optional image or looping video, and the user's right and
 * wrong counts with a success rate. The argument constructor reads the counts from t_ques_finished
 * and stores them, together with the question id and index, in the fragment arguments. The view is
 * built once and then reused. The SurfaceHolder callbacks start the video when its surface appears
 * and release the player when it goes away. A lazily built dialog sends the feedback text and
 * contact through FeedbackSubmitTask.
 */
package com.solnero.exam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dorvitix.bz.cmyer.CheckAnswerActivity;
import com.dorvitix.bz.cmyer.R;
import com.solnero.db.Database;
import com.solnero.model.Question;
import com.solnero.utils.ToastUtils;

import java.util.HashMap;

import pl.droidsonroids.gif.GifImageView;

@SuppressLint({"ValidFragment", "UseValueOf"})
public class QuestionStatsFragment extends Fragment implements
		SurfaceHolder.Callback, View.OnClickListener {
	private View rootView;
	private TextView headerView;
	private CheckBox optionA, optionB, optionC, optionD;
	private HashMap levelViews;
	private GifImageView gifView;
	private DisplayImageOptions options;
	private SurfaceHolder holder;
	private TextView rightCountView, wrongCountView, feedbackButton, rateView;

	private SurfaceView surfaceView;
	// Created in surfaceCreated only for a question with a video, and released and cleared in
	// surfaceDestroyed.
	private MediaPlayer mediaPlayer;

	private RelativeLayout panel;
	private TextView contentView;
	private Question question;
	private int index, rightCount, wrongCount;
	ProgressDialog progressDialog;
	AlertDialog feedbackDialog;
	private EditText feedbackInput, contactInput;

	// With this constructor the question stays null, and onCreate takes that as the sign to
	// restore the question from the arguments.
	public QuestionStatsFragment() {
	}

	public QuestionStatsFragment(Question question, Database database,
			int index, int autoCarType) {
		super();
		this.question = question;
		this.index = index;
		StringBuilder sqlBuilder = new StringBuilder(
				"select * from t_ques_finished where ");
		sqlBuilder.append("ques_id=? and autocar_type=?");
		// The question id and car type are passed as bound string arguments, not pasted into the
		// SQL.
		Cursor cursor = database.rawQuery(sqlBuilder.toString(), new String[] {
				question.getId() + "", autoCarType + "" });
		loadAnswerStats(cursor);
		Bundle args = new Bundle();
		// The counts are stored now, so a re-created fragment gets them from its arguments without
		// querying t_ques_finished again.
		args.putInt("id", question.getId());
		args.putInt("index", index);
		args.putInt("right", rightCount);
		args.putInt("wrong", wrongCount);
		setArguments(args);
	}

	// Keeps the counts from the last matching row. With no rows, both counts stay 0.
	private void loadAnswerStats(Cursor cursor) {

		while (cursor.moveToNext()) {
			wrongCount = cursor
					.getInt(cursor.getColumnIndex("wrong_count"));
			rightCount = cursor
					.getInt(cursor.getColumnIndex("right_count"));
		}
		cursor.close();
	}

	// The dialog is built on the first submit and reused after that.
	private void showProgress() {
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(getActivity());
			this.progressDialog.setMessage("正在提交..");
		}
		this.progressDialog.show();
	}

	// The dialog view is inflated only on first use. Its submit button and close icon both lead
	// back to onClick, and the same two EditTexts are read on every later show.
	private void showFeedbackDialog() {
		if (this.feedbackDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = this.getActivity().getLayoutInflater();
			View v = inflater.inflate(R.layout.feedback_dialog, null);
			feedbackInput = (EditText) v.findViewById(R.id.et_feedback);
			contactInput = (EditText) v.findViewById(R.id.et_contact);
			((Button) v.findViewById(R.id.btn_submit)).setOnClickListener(this);
			((ImageView) v.findViewById(R.id.iv_close)).setOnClickListener(this);
			builder.setView(v);
			feedbackDialog = builder.create();
		}
		feedbackDialog.show();
	}

	// Only blocks taps; the checked state set in onCreateView stays as shown.
	public void disableOptions() {
		this.optionA.setClickable(false);
		this.optionB.setClickable(false);
		this.optionC.setClickable(false);
		this.optionD.setClickable(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		// One listener serves the feedback button and the dialog's close and submit views, told
		// apart by view id.
		switch (v.getId()) {
		case R.id.tv_wrong_feedback:
			showFeedbackDialog();
			break;
		case R.id.iv_close:
			// The dialog exists at this point because iv_close can only be reached from inside it.
			feedbackDialog.dismiss();
			break;
		case R.id.btn_submit:
			// Blank or whitespace-only feedback is refused with a toast, while the contact field
			// may be empty. The trimmed texts follow the URL as the task's second and third
			// parameters.
			if (!"".equals(feedbackInput.getText().toString().trim())) {
				showProgress();
				FeedbackSubmitTask task = new FeedbackSubmitTask(this);
				task.execute(
						"http://feedback.example/Api/User/addFeedback",
						feedbackInput.getText().toString().trim(),
						contactInput.getText().toString().trim());
			} else {
				ToastUtils.show( "内容不能为空");
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A page the system re-creates has only its arguments.
		if (question == null) {
			question = new Database(getActivity()).question(getArguments().getInt("id"));
			index = getArguments().getInt("index");
			rightCount = getArguments().getInt("right");
			wrongCount = getArguments().getInt("wrong");
		}
	}

	@SuppressLint({ "UseValueOf", "NewApi" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and filled only on the first call; later calls return the same
		// view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.question_fragment, null);
			headerView = (TextView) rootView.findViewById(R.id.question_header);
			levelViews = new HashMap();
			ImageView imgA = (ImageView) rootView.findViewById(R.id.img_a);
			ImageView imgB = (ImageView) rootView.findViewById(R.id.img_b);
			ImageView imgC = (ImageView) rootView.findViewById(R.id.img_c);
			ImageView imgD = (ImageView) rootView.findViewById(R.id.img_d);
			ImageView imgE = (ImageView) rootView.findViewById(R.id.img_e);
			levelViews.put(0, imgA);
			levelViews.put(1, imgB);
			levelViews.put(2, imgC);
			levelViews.put(3, imgD);
			levelViews.put(4, imgE);
			int level = question.getLevel();
			// Map keys 0 to 4 match the five difficulty icons. A level of 1 or less leaves them
			// untouched.
			if (level > 1) {
				// The first level icons get the plus image; for example, level 3 changes the icons
				// at keys 0, 1 and 2.
				for (int i = 0; i < level; i++) {
					ImageView img = (ImageView) this.levelViews.get(i);
					img.setImageResource(R.drawable.icon_plus);
				}
			}

			this.wrongCountView = (TextView) rootView
					.findViewById(R.id.tv_wrong_count);
			this.rightCountView = (TextView) rootView
					.findViewById(R.id.tv_right_count);
			this.rateView = (TextView) rootView.findViewById(R.id.tv_rate);
			this.feedbackButton = (TextView) rootView.findViewById(R.id.tv_wrong_feedback);
			this.feedbackButton.setOnClickListener(this);
			this.surfaceView = (SurfaceView) // 获取视图中的SurfaceView
			rootView.findViewById(R.id.surfaceView);
			this.holder = this.surfaceView.getHolder(); // 获得句柄
			this.holder.addCallback(this); // 添加回调函数
			this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 设置Surface不维护自己的缓冲区
			this.gifView = (GifImageView) rootView
					.findViewById(R.id.img_question);
			String imageUrl = question.getImageName();
			// The cast requires the fragment to be hosted by CheckAnswerActivity. The image comes
			// from the app's assets, and one placeholder covers loading, an empty URI and failure.
			// RGB_565 drops alpha and uses less memory per pixel than ARGB_8888.
			if (imageUrl != null && !"".equals(imageUrl)) {
				gifView.setVisibility(View.VISIBLE);
				options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.icon_loading2)
						.showImageForEmptyUri(R.drawable.icon_loading2)
						.showImageOnFail(R.drawable.icon_loading2)
						.cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				((CheckAnswerActivity) getActivity())
						.getImageLoader().displayImage(
								"assets://jiakao_images/"
										+ question.getImageName(), gifView,
								options);
			}

			// A non-zero video id only makes the surface visible; playback starts in
			// surfaceCreated.
			if (question.getVideoId() != 0) {
				this.surfaceView.setVisibility(View.VISIBLE);
			}
		
			Double right = new Double(rightCount);
			Double wrong = new Double(wrongCount);
			// Doubles avoid integer division and a divide-by-zero exception. With 3 right and 1
			// wrong the rate is 300/4 = 75%, and with no attempts 0/0 gives NaN, which the int
			// cast turns into 0%.
			int rate = (int) ((right * 100) / (right + wrong));
			
			this.rightCountView.setText(rightCount + "");
			this.wrongCountView.setText(wrongCount + "");
			this.rateView.setText(rate + "%");
			this.panel = (RelativeLayout) rootView
					.findViewById(R.id.panel);
			this.panel.setVisibility(View.VISIBLE);
			this.contentView = (TextView) rootView
					.findViewById(R.id.question_content);
			this.contentView.setText(question.getTitle());
			this.optionA = (CheckBox) rootView
					.findViewById(R.id.checkBox1);
			this.optionB = (CheckBox) rootView
					.findViewById(R.id.checkBox2);
			this.optionC = (CheckBox) rootView
					.findViewById(R.id.checkBox3);
			this.optionD = (CheckBox) rootView
					.findViewById(R.id.checkBox4);
		
			// The index comes before the title, followed by two spaces.
			this.headerView.setText(index + " " + " " + question.getTitle());
			String keyA = question.getKeyA();
			String keyB = question.getKeyB();
			String keyC = question.getKeyC();
			String keyD = question.getKeyD();

			// An option with a null or empty key is hidden. Otherwise its label is the key, an
			// enumeration comma and the option text, and it is checked when the answer string
			// contains its key. If the keys were A and C, an answer of AC would check both. The
			// answer must be non-null whenever any key is present.
			String answer = question.getAnswer();
			if ("".equals(keyA) || keyA == null) {
				this.optionA.setVisibility(View.GONE);
			} else {
				this.optionA.setText(keyA + "、" + question.getOptionA());
				if (answer.contains(question.getKeyA())) {
					this.optionA.setChecked(true);
				}
				
			}
			if ("".equals(keyB) || keyB == null) {
				this.optionB.setVisibility(View.GONE);
			} else {
				this.optionB.setText(keyB + "、" + question.getOptionB());
				if (answer.contains(question.getKeyB())) {
					this.optionB.setChecked(true);
				}
				
			}

			if ("".equals(keyC) || keyC == null) {
				this.optionC.setVisibility(View.GONE);
			} else {
				this.optionC.setText(keyC + "、" + question.getOptionC());
				if (answer.contains(question.getKeyC())) {
					this.optionC.setChecked(true);
				}
				
			}

			if ("".equals(keyD) || keyD == null) {
				this.optionD.setVisibility(View.GONE);

			} else {
				this.optionD.setText(keyD + "、" + question.getOptionD());

				if (answer.contains(question.getKeyD())) {
					this.optionD.setChecked(true);
				}

			}

		}
		// The reused view may still be attached to its earlier container. It is detached first,
		// because a view can have only one parent, and adding an attached view throws.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Runs on every call, reuse included, so the options stay untappable.
		this.disableOptions();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The video is the asset named by the video id plus .mkv. It is read through a descriptor
		// with offset and length, because an asset lies inside the APK rather than in a file of
		// its own. Any failure is only logged, and no playback starts.
		if (question.getVideoId() != 0) {
			this.mediaPlayer = new MediaPlayer(); // 创建一个播放器
			this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.mediaPlayer.setDisplay(holder); // 设置SurfaceView显示
			// 加载指定的视频文件
			try {
				AssetFileDescriptor fileDescriptor = getActivity().getAssets()
						.openFd(question.getVideoId() + ".mkv");
				this.mediaPlayer.setDataSource(
						fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(),
						fileDescriptor.getLength()); // 指定播放视频
				// The descriptor may be closed once setDataSource has returned.
				fileDescriptor.close();
				this.mediaPlayer.setLooping(true); // 设置播放器循环播放
				// prepare blocks the calling thread until the player is ready.
				this.mediaPlayer.prepare(); // 准备和开始播放
				this.mediaPlayer.start();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The null check covers questions without a video, where no player was created, and a
		// player that has already been released.
		if (this.mediaPlayer != null) {
			this.mediaPlayer.stop();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}

	}
}
