/*
 * Lists opened cities by name, showing each name cut off before its first "市" character.
 */
package com.calnelia.husonguser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.base.BaseListAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;
import com.calnelia.husonguser.bean.CityList;

import java.util.List;

public class CityOpenListAdapter extends BaseListAdapter<CityList> {
	public CityOpenListAdapter(Context context, List<CityList> msgList) {
		super(context, msgList);
	}

	private View createViewByType() {
		return mInflater.inflate(R.layout.city_open_item, null);
	}

	/**
	 * Inflates a new city_open_item row on every call and binds the item's name.
	 */
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		View inflate = null;
		CityList item = list.get(position);
		if (inflate == null) {
			inflate = createViewByType();
		}
		setData(item, inflate);
		return inflate;
	}

	private void setData(CityList item, View convertView) {
		TextView city_name = ViewHolder.get(convertView, R.id.city_name);
		// For "上海市" this shows "上海". Anything after the first "市" is dropped too, and names
		// without it are shown unchanged.
		city_name.setText(item.name.indexOf("市")!=-1?item.name.substring(0, item.name.indexOf("市")):item.name);
	}

}
