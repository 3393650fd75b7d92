package com.calnelia.husonguser.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.calnelia.husonguser.R;

public class AboutActivity extends BaseActivity{
     private TextView version;
     private TextView content;
     private TextView copyright;
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.about);
 		find();
 		initTitle("关于呼送");
 		initBack();
 	}
 
	private void find(){
		version=(TextView)findViewById(R.id.version);
		content=(TextView)findViewById(R.id.content);
		 copyright=(TextView)findViewById(R.id.copyright);
		 version.setText("V"+getVersion());
		 content.setText("呼送是一款为时间宝贵的人，打理生活琐事的懒人神器");
		 copyright.setText("Copyright@2015 HuSong.All Rights Reserved");
	}
	
	
	
	@Override
	public String getVersion() {
		// Stays empty if the package lookup throws, so the version label then reads just "V".
		String strVerName="";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			strVerName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strVerName;
	}
}
