/*
 * Shows an employer's profile (name, star rating and avatar) and the employer's evaluations, for
 * the order id passed in the intent. loadData posts the order id once. A code-0 reply carries both
 * parts: the evaluations go into the adapter, and the user part fills the header views through
 * setText. Paging and refresh are disabled, so the list holds only what this single request
 * returns, and the item and list callbacks do nothing.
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
import com.calnelia.husonguser.adapter.EmployerAdapter;
import com.calnelia.husonguser.bean.Employer;
import com.calnelia.husonguser.bean.EmployerBean;
import com.calnelia.husonguser.bean.EmployerEvaluates;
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

/**
 * 雇主详情
 */
public class EmployerActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private ImageView header_img;
    private TextView username_text;//用户名
    private RatingBar evaluation;//评价

    private XListView listview;
    private EmployerAdapter adapter;
    private List<EmployerEvaluates> list;

    private static final String TAG = "EmployerActivity";

    private int orderid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employer);
        // Becomes -1 when the intent carries no orderid; the value is sent unchanged with the
        // request.
        orderid = getIntent().getIntExtra("orderid", -1);
        initTitle("雇主信息");
        initBack();
        // find has to run before loadData, because setText writes into these views when the reply
        // arrives.
        find();
        initListView();
        loadData();
    }


    private void find() {
        header_img = (ImageView) findViewById(R.id.employer_header_img);
        username_text = (TextView) findViewById(R.id.username);
        evaluation = (RatingBar) findViewById(R.id.evaluation);
    }

    private void setText(Employer info) {
        // A missing user object is replaced by an empty Employer, so the views receive that
        // class's default field values instead of the code failing on null.
        if (info == null) {
            info = new Employer();
        }
        username_text.setText(info.nickname);
        evaluation.setRating(info.stars);
        // The avatar is loaded by the image loader using header options sized for 40dp, converted
        // to pixels for this screen.
        ImageLoader.getInstance().displayImage(info.headerpath, header_img, ImageLoadOptions.getHeaderOptions(PixelUtil.dp2px(40)));
    }



    private void initListView(){
        listview = (XListView) findViewById(R.id.employer_listview);
        list = new ArrayList<EmployerEvaluates>();
        adapter = new EmployerAdapter(this , list);
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(false);
        // With pauseOnScroll false and pauseOnFling true, image loading continues during a normal
        // scroll and pauses only during a fling.
        listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false,true));//列表允许加载图片
        listview.startLoadMore();
        listview.setRefreshTime();
        // The adapter is built on this list and is filled only by loadData's success callback.
        listview.setAdapter(adapter);
        listview.setXListViewListener(this, 1);
    }


    private void loadData(){
        RequestParams params = new RequestParams();
        params.put("devicenumber" , getCode());
        params.put("orderid", orderid);
        HttpUtil.post("http://www.courier.example/produce.client/user/detail.htm" ,params,new TextHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] arg1, String responseString,
                                  Throwable throwable) {
                LogUtil.e(TAG, "http://www.courier.example/produce.client/user/detail.htm", throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] arg1, String data) {
                LogUtil.i(TAG, data);
                TypeToken<Messages<EmployerBean>> token = new TypeToken<Messages<EmployerBean>>(){};
                Messages<EmployerBean> dataPackage = GSONUtils.fromJson(data , token);
                if(dataPackage.code==0){
                    // Evaluations are added to the adapter first, then the user part fills the
                    // name, rating and avatar views.
                    adapter.addAll(dataPackage.datas.evaluates);
                    setText(dataPackage.datas.user);
                }else{
                    AppToast.toastShortMessage(mContext, dataPackage.message);
                }
            }

            @Override
            public void onStart() {
                // The inherited dialog is shown while the request runs and dismissed in onFinish
                // whatever the outcome.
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
    public void onRefresh(int id) {
    }



    @Override
    public void onLoadMore(int id) {
    }








}
