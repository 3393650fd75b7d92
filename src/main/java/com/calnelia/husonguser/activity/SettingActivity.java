/*
 * Settings screen that links to the guide, feedback and about screens, offers a call to a hotline
 * number fetched from the server, and logs the user out. The logout button is shown only when
 * isLogin() reports a signed-in user. Both the call and the logout go through popup_dialog, whose
 * type argument (1 for the hotline, 2 for logout) picks both the prompt text and what the confirm
 * button does. Logging out clears the stored user in the "HuSong" preferences, sets result 1003
 * and closes the screen.
 */
package com.calnelia.husonguser.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.bean.Hotline;
import com.calnelia.husonguser.bean.Message;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.LogUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class SettingActivity extends BaseActivity{
	private static final String TAG = "SettingActivity";
	private Button logout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initTitle(getResources().getString(R.string.setting));
		initBack();
		addOnClickListener(R.id.novice_guide,R.id.contact_us,R.id.suggestion,R.id.about_husong,R.id.app_score,R.id.logout);
		find();
	}
	
	private void find(){
		logout=(Button)findViewById(R.id.logout);
		if(isLogin()){
			logout.setVisibility(View.VISIBLE);
		}else{
			logout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// One intent is shared by the branches that start another screen; the other branches
		// ignore it.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.novice_guide:
			intent.setClass(mContext,NoviceGuideActivity.class);
			startActivity(intent);
			break;
		case R.id.contact_us:
			// The dialog is not opened directly: the hotline is fetched first, and the dialog
			// appears only when the response code is "1000".
			loadData();
			break;
		case R.id.suggestion:
			intent.setClass(mContext,SuggestActivity.class);
			startActivity(intent);
			break;
		case R.id.about_husong:
			intent.setClass(mContext,AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.logout:
			popup_dialog(mContext,"",2);
			break;
		default:
			break;
		}
	}

	/**热线*/
	private void loadData() {
		RequestParams params=new RequestParams();
		params.put("devicenumber",getCode());
		HttpUtil.post("http://www.delivery-app.example/produce.client/sysconfig/phone.htm", params, new TextHttpResponseHandler() {	
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
				LogUtil.e(TAG,"http://www.delivery-app.example/produce.client/sysconfig/phone.htm",throwable);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				LogUtil.i(TAG,data);
				TypeToken<Message<Hotline>> typeToken = new TypeToken<Message<Hotline>>() {};
				Message<Hotline> dataPackage = GSONUtils.fromJson(data, typeToken);
				if(dataPackage.error.error_code.equals("1000")){
					popup_dialog(mContext,dataPackage.object.text,1);
				}else{
					AppToast.toastShortMessage(mContext,dataPackage.error.error);
				}
			}
			// onStart and onFinish are left empty, so no progress dialog is shown during this
			// request.
			@Override
			public void onStart() {
			}		
			@Override
			public void onFinish() {
			}
		});
	}
	
	/**
	 * The context is cast to Activity to read the display, so it must be an Activity; phone is
	 * used only when type is 1.
	 */
	public void popup_dialog(final Context context,final String phone,final int type){
		final Dialog del_dialog = new Dialog(context,R.style.MyDialogStyleTheme);
		del_dialog.setContentView(R.layout.prompt);
		del_dialog.show();
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = del_dialog.getWindow().getAttributes();
		// The dialog width is set to the full display width after the dialog is shown.
		lp.width = display.getWidth();
		del_dialog.getWindow().setAttributes(lp);
		Window window=del_dialog.getWindow();
		TextView prompt_title=(TextView)window.findViewById(R.id.prompt_title);
		// A type other than 1 or 2 leaves the layout's title unchanged and makes confirm do
		// nothing, while cancel still closes the dialog.
		if(type==1){
			prompt_title.setText("是否拨打热线："+phone);
		}else if(type==2){
			prompt_title.setText("是否确认退出登录？");
		}
		Button cancel=(Button)window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				del_dialog.cancel();
			}	
		});
		Button confirm=(Button)window.findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(type==1){
					del_dialog.cancel();
					// ACTION_CALL with a "tel:" URI places the call directly rather than opening
					// the dialer.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
					context.startActivity(intent);
				}else if(type==2){
					// The user is cleared and its null form is serialized into preferences, and
					// commit writes synchronously before finish so the stored login state is
					// already false when the screen closes.
					user=null;
					SharedPreferences.Editor edit=getSharedPreferences("HuSong", MODE_PRIVATE).edit();
					edit.putString("user", GSONUtils.toJson(user));
					edit.putBoolean("is_login",false);
					edit.commit();
					// Result 1003 tells the calling screen that the user logged out.
					setResult(1003);
					del_dialog.dismiss();
					finish();
				}
			}	
		});
	}
}
