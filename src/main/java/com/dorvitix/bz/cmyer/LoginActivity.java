/*
 * Login screen that checks the account and password before starting LoginTask behind a progress
 * dialog. The account must match either the phone pattern or the email pattern, and the network
 * must be available. The same onClick also routes registration, third-party login through the
 * static tencentAuth field, and a two-step password reset. In that reset, the forgot-password
 * dialog leads to a reset dialog whose send-code and confirm buttons call back into onClick. A
 * receiver for "com.solnero.initUserInfos" is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.dorvitix.bz.cmyer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.tencent.connect.a_2;
import com.tencent.tauth.c;
import com.solnero.utils.ScreenUtils;
import com.solnero.utils.ToastUtils;
import com.solnero.utils.UserInfoListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button registerButton;// 注册
	private Button loginButton;// 登录
	EditText accountInput;// 手机号输入
	EditText passwordInput;// 密码输入
	private UserInfoReceiver userInfoReceiver;// 登录接收器
	private CheckBox showPasswordCheck;// 显示密码
	SharedPreferences prefs;
	/**
	 * Replaced by a new dialog on every showResetPasswordDialog call.
	 */
	AlertDialog resetPasswordDialog;// 找回密码Dialog
	private EditText resetAccountInput;
	private EditText verifyCodeInput;
	private EditText newPasswordInput;
	private AlertDialog forgotPasswordDialog;
	Button sendCodeButton;
	private Button confirmResetButton;
	private TextView titleText;
	private a_2 qqConnect;
	/**
	 * Static, so it outlives any single activity instance; onCreate reassigns it each time.
	 */
	private static c tencentAuth;
	private Button qqLoginButton;
	/**
	 * Shared by the send-code and reset requests; created once and reused.
	 */
	ProgressDialog loadingDialog;
	ProgressDialog loginDialog;// 登录Dialog

	/**
	 * Passed to UserInfoListener in initQqLogin.
	 */
	private Handler handler = new LoginHandler(this);
	/**
	 * 显示登录Dialog
	 */
	private void showLoginDialog() {
		// The login dialog is created on first use and reshown afterwards, so repeated logins
		// reuse one instance.
		if (loginDialog == null) {
			loginDialog = new ProgressDialog(this);
			loginDialog.setMessage("正在努力登录中..");
		}
		loginDialog.show();
	}
	/**
	 * 显示加载Dialog 用来统一显示加载对话框
	 */
	private void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage("加载中..");
		}
		loadingDialog.show();
	}

	/**
	 * 显示忘记密码对话框
	 */
	final void showForgotPasswordDialog() {
		// The dialog is built once and kept; its negative button is handled by
		// ForgotPasswordListener and its neutral button by CancelForgotListener.
		if (forgotPasswordDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("忘记密码?");
			builder.setNegativeButton("找回密码", new ForgotPasswordListener(this));
			builder.setNeutralButton("取消", new CancelForgotListener(this));
			forgotPasswordDialog = builder.create();
		}
		forgotPasswordDialog.show();
	}
	/**
	 * 
	 * @see 找回密码时重设密码界面
	 */
	final void showResetPasswordDialog() {
		// 获取找回页面
		View forgotPasswordView = getLayoutInflater().inflate(R.layout.dialog_reset_password, null);
		// 获取验证码
		sendCodeButton = (Button) forgotPasswordView.findViewById(R.id.btn_send_code);
		// 确定修改密码按钮
		confirmResetButton = (Button) forgotPasswordView.findViewById(R.id.btn_reset_confirm);
		// 密码修改账号
		resetAccountInput = (EditText) forgotPasswordView.findViewById(R.id.et_reset_account);
		// 输入的验证码
		verifyCodeInput = (EditText) forgotPasswordView.findViewById(R.id.et_verify_code);
		// 输入的新密码
		newPasswordInput = (EditText) forgotPasswordView.findViewById(R.id.et_new_password);
		// 发送验证码事件
		sendCodeButton.setOnClickListener(this);
		// 提交按钮事件
		confirmResetButton.setOnClickListener(this);

		// A fresh view and dialog are built on each call, and the input fields are reassigned, so
		// onClick always reads the inputs of the most recent reset dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(forgotPasswordView);
		resetPasswordDialog = builder.create();
		resetPasswordDialog.show();
	}
	/**
	 * QQ授权后获取用户信息
	 */
	final void initQqLogin() {
		// 如果授权登录 则获取token并设置
		if (tencentAuth != null && tencentAuth.a()) {
			// The user-info request is made only when tencentAuth is set and its a() check returns
			// true.
			qqConnect = new a_2(this, tencentAuth.b());
			UserInfoListener qqListener = new UserInfoListener(this, "get_simple_userinfo", handler);
			qqConnect.a(qqListener);
		}
	}
	/**
	 * 
	 * @see 验证手机号码
	 */
	public boolean isValidPhone(String phone) {
		// Accepts exactly 11 digits: 13 followed by any digit, 15 followed by any digit except 4,
		// or 18 followed by 0 or 5 to 9, then 8 more digits. For example, 13812345678 and
		// 18012345678 match, while 15412345678 and 14712345678 do not.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	public boolean isValidEmail(String email) {
		String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		return Pattern.compile(regex).matcher(email).matches();
	}
	
	/**
	 * 按钮事件监听
	 */
	@Override
	public void onClick(View v) {
		// Handles the main screen buttons and the buttons of the reset dialog, which register this
		// activity as their listener.
		switch (v.getId()) {
			case R.id.btn_register_entry:
				// 注册页面
				startActivity(new Intent(this, RegisterActivity.class));
				break;
			case R.id.btn_login:
				// 登录
				String phone = accountInput.getText().toString().trim();
				// Checks run in order, empty account, then account format, then empty password,
				// then network, and the first failure shows a toast and stops.
				if (phone.equals(""))
					ToastUtils.show("账号不能为空");
				else {
					String loginAccount = accountInput.getText().toString().trim();
					if (!isValidPhone(loginAccount) && !isValidEmail(loginAccount)) {
						ToastUtils.show("手机或邮箱格式不正确!");
					} else {
						if (passwordInput.getText().toString().trim().equals("")) {
							ToastUtils.show("密码不能为空");
						} else {
							// The network is checked before showing the login dialog, so no dialog
							// appears when offline.
							boolean isNetWorkOn = ScreenUtils.isNetworkAvailable(this);
							if (isNetWorkOn) {
								this.showLoginDialog();
								// Task arguments in order: endpoint, trimmed account, trimmed
								// password.
								new LoginTask(this).execute(new String[] { "https://web.drivetest.example/Api/User/doUserLogin", accountInput.getText().toString().trim(),
										passwordInput.getText().toString().trim() });
							} else {
								ToastUtils.show("网络连接不存在!");
							}
						}
					}
				}
				break;
			case R.id.btn_qq_login:
				// QQ登录
				if(!tencentAuth.a()){
					QqLoginListener qqLoginListener = new QqLoginListener(this, this);
					tencentAuth.a(this, "all", qqLoginListener, "10000144", "10000144", "驾驶员模拟考试");
				}else{
					tencentAuth.a(this);
				}
				break;
			case R.id.tv_forgot_password:
				showForgotPasswordDialog();
				break;
			case R.id.btn_send_code:
				// 用户点击发送验证码 验证邮箱或手机
				if ("".equals(resetAccountInput.getText().toString().trim())) {
					ToastUtils.show("账号不能为空");
					break;
				}
				// 倒计时 1分钟
				CodeCountDownTimer countDownTimer = new CodeCountDownTimer(this, 60000, 1000);
				showLoadingDialog();
				countDownTimer.start();
				new SendCodeTask(this).execute(new String[] {
						"http://web.drivetest.example/Api/User/sendVerifiCode",
						resetAccountInput.getText().toString().trim() });
				break;
			case R.id.btn_reset_confirm:
				// 重设密码按钮 提交修改密码
				if ("".equals(resetAccountInput.getText().toString().trim())) {
					ToastUtils.show("账号不能为空");
					break;
				}
				if ("".equals(verifyCodeInput.getText().toString().trim())) {
					ToastUtils.show("验证码不能为空");
					break;
				}
				if ("".equals(newPasswordInput.getText().toString().trim())) {
					ToastUtils.show("密码不能为空");
					break;
				}
				// 显示加载框
				showLoadingDialog();
				// 执行修改密码请求
				ResetPasswordTask resetTask = new ResetPasswordTask(this);
				// Arguments in order: endpoint, account, verification code, new password, all
				// trimmed.
				resetTask.execute(new String[] {
						"https://web.drivetest.example/Api/User/doResetPwd",
						resetAccountInput.getText().toString().trim(),
						verifyCodeInput.getText().toString().trim(),
						newPasswordInput.getText().toString().trim() });
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		prefs = getSharedPreferences("master", MODE_PRIVATE);
		accountInput = (EditText) findViewById(R.id.et_account);
		passwordInput = (EditText) findViewById(R.id.et_password);
		titleText = (TextView) findViewById(R.id.header_title);
		titleText.setText("登录");
		showPasswordCheck = (CheckBox) findViewById(R.id.cb_show_password);
		showPasswordCheck.setOnCheckedChangeListener(new ShowPasswordListener(this));
		qqLoginButton = (Button) findViewById(R.id.btn_qq_login);
		// The last account stored under "userAccount" is prefilled; an empty value leaves the
		// field blank.
		String lastLogAccount = prefs.getString("userAccount", "");
		if (!"".equals(lastLogAccount))
			accountInput.setText(lastLogAccount);
		registerButton = (Button) findViewById(R.id.btn_register_entry);
		loginButton = (Button) findViewById(R.id.btn_login);
		registerButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		qqLoginButton.setOnClickListener(this);
		// Reassigned on every onCreate; the QQ button handler uses the current value.
		tencentAuth = c.a("YOUR_QQ_APP_ID", this);
		userInfoReceiver = new UserInfoReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.solnero.initUserInfos");
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(userInfoReceiver, intentFilter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(userInfoReceiver);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// ScreenUtils is told about the pause before the statistics call, which is paired with the
		// one in onResume.
		ScreenUtils.onActivityPause(this);
		StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
