/*
 * Shows one exam question: a title, up to four options in the order ListUtils.shuffle returns, an
 * optional asset image or looping video, and per-user right and wrong counts with accuracy read
 * from the t_ques_finished table. Single-answer questions are graded on the first option tap.
 * Multi-answer questions collect the tapped option keys in selectedAnswers and are graded by the
 * submit button. Each result goes to the hosting QuesActivityRe through recordAnswer. A right
 * answer then calls resetCurrentPage or shows a popup; a wrong one marks the right options, shows
 * the answer container and locks the checkboxes. One onClick serves the options, submit, feedback
 * dialog and animation close icon, and checkbox A–D reads its key and text from options entry 0–3.
 */
package com.solnero.exam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dorvitix.bz.cmyer.QuesActivityRe;
import com.dorvitix.bz.cmyer.R;
import com.solnero.db.Database;
import com.solnero.model.Question;
import com.solnero.utils.ListUtils;
import com.solnero.utils.ScreenUtils;
import com.solnero.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import pl.droidsonroids.gif.GifImageView;

/**
 * ValidFragment covers the non-default constructor and UseValueOf the new Double boxing in
 * refreshStats.
 */
@SuppressLint({"ValidFragment", "UseValueOf"})
public class QuestionFragment extends Fragment implements SurfaceHolder.Callback, View.OnClickListener{
	
	private CheckBox checkA;
	private CheckBox checkB;
	private CheckBox checkC;
	private CheckBox checkD;
	private TextView feedbackButton;
	private TextView questionTitle;
	private TextView explanationText;
	private TextView answerHint;

	
	private RelativeLayout answerContainer;
	private View rootView;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private MediaPlayer mediaPlayer;
	private GifImageView gifView;
	ProgressDialog progressDialog;
	AlertDialog feedbackDialog;
	private EditText feedbackInput;
	private EditText contactInput;

	
	private String userId;
	// Ten animation drawables; showAniPopup picks one with nextInt(10), so the array length and
	// that bound must change together.
	private int[] answerImageIds;
	// Set by showAniPopup and read by DismissHandler, which dismisses it only when it is non-null.
	PopupWindow aniPopup;
	PopupWindow guidePopup;
	private TextView accuracyView;
	private ImageView answerMarkA;
	private ImageView answerMarkB;
	private ImageView answerMarkC;
	private ImageView answerMarkD;
	private TextView rightCountView;
	private TextView wrongCountView;
	// Maps Integer keys 0–4 to the five level indicator images wired up in onCreateView.
	private HashMap levelViews;
	// Keys of the checked options of a multi-answer question, in tap order, each at most once;
	// resetAnswers empties it.
	private String selectedAnswers = "";
	
	// One map per non-empty option, holding "key" and "ans"; entry i backs checkbox A, B, C or D
	// in that order.
	private List options;
	@SuppressLint("HandlerLeak")
	Handler dismissHandler = new DismissHandler(this);
	// Holds isAniShow, is_frist_show_ani and userId; it comes from the constructor or is reopened
	// in onCreate.
	SharedPreferences prefs;
	private DisplayImageOptions imageOptions;
	// Filled by readCounts; both start at 0 and keep their old values when the query returns no
	// row.
	private int wrongCount;
	private int rightCount;
	// Assigned at the start of every onClick; showAniPopup reads it, so that method relies on a
	// click having set it first.
	QuesActivityRe activity;
	private Question question;
	private int questionIndex;
	private Database database;
	private int carType;

	// Both mark drawables are loaded lazily on first use and then reused for every checkbox.
	private Drawable rightMarkDrawable;

	private Drawable wrongMarkDrawable;
	
	public QuestionFragment(){}

