/*
 * Shows harvest records for the user in IsTrue.loginid in a pull-to-refresh list, and lets a row
 * whose states value is "2" open HarvestActivity for its land. onCreate wires the views, builds
 * the row adapter and calls chushihua, whose background POST comes back through handler; handler
 * rebuilds listHarvest from the "shoucheng" array and attaches the adapter. Pulling down waits two
 * seconds, resets countHarvest and reruns chushihua. Pulling up waits two seconds and calls
 * loadRemnantListItemHarvest, whose reply handlerHarvest appends to the same list. The list,
 * mapHarvest and countHarvest are only changed on the main thread; worker threads only build
 * requests and post messages.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.custom.IsTrue;
import com.example.custom.ResDialog;
import com.example.list.XListView;
import com.lidroid.xutils.BitmapUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class MoreHarvestActivity extends Activity  implements XListView.IXListViewListener{

	XListView lv;
	/**
	 * Rows for the adapter, one map per record with the keys simg, seed, zsc, tid, states and
	 * rtimes. handler replaces the whole list on each full load, while handlerHarvest appends to
	 * whichever list is current.
	 */
	List<Map<String, Object>> listHarvest;
	/**
	 * Scratch slot shared by both parsers; each record gets a fresh map before it is added, so no
	 * two rows share one map.
	 */
	Map<String, Object> mapHarvest;
	HttpClient httpClient;
	ResDialog dialog;
	/**
	 * Last page requested by load-more, with 0 meaning only the full load is shown. It rises
	 * before each request and drops by one when that same page fails.
	 */
	int countHarvest=0;
	ImageButton ibbacking;
	BaseAdapter baseAdapterHarvest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_harvest);
		countHarvest=0;
		// init must run first: it finds ibbacking, used on the next line, and sets the httpClient
		// and empty list that chushihua and getCount rely on.
		init();
		ibbacking.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		baseAdapterHarvest=new BaseAdapter() {
			
			@Override
			public View getView(final int position, View v, ViewGroup arg2) {
				// A new row is inflated on every call and the recycled view v is ignored, so each
				// row also gets its own BitmapUtils below.
				View rl=LayoutInflater.from(MoreHarvestActivity.this).inflate(R.layout.harvest, null);
				Button btn=(Button) rl.findViewById(R.id.btnHarvest);
				// Only states "1" and "2" set a label; any other value keeps the label from the
				// layout.
				if(listHarvest.get(position).get("states").toString().equals("1")){
					btn.setText("已自收");
				}else if (listHarvest.get(position).get("states").toString().equals("2")) {
					btn.setText("操作");
				}
				
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Button btns = (Button)v;
						// The label, not the data, decides the action: only a row labelled "操作",
						// which states "2" sets, opens HarvestActivity.
						if ((btns.getText().toString()).equals("操作")) {
							Intent intent = new Intent(MoreHarvestActivity.this, HarvestActivity.class);
							// The land id reaches HarvestActivity through the static
							// IsTrue.landId, not the intent, so it is set before startActivity.
							// tid was stored as an Integer, hence toString.
							IsTrue.landId=listHarvest.get(position).get("tid").toString();
							startActivity(intent);
						}
					}
				});
				ImageView iv=(ImageView) rl.findViewById(R.id.ivharvest);
				TextView tvSpecies=(TextView) rl.findViewById(R.id.tvHarvest);
				TextView tvSurplus=(TextView) rl.findViewById(R.id.tvHarvest1);
				TextView tvTime=(TextView) rl.findViewById(R.id.tvHarvestTime);
				BitmapUtils bitmapUtils = new BitmapUtils(MoreHarvestActivity.this);
				// Every key read here exists, because the parsers call getString or getInt, which
				// throw on a missing key before the map is added.
				bitmapUtils.display(iv, IsTrue.imgAddress+listHarvest.get(position).get("simg").toString());
				tvSpecies.setText(listHarvest.get(position).get("seed").toString());
				tvSurplus.setText(listHarvest.get(position).get("zsc").toString());
				tvTime.setText(listHarvest.get(position).get("rtimes").toString());
				return rl;
			}
			
			@Override
			public long getItemId(int arg0) {
				return 0;
			}
			
			@Override
			public Object getItem(int arg0) {
				return null;
			}
			
			@Override
			public int getCount() {
				// Reads the field on each call, so the list that handler swaps in is seen without
				// building a new adapter.
				return listHarvest.size();
			}
		};
		chushihua();
	}
	
	/**
	 * Full reload: shows a new loading dialog and starts one background POST carrying uid. The
	 * dialog is dismissed in handler when the result message arrives.
	 */
	public void chushihua(){
		dialog = new ResDialog(MoreHarvestActivity.this,
				R.style.MyDialog, "努力加载中",
				R.drawable.loads);
		dialog.show();
		// The request runs off the UI thread. A 200 response is posted back as 291; any other
		// status or a failed request posts 0, which closes the dialog and tells the user.
		new Thread() {
			public void run() {
				HttpResponse httpResponse = null;
				HttpPost httpPost = new HttpPost(
						"http://farm.example/Mseed_smanage.html");
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					Log.d("2222222222222222222222222", "" + IsTrue.loginid);
					params.add(new BasicNameValuePair("uid", ""
							+ IsTrue.loginid));
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					// The client comes from IsTrue.HttpConnectionManager and is also used by the
					// load-more thread.
					httpResponse = httpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strs = EntityUtils.toString(httpResponse
								.getEntity());
						Message msg = new Message();
						msg.what = 291;
						msg.obj = strs;
						handler.sendMessage(msg);
					} else {
						// The body of a non-200 reply is consumed so the shared client can release
						// the connection.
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

	/**
	 * Ends both the pull-down and the pull-up indicators and stamps the refresh time. Callers run
	 * it right after starting a request, not when the reply arrives.
	 */
	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Posted on handler, so it runs on the main thread two seconds later and is dropped by
		// onDestroy if still pending. Resetting countHarvest makes the next load-more ask for page
		// 1, and a late failure of an older page no longer matches the counter in handlerHarvest.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				countHarvest = 0;
				chushihua();
				// chushihua only starts the request, so this redraws the old rows; the new rows
				// appear when handler sets the adapter.
				baseAdapterHarvest.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadRemnantListItemHarvest();
				baseAdapterHarvest.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	public void init(){
		ibbacking=(ImageButton) findViewById(R.id.ibMoreHarvest);
		lv=(XListView) findViewById(R.id.lvMoreHarvest);
		// Enables the pull-up footer, which calls onLoadMore on the listener set next.
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
		httpClient=IsTrue.HttpConnectionManager.getHttpClient();
		listHarvest=new ArrayList<Map<String,Object>>();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.more_harvest, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// A refresh still waiting must not run, and the loading dialog must not outlive the screen.
		handler.removeCallbacksAndMessages(null);
		dialog.dismiss();
		super.onDestroy();
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 291 marks a 200 reply whose body is in obj; every other value, here 0, is a failure.
			if (msg.what == 291) {
				dialog.dismiss();
				// A fresh list replaces the old rows, so a refresh does not repeat records that
				// load-more already appended.
				listHarvest=new ArrayList<Map<String,Object>>();
				String str = msg.obj.toString();
				Log.d("1111111111111111111111", str);
				try {
					JSONObject jsonObject = new JSONObject(str);
					// The rows sit under "shoucheng". Turning that value into text and parsing it
					// again accepts either a JSON array or a string holding one.
					String strHarvest = jsonObject.get("shoucheng").toString();
					Log.d("1111111111111111111111", strHarvest);
					JSONArray jsonArray = new JSONArray(strHarvest);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						mapHarvest=new HashMap<String,Object>();
						mapHarvest.put("simg", object.getString("simg"));
						mapHarvest.put("seed", object.getString("seed"));
						mapHarvest.put("zsc", object.getString("zsc"));
						mapHarvest.put("tid", object.getInt("tid"));
						mapHarvest.put("states", object.getString("states"));
						mapHarvest.put("rtimes", object.getString("rtimes"));
						listHarvest.add(mapHarvest);
					}
					// A missing key throws before this line; the catch then sets the adapter on the
					// rows parsed so far.
					lv.setAdapter(baseAdapterHarvest);
				} catch (JSONException e) {
					e.printStackTrace();
					// Shows the rows parsed so far, so the list and its adapter agree.
					lv.setAdapter(baseAdapterHarvest);
					Toast.makeText(MoreHarvestActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				}
			} else {
				dialog.dismiss();
				Toast.makeText(MoreHarvestActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * Receives load-more replies. Unlike handler, it never touches the dialog and expects the body
	 * to be a bare JSON array rather than an object.
	 */
	Handler handlerHarvest=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 291) {
				String str=msg.obj.toString();
				try {
					JSONArray jsonArray=new JSONArray(str);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						mapHarvest=new HashMap<String,Object>();
						mapHarvest.put("simg", object.getString("simg"));
						mapHarvest.put("seed", object.getString("seed"));
						mapHarvest.put("zsc", object.getString("zsc"));
						mapHarvest.put("tid", object.getInt("tid"));
						mapHarvest.put("states", object.getString("states"));
						mapHarvest.put("rtimes", object.getString("rtimes"));
						listHarvest.add(mapHarvest);
					}
					baseAdapterHarvest.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// This page did not come; the next load-more asks for it again.
				if (countHarvest == msg.arg1) {
					countHarvest--;
				}
				Toast.makeText(MoreHarvestActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			}
		};
	};
	/**
	 * Fetches the next page of records in the background and routes the reply to handlerHarvest.
	 * On failure the page number rides along so the handler can tell whether it is still the
	 * newest request.
	 */
	private void loadRemnantListItemHarvest() {
		// Pre-incremented here on the UI thread, so the first load-more after onCreate or a refresh
		// sends page=1.
		final int page = ++countHarvest;
		new Thread() {
			public void run() {
				HttpResponse httpResponse = null;
				HttpPost httpPost = new HttpPost(
						"http://farm.example/MHarvest_smanagezzi.html");
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					
					// Only the page is sent, without uid.
					params.add(new BasicNameValuePair("page", ""
							+ page));
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					httpResponse = httpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String str = EntityUtils.toString(httpResponse
								.getEntity());
						Message msg = new Message();
						msg.what = 291;
						msg.obj = str;
						handlerHarvest.sendMessage(msg);
					} else {
						EntityUtils.consume(httpResponse.getEntity());
						// obtainMessage(0, page, 0) puts the page in arg1 for the comparison in
						// handlerHarvest.
						handlerHarvest.obtainMessage(0, page, 0).sendToTarget();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handlerHarvest.obtainMessage(0, page, 0).sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
					handlerHarvest.obtainMessage(0, page, 0).sendToTarget();
				}
			};
		}.start();
	}
}
