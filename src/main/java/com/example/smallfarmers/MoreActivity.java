/*
 * Shows the "more" screen. init() binds the rows and buttons, then onCreate wires each row to open
 * another screen or the dialer and fills the version label from the package's versionName. The
 * logout button resets the session kept in IsTrue's static fields to signed-out values and stops
 * JPush before closing, so screens opened later see no signed-in user.
 */
package com.example.smallfarmers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.custom.IsTrue;

public class MoreActivity extends Activity {
	ImageButton ibBacking;
	View rlFeedback,rlAboutOur,rlPrivacySettings,rlServiceHotline,rlVersionNumber;
	Button btnLogOut;
	TextView tvVersionNumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more);
		init();
		btnLogOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = getLayoutInflater();
				View rootView = inflater.inflate(R.layout.activity_main, null);
				FragmentTabHost mTabHost = (FragmentTabHost) rootView.findViewById(android.R.id.tabhost);
				mTabHost.setCurrentTab(4);
				// Push calls run in a fixed order: resume first, then clear tags by calling
				// setTags with null tags and alias, and stopPush only after the session fields are
				// reset.
				JPushInterface.resumePush(MoreActivity.this);
				/**
				 * 手机识别码
				 */
				IsTrue.szImei = null;
				JPushInterface.setTags(MoreActivity.this, null, null);
				// Session fields return to signed-out defaults: not signed in, loginid 0, no
				// account or nickname, and position and jump state zeroed; img is set to the text
				// "null", not a null reference.
				IsTrue.isSign = false;
				IsTrue.position = 0;
				IsTrue.isLandJump = false;
				IsTrue.isNotrent = false;
				IsTrue.jumpNum = 0;
				//跳转的值
				IsTrue.landId = null;
				//			 loginid:数字型的用户ID	 loginzh:字符型的用户名
				IsTrue.loginid = 0;
				IsTrue.loginzh = null;
				//							 name:用户昵称  img:用户头像地址
				IsTrue.name = null;
				IsTrue.img= "null";
				IsTrue.i = 1;
				IsTrue.ischangeimg = false;
				JPushInterface.stopPush(MoreActivity.this);
				finish();
			}
		});
		ibBacking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sets IsTrue.isError before closing; the logout path leaves this flag untouched.
				IsTrue.isError = true;
				finish();
			}
		});
		rlFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MoreActivity.this,FeedbackActivity.class);
				startActivity(intent);
			}
		});
		rlAboutOur.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this,AboutOurActivity.class);
				startActivity(intent);
			}
		});
		rlPrivacySettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MoreActivity.this,PrivacySettingsActivity.class);
				startActivity(intent);
			}
		});
		rlServiceHotline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in and leaves placing the
				// call to the user, so no call permission is needed.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:0285550100"));  
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				startActivity(intent); 
			}
		});
		// Filled once at creation; the label gets null if getVersion's package lookup fails.
		tvVersionNumber.setText(getVersion());
		rlVersionNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});
	}
	public void init(){
		ibBacking = (ImageButton) findViewById(R.id.ibMoreBacking);
		rlFeedback = (RelativeLayout) findViewById(R.id.rlFeedback);
		rlAboutOur = (RelativeLayout) findViewById(R.id.rlAboutOur);
		rlPrivacySettings = (RelativeLayout) findViewById(R.id.rlPrivacySettings);
		btnLogOut = (Button) findViewById(R.id.btnLogOut);
		rlServiceHotline = (RelativeLayout) findViewById(R.id.rlServiceHotline);
		tvVersionNumber = (TextView) findViewById(R.id.tvVersionNumber);
		rlVersionNumber = (RelativeLayout) findViewById(R.id.rlVersionNumber);
	}
	/**
	 * Reads versionName of this app's own package with flags 0; any exception is logged and yields
	 * null instead of propagating.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.more, menu);
		return true;
	}
}
