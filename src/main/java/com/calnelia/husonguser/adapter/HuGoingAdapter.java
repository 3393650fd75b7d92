/*
 * Renders each in-progress order as a list row and wires the row's action button to the next step
 * for that order's status. bindView inflates a fresh row and setData fills it from one
 * HuCircleInfo: text or voice content, an icon by order type, and which controls show by status.
 * Taps either start another activity for a result through the hosting BaseActivity, or open a
 * confirmation dialog whose confirm button posts the completion request in loadData. On success
 * loadData moves the item to status 7, records it in the static status field and opens payment,
 * while the tapped row index goes into the static pos field.
 */
package com.calnelia.husonguser.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.activity.AddTipsActivity;
import com.calnelia.husonguser.activity.BaseActivity;
import com.calnelia.husonguser.activity.PaymentActivity;
import com.calnelia.husonguser.activity.SelectAgentsListActivity;
import com.calnelia.husonguser.adapter.base.BaseListAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;
import com.calnelia.husonguser.bean.HuCircleInfo;
import com.calnelia.husonguser.bean.Messages;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.LogUtil;
import com.calnelia.husonguser.util.VoiceProcess;
import com.calnelia.husonguser.view.ShowDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.Header;

/**
 * 说明： 正在进行的适配器
 */
public class HuGoingAdapter extends BaseListAdapter<HuCircleInfo> {

    /**
     * Log tag used by loadData for the server response and for failures.
     */
    private static final String TAG = "HuGoingAdapter";
    /**
     * Pattern "0" prints the tip with no decimal places before "元" is appended; any fraction is
     * rounded with DecimalFormat's default half-even mode.
     */
    private DecimalFormat df = new DecimalFormat("0");
    /**
     * Plays the voice note of rows whose type is not 1; created once per adapter and shared by
     * every row.
     */
    private VoiceProcess voicePro;
    /**
     * Set by casting the constructor's Context, so the adapter must be built with a BaseActivity
     * or the constructor throws ClassCastException; it supplies status_array, resources and
     * startActivityForResult.
     */
    private BaseActivity activity;
    /**
     * Static, so it is shared by every instance of this adapter; holds the position of the row
     * whose action button was last tapped, written before any activity or dialog opens.
     */
    public static int pos;

    public HuGoingAdapter(Context context,
                          List<HuCircleInfo> msgList) {
        super(context, msgList);
        voicePro = new VoiceProcess(mContext);
        activity = (BaseActivity) context;
    }

    /**
     * Inflated with a null parent, so the root layout parameters of the row are not taken from the
     * list.
     */
    private View createViewByType() {
        return mInflater.inflate(R.layout.hu_going_item, null);
    }

    /**
     * view starts as null, so a new row is inflated on every call and convertView is never reused;
     * each row's listeners and visibilities therefore begin from the layout's defaults.
     */
    @Override
    public View bindView(int position, View convertView,
                         ViewGroup parent) {
        View view = null;
        final HuCircleInfo item = list.get(position);
        if (null == view) {
            view = createViewByType();
        }
        setData(item, view, position);
        return view;
    }


    /**
     * Static and shared across instances; starts at -1 and is set to 7 when loadData succeeds.
     */
    public static int status = -1;

