/*
 * Shows a privacy page. onCreate binds the views and the shared HTTP client through init, then a
 * background thread posts an empty form to a fixed article address. A 200 reply's body is passed
 * to handler as message 0x123 on the main thread. There its JSON "name" becomes the heading and
 * the WebView loads a second fixed page. Other statuses and the caught exceptions only print a
 * stack trace, so the heading stays as the layout set it.
 */
package com.example.smallfarmers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.custom.IsTrue;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacySettingsActivity extends Activity {
	ImageButton ibBacking;
	WebView tvShow;
	TextView tvHead;
	HttpClient httpClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_privacy_settings);
		// init must run before the listener and the thread below, since both use fields it fills,
		// and the thread needs httpClient.
		init();

		ibBacking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		new Thread() {
			public void run() {

				try {

					HttpPost httpPost = new HttpPost(
							"http://smallfarmers.example/Article_yis.html");
					// The form has no pairs, so the POST body is empty; only the address selects
					// the content.
					List<NameValuePair> parms = new ArrayList<NameValuePair>();
					httpPost.setEntity(new UrlEncodedFormEntity(parms, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String str = EntityUtils.toString(httpResponse
								.getEntity());
						Message msg = new Message();
						msg.what = 0x123;
						msg.obj = str;
						handler.sendMessage(msg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Built when the activity is constructed on the main thread, so its messages are handled there
	 * and it may touch views that the worker thread must not.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0x123) {
				String str = msg.obj.toString();
				try {
					JSONObject jobject = new JSONObject(str);
					// getString throws JSONException when "name" is absent, and that also skips
					// the page load on the next line.
					tvHead.setText(jobject.getString("name"));
					tvShow.loadUrl("http://smallfarmers.example/Arts_yis.html");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	public void init() {
		ibBacking = (ImageButton) findViewById(R.id.ibFeedBackingPrivacySettings);
		tvShow = (WebView) findViewById(R.id.tvPrivacySettingsShow);
		tvHead = (TextView) findViewById(R.id.tvPrivacySettingsHead);
		httpClient = IsTrue.HttpConnectionManager.getHttpClient();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.privacy_settings, menu);
		return true;
	}
}
