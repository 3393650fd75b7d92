/*
 * Collects feedback text and posts it along with the device number, user id, app version and the
 * fixed system value "android". onClick trims the input and calls Suggest only when
 * StringUtils.isEmptyAll rejects it as empty; otherwise it flags the field with an error and
 * focuses it. The suggest field carries the text from onClick to Suggest. A response code of
 * "1000" thanks the user and closes the screen; any other code shows the server's error text.
 */
package com.calnelia.husonguser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.bean.ErrorInfo;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.LogUtil;
import com.calnelia.husonguser.util.StringUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**意见反馈*/
public class SuggestActivity extends BaseActivity{
	private static final String TAG = "SuggestActivity";
	private EditText user_suggest_text;
	private String suggest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest);
		addOnClickListener(R.id.send);
		initTitle("意见反馈");
		initBack();
		user_suggest_text=(EditText)findViewById(R.id.user_suggest);
	}

	private void Suggest() {
		RequestParams params=new RequestParams();
		params.put("devicenumber",getCode());
		// Reads the user id from getUserInfo(), so sending feedback depends on stored user info.
		params.put("userid",getUserInfo().userid);
		params.put("text",suggest);
		params.put("version",getVersion());
		params.put("system","android");
		HttpUtil.post("http://www.delivery-app.example/produce.client/feedback/save.htm", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
				LogUtil.e(TAG, "http://www.delivery-app.example/produce.client/feedback/save.htm",throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				LogUtil.i(TAG,data);
				// This response is parsed as a bare ErrorInfo, not wrapped in a message envelope
				// as on the other screens.
				TypeToken<ErrorInfo> typeToken = new TypeToken<ErrorInfo>() {};
				ErrorInfo dataPackage = GSONUtils.fromJson(data, typeToken);
				if(dataPackage.error_code.equals("1000")){
					AppToast.toastShortMessage(mContext,"感谢您提交反馈");
					finish();
				}else{
					AppToast.toastShortMessage(mContext,dataPackage.error);
				}
			}

			@Override
			public void onFinish() {
				// Dismisses the progress dialog after both success and failure.
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				dialog.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.send:
				// Trimming first means input made only of spaces reaches the emptiness check as an
				// empty string.
				suggest=user_suggest_text.getText().toString().trim();
				if(StringUtils.isEmptyAll(suggest)){
					user_suggest_text.setError("请输入意见反馈");
					user_suggest_text.requestFocus();
				}else{
					Suggest();
				}
				break;

			default:
				break;
		}
	}

}
