/*
 * Shows one order's details and progress, fetched from the server by order id, and drives the
 * order's next step from its numeric status. onCreate reads the orderId extra, binds views in
 * find, requests the details with loadData and prepares the progress list. The radio group
 * switches between the details panel and the progress panel, and each switch issues a fresh
 * request. A successful details response is kept in details and drawn by setText, which also picks
 * the button labels; onClick then routes the confirm button by details.status. Returns from child
 * screens and a confirmed completion set isChange and reload, so leaving through back reports the
 * latest status to the caller with result code 1003.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.HuOrderStatusAdapter;
import com.calnelia.husonguser.bean.HuOrderStatus;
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
import com.calnelia.husonguser.xlist.XListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 进行中订单详情界面
 *
 */
public class MyHuOrderActivity extends BaseActivity implements XListView.IXListViewListener{

	private static final String TAG = "MyHuOrderActivity";

    private RadioGroup status_group;
    private RadioButton order_details,order_status;
    private LinearLayout fragment_details,fragment_status;
	
	/**
	 * Most of these are filled by setText from the details response; the ordertypeid decides which
	 * of the from_* and to_* blocks hold which party.
	 */
	private TextView user_name, hu_status, hu_content, username, phone,
			address, total, goods_price, goods_discount, agents_tips, discount,
			balance,userinfo_text, from_username, from_phone, from_address,
			to_username, to_phone, to_address,hu_type_text,from_text;
	private TextView goods_price_symbol,balance_symbol;
	private ImageView speak_img, header_img,back_img,menu_img;
	private LinearLayout image_layout;
	private RelativeLayout from_layout,userinfo_layout,goods_price_layout,goods_discount_layout;
    private View goods_price_view,goods_discount_view;
	private Button cancel, confirm;
	/**
	 * Last successfully loaded details, null until the first loadData response with code 0; most
	 * click handlers read its status and orderid.
	 */
	private OrderGoingDetails details;
	/**
	 * Formats amounts with exactly two decimals, so 12.5 becomes "12.50" and 3 becomes "3.00".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * orderId is -1 when the intent carries no extra. isChange becomes 1 once a child screen
	 * returns or completion succeeds, which makes back and back_img report the status to the
	 * caller.
	 */
	private int orderId,isChange = 0;
	private VoiceProcess voicePro = new VoiceProcess(mContext);

