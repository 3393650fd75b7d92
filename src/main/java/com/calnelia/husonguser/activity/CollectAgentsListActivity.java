/*
 * Lists the brokers the current user has collected, ten per page, loaded through pull-to-load, and
 * lets a long press remove one. loadData posts the user id and the startid cursor, appends each
 * page to the adapter and moves the cursor to the last row's colluserid; an empty page switches
 * pull-load off. A long press stores the row index and broker id in fields, initDialog asks for
 * confirmation, and collection posts that broker id and, on success, drops the stored row from the
 * adapter list. The loadfinish flag, set by loadData's start and finish callbacks, keeps
 * onLoadMore from starting a page request while one is running.
 */
package com.calnelia.husonguser.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.CollectAgentsListAdapter;
import com.calnelia.husonguser.bean.CollectAgentsList;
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

/**
 * 收藏经纪人列表
 */
public class CollectAgentsListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, XListView.IXListViewListener {


    private static final String TAG = "CollectAgentsListActivity";


    private XListView listview;
    private CollectAgentsListAdapter adapter;
    private List<CollectAgentsList> list;//经纪人数据
    /**
     * Broker id chosen by the last long press; collection sends it, so it has to be set before the
     * confirm button is tapped.
     */
    private int brokerid;//经纪人id
    /**
     * Adapter list index of the row chosen by the last long press; it is removed from adapter.list
     * once collection succeeds.
     */
    private int pos;//要取消收藏的经纪人位置

    private LinearLayout empty_layout;

    /**
     * False from the start of a page request until it finishes; onLoadMore only fetches while it
     * is true, so two page requests never run at once.
     */
    private boolean loadfinish = true;

