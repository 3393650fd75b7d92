/*
 * Lets the user compose and submit an order request, either as a recorded voice clip (type 1) or
 * as typed text (type 2), with up to three photos, a tip, an order kind and a set of addresses.
 * onCreate reads the intent extras and sets up the views through find and setText. Clicks routed
 * to onClick open picker screens, and their results come back through onActivityResult to fill the
 * fields that verification and addData later read. Camera and album photos are resized by
 * savePhoto into photoPaths and mBrowsebitmap, which feed both the grid adapter and the upload. A
 * successful post sets result 10002 and finishes the screen.
 */
package com.calnelia.husonguser.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.PhotoGridAdapter;
import com.calnelia.husonguser.bean.AddressList;
import com.calnelia.husonguser.bean.AdvertList;
import com.calnelia.husonguser.bean.ErrorInfo;
import com.calnelia.husonguser.bean.Photo;
import com.calnelia.husonguser.bean.PhotoUpImageItem;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.BitmapUtils;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.LogUtil;
import com.calnelia.husonguser.util.PhotoFileUtils;
import com.calnelia.husonguser.util.StringUtils;
import com.calnelia.husonguser.util.VoiceProcess;
import com.calnelia.husonguser.view.MyGridView;
import com.calnelia.husonguser.view.PhotoPopupWindows;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * onClick is marked as an override and handles the ids passed to addOnClickListener in onCreate;
 * the OnItemClickListener interface lets a tapped grid thumbnail open the photo viewer.
 */
