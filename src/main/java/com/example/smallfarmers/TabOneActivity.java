/*
 * Lets the user harvest a plot. onCreate binds the views, then a worker thread posts the user id
 * and IsTrue.landId, and handler fills the allowed count and the address block from the JSON
 * reply. The plus and minus buttons move currentNum within 1..maxNum, and the radio buttons set
 * yesOrNo to 1, showing llYes, or 2, showing the date row rlNo. The finish button confirms in a
 * dialog, then finishover posts the choice and handlerFinsh acts on the numeric reply code.
 * IsTrue.tabOnenum carries the trip to the address screen across onResume.
 */
package com.example.smallfarmers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.custom.IsTrue;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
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

public class TabOneActivity extends Activity {
	/**
	 * Count sent as cheng; the buttons keep it between 1 and maxNum, and handler resets it to
	 * maxNum when the reply arrives.
	 */
	int currentNum = 1;
	/**
	 * Upper bound taken from the reply field scshu; it is 0 until that reply arrives, so the plus
	 * button does nothing before then.
	 */
	int maxNum = 0;
	/**
	 * 1 when rbYes is chosen and 2 for rbNo; it picks the confirm dialog, is sent as issong, and a
	 * value of 2 also adds stime.
	 */
	int yesOrNo = 1;
	Button btnjia, btnjian, btntabOneAddaddress, btnfinsh;
	TextView tvshowNum, tvPhone, tvAddress, tvname, tvcaishouTime;
	RelativeLayout rltabOneAddress, rlNo;
	HttpClient httpClient;
	RadioButton rbYes, rbNo;
	LinearLayout llYes;

