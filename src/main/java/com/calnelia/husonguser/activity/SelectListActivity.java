/*
 * Shows a pick list whose contents depend on the integer "type" extra, and returns the picked
 * entry to the caller through setResult before closing. Type 1 fills the list with order type
 * names fetched from the server, type 2 with a fixed string array from resources, and type 3 with
 * recharge options fetched from the server into a separate adapter. onCreate picks which list
 * setup and loader run, and onItemClick reads the same type to choose which backing list to index
 * and which result code and extras to send back. Tapping select_layout closes the screen without
 * setting a result here.
 */
package com.calnelia.husonguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.SelectListAdapter;
import com.calnelia.husonguser.adapter.SelectListRechargeAdapter;
import com.calnelia.husonguser.bean.MessageList;
import com.calnelia.husonguser.bean.Messages;
import com.calnelia.husonguser.bean.OrderTypeList;
import com.calnelia.husonguser.bean.RechargeInfo;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.LogUtil;
import com.calnelia.husonguser.xlist.XListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**公共的选择列表*/
public class SelectListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private static final String TAG = "SelectListActivity";
	private XListView listview;
	private SelectListAdapter adapter;
	private SelectListRechargeAdapter rechargeAdapter;
	private List<RechargeInfo> rechargeList;
	private List<String> list;
	/**
	 * Full order type objects, kept in the same order as the names in list, so a click on a name
	 * can return the id of the same entry; replaced with the server's list on a successful fetch.
	 */
	private List<OrderTypeList> orderTypeList=new ArrayList<OrderTypeList>();
	/**
	 * Read from the intent with a default of -1, so a missing extra, or any value outside 1 to 3,
	 * skips list setup and loading entirely.
	 */
	private int type=0;
	private String [] tips_array;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_list);
		type=getIntent().getIntExtra("type",-1);
		addOnClickListener(R.id.select_layout);
		// Each case sets up its list view before loading, because the loaders write into the list
		// and adapter that the init methods create.
		switch (type) {
		case 1://选择货物类型
			initListView();
			loadOrderTypeData();
			break;
		case 2://自定义货物说明
			initListView();
			tips_array=getResources().getStringArray(R.array.tips_list);
			// Copies the resource array into the list the adapter was built on, then passes that
			// list to setList.
			for (int i = 0; i < tips_array.length; i++) {
				list.add(tips_array[i]);
			}
			adapter.setList(list);
			break;
		case 3://充值时选择充值金额
			initRechargeListView();
			loadRechargeList();
			break;
		default:
			break;
		}
	}

	/**初始化充值金额数据列表*/
	private void initRechargeListView() {
		// Pull-to-refresh and pull-to-load are both disabled, so the list shows only what the
		// single load in onCreate delivers.
		listview=(XListView)findViewById(R.id.select_listview);
		rechargeList=new ArrayList<RechargeInfo>();
		rechargeAdapter=new SelectListRechargeAdapter(this,rechargeList);
		listview.setAdapter(rechargeAdapter);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		listview.setOnItemClickListener(this);
	}

	/**初始化listview*/
	private void initListView() {
		// Same setup as the recharge list but backed by plain strings; pull actions are off here
		// too.
		listview=(XListView)findViewById(R.id.select_listview);
		list=new ArrayList<String>();
		adapter=new SelectListAdapter(this,list);
		listview.setAdapter(adapter);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		listview.setOnItemClickListener(this);
	}
	
	/**获取货物类型*/
	private void loadOrderTypeData() {	
		RequestParams params=new RequestParams();
		// The device number is the only request parameter for the order type list.
		params.put("devicenumber",getCode());
		HttpUtil.post("http://www.delivery-app.example/produce.client/ordertype/list.htm", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
				LogUtil.e(TAG, "http://www.delivery-app.example/produce.client/ordertype/list.htm",throwable);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				LogUtil.i(TAG,data);
				TypeToken<MessageList<List<OrderTypeList>>> typeToken = new TypeToken<MessageList<List<OrderTypeList>>>() {};
				MessageList<List<OrderTypeList>> dataPackage = GSONUtils.fromJson(data, typeToken);			
				// "1000" is the success code in this response envelope; any other code shows the
				// server's error text instead.
				if(dataPackage.error.error_code.equals("1000")){
					orderTypeList=dataPackage.list;
					// Names are appended in server order onto the list that started empty, so name
					// i lines up with orderTypeList entry i, which onItemClick relies on.
					for (int i = 0; i < dataPackage.list.size(); i++) {
						list.add(dataPackage.list.get(i).typename);
					}
					adapter.setList(list);
				}else{
					AppToast.toastShortMessage(mContext,dataPackage.error.error);
				}
			}
			@Override
			public void onFinish() {
				// The progress dialog shown in onStart is dismissed here, so it closes after both
				// success and failure.
				dialog.dismiss();
			}
			@Override
			public void onStart() {
				dialog.show();
			}
		});
	}
	
	/**获取充值金额列表*/
	private void loadRechargeList() {	
		// Unlike the order type request, this one sends no parameters.
		HttpUtil.post("http://www.delivery-app.example/produce.client/wallet/user/rechargeList.htm", new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
				LogUtil.e(TAG, "http://www.delivery-app.example/produce.client/wallet/user/rechargeList.htm",throwable);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				LogUtil.i(TAG,data);
				TypeToken<Messages<List<RechargeInfo>>> typeToken = new TypeToken<Messages<List<RechargeInfo>>>() {};
				Messages<List<RechargeInfo>> dataPackage = GSONUtils.fromJson(data, typeToken);			
				// This endpoint uses a different envelope: success is code 0, and failure text
				// comes from message rather than an error object.
				if(dataPackage.code==0){
					rechargeAdapter.addAll(dataPackage.datas);
				}else{
					AppToast.toastShortMessage(mContext,dataPackage.message);
				}
			}
			@Override
			public void onFinish() {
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
		case R.id.select_layout:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// Stretches the window to the full screen width while keeping the height already in its
		// layout attributes.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		getWindow().setLayout(dm.widthPixels, getWindow().getAttributes().height);
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent=new Intent();
		switch (type) {
		case 1://选择货物类型
			// The clicked position is reduced by one before indexing, so the row at position 1
			// maps to list entry 0.
			intent.putExtra("ordertypeid", orderTypeList.get(position-1).ordertypeid);
			setResult(10001,intent);
			break;
		case 2://自定义货物说明
			intent.putExtra("tips", list.get(position-1));
			setResult(10002,intent);
			break;
		case 3://充值金额
			// Returns both the amount and the entry's listId, the latter under the "orderid" key.
			intent.putExtra("recharge_money", rechargeList.get(position-1).amount);
			intent.putExtra("orderid", rechargeList.get(position-1).listId);
			setResult(10003,intent);
			break;
		default:
			break;
		}
		// The screen closes after every click, including for an unrecognised type, where no result
		// is set.
		finish();
	}
}
