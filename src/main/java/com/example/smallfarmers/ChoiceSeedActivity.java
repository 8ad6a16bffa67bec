/*
 * Shows the seeds available for one plot and plants the chosen one. init reads the plot id from
 * the "id" intent extra. onCreate then posts uid and that tid on a worker thread, and handler
 * fills list with name/time/sid maps from the returned JSON array before attaching baseAdapter.
 * Tapping a row asks for confirmation, then a second worker posts uid, tid and the row's sid and
 * sends the plain-text reply to handlerTijiao. A reply of 2 reopens MainActivity with the login
 * fields from IsTrue and sets several IsTrue flags. Both workers send what 291 with the body on a
 * 200 response and what 0 otherwise.
 */
package com.example.smallfarmers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class ChoiceSeedActivity extends Activity {
	ListView lvChoice;
	ImageButton ibBacking;
	BaseAdapter baseAdapter;
	HttpClient httpClient;
	/**
	 * Rows built by handler. Each map holds "name", "time" and "sid" strings. The list is created
	 * in init, so getCount never sees null.
	 */
	List<Map<String, Object>> list;
	Map<String, Object> map;
	ResDialog dialog;
	/**
	 * Plot id sent as tid in both requests. It is parsed with Integer.parseInt on successful
	 * planting, so it must be numeric text by then.
	 */
	String addressId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choice_seed);
		// Must come before the adapter and the loading thread, since both read httpClient, list
		// and addressId.
		init();
		baseAdapter = new BaseAdapter() {

			@Override
			public View getView(final int position, View convertView, ViewGroup arg2) {
				// Holder pattern: a newly inflated row keeps its two TextViews in its tag, so a
				// recycled convertView skips findViewById.
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(ChoiceSeedActivity.this)
							.inflate(R.layout.lsitview_choice, null);
					viewHolder.tvOne = (TextView) convertView.findViewById(R.id.tvChoicelistViewOne);
					viewHolder.tvTwo = (TextView) convertView.findViewById(R.id.tvChoicelistViewTwo);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// Concatenating with "" turns a missing key into the text "null" instead of
				// throwing.
				viewHolder.tvOne.setText(list.get(position).get("name")+"");
				viewHolder.tvTwo.setText(list.get(position).get("time")+"");
				// The listener is replaced on every bind, so a recycled row's click uses the
				// position it currently shows.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(ChoiceSeedActivity.this)
								.setTitle("提示")
								.setMessage("是否播种："+list.get(position).get("name"))
								.setPositiveButton("确定",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int whichButton) {
												new Thread() {
													public void run() {
														HttpPost post = new HttpPost(
																"http://farm-api.example/Mseed_seedzh.html");
														List<NameValuePair> values = new ArrayList<NameValuePair>();
														values.add(new BasicNameValuePair("uid", IsTrue.loginid+""));
														values.add(new BasicNameValuePair("tid",addressId));
														// sid comes from the tapped row through the captured
														// final position.
														values.add(new BasicNameValuePair("sid",list.get(position).get("sid")+""));
														try {
															post.setEntity(new UrlEncodedFormEntity(values,
																	"UTF-8"));
															HttpResponse response = httpClient.execute(post);
															if (response.getStatusLine().getStatusCode() == 200) {
																String str = EntityUtils.toString(response.getEntity());
																Message msg = new Message();
																msg.what = 291;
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
													}
												}.start();
												// The activity finishes as soon as the thread starts
												// and does not wait for the reply. handlerTijiao
												// still receives the message because it belongs to
												// the main thread's looper. Its toasts use the
												// application context, so they still appear.
												ChoiceSeedActivity.this.finish();
											}
										})
								.setNegativeButton("取消",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int whichButton) {
											}
										}).show();
					}
				});
				return convertView;
			}

			@Override
			public long getItemId(int arg0) {
				return arg0;
			}

			@Override
			public Object getItem(int arg0) {
				// Returns the position itself, not the row map; getView reads list directly.
				return arg0;
			}

			@Override
			public int getCount() {
				return list.size();
			}
		};
		ibBacking.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The dialog is created before the thread starts, so handler always has one to dismiss.
		dialog = new ResDialog(ChoiceSeedActivity.this, R.style.MyDialog,"努力加载中", R.drawable.loads);
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				HttpPost post = new HttpPost("http://farm-api.example/Mseed_seedck.html");
				List<NameValuePair> values = new ArrayList<NameValuePair>();
				values.add(new BasicNameValuePair("uid", IsTrue.loginid+""));
				values.add(new BasicNameValuePair("tid",addressId));
				Log.d("11111111111111111111111111111111", "1111111111111111111111111111");
				try {
					post.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
					HttpResponse response = httpClient.execute(post);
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

			}
		}.start();

	}
	
	/**
	 * Runs on the main thread, where list and the ListView may be changed safely.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 291) {
				dialog.dismiss();
				Log.d("1546574987987491321", "56+46546546546546");
				try {
					String str=msg.obj.toString();
					JSONArray array = new JSONArray(str);
					// Each element must be an object with "name", "time" and "sid". A missing key
					// throws JSONException. Rows from earlier elements stay in list, but the
					// adapter is never attached, so nothing is shown and the error toast appears.
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = (JSONObject) array.get(i);
						map = new HashMap<String, Object>();
						map.put("name", json.getString("name"));
						map.put("time", json.getString("time"));
						map.put("sid", json.getString("sid"));
						list.add(map);
					}
					// The adapter is attached only after every row is added, so the first layout
					// sees the full count.
					lvChoice.setAdapter(baseAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_LONG).show();
				}
			} else {
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
			}
		};
	};
	Handler handlerTijiao=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 291) {
				String str=msg.obj.toString();
				Log.d("11111111111111111111111111111111", str+"");
				// This reply is a bare number, not JSON: 1 means failure, 2 means success, and 3
				// means the plot is already planted. Other numbers produce no toast.
				switch (Integer.parseInt(str)) {
				case 1:
					Toast.makeText(getApplicationContext(), "种植失败", Toast.LENGTH_LONG).show();
					break;
					
				case 2:
					Toast.makeText(getApplicationContext(), "种植成功", Toast.LENGTH_LONG).show();
					// The login details are passed as extras from the shared IsTrue state.
					Intent intent = new Intent(ChoiceSeedActivity.this, MainActivity.class);
					intent.putExtra("loginid", IsTrue.loginid);
					intent.putExtra("loginzh", IsTrue.loginzh);
					intent.putExtra("name", IsTrue.name);
					intent.putExtra("img", IsTrue.img);
					startActivity(intent);
					// A plot id of "12" gives jumpNum 12. These flags are set in the same
					// main-thread callback as startActivity, so they are in place before the new
					// activity's lifecycle runs later on that thread.
					IsTrue.jumpNum=Integer.parseInt(addressId);
					IsTrue.isLandJump=true;
					IsTrue.isNotrent=true;
					IsTrue.isNotRent=true;
					IsTrue.jPushInterface=true;
					IsTrue.back=true;
					finish();
					break;
					
				case 3:
					Toast.makeText(getApplicationContext(), "该土地已经种植了作物", Toast.LENGTH_LONG).show();
					break;
				}
			} else {
				// Reached for what 0: a non-200 status or an I/O or protocol error in the planting
				// request.
				Toast.makeText(getApplicationContext(), "种植失败，网络连接失败", Toast.LENGTH_LONG).show();
			}
		};
	};
	public void init() {
		lvChoice=(ListView) findViewById(R.id.lvChoice);
		ibBacking=(ImageButton) findViewById(R.id.ibChoiceBacking);
		httpClient = IsTrue.HttpConnectionManager.getHttpClient();
		list=new ArrayList<Map<String, Object>>();
		// Read once here; the loading request and every planting request reuse it.
		addressId=getIntent().getStringExtra("id");
		Log.d("11111111111111111111111111111111111111111111", addressId);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.choice_seed, menu);
		return true;
	}
	/**
	 * Holds one row's two TextViews and is stored as the row view's tag.
	 */
	public final class ViewHolder {
		public TextView tvOne;
		public TextView tvTwo;
	}
}
