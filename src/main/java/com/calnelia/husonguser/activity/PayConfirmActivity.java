/*
 * Shows a payment record received as the "payRecord" extra: whether it is an order payment or a
 * top-up, the order number, the amount and the payment channel. Tapping pay hands the record to
 * PayProvider while the spinner is shown. When the callback reports the payment as done, result
 * 1002 goes back to the caller and the screen closes; otherwise the message is shown and the user
 * can try again.
 */
package com.calnelia.husonguser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.bean.PayRecord;
import com.calnelia.husonguser.util.AppToast;

import java.text.DecimalFormat;

import payprovider.PayProvider;

/**
 * 确认支付：把支付单交给支付宝/微信支付
 */
public class PayConfirmActivity extends BaseActivity {
	private PayRecord payRecord;
	private TextView pay_confirm;
	/**
	 * Always two decimals: an amount of 12.5 shows as "12.50元".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_confirm);
		addOnClickListener(R.id.pay);
		initTitle("确认支付");
		initBack();
		// The extra must be present, because find reads its fields straight away.
		payRecord = (PayRecord) getIntent().getSerializableExtra("payRecord");
		find();
	}

	private void find() {
		pay_confirm = (TextView) findViewById(R.id.pay_confirm);
		// payWay 1 订单支付 0 充值
		((TextView) findViewById(R.id.order_name)).setText(payRecord.payWay == 1 ? "订单支付" : "余额充值");
		((TextView) findViewById(R.id.product_subject)).setText(payRecord.payOrderNo);
		((TextView) findViewById(R.id.need_pay)).setText(df.format(payRecord.amount) + "元");
		// payType 0 支付宝 1 微信
		ImageView pay_img = (ImageView) findViewById(R.id.pay_img);
		TextView pay_type = (TextView) findViewById(R.id.pay_type);
		// Any payType other than 0 is shown as the second channel.
		if (payRecord.payType == 0) {
			pay_img.setImageResource(R.drawable.icon_alipay);
			pay_type.setText("支付宝支付");
		} else {
			pay_img.setImageResource(R.drawable.icon_wx_pay);
			pay_type.setText("微信支付");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay:
			dialog.show();
			PayProvider.pay(mContext, payRecord.payOrderNo, payRecord.amount, payRecord.payType,
					new PayProvider.PayCallback() {
						@Override
						public void onResult(boolean paid, String message) {
							dialog.dismiss();
							// The provider's message is shown both on the page and as a toast,
							// whatever the outcome.
							pay_confirm.setText(message);
							AppToast.toastShortMessage(mContext, message);
							if (paid) {
								// 1002 is the same result code the other screens use to report
								// success to their caller.
								setResult(1002);
								finish();
							}
						}
					});
			break;
		default:
			break;
		}
	}
}
