/*
 * Binds each HuCircleInfo to a newly inflated row showing the poster's name and avatar, a text or
 * voice description, masked addresses, the tip, praise and comment counts, an order-type icon and
 * a strip of thumbnails. Tapping a thumbnail opens the image viewer and tapping the avatar opens
 * the employer screen. The details and reply screens need a login and are started for a result
 * after the static pos is set to the tapped row. A praise tap posts to the server through
 * loadData, and on a success code the item's praise state and count are flipped locally and the
 * list is rebound.
 */
package com.calnelia.husonguser.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.activity.BaseActivity;
import com.calnelia.husonguser.activity.EmployerActivity;
import com.calnelia.husonguser.activity.HuCircleDetailsActivity;
import com.calnelia.husonguser.activity.ImagesActivity;
import com.calnelia.husonguser.activity.ReplyActivity;
import com.calnelia.husonguser.adapter.base.BaseListAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;
import com.calnelia.husonguser.bean.ErrorInfo;
import com.calnelia.husonguser.bean.HuCircleInfo;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.ImageLoadOptions;
import com.calnelia.husonguser.util.LogUtil;
import com.calnelia.husonguser.util.PixelUtil;
import com.calnelia.husonguser.util.VoiceProcess;
import com.calnelia.husonguser.view.ShowDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.Header;

public class HuCircleAdapter extends BaseListAdapter<HuCircleInfo> {

	private static final String TAG = "HuCircleAdapter";
	/**
	 * Public and static, so the index of the last row tapped in the top or comment area can be
	 * read without an adapter reference; it is written only on click, never on bind.
	 */
	public static int pos;

	/**
	 * Pattern "0" prints no fraction digits and rounds half-even, so a tip of 12.5 shows as "12"
	 * and 13.6 as "14" before "元" is appended.
	 */
	private DecimalFormat df = new DecimalFormat("0");
	/**
	 * May be null; the voice listener then creates its own VoiceProcess on the first tap.
	 */
	private VoiceProcess voicePro = null;
	private BaseActivity activity;

	/**
	 * These hold the praise views of the row bound most recently, since setData reassigns both on
	 * every bind; loadData's response handler changes the icon through this field.
	 */
	private TextView praise_num;
	private ImageView praise_img;

	public HuCircleAdapter(Context context, List<HuCircleInfo> msgList, VoiceProcess voicePro) {
		super(context, msgList);
		// The cast requires the context to be a BaseActivity, which supplies the login state,
		// device code and user info that the click handlers and loadData use.
		activity = (BaseActivity) context;
		this.voicePro = voicePro;
	}

	private View createViewByType() {
		return mInflater.inflate(R.layout.hu_circle_item, null);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		View view = null;
		HuCircleInfo item = list.get(position);

		// Both branches inflate a new row, so the picture strip always starts empty; setData only
		// adds image views to it and never removes any.
		if (convertView == null) {
			view = createViewByType();
		} else {
			view = createViewByType();// 改 添加直接实例 不缓存view
		}
		setData(item, view, position);

		return view;
	}

