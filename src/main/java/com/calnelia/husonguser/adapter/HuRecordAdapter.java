/*
 * Renders finished order records with the same row layout as the in-progress list, filling text or
 * voice content, addresses, tip and order-type icon from each HuRecord. Only status 8 reveals the
 * action button, whose tap opens the evaluation screen for that order and agent and stores the row
 * index in pos. The hosting BaseActivity supplies the status labels and receives the evaluation
 * result.
 */
package com.calnelia.husonguser.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.activity.BaseActivity;
import com.calnelia.husonguser.activity.EvaluationActivity;
import com.calnelia.husonguser.adapter.base.BaseListAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;
import com.calnelia.husonguser.bean.HuRecord;
import com.calnelia.husonguser.util.VoiceProcess;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 说明： 互送记录的适配器
 */
public class HuRecordAdapter extends BaseListAdapter<HuRecord> {

    /**
     * Prints the tip with no decimal places before "元" is appended.
     */
    private DecimalFormat df = new DecimalFormat("0");
    private VoiceProcess voicePro;
    /**
     * Set by casting the constructor's Context, so this adapter must be created from a
     * BaseActivity.
     */
    private BaseActivity activity;
    /**
     * An instance field, unlike the static pos of the in-progress adapter; holds the row tapped
     * last and stays readable after the evaluation screen returns.
     */
    public int pos;

    public HuRecordAdapter(Context context,
                           List<HuRecord> msgList) {
        super(context, msgList);
        voicePro = new VoiceProcess(mContext);
        activity = (BaseActivity) context;
    }

    private View createViewByType() {
        // Shares hu_going_item with the in-progress adapter, so ids such as add_tips and
        // two_layout must stay in that layout for both.
        return mInflater.inflate(R.layout.hu_going_item, null);
    }

    @Override
    public View bindView(int position, View convertView,
                         ViewGroup parent) {
        // Every call inflates a new row, so the layout's defaults apply before setData reveals
        // anything.
        View view = null;
        final HuRecord item = list.get(position);
        if (null == view) {
            view = createViewByType();
        }
        setData(item, view, position);
        return view;
    }


    private void setData(final HuRecord item, View convertView,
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
        // Same text-or-voice choice as the in-progress rows: 1 is text, anything else shows the
        // speaker icon.
        if (item.type==1) {//文本
            one_content.setText(item.descption);
            speaking_img.setVisibility(View.GONE);
            one_content.setVisibility(View.VISIBLE);
        }else{//语音
            speaking_img.setVisibility(View.VISIBLE);
            one_content.setVisibility(View.GONE);
        }
        // Indexed by status minus 1, so status must lie between 1 and the length of status_array.
        hu_status.setText(activity.status_array[item.status - 1]);
        hu_time.setText(item.createtime);
        two_content.setText(item.getaddress);
        three_content.setText(item.sendaddress);
        tip.setText(df.format(item.tip) + "元");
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
        // Only status 8 shows the button with the evaluate label; other statuses keep the layout's
        // visibility, though the click listener below is still attached.
        if (item.status == 8) {
            add_tips.setText("立即评价");
            add_tips.setVisibility(View.VISIBLE);
        }
        // Every record's status text is drawn green, whatever its status.
        hu_status.setTextColor(activity.getResources().getColor(R.color.green_39));
        add_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pos = position;
                Intent intent = new Intent();
                intent.setClass(mContext, EvaluationActivity.class);
                intent.putExtra("orderid", item.orderid);
                intent.putExtra("brokerid", item.brokerid);
                // Request code 1002 comes back to the hosting activity's onActivityResult with the
                // evaluation screen's result.
                activity.startActivityForResult(intent, 1002);
            }
        });
        speaking_img.setOnClickListener(new View.OnClickListener() {//播放语音
            @Override
            public void onClick(View v) {
                voicePro.playRecordVoice(item.voicepath, speaking_img, position);
            }
        });
    }
}