	// Only this constructor sets question, database, prefs and carType. The no-argument one, used
	// when the system re-creates the page, leaves them null until onCreate restores them from the
	// arguments this constructor stores.
	public QuestionFragment(Question question, Database database,int questionIndex,SharedPreferences prefs, int carType) {
		super();
		this.question = question;
		this.prefs = prefs;
		this.database = database;
		this.questionIndex = questionIndex;
		this.carType = carType;
		userId = prefs.getString("userId", "0");
		answerImageIds = new int[]{R.drawable.answer_ani01,R.drawable.answer_ani03,R.drawable.answer_ani04,
				R.drawable.answer_ani05,R.drawable.answer_ani06,R.drawable.answer_ani07,R.drawable.answer_ani08,
				R.drawable.answer_ani09,R.drawable.answer_ani10,R.drawable.answer_ani02};
		Bundle args = new Bundle();
		args.putInt("id", question.getId());
		args.putInt("index", questionIndex);
		args.putInt("carType", carType);
		args.putIntArray("images", answerImageIds);
		setArguments(args);
	}
	// Hides all four answer marks and the answer container, then shows only the mark for position
	// 1–4, where 1 is A. Any other value, such as the 0 passed by resetOptions, leaves everything
	// hidden, so a caller that needs the container must call showAnswerState afterwards.
	private void showAnswerMark(int position) {
		answerMarkA.setVisibility(View.GONE);
		answerMarkB.setVisibility(View.GONE);
		answerMarkC.setVisibility(View.GONE);
		answerMarkD.setVisibility(View.GONE);
		answerContainer.setVisibility(View.GONE);
		switch (position) {
		case 1:
			answerMarkA.setVisibility(View.VISIBLE);
			break;
		case 2:
			answerMarkB.setVisibility(View.VISIBLE);
			break;
		case 3:
			answerMarkC.setVisibility(View.VISIBLE);
			break;
		case 4:
			answerMarkD.setVisibility(View.VISIBLE);
			break;
		}
	}
	// Reads both counts from every row, so with several rows the last one wins and with none the
	// fields keep their values. The cursor is closed here and must not be reused by the caller.
	private void readCounts(Cursor cursor) {
		while(cursor.moveToNext()){
			wrongCount = cursor.getInt(cursor.getColumnIndex("wrong_count"));
			rightCount = cursor.getInt(cursor.getColumnIndex("right_count"));
		}
		cursor.close();
	}

	// Puts the correct-answer drawable left of the box text without changing the checked state.
	private void markRight(CheckBox cb){
		if(rightMarkDrawable == null)
			rightMarkDrawable = getActivity().getResources().getDrawable(R.drawable.choice_correct);
		cb.setCompoundDrawablesWithIntrinsicBounds(rightMarkDrawable, null, null, null);
	}

