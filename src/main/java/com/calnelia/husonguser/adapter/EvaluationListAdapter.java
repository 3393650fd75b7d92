/*
 * Shows evaluation rows with nickname, content, time and a star rating. The row layout is picked
 * by the static evaluate_type: 1 selects evaluation_item_from and any other value selects
 * evaluation_item_to. Both layouts are bound by the same setData, so each must contain all four
 * view ids.
 */
package com.calnelia.husonguser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.base.BaseListAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;
import com.calnelia.husonguser.bean.EvaluationList;

import java.util.List;

public class EvaluationListAdapter extends BaseListAdapter<EvaluationList> {
	/**
	 * Shared by every instance and read each time a row is inflated. Changing it affects only rows
	 * built afterwards, so notifyDataSetChanged is needed to restyle rows already shown.
	 */
	public static int evaluate_type = 1;
	public EvaluationListAdapter(Context context, List<EvaluationList> msgList) {
		super(context, msgList);
	}

	/** 通过类型创建不同的View */
	private View createViewByType() {
		View inflate;
		if(evaluate_type == 1){
			inflate = mInflater.inflate(R.layout.evaluation_item_from, null);
		}
		else{
			inflate = mInflater.inflate(R.layout.evaluation_item_to, null);
		}
		
		return inflate;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		View inflate = null;
		EvaluationList item = list.get(position);
		if (inflate == null) {
			inflate = createViewByType();
		}
		setData(item, inflate, position);
		return inflate;
	}

	private void setData(EvaluationList item, View convertView, int position) {
		TextView username = ViewHolder.get(convertView, R.id.username);
		TextView evaluation_content = ViewHolder.get(convertView, R.id.evaluation_content);
		TextView evaluation_time = ViewHolder.get(convertView, R.id.evaluation_time);
		RatingBar evaluation_point = ViewHolder.get(convertView, R.id.evaluation_point);
		username.setText(item.nickname);
		evaluation_content.setText(item.content);
		evaluation_time.setText(item.createtime);
		// point is cast to float for the RatingBar. How finely it is drawn depends on the bar's
		// step size.
		evaluation_point.setRating((float) item.point);
		
	}
}
