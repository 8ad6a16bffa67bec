/*
 * Runs a two-step sign-up screen. The code button checks the phone number locally, posts it on a
 * background thread, and on a reply of 2 starts a 120-second countdown that locks the button. The
 * sign button requires all five fields to be non-blank, then posts them along with the device's
 * ANDROID_ID. Each worker thread reports to a UI-thread Handler: what 291 carries the body of an
 * HTTP 200, and an empty message 0 covers everything else. On success the login data goes into
 * IsTrue's static fields and MainActivity replaces this screen.
 */
package com.example.smallfarmers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.custom.IsTrue;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class MemberRegistrationActivity extends Activity {
	Button btnSign,btngetVerificationCode,btnUser;
	ImageButton btnBacking;
	EditText etMemberAccount,etMemberPassWord,etMemberRePassWord,etMemberNickname,etMemberAccountnum;
	/**
	 * Countdown that starts only when the server confirms a code was sent; onDestroy cancels it.
	 */
	private TimeCount time;
    /**
     * Result of the last isMobileNum check made by the code button.
     */
    Boolean rightorflase;
    /**
     * Client shared through IsTrue.HttpConnectionManager; init() sets it, and both worker threads
     * use it.
     */
    HttpClient httpClient;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_member_registration);
		// Stores the device's ANDROID_ID in IsTrue.szImei before any request, because the sign-up
		// thread sends it as phonebs; logout in MoreActivity nulls it, so each creation of this
		// screen sets it again.
		IsTrue.szImei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
		// Must run before the listeners below, which dereference the views and fields that init()
		// assigns.
		init();
		btnBacking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btnUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MemberRegistrationActivity.this,UserRegistrationAgreementActivity.class);
				startActivity(intent);
			}
		});
		btnSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in field order and stop at the first blank field, so one tap shows at
				// most one message; trim() makes a field holding only spaces count as blank.
				if ("".equals(etMemberAccountnum.getText().toString().trim())) {
					Toast.makeText(MemberRegistrationActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				}else if ("".equals(etMemberAccount.getText().toString().trim())) {
					Toast.makeText(MemberRegistrationActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				}else if ("".equals(etMemberPassWord.getText().toString().trim())) {
					Toast.makeText(MemberRegistrationActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				}else if ("".equals(etMemberRePassWord.getText().toString().trim())) {
					Toast.makeText(MemberRegistrationActivity.this, "第二次输入密码不能为空", Toast.LENGTH_SHORT).show();
				}else if ("".equals(etMemberNickname.getText().toString().trim())) {
					Toast.makeText(MemberRegistrationActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
				}else {
					Log.d("昵称的名字", ""+etMemberNickname.getText());
					if (!"".equals(etMemberAccountnum.getText().toString().trim()) &&
							!"".equals(etMemberAccount.getText().toString().trim()) &&
							!"".equals(etMemberPassWord.getText().toString().trim()) &&
							!"".equals(etMemberRePassWord.getText().toString().trim()) &&
							!"".equals(etMemberNickname.getText().toString().trim())) {
						// Network I/O runs off the UI thread; results reach the screen only
						// through handlerSign, which shows toasts and starts activities.
						new Thread(){
							public void run() {
								try {
									HttpPost httppost = new HttpPost("https://farm-service.example/Member_register.html");
									String strOne = etMemberAccount.getText().toString();
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("name",etMemberAccountnum.getText().toString()));
									params.add(new BasicNameValuePair("yzm", strOne));
									params.add(new BasicNameValuePair("loginPWD1", etMemberPassWord.getText().toString()));
									params.add(new BasicNameValuePair("loginPWD2", etMemberRePassWord.getText().toString()));
									params.add(new BasicNameValuePair("nic", etMemberNickname.getText().toString()));
									// Sends the ID stored in onCreate.
									params.add(new BasicNameValuePair("phonebs", IsTrue.szImei.toString()));
									// Form is encoded as UTF-8 so that non-ASCII nicknames reach
									// the server intact.
									httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
									HttpResponse response = httpClient.execute(httppost);
									// Only status 200 forwards the body as message 291; any other
									// status, or an I/O failure below, sends what 0, which
									// handlerSign shows as a network failure.
									if (response.getStatusLine().getStatusCode() == 200) {
										String str = EntityUtils.toString(response.getEntity());
										Message msg = new Message();
										msg.what = 291;
										msg.obj = str;
										handlerSign.sendMessage(msg);
									} else {
										// Drains the unused body so the shared client's connection
										// is released before the failure is reported.
										EntityUtils.consume(response.getEntity());
										handlerSign.sendEmptyMessage(0);
									}
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (ClientProtocolException e) {
									e.printStackTrace();
									handlerSign.sendEmptyMessage(0);
								} catch (IOException e) {
									e.printStackTrace();
									handlerSign.sendEmptyMessage(0);
								}
							};
						}.start();
					}
				}
			}
		});
		btngetVerificationCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strPhoneNum =  etMemberAccountnum.getText().toString();
				rightorflase = isMobileNum(strPhoneNum);
				if (!rightorflase) {
					Toast.makeText(MemberRegistrationActivity.this, "手机号码输入错误", Toast.LENGTH_LONG).show();
				}else {
					new Thread(){
						public void run() {
							try {
								// Asks the server whether the number is registered; handler parses
								// the reply body as a bare integer.
								HttpPost httppost = new HttpPost("http://farm-service.example/Member_yzmjc.html");
								String strNumOne = etMemberAccountnum.getText().toString();
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("name", strNumOne));
								httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
								HttpResponse response = httpClient.execute(httppost);
								if (response.getStatusLine().getStatusCode() == 200) {
									String str = EntityUtils.toString(response.getEntity());
									Message msg = new Message();
									msg.what = 291;
									msg.obj = str;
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
						};
					}.start();
				}
			}
		});

		
	}
	/**
	 * Built as a field on the UI thread, so it runs on the main looper and may show toasts and
	 * start activities. It parses the sign-up reply as JSON and branches on num: 1 failure, 2
	 * success, 3 wrong code, 4 account exists, and any other value shows nothing. A missing key or
	 * a non-JSON body raises JSONException, which is only logged.
	 */
	Handler handlerSign = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				String str = msg.obj.toString();
				Log.d("11111111111111111111111111111111",""+str);
				try {
					JSONObject jsonObject = new JSONObject(str);
					Integer num = jsonObject.getInt("num");
					Log.d("222222222222222222",num+"");
					switch (num) {
					case 1:
						Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_LONG).show();
						break;
					case 2:
						Toast.makeText(MemberRegistrationActivity.this, "注册成功", Toast.LENGTH_LONG).show();
						// loginid:数字型的用户ID	 loginzh:字符型的用户名	 name:用户昵称	 img:用户头像地址
						Integer loginid = jsonObject.getInt("loginid");
						String loginzh = jsonObject.getString("loginzh");
						String name = jsonObject.getString("name");
						String img = jsonObject.getString("img");
						// Login data goes into the intent extras and also into IsTrue's static
						// fields, so later screens can read it without this intent; isSign true
						// marks the session as signed in.
						Intent intent = new Intent(MemberRegistrationActivity.this,MainActivity.class);
						intent.putExtra("loginid", loginid);
						intent.putExtra("loginzh", loginzh);
						intent.putExtra("name", name);
						intent.putExtra("img", img);
						IsTrue.isSign = true;
						IsTrue.loginid = loginid;
						IsTrue.loginzh = loginzh;
						IsTrue.name = name;
						IsTrue.img = img;
						IsTrue.ischangeimg = false;
						startActivity(intent);
						// finish() only schedules destruction, so the keyboard code below still
						// runs against a live window.
						MemberRegistrationActivity.this.finish();
						//关闭键盘
						View view = MemberRegistrationActivity.this.getWindow().peekDecorView();
						// peekDecorView returns null when the window's decor has not been created,
						// so the keyboard is hidden only when a view with a window token exists.
						if(view!=null){
							InputMethodManager inputmanger = (InputMethodManager)MemberRegistrationActivity.this.getSystemService(INPUT_METHOD_SERVICE);
							inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
						}
						break;
					case 3:
						Toast.makeText(getApplicationContext(), "验证码不相等", Toast.LENGTH_LONG).show();
						break;
					case 4:
						Toast.makeText(getApplicationContext(), "此账号已经存在", Toast.LENGTH_LONG).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
			}
		};
	};
	/**
	 * Handles the code-request reply on the UI thread, parsing the body as a plain integer. A
	 * reply of 1 means the number is already registered and nothing more happens. A reply of 2
	 * starts the countdown, so the body "2" disables the code button for 120 seconds. Other
	 * integers are ignored, and a non-200 or failed request arrives as what 0.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				switch (Integer.parseInt(msg.obj.toString())) {
				case 1:
					Toast.makeText(MemberRegistrationActivity.this, "手机号已注册", Toast.LENGTH_LONG).show();
					break;
				case 2:
					time.start();
					Toast.makeText(MemberRegistrationActivity.this, "手机号未注册，已发短信验证码", Toast.LENGTH_LONG).show();
					break;
				}
			} else {
				Toast.makeText(MemberRegistrationActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			}
		};
	};
	/**
	 * Binds the views, builds the timer (120000 ms total, 1000 ms ticks) and gets the shared HTTP
	 * client; every listener and both handlers need these fields set first.
	 */
	public void init(){
		btnBacking = (ImageButton) findViewById(R.id.btnMemberBacking);
		btngetVerificationCode = (Button) findViewById(R.id.btngetVerificationCode);
		btnSign = (Button) findViewById(R.id.btnsign);
		etMemberAccountnum = (EditText) findViewById(R.id.etMemberAccountNum);
		etMemberAccount = (EditText) findViewById(R.id.etMemberAccount);
		etMemberPassWord = (EditText) findViewById(R.id.etMemberPassWord);
		etMemberRePassWord = (EditText) findViewById(R.id.etMemberRePassWord);
		etMemberNickname = (EditText) findViewById(R.id.etMemberNickname);
		time = new TimeCount(120000, 1000);
		httpClient = IsTrue.HttpConnectionManager.getHttpClient();
		btnUser = (Button) findViewById(R.id.btnUserMemBer);
	}

	/**
	 * Accepts exactly 11 digits whose first three fall in 130-149, 150-159 except 154, 170-179 or
	 * 180-189. For example, 13812345678 matches, while 15412345678 (excluded third digit),
	 * 1381234567 (ten digits) and an empty string fail.
	 */
	public boolean isMobileNum(String mobiles){  //手机号码正则表达式
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4\\D])|(17[0-9])|(18[0-9]))\\d{8}$");  
		Matcher m = p.matcher(mobiles);  
		return m.matches();  
	}  
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.member_registration, menu);
		return true;
	}
	@Override
	protected void onDestroy() {
		// Stops pending ticks so that onTick and onFinish never touch the button after the
		// activity is gone.
		time.cancel();
		super.onDestroy();
	}
	/**
	 * Drives the code button's lockout; init() sets 120 one-second ticks.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			// Makes the button usable again, with retry text, once the countdown ends.
			btngetVerificationCode.setText("重新验证");
			btngetVerificationCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			// Keeps the button disabled on every tick and shows the whole seconds left; for
			// example, 119500 ms becomes 119 because integer division drops the remainder.
			btngetVerificationCode.setClickable(false);
			btngetVerificationCode.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
