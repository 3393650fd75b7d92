/*
 * Shows the user's completed orders from the server as a paged list with pull-to-refresh and
 * load-more. loadData posts the startid cursor and a page size of 10; onSuccess appends the page
 * and moves startid to the last row's orderid, so the next load-more continues from there. A
 * refresh resets startid to 0 and loads with type 2. The flags loadfinish and loadrefresh are
 * cleared when any request starts and set again when it finishes, so a second refresh or load-more
 * is ignored while one is in flight. Tapping a row opens MyHuOrderActivity for a result, and
 * onActivityResult patches the status of that row in place.
 */
package com.calnelia.husonguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.HuRecordAdapter;
import com.calnelia.husonguser.bean.HuRecord;
import com.calnelia.husonguser.bean.Messages;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.CollectionUtils;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.LogUtil;
import com.calnelia.husonguser.xlist.XListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class HuRecordListActivity extends BaseActivity implements 
													AdapterView.OnItemClickListener,XListView.IXListViewListener{
	private static final String TAG = "HuRecordListActivity";
	private XListView listview;
	private HuRecordAdapter adapter;
	private List<HuRecord> list;
	/**
	 * True while no request is running; onLoadMore only starts a load when it is set.
	 */
	private boolean loadfinish=true;
	/**
	 * True while no request is running; onRefresh only starts a reload when it is set.
	 */
	private boolean loadrefresh=true;
	private LinearLayout empty_layout;
	/**
	 * Paging cursor sent as "startid"; 0 asks for the first page.
	 */
	private int startid=0;
	/**
	 * Tapped list position, header row included; it is kept so the row can be updated when the
	 * detail screen returns.
	 */
	private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_record_list);
		initTitle(getResources().getString(R.string.hu_record));
		initBack();
		initListView();
		// The first load uses type 1 with startid still 0, so it appends the first page to the
		// empty list.
		loadData(1);
	}
	
	private void initListView(){
		empty_layout=(LinearLayout) findViewById(R.id.empty_layout);
		listview=(XListView) findViewById(R.id.record_listview);
		list=new ArrayList<HuRecord>();
		adapter=new HuRecordAdapter(HuRecordListActivity.this, list);
		listview.setAdapter(adapter);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setOnItemClickListener(this);
		listview.startLoadMore();
		listview.setRefreshTime();
		listview.setXListViewListener(this, 1);
	}
	
	
	/**
	 * type 1 appends the next page, type 2 clears the list first (refresh)
	 */
	private void loadData(final int type){
		RequestParams params=new RequestParams();
		params.put("devicenumber", getCode());
		params.put("userid", getUserInfo().userid);
		params.put("startid", startid);
		params.put("size", 10);
		HttpUtil.post("http://api.service.example/produce.client/orders/list/completed.htm", params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				// Clearing both flags makes refresh and load-more wait for each other as well as
				// for themselves.
				loadfinish=false;
				loadrefresh=false;
			}
			
			@Override
			public void onFinish() {
				// Both spinners are stopped whatever the outcome, because onFinish follows both
				// success and failure.
				listview.stopLoadMore();
				loadfinish=true;
				listview.stopRefresh();
				loadrefresh=true;
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.e(TAG, "http://api.service.example/produce.client/orders/list/completed.htm", throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				LogUtil.i(TAG, responseString);
				TypeToken<Messages<List<HuRecord>>> token = new TypeToken<Messages<List<HuRecord>>>() {};
				Messages<List<HuRecord> > dataPackage = GSONUtils.fromJson(responseString, token);
				// Only code 0 is treated as success; any other code just shows the server's
				// message and leaves the list unchanged.
				if(dataPackage.code==0){
					if(type==2){
						adapter.list.clear();
						adapter.notifyDataSetChanged();
						// An earlier empty page may have turned load-more off, so a refresh turns
						// it back on.
						listview.setPullLoadEnable(true);
					}
					if(CollectionUtils.isNotEmpty(dataPackage.datas)){
						adapter.addAll(dataPackage.datas);
						// The cursor becomes the orderid of the last row received; with rows 50,
						// 48, 45 the next request sends startid 45.
						startid=dataPackage.datas.get(dataPackage.datas.size()-1).orderid;
					}else{
						// An empty page means no more rows, so load-more is turned off until the
						// next refresh.
						listview.setPullLoadEnable(false);
					}
					// This runs after every successful response, so the empty placeholder shows
					// whenever the adapter ends up with no rows.
					if(adapter.list.size()>0){
						listview.setVisibility(View.VISIBLE);
						empty_layout.setVisibility(View.GONE);
					}else{
						listview.setVisibility(View.GONE);
						empty_layout.setVisibility(View.VISIBLE);
					}
					
				}else{
					AppToast.toastShortMessage(mContext, dataPackage.message);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		this.position=position;
		Intent intent=new Intent();
		intent.setClass(mContext,MyHuOrderActivity.class);
		// the list view has a header row, so item positions are shifted by one
		intent.putExtra("orderId", adapter.list.get(position-1).orderid);
		startActivityForResult(intent, 1003);
	}

	@Override
	public void onRefresh(int id) {
		if(loadrefresh){
			startid=0;
			loadData(2);
			listview.setRefreshTime();
		}
	}

	@Override
	public void onLoadMore(int id) {
		if(loadfinish){
			loadData(1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branch depends on the result code the child activity set, not on the request code.
		switch (resultCode) {
		case 1002:
			// Result 1002 sets status 9 on the row at adapter.pos, not on the tapped position.
			adapter.list.get(adapter.pos).status=9;
			adapter.notifyDataSetChanged();
			break;
		case 1003:
				int status=data.getIntExtra("status", -1);
				// -1 is the default when no "status" extra is present, and it leaves the row
				// unchanged.
				if(status!=-1){
					// This subtracts the same one-row header offset as onItemClick.
					adapter.list.get(position-1).status=status;
					adapter.notifyDataSetChanged();
				}
			
			break;

		default:
			break;
		}
	}
	
}