	// Resets all four boxes to the plain checkbox drawable, then gives cb the error mark and
	// checks it. A null cb only gets the reset.
	private void showWrongChoice(CheckBox cb){
		checkA.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.shape_checkbox), null, null, null);
		checkB.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.shape_checkbox), null, null, null);
		checkC.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.shape_checkbox), null, null, null);
		checkD.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.shape_checkbox), null, null, null);
		if(wrongMarkDrawable == null)
			wrongMarkDrawable = getActivity().getResources().getDrawable(R.drawable.choice_error);
		if(cb!= null ){
			cb.setCompoundDrawablesWithIntrinsicBounds(wrongMarkDrawable, null, null, null);
			cb.setChecked(true);
		}
	}

	// Unlike showWrongChoice, this leaves the other checkboxes' drawables unchanged.
	private void markMissed(CheckBox cb){
		if(wrongMarkDrawable == null)
			wrongMarkDrawable = getActivity().getResources().getDrawable(R.drawable.choice_error);
		cb.setCompoundDrawablesWithIntrinsicBounds(wrongMarkDrawable, null, null, null);
		cb.setChecked(true);
	}
	// Built on the first submit and shown again on later ones.
	private void showSubmitProgress() {
		if(progressDialog == null){
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("正在提交..");
		}
		progressDialog.show();
	}
	// The dialog is built once and reused. Its submit and close views route back to this
	// fragment's onClick as dialog_feedback_submit and close_dialog_feedback.
	private void showFeedbackDialog() {
		if(feedbackDialog == null){
			AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
			View diView = getActivity().getLayoutInflater().inflate(R.layout.dialog_feedback, null);
			feedbackInput = (EditText) diView.findViewById(R.id.et_input_feedback);
			contactInput = (EditText) diView.findViewById(R.id.et_input_contact);
			Button submit = (Button) diView.findViewById(R.id.dialog_feedback_submit);
			ImageView close = (ImageView) diView.findViewById(R.id.close_dialog_feedback);
			submit.setOnClickListener(this);
			close.setOnClickListener(this);
			ab.setView(diView);
			feedbackDialog = ab.create();
		}
		feedbackDialog.show();
	}
	// A new dialog is built on each call; its negative button runs AniModeListener, which saves
	// isAniShow as false and sends the change-mode broadcast.
	private void showCloseAnimDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		ab.setTitle("关闭动画");
		ab.setMessage("是否关闭答对动画?");
		ab.setNegativeButton("确定", new AniModeListener(this));
		ab.setNeutralButton("取消", new CancelAniListener(this));
		ab.create().show();
	}
	// Covers the whole screen with the guide image; what a click or dismissal does is left to
	// GuideClickListener and GuideDismissListener. The transparent background drawable lets the
	// popup react to outside touches on older Android versions.
	private void showGuidePopup() {
		ImageView iv = new ImageView(getActivity());
		iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_question_guide));
		iv.setOnClickListener(new GuideClickListener(this));
		guidePopup = new PopupWindow(iv, ScreenUtils.getScreenWidth(getActivity()), ScreenUtils.getScreenHeight(getActivity()));
		guidePopup.setFocusable(true);
		guidePopup.setTouchable(true);
		guidePopup.setOutsideTouchable(true);
		guidePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		guidePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		guidePopup.setOnDismissListener(new GuideDismissListener(this));
	}
	// With isAniShow stored as false it skips the animation and calls activity.resetCurrentPage at
	// once; the preference defaults to true. Otherwise it shows a random animation in a focusable
	// popup, and its close icon reaches onClick as iv_ani_close, which offers to turn the
	// animation off.
	final void showAniPopup() {
		
		if(!prefs.getBoolean("isAniShow", true)){
			activity.resetCurrentPage();
		}
		else{
			Random rc = new Random();
			View dv = getActivity().getLayoutInflater().inflate(R.layout.dialog_answer, null);
			GifImageView aniView = (GifImageView) dv.findViewById(R.id.iv_answer);
			// nextInt(10) yields 0–9, one index per entry of the ten-drawable array.
			aniView.setImageResource(answerImageIds[rc.nextInt(10)]);
			aniView.setOnClickListener(new AniClickListener(this));
			ImageView closeImage = (ImageView) dv.findViewById(R.id.iv_ani_close);
			closeImage.setOnClickListener(this);
			aniPopup = new PopupWindow(dv, (int)getResources().getDimension(R.dimen.width_answer_popup), (int)getResources().getDimension(R.dimen.height_answer_popup),true);
			aniPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			aniPopup.setFocusable(true);
			aniPopup.setOutsideTouchable(true);
			aniPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
			aniPopup.setOnDismissListener(new AniDismissListener(this));
			// close the animation popup automatically after two seconds
			dismissHandler.postDelayed(new DismissAniRunnable(this), 2000);
		}
	}
	// is_frist_show_ani defaults to true, so the guide popup appears until false is stored; after
	// that each call goes to showAniPopup.
	private void showFirstRunTip() {
		if (prefs.getBoolean("is_frist_show_ani", true)) {
			showGuidePopup();
		} else{
			showAniPopup();
		}
	}
	// Loads this user's counts for the question and car type, then shows them and the accuracy.
	// Doubles keep the division from throwing: 3 right and 1 wrong give 300/4 = 75%, 2 and 1 give
	// 66.67 cut to 66%, and 0 and 0 give NaN, which the int cast turns into 0%.
	public void refreshStats(){
		readCounts(database.query("select * from t_ques_finished where ques_id=? and "
				+ " create_uid=? and autocar_type=?" 
				, new String[]{question.getId()+"",userId,carType+""}));
		Double rights = new Double(rightCount);
		Double wrongs = new Double(wrongCount);
		int accuracy = (int) (rights*100/(rights+wrongs));
		rightCountView.setText(rightCount+"");
		wrongCountView.setText(wrongCount+"");
		accuracyView.setText(accuracy + "%");
	}
	
	// Empties the multi-answer selection, hides the hint and returns every box to the plain,
	// unchecked look; clickability and the answer marks are left alone.
	public void resetAnswers(){
		selectedAnswers = "";
		answerHint.setVisibility(View.GONE);
		checkA.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.shape_checkbox), null, null, null);
		checkB.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.shape_checkbox), null, null, null);
		checkC.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.shape_checkbox), null, null, null);
		checkD.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.shape_checkbox), null, null, null);
		checkA.setChecked(false);
		checkB.setChecked(false);
		checkC.setChecked(false);
		checkD.setChecked(false);
	}
	
	// Locks the boxes, shows the answer container, then marks and checks each box whose option key
	// occurs in the answer string. C and D are tested for visibility first, so a hidden box does
	// not read options entry 2 or 3.
	public void showAnswerState(){
		disableOptions();
		answerContainer.setVisibility(View.VISIBLE);
		if(question.getAnswer().contains((String)((Map)options.get(0)).get("key"))){ 
			markRight(checkA);
			checkA.setChecked(true);
		}
		if(question.getAnswer().contains((String)((Map)options.get(1)).get("key"))){
			markRight(checkB);
			checkB.setChecked(true);
		}
		if(checkC.getVisibility() == View.VISIBLE && question.getAnswer().contains((String)((Map)options.get(2)).get("key"))){
			markRight(checkC);
			checkC.setChecked(true);
		}
		if(checkD.getVisibility() == View.VISIBLE && question.getAnswer().contains((String)((Map)options.get(3)).get("key"))){
			markRight(checkD);
			checkD.setChecked(true);
		}
	}
	
	// Position 0 matches no case, so all marks and the container are hidden; the boxes are
	// unchecked and clickable again, but their drawables stay as they were.
	public void resetOptions(){
		showAnswerMark(0);
		checkA.setChecked(false);
		checkB.setChecked(false);
		checkC.setChecked(false);
		checkD.setChecked(false);
		checkA.setClickable(true);
		checkB.setClickable(true);
		checkC.setClickable(true);
		checkD.setClickable(true);
	}
	
	public void disableOptions(){
		checkA.setClickable(false);
		checkB.setClickable(false);
		checkC.setClickable(false);
		checkD.setClickable(false);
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
		// Length of the answer string; 1 selects the single-answer path in each option case.
		int count = question.getAnswer().length();
		// Kept in the field so showAniPopup can reach the activity later.
		activity = (QuesActivityRe) getActivity();
		String rightAnswers = question.getAnswer();

		switch (v.getId()) {
		case R.id.btn_submit_answer:
			// A multi-answer question needs at least two selected key characters before it is
			// graded.
			if (selectedAnswers.length() < 2) {
				ToastUtils.show("请至少选择两个答案!");
				return;
			}
			// sort the selected keys so they can be compared with the answer string
			String[] answers = selectedAnswers.split("");
			// split("") yields one string per character, and a leading empty element, where the
			// Java version adds one, sorts first and appends nothing. Example: tapping the options
			// with keys C then A gives "CA", sorted to "AC".
			Arrays.sort(answers);
			StringBuffer sb = new StringBuffer();
			for (String s: answers){
				sb.append(s);
			}
			// The hint lists box letters by position, not by key, for every option whose key is in
			// the answer, and it is filled before the result is known.
			answerHint.setVisibility(View.VISIBLE);
			answerHint.setText("正确答案:");
			if(question.getAnswer().contains((String)((Map)options.get(0)).get("key"))){
				answerHint.append("A");
			}
			if(question.getAnswer().contains((String)((Map)options.get(1)).get("key"))){
				answerHint.append("B");
			}
			if(checkC.getVisibility() == View.VISIBLE && question.getAnswer().contains((String)((Map)options.get(2)).get("key"))){
				answerHint.append("C");
			}
			if(checkD.getVisibility() == View.VISIBLE && question.getAnswer().contains((String)((Map)options.get(3)).get("key"))){
				answerHint.append("D");
			}
			// Grading is an exact string match, so the answer must list its keys in the same
			// sorted order. For answer "AC", selecting both gives "AC" and matches, while one
			// alone gives "A" and fails.
			if(question.getAnswer().equals(sb.toString())){
				activity.recordAnswer(true);
				if(rightAnswers.contains((String)((Map)options.get(0)).get("key")))
					markRight(checkA);
				if(rightAnswers.contains((String)((Map)options.get(1)).get("key")))
					markRight(checkB);
				if(checkC.getVisibility() == View.VISIBLE && rightAnswers.contains((String)((Map)options.get(2)).get("key")))
					markRight(checkC);
				if(checkD.getVisibility() == View.VISIBLE && rightAnswers.contains((String)((Map)options.get(3)).get("key")))
					markRight(checkD);
				// A getStreak value divisible by 3, such as 3, 6 or 0, leads to showFirstRunTip;
				// any other, such as 4, calls resetCurrentPage.
				if(activity.getStreak()%3 == 0)
					showFirstRunTip();
				else
					activity.resetCurrentPage();
			}else{
				// Every option is marked right or missed, then all four boxes are checked before
				// showAnswerState shows the container.
				activity.recordAnswer(false);
				if(rightAnswers.contains((String)((Map)options.get(0)).get("key")))
					markRight(checkA);
				else
					markMissed(checkA);
				if(rightAnswers.contains((String)((Map)options.get(1)).get("key")))
					markRight(checkB);
				else
					markMissed(checkB);
				if(checkC.getVisibility() == View.VISIBLE && rightAnswers.contains((String)((Map)options.get(2)).get("key")))
					markRight(checkC);
				else
					markMissed(checkC);
				if(checkD.getVisibility() == View.VISIBLE && rightAnswers.contains((String)((Map)options.get(3)).get("key")))
					markRight(checkD);
				else
					markMissed(checkD);
				checkA.setChecked(true);
				checkB.setChecked(true);
				checkC.setChecked(true);
				checkD.setChecked(true);
				showAnswerState();
				// Statistics are reloaded only on the wrong-answer paths, after recordAnswer has
				// been called.
				refreshStats();
				disableOptions();
			}
			break;
		case R.id.tv_report_question:
			showFeedbackDialog();
			break;
		case R.id.close_dialog_feedback:
			// The close view lives inside the feedback dialog, so this case only arrives after
			// showFeedbackDialog has created it.
			feedbackDialog.dismiss();
			break;
		case R.id.dialog_feedback_submit:
			// Blank feedback after trimming only shows a toast. Otherwise the progress dialog
			// opens first, then FeedbackSubmitTask gets the endpoint, the trimmed feedback and the
			// trimmed contact, in that order.
			if("".equals(feedbackInput.getText().toString().trim())){
				ToastUtils.show("内容不能为空");
			}else{
				showSubmitProgress();
				new FeedbackSubmitTask(this).execute(
						"http://feedback.example/Api/User/addFeedback", feedbackInput.getText().toString().trim(),contactInput.getText().toString().trim());
			}
			break;
		case R.id.cb_option_a:
			// Single answer: one tap grades at once by comparing the whole answer with the key
			// behind box A.
			if(count == 1){
				if (rightAnswers.equals((String)((Map)options.get(0)).get("key"))) {
					activity.recordAnswer(true);
					markRight(checkA);
					if(activity.getStreak()%3 == 0)
						showFirstRunTip();
					else
						activity.resetCurrentPage();
				}else{
					// Order matters here. showWrongChoice clears all drawables and
					// showAnswerMark hides the answer container. showAnswerState must follow both
					// to mark the right option and show the container again.
					activity.recordAnswer(false);
					explanationText.setText(question.getExplanation());
					showWrongChoice(checkA);
					showAnswerMark(1);
					showAnswerState();
					refreshStats();
					disableOptions();
				}
			}else {
				// Multi answer: the box's new checked state decides whether its key is appended,
				// skipped if present, or removed, so each key appears at most once.
				if(checkA.isChecked()){
					if(!selectedAnswers.contains((String)((Map)options.get(0)).get("key")))
						selectedAnswers += (String)((Map)options.get(0)).get("key");
				}else{
					if(selectedAnswers.contains((String)((Map)options.get(0)).get("key")))
						selectedAnswers = selectedAnswers.replace((String)((Map)options.get(0)).get("key"), "");
				}
			}
			break;
		case R.id.cb_option_b:
			if(count ==1 ){
				if(rightAnswers.equals((String)((Map)options.get(1)).get("key"))){
					activity.recordAnswer(true);
					markRight(checkB);
					if(activity.getStreak()%3 == 0)
						showFirstRunTip();
					else
						activity.resetCurrentPage();
				}else{
					// Same steps as the A case, but the explanation text is set after the marks;
					// it is a separate view, so the result is the same.
					activity.recordAnswer(false);
					showWrongChoice(checkB);
					showAnswerMark(2);
					explanationText.setText(question.getExplanation());
					showAnswerState();
					refreshStats();
					disableOptions();
				}
			}else{
				if(checkB.isChecked()){
					if(!selectedAnswers.contains((String)((Map)options.get(1)).get("key")))
						selectedAnswers += (String)((Map)options.get(1)).get("key");
				}else{
					if(selectedAnswers.contains((String)((Map)options.get(1)).get("key")))
						selectedAnswers = selectedAnswers.replace((String)((Map)options.get(1)).get("key"), "");
				}
			}
			break;
		case R.id.cb_option_c:
			if(count == 1){
				if(rightAnswers.equals((String)((Map)options.get(2)).get("key"))){
					activity.recordAnswer(true);
					markRight(checkC);
					if(activity.getStreak()%3 == 0)
						showFirstRunTip();
					else
						activity.resetCurrentPage();
				}else{
					activity.recordAnswer(false);
					// The mark comes before showWrongChoice here; the two touch different views,
					// so only showAnswerState's place after both matters.
					showAnswerMark(3);
					showWrongChoice(checkC);
					explanationText.setText(question.getExplanation());
					showAnswerState();
					refreshStats();
					disableOptions();
				}
			}else {
				if(checkC.isChecked()){
					if(!selectedAnswers.contains((String)((Map)options.get(2)).get("key")))
						selectedAnswers += (String)((Map)options.get(2)).get("key");
				}else{
					if(selectedAnswers.contains((String)((Map)options.get(2)).get("key")))
						selectedAnswers = selectedAnswers.replace((String)((Map)options.get(2)).get("key"), "");
				}
			}
			break;
		case R.id.cb_option_d:
			// Mirrors the C case for the fourth option, entry 3 and mark position 4.
			if(count == 1){
				if(rightAnswers.equals((String)((Map)options.get(3)).get("key"))){
					activity.recordAnswer(true);
					markRight(checkD);
					if(activity.getStreak()%3 == 0)
						showFirstRunTip();
					else
						activity.resetCurrentPage();
				}else{
					activity.recordAnswer(false);
					showAnswerMark(4);
					showWrongChoice(checkD);
					explanationText.setText(question.getExplanation());
					showAnswerState();
					refreshStats();
					disableOptions();
				}
			}else{
				if(checkD.isChecked()){
					if(!selectedAnswers.contains((String)((Map)options.get(3)).get("key")))
						selectedAnswers += (String)((Map)options.get(3)).get("key");
				}else{
					if(selectedAnswers.contains((String)((Map)options.get(3)).get("key")))
						selectedAnswers = selectedAnswers.replace((String)((Map)options.get(3)).get("key"), "");
				}
			}
			break;
		case R.id.iv_ani_close:
			// Reached from the close icon of the answer-animation popup.
			showCloseAnimDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// question is null only after the no-argument constructor. Then the index, car type and
		// images come back from the arguments, the question is reloaded by id from a new Database,
		// and prefs are reopened from the master file.
		if(question == null){
			database = new Database(getActivity());
			question = database.question(getArguments().getInt("id"));
			questionIndex = getArguments().getInt("index");
			carType = getArguments().getInt("carType");
			prefs = getActivity().getSharedPreferences("master", Activity.MODE_PRIVATE);
			userId = prefs.getString("userId", "0");
			answerImageIds = getArguments().getIntArray("images");
		}
	}
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is kept across view re-creation, so later calls rewire the same inflated views;
		// the parent check at the end detaches it before it is returned again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_ques, null);
		}
		surfaceView = (SurfaceView) rootView.findViewById(R.id.surfaceview);
		surfaceHolder = surfaceView.getHolder();
		// This fragment gets the surface callbacks that start and stop video playback.
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		answerHint = (TextView) rootView.findViewById(R.id.tv_answer_hint);
		
		levelViews = new HashMap();
		ImageView optionA = (ImageView) rootView.findViewById(R.id.iv_option_A);
		ImageView optionB = (ImageView) rootView.findViewById(R.id.iv_option_B);
		ImageView optionC = (ImageView) rootView.findViewById(R.id.iv_option_C);
		ImageView optionD = (ImageView) rootView.findViewById(R.id.iv_option_D);
		ImageView optionE = (ImageView) rootView.findViewById(R.id.iv_option_E);
		
		// Multi-answer questions show a submit button wired to onClick; single-answer ones leave
		// it as the layout defines.
		if(question.getAnswer().length() > 1){
			Button btnSubmitAnswer = (Button) rootView.findViewById(R.id.btn_submit_answer);
			btnSubmitAnswer.setVisibility(View.VISIBLE);
			btnSubmitAnswer.setOnClickListener(this);
		}
		levelViews.put(0,optionA);
		levelViews.put(1,optionB);
		levelViews.put(2,optionC);
		levelViews.put(3,optionD);
		levelViews.put(4,optionE);
		
		// highlight the first "count" indicator images
		int count  = question.getLevel();
		// levelViews holds keys 0–4, so the level must not exceed 5. A level of 1 or less changes
		// nothing.
		if(count > 1){
			for(int i =0; i < count;i++)
				((ImageView)levelViews.get(i)).setImageResource(R.drawable.ic_option);
		}
		
		wrongCountView = (TextView) rootView.findViewById(R.id.tv_wrong_count);
		rightCountView = (TextView) rootView.findViewById(R.id.tv_right_count);
		accuracyView = (TextView) rootView.findViewById(R.id.tv_accuracy);
		
		answerMarkA = (ImageView) rootView.findViewById(R.id.answer_header_a);
		answerMarkB = (ImageView) rootView.findViewById(R.id.answer_header_b);
		answerMarkC = (ImageView) rootView.findViewById(R.id.answer_header_c);
		answerMarkD = (ImageView) rootView.findViewById(R.id.answer_header_d);
		questionTitle = (TextView) rootView.findViewById(R.id.tv_question_title);
		feedbackButton = (TextView) rootView.findViewById(R.id.tv_report_question);
		feedbackButton.setOnClickListener(this);
		answerContainer = (RelativeLayout) rootView.findViewById(R.id.rl_answer_container);
		String explanation = question.getExplanation();
		explanationText = (TextView) rootView.findViewById(R.id.tv_question_content);
		explanationText.setText(explanation);
		gifView = (GifImageView) rootView.findViewById(R.id.iv_question);
		// One map per option whose text is non-null and non-empty; its key comes from the matching
		// getKey method, even when that key is empty.
		List qList = new ArrayList();
		if(question.getOptionA() != null && !"".equals(question.getOptionA())){
			Map map1 = new HashMap();
			map1.put("key", question.getKeyA());
			map1.put("ans",question.getOptionA());
			qList.add(map1);
		}
		if(question.getOptionB() != null && !"".equals(question.getOptionB())){
			Map map2 = new HashMap();
			map2.put("key",question.getKeyB());
			map2.put("ans",question.getOptionB());
			qList.add(map2);
		}
		if(question.getOptionC() != null && !"".equals(question.getOptionC())){
			Map map3 = new HashMap();
			map3.put("key",question.getKeyC());
			map3.put("ans",question.getOptionC());
			qList.add(map3);
		}
		if(question.getOptionD() != null && !"".equals(question.getOptionD())){
			Map map4 = new HashMap();
			map4.put("key",question.getKeyD());
			map4.put("ans",question.getOptionD());
			qList.add(map4);
		}
		// Boxes A–D read entries 0–3 of this list, so each box's text and key follow the returned
		// order.
		options = ListUtils.shuffle(qList);
		String imageName = question.getImageName();
		// The image loads from the app's jiakao_images assets folder, with a placeholder while
		// loading, for an empty name or on failure, cached in memory and on disk as RGB_565.
		if(imageName != null && !"".equals(imageName)){
			gifView.setVisibility(View.VISIBLE);
			imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_image).
					showImageForEmptyUri(R.drawable.ic_default_image).showImageOnFail(R.drawable.ic_default_image)
					.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			((QuesActivityRe)getActivity()).getImageLoader().displayImage("assets://jiakao_images/"+question.getImageName(), gifView, imageOptions);
			gifView.setOnClickListener(new QuesImageClickListener(this, question.getImageName()));
		}
		// A non-zero video id only reveals the surface; playback starts in surfaceCreated.
		if(question.getVideoId() != 0){
			surfaceView.setVisibility(View.VISIBLE);
		}
		checkA = (CheckBox) rootView.findViewById(R.id.cb_option_a);
		checkB = (CheckBox) rootView.findViewById(R.id.cb_option_b);
		checkC = (CheckBox) rootView.findViewById(R.id.cb_option_c);
		checkD = (CheckBox) rootView.findViewById(R.id.cb_option_d);
		checkA.setOnClickListener(this);
		checkB.setOnClickListener(this);
		checkC.setOnClickListener(this);
		checkD.setOnClickListener(this);
		
		// The title suffix follows answer length, the same single or multi split that onClick
		// uses.
		if(question.getAnswer().length() > 1)
			questionTitle.setText(questionIndex + "  "+question.getTitle() + "(多选题)");
		else
			questionTitle.setText(questionIndex + "  "+question.getTitle() + "(单选题)");
		String answerA = question.getKeyA();
		String answerB = question.getKeyB();
		String answerC = question.getKeyC();
		String answerD = question.getKeyD();
		// Visibility follows each key, text comes from the list entry at the same position, and
		// the letter prefix is fixed by position. "".equals(null) is false, so the null test after
		// it still hides a null key.
		if (!"".equals(answerA) && answerA  != null) {
			checkA.setText("A、" + (String)((Map)options.get(0)).get("ans"));
		} else {
			checkA.setVisibility(View.GONE);
		}
		if (!"".equals(answerB) && answerB != null) {
			checkB.setText("B、" + (String)((Map)options.get(1)).get("ans"));
		} else {
			checkB.setVisibility(View.GONE);
		}
		if (!"".equals(answerC) && answerC != null) {
			checkC.setText("C、" + (String)((Map)options.get(2)).get("ans"));
		} else {
			checkC.setVisibility(View.GONE);
		}
		if (!"".equals(answerD) && answerD != null) {
			checkD.setText("D、" + (String)((Map)options.get(3)).get("ans"));
		} else {
			checkD.setVisibility(View.GONE);
		}
		// A reused rootView may still sit in its previous container, and Android refuses to add a
		// view that already has a parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	// These lifecycle overrides, like onAttach and onActivityCreated above, only call the
	// superclass.
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// Size changes need no handling; the player keeps the same holder.
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	// Plays the asset named by the video id with .mkv appended, looping, on the new surface.
	// prepare is synchronous, so start can follow at once; any failure is printed and the player
	// is left unstarted.
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (question.getVideoId() != 0) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDisplay(holder);
			try {
				AssetFileDescriptor afd = getActivity().getAssets().openFd(question.getVideoId()+".mkv");
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				mediaPlayer.setLooping(true);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Stops and releases the player when the surface goes away and clears the field, so a later
	// surfaceCreated builds a new one and a second destroy does nothing.
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

}