    /**
     * Only ever turns controls visible and never hides them again, which holds up because bindView
     * hands it a freshly inflated row each time.
     */
    private void setData(final HuCircleInfo item, View convertView,
                         final int position) {
        TextView hu_status = ViewHolder.get(convertView, R.id.hu_status);
        TextView hu_time = ViewHolder.get(convertView, R.id.hu_time);
        TextView one_content = ViewHolder.get(convertView, R.id.one_content);
        TextView two_text = ViewHolder.get(convertView, R.id.two_text);
        TextView two_content = ViewHolder.get(convertView, R.id.two_content);
        TextView three_text = ViewHolder.get(convertView, R.id.three_text);
        TextView three_content = ViewHolder.get(convertView, R.id.three_content);
        TextView tip = ViewHolder.get(convertView, R.id.tip);
        final TextView add_tips = ViewHolder.get(convertView, R.id.add_tips);
        final ImageView hu_type = ViewHolder.get(convertView, R.id.hu_type);
        final ImageView speaking_img = ViewHolder.get(convertView, R.id.speaking_img);
        LinearLayout two_layout = ViewHolder.get(convertView, R.id.two_layout);
        LinearLayout phone_layout = ViewHolder.get(convertView, R.id.phone_layout);
        // Type 1 means text shown in one_content; any other value shows the speaker icon, whose
        // tap plays voicepath.
        if (item.type==1) {//文本
            one_content.setText(item.descption);
            speaking_img.setVisibility(View.GONE);
            one_content.setVisibility(View.VISIBLE);
        }else{//语音
            speaking_img.setVisibility(View.VISIBLE);
            one_content.setVisibility(View.GONE);
        }
        // status_array is indexed by status minus 1, so status must be at least 1 and no larger
        // than the array length; status 3 reads element 2.
        hu_status.setText(activity.status_array[item.status - 1]);
        hu_time.setText(item.createtime);
        two_content.setText(item.getaddress);
        three_content.setText(item.sendaddress);
        tip.setText(df.format(item.tip) + "元");
        // Type 1 also relabels the third line, type 3 reveals the second address line, and any
        // other value leaves the icon background unset.
        if (item.ordertypeid == 1) {//帮我办
            hu_type.setBackgroundResource(R.drawable.ban);
            three_text.setText("办：");
        } else if (item.ordertypeid == 2) {//代我购
            hu_type.setBackgroundResource(R.drawable.gou);
        } else if (item.ordertypeid == 3) {//帮我送
            two_text.setVisibility(View.VISIBLE);
            hu_type.setBackgroundResource(R.drawable.song);
            two_layout.setVisibility(View.VISIBLE);
        }
        // Status picks the button: 1 adds a tip in the red outline style, 2 chooses an agent, 4 to
        // 6 show the phone row and the button with its layout text, 7 pays; 3 shows only the phone
        // row, and other values leave the layout defaults.
        switch (item.status) {
            case 1:
                add_tips.setText("追加小费");
                add_tips.setBackgroundResource(R.drawable.stock_red_hu);
                add_tips.setTextColor(activity.getResources().getColor(R.color.red_e6));
                add_tips.setVisibility(View.VISIBLE);
                break;
            case 2:
                add_tips.setText("选择经纪人");
                add_tips.setVisibility(View.VISIBLE);
                break;
            case 3:
                phone_layout.setVisibility(View.VISIBLE);
                break;
            case 4:
            case 5:
            case 6:
                phone_layout.setVisibility(View.VISIBLE);
                add_tips.setVisibility(View.VISIBLE);
                break;
            case 7:
                add_tips.setText("立即付款");
                add_tips.setVisibility(View.VISIBLE);
                break;
        }
        // Attached for every status, but the phone row is only made visible for statuses 3 to 6.
        phone_layout.setOnClickListener(new View.OnClickListener() {//打电话
            @Override
            public void onClick(View v) {
                ShowDialog.phoneDialog(mContext, item.telephone);
            }
        });
        // Dispatches on the item's status at tap time; results return to the activity's
        // onActivityResult under the request code given in each branch.
        add_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Written before branching, so pos changes even when the status has no action.
                pos=position;
                if (item.status == 1) {
                    intent.setClass(mContext, AddTipsActivity.class);
                    intent.putExtra("orderId", item.orderid);
                    activity.startActivityForResult(intent, 10004);
                } else if (item.status == 2) {//选择经纪人
                    intent.setClass(mContext, SelectAgentsListActivity.class);
                    intent.putExtra("orderId", item.orderid);
                    activity.startActivityForResult(intent, 1002);
                } else if (item.status == 4 || item.status == 5 || item.status == 6) {
                    initdialog(item, 2);
                } else if (item.status == 7) {//支付
                    intent.setClass(mContext, PaymentActivity.class);
                    // Payment receives the key "orderid" in lower case while the other two screens
                    // receive "orderId"; extra keys are case-sensitive, so each screen must read
                    // the spelling used here.
                    intent.putExtra("orderid", item.orderid);
                    activity.startActivityForResult(intent, 10002);
                }
            }
        });
        speaking_img.setOnClickListener(new View.OnClickListener() {//播放语音
            @Override
            public void onClick(View v) {
                // Passes the row position along with the icon to the voice player.
                voicePro.playRecordVoice(item.voicepath, speaking_img, position);
            }
        });
    }

    /**
     * Shows a full-width prompt dialog: type 1 asks whether to call the agent's number, type 2
     * asks to confirm completion.
     */
    private void initdialog(final HuCircleInfo item, final int dialog_type) {
        final Dialog del_dialog = new Dialog(mContext, R.style.MyDialogStyleTheme);
        del_dialog.setContentView(R.layout.prompt);
        del_dialog.show();
        // The width comes from the default display, so mContext must be an Activity; the window
        // attributes are copied, widened and set back to stretch the dialog.
        WindowManager windowManager = ((Activity) mContext).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = del_dialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        del_dialog.getWindow().setAttributes(lp);
        Window window = del_dialog.getWindow();
        TextView prompt_title = (TextView) window.findViewById(R.id.prompt_title);
        if (dialog_type == 1) {
            prompt_title.setText("是否拨打经纪人电话：" + item.telephone);
        } else if (dialog_type == 2) {
            prompt_title.setText("是否确认完成");
        }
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
                // The dialog is closed before acting, so it is gone whether the call or request
                // that follows succeeds or not.
                del_dialog.cancel();
                if (dialog_type == 1) {
                    // ACTION_CALL dials at once without showing the dialer, which on Android needs
                    // the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + item.telephone));
                    activity.startActivity(intent);
                } else if (dialog_type == 2) {
                    loadData(item);
                }
            }
        });
    }

    /**
     * 说明： 确认完成
     */
    private void loadData(final HuCircleInfo item) {
        // Posts the order id; the text response is parsed as JSON into Messages, where code 0
        // means success.
        RequestParams params = new RequestParams();
        params.put("orderid", item.orderid);
        HttpUtil.post("http://server.example/produce.client/orders/confirmComplet.htm", params,new TextHttpResponseHandler() {
            @Override
            public void onStart() {}
            @Override
            public void onFinish() {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, String data) {
                LogUtil .i(TAG, data);
                TypeToken<Messages> typeToken = new TypeToken<Messages>() {};
                Messages dataPackage = GSONUtils.fromJson(data, typeToken);
                if (dataPackage.code == 0) {
                    // Updates the item in place so the redraw from notifyDataSetChanged shows
                    // status 7 with its pay button, then goes straight to payment with request
                    // code 1003.
                    item.status = 7;
                    status = item.status;
                    notifyDataSetChanged();
                    Intent intent = new Intent();
                    intent.setClass(mContext, PaymentActivity.class);
                    intent.putExtra("orderid", item.orderid);
                    activity.startActivityForResult(intent, 1003);
                } else {
                    // Any non-zero code shows the server's message as a short toast and leaves the
                    // item unchanged.
                    AppToast.toastShortMessage(mContext, dataPackage.message);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Network or HTTP failures are only logged; the user sees nothing and the item
                // keeps its status.
                LogUtil .e(TAG, "http://server.example/produce.client/orders/confirmComplet.htm", throwable);
            }
        });
    }
}
