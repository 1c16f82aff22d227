/*
 * Feedback screen hosted by HomeActivity: the user types a message and an optional contact, and
 * submit starts a FeedbackTask that posts both, with a progress dialog shown until that task
 * dismisses it. A back button swaps the home menu back in. An image opens the community page in
 * WebViewActivity, logging in with stored credentials when the saved state is online and the
 * is_qq_login flag is off. Preferences are loaded in onActivityCreated, so community clicks rely
 * on that having run.
 */
package com.solnero.exam;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorvitix.bz.cmyer.HomeActivity;
import com.dorvitix.bz.cmyer.R;
import com.dorvitix.bz.cmyer.WebViewActivity;
import com.solnero.utils.ToastUtils;
import com.solnero.utils.UrlUtils;

public class FeedbackFragment extends Fragment implements View.OnClickListener {
	/**
	 * Package-visible so FeedbackTask can dismiss it when the post finishes; created on first
	 * submit and reused for later ones.
	 */
	ProgressDialog progressDialog;
	private EditText et;
	private EditText edQQ;
	private SharedPreferences prefs;

	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("正在提交..");
		}
		progressDialog.show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The community branch of onClick reads this field, so it must be set before that image
		// can be tapped.
		prefs = getActivity().getSharedPreferences("master", Context.MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFeedbackSubmit:
			// Blank or whitespace-only content is rejected before any dialog or network work
			// starts.
			if ("".equals(et.getText().toString().trim())) {
				ToastUtils.show("内容不能为空");
				return;
			}
			// The dialog must exist before the task runs, because FeedbackTask dismisses this
			// field without a null check.
			showProgress();
			// Array order is URL, trimmed content, trimmed contact; FeedbackTask reads the values
			// by these positions.
			new FeedbackTask(this).execute(new String[] { "http://feedback-host.example/Api/User/addFeedback", et.getText().toString().trim(), edQQ.getText().toString().trim() });
			break;
		case R.id.btnBack:
			HomeActivity parent = (HomeActivity) getActivity();
			parent.switchFragment(new HomeMenuFragment());
			parent.showMenu();
			break;
		case R.id.imgCommunity:
			boolean online = prefs.getBoolean("isOnLine", false);
			boolean qq = prefs.getBoolean("is_qq_login", false);
			String url = "";
			String postData = null;
			// Only an online session without QQ sign-in gets the login URL plus a body of the
			// URL-encoded stored user name and password; every other case opens the plain page
			// with null postData.
			if (online) {
				if (qq) {
					url = "http://community-one.example/";
				} else {
					String u = prefs.getString("userName", "");
					String p = prefs.getString("passWord", "");
					url = "https://community-one.example/passport.php?do=Login";
					postData = "account=" + UrlUtils.encode(u) + "&password=" + UrlUtils.encode(p);
				}
			} else {
				url = "http://community-one.example/";
			}
			Intent i = new Intent(getActivity(), WebViewActivity.class);
			i.putExtra("url", url);
			i.putExtra("postData", postData);
			i.putExtra("title", "微社区");
			startActivity(i);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_feedback, null);
		et = (EditText) view.findViewById(R.id.etContent);
		edQQ = (EditText) view.findViewById(R.id.etQQ);

		Button btnBack = (Button) view.findViewById(R.id.btnBack);
		ImageView imgCom = (ImageView) view.findViewById(R.id.imgCommunity);
		Button btnSub = (Button) view.findViewById(R.id.btnFeedbackSubmit);

		btnSub.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		imgCom.setOnClickListener(this);

		return view;
	}
}
