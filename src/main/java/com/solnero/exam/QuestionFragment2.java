/*
 * Shows one question of a full simulation exam inside SimulationActivity and sends the chosen
 * answer back to it. The non-empty options are put into key/text maps, shuffled and shown in four
 * check boxes. A one-character answer marks a single-choice question, where a tap submits at once;
 * longer answers need at least two picks collected in selected and a submit tap that sorts them.
 * An optional image loads through the activity's image loader, and an optional looping video plays
 * while the surface exists.
 */
package com.solnero.exam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetFileDescriptor;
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dorvitix.bz.cmyer.R;
import com.dorvitix.bz.cmyer.SimulationActivity;
import com.solnero.db.Database;
import com.solnero.model.Question;
import com.solnero.utils.ListUtils;
import com.solnero.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

@SuppressLint({ "ValidFragment", "NewApi" })
public class QuestionFragment2 extends Fragment implements SurfaceHolder.Callback, View.OnClickListener {
	private View rootView;
	private TextView txtTitle;
	private CheckBox optionA;
	private CheckBox optionB;
	private CheckBox optionC;
	private CheckBox optionD;
	private Button btnSubmit;
	// Keys of checked options in tap order for multiple-choice questions, such as "CA"; reset by
	// disableOptions.
	private String selected = "";
	private MediaPlayer player;
	private SurfaceHolder holder;
	private SurfaceView surfaceView;
	// Shuffled maps holding "key" (the question's key) and "ans" (the text); box A shows position
	// 0, B position 1 and so on, so the letter on screen need not match the key submitted.
	private List ops;
	private GifImageView gifView;
	private DisplayImageOptions options;
	private Question item;
	// Set from outside through setAnswered; once true, onClick refuses any further change.
	private boolean answered = false;
	private int number;
	
	// Drops pending multiple-choice keys and unchecks every box; onClick calls it when an answered
	// question is tapped again.
	public void disableOptions() {
		selected = "";
		optionA.setChecked(false);
		optionB.setChecked(false);
		optionC.setChecked(false);
		optionD.setChecked(false);
	}
	
	public void setAnswered(boolean answered) {
		this.answered = answered;
	}

	// Used when the system recreates the fragment; onCreate then reloads the question from the
	// saved arguments.
	public QuestionFragment2() {
	}