	private void setData(final HuCircleInfo item, View convertView, final int position) {
		TextView username = ViewHolder.get(convertView, R.id.username);
		TextView one_content = ViewHolder.get(convertView, R.id.one_content);
		TextView two_text = ViewHolder.get(convertView, R.id.two_text);
		TextView two_content = ViewHolder.get(convertView, R.id.two_content);
		TextView three_text = ViewHolder.get(convertView, R.id.three_text);
		TextView three_content = ViewHolder.get(convertView, R.id.three_content);
		TextView tip = ViewHolder.get(convertView, R.id.tip);
		praise_num = ViewHolder.get(convertView, R.id.praise_num);
		TextView evaluate_num = ViewHolder.get(convertView, R.id.evaluate_num);

		LinearLayout praise_layout = ViewHolder.get(convertView, R.id.praise_layout);
		LinearLayout evaluate_layout = ViewHolder.get(convertView, R.id.evaluate_layout);

		ImageView hu_type = ViewHolder.get(convertView, R.id.hu_type);
		ImageView user_header = ViewHolder.get(convertView, R.id.user_header);
		ImageView speaking_img = ViewHolder.get(convertView, R.id.speaking_img);
		praise_img = ViewHolder.get(convertView, R.id.praise_img);
		ImageView evaluate_img = ViewHolder.get(convertView, R.id.evaluate_img);

		LinearLayout image_lauoyt = ViewHolder.get(convertView, R.id.image_lauoyt);
		RelativeLayout top_layout = ViewHolder.get(convertView, R.id.top_layout);

		username.setText(item.nickname);
		ImageLoader.getInstance().displayImage(item.headerpath + "@150w_150h_1l", user_header,
				ImageLoadOptions.getHeaderOptions(PixelUtil.dp2px(40)));
		// Type 1 shows the text description. Any other type hides the text and shows the speaker
		// icon, and tapping it plays item.voicepath.
		if (item.type == 1) {
			one_content.setText(item.descption);
			speaking_img.setVisibility(View.GONE);
			one_content.setVisibility(View.VISIBLE);
		} else {
			speaking_img.setVisibility(View.VISIBLE);
			one_content.setVisibility(View.GONE);
		}
		// Addresses longer than four characters are cut to four plus "****": "ABCDEFG" becomes
		// "ABCD****" and "AB" becomes "AB****". An empty pick-up address stays empty, while an
		// empty send address shows "****".
		two_content.setText(item.getaddress.length() > 4 ? item.getaddress.substring(0, 4) + "****"
				: (item.getaddress.length() == 0 ? "" : item.getaddress + "****"));
		three_content.setText(item.sendaddress.length() > 4 ? item.sendaddress.substring(0, 4) + "****"
				: item.sendaddress + "****");
		tip.setText(df.format(item.tip) + "元");
		praise_num.setText(item.zambiaCount + "");

		// Any non-zero zambiastatus counts as already praised and gets the focused icon and a
		// green count.
		if (item.zambiastatus != 0) {
			praise_img.setBackgroundResource(R.drawable.btn_good_focused);
			praise_num.setTextColor(activity.getResources().getColor(R.color.green_39));
		} else {
			praise_img.setBackgroundResource(R.drawable.btn_good_default);
			praise_num.setTextColor(activity.getResources().getColor(R.color.gray_cc));
		}

		// 判断评论是否为空
		if (item.commentCount > 0) {
			evaluate_img.setBackgroundResource(R.drawable.btn_message_focused);
			evaluate_num.setTextColor(activity.getResources().getColor(R.color.green_39));
		} else {
			evaluate_img.setBackgroundResource(R.drawable.btn_message_default);
			evaluate_num.setTextColor(activity.getResources().getColor(R.color.gray_cc));
		}
		evaluate_num.setText(item.commentCount + "");
		// Only types 1 to 3 set an icon, so any other value keeps the layout's default hu_type.
		// Type 1 also relabels three_text, and type 3 makes two_text visible.
		if (item.ordertypeid == 1) {
			hu_type.setBackgroundResource(R.drawable.ban);
			three_text.setText("办：");
		} else if (item.ordertypeid == 2) {
			hu_type.setBackgroundResource(R.drawable.gou);
		} else if (item.ordertypeid == 3) {
			two_text.setVisibility(View.VISIBLE);
			hu_type.setBackgroundResource(R.drawable.song);
		}
		if (item.picpaths != null) {
			for (int i = 0; i < item.picpaths.size(); i++) {
				// Each thumbnail's listener gets its own copy of the loop index, which is passed
				// as "ID" together with the whole path list.
				final int pos = i;
				ImageView imageView = new ImageView(mContext);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(PixelUtil.dp2px(70),
						PixelUtil.dp2px(70));
				lp.setMargins(20, 10, 0, 10);
				imageView.setLayoutParams(lp);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(item.picpaths.get(i) + "@150w_150h_1l", imageView,
						ImageLoadOptions.getPhotoOptions());
				image_lauoyt.addView(imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ImagesActivity.class);
						intent.putExtra("ID", pos);
						intent.putExtra("Photos", (Serializable) item.picpaths);
						activity.startActivity(intent);
					}
				});
			}
		}
		// A new listener is made on each bind, carrying this row's voice path, speaker icon and
		// position for playRecordVoice.
		speaking_img.setOnClickListener(new MsgVoiceOnClickListener(mContext, voicePro, item.voicepath, speaking_img,
				position));
		user_header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, EmployerActivity.class);
				intent.putExtra("orderid", item.orderid);
				activity.startActivity(intent);
			}
		});
		top_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pos is set before the login check, so it changes even when only the login dialog
				// appears; the details result comes back under request code 10005.
				pos = position;
				if (activity.isLogin()) {
					Intent intent = new Intent();
					intent.setClass(mContext, HuCircleDetailsActivity.class);
					intent.putExtra("huCircleInfo", item);
					activity.startActivityForResult(intent, 10005);
				} else {
					ShowDialog.loginDialog(mContext);
				}
			}
		});
		evaluate_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity.isLogin()) {
					// Here pos is set only after login is confirmed. Type 1 is sent with the order
					// id, whereas the details adapter sends type 2 with the comment.
					pos = position;
					Intent intent = new Intent();
					intent.setClass(mContext, ReplyActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("orderid", item.orderid);
					activity.startActivityForResult(intent, 1004);
				} else {
					ShowDialog.loginDialog(mContext);
				}
			}
		});
		praise_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity.isLogin()) {
					// Nothing on the row changes until loadData's response reports success.
					loadData(item);
				} else {
					ShowDialog.loginDialog(mContext);
				}
			}
		});

	}

	/**
	 * The request is the same whether or not the item is already praised; the direction of the
	 * local change depends only on item.zambiastatus when the answer arrives.
	 */
	private void loadData(final HuCircleInfo item) {
		RequestParams params = new RequestParams();
		params.put("devicenumber", activity.getCode());
		params.put("userid", activity.getUserInfo().userid);
		params.put("orderid", item.orderid);
		HttpUtil.post("http://www.api-host.example/produce.client/zambia/zambia/orderid/userid.htm", params,
				new TextHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String data) {
						LogUtil.i(TAG, data);
						TypeToken<ErrorInfo> token = new TypeToken<ErrorInfo>() {
						};
						ErrorInfo dataPackage = GSONUtils.fromJson(data, token);
						// Error code "1000" is the success case. With zambiastatus 0 and
						// zambiaCount 5, the item becomes status 1 with count 6, and a second tap
						// brings it back to 0 and 5. notifyDataSetChanged then rebinds the rows so
						// the number and colour follow the item.
						if (dataPackage.error_code.equals("1000")) {
							if (item.zambiastatus == 0) {
								praise_img.setBackgroundResource(R.drawable.btn_good_focused);
								item.zambiastatus = 1;
								item.zambiaCount++;
							} else {
								praise_img.setBackgroundResource(R.drawable.btn_good_default);
								item.zambiastatus = 0;
								item.zambiaCount--;
							}
							notifyDataSetChanged();
						} else {
							// Any other code shows the server's error text as a short toast and
							// leaves the item unchanged.
							AppToast.toastShortMessage(mContext, dataPackage.error);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// A transport failure is only logged with the URL; the user sees nothing
						// and the item stays as it was.
						LogUtil.e(TAG, "http://www.api-host.example/produce.client/zambia/zambia/orderid/userid.htm",
								throwable);
					}
				});

	}

	/**
	 * 声音单击事件监听器
	 */
	private class MsgVoiceOnClickListener implements View.OnClickListener {

		private VoiceProcess voicePro = null;
		private Context context = null;
		private ImageView voiceImage;
		private int position = -1;
		private String voiceName;

		public MsgVoiceOnClickListener(Context context, VoiceProcess voicePro, String voiceName, ImageView img,
				int position) {
			this.context = context;
			this.voicePro = voicePro;
			this.position = position;
			this.voiceName = voiceName;
			voiceImage = img;
		}

		@Override
		public void onClick(View v) {
			// If no VoiceProcess was passed in, one is created on the first tap and reused by
			// later taps on this same listener.
			if (voicePro == null) {
				voicePro = new VoiceProcess(context);
			}
			System.out.println("voiceName = " + voiceName + " voiceImage = " + voiceImage + " position = " + position);
			voicePro.playRecordVoice(voiceName, voiceImage, position);
		}
	}

}
