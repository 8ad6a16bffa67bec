/*
 * Displays one page of text with a back button. The text comes from pageText(), which subclasses
 * such as AboutOurActivity override to show other strings in the same layout.
 */
package com.example.smallfarmers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

//用户注册协议：一页文字和返回按钮
public class UserRegistrationAgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_page);
		((TextView) findViewById(R.id.tvPage)).setText(pageText());
		findViewById(R.id.ibPageBacking).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Called from onCreate after setContentView, so an override may use resources and the package
	 * manager but not fields set later.
	 */
	protected String pageText() {
		return getString(R.string.agreement);
	}
}
