/*
 * Collects a comment on an order, or a reply to an existing comment when the "type" extra is 2,
 * and posts it to the comment save endpoint. Typing sets a flag that decides whether tapping send
 * does anything. A successful save returns result code 1004 and closes the screen, while tapping
 * the outer layout closes it without saving. Each time the screen resumes, the window is widened
 * to the full display width.
 */
package com.calnelia.husonguser.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.bean.ErrorInfo;
import com.calnelia.husonguser.bean.HuCircleDetails;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.LogUtil;
import com.calnelia.husonguser.util.StringUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 回复
 */
public class ReplyActivity extends BaseActivity{
	private static final String TAG = "ComplaintActivity";
	private EditText content_text;
	private String content;
	private int type;
	private ImageView send_img;
	/**
	 * Set by the text watcher: true only while the field holds non-blank text, and checked in
	 * onClick before anything is sent.
	 */
	private boolean isClick = false;
	private HuCircleDetails details;
	private int orderid;
	private TextView save_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply);
		type = getIntent().getIntExtra("type", -1);
		addOnClickListener(R.id.send_img,R.id.all_layout);
		orderid  = getIntent().getIntExtra("orderid", -1);
		// Read only when type is 2, for the hint's nickname and the parent comment id.
		details = (HuCircleDetails) getIntent().getSerializableExtra("info");
		find();
	}
	private void find(){
		send_img = (ImageView) findViewById(R.id.send_img);
		content_text  = (EditText) findViewById(R.id.reply_content);
		content_text.setSelected(false);
		content_text.clearFocus();
		send_img.setEnabled(true);
		if (type == 2) {
			// The nickname comes from the first entry of details.user, so reply mode needs a
			// details extra with at least one user.
			content_text.setHint("回复"+details.user.get(0).nickname);
		}
		content_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// isEmptyAll is applied to the whole text, so input of only spaces keeps the send
				// image gray and sending disabled.
				if (!StringUtils.isEmptyAll(s.toString())) {
					isClick = true;
					send_img.setBackgroundResource(R.drawable.btn_send);
				}else {
					isClick = false;
					send_img.setBackgroundResource(R.drawable.btn_send_gray);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	private void getText(){
		// Unlike the register form, the content is sent untrimmed.
		content = content_text.getText().toString();
	}
	private void loadData(){
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("orderid", orderid);
		params.put("userid", getUserInfo().userid);
		params.put("context", content);
		if (type == 2) {
			// pcommentid links the new comment to the one being answered; without type 2 the post
			// is a top-level comment on the order.
			params.put("pcommentid", details.commentid);
		}
		String url = "http://www.api.example/produce.client/comment/comment/save.htm";
		HttpUtil.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,String data) {
				LogUtil.i(TAG, data);
				TypeToken<ErrorInfo> token = new TypeToken<ErrorInfo>() {};
				ErrorInfo dataPackage = GSONUtils.fromJson(data, token);
				if (dataPackage.error_code.equals("1000")) {
					// The caller receives 1004 in its activity result and can tell from it that a
					// comment was saved.
					setResult(1004);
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
				String url = "http://www.api.example/produce.client/comment/comment/save.htm";
				LogUtil.e(TAG, url, throwable);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_layout:
			hideSoftInputView();
			finish();
			break;
		case R.id.send_img:
			if (isClick) {
				hideSoftInputView();
				getText();
				loadData();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
    protected void onResume() {
		//使弹窗宽度充满屏幕
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        // Width is set to the display's pixel width, and height keeps whatever the window
        // attributes already hold.
        getWindow().setLayout(dm.widthPixels, getWindow().getAttributes().height);
		super.onResume();
		
	}
}
