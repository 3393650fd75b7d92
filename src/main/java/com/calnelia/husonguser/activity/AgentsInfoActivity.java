/*
 * Shows one broker's profile (avatar, name, level, order count, star rating) and the evaluations
 * left for that broker, all fetched by a single POST request. The broker id comes from the intent
 * and is sent with the device number and the user id. The reply is parsed as
 * Messages<AgentsInfoBean>. On code 0 the evaluations fill the list adapter and the broker fills
 * the header through setText; any other code shows the server's message. Pull-to-refresh and
 * load-more are turned off, and the list and item callbacks do nothing.
 */
package com.calnelia.husonguser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.AgentsInfoAdapter;
import com.calnelia.husonguser.bean.AgentsEvaluates;
import com.calnelia.husonguser.bean.AgentsInfo;
import com.calnelia.husonguser.bean.AgentsInfoBean;
import com.calnelia.husonguser.bean.Messages;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.ImageLoadOptions;
import com.calnelia.husonguser.util.LogUtil;
import com.calnelia.husonguser.util.PixelUtil;
import com.calnelia.husonguser.xlist.XListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AgentsInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        XListView.IXListViewListener {

    private static final String TAG = "HuCircleActivity";

    private static final String AGENTS_INFO_URL = "http://app.example/produce.client/popuser/detial.htm";

    private XListView listview;

    private AgentsInfoAdapter adapter;

    private List<AgentsEvaluates> list;

    private ImageView header_img;

    private TextView username_text, level_text, order_num_text;

    private RatingBar evaluation;

    private int brokerid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.agents_info);

        // Falls back to -1 when the extra is absent, and that value is still sent to the server.
        brokerid = getIntent().getIntExtra("brokerid", -1);

        initTitle("经纪人信息");

        initBack();

        // Must run before loadData, whose success path writes into these views through setText.
        find();

        initListView();

        loadData();
    }

    private void find() {

        header_img = (ImageView) findViewById(R.id.employer_header_img);
        username_text = (TextView) findViewById(R.id.username);
        level_text = (TextView) findViewById(R.id.level);
        order_num_text = (TextView) findViewById(R.id.order_num);
        evaluation = (RatingBar) findViewById(R.id.evaluation);

    }

    private void setText(AgentsInfo agentsInfo) {
        // A missing broker is replaced by a fresh AgentsInfo, so the header shows that object's
        // default values instead of failing.
        if (agentsInfo == null) agentsInfo = new AgentsInfo();

        username_text.setText(agentsInfo.username);
        // Concatenating with an empty string turns the value into a String, so the text overload
        // of setText is used.
        level_text.setText("" + agentsInfo.level);
        order_num_text.setText("" + agentsInfo.orderCount);
        evaluation.setRating(agentsInfo.stars);

        // The avatar loads with header options sized to 40dp converted to pixels.
        ImageLoader.getInstance().displayImage(agentsInfo.headerpath, header_img,
                ImageLoadOptions.getHeaderOptions(PixelUtil.dp2px(40.0F)));
    }

    private void initListView() {

        listview = (XListView) this.findViewById(R.id.evaluate_listview);
        list = new ArrayList<AgentsEvaluates>();

        adapter = new AgentsInfoAdapter(this, list);
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(false);
        // With pauseOnScroll false and pauseOnFling true, image loading pauses only while the list
        // is flung.
        listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        listview.startLoadMore();
        listview.setRefreshTime();
        listview.setAdapter(adapter);
        listview.setXListViewListener(AgentsInfoActivity.this, 1);

    }


    private void loadData() {

        RequestParams params = new RequestParams();
        params.put("devicenumber", getCode());
        params.put("brokerid", brokerid);
        params.put("userid", getUserInfo().userid);

        // The handler calls onStart first (shows the dialog), then onSuccess or onFailure, and
        // finally onFinish (dismisses it) in both cases.
        HttpUtil.post(AGENTS_INFO_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A failure is only logged, so the list stays empty and the header keeps its
                // layout defaults.
                LogUtil.e(TAG, AGENTS_INFO_URL, throwable);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String data) {
                LogUtil.i(TAG, data);
                TypeToken<Messages<AgentsInfoBean>> token = new TypeToken<Messages<AgentsInfoBean>>() {};
                Messages<AgentsInfoBean> messages = GSONUtils.fromJson(data, token);

                // Code 0 is the success case; only then are datas.evaluates and datas.broker read.
                if (messages.code == 0) {
                    adapter.addAll(messages.datas.evaluates);
                    setText(messages.datas.broker);
                } else {
                    AppToast.toastShortMessage(mContext, messages.message);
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh(int tag) {

    }

    @Override
    public void onLoadMore(int tag) {


    }
}
