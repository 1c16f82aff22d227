/*
 * Shows the installed versionName. On check, it runs an UpdateCheckTask given this fragment, the
 * update URL and the value "7". showUpdateDialog hands off to the VersionChecker singleton, and
 * showLatestDialog tells the user the version is current. The back button returns to the user page
 * through HomeActivity.
 */
package com.solnero.exam;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvitix.bz.cmyer.HomeActivity;
import com.dorvitix.bz.cmyer.R;
import com.solnero.utils.VersionChecker;

/**
 * 设置: 当前版本和检查更新
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, null);
		TextView versionText = (TextView) view.findViewById(R.id.settings_version);
		// If the package lookup fails, the error is only printed and the version text keeps its
		// layout default.
		try {
			versionText.setText("当前版本:" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		view.findViewById(R.id.settings_check_update).setOnClickListener(this);
		view.findViewById(R.id.settings_back).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_check_update:
			new UpdateCheckTask(this).execute(new String[] { "http://web.drivetest.example/Api/Update/getClientVersion", "7" });
			break;
		case R.id.settings_back:
			((HomeActivity) getActivity()).showUserFragment();
			break;
		}
	}

	void showUpdateDialog() {
		VersionChecker.getInstance(getActivity()).showUpdateDialog();
	}

	void showLatestDialog() {
		// The OK button has a null listener, so it only closes the dialog.
		new AlertDialog.Builder(getActivity()).setTitle("版本更新").setMessage("当前已是最新版本").setPositiveButton("确定", null).show();
	}
}
