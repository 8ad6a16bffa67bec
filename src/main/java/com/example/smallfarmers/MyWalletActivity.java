/*
 * Shows the logged-in user's wallet: a balance line and a scrolling list of consumption records,
 * both fetched by HTTP POST with the user's uid. chushihua fetches the first page on a background
 * thread and posts the JSON to handler, which rebuilds list, fills the balance and attaches
 * baseAdapter. Scrolling to the last row calls loadRemnantListItem, which fetches the next page
 * and hands it to handlers to append. count and loading are shared between those two paths and are
 * only touched on the main thread. init must run before any request, because both handlers and the
 * adapter use list and httpClient.
 */
package com.example.smallfarmers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.custom.IsTrue;
import com.example.custom.ResDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends Activity {
	ListView lvMywallet;
	ImageButton ibBacking;
	HttpClient httpClient;
	BaseAdapter baseAdapter;
	/**
	 * Rows shared by both handlers and the adapter; each map holds msg, rmb, ctime and zmoney from
	 * one JSON record.
	 */
	List<Map<String, Object>> list;
	/**
	 * Last page requested by loadRemnantListItem; it is reset to 0 whenever the first page is
	 * fetched again.
	 */
	int count = 0;
	// 加载更多的请求还没有回来
	boolean loading;
	Button btnRecharge;
	TextView tvAmountofmoney;

	/**
	 * Caches a row's three TextViews in the row's tag, so a recycled row skips findViewById.
	 */
	public final class ViewHolder {
		public TextView tvhead;
		public TextView tvtime;
		public TextView tvmoney;
	}

	/**
	 * Receives the first-page result on the main thread; what 291 carries the response body and
	 * any other value means the request failed.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 291){
				// The loading dialog is dismissed on both branches, so any message from chushihua
				// ends the wait.
				dialog.dismiss();
				String str = msg.obj.toString();
				Log.d("33333333333333333333333333333333344",str);
				try {
					JSONArray jsonArray = new JSONArray(str);
					// Replaces rather than clears the list; the adapter reads the list field on
					// every call, so it sees the new rows.
					list = new ArrayList<Map<String,Object>>();
					for(int i = 0;i < jsonArray.length();i++){
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("msg", jsonObject.optString("msg"));
						map.put("rmb", jsonObject.optDouble("rmb"));
						map.put("ctime", jsonObject.optString("ctime"));
						map.put("zmoney", jsonObject.optDouble("zmoney"));
						list.add(map);
					}
					// The first record decides the list's visibility: a msg of "als" hides the
					// whole list.
					if(list.get(0).get("msg").toString().equals("als")){
						lvMywallet.setVisibility(View.GONE);
					}else {
						lvMywallet.setVisibility(View.VISIBLE);
					}
					// The balance comes from the first record only; for example a zmoney of 12.5
					// is shown as "12.5元".
					tvAmountofmoney.setText(list.get(0).get("zmoney").toString()+"元");
					lvMywallet.setAdapter(baseAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				dialog.dismiss();
				Toast.makeText(MyWalletActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
	ResDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_wallet);
		init();
		count = 0;
		ibBacking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sets the shared IsTrue.isError flag before closing this screen.
				IsTrue.isError = true;
				MyWalletActivity.this.finish();
				
				}
			});
		
		// Reads the list field at call time, so it works with the list that handler swaps in.
		baseAdapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup arg2) {
				ViewHolder viewHolder = null;
				if(convertView == null){

					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(MyWalletActivity.this).inflate(R.layout.lsitview_mywallet, null);
			  		viewHolder.tvhead = (TextView) convertView.findViewById(R.id.tvlsitmywallethead);
			  		viewHolder.tvtime = (TextView) convertView.findViewById(R.id.tvlsitmywallettime);
			  		viewHolder.tvmoney = (TextView) convertView.findViewById(R.id.tvlsitmywalletmoney);
			  		
					convertView.setTag(viewHolder);
				}else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				
				viewHolder.tvhead.setText(list.get(position).get("msg").toString());
				viewHolder.tvtime.setText(list.get(position).get("ctime").toString());
				// rmb is stored through optDouble, so a record without it shows as "￥NaN".
				viewHolder.tvmoney.setText("￥"+list.get(position).get("rmb").toString());
				return convertView;

			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return list.size();
			}
		};
		// Shown until handler receives the first-page result.
		dialog = new ResDialog(this, R.style.MyDialog,
				"努力加载中", R.drawable.loads);
		dialog.show();
		// client端，获取我的钱包的消费信息
		chushihua();
		lvMywallet.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// Loads more only once scrolling stops on the last row; for example, with 10 rows,
				// the last visible position must be 9.
				if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& arg0.getLastVisiblePosition() == arg0.getCount() - 1) {
					loadRemnantListItem();
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
		lvMywallet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				View view0 = MyWalletActivity.this.getLayoutInflater()
						.inflate(R.layout.activity_my_wallet, null);
				if (view0 == arg1) {
					loadRemnantListItem();
					lvMywallet.setSelection(arg2 - 1);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		btnRecharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				  // Opens GoMoneyActivity; when the user comes back, onResume reloads the first
				  // page.
				  Intent intent=new Intent(MyWalletActivity.this,GoMoneyActivity.class);
				  startActivity(intent);
			}});
	}

	/**
	 * Posts the uid to the record endpoint on a new thread, because the blocking execute call
	 * cannot run on the main thread. The body goes to handler as message 291; a non-200 status or
	 * an I/O error sends an empty message 0.
	 */
	private void chushihua(){
		new Thread() {
			public void run() {
				try {
					HttpPost httpPost = new HttpPost(
							"http://farm-server.example/Member_userxf.html");
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Concatenating with "" turns loginid into the string form of the field.
					params.add(new BasicNameValuePair("uid", ""
							+ IsTrue.loginid));
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String json = EntityUtils
								.toString(httpResponse.getEntity());
						Message msg = new Message();
						msg.what = 291;
						msg.obj = json;
						handler.sendMessage(msg);
					} else {
						// Reads the unused body to the end, so the shared client can reuse the
						// connection.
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
	private void loadRemnantListItem() {
		// Lets only one page request run at a time; handlers clears the flag when the reply
		// arrives.
		if (loading) {
			return;
		}
		loading = true;
		// The page number is fixed before the thread starts. For example, count 0 becomes page 1,
		// and if that page fails handlers sets count back to 0, so the next scroll asks for page 1
		// again.
		final int page = ++count;
		new Thread() {
			public void run() {
				try {
					HttpPost httpPost = new HttpPost(
							"http://farm-server.example/Member_userxflist.html");
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("uid", ""
							+ IsTrue.loginid));
					params.add(new BasicNameValuePair("page", ""
							+ page));
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					
					HttpResponse httpResponse = httpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String json = EntityUtils
								.toString(httpResponse.getEntity());
						Message msg = new Message();
						msg.what = 291;
						msg.obj = json;
						handlers.sendMessage(msg);
					} else {
						EntityUtils.consume(httpResponse.getEntity());
						// The failed page number travels in arg1, so handlers can tell whether
						// count still points at it.
						handlers.obtainMessage(0, page, 0).sendToTarget();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handlers.obtainMessage(0, page, 0).sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
					handlers.obtainMessage(0, page, 0).sendToTarget();
				}
			};
		}.start();
	}

	/**
	 * Receives the reply for the next page on the main thread and appends its records to the list
	 * rather than replacing it.
	 */
	Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared before the reply is parsed, so a reply that fails to parse still allows the
			// next load.
			loading = false;
			if (msg.what == 291) {
				String json = msg.obj.toString();
				Log.d("33333333333333333333333333333333344", json);
				try {
					JSONArray jsonArray = new JSONArray(json);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("msg", jsonObject.optString("msg"));
						map.put("rmb", jsonObject.optDouble("rmb"));
						map.put("ctime", jsonObject.optString("ctime"));
						map.put("zmoney", jsonObject.optDouble("zmoney"));
						list.add(map);
					}
					// Makes the ListView call getCount again and draw the appended rows.
					baseAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// 这一页没拿到，下次再要这一页
				if (count == msg.arg1) {
					// This is skipped when a first-page reload has reset count in the meantime,
					// because count no longer matches the failed page.
					count--;
				}
				Toast.makeText(MyWalletActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
	public void init() {
		ibBacking = (ImageButton) findViewById(R.id.ibMyWalletBacking);
		lvMywallet = (ListView) findViewById(R.id.lvRecordsOfConsumption);
		// All requests from this screen go through this shared client.
		httpClient = IsTrue.HttpConnectionManager.getHttpClient();
		list = new ArrayList<Map<String, Object>>();
		btnRecharge=(Button)findViewById(R.id.btnRecharge);
		tvAmountofmoney = (TextView) findViewById(R.id.tvAmountofmoney);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_wallet, menu);
		return true;
	}
	@Override
	protected void onResume() {
		// Paging starts again from page 1, because chushihua replaces the rows that were appended
		// before.
		count = 0;
		chushihua();
		super.onResume();
	}

}
