/*
 * Logs the user in with a phone number and password and opens registration or password recovery. A
 * tap on the login button reads the trimmed fields, validates them, then posts the digested
 * password. When the server answers with error code "1000", the user is stored as JSON in the
 * "HuSong" preferences and flagged as logged in. The activity then registers a JPush alias,
 * returns result 1002 and closes. All JPush alias and tag calls run through mHandler, so a retry
 * scheduled by a callback goes back through the same path.
 */
package com.calnelia.husonguser.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.bean.UserInfo;
import com.calnelia.husonguser.jpush.ExampleUtil;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.LogUtil;
import com.calnelia.husonguser.util.StringUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Set;

import org.apache.http.Header;

public class LoginActivity extends BaseActivity{
	private static final String TAG="LoginActivity";
	private EditText phone_text,password_text;
	private String phone,password;
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
    /**
     * Receives the JPush alias result; on code 6002 the same alias is sent back to mHandler with a
     * delay, so registration repeats until another code comes back or the device is offline.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
            case 0:
            	
                break;
            case 6002:
                // retry after a minute when the network is available
                if (ExampleUtil.isConnected(getApplicationContext())) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                } 
                break;

            default:
                break;
            }
        }
    };

    /**
     * Handles tag results the same way as mAliasCallback, but resends the tag set with
     * MSG_SET_TAGS.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
            case 0:
                break;
            case 6002:
                if (ExampleUtil.isConnected(getApplicationContext())) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                } 
                break;

            default:
                break;
            }
        }

    };
    /**
     * Runs the JPush registration calls: MSG_SET_ALIAS sends only an alias with null tags, and
     * MSG_SET_TAGS sends only tags with a null alias.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_SET_ALIAS:
                JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                break;

            case MSG_SET_TAGS:
                JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                break;

            default:
                break;
            }
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		addOnClickListener(R.id.user_register,R.id.cancel,R.id.login_now,R.id.forget_password);
		find();
	}

	private void find(){
		phone_text=(EditText)findViewById(R.id.phone);
		password_text=(EditText)findViewById(R.id.password);
	}
	
	private void getText(){
		phone=phone_text.getText().toString().trim();
		password=password_text.getText().toString().trim();
	}
	
	private void loadData(){
		RequestParams params=new RequestParams();
		params.put("devicenumber", getCode());
		params.put("Telephone", phone);
		// The server receives the upper-cased result of HttpUtil.getDigestPassWord, never the
		// typed password.
		params.put("Password", HttpUtil.getDigestPassWord(password).toUpperCase());
		HttpUtil.post("http://api.service.example/produce.client/user/login.htm", params, new TextHttpResponseHandler() {
			
			@Override
			public void onStart() {
				// The shared progress dialog covers the request from start to finish, success or
				// failure.
				dialog.show();
			}
			
			@Override
			public void onFinish() {
				dialog.dismiss();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			     LogUtil.e(TAG, "http://api.service.example/produce.client/user/login.htm", throwable);
			     AppToast.toastShortMessage(mContext, "网络错误，请稍后重试");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				LogUtil.i(TAG, responseString);
				TypeToken<com.calnelia.husonguser.bean.Message<UserInfo>> token = new TypeToken<com.calnelia.husonguser.bean.Message<UserInfo>>() {};
				com.calnelia.husonguser.bean.Message<UserInfo> dataPackage = GSONUtils.fromJson(responseString, token);
				// Any code other than "1000" shows the server's error text and leaves the stored
				// login state untouched.
				if (dataPackage.error.error_code.equals("1000")) {
					//登录成功
					HuGoingActivity.is_refresh=true;
					user=dataPackage.object;
					SharedPreferences.Editor editor = getSharedPreferences("HuSong",Context.MODE_PRIVATE).edit();
					editor.putString("user", GSONUtils.toJson(user));
					editor.putBoolean("is_login", true);
					// commit writes synchronously, so the stored user is saved before the activity
					// finishes.
					editor.commit();
					setAlias();
					setResult(1002);
					finish();
				} else {
					AppToast.toastShortMessage(mContext, dataPackage.error.error);
				}
			}
		});
	}
	
	/**
	 * 验证方法
	 */
	public boolean phoneVerification() {
		// Checks run in order and stop at the first failure, which gets the error text and focus.
		// A 10-digit phone fails the length check before the password is looked at, and a
		// 5-character password fails the last check.
		boolean result = true;

		if (StringUtils.isEmptyAll(phone)) {
			phone_text.setError("请输入手机号");
			phone_text.requestFocus();
			result = false;
		} else if (phone.length() != 11) {
			phone_text.setError("请输入正确的11位手机号码");
			phone_text.requestFocus();
			result = false;
		} else if (StringUtils.isEmptyAll(password)) {
			password_text.setError("请输入密码");
			password_text.requestFocus();
			result = false;
		} else if (password.length() < 6) {
			password_text.setError("请输入6位以上新密码");
			password_text.requestFocus();
			result = false;
		}

		return result;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
			
		case R.id.login_now:
			// The fields are re-read on every tap, so validation and the request see the current,
			// trimmed input.
			getText();
			if(phoneVerification()){
				loadData();
			}
			break;
			
		case R.id.user_register:
			intent.setClass(mContext,RegisterActivity.class);
			// Register and forgot-password open the same RegisterActivity; the "type" extra is 1
			// for register and 2 for forgot.
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
			
		case R.id.forget_password:
			intent.setClass(mContext,RegisterActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	private void setAlias(){
		// The alias is the isvAccountId of the user returned by getUserInfo.
		String alias=getUserInfo().isvAccountId;
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

}
