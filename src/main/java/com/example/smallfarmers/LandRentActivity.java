/*
 * Reads tid and bid from the intent, shows bid as the plot number, and on confirm posts the member
 * id with tid. The reply is a bare integer: 1 and 3 show failure toasts, and 2 reopens
 * MainActivity. On success it also sets IsTrue.jumpNum to the plot id, along with several IsTrue
 * flags, then closes.
 */
package com.example.smallfarmers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.example.custom.IsTrue;

//租地：显示土地编号，确认后提交；租到了就回到农场选项卡的这块地
public class LandRentActivity extends Activity {
	// 土地的id
	String tid;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				switch (Integer.parseInt(msg.obj.toString())) {
				case 1:
					Toast.makeText(getApplicationContext(), "租地失败，请登录并确认余额充足", Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(getApplicationContext(), "租地成功", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(LandRentActivity.this, MainActivity.class);
					// The member's details travel as extras as well as staying in IsTrue.
					intent.putExtra("loginid", IsTrue.loginid);
					intent.putExtra("loginzh", IsTrue.loginzh);
					intent.putExtra("name", IsTrue.name);
					intent.putExtra("img", IsTrue.img);
					startActivity(intent);
					// tid must be a decimal integer string here, or parseInt throws. These fields
					// are set in the same handler call as startActivity, so they are in place
					// before the new activity's lifecycle runs on this thread.
					IsTrue.jumpNum = Integer.parseInt(tid);
					IsTrue.isLandJump = true;
					IsTrue.isNotrent = true;
					IsTrue.isNotRent = true;
					IsTrue.jPushInterface = true;
					IsTrue.back = true;
					finish();
					break;
				case 3:
					Toast.makeText(getApplicationContext(), "该土地已经被租了", Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_land_rent);
		tid = getIntent().getStringExtra("tid");
		((TextView) findViewById(R.id.tvLandRentNum)).setText("编号：" + getIntent().getStringExtra("bid"));
		findViewById(R.id.ibLandRentBacking).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btnLandRent).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IsTrue.HttpConnectionManager.post("http://farmland.example/List_farmzu.html", handler,
						"uid", IsTrue.loginid + "", "tid", tid);
			}
		});
	}
}
