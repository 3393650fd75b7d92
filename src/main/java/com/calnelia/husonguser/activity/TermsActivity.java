/*
 * Fetches the registration agreement text once in onCreate and shows it in a single TextView.
 * find() runs before loadData so that content is already set when the response arrives. On a
 * "1000" response, every "</br>" in the text becomes a newline; any other code shows the server's
 * error as a toast, and network failures are only logged.
 */
package com.calnelia.husonguser.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.bean.Message;
import com.calnelia.husonguser.bean.Terms;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.LogUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**用户注册协议*/
public class TermsActivity extends BaseActivity{
	private static final String TAG = "TermsActivity";
	private TextView content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms);
		find();
		initTitle("用户协议");
		initBack();
		loadData();
	}

	private void find(){
		content=(TextView)findViewById(R.id.content);
	}
	
	/**用户注册协议*/
	private void loadData() {
		RequestParams params=new RequestParams();
		params.put("devicenumber",getCode());
		HttpUtil.post("http://www.delivery-app.example/produce.client/sysconfig/user/reg.htm", params, new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
				LogUtil.e(TAG,"http://www.delivery-app.example/produce.client/sysconfig/user/reg.htm",throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				LogUtil.i(TAG,data);
				TypeToken<Message<Terms>> typeToken = new TypeToken<Message<Terms>>() {};
				Message<Terms> dataPackage = GSONUtils.fromJson(data, typeToken);
				if(dataPackage.error.error_code.equals("1000")){
					// TextView shows plain text, so the "</br>" tags are swapped for newline
					// characters to keep the line breaks.
					content.setText(dataPackage.object.text.replace("</br>","\n"));
				}else{
					AppToast.toastShortMessage(mContext,dataPackage.error.error);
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
	
}
