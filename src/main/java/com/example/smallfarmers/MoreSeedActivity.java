/*
 * Lists seed records in a pull-to-refresh list, and each row's button opens NotRentLandActivity
 * with that row's id as the "id" extra. onCreate wires the views, builds the adapter and calls
 * chushihua, whose background POST with the user id comes back through handler. handler rebuilds
 * listSeed from the "zhongzi" array and attaches the adapter. Pull-down waits two seconds, resets
 * countSeed and reruns chushihua; pull-up waits two seconds and calls loadRemnantListItemSeed,
 * whose reply handlerSeed appends to listSeed. List and counter changes happen only on the main
 * thread.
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

public class MoreSeedActivity extends Activity  implements XListView.IXListViewListener{

	XListView lv;
	ImageButton ibbacking;
	/**
	 * One map per record with the keys id, img, sname and time. handler replaces the list on each
	 * full load, while handlerSeed appends to the current one.
	 */
	List<Map<String, Object>> listSeed;
	/**
	 * Scratch slot for both parsers; a fresh map is made for each record before it is added.
	 */
	Map<String, Object> mapSeed;
	HttpClient httpClient;
	ResDialog dialog;
	/**
	 * Last page requested by load-more, with 0 meaning only the full load is shown. It rises
	 * before each request and drops by one when that same page fails.
	 */
	int countSeed=0;
	BaseAdapter baseAdapterSeed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_seed);
		countSeed=0;
		// init must run first: it sets ibbacking, used next, plus the client and the empty list
		// that getCount reads.
		init();
		ibbacking.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		baseAdapterSeed=new BaseAdapter() {
			
			@Override
			public View getView(final int position, View arg1, ViewGroup arg2) {
				// Inflates a new row on every call and ignores the recycled view, so each row also
				// builds its own BitmapUtils.
				View rl=LayoutInflater.from(MoreSeedActivity.this).inflate(R.layout.seed, null);
				Button btn=(Button) rl.findViewById(R.id.btnSeed);
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent=new Intent(MoreSeedActivity.this,NotRentLandActivity.class);
						// Every row has an id, because the parser's getString throws on a missing
						// key before the map is added.
						intent.putExtra("id", listSeed.get(position).get("id").toString());
						startActivity(intent);
					}
				});
				ImageView iv=(ImageView) rl.findViewById(R.id.ivSeed);
				TextView tvSpecies=(TextView) rl.findViewById(R.id.tvSeed);
				TextView tvTime=(TextView) rl.findViewById(R.id.tvSeed1);
				BitmapUtils bitmapUtils = new BitmapUtils(MoreSeedActivity.this);
				bitmapUtils.display(iv, IsTrue.imgAddress+listSeed.get(position).get("img").toString());
				tvSpecies.setText(listSeed.get(position).get("sname").toString());
				tvTime.setText(listSeed.get(position).get("time").toString());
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
				// Reads the field each time, so the list that handler swaps in is picked up
				// without a new adapter.
				return listSeed.size();
			}
		};
		chushihua();
	}

	/**
	 * Full reload: shows a new loading dialog and starts one background POST with uid; handler
	 * dismisses the dialog when the result message arrives.
	 */
	public void chushihua(){
		dialog = new ResDialog(MoreSeedActivity.this, R.style.MyDialog,
				"努力加载中", R.drawable.loads);
		dialog.show();
		// Network I/O stays off the UI thread; a 200 response is posted to handler as 291, any other
		// status or a failed request as 0.
		new Thread() {
			public void run() {
				HttpResponse httpResponse = null;
				HttpPost httpPost = new HttpPost(
						"http://farm.example/Mseed_smanage.html");
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					Log.d("2222222222222222222222222", "" + IsTrue.loginid);
					params.add(new BasicNameValuePair("uid", ""+IsTrue.loginid));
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
	 * Handles full-load replies and also runs the delayed refresh and load-more runnables that
	 * onDestroy cancels.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Dismissed before the what check, so it closes on success and failure alike.
			dialog.dismiss();
			if(msg.what==291){
				String str=msg.obj.toString();
				// A fresh list replaces the old rows, so a refresh does not repeat records
				// appended by load-more.
				listSeed=new ArrayList<Map<String,Object>>();
				try {
					JSONObject jsonObject=new JSONObject(str);
					// The rows sit under "zhongzi". Turning that value into text and parsing it
					// again accepts either a JSON array or a string holding one.
					str=jsonObject.get("zhongzi").toString();
					JSONArray jsonArray=new JSONArray(str);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object=(JSONObject) jsonArray.get(i);
						mapSeed=new HashMap<String,Object>();
						mapSeed.put("id", object.getString("id"));
						mapSeed.put("img", object.getString("img"));
						mapSeed.put("sname", object.getString("sname"));
						mapSeed.put("time", object.getString("time"));
						listSeed.add(mapSeed);
					}
					lv.setAdapter(baseAdapterSeed);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(MoreSeedActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			}
		};
	};
	public void init(){
		ibbacking=(ImageButton) findViewById(R.id.ibMoreSeed);
		lv=(XListView) findViewById(R.id.lvMoreSeed);
		// Enables the pull-up footer, which calls onLoadMore on the listener set next.
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
		httpClient=IsTrue.HttpConnectionManager.getHttpClient();
		listSeed=new ArrayList<Map<String,Object>>();
	}
	/**
	 * Ends both list indicators and stamps the refresh time. Callers run it right after starting a
	 * request, not when the reply arrives.
	 */
	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Runs on the main thread after two seconds. Resetting countSeed makes the next load-more
		// ask for page 1, and a late failure of an older page no longer matches the counter.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				countSeed=0;
				chushihua();
				// chushihua only starts the request, so this redraws the old rows; the new rows
				// appear when handler sets the adapter.
				baseAdapterSeed.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The page request is only started here, so this redraw shows the current rows;
				// handlerSeed redraws again when the page arrives.
				loadRemnantListItemSeed();
				baseAdapterSeed.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.more_seed, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// A refresh still waiting must not run, and the loading dialog must not outlive the screen.
		handler.removeCallbacksAndMessages(null);
		dialog.dismiss();
		super.onDestroy();
	}
	/**
	 * Receives load-more replies. It never touches the dialog and expects the body to be a bare
	 * JSON array rather than an object.
	 */
	Handler handlerSeed=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==291){
				String str=msg.obj.toString();
				try {
					JSONArray jsonArray=new JSONArray(str);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object=(JSONObject) jsonArray.get(i);
						mapSeed=new HashMap<String,Object>();
						mapSeed.put("id", object.getString("id"));
						mapSeed.put("img", object.getString("img"));
						mapSeed.put("sname", object.getString("sname"));
						mapSeed.put("time", object.getString("time"));
						listSeed.add(mapSeed);
					}
					baseAdapterSeed.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// This page did not come; the next load-more asks for it again.
				if(countSeed==msg.arg1){
					countSeed--;
				}
				Toast.makeText(MoreSeedActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			}
		};
	};
	/**
	 * Fetches the next seed page in the background and routes the reply to handlerSeed, with the
	 * page number in arg1 on failure.
	 */
	private void loadRemnantListItemSeed() {
		// Pre-incremented here on the UI thread, so the first load-more sends page=1.
		final int page = ++countSeed;
		new Thread() {
			public void run() {
				HttpResponse httpResponse = null;
				HttpPost httpPost = new HttpPost(
						"http://farm.example/Mseed_smanagezzi.html");
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					
					// Only the page is sent, without uid.
					params.add(new BasicNameValuePair("page", ""+page+""));
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					httpResponse = httpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String str = EntityUtils.toString(httpResponse
								.getEntity());
						Message msg = new Message();
						msg.what = 291;
						msg.obj = str;
						handlerSeed.sendMessage(msg);
					} else {
						EntityUtils.consume(httpResponse.getEntity());
						// obtainMessage(0, page, 0) puts the page in arg1 for the comparison in
						// handlerSeed.
						handlerSeed.obtainMessage(0, page, 0).sendToTarget();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handlerSeed.obtainMessage(0, page, 0).sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
					handlerSeed.obtainMessage(0, page, 0).sendToTarget();
				}
			};
		}.start();
	}
}
