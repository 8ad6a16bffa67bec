/*
 * Lists the lands for the seed id passed in the starting intent, and lets the user plant that seed
 * on one of them. onCreate starts a thread that posts uid and sid. handler turns the JSON array
 * reply into maps in list, then attaches baseAdapter to the ListView. Tapping a row starts a
 * second thread that posts uid, sid and that row's tid, and handlerTijiao shows the server's reply
 * code as a toast.
 */
package com.example.smallfarmers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.custom.IsTrue;
import com.lidroid.xutils.BitmapUtils;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 未出租土地
 */
public class NotRentLandActivity extends Activity {


	ImageButton ibbacking; // 返回按钮
	ListView lv;
	HttpClient httpClient; // 网络对象
	/**
	 * The seed id from the id extra, sent as sid in both requests.
	 */
	String seedId;
	List<Map<String, Object>> list;
	/**
	 * Scratch field. A new map is made for each array element, so no two entries in list share
	 * one.
	 */
	Map<String, Object> map;
	BaseAdapter baseAdapter;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Example: the reply [{"tid":5,"fimg":"a.jpg","bid":12,"sid":"3"}] gives one row
			// showing 12, with its image loaded from IsTrue.imgAddress plus a.jpg; tapping that
			// row posts tid 5.
			if (msg.what == 0x123) {
				String str = msg.obj.toString();

				try {
					JSONArray jsonArray = new JSONArray(str);
					for (int i = 0; i < jsonArray.length(); i++) {
						// tid and bid must be JSON integers, and fimg and sid must be present.
						// Otherwise getInt or getString throws, the adapter is never attached, and
						// the list stays empty.
						JSONObject temp = (JSONObject) jsonArray.get(i);
						map = new HashMap<String, Object>();
						map.put("tid", temp.getInt("tid"));
						map.put("fimg", temp.getString("fimg"));
						map.put("bid", temp.getInt("bid"));
						map.put("sid", temp.getString("sid"));
						list.add(map);
					}
					// Attached only after list is filled, so getCount sees the full count.
					lv.setAdapter(baseAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_not_rent_land);
		init();
		ibbacking.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NotRentLandActivity.this.finish();

			}
		});

		// getItem returns null and getItemId returns 0; getView reads list by position instead.
		baseAdapter = new BaseAdapter() {

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				ViewHolder viewHolder = null;
				// A recycled row keeps its ViewHolder in its tag, so the child views are looked up
				// only when a row is first inflated.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(
							NotRentLandActivity.this).inflate(
							R.layout.listviewnotrentland, null);
					viewHolder.iv = (ImageView) convertView
							.findViewById(R.id.ivlistnotrentland);
					viewHolder.num = (TextView) convertView
							.findViewById(R.id.tvlistnotrentland);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// 显示图片
				BitmapUtils bitmapUtils = new BitmapUtils(
						NotRentLandActivity.this);
				bitmapUtils.display(viewHolder.iv, IsTrue.imgAddress
						+ list.get(position).get("fimg").toString());
				viewHolder.num.setText(list.get(position).get("bid").toString());
				// The listener is set again on every bind, so a recycled row posts the tid of its
				// current position.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						new Thread() {
							public void run() {
								HttpPost post = new HttpPost("http://farm-server.example/Mseed_seedzh.html");
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								// loginid and the row's tid are turned into text by concatenating
								// an empty string.
								params.add(new BasicNameValuePair("uid",IsTrue.loginid + ""));
								params.add(new BasicNameValuePair("sid",seedId));
								params.add(new BasicNameValuePair("tid",list.get(position)
												.get("tid") + ""));
								try {
									post.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
									HttpResponse response = httpClient.execute(post);
									if (response.getStatusLine().getStatusCode() == 200) {
										String str = EntityUtils.toString(response.getEntity());
										Message msg = new Message();
										msg.what = 0x123;
										msg.obj = str;
										handlerTijiao.sendMessage(msg);
									} else {
										EntityUtils.consume(response.getEntity());
										handlerTijiao.sendEmptyMessage(0);
									}
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (ClientProtocolException e) {
									e.printStackTrace();
									handlerTijiao.sendEmptyMessage(0);
								} catch (IOException e) {
									e.printStackTrace();
									handlerTijiao.sendEmptyMessage(0);
								}
							};
						}.start();
					}
				});
				return convertView;
			}
		};
		// Needs seedId, which init() sets first. On a non-200 status or an I/O error 0 is posted,
		// and the list stays empty.
		new Thread() {
			public void run() {
				try {
					HttpPost post = new HttpPost("http://farm-server.example/Mseed_tudimanage.html");
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("uid", IsTrue.loginid + ""));
					params.add(new BasicNameValuePair("sid",seedId));
					post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					HttpResponse response = httpClient.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						String str = EntityUtils.toString(response.getEntity());
						Message msg = new Message();
						msg.what = 0x123;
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

	

	// 初始化
	public void init() {
		ibbacking = (ImageButton) findViewById(R.id.ibNotRenland); // 返回按钮
		lv = (ListView) findViewById(R.id.lvNotRenland);
		httpClient = IsTrue.HttpConnectionManager.getHttpClient(); // 网络对象
		seedId = getIntent().getStringExtra("id");
		list = new ArrayList<Map<String, Object>>();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.not_rent_land, menu);
		return true;
	}

	/**
	 * Holds the two child views of one row and is stored as that row's tag.
	 */
	public final class ViewHolder {
		public ImageView iv;
		public TextView num;
	}




	/**
	 * Kept separate from handler so the planting reply is never parsed as a land list; message 0
	 * means the request itself failed.
	 */
	Handler handlerTijiao = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0x123) {
				String str = msg.obj.toString();
				Log.d("11111111111111111111111111111111", str + "");
				// Reply codes: 2 means success, 1 failure, and 3 that the land already has a crop.
				// Any other integer shows nothing; a failed request comes as message 0.
				switch (Integer.parseInt(str)) {
				case 2:
					// 种植成功
					Toast.makeText(getApplicationContext(), "种植成功", Toast.LENGTH_LONG).show();
					break;
				case 1:
					// 种植失败
					Toast.makeText(getApplicationContext(), "种植失败", Toast.LENGTH_LONG).show();
					break;
				case 3:
					// 该土地已经种植了作物
					Toast.makeText(getApplicationContext(), "该土地已经种植了作物", Toast.LENGTH_LONG).show();
					break;
				}
			} else {
				Toast.makeText(getApplicationContext(), "种植失败，网络连接失败", Toast.LENGTH_LONG).show();
			}
		};
	};
}
