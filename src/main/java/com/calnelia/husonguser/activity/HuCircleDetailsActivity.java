/*
 * Shows the details of one order passed in as the "huCircleInfo" intent extra, and pages its
 * comments from the server into an XListView. onCreate reads the extra and inflates a header view.
 * find binds the header's widgets, setText fills them from the order, initListView installs the
 * header and adapter, and loadData(1) fetches the first comments. Praise taps go through
 * loadZambia, which updates the shared huCircleInfo and the zan_status counter. The back button
 * returns comment_num and zan_status to the caller.
 */
package com.calnelia.husonguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.HuCircleDetailsAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;
import com.calnelia.husonguser.bean.ErrorInfo;
import com.calnelia.husonguser.bean.HuCircleDetails;
import com.calnelia.husonguser.bean.HuCircleInfo;
import com.calnelia.husonguser.bean.MessageList;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.CollectionUtils;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.ImageLoadOptions;
import com.calnelia.husonguser.util.LogUtil;
import com.calnelia.husonguser.util.PixelUtil;
import com.calnelia.husonguser.util.VoiceProcess;
import com.calnelia.husonguser.xlist.XListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class HuCircleDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private final static String TAG = "HuCircleDetailsActivity";

	private XListView listview;
	private List<HuCircleDetails> list;
	private HuCircleDetailsAdapter adapter;
	private View header;
	private ImageView back_img, speaking_img,praise_img,evaluate_img;
	private LinearLayout praise_layout,evaluate_layout,image_lauoyt;
	/**
	 * True while no comment request is in flight. loadData's handler clears it in onStart and sets
	 * it again in onFinish, and onLoadMore starts no request while it is false.
	 */
	private boolean loadfinish = true;
	private ImageView hu_type, user_header;
	private TextView username, one_content, two_content, three_content,three_text,two_text,tip,
	    praise_num,evaluate_num,user_evaluates_text;

	/**
	 * Pattern "0" prints the tip with no decimals, so a tip of 12.6 is shown as "13元".
	 */
	private DecimalFormat df = new DecimalFormat("0");

	/**
	 * Plays the order's voice recording when speaking_img is tapped.
	 */
	private VoiceProcess voicePro = new VoiceProcess(mContext);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_circle_details);
		addOnClickListener(R.id.back_img);

		// huCircleInfo must be set before find and setText, which read it. header must be inflated
		// before find, which looks its widgets up inside it.
		huCircleInfo = (HuCircleInfo) getIntent().getSerializableExtra("huCircleInfo");
		header=mInflater.inflate(R.layout.hu_circle_item, null);
		initTitle("呼单详情");
		find();
		setText(huCircleInfo);
		initListView();
		loadData(1);
	}

	private void find() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		username = ViewHolder.get(header, R.id.username);
		one_content = ViewHolder.get(header, R.id.one_content);
		// Lifting the line limit lets the full description and addresses show on this page.
		one_content.setMaxLines(Integer.MAX_VALUE);
		two_text = ViewHolder.get(header, R.id.two_text);
		two_content = ViewHolder.get(header, R.id.two_content);
		two_content.setMaxLines(Integer.MAX_VALUE);
		three_text = ViewHolder.get(header, R.id.three_text);
		three_content = ViewHolder.get(header, R.id.three_content);
		three_content.setMaxLines(Integer.MAX_VALUE);
		tip = (TextView)  ViewHolder.get(header, R.id.tip);
		praise_num = (TextView)  ViewHolder.get(header, R.id.praise_num);
		evaluate_num = (TextView)  ViewHolder.get(header, R.id.evaluate_num);
		praise_layout = ViewHolder.get(header, R.id.praise_layout);
		evaluate_layout = ViewHolder.get(header, R.id.evaluate_layout);
		hu_type = ViewHolder.get(header, R.id.hu_type);
		user_header = ViewHolder.get(header, R.id.user_header);
		speaking_img = ViewHolder.get(header, R.id.speaking_img);
		praise_img = ViewHolder.get(header, R.id.praise_img);
		evaluate_img = ViewHolder.get(header, R.id.evaluate_img);
		image_lauoyt = ViewHolder.get(header, R.id.image_lauoyt);
		user_evaluates_text = ViewHolder.get(header, R.id.user_evaluates_text);
		// These clicks reach onClick below, which branches on the view id.
		praise_layout.setOnClickListener(this);
		evaluate_layout.setOnClickListener(this);
		user_header.setOnClickListener(this);
		speaking_img.setOnClickListener(this);
	}

	private void setText(final HuCircleInfo item) {
		username.setText(item.nickname);
		ImageLoader.getInstance().displayImage(item.headerpath, user_header, ImageLoadOptions.getHeaderOptions(PixelUtil.dp2px(40.0F)));
		// Type 1 shows the text description. Any other type hides the text and shows the speaking
		// icon, which plays voicepath instead.
		if (item.type == 1) {
			one_content.setText(item.descption);
			speaking_img.setVisibility(View.GONE);
			one_content.setVisibility(View.VISIBLE);
		} else {
			speaking_img.setVisibility(View.VISIBLE);
			one_content.setVisibility(View.GONE);
		}
		// Addresses are masked to their first four characters plus "****", so "ABCDEFG" becomes
		// "ABCD****". An empty pickup address stays empty, and a short one such as "AB" becomes
		// "AB****".
		two_content.setText(item.getaddress.length()>4 ? item.getaddress.substring(0, 4)+"****"
				:item.getaddress.length()==0 ? "" : item.getaddress+"****");
		// Unlike getaddress, an empty sendaddress has no special case, so it is shown as "****".
		three_content.setText(item.sendaddress.length()>4 ? item.sendaddress.substring(0, 4)+"****"
				:item.sendaddress+"****");
		tip.setText(df.format(item.tip)+"元");
		praise_num.setText(item.zambiaCount+"");
		// A nonzero zambiastatus marks the order as praised by this user, shown with the green
		// focused icon.
		if (item.zambiastatus!=0) {
			praise_img.setBackgroundResource(R.drawable.btn_good_focused);
			praise_num.setTextColor(getResources().getColor(R.color.green_39));
		}else {
			praise_img.setBackgroundResource(R.drawable.btn_good_default);
			praise_num.setTextColor(getResources().getColor(R.color.gray_cc));
		}
		if (item.commentCount>0) {
			evaluate_img.setBackgroundResource(R.drawable.btn_message_focused);
			evaluate_num.setTextColor(getResources().getColor(R.color.green_39));
		}else {
			evaluate_img.setBackgroundResource(R.drawable.btn_message_default);
			evaluate_num.setTextColor(getResources().getColor(R.color.gray_cc));
		}
		evaluate_num.setText(item.commentCount+"");
		// Only ordertypeid 1, 2 and 3 change the type icon. Type 1 also relabels three_text, and
		// type 3 reveals two_text. Other values keep the layout defaults.
		if (item.ordertypeid==1) {
			hu_type.setBackgroundResource(R.drawable.ban);
			three_text.setText("办：");
		}else if (item.ordertypeid==2) {
			hu_type.setBackgroundResource(R.drawable.gou);
		}else if (item.ordertypeid==3) {
			two_text.setVisibility(View.VISIBLE);
			hu_type.setBackgroundResource(R.drawable.song);
		}
		// Adds one 70dp square thumbnail per picture path. Tapping a thumbnail opens
		// ImagesActivity at that index with the whole path list.
		if (item.picpaths!=null) {
			for (int i = 0; i < item.picpaths.size(); i++) {
				// A final copy of the loop index, so each click listener keeps its own position.
				final int pos=i;
				ImageView imageView=new ImageView(mContext);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(PixelUtil.dp2px(70.0F),PixelUtil.dp2px(70.0F));
				// These margins are raw pixels, not dp.
				lp.setMargins(20, 10, 0, 10);
				imageView.setLayoutParams(lp);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(item.picpaths.get(i), imageView, ImageLoadOptions.getPhotoOptions());
				image_lauoyt.addView(imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ImagesActivity.class);
						intent.putExtra("ID", pos);						
						intent.putExtra("Photos", (Serializable)item.picpaths);
						startActivity(intent);
					}
				});
				
			}
		}

	}

	private void initListView() {
		listview = (XListView) findViewById(R.id.evaluates_listview);
		// The header is added before setAdapter, which older ListView versions require.
		listview.addHeaderView(header);
		list = new ArrayList<HuCircleDetails>();
		adapter = new HuCircleDetailsAdapter(HuCircleDetailsActivity.this, list);

		listview.setPullLoadEnable(true);
		// Only pull-to-load is used; onRefresh is empty.
		listview.setPullRefreshEnable(false);
		// Image loading pauses during flings but not during ordinary touch scrolling.
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		listview.startLoadMore();
		listview.setRefreshTime();
		listview.setAdapter(adapter);
		// The id 1 is passed back to onRefresh and onLoadMore, which ignore it.
		listview.setXListViewListener(this, 1);
	}

	/**
	 * 加载评论列表 type 1：加载更多 2：从第一页重新加载
	 */
	private void loadData(final int type) {
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("orderid", huCircleInfo.orderid);
		// index is a 1-based item offset, not a page number. When the adapter reports 10 items,
		// the next request asks from item 11. Type 2 restarts at 1.
		params.put("index", type == 2 ? 1 : adapter.getCount() + 1);
		params.put("size", 10);
		HttpUtil.post("http://www.app-server.example/produce.client/comment/list/page/orderid.htm", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.e(TAG, "http://www.app-server.example/produce.client/comment/list/page/orderid.htm", throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				LogUtil.i(TAG, data);
				TypeToken<MessageList<List<HuCircleDetails>>> token = new TypeToken<MessageList<List<HuCircleDetails>>>() {
				};
				MessageList<List<HuCircleDetails>> dataPackage = GSONUtils.fromJson(data, token);
				// "1000" is the success code. Any other code toasts the server's error text.
				if (dataPackage.error.error_code.equals("1000")) {
					if (CollectionUtils.isNotEmpty(dataPackage.list)) {
						// A type 2 reload clears the old comments only when the new page is
						// non-empty. An empty reply keeps what is shown.
						if (type == 2) {
							adapter.list.clear();
							adapter.notifyDataSetChanged();
						}
						adapter.addAll(dataPackage.list);
					} else {
						// An empty page turns pull-to-load off. Nothing here turns it back on, so
						// later loads come only from type 2 reloads.
						listview.setPullLoadEnable(false);
					}
					// The comments heading is shown once any comment exists and is never hidden
					// again.
					if (adapter.list.size()>0) {
						user_evaluates_text.setVisibility(View.VISIBLE);
					}
				} else {
					AppToast.toastShortMessage(mContext, dataPackage.error.error);
				}
			}

			@Override
			public void onStart() {
				loadfinish = false;
			}

			@Override
			public void onFinish() {
				// onFinish runs after either success or failure, so the footer stops and
				// loadfinish resets in both cases.
				listview.stopLoadMore();
				loadfinish = true;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onRefresh(int id) {
	}

	@Override
	public void onLoadMore(int id) {
		 // Loads the next page only when no comment request is running, so the same offset is not
		 // fetched twice.
		 if (loadfinish) loadData(1);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_img:
			// Result code 10005 is set only when comments were posted or the net praise change is
			// nonzero. Praising and then unpraising leaves zan_status at 0, and with no comments
			// no result is sent.
			if (comment_num!=0 || zan_status!=0) {
				intent.putExtra("count", comment_num);
				intent.putExtra("zan_status", zan_status);
				setResult(10005, intent);
			}
			finish();
			break;
		case R.id.user_header:
			intent.setClass(mContext, EmployerActivity.class);
			intent.putExtra("orderid", huCircleInfo.orderid);
			startActivity(intent);
			break;
		case R.id.speaking_img:
			voicePro.playRecordVoice(huCircleInfo.voicepath, speaking_img, 0);
			break;
		case R.id.praise_layout:
			loadZambia();
			break;
		case R.id.evaluate_layout:
			intent.setClass(mContext, ReplyActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("orderid", huCircleInfo.orderid);
			// onActivityResult branches on resultCode, so ReplyActivity must finish with result
			// code 1004 for the count to update.
			startActivityForResult(intent, 1004);
			break;
		default:
			break;
		}

	}

	private HuCircleInfo huCircleInfo;
	/**
	 * comment_num counts comments posted from this screen. zan_status is the net praise change:
	 * +1, -1 or 0.
	 */
	private int comment_num = 0,zan_status=0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1004:// 呼单评论
			// The count is computed before comment_num is incremented. With commentCount 5, the
			// first reply shows 6 and the second shows 7. The list is then reloaded from its first
			// item.
			evaluate_num.setText(huCircleInfo.commentCount+comment_num+1+"");
			loadData(2);
			comment_num++;
			break;

		default:
			break;
		}
	}

	/**
	 * 赞
	 */
	private void loadZambia() {
		// The same request is used for both praising and unpraising. On success the local state
		// flips to the opposite of what it was.
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("userid", getUserInfo().userid);
		params.put("orderid", huCircleInfo.orderid);
		HttpUtil.post("http://www.app-server.example/produce.client/zambia/zambia/orderid/userid.htm", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.e(TAG, "http://www.app-server.example/produce.client/zambia/zambia/orderid/userid.htm", throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				LogUtil.i(TAG, data);
				TypeToken<ErrorInfo> token = new TypeToken<ErrorInfo>() {
				};
				ErrorInfo dataPackage = GSONUtils.fromJson(data, token);
				if (dataPackage.error_code.equals("1000")) {
					// Flips zambiastatus between 0 and 1 and moves zambiaCount and zan_status by
					// one in the same direction. For example, 3 praises become 4 and zan_status
					// becomes 1.
					if (huCircleInfo.zambiastatus==0) {
						praise_img.setBackgroundResource(R.drawable.btn_good_focused);
						huCircleInfo.zambiastatus=1;
						huCircleInfo.zambiaCount++;
						zan_status++;
					}else {
						praise_img.setBackgroundResource(R.drawable.btn_good_default);
						huCircleInfo.zambiastatus=0;
						huCircleInfo.zambiaCount--;
						zan_status--;
					}
					// Recomputes the praise icon and colour from the new state, as setText does.
					// The comment styling is reapplied from the unchanged commentCount.
					praise_num.setText(huCircleInfo.zambiaCount+"");
					if (huCircleInfo.zambiastatus!=0) {
						praise_img.setBackgroundResource(R.drawable.btn_good_focused);
						praise_num.setTextColor(getResources().getColor(R.color.green_39));
					}else {
						praise_img.setBackgroundResource(R.drawable.btn_good_default);
						praise_num.setTextColor(getResources().getColor(R.color.gray_cc));
					}
					if (huCircleInfo.commentCount>0) {
						evaluate_img.setBackgroundResource(R.drawable.btn_message_focused);
						evaluate_num.setTextColor(getResources().getColor(R.color.green_39));
					}else {
						evaluate_img.setBackgroundResource(R.drawable.btn_message_default);
						evaluate_num.setTextColor(getResources().getColor(R.color.gray_cc));
					}
				} else {
					AppToast.toastShortMessage(mContext, dataPackage.error);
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

}
