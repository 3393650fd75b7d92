/*
 * Lists coupons for the user to pick from. Each row shows the coupon's description and expiry.
 * Tapping a row checks its radio button, puts the coupon in an Intent as the host activity's
 * result with code 1002, and finishes the activity. The constructor casts the context to
 * BaseActivity, so the host must be one.
 */
package com.calnelia.husonguser.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.activity.BaseActivity;
import com.calnelia.husonguser.adapter.base.BaseListAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;
import com.calnelia.husonguser.bean.CouponList;

import java.util.List;

public class CouponListAdapter extends BaseListAdapter<CouponList> {
	/**
	 * Host activity that receives the result and is finished once a coupon is chosen.
	 */
	private BaseActivity activity;
	public CouponListAdapter(Context context, List<CouponList> msgList) {
		super(context, msgList);
		activity = (BaseActivity) context;
	}

	private View createViewByType() {
		return mInflater.inflate(R.layout.coupon_item, null);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		View inflate = null;
		final CouponList item = list.get(position);
		if (inflate == null) {
			inflate = createViewByType();
		}
		setData(item, inflate, position);
		return inflate;
	}

	private void setData(final CouponList item, View convertView, int position) {
		RelativeLayout coupon_layout = ViewHolder.get(convertView, R.id.coupon_layout);
		final RadioButton select = ViewHolder.get(convertView, R.id.select);
		TextView coupon_name = ViewHolder.get(convertView, R.id.coupon_name);
		TextView coupon_time = ViewHolder.get(convertView, R.id.coupon_time);
		coupon_name.setText(item.descption);
		// Prefixes the end time with a "valid until" label. endtime itself is shown exactly as
		// received.
		coupon_time.setText("有效期至："+item.endtime);
		
		coupon_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only this row's radio is checked and others are not cleared, since the activity
				// closes right afterwards.
				select.setChecked(true);
				Intent intent = new Intent();
				intent.putExtra("coupon", item);
				// The caller's onActivityResult gets result code 1002 with the coupon extra.
				// CouponList must be Serializable or Parcelable for putExtra to accept it.
				activity.setResult(1002, intent);
				activity.finish();
			}
		});
	}
}
