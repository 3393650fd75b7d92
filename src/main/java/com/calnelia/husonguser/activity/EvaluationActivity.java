/*
 * Shows a broker's profile for one order and lets the user rate the broker, favourite them, call
 * them or share. onCreate reads the order and broker ids from the launching intent. loadData then
 * fetches the broker details and fills the header views through setText. The submit button runs
 * getText, verification and loadEvaluateData in that order, and a successful submission closes the
 * screen with result code 1002. The favourite checkbox posts through collection, which keeps the
 * box in step with the server's answer, and each request shows the shared progress dialog from
 * start to finish.
 */
package com.calnelia.husonguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.bean.EvaluateAgentsInfo;
import com.calnelia.husonguser.bean.Messages;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.ImageLoadOptions;
import com.calnelia.husonguser.util.LogUtil;
import com.calnelia.husonguser.util.PixelUtil;
import com.calnelia.husonguser.util.StringUtils;
import com.calnelia.husonguser.view.ShowDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.sso.UMSsoHandler;

import org.apache.http.Header;

/**
 * 评价经纪人
 */
public class EvaluationActivity extends BaseActivity {
	private static final String TAG = "EmployerActivity";
	private TextView agents_name, level, order_num;
	private CheckBox collect;
	private ImageView header_img;
	private RatingBar evaluation_show;
	private String content;
	// 评分
	private double point = -1;

