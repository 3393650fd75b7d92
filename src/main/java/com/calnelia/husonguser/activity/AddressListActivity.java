/*
 * Lists the user's saved addresses from the server and opens the edit screen to add a new one.
 * onCreate calls loadData before initListView creates the adapter. The success handler uses that
 * adapter, so it must not run before onCreate has finished. Pull-to-refresh and load-more are
 * turned off, and tapping a row does nothing. When the edit screen returns result 1002, the list
 * is cleared and requested again so that the new address appears.
 */
package com.calnelia.husonguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.AddressListAdapter;
import com.calnelia.husonguser.bean.AddressList;
import com.calnelia.husonguser.bean.MessageList;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.LogUtil;
import com.calnelia.husonguser.xlist.XListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 显示用户的常用地址列表，并可添加新地址。
 */
public class AddressListActivity extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener{
	private static final String TAG="AddressListActivity";
	private AddressListAdapter adapter;
	private XListView listview;
	private List<AddressList> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list);
		addOnClickListener(R.id.add_address);	
		initTitle(getResources().getString(R.string.address_setting));
		initBack();
		find();
		loadData();
		initListView();
	}
 
	private void find(){

	}
	
	private void initListView(){
		listview=(XListView)findViewById(R.id.address_listview);
		list = new ArrayList<AddressList>();
		adapter=new AddressListAdapter(this, list);
		listview.setAdapter(adapter);
		// The whole list comes back in one response, so paging and pull-to-refresh stay off, and
		// the refresh callbacks below are empty.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		// Pauses image loading during flings but not during ordinary touch scrolling.
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		listview.setOnItemClickListener(this);
	}
	
	private void loadData(){
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("userid", getUserInfo().userid);
		HttpUtil.post("http://www.delivery-service.example/produce.client/commaddress/list/userid.htm", params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String data) {
				LogUtil.i(TAG, data);
				TypeToken<MessageList<List<AddressList>>> token=new TypeToken<MessageList<List<AddressList>>>() {};
				MessageList<List<AddressList>> dataPackage=GSONUtils.fromJson(data, token);
				// Success is error.error_code "1000". Rows are appended, so calling this again
				// without clearing the list first would show every address twice.
				if(dataPackage.error.error_code.equals("1000")){
					adapter.addAll(dataPackage.list);
				}else{
					AppToast.toastShortMessage(mContext, dataPackage.error.error);
				}
			}
			
			@Override
			public void onStart() {
				dialog.show();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A failure is only logged, so the user sees an empty list with no message.
				LogUtil.e(TAG, "http://www.delivery-service.example/produce.client/commaddress/list/userid.htm", throwable);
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
		case R.id.add_address:
			Intent intent = new Intent();
			intent.setClass(mContext, AddressEditActivity.class);
			intent.putExtra("type", 1);//点击添加进入
			// Opens the edit screen in add mode (type 1). onActivityResult checks only the result
			// code, not this request code.
			startActivityForResult(intent, 1002);

			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	

	@Override
	public void onRefresh(int id) {
		
	}

	@Override
	public void onLoadMore(int id) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1002:
			// Clears the list before reloading, because loadData appends to the adapter's list
			// rather than replacing it.
			adapter.list.clear();
			adapter.notifyDataSetChanged();
			loadData();
			break;

		default:
			break;
		}
	}
     
	

}
