/*
 * Drives a two-step password reset by phone number. The code button checks the number's format,
 * then posts it from a worker thread. The reply body is a numeric status that reaches handler,
 * which starts the countdown on success. The confirm button requires all four fields and posts the
 * number, code and both passwords from another worker thread; that reply reaches handlerSure,
 * which finishes the activity on success. init must run before any listener is attached, because
 * it binds the views, the shared HTTP client and the timer the handlers use.
 */
package com.example.smallfarmers;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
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

public class ForgetPassWordActivity extends Activity {

	/**
	 * Two-minute countdown created in init. Only handler starts it, after the server accepts the
	 * code request, and onDestroy cancels it.
	 */
	private TimeCount time;
	ImageButton btnForgetBacking;
	Button btngetVerificationCodeForget; // 获取验证码
	Button btnsignForget; // 确认修改
	/**
	 * Taken from IsTrue.HttpConnectionManager in init and shared by both worker threads.
	 */
	HttpClient httpClient;
	EditText etMemberAccountNumForget,// 忘记密码手机号
			etforgetAccountForget, // 验证码
			etforgetPassWordForget, // 忘记密码新密码
			etforgetRePassWordForget; // 忘记密码再次输入密码
	/**
	 * Result of the last isMobileNum check, set again on each click of the code button.
	 */
	Boolean rightorflase;
	/**
	 * Receives the reply to the confirm request. It is created with the activity on the main
	 * thread, so handleMessage runs there and may show toasts and call finish. msg.obj must be a
	 * plain integer string for parseInt. Codes 1 to 4 each show a toast, and any other number
	 * shows nothing.
	 */
	Handler handlerSure=new Handler(){
		@SuppressWarnings("static-access")
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 291) {
				int num = Integer.parseInt(msg.obj.toString());
				switch (num) {

				case 1:
					Toast.makeText(
							getApplicationContext(),
							"与原密码相同，修改失败", Toast.LENGTH_LONG)
							.show();
					break;
				case 2:
					Toast.makeText(
							getApplicationContext(),
							"修改成功", Toast.LENGTH_LONG)
							.show();
					// Only a successful change closes the screen; the other codes leave the
					// entered fields in place for another try.
					finish();
					break;
				case 3:
					Toast.makeText(
							getApplicationContext(),
							"验证码错误", Toast.LENGTH_LONG)
							.show();
					break;
				case 4:
					Toast.makeText(
							getApplicationContext(),
							"两次提交密码不正确", Toast.LENGTH_LONG)
							.show();
					break;
				}
			} else {
				// Any message other than 291 ends here, such as those sent for a non-200 status or
				// an I/O error.
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
			}
		}

	};
	/**
	 * Receives the reply to the code request. Like handlerSure, it runs on the main thread and
	 * parses the body as an integer.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 291) {
				int num = Integer.parseInt(msg.obj.toString());
				switch (num) {
				case 1:
					Toast.makeText(ForgetPassWordActivity.this, "手机帐号不存在",
							Toast.LENGTH_LONG).show();
					break;

				case 2:
					// The countdown starts only when the server reports the code as sent, so a
					// number the server does not know leaves the button clickable.
					time.start();
					Toast.makeText(ForgetPassWordActivity.this, "已发短信验证码",
							Toast.LENGTH_LONG).show();
					break;

				}
			} else {
				Toast.makeText(ForgetPassWordActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget_pass_word);

		init();

		// 返回上一级
		btnForgetBacking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();

			}
		});

		// 获取验证码
		btngetVerificationCodeForget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取手机号
				String strPhoneNum = etMemberAccountNumForget.getText()
						.toString();

				// 判断手机号是否正确
				rightorflase = isMobileNum(strPhoneNum);

				// Invalid numbers never reach the network, because the request thread starts only
				// after the format check passes.
				if (!rightorflase) {
					Toast.makeText(ForgetPassWordActivity.this, "手机号码输入错误", Toast.LENGTH_LONG)
							.show();
				} else {
					// The request runs off the main thread, and its result comes back only as a
					// handler message, since widgets may be touched only on the main thread.
					new Thread() {
						public void run() {
							try {
								HttpPost httpPost = new HttpPost(
										"http://app.example/Member_forgetpwd.html");

								String strNumOne = etMemberAccountNumForget
										.getText().toString();
								// 封装数据to服务器
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("name",
										strNumOne));
								httpPost.setEntity(new UrlEncodedFormEntity(
										params, "UTF-8"));
								// 发送http请求,获取响应对象
								HttpResponse httpResponse = httpClient
										.execute(httpPost);
								if (httpResponse.getStatusLine()
										.getStatusCode() == 200) {
									String str = EntityUtils
											.toString(httpResponse.getEntity());

									// A what of 291 tells handler that obj holds the response
									// body.
									Message msg = new Message();
									msg.what = 291;
									msg.obj = str;
									handler.sendMessage(msg);
								} else {
									// The entity is consumed so the shared client can release the
									// connection before the failure message is sent.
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

				}

			}
		});
		btnsignForget.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fields are checked in screen order, and only the first empty one is reported.
				// Because of trim, a field holding only spaces counts as empty.
				if ("".equals(etMemberAccountNumForget.getText().toString()				
						.trim())) {
					Toast.makeText(ForgetPassWordActivity.this, "手机号码不能为空", Toast.LENGTH_LONG)
					.show();
				}else if("".equals(etforgetAccountForget.getText().toString()				
						.trim())){
							Toast.makeText(ForgetPassWordActivity.this, "验证码不能为空", Toast.LENGTH_LONG)
							.show();
				}else if("".equals(etforgetPassWordForget.getText().toString()				
						.trim())){
							Toast.makeText(ForgetPassWordActivity.this, "密码不能为空", Toast.LENGTH_LONG)
							.show();
				}else if("".equals(etforgetRePassWordForget.getText().toString()				
						.trim())){
							Toast.makeText(ForgetPassWordActivity.this, "第二次输入密码不能为空", Toast.LENGTH_LONG)
							.show();
				}else if (!"".equals(etMemberAccountNumForget.getText().toString()
						.trim())
						&& !"".equals(etforgetAccountForget.getText()
								.toString().trim())
						&& !"".equals(etforgetPassWordForget.getText()
								.toString().trim())
						&& !"".equals(etforgetRePassWordForget.getText()
								.toString().trim())) {
					
					
					// The client never compares the two passwords itself; a mismatch comes back as
					// reply code 4.
					new Thread() {
				
						public void run() {
							try {
								
								HttpPost httpPost = new HttpPost(
										"https://app.example/Member_forgetpwdpost.html");

								String strOne = etforgetAccountForget
										.getText().toString();
								// 封装数据to服务器
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("name",
										etMemberAccountNumForget
										.getText().toString()));
								params.add(new BasicNameValuePair("yzm",
										strOne));
								params.add(new BasicNameValuePair("loginPWD1",
										etforgetPassWordForget
										.getText().toString()));
								params.add(new BasicNameValuePair("loginPWD2",
										etforgetRePassWordForget
										.getText().toString()));
								httpPost.setEntity(new UrlEncodedFormEntity(
										params, "UTF-8"));
								// 发送http请求,获取响应对象
								HttpResponse httpResponse = httpClient
										.execute(httpPost);
								if (httpResponse.getStatusLine()
										.getStatusCode() == 200) {
									String str = EntityUtils
											.toString(httpResponse.getEntity());

									Message msg = new Message();
									msg.what = 291;
									msg.obj = str;
									// Replies go to handlerSure rather than handler, so confirm
									// codes 1 to 4 are read with their own meanings.
									handlerSure.sendMessage(msg);
								} else {
									EntityUtils.consume(httpResponse.getEntity());
									handlerSure.sendEmptyMessage(0);
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (ClientProtocolException e) {
								e.printStackTrace();
								handlerSure.sendEmptyMessage(0);
							} catch (IOException e) {
								e.printStackTrace();
								handlerSure.sendEmptyMessage(0);
							}
						};
					}.start();
				
				}
				
			}
		});
	}

	/**
	 * 获取验证码后的倒计时器
	 */
	class TimeCount extends CountDownTimer {

		/**
		 * millisInFuture is the total length and countDownInterval the tick period, both in
		 * milliseconds.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the button is relabelled and made clickable again for a new
			// request.
			btngetVerificationCodeForget.setText("重新验证");
			btngetVerificationCodeForget.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Disabling the button on every tick keeps it locked for the whole countdown. The
			// label shows whole seconds left, so 45300 ms becomes 45 by integer division.
			btngetVerificationCodeForget.setClickable(false);
			btngetVerificationCodeForget.setText(millisUntilFinished
					/ 1000
					+ "秒");
		}
	}

	/**
	 * 匹配手机号码
	 * 
	 * @param mobiles
	 *            手机号码
	 * @return 返回匹配结果，true-合法，false-不合法
	 */
	public boolean isMobileNum(String mobiles) {
		// Accepts exactly 11 digits. The prefix is 13, 14, 17 or 18 followed by any digit, or 15
		// followed by any digit except 4, and eight more digits follow. For example, 13800138000
		// matches, while 15412345678 and the 10-digit 1380013800 do not.
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	public void init() {
		btnForgetBacking = (ImageButton) findViewById(R.id.btnforgetBacking); // 返回上一级
		btngetVerificationCodeForget = (Button) findViewById(R.id.btngetVerificationCodeForget); // 获取验证码
		btnsignForget = (Button) findViewById(R.id.btnsignForget); // 确认修改

		
		// 120000 ms in total with 1000 ms ticks gives a two-minute lockout whose label updates
		// once a second.
		time = new TimeCount(120000, 1000);

		httpClient = IsTrue.HttpConnectionManager.getHttpClient();
		etMemberAccountNumForget = (EditText) findViewById(R.id.etMemberAccountNumForget); // 手机号
		etforgetAccountForget = (EditText) findViewById(R.id.etforgetAccountForget); // 验证码
		etforgetPassWordForget = (EditText) findViewById(R.id.etforgetPassWordForget); // 一次密码
		etforgetRePassWordForget = (EditText) findViewById(R.id.etforgetRePassWordForget); // 二次输入密码

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.forget_pass_word, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further onTick and onFinish calls, which would otherwise keep changing
		// the button after the activity is gone.
		time.cancel();
		super.onDestroy();
	}

}
