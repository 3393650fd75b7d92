/*
 * Shows the user's saved addresses as rows with name, phone and address text, each with an edit
 * icon and a delete icon. Edit starts AddressEditActivity for a result and passes it the row's
 * AddressList. Delete opens a full-width confirmation dialog. On confirm, loadData posts the
 * device code and address id. A success response removes the item from the shared list and redraws
 * it. The host BaseActivity's progress dialog stays up while the request runs. The constructor
 * casts the context to BaseActivity, so the adapter can only live inside one.
 */
package com.calnelia.husonguser.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnelia.husonguser.R;
import com.calnelia.husonguser.activity.AddressEditActivity;
import com.calnelia.husonguser.activity.BaseActivity;
import com.calnelia.husonguser.adapter.base.BaseListAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;
import com.calnelia.husonguser.bean.AddressList;
import com.calnelia.husonguser.bean.ErrorInfo;
import com.calnelia.husonguser.util.AppToast;
import com.calnelia.husonguser.util.GSONUtils;
import com.calnelia.husonguser.util.HttpUtil;
import com.calnelia.husonguser.util.LogUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class AddressListAdapter extends BaseListAdapter<AddressList> {
	private final static String TAG ="AddressListAdapter";
	/**
	 * Host activity, used to start the edit screen for a result and to reach its device code and
	 * progress dialog.
	 */
	private BaseActivity activity;
	public AddressListAdapter(Context context, List<AddressList> msgList) {
		super(context, msgList);
		// Throws ClassCastException if the context is not a BaseActivity.
		activity = (BaseActivity) context;
	}

	private View createViewByType() {
		return mInflater.inflate(R.layout.address_item, null);
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row, so convertView is not reused and setData binds every row
		// from scratch.
		View inflate = null;
		final AddressList item = list.get(position);
		if (inflate == null) {
			inflate = createViewByType();
		}
		setData(item, inflate, position);
		return inflate;
	}

	/**
	 * Fills the row's text views from the item and attaches the edit and delete click handlers,
	 * which capture the final item.
	 */
	private void setData(final AddressList item, View convertView, int position) {
		TextView username = ViewHolder.get(convertView, R.id.username);
		TextView phone = ViewHolder.get(convertView, R.id.phone);
		TextView address = ViewHolder.get(convertView, R.id.address);
		ImageView edit_img = ViewHolder.get(convertView, R.id.edit_img);
		ImageView delete_img = ViewHolder.get(convertView, R.id.delete_img);
		username.setText(item.name);
		phone.setText(item.telephone);
		address.setText(item.text);
		edit_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, AddressEditActivity.class);
				intent.putExtra("type", 2);
				// The whole item goes in as an extra, which putExtra only accepts if AddressList
				// is Serializable or Parcelable.
				intent.putExtra("addrInfo", item);
				// The result comes back to the host activity's onActivityResult under request code
				// 1002, not to this adapter.
				activity.startActivityForResult(intent, 1002);
			}
		});
		delete_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog del_dialog = new Dialog(mContext, R.style.MyDialogStyleTheme);
				del_dialog.setContentView(R.layout.prompt);
				del_dialog.show();
				// Stretches the shown dialog to the full display width by rewriting its window
				// attributes. This needs mContext to be an Activity.
				WindowManager windowManager = ((Activity) mContext).getWindowManager();
    			Display display = windowManager.getDefaultDisplay();
    			WindowManager.LayoutParams lp = del_dialog.getWindow().getAttributes();
    			lp.width = display.getWidth();
    			del_dialog.getWindow().setAttributes(lp);
    			Window window = del_dialog.getWindow();
    			// The buttons are found through the dialog's window because the prompt layout is
    			// its content view.
    			Button cancel = (Button) window.findViewById(R.id.cancel);
    			cancel.setOnClickListener(new OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					del_dialog.cancel();
    				}
    			});
    			Button confirm = (Button) window.findViewById(R.id.confirm);
    			confirm.setOnClickListener(new OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					// Closes the confirmation first, then sends the delete request for this
    					// row's item.
    					del_dialog.cancel();
    					loadData(item);
    				}
    			});
			}
		});
	}
	
	/**
	 * Posts devicenumber and addressid to the delete endpoint. The list only changes inside
	 * onSuccess.
	 */
	private void loadData(final AddressList item){
		RequestParams params = new RequestParams();
		params.put("devicenumber",activity.getCode());
		params.put("addressid",item.addressid);
		HttpUtil.post("http://www.courier-app.example/produce.client/commaddress/delete/id.htm", params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] header,
							String data, Throwable throwable) {
						// A failed request is only logged, so the row stays in the list and the
						// user gets no message.
						LogUtil.e(TAG, "http://www.courier-app.example/produce.client/commaddress/delete/id.htm", throwable);
					}

					@Override
					public void onStart() {
						// Paired with onFinish, which the async-http handler calls after success
						// or failure, so the progress dialog is always dismissed.
						activity.dialog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] header,
							String data) {
						LogUtil.i(TAG, data);
						TypeToken<ErrorInfo> token=new TypeToken<ErrorInfo>(){};
						ErrorInfo dataPackage=GSONUtils.fromJson(data,token);
						// Only error_code "1000" counts as success. Any other code shows the
						// server's error text and leaves the list unchanged.
						if(dataPackage.error_code.equals("1000")){
							AppToast.toastShortMessage(mContext, "地址删除成功");
							// Removes the item by equals from the list shared with the base
							// adapter, then redraws the rows.
							list.remove(item);
							notifyDataSetChanged();
						} else{
							AppToast.toastShortMessage(mContext,dataPackage.error);
						}
					}

					@Override
					public void onFinish() {
						activity.dialog.dismiss();
					}
				});
	}
}
