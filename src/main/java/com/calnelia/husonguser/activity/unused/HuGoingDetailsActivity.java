/*
 * Shows the details of one order and lets the user act on it at each stage. onCreate reads the
 * order id, binds the views and calls loadData, which posts the id with a device code and, on
 * success, keeps the parsed OrderGoingDetails in the details field and fills the screen through
 * setText. The order's status decides which buttons appear and what onClick does. It may open a
 * confirmation dialog that cancels or completes the order, or start another screen for a result.
 * Any returned result, and a successful completion, sets isChange and reloads. On leaving, the
 * activity reports the latest status to its caller with result code 1003 when something changed.
 */
package com.calnelia.husonguser.activity.unused;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.activity.AddTipsActivity;
import com.calnelia.husonguser.activity.BaseActivity;
import com.calnelia.husonguser.activity.ComplaintActivity;
import com.calnelia.husonguser.activity.EvaluationActivity;
import com.calnelia.husonguser.activity.ImagesActivity;
import com.calnelia.husonguser.activity.MenuSelectActivity;
import com.calnelia.husonguser.activity.PaymentActivity;
import com.calnelia.husonguser.activity.SelectAgentsListActivity;
import com.calnelia.husonguser.bean.Messages;
import com.calnelia.husonguser.bean.OrderGoingDetails;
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

import org.apache.http.Header;

public class HuGoingDetailsActivity extends BaseActivity {

	private static final String TAG = "HuTaskDetailsActivity";

	private TextView hu_order_time, hu_purchasing_fee, hu_tip, hu_content, username, phone, address, to_username,
			to_phone, to_address, from_text, from_username, from_phone, from_address, user_name, hu_status,
			userinfo_text, hu_type_text;
	private ImageView speak_img, back_img, header_img, menu_img;
	private Button cancel, confirm;
	private LinearLayout image_layout;
	private RelativeLayout from_layout, userinfo_layout;
	/**
	 * Pattern "0" prints amounts with no fraction digits, so a fee of 12.6 is shown as "13".
	 */
	private DecimalFormat df = new DecimalFormat("0");
	/**
	 * Set to 1 once a child screen returns or completion succeeds, and never reset. A value above
	 * zero makes back navigation return the current status to the caller.
	 */
	private int isChange = 0;

	private VoiceProcess voicePro = new VoiceProcess(mContext);

	/**
	 * Falls back to -1 when the launching intent carries no "orderId" extra; that value is still
	 * sent to the server as-is.
	 */
	private int orderId;