public class HuDetailsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Copied from hu_content only when send is pressed, so verification and addData see the text
	 * as it was at that click.
	 */
	private String descption;
	private TextView voice_len;
	/**
	 * The pickup address is required and sent only when ordertypeid is 3; to_address is required
	 * for every order kind.
	 */
	private String go_address;
	private String to_address;
	private EditText hu_content;
	private TextView go_address_text;
	private TextView to_address_text;
	private TextView to_address_text_text;
	private TextView need_type_text;
	private ImageView btn_stop;
	private TextView go_phone_text;
	private TextView to_phone_text;
	private RelativeLayout go_address_layout;
	private RelativeLayout text_all_layout;
	private LinearLayout voice_all_layout;

	private MyGridView gridview;
	private PhotoGridAdapter adapter;

	/**
	 * The intent extra "type": 1 means a voice order and 2 a text order; it is -1 when the extra
	 * is absent, and then setText changes neither layout.
	 */
	private int type;

	private final static String TAG = "HuDetailsActivity";

	private ArrayList<PhotoUpImageItem> mList = new ArrayList<PhotoUpImageItem>();

	/**
	 * onCreate creates this directory if it is missing, so the camera can write tempFilePath into
	 * it.
	 */
	protected static String tempFileDir = Environment
			.getExternalStorageDirectory()
			+ java.io.File.separator
			+ "HuSongUser/temp/graw/";

	private String tempFilePath = tempFileDir + "graw_temp.jpg";
	/**
	 * Passed to the camera as its output target and read back for request 1; each capture
	 * overwrites the same file.
	 */
	private Uri temp_uri = Uri.parse("file://" + tempFilePath);

	/**
	 * This list is handed to PhotoGridAdapter, so adding to it changes the grid's data; it is also
	 * uploaded as orderpics and capped at maxSize by the add button and the camera result.
	 */
	private List<String> photoPaths = new ArrayList<String>();
	private int maxSize = 3;

	/**
	 * Decoded thumbnails are held here until onDestroy recycles them.
	 */
	private List<Bitmap> mBrowsebitmap = new ArrayList<Bitmap>();
	/**
	 * Order kind: 1, 2 or 3; it starts at 2, the kind the screen shows by default.
	 */
	private int ordertypeid = 2;

	private TextView agents_tips_text;

	/**
	 * The last character is a unit suffix that addData strips, for example "10元" is sent as "10",
	 * so tip values from the picker must keep exactly one trailing character.
	 */
	private String tip = "10元";

	private String go_phone;
	private String to_phone;

	private AddressList addressInfo = new AddressList();
	private File file = null;

	private VoiceProcess voicePro = new VoiceProcess(mContext);

	/**
	 * These stay -1 until an address is picked for request 10003 or 10004.
	 */
	private int addressid = -1;
	private int toaddressid = -1;

	/**
	 * Set when the screen is opened from an advert; it forces kind 2 and blocks the kind picker.
	 */
	private AdvertList advert_details = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_details);
		initTitle(getResources().getString(R.string.hu_order));
		// The back handler reads type when it is clicked, so the assignment made after this call
		// is already visible by then.
		initFinish();
		addOnClickListener(R.id.photo_img, R.id.type_layout, R.id.tips_layout,
				R.id.go_address_layout, R.id.to_address_layout,
				R.id.send_need, R.id.btn_stop, R.id.upload_photo_layout,
				R.id.delete_layout);

		type = getIntent().getIntExtra("type", -1);
		advert_details = (AdvertList) getIntent().getSerializableExtra("advert");
		file = (File) getIntent().getSerializableExtra("voiceFile");
		gridview = (MyGridView) findViewById(R.id.photo_grid);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridviewInit();

		java.io.File mFile = new java.io.File(tempFileDir);
		if (!mFile.exists()) {
			mFile.mkdirs();
		}

		find();
		setText();
	}

	public void gridviewInit() {
		adapter = new PhotoGridAdapter(mContext, photoPaths);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
	}

	/**
	 * 查找控件
	 */
	private void find() {
		hu_content = (EditText) findViewById(R.id.hu_content);
		voice_all_layout = (LinearLayout) findViewById(R.id.voice_all_layout);
		text_all_layout = (RelativeLayout) findViewById(R.id.text_all_layout);
		btn_stop = (ImageView) findViewById(R.id.btn_stop);
		btn_stop.setBackgroundResource(R.drawable.btn_play);
		voice_len = (TextView) findViewById(R.id.voice_len);
		need_type_text = (TextView) findViewById(R.id.need_type);
		// The default label and the hidden pickup row match the initial ordertypeid of 2.
		need_type_text.setText("代购");
		agents_tips_text = (TextView) findViewById(R.id.agents_tips);
		to_address_text_text = (TextView) findViewById(R.id.to_address_text);

		go_phone_text = (TextView) findViewById(R.id.go_phone);
		go_address_text = (TextView) findViewById(R.id.go_address);
		to_phone_text = (TextView) findViewById(R.id.to_phone);
		to_address_text = (TextView) findViewById(R.id.to_address);
		go_address_layout = (RelativeLayout) findViewById(R.id.go_address_layout);
		go_address_layout.setVisibility(View.GONE);

	}

	private void setText() {
		switch (type) {
		case 1:
			try {
				// Shows the clip length in seconds followed by "s"; a failed read leaves the label
				// unchanged.
				voice_len.setText(Math.round(VoiceProcess.getAmrDurationTime(file.getPath()) / 1000) +"s");
			} catch (IOException e) {
				e.printStackTrace();
			}
			voice_all_layout.setVisibility(View.VISIBLE);
			text_all_layout.setVisibility(View.GONE);
			break;
		case 2:
			voice_all_layout.setVisibility(View.GONE);
			text_all_layout.setVisibility(View.VISIBLE);
			break;
		}
		
		// An advert overrides any earlier kind with 2; an advert of type 1 also locks the
		// description so it cannot be edited.
		if(advert_details != null){
			hu_content.setText(advert_details.descption);
			// This local shadows the field type only within this block.
			String type = "代购";
			ordertypeid = 2;
			go_address_layout.setVisibility(View.GONE);
			to_address_text_text.setText("送达地址");
			
			need_type_text.setText(type);

			if(advert_details.type == 1){
				hu_content.setEnabled(false);
			}else{
				hu_content.setEnabled(true);
			}
		}
	}

	/**
	 * 数据验证
	 */
	private boolean verification() {
		// The checks run in order and only the first failure is shown. The text check applies only
		// to type 2, so voice orders skip it. The missing-address message depends on whether the
		// kind is 1.
		boolean result = true;
		if (StringUtils.isEmptyAll(descption) && type == 2) {
			AppToast.toastLongMessage(mContext, "呼单内容不能为空");
			result = false;
		} else if (StringUtils.isEmptyAll(to_address)) {
			if (ordertypeid == 1) {
				AppToast.toastLongMessage(mContext, "请选择办事地址");
			} else {
				AppToast.toastLongMessage(mContext, "请选择送达地址");
			}
			result = false;
		} else if ((ordertypeid == 3) && StringUtils.isEmptyAll(go_address)) {
			AppToast.toastLongMessage(mContext, "请选择取货地址");
			result = false;
		}
		return result;
	}

	private void addData() {
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("userid", getUserInfo().userid);
		// The server's type is inverted from the screen's: a voice order (1) is sent as 2, and
		// anything else is sent as 1.
		params.put("type", type == 1 ? 2 : 1);
		params.put("tip", tip.substring(0, tip.length() - 1));

		// For kind 3, addressId carries the pickup id and toAddressId the destination id; for the
		// other kinds the destination id goes under addressId.
		if (ordertypeid == 3) {
			params.put("getaddress", go_address);
			params.put("toAddressId", toaddressid);
			params.put("addressId", addressid);
		} else {
			params.put("addressId", toaddressid);
		}
		params.put("sendaddress", to_address);
		// location_address, longitude, latitude and cityName are not declared in this class, so
		// they come from BaseActivity.
		params.put("address", location_address);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("cityname", cityName);
		params.put("ordertypeid", ordertypeid);
		// 0 is sent when the screen was not opened from an advert.
		params.put("advertId", advert_details == null ? 0 : advert_details.advertid);
		Log.i("location", longitude+"--"+latitude+"--"+cityName);
		if (type == 1) {
			try {
				params.put("voicepath_v", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			params.put("descption", descption);
		}
		// Every photo path becomes a File, and orderpics is left out entirely when there are no
		// photos.
		File[] pics = new File[photoPaths.size()];
		for (int i = 0; i < photoPaths.size(); i++) {
			pics[i] = new File(photoPaths.get(i));
		}
		if (pics.length > 0) {
			try {
				params.put("orderpics", pics);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		LogUtil.i(TAG, params.toString());
		HttpUtil.post(
				"http://www.app-server.example/produce.client/orders/release/userid.htm",
				params, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String data) {
						LogUtil.i(TAG, data);
						TypeToken<ErrorInfo> token = new TypeToken<ErrorInfo>() {
						};
						ErrorInfo dataPackage = GSONUtils.fromJson(data, token);
						// Only error_code "1000" counts as success; any other code shows the
						// server's error text and keeps the screen open.
						if (dataPackage.error_code.equals("1000")) {
							AppToast.toastShortMessage(mContext, "需求发布成功");
							setResult(10002);
							finish();
						} else {
							AppToast.toastShortMessage(mContext,
									dataPackage.error);
						}
					}

					@Override
					public void onStart() {
						// dialog is inherited; it is shown on start and dismissed in onFinish,
						// which runs after either success or failure.
						dialog.show();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String s,
							Throwable arg3) {
						LogUtil.e(TAG,
								"http://www.app-server.example/produce.client/orders/release/userid.htm",
								arg3);
						// A status of 0 means no HTTP response arrived, and the screen then
						// closes; other failures are only logged.
						if (arg0 == 0) {
							finish();
						}
					}

					@Override
					public void onFinish() {
						dialog.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by all cases, and each case sets its own target class and request
		// code.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.send_need:
			descption = hu_content.getText().toString();
			if (verification()) {
				addData();
			}
			break;
		case R.id.photo_img:
		case R.id.upload_photo_layout:
			// The picker pops up only while the adapter holds fewer than three photos.
			if (adapter.list.size() < maxSize) {
				showPopupWindow();
			} else {
				AppToast.toastShortMessage(mContext, "最多选择3张图片");
			}
			break;
		case R.id.btn_stop:
			voicePro.playVoice(file.getPath(), btn_stop, 0);
			break;
		case R.id.delete_layout:
			initdialog();
			break;
		case R.id.type_layout:
			// When there is an advert, the kind is fixed and this click does nothing.
			if(advert_details == null){
				intent.setClass(mContext, SelectListActivity.class);
				intent.putExtra("type", 1);
				startActivityForResult(intent, 10001);
			}
			break;
		case R.id.tips_layout:
			intent.setClass(mContext, SelectListActivity.class);
			intent.putExtra("type", 2);
			startActivityForResult(intent, 10002);
			break;
		case R.id.go_address_layout:
			intent.setClass(mContext, AddressSelectActivity.class);
			intent.putExtra("addr_type", 1);
			startActivityForResult(intent, 10003);
			break;
		case R.id.to_address_layout:
			intent.setClass(mContext, AddressSelectActivity.class);
			intent.putExtra("addr_type", 2);
			startActivityForResult(intent, 10004);
			break;
		}
	}

	/**
	 * Builds a confirmation dialog. Confirm deletes the voice file and closes the screen, and
	 * cancel only closes the dialog.
	 */
	private void initdialog() {
		final Dialog del_dialog = new Dialog(mContext, R.style.MyDialogStyleTheme);
		del_dialog.setContentView(R.layout.prompt);
		del_dialog.show();

		WindowManager windowManager = mContext.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = del_dialog.getWindow().getAttributes();
		// The width is set after show() so the dialog spans the whole display width.
		lp.width = display.getWidth();
		del_dialog.getWindow().setAttributes(lp);
		Window window = del_dialog.getWindow();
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
				voicePro.deletePublicModuleVoice(file.getPath());
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every photo path is turned into a file URI, and the tapped position is passed as ID so
		// the viewer opens on that photo.
		Intent intent = new Intent(mContext, PhotoActivity.class);
		intent.putExtra("ID", position);
		Photo[] photos = new Photo[photoPaths.size()];
		for (int i = 0; i < photoPaths.size(); i++) {
			Photo photo = new Photo();
			photo.SmallPath = "file://" + photoPaths.get(i);
			photos[i] = photo;
		}
		intent.putExtra("Photos", photos);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the camera. Its photo is read from temp_uri, and only when the capture
		// succeeded and the cap of three has not been reached.
		switch (requestCode) {
		case 1:
			if (photoPaths.size() < maxSize && resultCode == RESULT_OK) {
				savePhotoFromFile(temp_uri);
			}
			break;

		}
		// This switch keys on resultCode, not requestCode, so each picker must finish with its
		// code: album 1002, kind 10001, tip 10002, pickup 10003, destination 10004.
		switch (resultCode) {
		case 1002:
			// Each selected album image is resized and added in turn.
			mList = (ArrayList<PhotoUpImageItem>) data
					.getSerializableExtra("selectIma");
			for (int i = 0; i < mList.size(); i++) {
				savePhotoFromFile(Uri.fromFile(new File(mList.get(i)
						.getImagePath())));
			}
			break;
		case 10001:
			// Falls back to kind 2 when the extra is missing; only kind 3 shows the pickup row.
			ordertypeid = data.getIntExtra("ordertypeid", 2);
			String type = "代购";
			switch (ordertypeid) {
			case 1:
				type = "代办";
				go_address_layout.setVisibility(View.GONE);
				to_address_text_text.setText("办事地址");
				break;
			case 2:
				type = "代购";
				go_address_layout.setVisibility(View.GONE);
				to_address_text_text.setText("送达地址");
				break;
			case 3:
				type = "代送";
				go_address_layout.setVisibility(View.VISIBLE);
				to_address_text_text.setText("送达地址");
				break;
			}
			need_type_text.setText(type);
			break;
		case 10002:
			tip = data.getStringExtra("tips");
			agents_tips_text.setText(tip);
			break;
		case 10003:
			// The pickup and destination results share addressInfo, so the values are copied out
			// into their own fields right away.
			addressInfo = (AddressList) data.getSerializableExtra("addressInfo");
			go_phone = addressInfo.telephone;
			go_address = addressInfo.text;
			addressid = addressInfo.addressid;
			go_address_text.setText(go_address);
			go_phone_text.setText(go_phone);
			break;
		case 10004:
			addressInfo = (AddressList) data.getSerializableExtra("addressInfo");
			to_phone = addressInfo.telephone;
			to_address = addressInfo.text;
			toaddressid = addressInfo.addressid;
			to_address_text.setText(to_address);
			to_phone_text.setText(to_phone);
			break;
		}
	}

	/**
	 * Returns null when the file cannot be opened or read.
	 */
	public static Bitmap getLocalBitmap(String url) {
		try {
			FileInputStream fis = new FileInputStream(url);
			try {
				return BitmapFactory.decodeStream(fis);
			} finally {
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Catching here means one bad image only shows a toast, and the album loop goes on with the
	 * rest.
	 */
	private void savePhotoFromFile(Uri sourceUri) {

		try {
			savePhoto(sourceUri.getPath());
		} catch (Exception e) {
			Log.e("", "", e);
			AppToast.toastShortMessage(mContext, "图片保存失败");
		}
	}

	private void savePhoto(String sourcePath) throws Exception {
		if (!PhotoFileUtils.isFileExist("")) {
			PhotoFileUtils.createSDDir("");
		}
		// The thumbnail is written under a millisecond name, then decoded and saved again through
		// saveBitmap under name. The recorded path assumes saveBitmap writes name + "_new.JPEG",
		// for example "photo_123" becomes SDPATH + "photo_123_new.JPEG".
		String name = "photo_" + System.currentTimeMillis();
		String thumbPath = PhotoFileUtils.SDPATH + System.currentTimeMillis()
				+ ".JPEG";
		BitmapUtils.getPicThumbnail(sourcePath, thumbPath);
		Bitmap btm = getLocalBitmap(thumbPath);
		PhotoFileUtils.saveBitmap(btm, name);
		String path = PhotoFileUtils.SDPATH + (name + "_new") + ".JPEG";
		photoPaths.add(path);
		mBrowsebitmap.add(btm);
		// The adapter is rebuilt so the grid shows the new photo.
		gridviewInit();
	}

	private void savePhotoFromPhoto(Uri sourceUri) {
		try {

			String path = getPhotoPath(sourceUri);
			savePhoto(path);
		} catch (Exception e) {
			LogUtil.e("", "", e);
			AppToast.toastShortMessage(mContext, "图片保存失败");
		}
	}

	/**
	 * Looks up the image's file path in the MediaStore DATA column of the first row; managedQuery
	 * ties the cursor to this activity's lifecycle.
	 */
	private String getPhotoPath(Uri sourceUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(sourceUri, proj, null, null, null);
		// 获得图片路径所在列的索引值
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// 将光标移至开头 ，这个很重要，不小心很容易引起越界
		cursor.moveToFirst();
		// 最后根据索引值获取图片路径
		String path = cursor.getString(column_index);
		return path;
	}

	/**
	 * 打开拍照和文件夹pop
	 */
	private void showPopupWindow() {
		// The popup is anchored to the grid. Camera requests 1 with temp_uri as its output, and
		// the album requests 1002 and is told how many photos are already held through p_num.
		PhotoPopupWindows popupWindow = new PhotoPopupWindows(mContext, gridview);
		popupWindow.setCameraOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, temp_uri);
				startActivityForResult(intent, 1);
			}
		});
		popupWindow.setChooseOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, AlbumsActivity.class);
				intent.putExtra("p_num", adapter.list.size());
				startActivityForResult(intent, 1002);
			}
		});
	}

	/**
	 * 返回键
	 */
	protected void initFinish() {
		ImageView back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A voice order's recording is deleted when the user backs out, so an unsent clip
				// is not kept.
				if(type == 1){
					voicePro.deletePublicModuleVoice(file.getPath());
				}
				mContext.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// This removes the whole SDPATH directory, so every path in photoPaths is gone after this point.
		// The bitmaps are recycled afterwards and must not be drawn again.
		PhotoFileUtils.deleteDir(PhotoFileUtils.SDPATH);
		// Bitmaps are recycled before the lists are cleared, since clearing drops the only
		// references to them.
		for (int i = 0; i < mBrowsebitmap.size(); i++) {
			mBrowsebitmap.get(i).recycle();
		}
		mBrowsebitmap.clear();
		photoPaths.clear();
		super.onDestroy();
	}

}
