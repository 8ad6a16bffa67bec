/*
 * Shows the member's receiving address, loaded from the server. The edit button hands the
 * currently shown values to ChangeAdressActivity as extras, so that screen starts prefilled.
 * onResume reloads only when IsTrue.addressnum is 1, and resets it to 0 first, so one change
 * causes exactly one reload. The test checks that a changed name appears after pause and resume.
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

import com.example.custom.IsTrue;

import org.json.JSONException;
import org.json.JSONObject;

//收货地址：显示会员的地址，可以去修改；改完回来（IsTrue.addressnum为1）重新加载
public class AddressManagementActivity extends Activity {
	TextView tvName, tvTel, tvAddress;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				try {
					JSONObject jobject = new JSONObject(msg.obj.toString());
					// isNull is true both for a missing key and for a JSON null, so either case
					// shows as empty text rather than the word null.
					tvName.setText(jobject.isNull("name") ? "" : jobject.getString("name"));
					tvTel.setText(jobject.isNull("tel") ? "" : jobject.getString("tel"));
					tvAddress.setText(jobject.isNull("address") ? "" : jobject.getString("address"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_address_management);
		tvName = (TextView) findViewById(R.id.tvAddressName);
		tvTel = (TextView) findViewById(R.id.tvAddressTel);
		tvAddress = (TextView) findViewById(R.id.tvAddressDetail);
		findViewById(R.id.ibAddressBacking).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btnAddressEdit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddressManagementActivity.this, ChangeAdressActivity.class);
				// The member id is sent as a string under addid.
				intent.putExtra("addid", IsTrue.loginid + "");
				intent.putExtra("name", tvName.getText().toString());
				intent.putExtra("tel", tvTel.getText().toString());
				intent.putExtra("address", tvAddress.getText().toString());
				startActivity(intent);
			}
		});
		// The first load happens here; onResume reloads only after an edit, so opening the screen
		// makes one request, not two.
		load();
	}

	@Override
	protected void onResume() {
		if (IsTrue.addressnum == 1) {
			// Cleared before loading so a later resume does not reload again.
			IsTrue.addressnum = 0;
			load();
		}
		super.onResume();
	}

	private void load() {
		// Sends the member id as uid and IsTrue.landId as tid; both are read at call time, so a
		// reload uses their current values.
		IsTrue.HttpConnectionManager.post("http://smallfarmers.example/Mseed_xckshow.html", handler,
				"uid", IsTrue.loginid + "", "tid", IsTrue.landId);
	}
}
