/*
 * Adds a new saved address or edits an existing one, chosen by the "type" extra: 1 adds, and 2
 * edits the AddressList passed as "addrInfo" and prefills the fields with it. Tapping the add
 * button copies the trimmed field text into fields, checks it with verification, and posts to the
 * save or update endpoint. When the reply's error code is "1000", the screen returns result 1002
 * and closes. The location icon restarts the inherited location client and copies the inherited
 * location_address into the address field.
 */
package com.calnelia.husonguser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.bean.AddressList;
import com.calnelia.husonguser.bean.ErrorInfo;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.LogUtil;
import com.calnelia.husonguser.util.StringUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class AddressEditActivity extends BaseActivity{
    	private static final String TAG="AddressEditActivity";
    	private EditText username_text;
    	private EditText mobile_text;
    	private EditText address_text;
    	private int type;
    	private String username;
    	private String mobile;
    	private String address;
    	private AddressList address_info;
    	
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.address_edit);
 		addOnClickListener(R.id.add_address,R.id.location_img);
 		// Any other value, including -1 when the extra is absent, leaves the title unset and makes
 		// the add button send nothing.
 		type=getIntent().getIntExtra("type", -1);
 		// Only type 2 uses this value; setText and updateData read its fields, so it must be
 		// present in that mode.
 		address_info=(AddressList)getIntent().getSerializableExtra("addrInfo");
 		find();
 		if(type==1){//添加
 			initTitle(getResources().getString(R.string.add_address));
 		}else if(type==2){//修改
 			initTitle(getResources().getString(R.string.edit_address));
 			setText();
 		}
 		
 		initBack();
 	}
 
	private void find(){
		username_text=(EditText)findViewById(R.id.username);
		mobile_text=(EditText)findViewById(R.id.mobile);
		address_text=(EditText)findViewById(R.id.address);
	}
	
	private void setText(){
		username_text.setText(address_info.name);
		mobile_text.setText(address_info.telephone);
		address_text.setText(address_info.text);
	}
	
	/**
	 * Must run before verification, which reads the username, mobile and address fields that this
	 * method sets.
	 */
	private void getText(){
		username=username_text.getText().toString().trim();
		mobile=mobile_text.getText().toString().trim();
		address=address_text.getText().toString().trim();
	}
	
	/**
	 * Checks the name, then the phone, then the address, and stops at the first failure. The
	 * failing field gets an error and focus. The phone must be exactly 11 characters, so a
	 * 10-character "1381234567" fails while an 11-character number passes; the code checks the
	 * length only.
	 */
	public boolean verification() {
		boolean flag = true;
		if (StringUtils.isEmptyAll(username)) {
			username_text.setError("请输入联系人姓名");
			username_text.requestFocus();
			flag = false;
		} else if (StringUtils.isEmptyAll(mobile)) {
			mobile_text.setError("请输入联系电话");
			mobile_text.requestFocus();
			flag = false;
		} else if (mobile.length() != 11) {
			mobile_text.setError("请输入正确的11位手机号码");
			mobile_text.requestFocus();
			flag = false;
		} else if(StringUtils.isEmptyAll(address)){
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
		    	// Stopping before starting restarts the client. The field is filled at once from
		    	// location_address as it stands when this line runs.
		    	mLocationClient.stop();
				mLocationClient.start();
				address_text.setText(location_address);
			break;
		case R.id.add_address:
			getText();
			// Only types 1 and 2 send a request. A failed check leaves the field errors on screen
			// and sends nothing.
			if(verification()){
				if(type==1)//添加地址
					addData();
				else if(type==2)//修改地址
					updateData();		
			}
		default:
			break;
		}
	}

	private void addData(){
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("userid", getUserInfo().userid);
		params.put("name", username);
		params.put("telephone", mobile);
		params.put("text", address);
		HttpUtil.post("http://www.delivery-service.example/produce.client/commaddress/save.htm", params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String data) {
				LogUtil.i(TAG, data);
				TypeToken<ErrorInfo> token = new TypeToken<ErrorInfo>() {};
				ErrorInfo dataPackage=GSONUtils.fromJson(data, token);
				// Success is the string "1000". Result 1002 tells the list screen to clear and
				// reload its addresses.
				if(dataPackage.error_code.equals("1000")){
					AppToast.toastShortMessage(mContext, "地址添加成功");
					setResult(1002);
					AddressEditActivity.this.finish();
				}else{
					AppToast.toastShortMessage(mContext, dataPackage.error);
				}
			}
			
			@Override
			public void onStart() {
				// The dialog stays up for the whole request; onFinish dismisses it after either
				// success or failure.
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
	
	
	private void updateData(){
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("userid", getUserInfo().userid);
		params.put("name", username);
		params.put("telephone", mobile);
		params.put("text", address);
		// The address id identifies which stored record the server overwrites; the other fields
		// carry the new values.
		params.put("addressid", address_info.addressid);
		HttpUtil.post("http://www.delivery-service.example/produce.client/commaddress/update/id.htm", params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String data) {
				LogUtil.i(TAG, data);
				TypeToken<ErrorInfo> token = new TypeToken<ErrorInfo>() {};
				ErrorInfo dataPackage=GSONUtils.fromJson(data, token);
				if(dataPackage.error_code.equals("1000")){
					AppToast.toastShortMessage(mContext, "地址修改成功");
					setResult(1002);
					AddressEditActivity.this.finish();
				}else{
					AppToast.toastShortMessage(mContext, dataPackage.error);
				}
			}
			
			@Override
			public void onStart() {
				dialog.show();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LogUtil.e(TAG, "http://www.delivery-service.example/produce.client/commaddress/update/id.htm", throwable);
				AppToast.toastShortMessage(mContext, "网络错误，请稍后重试");
			}
			
			@Override
			public void onFinish() {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	protected void onStop() {
		// Stops location updates when the screen is no longer visible, before the base class
		// handles onStop.
		mLocationClient.stop();
		super.onStop();
	}
}
