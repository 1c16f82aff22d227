/*
 * Collects account, nickname and password for sign-up, checks them on the device and hands them to
 * RegisterTask along with the endpoint URL. onClick runs the checks in a fixed order and stops at
 * the first failure with a toast, so only one problem is reported per tap. A progress dialog is
 * shown just before the task starts; nothing here hides it. onPause and onResume report the screen
 * to StatService.
 */
package com.dorvitix.bz.cmyer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solnero.utils.ScreenUtils;
import com.solnero.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements OnClickListener {
    private EditText accountEdit;       //帐号Text
    private EditText passwordEdit;      //密码Text
    private EditText confirmPasswordEdit; //确认Text
    private EditText nicknameEdit;      //昵称
    private Button submitButton;        //注册
    
    ProgressDialog progressDialog;
    
    SharedPreferences prefs;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		prefs = getSharedPreferences("master", Context.MODE_PRIVATE);
		((TextView) findViewById(R.id.header_text)).setText("用户注册");
        accountEdit = (EditText) findViewById(R.id.edt_account);
        passwordEdit = (EditText) findViewById(R.id.edt_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.edt_password2);
        nicknameEdit = (EditText) findViewById(R.id.edt_nickname);
        submitButton = (Button) findViewById(R.id.btn_register);
        submitButton.setOnClickListener(this);
	}

	/**
	 * Builds the dialog once and reuses it on later taps, so repeated submits show the same
	 * instance.
	 */
	private void showProgressDialog() {
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("注册中...");
		}
		progressDialog.show();
	}
	
	/**
	 * 验证手机号码
	 */
	public boolean isPhoneNumber(String str) {
		// Accepts exactly 11 digits starting with 13 plus any digit, 15 plus any digit but 4, or
		// 180 or 185 to 189. For example, "13812345678" matches and "15412345678" does not. The
		// pattern is compiled on every call.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(str);
		return m.matches();
	}
	
	/**
	 * 验证邮箱
	 */
	public boolean isEmailAddress(String str) {
		Pattern p = Pattern
				.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher m = p.matcher(str);
		return m.matches();
	}

    @Override
    protected void onPause() {
        super.onPause();
        ScreenUtils.onActivityPause(this);
        StatService.onPause(this);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	StatService.onResume(this);
    }
    
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_register:
                // Every field is trimmed before checking, so input made only of spaces counts as
                // empty.
                if(accountEdit.getText().toString().trim().equals("")){
                	ToastUtils.show("账号不能为空");
                	return;
                }
                String sac = accountEdit.getText().toString().trim();
                // The account passes if it fits either the phone pattern or the email pattern.
                if (!isPhoneNumber(sac) && !isEmailAddress(sac)) {
					ToastUtils.show("手机或邮箱格式不正确!");
					return;
				}
                if(nicknameEdit.getText().toString().trim().equals("")){
                	ToastUtils.show("昵称不能为空");
                	return;
                }
                if(passwordEdit.getText().toString().trim().equals("")){
                	ToastUtils.show("密码不能为空");
                	return;
                }
                // Compared after trimming, so passwords that differ only in leading or trailing
                // spaces are treated as equal.
                if (!passwordEdit.getText().toString().trim().equals(confirmPasswordEdit.getText().toString().trim())) {
                	ToastUtils.show("两次输入的密码不一致，请重新输入");
                	return;
				}
                if (ScreenUtils
                        .isNetworkAvailable(RegisterActivity.this)) {
                	showProgressDialog();
                    // Arguments go in as URL, account, password, nickname, and RegisterTask
                    // receives them in that positional order.
                    new RegisterTask(this).execute("https://web.drivetest.example/Api/User/doAddUser",
                    		accountEdit.getText().toString().trim(),
                    		passwordEdit.getText().toString().trim(),  
                            nicknameEdit.getText().toString().trim());
                    Log.i("DATA", accountEdit.getText().toString().trim());
                }else {
                	ToastUtils.show("网络连接不存在!");
				}
                break;
        }
    }
}
