/*
 * Edits one delivery address and sends it to the server. init reads the address id, name, phone
 * and address from the intent and pre-fills the three fields. The submit button checks that none
 * of them is blank, then POSTs them from a background thread. The handler reads the reply as an
 * integer code: 2 means success and closes the screen, 1 shows a failure message, and any
 * transport failure arrives as message 0.
 */
package com.example.smallfarmers;

import android.app.Activity;
import android.content.Intent;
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

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ChangeAdressActivity extends Activity {
	ImageButton ibbacking;
	EditText etname,phoneNum,adress;
	Button btnChangeAdress;
	HttpClient httpClient;
	/**
	 * Parsed from the addid extra in init and sent back as decimal text, so the server sees the
	 * same id it handed out.
	 */
	int AddressId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_adress);
		init();
		ibbacking.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ChangeAdressActivity.this.finish();
			}
		});
		btnChangeAdress.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each blank field gets its own toast, so several toasts can be queued by a single
				// click.
				if("".equals(etname.getText().toString().trim())){
					 Toast.makeText(ChangeAdressActivity.this, "收货人不能为空", Toast.LENGTH_SHORT).show();
				 }
				if("".equals(phoneNum.getText().toString().trim())){
					 Toast.makeText(ChangeAdressActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				 }
				if("".equals(adress.getText().toString().trim())){
					 Toast.makeText(ChangeAdressActivity.this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
				 }
				
				// The request is sent only when all three fields are non-blank after trimming, but
				// the values sent are the untrimmed texts.
				if(!"".equals(etname.getText().toString().trim())&&!"".equals(phoneNum.getText().toString().trim())&&!"".equals(adress.getText().toString().trim())){
					new Thread(){
						public void run(){
							try {
								HttpPost httpPost = new HttpPost("http://farm-service.example/Member_addeditpost.html");
								// NameValuePair,封装请求的键值对
								List<NameValuePair> list = new ArrayList<NameValuePair>();
								// The id is turned back into text with +"", giving, for example,
								// 42 → "42".
								list.add(new BasicNameValuePair("addid",AddressId+""));
								list.add(new BasicNameValuePair("uname",etname.getText().toString()));
								list.add(new BasicNameValuePair("utel",phoneNum.getText().toString()));
								list.add(new BasicNameValuePair("uadd",adress.getText().toString()));
								// 设置编码UTF-8
								HttpEntity httpEntity = new UrlEncodedFormEntity(list,"UTF-8");
								// 放入请求对象里面
								httpPost.setEntity(httpEntity);
								// 执行Post请求
								HttpResponse httpResponse = httpClient.execute(httpPost);
								// 判断请求状态返回值 200表示成功
								if (httpResponse.getStatusLine().getStatusCode() == 200) {
									// On status 200 the whole body is passed on with code 291 to
									// be parsed as a result code on the main thread.
									String re = EntityUtils.toString(httpResponse.getEntity());
									// 从服务器获取到数据发送到主线程show会话
									Message message = new Message();
									message.what = 291;
									message.obj = re;
									handler.sendMessage(message);
								} else {
									// The body is consumed so the connection can be released, then
									// code 0 reports a failure.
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
						}
					}.start();
				}
			}
		});
	}
	public void init(){
		ibbacking=(ImageButton) this.findViewById(R.id.ibChangeAdressBacking);
		etname=(EditText) this.findViewById(R.id.etChangeAdressConsigneeAdd);
		phoneNum=(EditText) this.findViewById(R.id.etChangeAdressPhonenumberAdd);
		adress=(EditText) this.findViewById(R.id.etChangeAdresstvDetailedAddressAdd);
		btnChangeAdress=(Button) this.findViewById(R.id.btnChangeAdress);
		Intent intent=this.getIntent();
		// The addid extra must be a decimal integer string; parseInt throws on anything else,
		// including a missing extra.
		AddressId=Integer.parseInt(intent.getStringExtra("addid"));
		etname.setText(intent.getStringExtra("name"));
		phoneNum.setText(intent.getStringExtra("tel"));
		adress.setText(intent.getStringExtra("address"));
		//获取连接
		httpClient=IsTrue.HttpConnectionManager.getHttpClient();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change_adress, menu);
		return true;
	}
	/**
	 * Created on the main thread, so the toasts and finish run on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 修改收货地址的结果
			if (msg.what == 291) {
				String reString = msg.obj.toString();
				// The body is expected to be a bare integer; codes other than 1 and 2 produce no
				// feedback.
				int i=Integer.parseInt(reString);
				switch (i) {
				case 1:
					Toast.makeText(ChangeAdressActivity.this, "修改失败", Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(ChangeAdressActivity.this, "修改成功", Toast.LENGTH_LONG).show();
					// IsTrue.addressnum is set to 1 before this screen closes.
					IsTrue.addressnum=1;
					ChangeAdressActivity.this.finish();
					break;
				}
			}else{
				// Reached for code 0, that is a non-200 status or an I/O error on the request
				// thread.
				Toast.makeText(ChangeAdressActivity.this, "修改失败，网络连接失败", Toast.LENGTH_LONG).show();
			}

		};
	};
}
