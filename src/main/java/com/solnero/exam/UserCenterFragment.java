/*
 * Shows the user's profile and progress charts for subjects 1 and 4, counted from the local
 * database for the stored car type and user. Taps are routed to settings, the side menu, logout,
 * wrong-question review and unfinished-question practice. onCreateView binds the views. Then
 * onActivityCreated reads shared preferences and either fills the statistics at once or, when
 * hosted from home, hands HomeActivity a UserCenterDismissListener and starts a sync, so
 * refreshStats runs on dismissal. refreshStats switches the App object's subject selection to read
 * question totals.
 */
package com.solnero.exam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorvitix.bz.cmyer.ErrorClassificationActivity;
import com.dorvitix.bz.cmyer.HomeActivity;
import com.dorvitix.bz.cmyer.QuesActivityRe;
import com.dorvitix.bz.cmyer.R;
import com.dorvitix.bz.cmyer.WebViewActivity;
import com.solnero.db.Database;
import com.solnero.utils.App;
import com.solnero.utils.DensityUtils;
import com.solnero.utils.MyRoundView;
import com.solnero.utils.UrlUtils;

public class UserCenterFragment extends Fragment implements View.OnClickListener {
    /**
     * Car type from preferences; only 1, 2 and 3 get labels, and it filters every database count.
     */
    private int carType;
    private TextView carTypeText;
    private RelativeLayout chartContainerOne;
    private RelativeLayout chartContainerTwo;
    private TextView correctCountOne;
    private TextView correctCountTwo;
    private Database database;
    private TextView headerText;
    private ImageButton sidebarButton;
    private Button logoutButton;
    private SharedPreferences prefs;
    private TextView regionText;
    private TextView titleText;
    /**
     * Stored user id; "0" is both the default and the value logout writes.
     */
    private String userId;
    private TextView wrongCountOne;
    private TextView wrongCountTwo;
    private TextView unansweredCountOne;
    private TextView unansweredCountTwo;
    private TextView settingsEntry;
    private TextView wrongEntryOne;
    private TextView wrongEntryTwo;
    private TextView unfinishedEntryOne;
    private TextView unfinishedEntryTwo;
    /**
     * When true, stats are refreshed through HomeActivity's dismiss listener rather than directly.
     */
    private Boolean fromHome;

    public UserCenterFragment(boolean fromHome) {
        this.fromHome = fromHome;
    }

