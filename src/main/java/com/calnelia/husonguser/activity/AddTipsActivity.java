/*
 * Lets the user pick a tip amount from a fixed list and posts it to the server for one order.
 * onCreate reads the order id from the intent, builds the list view, and then loads the amounts
 * from a string-array resource into the adapter. A tap parses the tapped text into a number and
 * sends it. On a success code the screen returns result 10004 with the amount in the "tips" extra
 * and closes; otherwise the server's message is shown.
 */
package com.calnelia.husonguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.SelectListAdapter;
import com.calnelia.husonguser.bean.Messages;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.LogUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

public class AddTipsActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private static final String TAG="SelectListActivity";
	private SelectListAdapter adapter;
	private ListView listview;
	private List<String> list;
    private int orderid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_tips);
		// Defaults to -1 when the caller passes no "orderId", and that value is posted as is.
		orderid=getIntent().getIntExtra("orderId", -1);
		initListView();
		// Arrays.asList gives a fixed-size list backed by the resource array, so the adapter must
		// not add or remove rows from it.
		list=Arrays.asList(getResources().getStringArray(R.array.add_tips_list));
		adapter.setList(list);
	}


	
	private void initListView(){
		listview=(ListView)findViewById(R.id.add_tip_listview);
		list = new ArrayList<String>();
		adapter=new SelectListAdapter(this, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}
	
	
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Strips the "元" unit so that an entry such as "5元" parses to 5.0. Text that is still
			// not numeric after the strip makes parseDouble throw NumberFormatException.
			addTip(Double.parseDouble(adapter.list.get(position).replace("元", "")));
		}
	
		//追加小费
	    private void addTip(final double money){
	    	RequestParams params = new RequestParams();
	    	params.put("devicenumber", getCode());
	    	params.put("orderid", orderid);
	    	params.put("userid", getUserInfo().userid);
	    	params.put("tip", Double.valueOf(money));
	    	HttpUtil.post("http://www.delivery-service.example/produce.client/orders/addtip.htm", params, new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, String data) {
					LogUtil.i(TAG, data);
					TypeToken<Messages> token=new TypeToken<Messages>() {};
					Messages dataPackage=GSONUtils.fromJson(data, token);
					// A code of 0 means the tip was added; any other code shows the server's
					// message and keeps the screen open.
					if(dataPackage.code.intValue()==0){
						AppToast.toastShortMessage(mContext, "已成功追加小费");
						Intent intent = new Intent();
						intent.putExtra("tips", money);
						// The caller receives 10004 as the result code and reads the amount back
						// from the "tips" extra.
						setResult(10004, intent);
						AddTipsActivity.this.finish();
					}else{
						AppToast.toastShortMessage(mContext, dataPackage.message);
					}
				}
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					LogUtil.e(TAG, "http://www.delivery-service.example/produce.client/orders/addtip.htm", throwable);
					AppToast.toastShortMessage(mContext, "网络错误，请稍后重试");
				}
				
				@Override
				public void onFinish() {
					
				}
			});
	    }
	
}
