/*
 * Shows a list of strings, one text row per entry; setList swaps the backing list and redraws.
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

/** 文字选择列表 */
public class SelectListAdapter extends BaseListAdapter<String> {
	public SelectListAdapter(Context context, List<String> msgList) {
		super(context, msgList);
	}

	/**
	 * Replaces the list reference rather than its contents, so later changes to the old list no
	 * longer reach the adapter.
	 */
	public void setList(List<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	private View createViewByType() {
		return mInflater.inflate(R.layout.select_list_item, null);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated for each call.
		View inflate = createViewByType();
		TextView text = ViewHolder.get(inflate, R.id.text);
		text.setText(list.get(position));
		return inflate;
	}
}
