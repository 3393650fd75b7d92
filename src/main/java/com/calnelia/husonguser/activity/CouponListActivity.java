/*
 * Shows the current user's coupons in one list that is fetched once, at start-up, with paging and
 * refresh turned off. loadData posts the user id, appends the returned list to the adapter, and
 * uses the adapter's row count to choose between the list and the empty layout. Item clicks and
 * the refresh and load-more callbacks reach empty handlers, and onClick opens the address editor
 * with type 1 only for a view whose id is add_address.
 */
package com.calnelia.husonguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.CouponListAdapter;
import com.calnelia.husonguser.bean.CouponList;
import com.calnelia.husonguser.bean.Messages;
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

/**
 * 选择优惠券
 */
public class CouponListActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {


    private XListView listview;
    private CouponListAdapter adapter;
    private List<CouponList> list;//优惠券数据

    private LinearLayout empty_layout;


    private static final String TAG = "HuCircleActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_list);
        initTitle("选择优惠券");
        initBack();
        initListView();
        loadData();
    }


    private void initListView() {
        empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
        listview = (XListView) findViewById(R.id.coupon_listview);
        // The adapter is built on this list; later code checks the row count through adapter.list.
        list = new ArrayList<CouponList>();
        adapter = new CouponListAdapter(this , list);
        listview.setAdapter(adapter);
        // Both pull gestures are off, so the list holds only what the single loadData call in
        // onCreate returns.
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(false);
        listview.setOnItemClickListener(this);
    }



    /**
     * 加载数据
     */
    private void loadData(){
        RequestParams params = new RequestParams();
        params.put("userid" , getUserInfo().userid);
        HttpUtil.post("http://www.courier.example/produce.client/wallet/user/queryRedList.htm",params, new TextHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] arg1, String responseString,
                                  Throwable throwable) {
                LogUtil.e(TAG, "http://www.courier.example/produce.client/wallet/user/queryRedList.htm", throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] arg1, String data) {
                LogUtil.i(TAG, data);
                TypeToken<Messages<List<CouponList>>> token = new TypeToken<Messages<List<CouponList>>>(){};
                Messages<List<CouponList>> dataPackage = GSONUtils.fromJson(data , token);
                if(dataPackage.code==0){
                    // The whole response list is appended in one step; there is no cursor, because
                    // one request covers all coupons.
                    adapter.addAll(dataPackage.datas);
                    // With no rows the list is hidden and the empty layout shown instead; with at
                    // least one row the opposite.
                    if (adapter.list.size() > 0) {
                        listview.setVisibility(View.VISIBLE);
                        empty_layout.setVisibility(View.GONE);
                    } else {
                        listview.setVisibility(View.GONE);
                        empty_layout.setVisibility(View.VISIBLE);
                    }
                }else{
                    AppToast.toastShortMessage(mContext, dataPackage.message);
                }
            }

            @Override
            public void onStart() {
                // The inherited dialog is shown for the duration of the request and dismissed in
                // onFinish on success or failure.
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
            case R.id.add_address:
                Intent intent = new Intent();
                intent.setClass(mContext, AddressEditActivity.class);
                // The extra type=1 is passed to AddressEditActivity along with the intent.
                intent.putExtra("type", 1);
                mContext.startActivity(intent);
                break;

            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

    }


    @Override
    public void onRefresh(int id) {
    }


    @Override
    public void onLoadMore(int id) {
    }



}
