/*
 * Posts non-blank feedback with the member id, then reads the reply body as a bare integer. A
 * reply of 1 shows a failure toast and keeps the screen; 2 thanks the user and closes it.
 */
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

//意见反馈
public class FeedbackActivity extends Activity {
	EditText etFeedback;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				// Any code other than 1 or 2 leaves the screen unchanged with no message.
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
		findViewById(R.id.ibFeedbackBacking).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btnFeedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The blank check uses trimmed text, so three spaces are rejected, but a valid
				// entry is sent untrimmed.
				if ("".equals(etFeedback.getText().toString().trim())) {
					Toast.makeText(FeedbackActivity.this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					IsTrue.HttpConnectionManager.post("http://farm-service.example/Member_fankui.html", handler,
							"uid", IsTrue.loginid + "", "content", etFeedback.getText().toString());
				}
			}
		});
	}
}
