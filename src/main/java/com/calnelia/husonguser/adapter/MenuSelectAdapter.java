/*
 * Shows a list of plain strings, one freshly inflated row per position, each string set into the
 * single text view of the row layout.
 */
package com.calnelia.husonguser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.base.BaseListAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;

import java.util.List;

/**
 * 说明：  菜单选择适配器
 */
public class MenuSelectAdapter extends BaseListAdapter<String> {

    public MenuSelectAdapter(Context context, List<String> msgList) {
        super(context, msgList);
    }

    private View createViewByType() {
        // Inflated without a parent, so the root layout parameters of the row are not taken from
        // the list.
        return mInflater.inflate(R.layout.string_black, null);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        // Starts as null, so each call inflates a new row and convertView is not reused.
        View view = null;
        String item = list.get(position);
        if (null == view) {
            view = createViewByType();
        }
        setData(item, view, position);
        return view;
    }

    private void setData(String item, View convertView, final int position) {
        TextView text = ViewHolder.get(convertView, R.id.text);
        text.setText(item);
    }
}
