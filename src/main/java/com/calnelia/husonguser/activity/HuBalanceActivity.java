/*
 * Shows the user's wallet balance and lets them top it up. On each resume, unless a selection
 * result has just arrived, loadData posts the user id and writes the returned balance into the
 * balance text with two decimals. Tapping the amount row opens SelectListActivity with type 3, and
 * its result stores the order id and amount in fields that buildPayRecord later reads. The
 * recharge button needs an amount to have been chosen; buildPayRecord then posts order id, amount
 * and pay type and, on code 0, hands the returned record to PayConfirmActivity.
 */
package com.calnelia.husonguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.bean.Balance;
import com.calnelia.husonguser.bean.Messages;
import com.calnelia.husonguser.bean.PayRecord;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.LogUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.DecimalFormat;

import org.apache.http.Header;

public class HuBalanceActivity extends BaseActivity {
    private static final String TAG = "HuBalanceActivity";
    /**
     * Always gives two decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    private RadioButton alipay;
    private RadioButton wx_pay;
    private TextView balance_text;
    private TextView recharge_money_text;
    private int payType = 0;// 0支付宝支付    1微信支付
    /**
     * -1 means no amount has been chosen yet, and onClick checks for it before building a pay
     * record.
     */
    private double recharge_money = -1;// 充值金额
    private int orderid;// 支付起使ID
    /**
     * onActivityResult clears this so the resume that follows the selection screen keeps the
     * chosen amount on screen without reloading.
     */
    private boolean is_refresh = true;// 是否刷新数据
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hu_balance);
        initTitle("账户余额");
        // Clicks on these four views are routed to onClick below.
        addOnClickListener(R.id.alipay_layout,
                R.id.wx_pay_layout, R.id.recharge,R.id.select_hu_balance_layout);
        initBack();
        find();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (is_refresh) {
            loadData();
        }
        // Reset so that only one resume is skipped, and any later resume reloads the balance.
        is_refresh = true;
    }

    private void find() {
        balance_text = (TextView) findViewById(R.id.balance);
        recharge_money_text = (TextView) findViewById(R.id.recharge_money);
        alipay = (RadioButton) findViewById(R.id.alipay);
        wx_pay = (RadioButton) findViewById(R.id.wx_pay);
    }

    private void loadData() {
        String url = "http://app.example/produce.client/wallet/user/balance.htm";
        RequestParams params = new RequestParams();
        params.put("userid", getUserInfo().userid);
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtil.e(TAG, "http://app.example/produce.client/wallet/user/balance.htm",
                        throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String data) {
                LogUtil.i(TAG, data);
                TypeToken<Balance> type = new TypeToken<Balance>() {
                };
                Balance dataPackage = GSONUtils.fromJson(data, type);
                // Code 0 is the success value. Any other code shows the server's message as a
                // toast, and the balance text is left unchanged.
                if (dataPackage.code == 0) {
                    balance_text.setText(df.format(dataPackage.balance));
                } else {
                    AppToast.toastShortMessage(mContext, dataPackage.message);
                }
            }

            @Override
            public void onStart() {
                // The dialog is shown on start and dismissed on finish, so it covers the request
                // whether it succeeds or fails.
                dialog.show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    private void buildPayRecord() {
        String url = "http://app.example/produce.client/wallet/user/buildPayRecord.htm";
        RequestParams params = new RequestParams();
        params.put("orderid", orderid);
        // amount and orderid come from the last selection result. payType comes from the payment
        // row tapped last and defaults to 0 (Alipay).
        params.put("amount", recharge_money);
        params.put("payType", payType);
        params.put("userId", getUserInfo().userid);
        params.put("payWay", 0);// 支付途径
        params.put("redId", 0);// 红包ID
        HttpUtil.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtil.e(TAG, "http://app.example/produce.client/wallet/user/buildPayRecord.htm",
                        throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String data) {
                LogUtil.i(TAG, data);
                TypeToken<Messages<PayRecord>> type = new TypeToken<Messages<PayRecord>>() {
                };
                Messages<PayRecord> dataPackage = GSONUtils.fromJson(data, type);
                if (dataPackage.code == 0) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, PayConfirmActivity.class);
                    intent.putExtra("payRecord", dataPackage.datas);
                    // Request code 1002; onActivityResult has no branch for the result this screen
                    // returns unless its result code is 10003.
                    startActivityForResult(intent, 1002);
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

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.select_hu_balance_layout:
                intent = new Intent();
                intent.setClass(mContext,SelectListActivity.class);
                intent.putExtra("type",3);
                startActivityForResult(intent, 10003);
                break;
            case R.id.alipay_layout:
                // The two radio buttons are kept exclusive by hand, and payType mirrors whichever
                // one is checked.
                wx_pay.setChecked(false);
                alipay.setChecked(true);
                payType = 0;
                break;
            case R.id.wx_pay_layout:
                alipay.setChecked(false);
                wx_pay.setChecked(true);
                payType = 1;
                break;
            case R.id.recharge:
                // While the amount is still the -1 sentinel, a toast asks for an amount and no
                // request is sent.
                if (recharge_money == -1) {
                    AppToast.toastShortMessage(mContext, "请选择充值金额");
                    return;
                } else {
                    buildPayRecord();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch is on resultCode, not requestCode, so the branch runs only when the returned
        // result code is 10003.
        switch (resultCode) {
            case 10003:
                is_refresh = false;
                // Both extras fall back to -1 if they are absent. With no amount extra,
                // recharge_money stays at -1, and the recharge button still refuses to proceed.
                orderid = data.getIntExtra("orderid", -1);
                recharge_money = data.getDoubleExtra("recharge_money", -1);
                // An amount of 50 is displayed as "50.00元".
                recharge_money_text.setText(df.format(recharge_money) + "元");
                break;
        }
    }
}
