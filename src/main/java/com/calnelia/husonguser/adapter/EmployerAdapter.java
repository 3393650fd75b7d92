/*
 * Lists evaluations of the employer. Each row shows an avatar loaded asynchronously through
 * ImageLoader, the username, the creation time and the text. Every row is built from scratch from
 * the item at its position.
 */
package com.calnelia.husonguser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.base.BaseListAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;
import com.calnelia.husonguser.bean.EmployerEvaluates;
import com.calnelia.husonguser.util.ImageLoadOptions;
import com.calnelia.husonguser.util.PixelUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class EmployerAdapter extends BaseListAdapter<EmployerEvaluates> {
	public EmployerAdapter(Context context, List<EmployerEvaluates> msgList) {
		super(context, msgList);
	}

	private View createViewByType() {
		return mInflater.inflate(R.layout.employer_item, null);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		View inflate = null;
		EmployerEvaluates item = list.get(position);
		if (inflate == null) {
			inflate = createViewByType();
		}
		setData(item, inflate, position);
		return inflate;
	}

	private void setData(EmployerEvaluates item, View convertView, int position) {
		ImageView header_img = ViewHolder.get(convertView, R.id.header_img);
		TextView username = ViewHolder.get(convertView, R.id.username);
		TextView time = ViewHolder.get(convertView, R.id.time);
		TextView content = ViewHolder.get(convertView, R.id.content);
		// The fixed suffix is appended straight to headerpath, and 30dp is converted to pixels for
		// the header image options.
		ImageLoader.getInstance().displayImage(item.headerpath+"@150w_150h_1l", header_img,ImageLoadOptions.getHeaderOptions(PixelUtil.dp2px(30f)));
		username.setText(item.username);
		time.setText(item.createtime);
		// The text fields are set without null checks or formatting.
		content.setText(item.content);
	}
}