	@Override
	protected void onResume() {
		// Set to 1 by the add-address button. On returning from that screen, this activity is
		// replaced by HarvestActivity, and the flag is cleared so this happens once.
		if (IsTrue.tabOnenum == 1) {
			Intent intent = new Intent(TabOneActivity.this,
					HarvestActivity.class);
			startActivity(intent);
			IsTrue.tabOnenum = 0;
			finish();
		}
		super.onResume();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_one);
		init();
		btnfinsh.setClickable(true);
		btnjia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With maxNum 5, a press at 5 is ignored; at 4 the count becomes 5 and the text
				// updates.
				if (currentNum < maxNum) {
					tvshowNum.setText((currentNum += 1) + "");
				}
			}
		});

		btnjian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentNum > 1) {
					tvshowNum.setText((currentNum -= 1) + "");
				}
			}
		});

		// Network work runs off the main thread, and the results go to handler. A non-200 reply or
		// an I/O failure sends message 0, which shows the network-failure toast.
		new Thread() {
			public void run() {

				try {

					HttpPost httpPost = new HttpPost(
							"http://smallfarmers.example/Mseed_xckshow.html");
					List<NameValuePair> parms = new ArrayList<NameValuePair>();
					parms.add(new BasicNameValuePair("uid", IsTrue.loginid + ""));
					parms.add(new BasicNameValuePair("tid", IsTrue.landId));
					httpPost.setEntity(new UrlEncodedFormEntity(parms, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String str = EntityUtils.toString(httpResponse
								.getEntity());
						Message msg = new Message();
						msg.what = 0x123;
						msg.obj = str;
						handler.sendMessage(msg);
					} else {
						EntityUtils.consume(httpResponse.getEntity());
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
			};
		}.start();

		btnfinsh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (yesOrNo == 1) {
					new AlertDialog.Builder(TabOneActivity.this)
							.setTitle("提示")
							.setMessage("配送将根据您的地址酌情收取一定费用")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// finishover starts its own thread, so finish() closes
											// the screen before the reply comes; handlerFinsh
											// still receives the reply on the main looper
											// afterward.
											finishover();
											// Stops a second tap from sending another harvest
											// request while the screen closes.
											btnfinsh.setClickable(false);
											finish();
										}

									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

										}
									})

							.show();
				} else {
					new AlertDialog.Builder(TabOneActivity.this)
							.setTitle("提示")
							.setMessage("是否代收?")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											finishover();
											btnfinsh.setClickable(false);
											finish();
										}

									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

										}
									})

							.show();
				}

			}
		});

		rbYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				yesOrNo = 1;
				rlNo.setVisibility(View.GONE);
				llYes.setVisibility(View.VISIBLE);
			}
		});

		rbNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				yesOrNo = 2;
				rlNo.setVisibility(View.VISIBLE);
				llYes.setVisibility(View.GONE);
			}
		});

		rlNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Uses the managed dialog API; onCreateDialog builds the date picker for
				// DATE_DIALOG_ID.
				showDialog(DATE_DIALOG_ID);
			}
		});

		// Seeds the picker fields and tvcaishouTime with today, so stime has a value even if no
		// date is picked.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		updateDisplay();

		btntabOneAddaddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TabOneActivity.this,
						AddressManagementActivity.class);
				// The flag is raised before leaving so that onResume reacts on return.
				IsTrue.tabOnenum = 1;
				startActivity(intent);
			}
		});
	}

	private void finishover() {
		new Thread() {
			public void run() {

				try {

					HttpPost httpPost = new HttpPost(
							"http://smallfarmers.example/Mseed_xck.html");
					List<NameValuePair> parms = new ArrayList<NameValuePair>();
					parms.add(new BasicNameValuePair("uid", IsTrue.loginid + ""));
					parms.add(new BasicNameValuePair("tid", IsTrue.landId));
					parms.add(new BasicNameValuePair("zbs", 1 + ""));
					// stime is sent only for the second choice, the one that shows the date row.
					if (yesOrNo == 2) {
						parms.add(new BasicNameValuePair("stime", tvcaishouTime
								.getText().toString()));
					}
					// Read from the displayed text; after each button press or reply it holds the
					// same number as currentNum.
					parms.add(new BasicNameValuePair("cheng", tvshowNum
							.getText().toString()));
					parms.add(new BasicNameValuePair("issong", yesOrNo + ""));
					httpPost.setEntity(new UrlEncodedFormEntity(parms, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String str = EntityUtils.toString(httpResponse
								.getEntity());
						Message msg = new Message();
						msg.what = 0x123;
						msg.obj = str;
						handlerFinsh.sendMessage(msg);
					} else {
						EntityUtils.consume(httpResponse.getEntity());
						handlerFinsh.sendEmptyMessage(0);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handlerFinsh.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
					handlerFinsh.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	Handler handlerFinsh = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0x123) {
				Log.d("11111111111111111111111", msg.obj.toString());
				// The reply body must be a bare integer. Codes 3 and 2 close the screen, 1 only
				// shows a toast, and any other number does nothing.
				switch (Integer.parseInt(msg.obj.toString())) {
				case 3:
					Toast.makeText(TabOneActivity.this, "收成小于-1或得等于0",
							Toast.LENGTH_LONG).show();
					finish();
					break;
				case 2:
					Toast.makeText(TabOneActivity.this, "收割成功",
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(TabOneActivity.this,
							MainActivity.class);
					intent.putExtra("loginid", IsTrue.loginid);
					intent.putExtra("loginzh", IsTrue.loginzh);
					intent.putExtra("name", IsTrue.name);
					intent.putExtra("img", IsTrue.img);
					startActivity(intent);
					// landId is a string, so it is parsed into jumpNum and stored alongside the
					// flags below before this screen closes.
					IsTrue.jumpNum = Integer.parseInt(IsTrue.landId);
					IsTrue.isLandJump = true;
					IsTrue.isNotrent = true;
					IsTrue.isNotRent = true;
					IsTrue.jPushInterface = true;
					IsTrue.back = true;
					finish();
					break;
				case 1:
					Toast.makeText(TabOneActivity.this, "收割失败",
							Toast.LENGTH_LONG).show();
					break;
				}

			} else {
				Toast.makeText(TabOneActivity.this, "收割失败，网络连接失败",
						Toast.LENGTH_LONG).show();
			}
		};
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 0x123 carries the reply; 0 means the fetch failed.
			if (msg.what == 0x123) {
				String str = msg.obj.toString();
				Log.d("1", str);
				try {
					JSONObject jobject = new JSONObject(str);

					tvshowNum.setText("1");
					// optInt yields 0 when scshu is missing or not numeric, which leaves the count
					// at 0 with both buttons inert.
					maxNum = jobject.optInt("scshu");
					tvshowNum.setText(maxNum + "");
					Log.d("22222222222222222222222222", maxNum + "");
					currentNum = maxNum;
					// transformation returns the same text.
					String strname = transformation(jobject.optString("name"));
					String strPhone = jobject.optString("tel");
					String strAddress = transformation(jobject
							.optString("address"));
					// optString gives the text "null" for a JSON null, so if any of the three
					// fields is null the address block is hidden.
					if (strname.equals("null") || strPhone.equals("null")
							|| strAddress.equals("null")) {
						rltabOneAddress.setVisibility(View.GONE);

					} else {
						rltabOneAddress.setVisibility(View.VISIBLE);
						tvPhone.setText(strPhone);
						tvAddress.setText(strAddress);
						tvname.setText(strname);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(TabOneActivity.this, "网络连接失败",
						Toast.LENGTH_LONG).show();
			}

		};
	};

	/**
	 * The only id that onCreateDialog turns into a dialog; any other id yields null.
	 */
	static final int DATE_DIALOG_ID = 0;
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * Formats year-month-day with a trailing space, and the same text is later sent as stime. For
	 * example, mMonth 0 with mDay 7 ends in "-1-7 ".
	 */
	private void updateDisplay() {
		tvcaishouTime.setText(new StringBuilder().append(mYear).append("-")
				.append(mMonth + 1)// Calendar months start at 0
				.append("-").append(mDay).append(" "));

	}

	/**
	 * Stores the picked date and refreshes the text. The managed dialog is created once and then
	 * reused, so the fields seed it only on the first opening.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}

	/**
	 * Must run before any listener or thread in onCreate, because they use these fields.
	 * httpClient comes from the shared manager in IsTrue.
	 */
	public void init() {
		btnjia = (Button) findViewById(R.id.btnAddNum);
		btnjian = (Button) findViewById(R.id.tbnMinus);
		tvshowNum = (TextView) findViewById(R.id.tvShowNumcai);
		btntabOneAddaddress = (Button) findViewById(R.id.btntabOneAddaddress);
		rltabOneAddress = (RelativeLayout) findViewById(R.id.rltabOneAddress);
		httpClient = IsTrue.HttpConnectionManager.getHttpClient();
		tvname = (TextView) findViewById(R.id.tvheadcai);
		tvPhone = (TextView) findViewById(R.id.tvPhoneNumcai);
		tvAddress = (TextView) findViewById(R.id.tvAddresscai);
		btnfinsh = (Button) findViewById(R.id.btnFinshcai);
		rbYes = (RadioButton) findViewById(R.id.trueOne);
		rbNo = (RadioButton) findViewById(R.id.flaseOne);
		llYes = (LinearLayout) findViewById(R.id.llYes);
		rlNo = (RelativeLayout) findViewById(R.id.rlNo);
		tvcaishouTime = (TextView) findViewById(R.id.tvcaishouTime);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tab_one, menu);
		return true;
	}

	/**
	 * Copies each char into a new array and builds a string from it, so the result equals s. s
	 * must not be null, and optString supplies non-null text.
	 */
	public String transformation(String s) {
		char cs[] = s.toCharArray();
		char result[] = new char[cs.length];

		for (int i = 0; i < cs.length; i++) {
			result[i] = cs[i];
		}
		String str = new String(result);
		return str;
	}
}
