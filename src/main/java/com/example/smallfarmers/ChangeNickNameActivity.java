/*
 * Lets the logged-in user submit a new nickname. A button click checks the field, shows a progress
 * dialog, and posts the uid from IsTrue.loginid and the typed name on a background thread through
 * the shared HttpClient. The worker never touches views itself. It hands either the response body
 * (what 291) or a failure (what 0) to handler on the main thread. Handler closes the dialog and
 * reads a JSON object whose "num" picks failure (1) or success (2); on success it copies the
 * server's "name" into IsTrue.name and closes the screen.
 */
package com.example.smallfarmers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.custom.IsTrue;
import com.example.custom.ResDialog;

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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNickNameActivity extends Activity {
	ImageButton ibbacking;
	HttpClient httpClient;
	EditText etNickName;
	Button btnChangenickname;
	ResDialog dialog ;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. dialog is
	 * always assigned before the worker starts, so the dismiss calls have a dialog to close.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 291) {
				dialog.dismiss();
				String result = msg.obj.toString();
				try {
					JSONObject object = new JSONObject(result);
					// "num" is turned into text and then parsed, so both {"num":"2"} and {"num":2}
					// reach case 2. Any other value shows no toast, although the dialog has
					// already been dismissed.
					switch (Integer.parseInt(object.get("num").toString())) {
					case 1:
						Toast.makeText(ChangeNickNameActivity.this, "昵称修改失败", Toast.LENGTH_LONG).show();
						break;
						
					case 2:
						Toast.makeText(ChangeNickNameActivity.this, "昵称修改成功", Toast.LENGTH_LONG).show();
						// Stored in shared static state, so screens that read IsTrue.name get the
						// server's value after this activity finishes.
						IsTrue.name = object.get("name").toString();
						finish();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				dialog.dismiss();
				Toast.makeText(ChangeNickNameActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_nick_name);
		init();
		ibbacking.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The back button sets the shared IsTrue.isError flag before closing. The success
				// path closes without touching it.
				IsTrue.isError = true;
				finish();
			}
		});
		
		btnChangenickname.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Trimming applies only to this check. A blank "  " is rejected, but " Bob " is
				// sent with its spaces, because the request reads the field again without
				// trimming.
				if("".equals(etNickName.getText().toString().trim())){
					Toast.makeText(ChangeNickNameActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
				}else {
					dialog = new ResDialog(ChangeNickNameActivity.this, R.style.MyDialog, "修改中··", R.drawable.loads);
					dialog.show();
					new Thread(){
						@Override
						public void run() {
							try {
								HttpPost post = new HttpPost("http://farm-api.example/Member_editnic.html");
								List<NameValuePair> values = new ArrayList<NameValuePair>();
								values.add(new BasicNameValuePair("uid", IsTrue.loginid+""));
								values.add(new BasicNameValuePair("name", etNickName.getText().toString()));
								post.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
								HttpResponse response = httpClient.execute(post);
								// Only a 200 body is passed on. For any other status the entity is
								// consumed so the shared client can reuse the connection, and
								// failure is reported.
								if (response.getStatusLine().getStatusCode() == 200) {
									String result = EntityUtils.toString(response.getEntity());
									Message msg = new Message();
									msg.what = 291;
									msg.obj = result;
									handler.sendMessage(msg);
								} else {
									EntityUtils.consume(response.getEntity());
									handler.sendEmptyMessage(0);
								}
							
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (ClientProtocolException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(0);
							} catch (IOException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(0);
							}
						}
					}.start();
				}
			}
		});
	}
	public void init(){
		ibbacking = (ImageButton) findViewById(R.id.btnChangenickBacking);
		etNickName=(EditText) findViewById(R.id.etChangenickname);
		// init must run before the listeners are attached, since the click code uses these views
		// and httpClient.
		httpClient = IsTrue.HttpConnectionManager.getHttpClient();
		btnChangenickname=(Button) findViewById(R.id.btnChangenickname);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change_nick_name, menu);
		return true;
	}

}