	/**
	 * Both default to -1 when the launching intent lacks the extra; orderid goes into the load and
	 * submit requests, brokerid only into the favourite request.
	 */
	private int orderid, brokerid;
	private EditText content_text;
	private RatingBar evaluation;
	/**
	 * Starts as an empty object so the phone button has a telephone field to read before the
	 * detail request answers; replaced by the server's data on success.
	 */
	private EvaluateAgentsInfo details = new EvaluateAgentsInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluation);
		find();
		addOnClickListener(R.id.share, R.id.submit_evaluation, R.id.phone,
				R.id.collect);
		initTitle(getResources().getString(R.string.evaluation));
		initBack();
		orderid = getIntent().getIntExtra("orderid", -1);
		brokerid = getIntent().getIntExtra("brokerid", -1);
		// Called after find so the response handler can write into views that are already bound.
		loadData();
	}

	private void find() {
		header_img = (ImageView) findViewById(R.id.header_img);
		agents_name = (TextView) findViewById(R.id.agents_name);
		level = (TextView) findViewById(R.id.level);
		order_num = (TextView) findViewById(R.id.order_num);
		evaluation_show = (RatingBar) findViewById(R.id.evaluation_show);
		evaluation = (RatingBar) findViewById(R.id.evaluation);
		collect = (CheckBox) findViewById(R.id.collect);
		content_text = (EditText) findViewById(R.id.content);
	}

	// 经纪人评价
	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("orderid", orderid);
		params.put("userid", getUserInfo().userid);
		HttpUtil.post("http://www.api-server.example/produce.client/evaluate/toEvaluate.htm", params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.e(TAG, "http://www.api-server.example/produce.client/evaluate/toEvaluate.htm", throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String data) {
						LogUtil.i(TAG, data);
						TypeToken<Messages<EvaluateAgentsInfo>> token = new TypeToken<Messages<EvaluateAgentsInfo>>() {
						};
						Messages<EvaluateAgentsInfo> dataPackage = GSONUtils
								.fromJson(data, token);
						// Code 0 means success; any other code only shows the server's message,
						// and the views stay as laid out.
						if (dataPackage.code == 0) {
							details = dataPackage.datas;
							setText(dataPackage.datas);
						} else {
							AppToast.toastShortMessage(mContext,
									dataPackage.message);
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
				});
	}

	// 经纪人评价
	private void loadEvaluateData() {
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("point", point);
		params.put("content", content);
		params.put("orderid", orderid);
		params.put("userid", getUserInfo().userid);
		HttpUtil.post("http://www.api-server.example/produce.client/evaluate.htm", params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.e(TAG, "http://www.api-server.example/produce.client/evaluate.htm", throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String data) {
						LogUtil.i(TAG, data);
						TypeToken<Messages<String>> token = new TypeToken<Messages<String>>() {
						};
						Messages<String> dataPackage = GSONUtils.fromJson(data,
								token);
						if (dataPackage.code == 0) {
							AppToast.toastShortMessage(mContext, "评价成功");
							// The launching screen receives 1002 as the result code once finish
							// returns to it.
							setResult(1002);
							finish();
						} else {
							AppToast.toastShortMessage(mContext,
									dataPackage.message);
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
				});
	}

	// 收藏
	private void collection() {
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("brokerid", brokerid);
		params.put("userid", getUserInfo().userid);
		HttpUtil.post("http://www.api-server.example/produce.client/popuser/collection.htm", params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.e(TAG, "http://www.api-server.example/produce.client/popuser/collection.htm", throwable);
						// A CheckBox flips its own state before the click listener runs, so on a
						// network failure it is flipped back to what it showed before the tap.
						collect.setChecked(!collect.isChecked());
						AppToast.toastShortMessage(mContext, "网络错误，请稍后重试");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String data) {
						LogUtil.i(TAG, data);
						TypeToken<Messages<Integer>> token = new TypeToken<Messages<Integer>>() {
						};
						Messages<Integer> dataPackage = GSONUtils.fromJson(
								data, token);
						if (dataPackage.code == 0) {
							AppToast.toastShortMessage(mContext,
									(dataPackage.datas == 1 ? "成功收藏经纪人"
											: "成功取消收藏经纪人"));
							// The server returns the new state: 1 means now favourited, anything
							// else means not, and that value replaces whatever the local toggle
							// set.
							collect.setChecked(dataPackage.datas == 1 ? true
									: false);
						} else {
							AppToast.toastShortMessage(mContext,
									dataPackage.message);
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
				});
	}

	private void setText(EvaluateAgentsInfo info) {
		// A missing payload is replaced with an empty object so every view below is still set,
		// showing default values instead of throwing.
		if (info == null)
			info = new EvaluateAgentsInfo();
		ImageLoader.getInstance()
				.displayImage(info.headerpath, header_img,
						ImageLoadOptions.getHeaderOptions(PixelUtil.dp2px(40)));
		agents_name.setText(info.username);
		// Appending an empty string turns the number into text; TextView.setText(int) would treat
		// a bare int as a string resource id.
		level.setText(info.level + "");
		order_num.setText(info.ordercount + "");
		evaluation_show.setRating((float) info.stars);
		// Any non-zero flag counts as favourited.
		collect.setChecked(info.iscollection != 0);
	}

	private void getText() {
		// Trimmed, so surrounding spaces are not sent and a comment of only spaces reaches
		// verification as an empty string.
		content = content_text.getText().toString().trim();
		// getRating returns a float; with no stars selected it is 0, which verification rejects
		// through point <= 0.
		point = evaluation.getRating();
	}

	public boolean verification() {
		boolean result = true;
		// Content is checked before the rating, so each tap reports only one problem; the content
		// error is shown on the field, and focus moves there.
		if (StringUtils.isEmptyAll(content)) {
			content_text.setError("请输入评价内容");
			content_text.requestFocus();
			result = false;
		} else if (point <= 0) {
			AppToast.toastShortMessage(mContext, "请对该雇主进行评分");
			result = false;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone:
			// Uses whatever telephone details holds; until the load succeeds, that is the empty
			// object's value.
			ShowDialog.phoneDialog(mContext, details.telephone);
			break;
		case R.id.collect:
			collection();
			break;
		case R.id.share:
			addCustomPlatforms();
			break;
		// The order matters: verification checks the fields that getText fills, and
		// loadEvaluateData sends those same fields.
		case R.id.submit_evaluation:
			getText();
			if (verification())
				loadEvaluateData();
			break;
		}
	}

	/**
	 * Hands the sharing library's single-sign-on result to the handler registered for this result
	 * code; when there is no handler, the result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				resultCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