    // used when the fragment is restored; the home screen is its only host
    public UserCenterFragment() {
        this(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the text fields used below are already bound.
        this.prefs = getActivity().getSharedPreferences("master", Context.MODE_PRIVATE);
        this.userId = this.prefs.getString("userId", "0");
        this.carType = this.prefs.getInt("car_type", 1);
        // Any other car type leaves the label as the layout set it.
        if (this.carType == 1) {
            this.carTypeText.setText("车型:小车");
        } else if (this.carType == 2) {
            this.carTypeText.setText("车型:货车");
        } else if (this.carType == 3) {
            this.carTypeText.setText("车型:客车");
        }
        this.titleText.setText("用户中心");
        if (this.fromHome) {
            // refresh once the home activity's dialog is dismissed
            HomeActivity activity = (HomeActivity) getActivity();
            activity.setDismissListener(new UserCenterDismissListener(this));
            // The listener is set before the sync starts, and the return below skips the direct
            // refresh, leaving it to the listener.
            activity.syncFromServer();
            return;
        }
        refreshStats();
    }

    /**
     * For subject 1 and then subject 4, counts the wrong, finished, correct and unanswered
     * questions, and draws a ring chart and three text labels for each. Header and region come
     * from preferences first because they need no activity.
     */
    final void refreshStats() {
        this.headerText.setText(this.prefs.getString("userName", "易友"));
        this.regionText.setText("地区:" + this.prefs.getString("region", "无"));
        // Stops before the database and App work, which need the fragment to be attached to an
        // activity.
        if (getActivity() == null) {
            return;
        }
        this.database = new Database(getActivity());
        // The wrong count is the number of wrong-question rows for this subject, car type and
        // user.
        Cursor cursor = this.database.query("select * from t_ques_wrong where km_id=? and autocar_type=? and user_id=?", new String[]{"1", String.valueOf(this.carType), this.userId});
        int wrongCount = cursor.getCount();
        cursor.close();
        // Finished questions are counted as distinct question ids, so repeat attempts count once.
        Cursor finishCursor = this.database.query("select distinct ques_id from t_ques_finished where km_id =? and autocar_type=? and create_uid=?", new String[]{"1", String.valueOf(this.carType), this.userId});
        int finishedCount = finishCursor.getCount();
        finishCursor.close();
        App app = (App) getActivity().getApplication();
        // The subject is selected before the total is read, and the same App state is switched to
        // subject 4 further down.
        app.selectSubject(this.carType, 1);
        int totalCount = app.getQuestionTotal();
        // Correct is derived as finished minus wrong, taking every wrong question to be among the
        // finished ones.
        int unansweredCount = totalCount - finishedCount;
        int correctCount = finishedCount - wrongCount;
        // Integer arithmetic truncates and needs a positive total: with 500 questions, 200
        // finished and 50 wrong, correct is 150, correctDegree is 150 * 360 / 500 = 108,
        // wrongDegree is 36, and percentOne below is 200 * 100 / 500 = 40.
        int correctDegree = (correctCount * 360) / totalCount;
        int wrongDegree = (wrongCount * 360) / totalCount;
        // The chart is a fixed 80 dp square, converted to pixels for this screen.
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(getActivity(), 80.0f), DensityUtils.dp2px(getActivity(), 80.0f));
        MyRoundView chartOne = new MyRoundView(getActivity(), correctDegree, wrongDegree);
        chartOne.setLayoutParams(lParams);
        chartOne.setGravity(Gravity.CENTER);
        int percentOne = (finishedCount * 100) / totalCount;
        chartOne.setText("已完成" + percentOne + "%");
        chartOne.setTextColor(getResources().getColor(R.color.col_green));
        chartOne.setTextSize(12.0f);
        // Old charts are removed first, so repeated refreshes replace them rather than stacking
        // them.
        this.chartContainerOne.removeAllViews();
        this.chartContainerOne.addView(chartOne);
        this.correctCountOne.setText("做对" + correctCount + "题");
        this.wrongCountOne.setText("做错" + wrongCount + "题");
        this.unansweredCountOne.setText("未做" + unansweredCount + "题");
        // Same steps as above for subject 4, with its own counts and total.
        Cursor wrongCursor2 = this.database.query("select * from t_ques_wrong where km_id=? and autocar_type=? and user_id=?", new String[]{"4", String.valueOf(this.carType), this.userId});
        int wrongCount2 = wrongCursor2.getCount();
        wrongCursor2.close();
        Cursor finishCursor2 = this.database.query("select distinct ques_id from t_ques_finished where km_id =? and autocar_type=? and create_uid=?", new String[]{"4", String.valueOf(this.carType), this.userId});
        int finishedCount2 = finishCursor2.getCount();
        finishCursor2.close();
        // After this call the App object stays on subject 4 for the stored car type.
        app.selectSubject(this.carType, 4);
        int totalCount2 = app.getQuestionTotal();
        int unansweredCount2 = totalCount2 - finishedCount2;
        int correctCount2 = finishedCount2 - wrongCount2;
        int correctDegree2 = (correctCount2 * 360) / totalCount2;
        int wrongDegree2 = (wrongCount2 * 360) / totalCount2;
        RelativeLayout.LayoutParams lParams2 = new RelativeLayout.LayoutParams(DensityUtils.dp2px(getActivity(), 80.0f), DensityUtils.dp2px(getActivity(), 80.0f));
        MyRoundView chartTwo = new MyRoundView(getActivity(), correctDegree2, wrongDegree2);
        chartTwo.setTextColor(Color.RED);
        chartTwo.setGravity(Gravity.CENTER);
        chartTwo.setLayoutParams(lParams2);
        int percentTwo = (finishedCount2 * 100) / totalCount2;
        chartTwo.setTextColor(getResources().getColor(R.color.col_green));
        chartTwo.setText("已完成" + percentTwo + "%");
        chartTwo.setTextSize(12.0f);
        this.chartContainerTwo.removeAllViews();
        this.chartContainerTwo.addView(chartTwo);
        this.correctCountTwo.setText("做对" + correctCount2 + "题");
        this.wrongCountTwo.setText("做错" + wrongCount2 + "题");
        this.unansweredCountTwo.setText("未做" + unansweredCount2 + "题");
    }