	/**
	 * Null until the first successful load. Every onClick branch and onBackPressed read its
	 * fields, so they rely on loadData having finished first.
	 */
	private OrderGoingDetails details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hu_going_details);

		orderId = getIntent().getIntExtra("orderId", -1);
		// Routes clicks on these views to onClick below, which dispatches on the view id.
		addOnClickListener(R.id.speak_img, R.id.cancel, R.id.confirm, R.id.phone_img, R.id.save_text, R.id.back_img,
				R.id.menu_img);
		initTitle(getResources().getString(R.string.my_order));
		find();
		loadData();

	}

	private void find() {
		hu_order_time = (TextView) findViewById(R.id.hu_order_time);
		hu_purchasing_fee = (TextView) findViewById(R.id.hu_purchasing_fee);
		hu_tip = (TextView) findViewById(R.id.hu_tip);
		hu_content = (TextView) findViewById(R.id.hu_content);
		username = (TextView) findViewById(R.id.username);
		phone = (TextView) findViewById(R.id.phone);
		address = (TextView) findViewById(R.id.address);
		to_username = (TextView) findViewById(R.id.to_username);
		to_phone = (TextView) findViewById(R.id.to_phone);
		to_address = (TextView) findViewById(R.id.to_address);
		from_username = (TextView) findViewById(R.id.from_username);
		from_phone = (TextView) findViewById(R.id.from_phone);
		from_address = (TextView) findViewById(R.id.from_address);
		speak_img = (ImageView) findViewById(R.id.speak_img);
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		from_text = (TextView) findViewById(R.id.from_text);
		from_layout = (RelativeLayout) findViewById(R.id.from_layout);
		confirm = (Button) findViewById(R.id.confirm);
		cancel = (Button) findViewById(R.id.cancel);
		image_layout = (LinearLayout) findViewById(R.id.image_layout);
		userinfo_text = (TextView) findViewById(R.id.userinfo_text);
		userinfo_layout = (RelativeLayout) findViewById(R.id.userinfo_layout);
		user_name = (TextView) findViewById(R.id.user_name);
		header_img = (ImageView) findViewById(R.id.header_img);
		hu_status = (TextView) findViewById(R.id.hu_status);
		hu_type_text = (TextView) findViewById(R.id.hu_type_text);
		menu_img = (ImageView) findViewById(R.id.menu_img);
		menu_img.setBackgroundResource(R.drawable.btn_menu);

	}

	/**
	 * Fills every bound view from one response; it runs again after each reload, so views that are
	 * shown or hidden here keep whichever state the latest status gave them.
	 */
	private void setText(final OrderGoingDetails info) {
		hu_order_time.setText(info.createtime);
		hu_purchasing_fee.setText(df.format(info.fee));
		hu_tip.setText(df.format(info.tip));
		// Type 1 orders carry a text description; any other type is played back through the
		// speaker icon from voicepath in onClick.
		if (info.type == 1) {
			hu_content.setVisibility(View.VISIBLE);
			speak_img.setVisibility(View.GONE);
			hu_content.setText(info.descption);
		} else {
			hu_content.setVisibility(View.GONE);
			speak_img.setVisibility(View.VISIBLE);
		}

		username.setText(info.nickname);
		phone.setText(info.utel);
		address.setText(info.address);
		// For order type 3 both the pickup block and the destination block are filled. For every
		// other type the from-fields of the response are shown in the destination block, and the
		// pickup block keeps its layout visibility.
		if (info.ordertypeid == 3) {
			from_username.setText(info.fromName);
			from_phone.setText(info.fromTelephone);
			from_address.setText(info.fromAddress);
			from_layout.setVisibility(View.VISIBLE);
			from_text.setVisibility(View.VISIBLE);
			to_username.setText(info.toName);
			to_phone.setText(info.toTelephone);
			to_address.setText(info.toAddress);
		} else {
			to_username.setText(info.fromName);
			to_phone.setText(info.fromTelephone);
			to_address.setText(info.fromAddress);
		}
		switch (info.ordertypeid) {
		case 1:
			hu_type_text.setText("代办详情");
			break;
		case 2:
			hu_type_text.setText("代购详情");
			break;
		case 3:
			hu_type_text.setText("代送详情");
			break;
		}
		// The image strip is cleared before the thumbnails are added, so a reload does not
		// duplicate them. With no picture list it is hidden instead.
		if (info.picpaths != null) {
			image_layout.removeAllViews();
			for (int i = 0; i < info.picpaths.size(); i++) {
				// Copied into a final local so each click listener opens the viewer at its own
				// index; for example, tapping the third thumbnail sends ID 2.
				final int pos = i;
				ImageView imageView = new ImageView(mContext);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(PixelUtil.dp2px(70), PixelUtil.dp2px(70));
				// Margins are raw pixels, while the 70 by 70 size is converted from dp.
				lp.setMargins(10, 10, 0, 10);
				imageView.setLayoutParams(lp);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(info.picpaths.get(i), imageView,
						ImageLoadOptions.getPhotoOptions());
				image_layout.addView(imageView);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(mContext, ImagesActivity.class);
						intent.putExtra("ID", pos);
						intent.putExtra("Photos", (Serializable) info.picpaths);
						startActivity(intent);
					}
				});
			}
		} else {
			image_layout.setVisibility(View.GONE);
		}

		// Status 3 and above shows the menu icon and the assigned person's info block; statuses 1
		// and 2 hide the info block.
		if (info.status > 2) {
			menu_img.setVisibility(View.VISIBLE);
			userinfo_text.setVisibility(View.VISIBLE);
			userinfo_layout.setVisibility(View.VISIBLE);
		} else if (info.status <= 3) {
			userinfo_text.setVisibility(View.GONE);
			userinfo_layout.setVisibility(View.GONE);
		}
		// Chooses the action buttons. Statuses 1 and 2 show both buttons, and 2 relabels confirm.
		// Statuses 4 to 8 show only confirm with a stage label. Status 3 and any other value hide
		// both. The same status selects the action in onClick.
		switch (info.status) {
		case 1:
			cancel.setVisibility(View.VISIBLE);
			confirm.setVisibility(View.VISIBLE);
			break;
		case 2:
			cancel.setVisibility(View.VISIBLE);
			confirm.setVisibility(View.VISIBLE);
			confirm.setText("选择经纪人");
			break;

		case 4:
		case 5:
		case 6:
			confirm.setVisibility(View.VISIBLE);
			confirm.setText("确认完成");
			break;
		case 7:
			confirm.setVisibility(View.VISIBLE);
			confirm.setText("立即付款");
			break;
		case 8:
			confirm.setVisibility(View.VISIBLE);
			confirm.setText("立即评论");
			break;
		default:
			cancel.setVisibility(View.GONE);
			confirm.setVisibility(View.GONE);
			break;
		}
		user_name.setText(info.username);
		ImageLoader.getInstance().displayImage(info.headerpath, header_img,
				ImageLoadOptions.getHeaderOptions(PixelUtil.dp2px(40)));

		// The status label is looked up with a one-based status, so status 1 reads element 0 of
		// status_array.
		hu_status.setText(status_array[info.status - 1]);
	}

	/**
	 * 
	 * 加载订单数据
	 * 
	 */
	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("orderid", this.orderId);
		// The shared dialog field is shown while the request runs and dismissed in onFinish,
		// whether it succeeded or failed. On failure only a log entry is written.
		HttpUtil.post("http://api.service.example/produce.client/orders/info.htm", params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				dialog.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.e(TAG, "http://api.service.example/produce.client/orders/info.htm", throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				LogUtil.i(TAG, data);
				TypeToken<Messages<OrderGoingDetails>> token = new TypeToken<Messages<OrderGoingDetails>>() {
				};
				Messages<OrderGoingDetails> data_package = GSONUtils.fromJson(data, token);
				// A code of 0 means success; any other code shows the server's message as a toast
				// and leaves the screen and details unchanged.
				if (data_package.code == 0) {
					details = new OrderGoingDetails();
					// This assignment replaces the empty object created on the line above, so
					// details is the parsed payload.
					details = data_package.datas;
					setText(data_package.datas);
				} else {
					AppToast.toastShortMessage(mContext, data_package.message);
				}
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 取消订单
	 */
	private void CancelOrder() {
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("orderid", this.orderId);
		// Unlike loading, cancelling also sends the current user's id from getUserInfo.
		params.put("userid", getUserInfo().userid);
		HttpUtil.post("http://api.service.example/produce.client/orders/delete.htm", params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				dialog.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.e(TAG, "http://api.service.example/produce.client/orders/delete.htm", throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				LogUtil.i(TAG, data);
				TypeToken<Messages> token = new TypeToken<Messages>() {
				};
				Messages data_package = GSONUtils.fromJson(data, token);
				if (data_package.code == 0) {
					AppToast.toastShortMessage(mContext, "订单已取消！");
					Intent intent = new Intent();
					// Status -1 with result code 1003 tells the caller the order was cancelled
					// before this screen closes.
					intent.putExtra("status", -1);
					setResult(1003, intent);
					finish();
				} else {
					AppToast.toastShortMessage(mContext, data_package.message);
				}
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
			}

		});

	}

	/**
	 * Builds a confirmation prompt: dialog_type 1 asks to cancel the order, and any other value
	 * asks to confirm completion. The confirm button runs CancelOrder for 1 and loadFinish for 2
	 * only.
	 */
	private void initdialog(final int dialog_type) {
		final Dialog del_dialog = new Dialog(mContext, R.style.MyDialogStyleTheme);
		del_dialog.setContentView(R.layout.prompt);
		del_dialog.show();
		WindowManager windowManager = mContext.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = del_dialog.getWindow().getAttributes();
		// The width is set after show() so the window attributes exist, stretching the prompt to
		// the full display width.
		lp.width = display.getWidth();
		del_dialog.getWindow().setAttributes(lp);// 设置横向全屏
		Window window = del_dialog.getWindow();
		TextView prompt_title = (TextView) window.findViewById(R.id.prompt_title);
		if (dialog_type == 1) {
			prompt_title.setText("是否确认取消订单？");
		} else {
			prompt_title.setText("是否确认完成订单？");
		}

		Button cancel = (Button) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				del_dialog.cancel();
			}
		});
		Button confirm = (Button) window.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The prompt closes before the request starts, so it is gone while the request's
				// callbacks run.
				del_dialog.cancel();
				if (dialog_type == 1) {
					CancelOrder();
				} else if (dialog_type == 2) {
					loadFinish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.phone_img:
			// Dials using the telephone from the loaded details, which is a different field from
			// the utel shown on screen.
			ShowDialog.phoneDialog(mContext, details.telephone);
			break;
		case R.id.back_img:
			// The caller only gets a status result if something changed; otherwise it sees
			// whatever result was set before, if any.
			if (isChange > 0) {
				intent.putExtra("status", details.status);
				setResult(1003, intent);
			}
			finish();
			break;
		case R.id.menu_img:
			intent.setClass(mContext, MenuSelectActivity.class);
			intent.putExtra("orderId", details.orderid);
			intent.putExtra("status", details.status);
			startActivity(intent);
			break;
		case R.id.save_text:
			intent.setClass(mContext, ComplaintActivity.class);
			intent.putExtra("orderId", details.orderid);
			startActivity(intent);

			break;
		case R.id.speak_img:
			voicePro.playRecordVoice(details.voicepath, speak_img, 0);
			break;
		case R.id.cancel:
			// Cancelling is only offered through the prompt for statuses 1 and 2; other statuses
			// ignore the tap.
			if (details.status < 3) {
				initdialog(1);
			}

			break;
		case R.id.confirm:

			// Status 1 opens AddTipsActivity, 2 opens the agent list, 4 to 6 ask to confirm
			// completion, 7 opens payment and 8 opens evaluation with popid as the broker. Each
			// child screen's result triggers a reload in onActivityResult.
			switch (details.status) {
			case 1:
				intent.setClass(mContext, AddTipsActivity.class);
				intent.putExtra("orderId", details.orderid);
				startActivityForResult(intent, 10004);
				break;
			case 2:
				intent.setClass(mContext, SelectAgentsListActivity.class);
				intent.putExtra("orderId", details.orderid);
				startActivityForResult(intent, 1002);
				break;
			case 4:
			case 5:
			case 6:
				initdialog(2);
				break;
			case 7:
				intent.setClass(mContext, PaymentActivity.class);
				intent.putExtra("orderid", details.orderid);
				startActivityForResult(intent, 1003);
				break;
			case 8:
				intent.setClass(mContext, EvaluationActivity.class);
				intent.putExtra("orderid", details.orderid);
				intent.putExtra("brokerid", details.popid);
				startActivityForResult(intent, 1002);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Same reporting as the back icon, so the system back key and the title bar back behave
		// alike.
		if (isChange > 0) {
			Intent intent = new Intent();
			intent.putExtra("status", details.status);
			setResult(1003, intent);
		}
		finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every result code, including a plain cancel from the child screen, marks the order as
		// changed and reloads it; the request code is not checked.
		switch (resultCode) {
		case 1002:
			isChange = 1;
			loadData();
			break;
		default:
			isChange = 1;
			loadData();
			break;
		}
	}

	/**
	 * 
	 * 确认订单完成
	 * 
	 */
	private void loadFinish() {
		RequestParams params = new RequestParams();
		// Only the order id is sent here, taken from the loaded details rather than the launch
		// extra, and no progress dialog is shown.
		params.put("orderid", details.orderid);
		HttpUtil.post("http://api.service.example/produce.client/orders/confirmComplet.htm", params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.e(TAG, "http://api.service.example/produce.client/orders/confirmComplet.htm", throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				LogUtil.i(TAG, data);
				TypeToken<Messages> token = new TypeToken<Messages>() {
				};
				Messages data_package = GSONUtils.fromJson(data, token);
				// On success the order is reloaded so the new status redraws the buttons, and
				// isChange makes the caller refresh when this screen closes.
				if (data_package.code == 0) {
					isChange = 1;
					loadData();
				} else {
					AppToast.toastShortMessage(mContext, data_package.message);
				}
			}

			@Override
			public void onFinish() {

			}
		});
	}
}