    /**
     * Paging cursor sent as startid: 0 for the first page, then the colluserid of the last row
     * received, so each request continues after the rows already shown.
     */
    private int startid = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_agents_list);
        initTitle(getResources().getString(R.string.collect_agents));
        initBack();
        // The list view and adapter have to exist before loadData, because its callbacks write
        // into the adapter and switch between the list and the empty layout.
        initListView();
        loadData();
    }



    private void initListView() {
        empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
        listview = (XListView) findViewById(R.id.agents_listview);
        list = new ArrayList<CollectAgentsList>();
        // The adapter is built on this list, and the rest of the class reads and removes rows
        // through adapter.list.
        adapter = new CollectAgentsListAdapter(this , list);
        listview.setAdapter(adapter);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(false);
        listview.setOnItemClickListener(this);
        listview.setOnItemLongClickListener(this);
        // Puts the footer into its loading state for the first request; onFinish calls
        // stopLoadMore to end it.
        listview.startLoadMore();
        // The listener is registered with id 1; onLoadMore and onRefresh ignore the id they
        // receive.
        listview.setXListViewListener(this, 1);
    }



    /**
     * 加载数据
     */
    private void loadData(){
        RequestParams params = new RequestParams();
        params.put("devicenumber" , getCode());
        params.put("userid" , getUserInfo().userid);
        // startid and size pick the page: if the previous page ended with colluserid 57, the next
        // request sends startid 57 and size 10.
        params.put("startid", startid);
        params.put("size", 10);
        HttpUtil.post("http://www.courier.example/produce.client/popuser/collecbrokerlist.htm",params, new TextHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] arg1, String responseString,
                                  Throwable throwable) {
                LogUtil.e(TAG, "http://www.courier.example/produce.client/popuser/collecbrokerlist.htm", throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] arg1, String data) {
                LogUtil.i(TAG, data);
                TypeToken<Messages<List<CollectAgentsList>>> token = new TypeToken<Messages<List<CollectAgentsList>>>(){};
                Messages<List<CollectAgentsList>> dataPackage = GSONUtils.fromJson(data , token);
                if(dataPackage.code==0){
                    if(CollectionUtils.isNotEmpty(dataPackage.datas)){
                        adapter.addAll(dataPackage.datas);
                        // Moves the cursor to the colluserid of the last row of this page, the
                        // value the next loadData sends as startid.
                        startid = dataPackage.datas.get(dataPackage.datas.size()-1).colluserid;
                    }else{
                        // An empty page means there are no more rows, so pull-to-load is switched
                        // off; nothing in this class switches it back on.
                        listview.setPullLoadEnable(false);
                    }
                    // Visibility depends on the whole adapter list, not on this page: an empty
                    // later page keeps earlier rows visible, and the empty layout appears only
                    // when no rows have been loaded at all.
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
                loadfinish = false;
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the footer stops loading and
                // the loadfinish guard reopens either way.
                listview.stopLoadMore();
                loadfinish = true;
            }

        });
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        Intent intent = new Intent();
        intent.setClass(mContext, AgentsInfoActivity.class);
        // The handler treats list position 1 as adapter row 0, so a tap on position 3 opens the
        // broker in adapter.list.get(2).
        intent.putExtra("brokerid", adapter.list.get(position - 1).brokerid);
        startActivity(intent);
    }



    @Override
    public void onRefresh(int id) {

    }



    @Override
    public void onLoadMore(int id) {
        if (loadfinish == true) {
            loadData();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same one-row offset as onItemClick; both fields are read later by collection,
        // after the user confirms.
        pos = position - 1;
        brokerid = adapter.list.get(position - 1).brokerid;
        initDialog();
        // Returning true consumes the long press, so the normal item click does not also fire.
        return true;
    }



    public void initDialog() {
        final Dialog del_dialog = new Dialog(mContext,R.style.MyDialogStyleTheme);//创建dialog，并设置样式主题
        del_dialog.setContentView(R.layout.prompt);//设置内容

        // The dialog is shown before its window attributes are changed, and its width is then set
        // to the full display width.
        del_dialog.show();

        WindowManager windowManager = mContext.getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        WindowManager.LayoutParams lp = del_dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        lp.width = display.getWidth();
        del_dialog.getWindow().setAttributes(lp); //设置宽度


        Window window = del_dialog.getWindow(); //得到对话框的窗口
        TextView prompttitle = (TextView) window.findViewById(R.id.prompt_title);
        prompttitle.setText("是否确认取消收藏经纪人");
        Button cancel = (Button) window.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                del_dialog.cancel();
            }
        });

        Button confirm = (Button) window.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog first, then sends the request for the broker stored by the
                // long press.
                del_dialog.cancel();
                collection();
            }
        });
    }




    @SuppressWarnings("deprecation")
    private void collection(){
        RequestParams params = new RequestParams();
        params.put("devicenumber" , getCode());
        params.put("brokerid", brokerid);
        params.put("userid" , getUserInfo().userid);
        HttpUtil.post("http://www.courier.example/produce.client/popuser/collection.htm",params, new TextHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] arg1, String responseString,
                                  Throwable throwable) {
                LogUtil.e(TAG, "http://www.courier.example/produce.client/popuser/collection.htm", throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] arg1, String data) {
                LogUtil.i(TAG, data);
                TypeToken<Messages<Integer>> token= new TypeToken<Messages<Integer>>(){};
                Messages<Integer> dataPackage = GSONUtils.fromJson(data, token);
                if(dataPackage.code==0){
                    // datas holds the resulting state: 1 gives the collected message and any other
                    // value the removed message; in both cases the row at pos is then removed and
                    // the list is redrawn.
                    AppToast.toastShortMessage(mContext, dataPackage.datas==1?"成功收藏经纪人":"成功取消收藏经纪人");
                    adapter.list.remove(pos);
                    adapter.notifyDataSetChanged();
                }else{

                    AppToast.toastShortMessage(mContext, dataPackage.message);
                }

            }

            @Override
            public void onStart() {
                // The inherited dialog is shown while the request runs and dismissed in onFinish,
                // whether the post succeeds or fails.
                dialog.show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }

        });
    }






}
