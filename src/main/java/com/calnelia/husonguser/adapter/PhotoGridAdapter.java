/*
 * Shows a grid of local image paths, each cell loading its picture from the file path through the
 * shared ImageLoader, with a button that removes that path from the list and redraws the grid.
 */
package com.calnelia.husonguser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.base.BaseListAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;
import com.calnelia.husonguser.util.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 说明： 选择图片
 */
public class PhotoGridAdapter extends BaseListAdapter<String> {

    public PhotoGridAdapter(Context context,
                            List<String> msgList) {
        super(context, msgList);
    }

    private View createViewByType() {
        return mInflater.inflate(R.layout.item_published_grida, null);
    }

    @Override
    public View bindView(int position, View convertView,
                         ViewGroup parent) {
        // Starts as null, so a new cell is inflated on every call.
        View view = null;
        String item = list.get(position);
        if (null == view) {
            view = createViewByType();
        }
        setData(item, view, position);
        return view;
    }

    private void setData(String item, View convertView,
                         final int position) {
        ImageView item_grida_image = ViewHolder.get(convertView, R.id.item_grida_image);
        Button item_grida_bt = ViewHolder.get(convertView, R.id.item_grida_bt);
        ImageLoader.getInstance().displayImage("file://" + item, item_grida_image, ImageLoadOptions.getManuOptions());
        item_grida_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the position captured at bind time; notifyDataSetChanged then rebinds
                // the cells, so later items get their new positions.
                list.remove(position);
                notifyDataSetChanged();
            }
        });
    }

}
