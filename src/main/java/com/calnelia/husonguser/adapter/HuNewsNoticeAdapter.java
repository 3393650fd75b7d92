/*
 * Lists HuNews notices, one freshly inflated row per position, with setData copying the creation
 * time and message into the notice layout; it binds the same two fields as the dynamic news list.
 */
package com.calnelia.husonguser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.base.BaseListAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;
import com.calnelia.husonguser.bean.HuNews;

import java.util.List;

/**
 * 说明： 消息通知适配器
 */
public class HuNewsNoticeAdapter extends BaseListAdapter<HuNews> {

    public HuNewsNoticeAdapter(Context context,
                               List<HuNews> msgList) {
        super(context, msgList);
    }

    private View createViewByType() {
        return mInflater.inflate(R.layout.hu_news_notice_item, null);
    }

    @Override
    public View bindView(int position, View convertView,
                         ViewGroup parent) {
        // Because view is null here, every call inflates a new row and any recycled convertView is
        // dropped.
        View view = null;
        HuNews item = list.get(position);
        if (null == view) {
            view = createViewByType();
        }
        setData(item, view, position);
        return view;
    }


    private void setData(HuNews item, View convertView,
                         int position) {
        TextView notice_time = ViewHolder.get(convertView, R.id.notice_time);
        TextView notice_content = ViewHolder.get(convertView, R.id.notice_content);
        // Fields go straight to setText with no formatting, so the time appears exactly as the
        // server string.
        notice_time.setText(item.createtime);
        notice_content.setText(item.message);
    }
}
