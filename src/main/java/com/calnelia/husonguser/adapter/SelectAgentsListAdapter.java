/*
 * Lists the brokers who took an order, each with a header image, name, level, order count and star
 * rating. A row's select button posts the order, broker and order-broker ids together with the
 * device number and user id. The adapter's context must be a BaseActivity, whose wait dialog
 * covers the request. On reply code 0 the host screen returns result 1002 with extra "type" 3 and
 * closes; any other code shows the server's message.
 */
package com.calnelia.husonguser.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.activity.BaseActivity;
import com.calnelia.husonguser.adapter.base.BaseListAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;
import com.calnelia.husonguser.bean.Messages;
import com.calnelia.husonguser.bean.SelectAgents;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.ImageLoadOptions;
import com.calnelia.husonguser.util.LogUtil;
import com.calnelia.husonguser.util.PixelUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;

/** 抢单经纪人列表，点击"选择"确定经纪人 */
public class SelectAgentsListAdapter extends BaseListAdapter<SelectAgents> {
	private static final String TAG = "SelectAgentsListAdapter";

	public SelectAgentsListAdapter(Context context, List<SelectAgents> msgList) {
		super(context, msgList);
	}

	private View createViewByType() {
		return mInflater.inflate(R.layout.select_agents_item, null);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated for each position; convertView is not used.
		View inflate = createViewByType();
		setData(list.get(position), inflate);
		return inflate;
	}

	private void setData(final SelectAgents item, View convertView) {
		ImageView header_img = ViewHolder.get(convertView, R.id.header_img);
		TextView username = ViewHolder.get(convertView, R.id.username);
		TextView level = ViewHolder.get(convertView, R.id.level);
		TextView order_num = ViewHolder.get(convertView, R.id.order_num);
		RatingBar evaluation = ViewHolder.get(convertView, R.id.evaluation);
		TextView select_btn = ViewHolder.get(convertView, R.id.select_btn);
		// A fixed suffix is appended to the image URL, and the header display options take 30dp
		// converted to pixels.
		ImageLoader.getInstance().displayImage(item.headerpic + "@150w_150h_1l", header_img, ImageLoadOptions.getHeaderOptions(PixelUtil.dp2px(30f)));
		username.setText(item.username);
		// Numeric fields go through + "" so setText gets text; an int passed to setText would be
		// treated as a resource id.
		level.setText(item.level + "");
		order_num.setText(item.orders + "");
		evaluation.setRating((float) item.stars);
		select_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectBroker(item);
			}
		});
	}

	/** 选定经纪人 */
	private void selectBroker(SelectAgents item) {
		// The cast needs the adapter to have been built with a BaseActivity; dialog, getCode and
		// getUserInfo come from it.
		final BaseActivity activity = (BaseActivity) mContext;
		RequestParams params = new RequestParams();
		params.put("devicenumber", activity.getCode());
		// getUserInfo never returns null, so without a stored user this sends the userid of an
		// empty UserInfo.
		params.put("userid", activity.getUserInfo().userid);
		params.put("orderid", item.orderId);
		params.put("brokerid", item.brokerId);
		params.put("orderbrokerid", item.orderBrokerId);
		HttpUtil.post("http://www.api.example/produce.client/orders/selectBroker.htm", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				LogUtil.i(TAG, data);
				TypeToken<Messages> token = new TypeToken<Messages>() {};
				Messages dataPackage = GSONUtils.fromJson(data, token);
				// Code 0 is the only value treated as success.
				if (dataPackage.code == 0) {
					Intent intent = new Intent();
					intent.putExtra("type", 3);
					((Activity) mContext).setResult(1002, intent);
					((Activity) mContext).finish();
				} else {
					AppToast.toastShortMessage(mContext, dataPackage.message);
				}
			}

			@Override
			public void onStart() {
				// onStart and onFinish bracket the request, so the dialog is dismissed after both
				// success and failure.
				activity.dialog.show();
			}

			@Override
			public void onFinish() {
				activity.dialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A failed request is only logged; the user sees no message.
				LogUtil.e(TAG, "http://www.api.example/produce.client/orders/selectBroker.htm", throwable);
			}
		});
	}
}
