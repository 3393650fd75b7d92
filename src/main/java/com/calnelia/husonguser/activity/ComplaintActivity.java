/*
 * Collects a complaint text and a phone number for the order id passed in the intent, and posts
 * them with the user id and device number. Tapping the submit text copies both fields into
 * strings, verification checks them in order and marks the first bad field, and only then does
 * loadData send the request. A code-0 reply closes the screen.
 */
package com.calnelia.husonguser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.bean.Messages;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.LogUtil;
import com.calnelia.husonguser.util.StringUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

/**
 * 投诉
 */
public class ComplaintActivity extends BaseActivity {


	private static final String TAG = "ComplaintActivity";

	private int orderId;
	private TextView save_text;
	private EditText complaint_content_text, complaint_phone_text;
	private String complaint_content, complaint_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaint);
		addOnClickListener(R.id.save_text);
		initTitle("投诉");
		initBack();
		// Becomes -1 when the intent carries no orderId; the value is sent unchanged as orderid.
		orderId = getIntent().getIntExtra("orderId", -1);
		find();
	}

	private void find() {
		save_text = (TextView) findViewById(R.id.save_text);
		// The title-bar text acts as the submit button: it is made visible and relabelled here,
		// and its clicks reach onClick through addOnClickListener in onCreate.
		save_text.setVisibility(View.VISIBLE);
		save_text.setText("提交");
		complaint_content_text = (EditText) findViewById(R.id.complaint_content);
		complaint_phone_text = (EditText) findViewById(R.id.complaint_phone);
	}

	/**
	 * Has to run before verification and loadData, which read these string fields rather than the
	 * EditTexts.
	 */
	private void getText() {
		complaint_content = complaint_content_text.getText().toString();
		complaint_phone = complaint_phone_text.getText().toString();
	}

	/**
	 * The checks run in order (content empty, phone empty, phone length), and only the first
	 * failure gets an error and focus: empty content with a 5-digit phone shows only the content
	 * error. Returns true only when all three pass.
	 */
	public boolean verification() {

		boolean cancel = false;
		View focusview = null;
		if (StringUtils.isEmptyAll(complaint_content)) {
			complaint_content_text.setError("请输入您的投诉内容");
			focusview = complaint_content_text;
			cancel = true;
		} else if (StringUtils.isEmptyAll(complaint_phone)) {
			complaint_phone_text.setError("请填写您的手机号");
			focusview = complaint_phone_text;
			cancel = true;
		} else if (complaint_phone.length() != 11) {
			complaint_phone_text.setError("请输入正确的11位手机号码");
			focusview = complaint_phone_text;
			cancel = true;
		}

		if (cancel) {
			focusview.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("text", complaint_content);
		params.put("orderid", orderId);
		params.put("telephone", complaint_phone);
		params.put("userid", getUserInfo().userid);
		HttpUtil.post("http://www.courier.example/produce.client/complain.htm", params, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] arg1, String responseString, Throwable throwable) {
						LogUtil.e(TAG, "http://www.courier.example/produce.client/complain.htm", throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] arg1, String data) {
						LogUtil.i(TAG, data);
						TypeToken<Messages<List<String>>> token = new TypeToken<Messages<List<String>>>() {
						};
						Messages<List<String>> dataPackage = GSONUtils.fromJson(data, token);
						if (dataPackage.code == 0) {
							AppToast.toastShortMessage(mContext, "您已成功投诉该用户");
							// The screen closes only on code 0; for any other code the server
							// message is toasted and the user can edit the fields and submit
							// again.
							ComplaintActivity.this.finish();
						} else {
							AppToast.toastShortMessage(mContext, dataPackage.message);
						}
					}

					@Override
					public void onStart() {
						// The inherited dialog covers the request and is dismissed in onFinish
						// after either outcome.
						dialog.show();
					}

					@Override
					public void onFinish() {
						dialog.dismiss();
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.save_text :
				getText();
				if (verification() == true) {
					loadData();
				}
				break;
		}
	}

}
