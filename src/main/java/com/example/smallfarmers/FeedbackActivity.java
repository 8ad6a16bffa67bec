package com.example.smallfarmers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.example.custom.IsTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

//意见反馈
public class FeedbackActivity extends Activity {
	EditText etFeedback;
	HttpClient httpClient;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				switch (Integer.parseInt(msg.obj.toString())) {
				case 1:
					Toast.makeText(FeedbackActivity.this, "反馈失败", Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(FeedbackActivity.this, "反馈成功，谢谢您", Toast.LENGTH_LONG).show();
					finish();
					break;
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		etFeedback = (EditText) findViewById(R.id.etFeedback);
		httpClient = IsTrue.HttpConnectionManager.getHttpClient();
		findViewById(R.id.ibFeedbackBacking).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btnFeedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("".equals(etFeedback.getText().toString().trim())) {
					Toast.makeText(FeedbackActivity.this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					send(etFeedback.getText().toString());
				}
			}
		});
	}

	private void send(final String content) {
		new Thread() {
			public void run() {
				try {
					HttpPost post = new HttpPost("http://farm-service.example/Member_fankui.html");
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("uid", IsTrue.loginid + ""));
					params.add(new BasicNameValuePair("content", content));
					post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = httpClient.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						handler.obtainMessage(291, EntityUtils.toString(response.getEntity())).sendToTarget();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
