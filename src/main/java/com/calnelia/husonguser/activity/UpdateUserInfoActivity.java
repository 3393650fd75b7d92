/*
 * Lets a signed-in user change nickname, sex and header photo. The fields are filled from
 * getUserInfo() on create, and the radio listener keeps sex_type in step with the checked button.
 * The save action posts nickname and sex and, on success, finishes with result 1004. The photo
 * path runs from showPopupWindow to the camera (request 1) or the gallery (request 2), then
 * onActivityResult, savePhoto to shrink and re-save the image, and updateUserHeader to upload it.
 * A successful upload only sets is_update_photo, so leaving by either back path then also reports
 * 1004 to the caller.
 */
package com.calnelia.husonguser.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.bean.ErrorInfo;
import com.calnelia.husonguser.bean.Message;
import com.calnelia.husonguser.bean.UserInfo;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.BitmapUtils;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.ImageLoadOptions;
import com.calnelia.husonguser.util.LogUtil;
import com.calnelia.husonguser.util.PhotoFileUtils;
import com.calnelia.husonguser.util.PixelUtil;
import com.calnelia.husonguser.util.StringUtils;
import com.calnelia.husonguser.view.PhotoPopupWindows;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;

public class UpdateUserInfoActivity extends BaseActivity {
	private static final String TAG = "UpdateUserInfoActivity";

	/**
	 * Set only after a header upload succeeds; both back handlers read it to decide whether the
	 * caller gets result 1004 and reloads the header.
	 */
	private boolean is_update_photo = false;

	protected static String tempFileDir = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "HuSongUser/temp/graw/";
	/**
	 * The camera intent writes its output here through temp_uri, and request 1 in onActivityResult
	 * reads the same path back, so both must name the same file.
	 */
	private String tempFilePath = tempFileDir + "graw_temp.jpg";
	private Uri temp_uri = Uri.parse("file://" + tempFilePath);