    private XListView listview;
    private HuOrderStatusAdapter adapter;
    private List<HuOrderStatus> list;
    /**
     * False while a progress request is running, so a pull-to-refresh during that time does not
     * start a second request.
     */
    private boolean loadrefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_hu_orders);
		initTitle("我的呼单");
		initBack();
		// The id is sent unchanged in the details and progress requests, including the -1 default.
		orderId = getIntent().getIntExtra("orderId", -1);

		// onClick below switches on each of these ids.
		addOnClickListener(R.id.speak_img, R.id.cancel, R.id.confirm,
				R.id.phone_img, R.id.save_text,R.id.back_img,R.id.menu_img);

		initTitle(getResources().getString(R.string.my_order));

		// Views are bound before any request is sent, because the asynchronous responses write
		// into them through setText.
		find();//控件初始化
		loadData();//请加载接口信息
        // Only creates the empty progress list and its adapter; progress is fetched when the
        // status tab is chosen or the list is pulled.
        initListView();
	}

	/**
	 * 控件初始化
	 */
	private void find() {

        status_group = (RadioGroup) findViewById(R.id.status_group);
        order_details = (RadioButton) findViewById(R.id.order_details);
        order_status = (RadioButton) findViewById(R.id.order_status);

        fragment_details = (LinearLayout) findViewById(R.id.fragment_details);
        fragment_status = (LinearLayout) findViewById(R.id.fragment_status);

        // Each tab switch swaps the visible panel and refetches that panel's data, so the details
        // and the progress are current whenever a tab is shown.
        status_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == order_details.getId()){
                    fragment_details.setVisibility(View.VISIBLE);
                    fragment_status.setVisibility(View.GONE);
                    loadData();
                }else if(checkedId == order_status.getId()){
                    fragment_details.setVisibility(View.GONE);
                    fragment_status.setVisibility(View.VISIBLE);
                    loadStatusList();//请求订单进度
                }
            }
        });

		goods_price_symbol = (TextView) findViewById(R.id.goods_price_symbol);
		goods_price = (TextView) findViewById(R.id.goods_price);
		goods_discount = (TextView) findViewById(R.id.goods_discount);
		agents_tips = (TextView) findViewById(R.id.agents_tips);
		balance_symbol = (TextView) findViewById(R.id.balance_symbol);
		balance = (TextView) findViewById(R.id.balance);
		discount = (TextView) findViewById(R.id.discount);
		total = (TextView) findViewById(R.id.total);

        goods_price_layout = (RelativeLayout) findViewById(R.id.goods_price_layout);
        goods_discount_layout = (RelativeLayout) findViewById(R.id.goods_discount_layout);

        goods_price_view = findViewById(R.id.goods_price_view);
        goods_discount_view = findViewById(R.id.goods_discount_view);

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
		// The back arrow is shown here; its click is handled in onClick like the system back key.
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

		// The menu icon gets its drawable here, and setText makes it visible once the status is
		// above 2.
		menu_img.setBackgroundResource(R.drawable.btn_menu);
	}

	/**
	 * 信息加载
	 * @param info 信息体
	 */
	private void setText(final OrderGoingDetails info) {
		// Type 1 shows the written description; any other type hides it and shows the speak
		// button, which plays voicepath when tapped.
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

		// Type 3 fills both the sender and the recipient blocks and shows the sender block. Types
		// 1 and 2 put the from* fields into the to* block, and type 2 also shows the goods price
		// and discount rows. Other values leave these views untouched.
		if (info.ordertypeid == 3) {

			from_username.setText(info.fromName);
			from_phone.setText(info.fromTelephone);
			from_address.setText(info.fromAddress);
			from_layout.setVisibility(View.VISIBLE);
			from_text.setVisibility(View.VISIBLE);
			to_username.setText(info.toName);
			to_phone.setText(info.toTelephone);
			to_address.setText(info.toAddress);

		} else if (info.ordertypeid == 2) {
			to_username.setText(info.fromName);
			to_phone.setText(info.fromTelephone);
			to_address.setText(info.fromAddress);

            goods_price_layout.setVisibility(View.VISIBLE);
            goods_discount_layout.setVisibility(View.VISIBLE);

            goods_price_view.setVisibility(View.VISIBLE);
            goods_discount_view.setVisibility(View.VISIBLE);

		} else if (info.ordertypeid == 1) {
			to_username.setText(info.fromName);
			to_phone.setText(info.fromTelephone);
			to_address.setText(info.fromAddress);
		}

		// Values other than 1, 2 or 3 leave the heading as it was.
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

		// Old thumbnails are removed first, so a reload after a child screen returns does not add
		// a second copy of each image.
		if (info.picpaths != null) {
			image_layout.removeAllViews();
			for (int i = 0; i < info.picpaths.size(); i++) {
				// A final copy of i is needed because the anonymous click listener cannot capture
				// the changing loop variable.
				final int pos = i;
				ImageView imageView = new ImageView(mContext);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						PixelUtil.dp2px(70), PixelUtil.dp2px(70));
				// Margins are raw pixels, while the 70 by 70 size is converted from dp.
				lp.setMargins(10, 10, 0, 10);
				imageView.setLayoutParams(lp);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				ImageLoader.getInstance().displayImage(info.picpaths.get(i),
						imageView, ImageLoadOptions.getPhotoOptions());
				image_layout.addView(imageView);

				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(mContext,
								ImagesActivity.class);
						intent.putExtra("ID", pos);
						// The viewer gets the tapped index and the whole path list, so it can open
						// on that image.
						intent.putExtra("Photos", (Serializable) info.picpaths);
						startActivity(intent);
					}
				});
			}
		} else {
			image_layout.setVisibility(View.GONE);
		}

		// Status 3 and above shows the menu and the person block; status 1 or 2 falls to the
		// second branch and hides the block. For example, status 2 hides it and status 5 shows it.
		if(info.status > 2){
			menu_img.setVisibility(View.VISIBLE);
			userinfo_text.setVisibility(View.VISIBLE);
			userinfo_layout.setVisibility(View.VISIBLE);
		}else if(info.status <= 3){
			userinfo_text.setVisibility(View.GONE);
			userinfo_layout.setVisibility(View.GONE);
		}
		// Status 1 and 2 show both buttons; 4 to 8 show confirm with a status-specific label and
		// leave cancel as it was; 3 and any other value hide both. The labels match the routing of
		// the confirm click in onClick.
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
			confirm.setText("立即评价");
			break;
		default:
			cancel.setVisibility(View.GONE);
			confirm.setVisibility(View.GONE);
			break;
		}

		user_name.setText(info.username);

		ImageLoader.getInstance().displayImage(info.headerpath, header_img,
				ImageLoadOptions.getHeaderOptions(PixelUtil.dp2px(40)));

		// The label array is indexed from status minus one, so status 1 takes the first entry; a
		// status below 1 would index outside the array.
		hu_status.setText(status_array[info.status - 1]);

		// A fee of zero or less is treated as not yet known: the currency symbol is blanked and
		// "待定" is shown.
		if (info.fee > 0.0) {
            goods_price.setText(df.format(info.fee) + " 元");
		} else {
            goods_price_symbol.setText("");
            goods_price.setText("待定");
		}
		// A positive red amount is shown as is. With no red amount, status 8 or higher shows
		// "-0.00", and earlier statuses show "待定" with no symbol.
		if (info.red > 0.0) {
			balance.setText(df.format(info.red) + " 元");
		} else if (info.status > 7) {
            balance_symbol.setText("-");
			balance.setText("0.00");
		} else {
            balance_symbol.setText("");
			balance.setText("待定");
		}
		goods_discount.setText(df.format(info.discount) + " 元");
		agents_tips.setText(df.format(info.tip) + " 元");
		// The line is empty only when red plus discount is exactly 0. For example, red 2 and
		// discount 3 give "已优惠5.00元".
		discount.setText(info.red + info.discount == 0.0 ? "" : "已优惠"
				+ df.format(info.red + info.discount) + "元");
		// Total is fee plus tip minus discount and red, and shows 0.01 when that is not positive.
		// For example, fee 20, tip 5, discount 3 and red 2 give "20.00 元", and fee 0 with tip 0
		// gives "0.01 元".
		total.setText((info.fee + info.tip - info.discount - info.red > 0.0 ? df
				.format(info.fee + info.tip - info.discount - info.red) : "0.01")
				+ " 元");

	}

	/**
	 * 加载订单详情信息
	 */
	private void loadData() {
		// The loading dialog is shown from onStart and dismissed from onFinish, so it covers the
		// whole request whether it succeeds or fails.
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("orderid", orderId);
		HttpUtil.post("http://www.service.example/produce.client/orders/detail.htm", params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.e(TAG, "http://www.service.example/produce.client/orders/detail.htm", throwable);
						AppToast.toastShortMessage(mContext, "网络错误，请稍后重试");
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String data) {
						LogUtil.i(TAG, data);
						TypeToken<Messages<OrderGoingDetails>> token = new TypeToken<Messages<OrderGoingDetails>>() {
						};
						Messages<OrderGoingDetails> dataPackage = GSONUtils
								.fromJson(data, token);
						// Code 0 means success. The new details are stored before drawing so that
						// later clicks act on the fresh status.
						if (dataPackage.code == 0) {
							details = new OrderGoingDetails();
							details = dataPackage.datas;
							setText(dataPackage.datas);
						} else {
							AppToast.toastShortMessage(mContext,
									dataPackage.message);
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
	 * 网络请求取消订单
	 */
	private void CancelOrder() {

		// Unlike the details request, cancelling also sends the logged-in user's id.
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("orderid", orderId);
		params.put("userid", getUserInfo().userid);

		HttpUtil.post("http://www.service.example/produce.client/orders/delete.htm", params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A network failure is only logged, with no toast, and the screen stays
						// open.
						LogUtil.e(TAG, "http://www.service.example/produce.client/orders/delete.htm", throwable);
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String data) {
						LogUtil.i(TAG, data);
						TypeToken<Messages> token = new TypeToken<Messages>() {
						};
						Messages dataPackage = GSONUtils.fromJson(data, token);
						// On success the caller receives result code 1003 with status -1, and this
						// screen closes.
						if (dataPackage.code == 0) {
							AppToast.toastShortMessage(mContext, "订单已取消！");
							Intent intent = new Intent();
							intent.putExtra("status", -1);
							setResult(1003,intent);
							finish();
						} else {
							AppToast.toastShortMessage(mContext,
									dataPackage.message);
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
	 * 加载取消/完成订单确认对话框
	 * 
	 */
	private void initdialog(final int dialog_type){
		// Type 1 asks about cancelling and any other type asks about completing. The confirm
		// button acts only for type 1 or 2.
		final Dialog del_dialog = new Dialog(mContext,R.style.MyDialogStyleTheme);
		del_dialog.setContentView(R.layout.prompt);
		del_dialog.show();
		WindowManager windowManager = mContext.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = del_dialog.getWindow().getAttributes();
		// The width is set after show so the dialog spans the full display width.
		lp.width = display.getWidth(); // 设置宽度
		del_dialog.getWindow().setAttributes(lp);
		Window window = del_dialog.getWindow();
		TextView prompt_title = (TextView) window.findViewById(R.id.prompt_title);
		if(dialog_type == 1){
			prompt_title.setText("是否确认取消订单？");
		}else {
			prompt_title.setText("是否确认完成订单？");
		}
		Button cancel = (Button) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				del_dialog.cancel();//取消按钮点击事件
			}
		});
		Button confirm = (Button) window.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the request starts, so a second tap cannot send the
				// request twice.
				del_dialog.cancel();
				if(dialog_type == 1){//取消订单
					CancelOrder();

				}else if(dialog_type == 2){//完成订单
					loadFinish();
				}
			}
		});

	}


	@Override
	public void onClick(View v) {
		// One Intent is shared by all branches; each branch sets its own target class and extras.
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.phone_img:
			if (details != null) {
				ShowDialog.phoneDialog(mContext, details.telephone);
			}
			break;
		case R.id.back_img:
			// Does the same as onBackPressed: the status goes back to the caller only if something
			// changed while this screen was open.
			if(isChange>0){
				intent.putExtra("status",details.status);
				setResult(1003,intent);
			}
			finish();
			break;
		case R.id.menu_img:
			intent.setClass(mContext,MenuSelectActivity.class);
			intent.putExtra("orderId",details.orderid);
			intent.putExtra("status",details.status);
			startActivity(intent);
			break;
		case R.id.save_text:
			intent.setClass(mContext,ComplaintActivity.class);
			intent.putExtra("orderId",details.orderid);
			startActivity(intent);
			break;
		// Plays the stored recording into speak_img; the button is visible only for orders whose
		// type is not 1.
		case R.id.speak_img:
			voicePro
					.playRecordVoice(details.voicepath, speak_img, 0);
			break;

		case R.id.cancel://取消
			// The cancel dialog opens only for status 1 or 2; at later statuses the click does
			// nothing.
			if(details.status < 3){
				initdialog(1);//显示对话框
			}
			break;
		case R.id.confirm:
			// Status 1 opens tip adding, 2 opens agent selection, 4 to 6 ask to confirm
			// completion, 7 opens payment and 8 opens evaluation. Status 3 and other values do
			// nothing. Every child screen is started for a result, so its return triggers a
			// reload.
			switch (details.status) {
			case 1:
                intent.setClass(mContext, AddTipsActivity.class);
                intent.putExtra("orderId", details.orderid);
                startActivityForResult(intent, 10004);//添加小费
				break;
			case 2:
				intent.setClass(mContext,
						SelectAgentsListActivity.class);
				intent.putExtra("orderId", details.orderid);
				startActivityForResult(intent, 1002);//选择代办员
				break;
			case 4:
			case 5:
			case 6:
				initdialog(2);
				break;
			case 7:

				intent.setClass(mContext, PaymentActivity.class);
				intent.putExtra("orderid", details.orderid);
				startActivityForResult(intent, 1003);//支付
				break;
			case 8:
				intent.setClass(mContext, EvaluationActivity.class);
				intent.putExtra("orderid", details.orderid);
				intent.putExtra("brokerid",details.popid);
				startActivityForResult(intent, 1002);//评价
				break;

			}
			break;

		}
	}
	@Override
	public void onBackPressed() {
		if(isChange>0){
			Intent intent = new Intent();
			intent.putExtra("status",details.status);
			setResult(1003,intent);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches do the same thing. Any returning child screen, whatever its result code,
		// marks the order as changed and reloads the details.
		switch (resultCode){
		case 1002:
			isChange = 1;
			loadData();//请加载接口信息
			break;
		default:
			isChange = 1;
			loadData();//请加载接口信息
			break;
		}
	}
	/**
	 * Sends only the order id, with no device number. On success it marks the order changed and
	 * reloads, so the buttons follow the new status. No loading dialog is shown, and failures are
	 * only logged.
	 */
	private void loadFinish() {
		RequestParams params = new RequestParams();
		params.put("orderid", details.orderid);
		HttpUtil.post("http://www.service.example/produce.client/orders/confirmComplet.htm", params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.e(TAG, "http://www.service.example/produce.client/orders/confirmComplet.htm", throwable);
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String data) {
						LogUtil.i(TAG, data);
						TypeToken<Messages> token = new TypeToken<Messages>() {
						};
						Messages dataPackage = GSONUtils.fromJson(data, token);
						if (dataPackage.code == 0) {
							isChange = 1;
							loadData();
						} else {
							AppToast.toastShortMessage(mContext,
									dataPackage.message);
						}

					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {

					}
				});
	}

    private void initListView(){

        // Load-more is turned off and pull-to-refresh is on. The listener is registered with id 1,
        // and the list stays empty until loadStatusList succeeds.
        listview = (XListView) findViewById(R.id.hu_order_status_listview);
        list = new ArrayList<HuOrderStatus>();
        adapter = new HuOrderStatusAdapter(mContext, list);

        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(true);
        listview.setRefreshTime();
        listview.setAdapter(adapter);
        listview.setXListViewListener(this,1);

    }


    /**
     * 加载订单进度
     */
    private void loadStatusList() {

        RequestParams params = new RequestParams();
        // Uses the intent's orderId rather than details, so progress can load before the details
        // arrive.
        params.put("orderid", orderId);
        params.put("devicenumber", getCode());

        HttpUtil.post("http://www.service.example/produce.client/orders/progress.htm", params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        LogUtil.e(TAG, "http://www.service.example/produce.client/orders/progress.htm", throwable);
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, String data) {
                        LogUtil.i(TAG, data);
                        TypeToken<Messages<List<HuOrderStatus>>> token = new TypeToken<Messages<List<HuOrderStatus>>>() {
                        };

                        Messages<List<HuOrderStatus>> dataPackage = GSONUtils
                                .fromJson(data, token);
                        if (dataPackage.code == 0) {

                            // The rows are cleared and the adapter notified before addAll, so each
                            // response replaces the rows instead of appending to them.
                            adapter.list.clear();
                            adapter.notifyDataSetChanged();
                            adapter.addAll(dataPackage.datas);

                        } else {
                            AppToast.toastShortMessage(mContext,
                                    dataPackage.message);
                        }
                    }

                    @Override
                    public void onStart() {
                        // Marks a request as running so that onRefresh ignores pulls until
                        // onFinish.
                        loadrefresh = false;
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after success or failure, so the refresh indicator always
                        // stops and refreshing is allowed again.
                        listview.stopRefresh();
                        loadrefresh = true;
                    }
                });

    }

    @Override
    public void onRefresh(int id) {//请求刷新
        // A pull during a running request is ignored and does not update the refresh time.
        if(loadrefresh){
            loadStatusList();//请求订单进度
            listview.setRefreshTime();
        }
    }

    @Override
    public void onLoadMore(int id) {//无需请求
    }


}
