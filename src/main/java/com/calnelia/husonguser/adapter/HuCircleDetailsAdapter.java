/*
 * Binds each HuCircleDetails comment to a newly inflated row that shows the author's avatar and
 * name, the send time and the comment text. Tapping the message icon opens the reply screen for
 * that comment. A comment that answers another comment gets a green "回复name:" prefix.
 */
package com.calnelia.husonguser.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.activity.BaseActivity;
import com.calnelia.husonguser.activity.ReplyActivity;
import com.calnelia.husonguser.adapter.base.BaseListAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;
import com.calnelia.husonguser.bean.HuCircleDetails;
import com.calnelia.husonguser.util.ImageLoadOptions;
import com.calnelia.husonguser.util.PixelUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HuCircleDetailsAdapter extends BaseListAdapter<HuCircleDetails> {

	private BaseActivity activity;

	public HuCircleDetailsAdapter(Context context, List<HuCircleDetails> msgList) {
		super(context, msgList);
		activity = (BaseActivity) context;
	}

	private View createViewByType() {
		return mInflater.inflate(R.layout.hu_circle_details_item, null);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		View view = null;
		HuCircleDetails item = list.get(position);

		if (convertView == null) {
			view = createViewByType();
		} else {
			view = createViewByType();// 改 添加直接实例 不缓存view
		}
		setData(item, view, position);
		return view;
	}

	private void setData(final HuCircleDetails item, View convertView, int position) {
		ImageView header_img = ViewHolder.get(convertView, R.id.header_img);
		ImageView message_img = ViewHolder.get(convertView, R.id.message_img);
		TextView username = ViewHolder.get(convertView, R.id.username);
		TextView time = ViewHolder.get(convertView, R.id.time);
		TextView content = ViewHolder.get(convertView, R.id.content);

		// Author data comes from the first element of item.user, so that list must hold at least
		// one entry or get(0) throws.
		ImageLoader.getInstance().displayImage(item.user.get(0).headerpath + "@150w_150h_1l", header_img,
				ImageLoadOptions.getHeaderOptions(PixelUtil.dp2px(30)));

		username.setText(item.user.get(0).nickname);
		time.setText(item.sendtime);
		// A non-zero pcommentid marks a reply, and the prefix uses the nickname of the first user
		// of the first parent comment. For the nickname "Li" the prefix "回复Li:" is five
		// characters, so span 0..5 is green and the comment text after it keeps the default
		// colour.
		if (item.pcommentid != 0) {
			String str = "回复" + item.pcomment.get(0).user.get(0).nickname + ":";
			SpannableStringBuilder builder = new SpannableStringBuilder(str + item.context);
			ForegroundColorSpan greenSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.green_39));
			// 样式加到前半部分
			builder.setSpan(greenSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			content.setText(builder);
		} else {
			content.setText(item.context);
		}

		// Type 2 is sent with the comment itself as "info", whereas the list adapter sends type 1
		// with only the order id; the result returns under request code 1004.
		message_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ReplyActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("orderid", item.orderid);
				intent.putExtra("info", item);
				activity.startActivityForResult(intent, 1004);
			}
		});

	}
}
