/*
 * Lists bonus entries, showing each entry's start and end time in a hu_bonus_item row built fresh
 * for every position.
 */
package com.calnelia.husonguser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.base.BaseListAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;
import com.calnelia.husonguser.bean.BonusList;

import java.util.List;

public class HuBonusListAdapter extends BaseListAdapter<BonusList> {
	public HuBonusListAdapter(Context context, List<BonusList> msgList) {
		super(context, msgList);
	}

	private View createViewByType() {
		return mInflater.inflate(R.layout.hu_bonus_item, null);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		View inflate = null;
		BonusList item = list.get(position);
		if (inflate == null) {
			inflate = createViewByType();
		}
		setData(item, inflate, position);
		return inflate;
	}

	/**
	 * Copies starttime and endtime onto the row as received, with no date parsing or formatting,
	 * so the row shows exactly what the list holds.
	 */
	private void setData(final BonusList item, View convertView, int position) {
		TextView time_begin = ViewHolder.get(convertView, R.id.time_begin);
		TextView time_end = ViewHolder.get(convertView, R.id.time_end);
		time_begin.setText(item.starttime);
		time_end.setText(item.endtime);
		
	}
}