	private ImageView header_img;
	private TextView save_text;
	private EditText username_text;
	private RadioGroup sex_group;
	private RadioButton boy;
	private RadioButton girl;
	private RadioButton secrecy;
	private String header_path;
	private String username;
	/**
	 * 1 for boy, 2 for girl, 0 for secrecy, as set by the radio listener; it starts at 0 and stays
	 * 0 if no button gets checked.
	 */
	private int sex_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_userinfo);
		addOnClickListener(R.id.header_img, R.id.save_text);
		initTitle(getResources().getString(R.string.edit_info));
		Back();
		// find() must run before setText(): setText checks a radio button, and only the listener
		// registered in find() turns that into the initial sex_type, so a save without touching
		// the buttons still sends the stored sex.
		find();
		setText();
	}

	private void find() {
		header_img = (ImageView) findViewById(R.id.header_img);
		save_text = (TextView) findViewById(R.id.save_text);
		username_text = (EditText) findViewById(R.id.username);
		sex_group = (RadioGroup) findViewById(R.id.sex_group);
		boy = (RadioButton) findViewById(R.id.boy);
		girl = (RadioButton) findViewById(R.id.girl);
		secrecy = (RadioButton) findViewById(R.id.secrecy);

		save_text.setText("保存");
		save_text.setVisibility(View.VISIBLE);

		sex_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int radioId) {
						// Button ids are compared at runtime rather than in a switch; any other id
						// leaves sex_type unchanged.
						if (radioId == boy.getId()) {
							sex_type = 1;
						} else if (radioId == girl.getId()) {
							sex_type = 2;
						} else if (radioId == secrecy.getId()) {
							sex_type = 0;
						}
					}
				});
	}

	protected void Back() {
		ImageView back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is set only when the photo changed; otherwise the caller gets the
				// default result and takes no 1004 branch.
				if (is_update_photo) {
					setResult(1004);
				}
				mContext.finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (is_update_photo) {
			setResult(1004);
		}
		mContext.finish();
	}

	private void setText() {
		ImageLoader.getInstance().displayImage(getUserInfo().headerpath,
				header_img,
				ImageLoadOptions.getHeaderOptions(PixelUtil.dp2px(35)));
		username_text.setText(getUserInfo().nickname);
		// A stored sex outside 0..2 checks no button, so sex_type keeps its default of 0 and a
		// save would send that.
		if (getUserInfo().sex == 0) {
			secrecy.setChecked(true);
		} else if (getUserInfo().sex == 1) {
			boy.setChecked(true);
		} else if (getUserInfo().sex == 2) {
			girl.setChecked(true);
		}
	}

	/**
	 * 修改用户信息
	 */
	private void updateUserInfo() {
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("userid", getUserInfo().userid);
		// username is the trimmed nickname that onClick reads just before this call; sex_type
		// comes from the radio listener.
		params.put("nickname", username);
		params.put("sex", sex_type);
		params.put("username", getUserInfo().username);
		HttpUtil.post("http://api.courier.example/produce.client/user/update/user.htm", params,
				new TextHttpResponseHandler() {

					@Override
					public void onStart() {
						dialog.show();
					}

					@Override
					public void onFinish() {
						dialog.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String data) {
						LogUtil.i(TAG, data);
						ErrorInfo dataPackage = GSONUtils.fromJson(data,
								ErrorInfo.class);
						// Only error_code "1000" counts as success: the caller gets 1004 and this
						// screen closes. Any other code shows the server's error text and keeps
						// the screen open.
						if (dataPackage.error_code.equals("1000")) {
							setResult(1004);
							finish();
						} else {
							AppToast.toastShortMessage(mContext,
									dataPackage.error);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.e(TAG, "http://api.courier.example/produce.client/user/update/user.htm", throwable);
					}
				});
	}

	/**
	 * 上传用户头像
	 */
	private void updateUserHeader() {
		RequestParams params = new RequestParams();
		params.put("devicenumber", getCode());
		params.put("userid", getUserInfo().userid);
		try {
			// If the file cannot be opened, the exception is only printed and the post still goes
			// out without the headerpath part.
			params.put("headerpath", new File(header_path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		HttpUtil.post("http://api.courier.example/produce.client/user/update/header.htm", params,
				new TextHttpResponseHandler() {

					@Override
					public void onStart() {
						dialog.show();
					}

					@Override
					public void onFinish() {
						dialog.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String data) {
						LogUtil.i(TAG, data);
						TypeToken<Message<UserInfo>> token = new TypeToken<Message<UserInfo>>() {};
						Message<UserInfo> dataPackage = GSONUtils.fromJson(
								data, token);
						// On "1000" the returned user replaces the cached one and is written as
						// JSON under "user" in the "HuSong" preferences, so later reads see the
						// new header. The screen stays open, and only is_update_photo records the
						// change.
						if (dataPackage.error.error_code.equals("1000")) {
							user = dataPackage.object;
							SharedPreferences.Editor editor = getSharedPreferences("HuSong",
									Context.MODE_PRIVATE).edit();
							editor.putString("user",
									GSONUtils.toJson(user));
							editor.commit();
							ImageLoader.getInstance().displayImage(
									getUserInfo().headerpath, header_img,
									ImageLoadOptions.getHeaderOptions(PixelUtil
											.dp2px(35)));
							is_update_photo = true;
						} else {
							AppToast.toastShortMessage(mContext,
									dataPackage.error.error);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.e(TAG, "http://api.courier.example/produce.client/user/update/header.htm",
								throwable);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_img:
			showPopupWindow();
			break;
		case R.id.save_text:
			// Trimming first means a nickname of only spaces is caught by the empty check and
			// flagged on the field instead of being sent.
			username = username_text.getText().toString().trim();
			if (StringUtils.isEmptyAll(username)) {
				username_text.setError("请输入昵称");
				username_text.requestFocus();
			} else {
				updateUserInfo();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the camera, which returns no data, so the image is read from temp_uri.
		// Request 2 is the gallery pick, whose content Uri arrives in the result Intent.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				savePhotoFromFile(temp_uri);
			}
			break;
		case 2:
			if (resultCode == RESULT_OK && null != data) {
				Uri originalUri = data.getData();
				if (originalUri != null) {
					savePhotoFromPhoto(originalUri);
				}
			}
			break;
		}
	}

	/**
	 * 加载本地图片
	 */
	public static Bitmap getLocalBitmap(String url) {
		// Returns null when the file cannot be read or BitmapFactory cannot decode it.
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private void savePhotoFromFile(Uri uri) {
		try {
			String photo_path = uri.getPath();
			savePhoto(photo_path);
		} catch (Exception e) {
			Log.e("", "", e);
		}
	}

	private void savePhoto(String sourcePath) throws Exception {
		// Makes sure the photo folder exists before the thumbnail is written into it.
		if (!PhotoFileUtils.isFileExist("")) {
			PhotoFileUtils.createSDDir("");
		}
		// Timestamped names keep each pick in its own file, e.g. SDPATH + "1234.JPEG" for the
		// thumbnail.
		String thumbPath = PhotoFileUtils.SDPATH
				+ System.currentTimeMillis() + ".JPEG";
		BitmapUtils.getPicThumbnail(sourcePath, thumbPath);
		Bitmap bitmap = getLocalBitmap(thumbPath);
		// A second timestamp is read here, so it may differ from the thumbnail's; with 1234 the
		// name passed to saveBitmap is "header_1234" and header_path becomes SDPATH +
		// "header_1234_new.JPEG".
		String fileName = "header_" + System.currentTimeMillis();
		PhotoFileUtils.saveBitmap(bitmap, fileName);
		String new_path = PhotoFileUtils.SDPATH + fileName + "_new" + ".JPEG";
		// header_path must be set before updateUserHeader(), which opens that file for the upload.
		header_path = new_path;
		updateUserHeader();
	}

	private void savePhotoFromPhoto(Uri uri) {
		try {
			// The gallery returns a content Uri, not a file path, so the path is looked up first.
			String photo_path = getPhotoPath(uri);
			savePhoto(photo_path);
		} catch (Exception e) {
			LogUtil.e("", "", e);
		}
	}

	private String getPhotoPath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to the activity's lifecycle. The path is read from the DATA
		// column of the first row the picked Uri returns.
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		return path;
	}

	private void showPopupWindow() {
		PhotoPopupWindows popupWindows = new PhotoPopupWindows(mContext,
				header_img);
		popupWindows.setCameraOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 拍照
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera save the full image at temp_uri instead of
				// returning it in the result, which is why request 1 reads the file.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, temp_uri);
				startActivityForResult(intent, 1);
			}
		});
		popupWindows.setChooseOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 图像
				Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
				// Limits the pick to the external image store and image types; the chosen item
				// comes back as a content Uri in data.getData().
				innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(innerIntent, 2);
			}
		});
	}
}
