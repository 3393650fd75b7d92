/*
 * Fetches the user's bonus list once at creation and shows it, or an empty placeholder when the
 * list has no items. initListView must run before loadData, because the response handler fills the
 * adapter and toggles the list and empty views that initListView sets up. Pull refresh and
 * load-more are switched off, and the refresh, load-more and item-click callbacks are empty. Image
 * loading keeps going while the list is dragged and pauses while it is flung.
 */
package com.calnelia.husonguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.HuBonusListAdapter;
import com.calnelia.husonguser.bean.BonusList;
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

public class HuBonusListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        XListView.IXListViewListener {

    private static final String TAG = "AddressListActivity";
    private XListView listview;
    private List<BonusList> list;
    private HuBonusListAdapter adapter;
    private LinearLayout empty_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hu_bonus_list);
        initTitle(getResources().getString(R.string.hu_bonus));
        initBack();
        addOnClickListener(R.id.make_bonus);
        initListView();
        loadData();
    }

    private void initListView() {
        empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
        listview = (XListView) findViewById(R.id.hu_listview);
        // The adapter wraps this list. loadData appends to it through adapter.addAll and checks
        // its size through adapter.list.
        list = new ArrayList<BonusList>();
        adapter = new HuBonusListAdapter(this, list);
        listview.setAdapter(adapter);
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(false);
        // With pauseOnScroll false and pauseOnFling true, images keep loading while the list is
        // dragged and pause only while it is flung.
        listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
    }

    private void loadData() {
        String url = "http://app.example/produce.client/userred/list/userid.htm";

        RequestParams params = new RequestParams();
        // The device number from getCode is sent together with the user id.
        params.put("devicenumber", getCode());
        params.put("userid", getUserInfo().userid);
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtil.e(TAG, "http://app.example/produce.client/userred/list/userid.htm",
                        throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String data) {
                LogUtil.i(TAG, data);
                TypeToken<MessageList<List<BonusList>>> type = new TypeToken<MessageList<List<BonusList>>>() {
                };
                MessageList<List<BonusList>> dataPackage = GSONUtils.fromJson(data, type);
                // Success is signalled by the string "1000" in a nested error object, not by a
                // numeric code.
                if (dataPackage.error.error_code.equals("1000")) {
                    adapter.addAll(dataPackage.list);
                    // The check uses the adapter's total after appending, so an empty result hides
                    // the list and shows empty_layout instead.
                    if (adapter.list.size() > 0) {
                        listview.setVisibility(View.VISIBLE);
                        empty_layout.setVisibility(View.GONE);
                    } else {
                        listview.setVisibility(View.GONE);
                        empty_layout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On failure the error text appears as a toast, and both views keep their
                    // current visibility.
                    AppToast.toastShortMessage(mContext, dataPackage.error.error);
                }
            }

            @Override
            public void onStart() {
                // The dialog is shown on start and dismissed on finish, so it spans the request
                // whichever way it ends.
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
        Intent intent = new Intent();
        // Only a click on userinfo_img opens UserInfoActivity. For any other id the new intent
        // goes unused.
        switch (v.getId()) {
            case R.id.userinfo_img:
                intent.setClass(mContext, UserInfoActivity.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * Tapping an item does nothing on this screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Left empty; initListView switches off pull refresh and load-more.
     */
    @Override
    public void onRefresh(int id) {

    }

    @Override
    public void onLoadMore(int id) {

    }

}