    @Override
    public void onClick(View v) {
        // Each branch returns right after its action; ids without a case are ignored.
        switch (v.getId()) {
            case R.id.community:
                // Online users who did not log in through QQ get the forum's login endpoint, with
                // their stored name and password sent as URL-encoded post data; everyone else
                // opens the forum start page with null postData.
                boolean isOnline = this.prefs.getBoolean("isOnLine", false);
                boolean isQQLogin = this.prefs.getBoolean("is_qq_login", false);
                String url = "http://forum.example/";
                String postData = null;
                if (isOnline) {
                    if (isQQLogin) {
                        url = "http://forum.example/";
                    } else {
                        String user = this.prefs.getString("userName", "");
                        String pass = this.prefs.getString("passWord", "");
                        url = "https://forum.example/passport.php?do=Login";
                        postData = "account=" + UrlUtils.encode(user) + "&password=" + UrlUtils.encode(pass);
                    }
                }
                // WebViewActivity receives the url, the post data (which may be null) and the page
                // title.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("postData", postData);
                intent.putExtra("title", "微社区");
                startActivity(intent);
                return;
            case R.id.logout:
                // Each preference is committed separately; userId goes back to the "0" default
                // read in onActivityCreated, and showUserFragment then switches the home
                // activity's content.
                this.prefs.edit().putString("userName", "").commit();
                this.prefs.edit().putString("userId", "0").commit();
                this.prefs.edit().putBoolean("isOnLine", false).commit();
                this.prefs.edit().putBoolean("is_qq_login", false).commit();
                ((HomeActivity) getActivity()).showUserFragment();
                return;
            case R.id.settings:
                HomeActivity activity = (HomeActivity) getActivity();
                // Replaces this screen with a new SettingsFragment through HomeActivity.
                activity.switchFragment(new SettingsFragment());
                return;
            case R.id.menu:
                HomeActivity activity1 = (HomeActivity) getActivity();
                // Swaps in the menu fragment before opening the side menu.
                activity1.switchFragment(new HomeMenuFragment());
                activity1.showMenu();
                return;
            case R.id.do_wrong_ques_one:
                // Logs an analytics event, then opens wrong-question review for subject 1; the sub
                // extra matches the subject counted in refreshStats.
                StatService.onEvent(getActivity(), "12", "pass", 1);
                Intent intent_1 = new Intent(getActivity(), ErrorClassificationActivity.class);
                intent_1.putExtra("sub", 1);
                startActivity(intent_1);
                return;
            case R.id.do_wrong_ques_two:
                // Same as above for subject 4.
                StatService.onEvent(getActivity(), "20", "pass", 1);
                Intent intent_2 = new Intent(getActivity(), ErrorClassificationActivity.class);
                intent_2.putExtra("sub", 4);
                startActivity(intent_2);
                return;
            case R.id.finish_ques_one:
                Intent intent1 = new Intent(getActivity(), QuesActivityRe.class);
                intent1.putExtra("sub", 1);
                // Opens QuesActivityRe in UNFINISHED mode for subject 1; the next case passes
                // subject 4.
                intent1.putExtra("Ques", "UNFINISHED");
                startActivity(intent1);
                return;
            case R.id.finish_ques_two:
                Intent intent2 = new Intent(getActivity(), QuesActivityRe.class);
                intent2.putExtra("sub", 4);
                intent2.putExtra("Ques", "UNFINISHED");
                startActivity(intent2);
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views and listeners; data is filled in later by onActivityCreated and
        // refreshStats.
        View view = inflater.inflate(R.layout.usercenter, null);
        this.titleText = (TextView) view.findViewById(R.id.text);
        this.logoutButton = (Button) view.findViewById(R.id.logout);
        this.settingsEntry = (TextView) view.findViewById(R.id.settings);
        this.chartContainerOne = (RelativeLayout) view.findViewById(R.id.chart_container_one);
        this.chartContainerTwo = (RelativeLayout) view.findViewById(R.id.chart_container_two);
        this.headerText = (TextView) view.findViewById(R.id.userpoint);
        this.regionText = (TextView) view.findViewById(R.id.userregion);
        this.carTypeText = (TextView) view.findViewById(R.id.userCartype);
        this.correctCountOne = (TextView) view.findViewById(R.id.correct_count_one);
        this.correctCountTwo = (TextView) view.findViewById(R.id.correct_count_two);
        this.wrongCountOne = (TextView) view.findViewById(R.id.wrong_count_one);
        this.wrongCountTwo = (TextView) view.findViewById(R.id.wrong_count_two);
        this.unansweredCountOne = (TextView) view.findViewById(R.id.unanswered_count_one);
        this.unansweredCountTwo = (TextView) view.findViewById(R.id.unanswered_count_two);
        this.wrongEntryOne = (TextView) view.findViewById(R.id.do_wrong_ques_one);
        this.wrongEntryTwo = (TextView) view.findViewById(R.id.do_wrong_ques_two);
        this.unfinishedEntryOne = (TextView) view.findViewById(R.id.finish_ques_one);
        this.unfinishedEntryTwo = (TextView) view.findViewById(R.id.finish_ques_two);
        this.sidebarButton = (ImageButton) view.findViewById(R.id.menu);
        // Seven views route their taps to onClick.
        this.settingsEntry.setOnClickListener(this);
        this.logoutButton.setOnClickListener(this);
        this.wrongEntryOne.setOnClickListener(this);
        this.wrongEntryTwo.setOnClickListener(this);
        this.unfinishedEntryOne.setOnClickListener(this);
        this.unfinishedEntryTwo.setOnClickListener(this);
        this.sidebarButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the page pause to StatService, paired with the resume call below.
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
