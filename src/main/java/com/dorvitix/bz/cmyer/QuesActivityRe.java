/*
 * Shows a driving-theory question set one question per page and records what the user does with
 * it. onCreate reads the user and car settings from the "master" preferences. It then calls
 * loadQuestions to build the list chosen by the "Ques" extra, and only after that runs setupPager,
 * which wraps each question in a QuestionFragment. The click handlers toggle answer display,
 * collect or uncollect questions in the local database, and start background tasks when online.
 * recordAnswer and onPause write answer statistics and the resume position into local tables. The
 * field currentPage is a 1-based page number that btnOnClick, onPause and recordAnswer turn into a
 * list index with currentPage-1.
 */
package com.dorvitix.bz.cmyer;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.baidu.mobstat.StatService;
import com.solnero.db.Database;
import com.solnero.db.DbRecords;
import com.solnero.exam.QuestionFragment;
import com.solnero.model.CollectRecord;
import com.solnero.model.FinishedQuestion;
import com.solnero.model.Question;
import com.solnero.ui.QuesPagerAdapter;
import com.solnero.utils.App;
import com.solnero.utils.BrightnessUtils;
import com.solnero.utils.DensityUtils;
import com.solnero.utils.ListUtils;
import com.solnero.utils.ScreenUtils;
import com.solnero.utils.ToastUtils;
import com.solnero.utils.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The UseSparseArrays lint warning is suppressed because pageStates is a HashMap with Integer
 * keys.
 */
@SuppressLint("UseSparseArrays") public class QuesActivityRe extends BaseFragmentActivity implements View.OnClickListener{
	/**
	 * Built lazily by initMenuPopup on the first tap of the page counter, then reused for every
	 * later tap.
	 */
	private PopupWindow menuPopup;
	/**
	 * Replaced by a new PopupWindow on each showFeedback call.
	 */
	PopupWindow feedbackPopup;
	SharedPreferences prefs;
	/**
	 * online comes from the "isOnLine" preference and, together with network availability, decides
	 * whether remote tasks run. firstFocus limits the tip overlay to one showing per activity
	 * instance.
	 */
	private boolean online,firstFocus=true;
	private int carType;
	private RelativeLayout rootLayout;
	boolean answerMode=false;// true while the answers are shown
	private QuesPagerAdapter pagerAdapter;
	/**
	 * 1-based, so page 1 is questions.get(0) and fragments.get(0).
	 */
	int currentPage=1;
	/**
	 * Keyed by 1-based page number; resetCurrentPage stores an empty string for the page being
	 * left.
	 */
	private Map<Integer,String> pageStates=new HashMap<Integer, String>();
	/**
	 * Count of consecutive correct answers; recordAnswer increments it on a right answer and
	 * resets it to 0 on a wrong one.
	 */
	private int streak;
	/**
	 * Value of the "Ques" intent extra; it selects the loadQuestions branch and the start-position
	 * logic in onCreate.
	 */
	private String quesType;
	private int chapterId;
	/**
	 * Assigned only in "Collects" mode.
	 */
	private List collectRecords;
	int pagePosition;
	int dragStartPage;

	TextView pageCounter;
	ViewPager pager;
	private Button answerModeButton;
	private SeekBar pageSeekBar,brightnessSeekBar;
	TextView progressText;
	Button collectButton;
	ProgressDialog progressDialog;
	/**
	 * The filtered list that is displayed; index i here matches index i in fragments.
	 */
	List questions;
	ArrayList fragments;
	/**
	 * Every question for the current carType and kmId, taken from the App object; it is the lookup
	 * source for each filter and for findQuestionById.
	 */
	private List allQuestions;
	private View anchorView;

	private String userId;
	private Database dbHelper;
	/**
	 * Whether the displayed question has a row in t_ques_collects. onCreate sets it, and the
	 * offline branches of the collect button flip it.
	 */
	boolean collected;
		/**
		 * Value of the "sub" intent extra, default 1; it scopes question loading, collects, wrong
		 * answers and saved positions.
		 */
		private int kmId;
		Handler handler = new DismissHandler(this);

