/*
 * Turns each HuOrderStatus into a timeline row: content becomes the title, createtime the time and
 * userMsg the body text. Each bindView call inflates a new row and setData fills it.
 */
package com.calnelia.husonguser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.base.BaseListAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;
import com.calnelia.husonguser.bean.HuOrderStatus;

import java.util.List;

/**
 * 说明： 订单状态适配器
 */
public class HuOrderStatusAdapter extends BaseListAdapter<HuOrderStatus> {

    public HuOrderStatusAdapter(Context context,
                                List<HuOrderStatus> msgList) {
        super(context, msgList);
    }

    private View createViewByType() {
        return mInflater.inflate(R.layout.hu_order_status_item, null);
    }

    @Override
    public View bindView(int position, View convertView,
                         ViewGroup parent) {
        // Always null at the check, so a row is inflated every time rather than reusing
        // convertView.
        View view = null;
        HuOrderStatus item = list.get(position);
        if (null == view) {
            view = createViewByType();
        }
        setData(item, view, position);
        return view;
    }


    private void setData(HuOrderStatus item, View convertView,
                         int position) {
        TextView status_title = ViewHolder.get(convertView, R.id.status_title);
        TextView status_time = ViewHolder.get(convertView, R.id.status_time);
        TextView status_content = ViewHolder.get(convertView, R.id.status_content);
        // The title shows content while status_content shows userMsg; the names do not match, so
        // keep this mapping when editing the layout.
        status_title.setText(item.content);
        status_time.setText(item.createtime);
        status_content.setText(item.userMsg);
    }
}
