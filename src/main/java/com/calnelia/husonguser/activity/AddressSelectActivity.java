/*
 * Lets the user pick a saved address, or type and save a new one, and hands the chosen AddressList
 * back to the caller. The "addr_type" extra sets the result code: 1 returns 10003, 2 returns
 * 10004, and any other value closes the screen without setting a result. Tapping a row returns
 * that row. Saving a new address posts it, and on success clears the list and reloads it with
 * loadData(2), which returns the first entry of the fresh list and closes.
 */
package com.calnelia.husonguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.AddressSelectAdapter;
import com.calnelia.husonguser.bean.AddressList;
import com.calnelia.husonguser.bean.ErrorInfo;
import com.calnelia.husonguser.bean.MessageList;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.LogUtil;
import com.calnelia.husonguser.util.StringUtils;
import com.calnelia.husonguser.view.MyListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AddressSelectActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "AddressSelectActivity";
	private AddressSelectAdapter adapter;
	private MyListView listview;
	private EditText username_text;
	private EditText mobile_text;
	private EditText address_text;
	private List<AddressList> list;
	private int type;
	private String username;
	private String mobile;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_select);
		addOnClickListener(R.id.add_address,R.id.location_img);
		initTitle(getResources().getString(R.string.address_select));
		// This field is separate from loadData's type parameter; the handler inside loadData
		// reaches this field as AddressSelectActivity.this.type.
		type = getIntent().getIntExtra("addr_type", -1);
		initBack();
		find();
		initListView();
		// Mode 1 only fills the list with the user's saved addresses.
		loadData(1);
	}

	private void find() {
		username_text = (EditText) findViewById(R.id.username);
		mobile_text = (EditText) findViewById(R.id.mobile);
		address_text = (EditText) findViewById(R.id.address);
	}

	private void getText() {
		username = username_text.getText().toString().trim();
		mobile = mobile_text.getText().toString().trim();
		address = address_text.getText().toString().trim();
	}

	private void clearText() {
		username_text.setText("");
		mobile_text.setText("");
		address_text.setText("");
	}

	private void initListView() {
		listview = (MyListView) findViewById(R.id.addr_listview);
		list = new ArrayList<AddressList>();
		adapter = new AddressSelectAdapter(this, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	/**
	 * Mode 1 only shows the list. Mode 2 also returns the first entry and closes, so it assumes
	 * the reloaded list has at least one entry.
	 */
	private void loadData(final int type) {
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("userid", getUserInfo().userid);
		HttpUtil.post("http://www.delivery-service.example/produce.client/commaddress/list/userid.htm", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String data) {
						LogUtil.i(TAG, data);
						TypeToken<MessageList<List<AddressList>>> token = new TypeToken<MessageList<List<AddressList>>>() {
						};
						MessageList<List<AddressList>> dataPackage = GSONUtils
								.fromJson(data, token);
						if (dataPackage.error.error_code
								.equals("1000")) {
							// Appends to the adapter's list, so any caller that reloads must clear
							// the list first, as addData does.
							adapter.addAll(dataPackage.list);
							if (type == 2) {
								Intent intent = new Intent();
								// Returns the first row of the reloaded list in the order the
								// server sends it.
								intent.putExtra("addressInfo", adapter.list.get(0));
								if (AddressSelectActivity.this.type == 1)
									setResult(10003,
											intent);
								else if (AddressSelectActivity.this.type == 2)
									setResult(10004,
											intent);
								AddressSelectActivity.this.finish();
							}
						} else {
							AppToast.toastShortMessage(mContext,
									dataPackage.error.error);
						}
					}

					@Override
					public void onStart() {
						dialog.show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.e(TAG, "http://www.delivery-service.example/produce.client/commaddress/list/userid.htm", throwable);
					}

					@Override
					public void onFinish() {
						dialog.dismiss();
					}
				});
	}

	private void addData() {
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("userid", getUserInfo().userid);
		params.put("name", username);
		params.put("telephone", mobile);
		params.put("text", address);
		HttpUtil.post("http://www.delivery-service.example/produce.client/commaddress/save.htm", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String data) {
						LogUtil.i(TAG, data);
						TypeToken<ErrorInfo> token = new TypeToken<ErrorInfo>() {
						};
						ErrorInfo dataPackage = GSONUtils.fromJson(data, token);
						if (dataPackage.error_code.equals("1000")) {
							AppToast.toastShortMessage(mContext, "地址添加成功");
							// Clears the list first so the reload in mode 2 does not duplicate the
							// rows already shown.
							adapter.list.clear();
							adapter.notifyDataSetChanged();
							loadData(2);
						} else {
							AppToast.toastShortMessage(mContext,
									dataPackage.error);
						}
					}

					@Override
					public void onStart() {
						dialog.show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.e(TAG, "http://www.delivery-service.example/produce.client/commaddress/save.htm", throwable);
						AppToast.toastShortMessage(mContext, "网络错误，请稍后重试");
					}

					@Override
					public void onFinish() {
						dialog.dismiss();

					}
				});
	}

	/**
	 * Checks the phone first, then the contact name, then the address, and stops at the first
	 * failure. The failing field gets an error and focus. The phone needs exactly 11 characters,
	 * so 10 characters fail.
	 */
	public boolean verification() {
		boolean flag = true;
		if (StringUtils.isEmptyAll(mobile)) {
			mobile_text.setError("请输入联系电话");
			mobile_text.requestFocus();
			flag = false;
		} else if (mobile.length() != 11) {
			mobile_text.setError("请输入正确的11位手机号码");
			mobile_text.requestFocus();
			flag = false;
		} else if (StringUtils.isEmptyAll(username)) {
			username_text.setError("请输入联系人");
			username_text.requestFocus();
			flag = false;
		} else if (StringUtils.isEmptyAll(address)) {
			address_text.setError("请输入联系地址");
			address_text.requestFocus();
			flag = false;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location_img:
			mLocationClient.stop();
			mLocationClient.start();
			address_text.setText(location_address);
			break;
		case R.id.add_address:
			// Hides the keyboard before the checks so that any field error is visible.
			hideSoftInputView();
			getText();
			if (verification()) {
				addData();
				// Runs as soon as the request is sent, not after its reply. The request already
				// holds the captured values, so the inputs are emptied whether or not the save
				// succeeds.
				clearText();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent = new Intent();
		// Returns the tapped row's AddressList directly, without another request.
		intent.putExtra("addressInfo", adapter.list.get(position));
		if (type == 1)
			setResult(10003, intent);
		else if (type == 2)
			setResult(10004, intent);
		AddressSelectActivity.this.finish();
	}
	@Override
	protected void onStop() {
		// Stops location updates when the screen is no longer visible, before the base class
		// handles onStop.
		mLocationClient.stop();
		super.onStop();
	}
}
