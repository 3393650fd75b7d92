/*
 * Drives one screen that either registers an account or resets a password, chosen by the integer
 * "type" extra (1 register, 2 reset). In register mode, asking for a code first posts the phone
 * number to a verification endpoint and calls the send-code endpoint only if that succeeds; in
 * reset mode it calls send-code directly. A successful send starts a 60-second countdown that
 * locks the send-code view. Submitting reads and trims all three fields, validates them in order,
 * then posts phone, code and an uppercased password digest to the register or update endpoint,
 * closing the screen when the server answers "1000".
 */
package com.calnelia.husonguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.bean.ErrorInfo;
import com.calnelia.husonguser.bean.Message;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.LogUtil;
import com.calnelia.husonguser.util.StringUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class RegisterActivity extends BaseActivity{
	private static final String TAG = "RegisterActivity";
	/**1注册,2忘记密码*/
	private int type;
	private EditText phone_text,captchas_text,password_text;
	/**
	 * Trimmed copies of the inputs, filled by getText before a submit; the send-code path
	 * refreshes only phone, so captchas and password may be stale until the next submit.
	 */
	private String phone,captchas,password;
	private Button register_button;
	private TimeCount time;
	private TextView get_captchas_text;
	private CheckBox terms_check;
	private LinearLayout terms_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// Defaults to -1 when the extra is absent; the title then reads as password reset and find
		// takes the non-register branch, but onClick sends no request because -1 matches neither 1
		// nor 2.
		type = getIntent().getIntExtra("type", -1);
		addOnClickListener(R.id.register,R.id.get_captchas,R.id.terms);
		initTitle(type == 1 ? "注册" : "忘记密码");
		initBack();
		find();
		// Runs 60000 ms with a tick every 1000 ms, so the send-code label counts down in whole
		// seconds; it is cancelled in onDestroy.
		time = new TimeCount(60000, 1000);
	}
	private void find(){
		get_captchas_text = (TextView) findViewById(R.id.get_captchas);
		phone_text = (EditText) findViewById(R.id.phone);
		captchas_text  = (EditText) findViewById(R.id.captchas);
		password_text  = (EditText) findViewById(R.id.password);
		terms_layout = (LinearLayout) findViewById(R.id.terms_layout);
		register_button = (Button) findViewById(R.id.register);
		terms_check = (CheckBox) findViewById(R.id.terms_check);
		// In register mode the button stays unclickable until the terms box is checked, and the
		// listener changes the background and clickability together so both always match the box
		// state.
		if (type == 1) {
			register_button.setText(getResources().getString(R.string.register));
			//设置不可用
			register_button.setClickable(false);
			terms_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if (isChecked) {
						register_button.setBackgroundResource(R.drawable.btn_green_round);
						register_button.setClickable(true);
					} else {
						register_button.setBackgroundResource(R.drawable.stock_gray_bg);
						register_button.setClickable(false);
					}
				}
			});
		}else {
			//设置可用
			register_button.setBackgroundResource(R.drawable.btn_green_round);
			register_button.setClickable(true);
			register_button.setText("修改密码");
			terms_layout.setVisibility(View.GONE);
		}
	}
	
	
	private void getText(){
		// Trimming turns a field of only spaces into an empty string, which the emptiness checks
		// in phoneVerification then reject.
		phone = phone_text.getText().toString().trim();
		captchas = captchas_text.getText().toString().trim();
		password = password_text.getText().toString().trim();
	}
	/**
	 * 验证
	 */
	private void verification(){
		// Register-mode pre-check before sending a code: only error_code "1000" goes on to
		// getCaptchas, and any other code shows the server's error text as a toast.
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("telephone", phone);
		String url = "http://www.api.example/produce.client/user/verification.htm";
		HttpUtil.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,String data) {
				LogUtil.i(TAG, data);
				TypeToken<ErrorInfo> token = new TypeToken<ErrorInfo>() {};
				// The response here is parsed as a bare ErrorInfo, while getCaptchas expects the
				// same fields wrapped in a Message under its error field.
				ErrorInfo dataPackage = GSONUtils.fromJson(data, token);
				if (dataPackage.error_code.equals("1000")) {
					getCaptchas();
				}else {
					AppToast.toastShortMessage(mContext, dataPackage.error);
				}
			}
			@Override
			public void onStart() {}
			@Override
			public void onFinish() {}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				String url = "http://www.api.example/produce.client/user/verification.htm";
				LogUtil.e(TAG, url, throwable);
			}
		});
	}
	/**
	 * 获取验证码
	 */
	private void getCaptchas(){
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("telephone", phone);
		String url = "http://www.api.example/produce.client/user/sendCode.htm";
		HttpUtil.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,String data) {
				LogUtil.i(TAG, data);
				TypeToken<Message<ErrorInfo>> token = new TypeToken<Message<ErrorInfo>>() {};
				Message<ErrorInfo> dataPackage = GSONUtils.fromJson(data, token);
				// The timer starts only after the server accepts the send, so a failed send leaves
				// the view clickable for an immediate retry.
				if (dataPackage.error.error_code.equals("1000")) {
					time.start();
				}else {
					AppToast.toastShortMessage(mContext, dataPackage.error.error);
				}
			}
			@Override
			public void onStart() {}
			@Override
			public void onFinish() {}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				String url = "http://www.api.example/produce.client/user/sendCode.htm";
				LogUtil.e(TAG, url, throwable);
			}
		});
	}
	
	/**
	 * 注册
	 */
	private void loadData(){
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("telephone", phone);
		params.put("code", captchas);
		// The password is not posted as typed: HttpUtil.getDigestPassWord transforms it and the
		// result is uppercased before it is sent.
		params.put("password", HttpUtil.getDigestPassWord(password).toUpperCase());
		String url = "http://www.api.example/produce.client/user/register.htm";
		HttpUtil.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,String data) {
				LogUtil.i(TAG, data);
				TypeToken<ErrorInfo> token = new TypeToken<ErrorInfo>() {};
				ErrorInfo dataPackage = GSONUtils.fromJson(data, token);
				// On "1000" the activity finishes and returns to whatever started it; any other
				// code keeps the form filled so the user can correct it.
				if (dataPackage.error_code.equals("1000")) {
					finish();
				}else {
					AppToast.toastShortMessage(mContext, dataPackage.error);
				}
			}
			@Override
			public void onStart() {
				// onStart and onFinish wrap the request in the progress dialog inherited from
				// BaseActivity, so it is dismissed after both success and failure.
				dialog.show();
			}
			@Override
			public void onFinish() {
				dialog.dismiss();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				String url = "http://www.api.example/produce.client/user/register.htm";
				LogUtil.e(TAG, url, throwable);
				AppToast.toastShortMessage(mContext, "网络错误，请稍后重试");
			}
		});
	}
	/**
	 * 修改密码
	 */
	private void loadUpdatePassword(){
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("telephone", phone);
		params.put("code", captchas);
		params.put("password", HttpUtil.getDigestPassWord(password).toUpperCase());
		String url = "http://www.api.example/produce.client/user/updatePassword.htm";
		HttpUtil.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,String data) {
				LogUtil.i(TAG, data);
				TypeToken<ErrorInfo> token = new TypeToken<ErrorInfo>() {};
				ErrorInfo dataPackage = GSONUtils.fromJson(data, token);
				if (dataPackage.error_code.equals("1000")) {
					finish();
				}else {
					AppToast.toastShortMessage(mContext, dataPackage.error);
				}
			}
			@Override
			public void onStart() {
				dialog.show();
			}
			@Override
			public void onFinish() {
				dialog.dismiss();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				String url = "http://www.api.example/produce.client/user/updatePassword.htm";
				LogUtil.e(TAG, url, throwable);
				AppToast.toastShortMessage(mContext, "网络错误，请稍后重试");
			}
		});
	}
	/**
	 * 验证输入
	 */
	public boolean phoneVerification(){
		// Checks stop at the first failure in a fixed order (phone empty, phone length not 11,
		// code empty, password empty, password shorter than 6), and only that field gets the error
		// and focus. For example, a 10-character phone fails the length check and the code and
		// password are never examined; a 6-character password passes.
		boolean result = true;
		if (StringUtils.isEmptyAll(phone)) {
			phone_text.setError("请输入手机号");
			phone_text.requestFocus();
			result = false;
		}else {
			if (phone.length() != 11) {
				phone_text.setError("请输入正确的11位手机号码");
				phone_text.requestFocus();
				result = false;
			}else {
				if (StringUtils.isEmptyAll(captchas)) {
					captchas_text.setError("请输入验证码");
					captchas_text.requestFocus();
					result = false;
				}else {
					if (StringUtils.isEmptyAll(password)) {
						password_text.setError("请输入密码");
						password_text.requestFocus();
						result = false;
					}else {
						if (password.length() < 6) {
							password_text.setError("请输入6位以上新密码");
							password_text.requestFocus();
							result = false;
						}
					}
				}
			}
		}
		return result;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.register:
			// The fields must be reread before validation, because phone, captchas and password
			// hold only what getText last captured.
			getText();
			if (phoneVerification()) {
				if (type == 1) {
					loadData();
				}else if(type == 2){
					loadUpdatePassword();
				}
			}
			break;
		case R.id.get_captchas:
			// A code request needs only the phone, so only that field is read, and it is checked
			// with the same empty and 11-character rules as the submit path.
			phone = phone_text.getText().toString().trim();
			if (StringUtils.isEmptyAll(phone)) {
				phone_text.setError("请输入手机号");
				phone_text.requestFocus();
			}else {
				if (phone.length() != 11) {
					phone_text.setError("请输入正确的11位手机号码");
					phone_text.requestFocus();
				}else {
					if (type == 1) {
						verification();
					}else if(type == 2){
						getCaptchas();
					}
				}
			}
			break;
		case R.id.terms:
			intent.setClass(mContext, TermsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from updating views of a destroyed activity.
		time.cancel();
		super.onDestroy();
	}
	/**
	 * Each tick disables the send-code view and shows the seconds left; when the count finishes,
	 * the view gets back its green background, a resend label and clickability.
	 */
	class TimeCount extends CountDownTimer {
		
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {// 计时完毕时触发
			get_captchas_text.setText("重新发送");
			get_captchas_text.setBackgroundResource(R.drawable.fillet_green);
			get_captchas_text.setClickable(true);
		}
			
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			get_captchas_text.setClickable(false);
			// Integer division truncates, so 59500 ms remaining shows as 59s.
			get_captchas_text.setText(millisUntilFinished / 1000 + "s后重新发送");
			get_captchas_text.setBackgroundResource(R.drawable.round_gray);
		}
	}
}