	@SuppressLint("NewApi")
	final void showFeedback(int type){
		ImageView view=new ImageView(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dp2px(this, 100.0F), DensityUtils.dp2px(this, 100.0F)));
		if(type==0){
			if(answerMode)view.setBackgroundDrawable(getResources().getDrawable(R.drawable.small_answer));
			else view.setBackgroundDrawable(getResources().getDrawable(R.drawable.small_exam));
		}else{
			if(collected)view.setBackgroundDrawable(getResources().getDrawable(R.drawable.small_collect));
			else view.setBackgroundDrawable(getResources().getDrawable(R.drawable.small_uncollect));
		}
		feedbackPopup=new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		feedbackPopup.setFocusable(true);
		feedbackPopup.setOutsideTouchable(true);
		feedbackPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
		handler.postDelayed(new PageSwitchRunnable(this), 1000L);
	}
	PopupWindow tipPopup;
	/**
	 * Covers the whole screen with the collect tip image. Both the click listener and the dismiss
	 * listener receive this activity. The transparent background drawable is set because a
	 * PopupWindow without a background drawable does not react to outside touches on older Android
	 * versions.
	 */
	private void showTipPopup(){
		ImageView view=new ImageView(this);
		view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		view.setBackgroundDrawable(getResources().getDrawable(R.drawable.exams_collect_tip));
		view.setOnClickListener(new PopupCloseListener(this));
		tipPopup=new PopupWindow(view, ScreenUtils.getScreenWidth(this),ScreenUtils.getScreenHeight(this));
		tipPopup.setFocusable(true);
		tipPopup.setTouchable(true);
		tipPopup.setOutsideTouchable(true);
		tipPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		tipPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
		tipPopup.setOnDismissListener(new PopupDismissListener(this));
	}

	/**
	 * Keeps one ProgressDialog for the life of the activity and only changes its message: one text
	 * for adding a collect, another for removing one.
	 */
	private void showProgress(boolean adding){
		if(progressDialog==null){
			progressDialog=new ProgressDialog(this);
		}
		if(adding){
			progressDialog.setMessage("正在收藏..");
		}else{
			progressDialog.setMessage("删除收藏..");
		}
		progressDialog.show();
	}

	/**
	 * Creates one QuestionFragment per question and passes it i+1 as its 1-based number, the
	 * database helper, the preferences and carType. Each fragment goes through
	 * QuesPagerAdapter.kept together with the pager id and index. This needs questions to be
	 * loaded and dbHelper to be set, which is why onCreate calls it after loadQuestions.
	 */
	private void setupPager(){
		fragments=new ArrayList();
		for(int i=0;i<questions.size();i++){
			fragments.add(QuesPagerAdapter.kept(getSupportFragmentManager(), R.id.ques_pager, i, new QuestionFragment(
					(Question)questions.get(i), dbHelper, (i+1), prefs, carType)));
		}
		pagerAdapter=new QuesPagerAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new QuesPageChangeListener(this));
	}

	/**
	 * Returns true when at least one collect row matches the question id, car type and user. kmId
	 * is not part of the filter.
	 */
	boolean isQuestionCollected(int qid){
		boolean isCollected=false;
		String collectsql = "select ques_id from t_ques_collects where ques_id=? and autocar_type=? and user_id=?";
		Cursor cursor = dbHelper.query(collectsql, new String[]{qid+"",carType+"",userId});
		if (cursor!=null&& cursor.moveToFirst()) {
			isCollected=true;
		}
		cursor.close();
		return isCollected;

	}

	/**
	 * Filters on ques_id alone, so any row in t_ques_finished for that id counts as finished.
	 */
	private boolean isQuestionFinished(int quesId){
		boolean isFinished=false;
		String sql="select ques_id from t_ques_finished where ques_id=?";
		String[] args=new String[]{quesId+""};
		Cursor cursor= dbHelper.query(sql,args);
		if(cursor!=null&&cursor.getCount()>0){
			isFinished=true;
			cursor.close();
		}else {
			cursor.close();
			isFinished=false;
		}
		return isFinished;
	}

	/**
	 * Linear scan of allQuestions that returns null when no question has the id. Each call is
	 * O(n), so the Collects and Mistakes branches cost records × questions.
	 */
	private Question findQuestionById(int quesId){
		for(Object q:allQuestions){
			Question question=(Question)q;
			if(question.getId()==quesId){
				return question;
			}
		}
		return null;
	}
	/**
	 * Runs only while questions is null, so calling it a second time keeps the current list. Every
	 * branch assigns questions, so afterwards it is non-null, though it may be empty.
	 */
	private void loadQuestions(){
		if(questions==null){
			allQuestions=((App)getApplication()).getQuestions(carType, kmId);
			if(quesType.equals("All")){
				questions=allQuestions;
			}else if(quesType.equals("Random")){
				// Random mode needs the "mode" extra; "new" shuffles and saves the order, and any
				// other value restores the saved order.
				if(getIntent().getStringExtra("mode").equals("new")){
					questions=ListUtils.shuffle(allQuestions);
					StringBuilder order=new StringBuilder();
					// Joins ids with commas; questions with ids 5, 9 and 2 give "5,9,2". For kmId
					// 1 and carType 1 the string is stored under "ranom_1_1".
					for(Object q:questions) order.append(order.length()==0?"":",").append(((Question)q).getId());
					prefs.edit().putString("ranom_"+kmId+"_"+carType, order.toString()).commit();
				}else{
					questions=new ArrayList();
					// An empty or missing saved order produces an empty list. Saved ids that no
					// longer match any question are skipped, and Integer.parseInt throws on a
					// non-numeric entry.
					String savedOrder = prefs.getString("ranom_"+kmId+"_"+carType, "");
					if (!savedOrder.equals("")) {
						String savedIds[] = savedOrder.split(",");
						for (int i = 0, length = savedIds.length; i < length; i++) {
							int savedId = Integer.parseInt(savedIds[i]);
							for (Object q : allQuestions) {
								Question question = (Question) q;
								if (question.getId() == savedId) {
									questions.add(question);
								}
							}
						}
					}
				}
			}else if("Collects".equals(quesType)){
				questions=new ArrayList();
				// onCreate sets dbHelper before calling loadQuestions; this check only matters
				// when the method is reached with dbHelper still null.
				if(dbHelper==null)dbHelper = new Database(this);
				Cursor collectCursor = dbHelper.query("select * from t_ques_collects  where km_id=? and autocar_type=? and user_id=?", new String[]{kmId+"",carType+"",userId});
				if (collectCursor!=null&&collectCursor.getCount()!=0) {
					collectRecords=DbRecords.parseCollectRecords(collectCursor);
					if (collectRecords.size()!=0) {
						// Walks the records from last to first, so the displayed list is the
						// reverse of the cursor order. Records whose question is not in
						// allQuestions are dropped.
						for (int i = collectRecords.size()-1; i >=0 ; i--) {
							Question ques=findQuestionById(((CollectRecord)collectRecords.get(i)).getQuesId());
							if(ques!=null)questions.add(ques);
						}
					}
				}else collectCursor.close();
			}else if("Mistakes".equals(quesType)){
				questions=new ArrayList();
				// Only wrong answers from the chapter in the "ChapterId" extra are kept; with the
				// default 0, only questions whose chapter id is 0 match.
				int cid=getIntent().getIntExtra("ChapterId", 0);
				// The t_ques_wrong rows are parsed with parseCollectRecords; only getQuesId is
				// read from each record. The query's distinct keeps each question once.
				List wrongs=DbRecords.parseCollectRecords(dbHelper.query("select distinct ques_id from t_ques_wrong where km_id=? and autocar_type=? and user_id=?", new String[]{kmId+"",carType+"",userId}));
				for (int i = wrongs.size()-1; i >=0 ; i--) {
					Question ques=findQuestionById(((CollectRecord)wrongs.get(i)).getQuesId());
					if(ques!=null&&ques.getChapterId()==cid)questions.add(ques);
				}
			}else if("KNOWLEDGETYPE".equals(quesType)){
				questions=new ArrayList();
				// The "knowledgeType" extra, default 1, is compared with getKnowledgeType here.
				// The EX branch below reads the same extra but compares it with getExType.
				int type=getIntent().getIntExtra("knowledgeType", 1);
				for(Object q:allQuestions){
					Question question=(Question)q;
					if(question.getKnowledgeType()==type){
						questions.add(question);
					}

				}
			}else if("EX".equals(quesType)){
				questions=new ArrayList();
				int type=getIntent().getIntExtra("knowledgeType", 1);
				for(Object q:allQuestions){
					Question question=(Question)q;
					if(question.getExType()==type){
						questions.add(question);
					}

				}
			}else if("ANS".equals(quesType)){
				questions=new ArrayList();
				int type=getIntent().getIntExtra("knowledgeType", 1);
				// Type 1 keeps questions whose answer string is exactly one character, such as
				// "A". Any other type keeps the rest, such as "ABD".
				if(type==1){
					for(Object q:allQuestions){
						Question question=(Question)q;
						if(question.getAnswer().length()==1){
							questions.add(question);
						}
					}	

				}else{
					for(Object q:allQuestions){
						Question question=(Question)q;
						if(question.getAnswer().length()!=1){
							questions.add(question);
						}
					}
				}

			}else if("UNFINISHED".equals(quesType)){
				// Runs one isQuestionFinished database query for every question in allQuestions.
				questions=new ArrayList();
				for(Object q:allQuestions){
					Question question=(Question)q;
					if(!isQuestionFinished(question.getId())){
						questions.add(question);
					}

				}

			}
			else{
				// Fallback for "Chapter" and any other unlisted type: keeps only the questions
				// from the "ChapterId" chapter.
				questions=new ArrayList();
				int chapter = getIntent().getIntExtra("ChapterId", 0);
				for(Object question:allQuestions){
					if(((Question)question).getChapterId()==chapter)
						questions.add(question);
				}
			}
		}
	}

	/**
	 * Needs questions to be loaded. The page seek bar runs from 0 to size-1, so progress p stands
	 * for page p+1. The brightness bar uses the 0–255 range and starts at the current system
	 * brightness.
	 */
	private void initMenuPopup(){
		View view=this.getLayoutInflater().inflate(R.layout.page_counter, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		view.setBackgroundResource(R.drawable.popup_bg);

		progressText=(TextView)view.findViewById(R.id.text_progress);
		pageSeekBar=(SeekBar)view.findViewById(R.id.seekbar_page);
		pageSeekBar.setMax(questions.size()-1);
		pageSeekBar.setProgress(currentPage-1);
		pageSeekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));

		brightnessSeekBar=(SeekBar)view.findViewById(R.id.seekbar_brightness);
		brightnessSeekBar.setMax(255);
		brightnessSeekBar.setProgress(BrightnessUtils.getBrightness(getContentResolver()));
		brightnessSeekBar.setOnSeekBarChangeListener(new SettingsSeekListener(this));


		RadioButton progressSwitch=(RadioButton)view.findViewById(R.id.rb_progresssetting);
		RadioButton brightnessSwitch=(RadioButton)view.findViewById(R.id.rb_brightnesssetting);
		progressSwitch.setOnClickListener(this);
		brightnessSwitch.setOnClickListener(this);
		Button okButton=(Button)view.findViewById(R.id.btn_ok);
		Button cancelButton=(Button)view.findViewById(R.id.btn_cancel);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// The popup is focusable and has a background drawable, so a touch outside it dismisses
		// it.
		menuPopup=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		menuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.counter_popup_bg));
		menuPopup.setFocusable(true);
		menuPopup.setOutsideTouchable(true);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ques_activity);
		final View titleBar = findViewById(R.id.ques_top_bar);
		prefs=getSharedPreferences("master", MODE_PRIVATE);

		online=prefs.getBoolean("isOnLine", false);
		// Defaults to "0" when no user is stored; that string is what every user-scoped query and
		// insert uses.
		userId=prefs.getString("userId", "0");
		carType=prefs.getInt("car_type", 1);
		rootLayout=(RelativeLayout)findViewById(R.id.mainlayout);
		dbHelper = new Database(this);
		collectButton=(Button)findViewById(R.id.btn_collect);
		quesType=getIntent().getStringExtra("Ques");
		kmId=getIntent().getIntExtra("sub", 1);
		View bottomBar = findViewById(R.id.ques_bottom_bar);
		answerModeButton=(Button)bottomBar.findViewById(R.id.btn_switch_ans_model);
		pager=(ViewPager)bottomBar.findViewById(R.id.ques_pager);
		anchorView=bottomBar.findViewById(R.id.div_for_wrong_ques);

		pageCounter=(TextView)titleBar.findViewById(R.id.text_pagecounter);

		if(savedInstanceState!=null&&"Random".equals(quesType))getIntent().putExtra("mode", "last"); // re-created: the saved random order, as the kept pages show it
		loadQuestions();

		// Start index, 0 unless a matching question id is found. "All" reads that id from the
		// "position" extra; EX and the fallback branch read "ques_id". Both default to 1, and if
		// no question has the id the pager opens at the first page.
		int position=0;
		if("All".equals(quesType)){
			// "All" needs the "mode" extra, and so does the fallback branch further down. Random,
			// Collects, Mistakes and Chapter all reach that fallback.
			if(getIntent().getStringExtra("mode").equals("last")){
				int id=getIntent().getIntExtra("position", 1);
				for(int i=0;i<questions.size();i++){
					if(((Question)questions.get(i)).getId()==id)
					{position=i;
					break;
					}
				}
			}}else if("EX".equals(quesType)){
				if(getIntent().getStringExtra("mode").equals("last")){
					int id=getIntent().getIntExtra("ques_id", 1);
					for(int i=0;i<questions.size();i++){
						if(((Question)questions.get(i)).getId()==id)
						{position=i;
						break;
						}
					}

				}
			}
		else if("KNOWLEDGETYPE".equals(quesType)||"ANS".equals(quesType)||"UNFINISHED".equals(quesType)){position=0;}else {
				// chapterId is assigned only here, for the fallback types.
				chapterId = getIntent().getIntExtra("ChapterId", 0);
				if(getIntent().getStringExtra("mode").equals("last")){
					int id=getIntent().getIntExtra("ques_id", 1);
					for(int i=0;i<questions.size();i++){
						if(((Question)questions.get(i)).getId()==id)
						{position=i;
						break;
						}
					}

				}
			}

		setupPager(); 
		// The counter always starts as "1/size", even when position is not 0.
		pageCounter.setText("1/"+questions.size());
		pageCounter.setOnClickListener(this);

		pager.setCurrentItem(position);

		// With an empty list the collect button keeps its layout state and collected stays false.
		if(questions.size()>0){
			if(isQuestionCollected(((Question)questions.get(position)).getId())) {
				collectButton.setSelected(true);
				collected = true;
				collectButton.setText("取消收藏");
				collectButton.setTextColor(getResources().getColor(R.color.quetion_collect_text));
			} else {
				collectButton.setSelected(false);
				collectButton.setText("收藏此题");
				collected = false;
				collectButton.setTextColor(getResources().getColor(R.color.quetion_collect_text_normal));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The lists are dropped so they are not kept reachable after the activity is destroyed.
		questions=null;
		fragments=null;
	}
	/**
	 * Dispatches on the clicked view's id. Its public void method taking a View is the signature a
	 * layout onClick attribute needs.
	 */
	public void btnOnClick(View v){
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_switch_ans_model:
			// Uses the fragment at currentPage-1. Entering answer view calls refreshStats and then
			// showAnswerState; leaving it calls resetOptions and then resetAnswers. The flag flips
			// only after that, so showFeedback(0) sees the new mode.
			if(fragments.size()>0){
				QuestionFragment frm=(QuestionFragment)fragments.get(currentPage-1);
				if(!answerMode){
					answerModeButton.setText("答题模式");
					answerModeButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.answermode_drawable), null, null);   
					answerModeButton.setTextColor(getResources().getColor(R.color.quetion_collect_text));
					frm.refreshStats();
					frm.showAnswerState();
				}else{
					// The normal text colour is a color-state XML resource, so it is parsed into a
					// ColorStateList. If parsing throws, the exception is ignored and the previous
					// colour stays.
					XmlResourceParser xrp = getResources().getXml(R.color.quetion_collect_text_normal);
					answerModeButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.answerring_drawable), null, null);   
					answerModeButton.setText("查看答案");
					try {
						ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
						answerModeButton.setTextColor(csl);
					} catch (Exception e) {

					}
					frm.resetOptions();
					frm.resetAnswers();
				}
				answerMode=!answerMode;
				showFeedback(0);
			}
			break;

		case R.id.btn_collect:
			// The question is taken from pager.getCurrentItem() here, not from currentPage.
			if(fragments.size()==0)break;
			Question cques = (Question)questions.get(pager.getCurrentItem());
			// Removing a collect deletes the local row before anything else. When the network is
			// available and online is true, a progress dialog is shown, MistakeFavoriteTask
			// receives the user id and question id, and collected is not flipped on that path.
			// Offline, the flag and button change at once.
			if(collected){
				dbHelper.delete("t_ques_collects", "ques_id=? and user_id=? and autocar_type=?", new String[]{cques.getId()+"",userId,carType+""});
				if(ScreenUtils.isNetworkAvailable(this)&&online){
					showProgress(false);
					new MistakeFavoriteTask(this)
					.execute("http://api.example/Api/Jikao/delCollectQues",userId,cques.getId()+"");
				}else{
					collected=!collected;
					collectButton.setSelected(collected);
					collectButton.setText("添加收藏");
					collectButton.setTextColor(getResources().getColor(R.color.quetion_collect_text_normal));
					showFeedback(1);
				}
			}else{
				// Adding a collect writes the local row first, with kmId and a creation time.
				ContentValues values = new ContentValues();
				values.put("ques_id", cques.getId()+"");
				values.put("km_id", kmId);
				values.put("user_id", userId);
				values.put("autocar_type", carType);
				values.put("create_time", ScreenUtils.getCurrentTime());
				if(!isQuestionCollected(cques.getId()))dbHelper.insert("t_ques_collects", values); // a failed online collect left its row

				if(ScreenUtils.isNetworkAvailable(this)&&online){
					showProgress(true);
					// The task's arguments are, in order: URL, user id, question id, kmId and
					// carType.
					new QuesCollectTask(this)
					.execute("http://api.example/Api/Jikao/addCollectQues",userId,cques.getId()+"",kmId+"",carType+"");
				}else{
					collected=!collected;
					collectButton.setSelected(collected);
					collectButton.setText("取消收藏");
					collectButton.setTextColor(getResources().getColor(R.color.quetion_collect_text));
					showFeedback(1);
				}
			}
			break;
		case R.id.btn_page_next:
			// Moves one page forward only below the last index; on the last page a toast is shown
			// instead.
			int currentItem=QuesActivityRe.this.pager.getCurrentItem();
			if(currentItem<this.questions.size()-1){
				pager.setCurrentItem(currentItem+1);
			}else{
				ToastUtils.show("已经是最后一页了");
			}
			break;

		case R.id.btn_page_prev:
			currentItem=QuesActivityRe.this.pager.getCurrentItem();

			if(currentItem>0){
				pager.setCurrentItem(currentItem-1);
			}else{
				ToastUtils.show("已经是第一页了");
			}
			break;

		case R.id.btn_wrap_share:
			ScreenUtils.share(false,null,true,this);
			break;
		case R.id.btn_comment:
			// When online and the "is_qq_login" preference is false, the stored userName and
			// passWord are URL-encoded into a form body, for example "account=a%40b&password=x".
			// That body is passed to WebViewActivity along with the login URL. In every other case
			// postData stays null and only the plain URL is opened.
			boolean isqqLogin=prefs.getBoolean("is_qq_login", false);
			String getaccount;
			String getpassword;
			String url;
			String postData=null;
			if(online){
				if(isqqLogin){
					url = "http://community.example/";
				}else{					
					getaccount = prefs.getString("userName", "");
					getpassword = prefs.getString("passWord", "");
					url = "https://community.example/passport.php?do=Login";
					postData = "account="+UrlUtils.encode(getaccount)+"&password="+UrlUtils.encode(getpassword);
				}	
			}else{
				url = "http://community.example/";

			}
			Intent intent = new Intent(QuesActivityRe.this,
					WebViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("postData", postData);
			intent.putExtra("title", "微社区");
			startActivity(intent);
			break;

		}
	}

	/**
	 * Exposes imageLoader typed as the Universal Image Loader ImageLoader.
	 */
	public com.nostra13.universalimageloader.core.ImageLoader getImageLoader() {
		return imageLoader;
	}
	/**
	 * Because currentPage is 1-based, setCurrentItem(currentPage) selects the next page. With 10
	 * pages and currentPage 3 it moves to item 3, which is page 4. On the last page, where
	 * currentPage equals the size, it does not move.
	 */
	public void resetCurrentPage(){
		pageStates.put(currentPage, "");
		if(currentPage<this.fragments.size()) pager.setCurrentItem(currentPage);
	}

	public int getStreak() {
		return streak;
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.text_pagecounter:
			if(this.menuPopup==null){
				initMenuPopup();
			}
			progressText.setText(currentPage + "/" + this.questions.size());

			// Anchored below anchorView, offset 5 pixels down.
			this.menuPopup.showAsDropDown(this.anchorView, 0, 5);
			break;
		case R.id.rb_progresssetting:
			this.progressText.setVisibility(View.VISIBLE);
			this.brightnessSeekBar.setVisibility(View.GONE);
			this.pageSeekBar.setVisibility(View.VISIBLE);
			this.pageSeekBar.setProgress(this.currentPage-1);
			break;

		case R.id.rb_brightnesssetting:
			this.progressText.setVisibility(View.INVISIBLE);
			this.pageSeekBar.setVisibility(View.GONE);
			this.brightnessSeekBar.setVisibility(View.VISIBLE);
			this.brightnessSeekBar.setProgress(BrightnessUtils.getBrightness(getContentResolver()));
			break;

		// OK and Cancel both only dismiss the popup; nothing here undoes changes already made with
		// the seek bars.
		case R.id.btn_ok:
			this.menuPopup.dismiss();
			break;

		case R.id.btn_cancel:
			this.menuPopup.dismiss();
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		boolean frist_in=prefs.getBoolean("is_frist_in_ex",true);
		if(firstFocus&&frist_in){
			showTipPopup();
			firstFocus=false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Assumes questions is non-null; loadQuestions assigns it in every branch.
		if(questions.size()==0){
			ToastUtils.show("没有数据哦!");
		}
	}
	@Override
	protected void onPause(){
		// Saves a resume position only when currentPage is above 1, so leaving from page 1 stores
		// nothing. Each case is an upsert: if a t_answer_record row matches the key, its ques_id
		// is updated; otherwise a row is inserted. "All" uses prac_type "s" with chapter_id 0.
		// "Chapter" uses "0" with the question's chapter. EX knowledge types 1–4 use "wz", "tp",
		// "pd" and "dh"; any other type saves nothing.
		super.onPause();
		StatService.onPause(this);
		if(currentPage>1){
			Question tquestion=(Question)questions.get(currentPage-1);
			if(quesType.equals("All")){
				// The string concatenation produces "autocar_type=?and"; SQLite still reads this
				// as a parameter followed by AND.
				final String sqlt = "select * from t_answer_record where km_id=? and autocar_type=?"+"and create_uid=?"+" and prac_type=?";
				final String[] argst = { kmId+"" ,carType+"" ,userId,"s"};
				Cursor cc = dbHelper.query(sqlt, argst);
				if(DbRecords.parseAnswerRecords(cc).size()>0){
					final String sqlUp="km_id=? and autocar_type=?and create_uid=? and prac_type=?";
					final String[] aUp = {kmId+"",carType+"",userId,"s"};
					ContentValues valueup = new ContentValues();
					valueup.put("ques_id", tquestion.getId());
					// Only ques_id is updated, so the row's create_time stays at its first insert.
					dbHelper.update("t_answer_record", valueup,
							sqlUp, aUp);
				}else{
					ContentValues value = new ContentValues();
					value.put("ques_id", tquestion.getId());
					value.put("autocar_type", carType);		
					value.put("km_id", kmId);
					value.put("chapter_id", 0);
					value.put("create_uid", userId);
					value.put("prac_type", "s");
					value.put("create_time", ScreenUtils.getCurrentTime());
					dbHelper.insert("t_answer_record", value);
				}
			}
			if(quesType.equals("Chapter")){
				final String sqlt = "select * from t_answer_record where km_id=? and autocar_type=?"+"and create_uid=?"+" and prac_type=?"+" and chapter_id=?";
				// Chapter progress is keyed by the displayed question's chapter id, so each
				// chapter keeps its own row.
				final String[] argst = { kmId+"" ,carType+"" ,userId,"0",tquestion.getChapterId()+""};
				Cursor cc = dbHelper.query(sqlt, argst);
				if(DbRecords.parseAnswerRecords(cc).size()>0){
					final String sqlUp="km_id=? and autocar_type=?and create_uid=? and prac_type=? and chapter_id=?";
					final String[] aUp = {kmId+"",carType+"",userId,"0",tquestion.getChapterId()+""};
					ContentValues valueup = new ContentValues();
					valueup.put("ques_id", tquestion.getId());
					dbHelper.update("t_answer_record", valueup,
							sqlUp, aUp);
				}else{
					ContentValues value = new ContentValues();
					value.put("ques_id", tquestion.getId());
					value.put("autocar_type", carType);		
					value.put("km_id", kmId);
					value.put("chapter_id", tquestion.getChapterId());
					value.put("create_uid", userId);
					value.put("prac_type", "0");
					value.put("create_time", ScreenUtils.getCurrentTime());
					dbHelper.insert("t_answer_record", value);
				}
			}

			if("EX".equals(quesType)){
				int type=getIntent().getIntExtra("knowledgeType", 1);
				// The same knowledgeType extra that filtered the EX list decides which prac_type
				// row is written.
				switch (type) {
				case 1:
					final String sqltwz = "select * from t_answer_record where km_id=? and autocar_type=?"+"and create_uid=?"+" and prac_type=?";
					final String[] argwz = { kmId+"" ,carType+"" ,userId,"wz"};
					Cursor ccwz = dbHelper.query(sqltwz, argwz);
					if(DbRecords.parseAnswerRecords(ccwz).size()>0){
						final String sqlUpwz="km_id=? and autocar_type=?and create_uid=? and prac_type=?";
						final String[] aUpwz = {kmId+"",carType+"",userId,"wz"};
						ContentValues valuewz = new ContentValues();
						valuewz.put("ques_id", tquestion.getId());
						dbHelper.update("t_answer_record", valuewz,
								sqlUpwz, aUpwz);
					}else{
						ContentValues value = new ContentValues();
						value.put("ques_id", tquestion.getId());
						value.put("autocar_type", carType);		
						value.put("km_id", kmId);
						value.put("chapter_id", 0);
						value.put("create_uid", userId);
						value.put("prac_type", "wz");
						value.put("create_time", ScreenUtils.getCurrentTime());
						dbHelper.insert("t_answer_record", value);
					}
					break;
				case 2:
					final String sqltp = "select * from t_answer_record where km_id=? and autocar_type=?"+"and create_uid=?"+" and prac_type=?";
					final String[] argtp = { kmId+"" ,carType+"" ,userId,"tp"};
					Cursor cctp = dbHelper.query(sqltp, argtp);
					if(DbRecords.parseAnswerRecords(cctp).size()>0){
						final String sqlUptp="km_id=? and autocar_type=?and create_uid=? and prac_type=?";
						final String[] aUptp = {kmId+"",carType+"",userId,"tp"};
						ContentValues valuetp = new ContentValues();
						valuetp.put("ques_id", tquestion.getId());
						dbHelper.update("t_answer_record", valuetp,
								sqlUptp, aUptp);
					}else{
						ContentValues value = new ContentValues();
						value.put("ques_id", tquestion.getId());
						value.put("autocar_type", carType);		
						value.put("km_id", kmId);
						value.put("create_uid", userId);
						value.put("chapter_id", 0);
						value.put("prac_type", "tp");
						value.put("create_time", ScreenUtils.getCurrentTime());
						dbHelper.insert("t_answer_record", value);
					}
					break;
				case 3:
					final String sqlt3 = "select * from t_answer_record where km_id=? and autocar_type=?"+"and create_uid=?"+" and prac_type=?";
					final String[] argst3 = { kmId+"" ,carType+"" ,userId,"pd"};
					Cursor cc3 = dbHelper.query(sqlt3, argst3);
					if(DbRecords.parseAnswerRecords(cc3).size()>0){
						final String sqlUp3="km_id=? and autocar_type=?and create_uid=? and prac_type=?";
						final String[] aUp3 = {kmId+"",carType+"",userId,"pd"};
						ContentValues valueup = new ContentValues();
						valueup.put("ques_id", tquestion.getId());
						dbHelper.update("t_answer_record", valueup,
								sqlUp3, aUp3);
					}else{
						ContentValues value = new ContentValues();
						value.put("ques_id", tquestion.getId());
						value.put("autocar_type", carType);		
						value.put("km_id", kmId);
						value.put("create_uid", userId);
						value.put("chapter_id", 0);
						value.put("prac_type", "pd");
						value.put("create_time", ScreenUtils.getCurrentTime());
						dbHelper.insert("t_answer_record", value);
					}
					break;
				case 4:
					final String sqlt4 = "select * from t_answer_record where km_id=? and autocar_type=?"+"and create_uid=?"+" and prac_type=?";
					final String[] argst4 = { kmId+"" ,carType+"" ,userId,"dh"};
					Cursor cc4 = dbHelper.query(sqlt4, argst4);
					if(DbRecords.parseAnswerRecords(cc4).size()>0){
						final String sqlUp4="km_id=? and autocar_type=?and create_uid=? and prac_type=?";
						final String[] aUp4 = {kmId+"",carType+"",userId,"dh"};
						ContentValues valueup = new ContentValues();
						valueup.put("ques_id", tquestion.getId());
						dbHelper.update("t_answer_record", valueup,
								sqlUp4, aUp4);
					}else{
						ContentValues value = new ContentValues();
						value.put("ques_id", tquestion.getId());
						value.put("autocar_type", carType);		
						value.put("km_id", kmId);
						value.put("create_uid", userId);
						value.put("chapter_id", 0);
						value.put("prac_type", "dh");
						value.put("create_time", ScreenUtils.getCurrentTime());
						dbHelper.insert("t_answer_record", value);
					}
					break;
				}
			}
		}
	}

	/**
	 * Updates streak, then works on the question at currentPage-1. When the network is available
	 * and online is true, it sends "1" or "0" for right or wrong through MistakeRecordTask. It
	 * then looks up the question in t_ques_wrong. Finally it either inserts a new t_ques_finished
	 * row or increments the counts in the existing one.
	 */
	public void recordAnswer(boolean right){
		if(dbHelper==null)dbHelper=new Database(this);
		ContentValues values;
		if(right) streak++;else streak=0;
		Question question = (Question)questions.get(currentPage-1);
		String qSql = "select * from t_ques_finished where ques_id= ? and create_uid=? and autocar_type=?";
		Cursor cursor = dbHelper.query(qSql, new String[]{question.getId()+"",userId,carType+""});
		if(ScreenUtils.isNetworkAvailable(this)&&online){
			String  isRightString;
			if (!right) {
				isRightString="0";
			}else {
				isRightString="1";
			}
			new MistakeRecordTask(this)
			.execute("http://api.example/Api/Jikao/addQuesFinished",userId,question.getId()+"",kmId+"",carType+"",isRightString);
		}
		String sqlwrong = "select * from t_ques_wrong where ques_id= ? and user_id=? and autocar_type=?";
		Cursor cursorwrong=dbHelper.query(sqlwrong, new String[]{question.getId()+"",userId,carType+""});
		boolean inWrongList=false;
		if(cursorwrong!=null&&cursorwrong.getCount()>0){
			inWrongList=true;
		}
		cursorwrong.close();
		// First answer to this question: right_count and wrong_count start as "1"/"0" or "0"/"1".
		// The outline_ counters count only answers recorded while not sent remotely. A first wrong
		// answer made offline stores wrong_count 1 and outline_wrong_count 1; the same answer made
		// online stores 1 and 0.
		if(cursor==null||cursor.getCount()==0){
			values=new ContentValues();

			values.put("ques_id", question.getId()+"");
			values.put("km_id", kmId);

			values.put("autocar_type", carType);

			values.put("create_uid", userId);
			values.put("create_time", ScreenUtils.getCurrentTime());
			if(!right){
				values.put("right_count", "0");
				values.put("wrong_count", "1");
				if(ScreenUtils.isNetworkAvailable(this)&&online){
					values.put("outline_right_count","0");
					values.put("outline_wrong_count","0");
				}else{
					values.put("outline_right_count","0");
					values.put("outline_wrong_count","1");
				}
				// A wrong answer adds the question to t_ques_wrong unless it is already listed, so
				// the wrong list never gets a second row for the same user and car type.
				if(!inWrongList){
					ContentValues wrongValues=new ContentValues();

					wrongValues.put("ques_id", question.getId()+"");
					wrongValues.put("km_id", kmId);
					wrongValues.put("user_id", userId);
					wrongValues.put("autocar_type", carType);
					wrongValues.put("create_time", ScreenUtils.getCurrentTime());
					dbHelper.insert("t_ques_wrong", wrongValues);
				}

			}else{
				values.put("right_count", "1");
				values.put("wrong_count", "0");
				if(ScreenUtils.isNetworkAvailable(this)&&online){
					values.put("outline_right_count","0");
					values.put("outline_wrong_count","0");
				}else{
					values.put("outline_right_count","1");
					values.put("outline_wrong_count","0");
				}
			}
			dbHelper.insert("t_ques_finished", values);		
			cursor.close();
		}else{
			// Only the first parsed row is used. A wrong answer raises wrong_count by 1, and
			// raises outline_wrong_count by 1 only when no remote call was made, so 2 and 1 become
			// 3 and 2 offline, or 3 and 1 online.
			List finished=DbRecords.parseFinishedQuestions(cursor);
			if (finished!=null&&finished.size()>0) {
				FinishedQuestion fq = (FinishedQuestion)finished.get(0);
				if(!right){
					int wrongCount=fq.getWrongCount();
					int offlineWrongCount=fq.getOfflineWrongCount();
					wrongCount=wrongCount+1;
					if(ScreenUtils.isNetworkAvailable(this)&&online){

					}else{
						offlineWrongCount=offlineWrongCount+1;
					}
					values=new ContentValues();
					values.put("wrong_count", wrongCount);
					values.put("outline_wrong_count",offlineWrongCount);
					values.put("create_time", ScreenUtils.getCurrentTime());
					String where = "ques_id=? and create_uid=? and autocar_type=?";
					dbHelper.update("t_ques_finished", values, where, new String[]{fq.getQuesId()+"",userId,carType+""});	
					if(!inWrongList){
						values=new ContentValues();
						values.put("ques_id", question.getId()+"");
						values.put("km_id", kmId);
						values.put("user_id", userId);
						values.put("autocar_type", carType);
						values.put("create_time", ScreenUtils.getCurrentTime());
						dbHelper.insert("t_ques_wrong", values);
					}else{
						values=new ContentValues();
						values.put("create_time", ScreenUtils.getCurrentTime());
						String wheres = "ques_id=? and user_id=? and autocar_type=?";
						dbHelper.update("t_ques_wrong", values, wheres, new String[]{question.getId()+"",userId,carType+""});	
					}

				}else{
					// A right answer raises the right counters the same way; it does not remove
					// the question from t_ques_wrong.
					int rightCount=fq.getRightCount();
					rightCount=rightCount+1;
					int offlineRightCount=fq.getOfflineRightCount();
					if(ScreenUtils.isNetworkAvailable(this)&&online){

					}else{
						offlineRightCount=offlineRightCount+1;
					}
					values=new ContentValues();
					values.put("right_count", rightCount);
					values.put("outline_right_count",offlineRightCount);
					values.put("create_time", ScreenUtils.getCurrentTime());
					String where = "ques_id=? and create_uid=? and autocar_type=?";
					dbHelper.update("t_ques_finished", values, where, new String[]{fq.getQuesId()+"",userId,carType+""});	
				}
			}
		}
	}

}