	public QuestionFragment2(Question item, boolean istest, int number) {
		this.item = item;
		this.number = number;
		// 系统重建本页时只调用无参构造，靠参数里的题号和序号找回题目
		Bundle args = new Bundle();
		args.putInt("id", item.getId());
		args.putInt("i", number);
		setArguments(args);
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
		// The tap has already toggled a box, so clearing all of them undoes it before the warning
		// is shown.
		if (answered) {
			disableOptions();
			ToastUtils.show("您已经答过本题了，全真模拟中不允许修改答案!");
			return;
		}

		SimulationActivity parent = (SimulationActivity) getActivity();
		String option = "";

		switch (v.getId()) {
		case R.id.btnA:

			// Single choice: the key at this shuffled position is submitted immediately, bypassing
			// selected and the submit button.
			if (item.getAnswer().length() == 1) {
				option = (String) (((Map) ops.get(0)).get("key"));

				// 答案为单选
				parent.setAnswer(option);
				parent.submitAnswer();

				return;
			}

			// The box state is already toggled by the tap: unchecked removes this key from
			// selected, checked adds it if not already present.
			if (!optionA.isChecked()) {
				if (selected.contains((String) (((Map) ops.get(0)).get("key")))) {
					selected = selected.replace(
							(String) (((Map) ops.get(0)).get("key")), "");
				}
				break;
			}
			if (!selected.contains((String) (((Map) ops.get(0)).get("key")))) {
				selected += (String) (((Map) ops.get(0)).get("key"));
			}

			break;
		case R.id.btnB:

			if (item.getAnswer().length() == 1) {
				option = (String) (((Map) ops.get(1)).get("key"));

				// 答案为单选
				parent.setAnswer(option);
				parent.submitAnswer();

				return;
			}

			if (!optionB.isChecked()) {
				if (selected.contains((String) (((Map) ops.get(1)).get("key")))) {
					selected = selected.replace(
							(String) (((Map) ops.get(1)).get("key")), "");
				}
				break;
			}
			if (!selected.contains((String) (((Map) ops.get(1)).get("key")))) {
				selected += (String) (((Map) ops.get(1)).get("key"));
			}
			break;
		case R.id.btnC:

			if (item.getAnswer().length() == 1) {
				option = (String) (((Map) ops.get(2)).get("key"));

				// 答案为单选
				parent.setAnswer(option);
				parent.submitAnswer();

				return;
			}

			if (!optionC.isChecked()) {
				if (selected.contains((String) (((Map) ops.get(2)).get("key")))) {
					selected = selected.replace(
							(String) (((Map) ops.get(2)).get("key")), "");
				}
				break;
			}
			if (!selected.contains((String) (((Map) ops.get(2)).get("key")))) {
				selected += (String) (((Map) ops.get(2)).get("key"));
			}
			break;
		case R.id.btnD:

			if (item.getAnswer().length() == 1) {
				option = (String) (((Map) ops.get(3)).get("key"));

				// 答案为单选
				parent.setAnswer(option);
				parent.submitAnswer();

				return;
			}

			if (!optionD.isChecked()) {
				if (selected.contains((String) (((Map) ops.get(3)).get("key")))) {
					selected = selected.replace(
							(String) (((Map) ops.get(3)).get("key")), "");
				}
				break;
			}
			if (!selected.contains((String) (((Map) ops.get(3)).get("key")))) {
				selected += (String) (((Map) ops.get(3)).get("key"));
			}
			break;
		case R.id.btnSubmit:
			// Counts characters, so with one-letter keys this demands two picks.
			if (selected.length() < 2) {
				ToastUtils.show("请至少选择两个答案!");
				break;
			}
			// Splitting on the empty string yields one-character pieces (any empty leading piece
			// sorts first and adds nothing); e.g. "DB" sorts to "BD", so tap order does not change
			// the submitted string.
			String[] keys = selected.split("");
			Arrays.sort(keys);
			StringBuffer sorted = new StringBuffer();
			for (String key : keys) {
				sorted.append(key);
			}
			option = sorted.toString();
			parent.setAnswer(option);
			parent.submitAnswer();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// item is null only after the no-arg constructor, when the arguments supply the question
		// id and display number.
		if (item == null) {
			item = new Database(getActivity()).question(getArguments().getInt("id"));
			number = getArguments().getInt("i");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and reused when the fragment's view is recreated, so the shuffled
		// order and checked boxes are kept.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_question_mix, null);
			surfaceView = (SurfaceView) rootView.findViewById(R.id.surfaceView);
			holder = surfaceView.getHolder();
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
			optionA = (CheckBox) rootView.findViewById(R.id.btnA);
			optionB = (CheckBox) rootView.findViewById(R.id.btnB);
			optionC = (CheckBox) rootView.findViewById(R.id.btnC);
			optionD = (CheckBox) rootView.findViewById(R.id.btnD);
			btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);

			// Only multiple-choice questions show and wire the submit button.
			if (item.getAnswer().length() > 1) {
				btnSubmit.setVisibility(View.VISIBLE);
				btnSubmit.setOnClickListener(this);
			}

			gifView = (GifImageView) rootView.findViewById(R.id.ivSubjectImg);

			List temp = new ArrayList();

			// Options with null or empty text are left out, so ops can hold fewer than four
			// entries.
			if (item.getOptionA() != null && !"".equals(item.getOptionA())) {
				Map m = new HashMap();
				m.put("key", item.getKeyA());
				m.put("ans", item.getOptionA());
				temp.add(m);
			}

			if (item.getOptionB() != null && !"".equals(item.getOptionB())) {
				Map m = new HashMap();
				m.put("key", item.getKeyB());
				m.put("ans", item.getOptionB());
				temp.add(m);
			}

			if (item.getOptionC() != null && !"".equals(item.getOptionC())) {
				Map m = new HashMap();
				m.put("key", item.getKeyC());
				m.put("ans", item.getOptionC());
				temp.add(m);
			}

			if (item.getOptionD() != null && !"".equals(item.getOptionD())) {
				Map m = new HashMap();
				m.put("key", item.getKeyD());
				m.put("ans", item.getOptionD());
				temp.add(m);
			}

			// Shuffled once per built view; the A to D labels are applied to this shuffled order.
			ops = ListUtils.shuffle(temp);

			if (item.getVideoId() != 0) {
				surfaceView.setVisibility(View.VISIBLE);
			}

			String img = item.getImageName();
			if (img != null && !"".equals(img)) {
				gifView.setVisibility(View.VISIBLE);
				// RGB_565 uses two bytes per pixel instead of four; the same error drawable is
				// shown while loading, for an empty name and on failure.
				options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_load_error).showImageForEmptyUri(R.drawable.img_load_error).showImageOnFail(R.drawable.img_load_error).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
				((SimulationActivity) getActivity()).getImageLoader().displayImage("assets://jiakao_images/" + item.getImageName(), gifView, options);
			}

			optionA.setOnClickListener(this);
			optionB.setOnClickListener(this);
			optionC.setOnClickListener(this);
			optionD.setOnClickListener(this);

			if (item.getAnswer().length() > 1) {
				txtTitle.setText(number + "  " + item.getTitle() + "  (多选题)");
			} else {
				txtTitle.setText(number + "  " + item.getTitle() + "  (单选题)");
			}

			// Each box is hidden when its own key is null or empty; otherwise it takes the text at
			// the matching shuffled position.
			String keyA = item.getKeyA();
			String keyB = item.getKeyB();
			String keyC = item.getKeyC();
			String keyD = item.getKeyD();

			// 显示选项
			if ("".equals(keyA) || keyA == null) {
				optionA.setVisibility(View.GONE);
			} else {
				optionA.setText("A、" + (String) (((Map) ops.get(0)).get("ans")));
			}

			if ("".equals(keyB) || keyB == null) {
				optionB.setVisibility(View.GONE);
			} else {
				optionB.setText("B、" + (String) (((Map) ops.get(1)).get("ans")));
			}

			if ("".equals(keyC) || keyC == null) {
				optionC.setVisibility(View.GONE);
			} else {
				optionC.setText("C、" + (String) (((Map) ops.get(2)).get("ans")));
			}

			if ("".equals(keyD) || keyD == null) {
				optionD.setVisibility(View.GONE);
			} else {
				optionD.setText("D、" + (String) (((Map) ops.get(3)).get("ans")));
			}

		}

		// A reused view may still be attached to its previous container, and a view that has a
		// parent cannot be added again, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Plays the asset named by the video id plus .mkv, looping until the surface is destroyed;
		// any failure is only logged and no video plays.
		if (item.getVideoId() != 0) {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);

			player.setDisplay(holder);
			try {
				// 拿到源文件的描述
				AssetFileDescriptor fileDescriptor = getActivity().getAssets().openFd(item.getVideoId() + ".mkv");
				// 通过描述，就可以拿出文件
				player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
				fileDescriptor.close();

				player.setLooping(true);
				player.prepare();

				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops and releases the player so a fresh one can be created if the surface is created
		// again.
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
