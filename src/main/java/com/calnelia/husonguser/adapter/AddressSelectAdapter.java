/*
 * Display-only list of saved addresses that shows name, phone and address text per row. It sets no
 * click handlers, so any choosing of an address is handled outside this adapter.
 */
package com.calnelia.husonguser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.base.BaseListAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;
import com.calnelia.husonguser.bean.AddressList;

import java.util.List;

public class AddressSelectAdapter extends BaseListAdapter<AddressList> {
	public AddressSelectAdapter(Context context, List<AddressList> msgList) {
		super(context, msgList);
	}

	private View createViewByType() {
		return mInflater.inflate(R.layout.address_select_item, null);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		View inflate = null;
		AddressList item = list.get(position);
		if (inflate == null) {
			inflate = createViewByType();
		}
		setData(item, inflate, position);
		return inflate;
	}

	/**
	 * Copies the three text fields straight onto the row with no formatting or null checks.
	 */
	private void setData(AddressList item, View convertView, int position) {
		TextView username = ViewHolder.get(convertView, R.id.username);
		TextView phone = ViewHolder.get(convertView, R.id.phone);
		TextView address = ViewHolder.get(convertView, R.id.address);
		username.setText(item.name);
		phone.setText(item.telephone);
		address.setText(item.text);
	}
}
