/*
 * Shows a splash screen while checking for a newer app version, then opens MainActivity. onCreate
 * reads the installed versionCode and posts an empty form on a background thread. A successful
 * response goes through the handler to the main thread. If the server's number is higher,
 * UpdateManager takes over. Otherwise, or when the request or parsing fails, a thread runs run(),
 * which waits two seconds and then opens MainActivity. Tapping the logo layout opens MainActivity
 * at once.
 */
package com.example.smallfarmers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.example.custom.IsTrue;
import com.example.custom.UpdateManager;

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

/**
 * Implementing Runnable lets every fallback path start the delayed hand-off with new
 * Thread(LogoActivity.this).
 */
public class LogoActivity extends Activity implements Runnable{
	LinearLayout ll_logo;
	/**
	 * nownum is the installed versionCode (0 if the lookup failed), and newnum is parsed from the
	 * server's "bben" field.
	 */
	int nownum,newnum;
	HttpClient httpClient;
	 private UpdateManager mUpdateManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.logo);
		// init must run before the thread starts, because the thread uses httpClient.
		init();
		 nownum=getVersion();
		 new Thread(){
				public void run() {
					try {
						HttpPost httppost = new HttpPost("https://farm-api.example/Arts_banben.html");
						List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					
						UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,"UTF-8");
					     httppost.setEntity(p_entity);
					     HttpResponse response = httpClient.execute(httppost);
					     	
					     // Only a 200 body is handed on. Any other status reads the entity to its
					     // end and falls through to the delayed start.
					     if(response.getStatusLine().getStatusCode()==200){
					    	 
								String infoResult = EntityUtils.toString(response.getEntity());
								// The raw body travels as obj, tagged with what 291, the only
								// value handleMessage acts on.
								Message msg=new Message();
								msg.what=291;
								msg.obj=infoResult;
								handler.sendMessage(msg);
								
					     }else{
					    	 EntityUtils.consume(response.getEntity());
					    	 new Thread(LogoActivity.this).start();
					     }
									
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						new Thread(LogoActivity.this).start();
					} catch (IOException e) {
						e.printStackTrace();
						new Thread(LogoActivity.this).start();
					}
				};

			}.start();
		ll_logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent menuIntent = new Intent(LogoActivity.this, MainActivity.class);
				startActivity(menuIntent);
				LogoActivity.this.finish();
				}
		});
	}
	private void init() {
		httpClient=IsTrue.HttpConnectionManager.getHttpClient();
		ll_logo=(LinearLayout) findViewById(R.id.ll_logo);
	}
	
	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there.
	 */
	Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			if(msg.what==291){
				String str=msg.obj.toString();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(str);
					// If bben is "12" and nownum is 11, the update branch runs. "11" takes the
					// delayed path. A missing or non-numeric field throws NumberFormatException,
					// which the catch also sends down the delayed path.
					newnum=Integer.parseInt(jsonObject.optString("bben").toString());
					// This branch does not start run(), so moving on to MainActivity is left to
					// whatever UpdateManager does.
					if (newnum > nownum) {
						String strapk=jsonObject.optString("apk").toString();
						mUpdateManager = new UpdateManager(LogoActivity.this, strapk);
						
						mUpdateManager.checkUpdateInfo();
						
					}else{
						new Thread(LogoActivity.this).start();
					}
				} catch (JSONException | NumberFormatException e) {
					
					e.printStackTrace();
					new Thread(LogoActivity.this).start();
				}
				
			}
			
			
		}
	};
	/**
	 * Returns 0 when the package lookup throws, so any positive server number then counts as
	 * newer.
	 */
	public int getVersion() {
		int x=0;
		try {
			 PackageManager manager = this.getPackageManager();
			 PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			 
			 x=info.versionCode;
		     //返回版本号
		} catch (Exception e) {
		 e.printStackTrace();
		}
		return x;
		}
	@Override
	protected void onPause() {

		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}
	@Override
	public void run() {
		try {
			// An interruption only cuts the two-second wait short, and the activity change still
			// happens.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			
			e.printStackTrace();
		}
		
		// Runs on the worker thread, so startActivity and finish are called from off the main
		// thread.
		Intent menuIntent = new Intent(LogoActivity.this, MainActivity.class);
		startActivity(menuIntent);
		LogoActivity.this.finish();
		
	}
}
