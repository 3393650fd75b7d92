/*
 * Shows the payment breakdown for one order and sends the chosen payment. onCreate reads the order
 * id and calls loadData, whose reply fills the labels through setText and sets payment_money and
 * real_payment_money. The pay-method rows set payType (0, 1, or 2 for balance, the default), and a
 * returned coupon sets redId and lowers real_payment_money. The pay button either posts a pay
 * record and opens PayConfirmActivity, or asks for confirmation and posts a wallet payment.
 */
package com.calnelia.husonguser.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.bean.CouponList;
import com.calnelia.husonguser.bean.Messages;
import com.calnelia.husonguser.bean.PayRecord;
import com.calnelia.husonguser.bean.Payment;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.LogUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.DecimalFormat;

import org.apache.http.Header;

public class PaymentActivity extends BaseActivity {
	private static final String TAG = "HuCircleActivity";
	private TextView amounts, agents_tips, shop_discount, real_payment,
			discount;
	private RadioButton balance_pay, alipay, wx_pay;
	private ImageView back_img;
	private CouponList coupon_details;
	private TextView select_coupon;
	/**
	 * Taken from the "orderid" extra; it is -1 when the extra is absent, and that value is still
	 * sent to the server.
	 */
	private int orderid;
	/**
	 * Formats every amount with exactly two decimals, so 12.5 shows as "12.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * payment_money is the server total before any coupon; real_payment_money is what is shown and
	 * sent, after any coupon.
	 */
	private double real_payment_money, payment_money;
	/**
	 * Stays 0 until a coupon result arrives, so requests made without a coupon send 0.
	 */
	private int redId = 0;
	/**
	 * Balance is the default, so pressing pay before choosing a method goes to the confirmation
	 * dialog.
	 */
	private int payType = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment);
		find();
		addOnClickListener(R.id.select_coupon_layout, R.id.payment,
				R.id.back_img, R.id.balance_pay_layout, R.id.alipay_layout,
				R.id.wx_pay_layout);
		initTitle("付款");
		orderid = getIntent().getIntExtra("orderid", -1);
		loadData();
	}

	private void find() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		amounts = (TextView) findViewById(R.id.amounts);
		agents_tips = (TextView) findViewById(R.id.agents_tips);
		shop_discount = (TextView) findViewById(R.id.shop_discount);
		discount = (TextView) findViewById(R.id.discount);
		real_payment = (TextView) findViewById(R.id.real_payment);
		select_coupon = (TextView) findViewById(R.id.select_coupon);
		balance_pay = (RadioButton) findViewById(R.id.balance_pay);
		alipay = (RadioButton) findViewById(R.id.alipay);
		wx_pay = (RadioButton) findViewById(R.id.wx_pay);

	}

	/**
	 * Asks the server for this order's amounts. On code 0 the labels are filled; otherwise the
	 * server message is toasted. The shared progress dialog stays up from start to finish of the
	 * request.
	 */
	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("orderid", orderid);
		final String url = "http://www.app.example/produce.client/wallet/user/payDetails.htm";
		HttpUtil.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LogUtil.e(TAG, url, throwable);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String data) {
				LogUtil.i(TAG, data);
				TypeToken<Messages<Payment>> token = new TypeToken<Messages<Payment>>() {
				};
				Messages<Payment> dataPackage = GSONUtils.fromJson(data, token);
				if (dataPackage.code == 0) {
					setText(dataPackage.datas);
				} else {
					AppToast.toastShortMessage(mContext, dataPackage.message);
				}
			}

			@Override
			public void onStart() {
				dialog.show();
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Used for payType 0 and 1. It posts the coupon-adjusted amount with the order, user and
	 * coupon ids. On success it passes the returned PayRecord to PayConfirmActivity, and this
	 * screen stays open.
	 */
	private void buildPayRecord() {
		RequestParams params = new RequestParams();
		params.put("orderid", orderid);
		params.put("amount", real_payment_money);
		params.put("payType", payType);
		params.put("userId", getUserInfo().userid);
		params.put("payWay", 1);
		params.put("redId", redId);
		final String url = "http://www.app.example/produce.client/wallet/user/buildPayRecord.htm";
		HttpUtil.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LogUtil.e(TAG, url, throwable);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String data) {
				LogUtil.i(TAG, data);
				TypeToken<Messages<PayRecord>> token = new TypeToken<Messages<PayRecord>>() {
				};
				Messages<PayRecord> dataPackage = GSONUtils
						.fromJson(data, token);
				if (dataPackage.code == 0) {
					Intent intent = new Intent();
					intent.setClass(mContext, PayConfirmActivity.class);
					intent.putExtra("payRecord", dataPackage.datas);
					startActivity(intent);
				} else {
					AppToast.toastShortMessage(mContext, dataPackage.message);
				}
			}

			@Override
			public void onStart() {
				dialog.show();
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Balance payment sends only the order and coupon ids, not an amount. On success it sets
	 * HuGoingActivity.is_refresh so that screen reloads, then closes this one.
	 */
	private void WalletPay() {
		RequestParams params = new RequestParams();
		params.put("orderid", orderid);
		params.put("redid", redId);
		final String url = "http://www.app.example/produce.client/wallet/user/walletPay.htm";
		HttpUtil.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LogUtil.e(TAG, url, throwable);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String data) {
				LogUtil.i(TAG, data);
				TypeToken<Messages<PayRecord>> token = new TypeToken<Messages<PayRecord>>() {
				};
				Messages<PayRecord> dataPackage = GSONUtils
						.fromJson(data, token);
				// A non-zero code keeps the screen open and shows the server's reason.
				if (dataPackage.code == 0) {
					AppToast.toastShortMessage(mContext, "支付成功,请至呼送记录查看详情");
					HuGoingActivity.is_refresh = true;
					finish();
				} else {
					AppToast.toastShortMessage(mContext, dataPackage.message);
				}
			}

			@Override
			public void onStart() {
				dialog.show();
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Builds a full-width confirmation prompt; the width is set after show() so the window
	 * attributes exist. Only the confirm button starts WalletPay, and cancel just closes the
	 * prompt.
	 */
	private void initdialog() {
		final Dialog del_dialog = new Dialog(mContext, R.style.MyDialogStyleTheme);
		del_dialog.setContentView(R.layout.prompt);
		del_dialog.show();
		WindowManager windowManager = mContext.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = del_dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		del_dialog.getWindow().setAttributes(lp);
		Window window = del_dialog.getWindow();
		TextView prompt_title = (TextView) window
				.findViewById(R.id.prompt_title);
		prompt_title.setText("是否确认使用余额支付？");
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
				del_dialog.cancel();
				//余额支付调用
				WalletPay();
			}
		});
	}

	/**
	 * A null payload is replaced by a default Payment, so the labels still fill instead of the
	 * call failing.
	 */
	private void setText(Payment info) {
		if (null==info) {
			info=new Payment();
		}
		// The goods line adds the shop discount back. For example, fee 10, discount 2 and tip 3
		// show "+12.00元", "+3.00元" and "-2.00元".
		amounts.setText("+" + df.format(info.fee + info.discount) + "元");
		agents_tips.setText("+" + df.format(info.tip) + "元");
		shop_discount.setText("-" + df.format(info.discount) + "元");
		// Both totals start as fee plus tip, 13.00 in that example, because the discount is
		// already taken out of fee.
		real_payment_money = payment_money = info.fee + info.tip;
		real_payment.setText(df.format(real_payment_money) + "元");
		select_coupon = (TextView) findViewById(R.id.select_coupon);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.alipay_layout:
			balance_pay.setChecked(false);
			wx_pay.setChecked(false);
			alipay.setChecked(true);
			payType = 0;
			break;
		case R.id.wx_pay_layout:
			balance_pay.setChecked(false);
			alipay.setChecked(false);
			wx_pay.setChecked(true);
			payType = 1;
			break;
		case R.id.payment:
			// Values 0 and 1 go through the pay-record route; any other value, in practice 2, asks
			// for a balance confirmation first.
			if (payType==0||payType==1) {
				buildPayRecord();
			}else {
				initdialog();
			}
			break;
		case R.id.select_coupon_layout:
			intent.setClass(mContext, CouponListActivity.class);
			// Passes the pre-coupon amount only on the first pick; after a coupon it passes the
			// already reduced amount.
			intent.putExtra("money", real_payment_money);
			startActivityForResult(intent, 1002);
			break;
		case R.id.balance_pay_layout:
			alipay.setChecked(false);
			wx_pay.setChecked(false);
			balance_pay.setChecked(true);
			payType = 2;
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code, so CouponListActivity must return 1002 as its result for
		// the coupon to apply.
		switch (resultCode) {
		case 1002:
			coupon_details = (CouponList) data
					.getSerializableExtra("coupon");
			select_coupon.setText(coupon_details.descption);
			discount.setText("-" + df.format(coupon_details.money) + "元");
			redId = coupon_details.redid;
			// The payable amount never drops to zero. With a total of 13.00, a 5.00 coupon leaves
			// 8.00, while a 13.00 or 20.00 coupon leaves 0.01.
			if(payment_money>coupon_details.money){
			real_payment_money = payment_money - coupon_details.money;
			}else {
				real_payment_money=0.01;
			}
			real_payment.setText(df.format(real_payment_money) + "元");
			break;
		default:
			break;
		}
	}
}
