/*
 * Shows recharge options, one row each, with the amount and a bonus line that appears only when
 * the bonus is positive.
 */
package com.calnelia.husonguser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.base.BaseListAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;
import com.calnelia.husonguser.bean.RechargeInfo;

import java.text.DecimalFormat;
import java.util.List;

/** 充值金额列表：金额与赠送金额 */
public class SelectListRechargeAdapter extends BaseListAdapter<RechargeInfo> {
	/**
	 * "0.##" drops trailing zeros: 100.0 shows as "100" and 50.5 as "50.5".
	 */
	private DecimalFormat df = new DecimalFormat("0.##");

	public SelectListRechargeAdapter(Context context, List<RechargeInfo> msgList) {
		super(context, msgList);
	}

	private View createViewByType() {
		return mInflater.inflate(R.layout.select_list_item, null);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		View inflate = createViewByType();
		RechargeInfo item = list.get(position);
		TextView text = ViewHolder.get(inflate, R.id.text);
		TextView content = ViewHolder.get(inflate, R.id.content);
		text.setText("充" + df.format(item.amount) + "元");
		// A bonus of zero or less hides the line with GONE, so the row closes up.
		if (item.giveAmount > 0) {
			content.setText("送" + df.format(item.giveAmount) + "元");
			content.setVisibility(View.VISIBLE);
		} else {
			content.setVisibility(View.GONE);
		}
		return inflate;
	}
}
