/*
 * Shows a full-width popup menu of actions for one order, using the "orderId" and "status" extras.
 * The complaint option is always listed; cancel is listed only while the status is at most 7.
 * Picking complaint opens ComplaintActivity; picking cancel shows a confirmation dialog whose
 * confirm button posts the cancellation. A successful cancellation returns result 1003 and closes
 * the menu. Tapping either outer layout closes the menu without acting.
 */
package com.calnelia.husonguser.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.MenuSelectAdapter;
import com.calnelia.husonguser.bean.Messages;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.LogUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MenuSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private static final String TAG="MenuSelectActivity";
	private ListView listview;
	private MenuSelectAdapter adapter;
	/**
	 * The list position picked in onItemClick is the index into this order, so 0 must stay
	 * complaint and 1 must stay cancel.
	 */
	private String[] type_list={"投诉","取消订单"};
	private List<String> list;
	/**
	 * Both fields default to -1 when the extra is absent; a status of -1 still passes the
	 * at-most-7 check, so cancel is offered.
	 */
	private int orderId,status;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_select);
		addOnClickListener(R.id.all_layout,R.id.list_layout);
		orderId=getIntent().getIntExtra("orderId", -1);
		status=getIntent().getIntExtra("status", -1);
		initListView();
	}
	
	@Override
	protected void onResume() {
		// stretch the window to the full screen width
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Only the width is forced to the screen; the height keeps the window's current value.
		getWindow().setLayout(dm.widthPixels,getWindow().getAttributes().height);
		super.onResume();
	}
	private void initListView(){
		listview=(ListView) findViewById(R.id.select_listview);
		list=new ArrayList<String>();
		// orders past status 7 can only be complained about, not cancelled
		if(status<=7){
			for(int i=0;i<type_list.length;i++){
				list.add(type_list[i]);
			}
		}else{
			list.add("投诉");
		}
		adapter=new MenuSelectAdapter(MenuSelectActivity.this, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_layout:
			finish();
			break;
		case R.id.list_layout:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent();
		// Positions map directly to the list built in initListView.
		switch (position) {
		case 0:
			intent.setClass(mContext,ComplaintActivity.class);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			// The menu closes as soon as the complaint screen opens.
			finish();
			break;
			
		case 1:
			initdialog();
			break;

		default:
			break;
		}
	}
	
	private void CancelOrder(){
		RequestParams params=new RequestParams();
		params.put("devicenumber", getCode());
		params.put("orderid", orderId);
		params.put("userid", getUserInfo().userid);
		HttpUtil.post("http://api.service.example/produce.client/orders/needCancel.htm", params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				dialog.show();
			}
			@Override
			public void onFinish() {
				dialog.dismiss();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.e(TAG, "http://api.service.example/produce.client/orders/needCancel.htm", throwable);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				LogUtil.i(TAG, responseString);
				TypeToken<Messages> token = new TypeToken<Messages>() {};
				Messages dataPackage = GSONUtils.fromJson(responseString, token);
				// On code 0 and on any other code the menu closes; on a network failure it only
				// logs, so the menu stays open.
				if(dataPackage.code==0){
					AppToast.toastShortMessage(mContext,"请等待经纪人同意");
					Intent intent=new Intent();
					// The status sent back is -1, the value HuRecordListActivity's result handler
					// skips as no change.
					intent.putExtra("status", -1);
					setResult(1003,intent);
					finish();
				}else{
					AppToast.toastShortMessage(mContext, dataPackage.message);
					finish();
				}
			}
		});
	}
	
	private void initdialog(){
		final Dialog del_dialog=new Dialog(mContext,R.style.MyDialogStyleTheme);
		del_dialog.setContentView(R.layout.prompt_details);
		del_dialog.show();
		WindowManager windowManager = mContext.getWindowManager();  
		Display display = windowManager.getDefaultDisplay();  
		WindowManager.LayoutParams lp = del_dialog.getWindow().getAttributes();  
		// The dialog is stretched to the full display width, like the menu window in onResume.
		lp.width = display.getWidth(); 
		del_dialog.getWindow().setAttributes(lp);
		Window window=del_dialog.getWindow();
		TextView title=(TextView) window.findViewById(R.id.prompt_title);
		title.setText("是否确认取消呼单？");
		TextView content=(TextView) window.findViewById(R.id.prompt_content);
		content.setText("（注：请先与经纪人沟通，待对方同意）");
		Button cancel=(Button) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Declining closes both the dialog and the menu.
				del_dialog.cancel();
				finish();
			}
		});
		Button confirm=(Button) window.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the request starts; the menu itself closes only when
				// the server responds.
				del_dialog.cancel();
				CancelOrder();
			}
		});
	}
}
