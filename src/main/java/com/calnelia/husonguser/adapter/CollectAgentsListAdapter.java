/*
 * Rows for the agents the user has collected. Each row shows an avatar loaded asynchronously
 * through ImageLoader, the name, the order count, the level and a star rating. Tapping the phone
 * icon opens ShowDialog.phoneDialog with that agent's telephone, taken from the final item
 * captured when the row was bound.
 */
package com.calnelia.husonguser.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.base.BaseListAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;
import com.calnelia.husonguser.bean.CollectAgentsList;
import com.calnelia.husonguser.util.ImageLoadOptions;
import com.calnelia.husonguser.util.PixelUtil;
import com.calnelia.husonguser.view.ShowDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CollectAgentsListAdapter extends BaseListAdapter<CollectAgentsList> {
	public CollectAgentsListAdapter(Context context, List<CollectAgentsList> msgList) {
		super(context, msgList);
	}

	private View createViewByType() {
		return mInflater.inflate(R.layout.collect_agents_item, null);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		View inflate = null;
		final CollectAgentsList item = list.get(position);
		if (inflate == null) {
			inflate = createViewByType();
		}
		setData(item, inflate, position);
		return inflate;
	}

	private void setData(final CollectAgentsList item, View convertView, int position) {
		ImageView header_img = ViewHolder.get(convertView, R.id.header_img);
		ImageView phone_img = ViewHolder.get(convertView, R.id.phone_img);
		TextView agents_name = ViewHolder.get(convertView, R.id.agents_name);
		TextView level = ViewHolder.get(convertView, R.id.level);
		TextView order_num = ViewHolder.get(convertView, R.id.order_num);
		RatingBar evaluation = ViewHolder.get(convertView, R.id.evaluation);
		RelativeLayout layout = ViewHolder.get(convertView, R.id.collect_layout);
		// The same fixed suffix is joined onto headerpath, and a 30dp size is converted to pixels
		// for the header options.
		ImageLoader.getInstance().displayImage(item.headerpath+"@150w_150h_1l", header_img, ImageLoadOptions.getHeaderOptions(PixelUtil.dp2px(30f)));
		agents_name.setText(item.username);
		// Appending "" turns the numbers into text. Without it, setText(int) would treat the value
		// as a string resource id and could throw Resources.NotFoundException.
		order_num.setText(item.ordercount+"");
		level.setText(item.level+"");
		// stars is cast to float for the RatingBar. How finely it is drawn depends on the bar's
		// step size in the layout.
		evaluation.setRating((float) item.stars);
		phone_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowDialog.phoneDialog(mContext, item.telephone);
			}
		});
	}
}
