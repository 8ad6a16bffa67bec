/*
 * Shows the planting history of one plot of land, picked by the "id" extra, in a pull-to-refresh
 * XListView. onCreate calls init, wires the back button and builds an adapter. Then chushihua
 * posts uid and tid from a background thread and hands the response text to handler, which
 * rebuilds list and attaches the adapter. Pulling up calls loadRemnantListItem, which asks for the
 * page number held in count, and handlers appends those rows to the same list. Both Handler fields
 * are created on the main thread, so all list and adapter changes happen there, while the worker
 * threads only read addressId, httpClient and IsTrue.loginid.
 */
package com.example.smallfarmers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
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

public class HistoricalDetailsActivity extends Activity implements XListView.IXListViewListener{

	ImageButton ibBacking;
	XListView lvHistory;
	ResDialog dialog;
	HttpClient httpClient;

	/**
	 * Reads list on every call; each row is a map with the keys img, seed, content and times, as
	 * written by both handlers.
	 */
	BaseAdapter baseAdapter;
	/**
	 * handler replaces it on the first load or a refresh, and handlers appends to it on load-more;
	 * init creates it so getCount never sees null.
	 */
	List<Map<String, Object>> list;
	/**
	 * Scratch map, reassigned for every parsed JSON row, so each entry in list is its own
	 * instance.
	 */
	Map<String, Object> map;
	String [] listIamge;
	String addressId;
	/**
	 * Number of the last page asked for by load-more; 0 means only the first page has been
	 * requested, and onRefresh resets it to 0.
	 */
	int count=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_historical_details);
		init();
		count=0;

		// Does the same navigation as the hardware back key in onKeyDown, so the two must be kept
		// in step.
		ibBacking.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(HistoricalDetailsActivity.this, MainActivity.class);
	    		intent.putExtra("loginid", IsTrue.loginid);
	    		intent.putExtra("loginzh", IsTrue.loginzh);
	    		intent.putExtra("name", IsTrue.name);
	    		intent.putExtra("img", IsTrue.img);
	    		startActivity(intent);
				// addressId must hold a decimal integer, since parseInt throws on anything else,
				// including the "null" that concatenating a null extra gives.
				IsTrue.jumpNum  = Integer.parseInt(addressId+"");
				IsTrue.isLandJump = true;
				IsTrue.isNotrent = true;
				IsTrue.isNotRent = true;
				IsTrue.jPushInterface = true;
				IsTrue.back = true;
				finish();
			}
		});
		
		//显示农田详细的
		baseAdapter = new BaseAdapter() {
			
			@Override
			public View getView(int positoin, View v, ViewGroup arg2) {
				ViewHolder holder;
				if (v==null) {
					holder = new ViewHolder();
					// The inflated row's views are cached in the holder via setTag, so a recycled
					// v skips the findViewById calls.
					v = LayoutInflater.from(HistoricalDetailsActivity.this).inflate(R.layout.listview_history, null);
					holder.tvHead = (TextView) v.findViewById(R.id.tvHistoryhead);
					holder.tvHistoryContent = (TextView) v.findViewById(R.id.tvHistoryContent);
					holder.tvTime = (TextView) v.findViewById(R.id.tvHistoryTime);
					holder.ivOne = (ImageView) v.findViewById(R.id.ivHistoryOne);
					holder.ivTwo = (ImageView) v.findViewById(R.id.ivHistoryTwo);
					holder.ivThree = (ImageView) v.findViewById(R.id.ivHistoryThree);
					holder.ivFour = (ImageView) v.findViewById(R.id.ivHistoryFour);
					holder.ivFive = (ImageView) v.findViewById(R.id.ivHistoryFive);
					
					v.setTag(holder);
				}else {
					holder = (ViewHolder) v.getTag();
				}
				
				// img is a comma-separated list of image names; for example "a.jpg,b.jpg" splits
				// into two entries, so ivOne and ivTwo load with IsTrue.imgAddress prefixed and
				// the other three are hidden.
				String stringIamge = list.get(positoin).get("img").toString();
						listIamge = stringIamge.split(",");
				
				BitmapUtils bitmapUtils =new BitmapUtils(HistoricalDetailsActivity.this);
				
				// Each case sets the visibility of all five ImageViews because a recycled row may
				// still show images from its previous position.
				switch (listIamge.length) {
				case 1:
					// "1" is the marker the handlers store when the server sent no image, so a
					// single entry equal to it hides the first slot as well.
					if (listIamge[0].equals("1")) {
						holder.ivOne.setVisibility(View.GONE);
					}else {
						holder.ivOne.setVisibility(View.VISIBLE);
						bitmapUtils.display(holder.ivOne, IsTrue.imgAddress+listIamge[0]);
					}
					
					holder.ivTwo.setVisibility(View.GONE);
					holder.ivThree.setVisibility(View.GONE);
					holder.ivFour.setVisibility(View.GONE);
					holder.ivFive.setVisibility(View.GONE);
					break;
				case 2:
					holder.ivOne.setVisibility(View.VISIBLE);
					holder.ivTwo.setVisibility(View.VISIBLE);
					bitmapUtils.display(holder.ivOne, IsTrue.imgAddress+listIamge[0]);
					bitmapUtils.display(holder.ivTwo, IsTrue.imgAddress+listIamge[1]);
					
					holder.ivThree.setVisibility(View.GONE);
					holder.ivFour.setVisibility(View.GONE);
					holder.ivFive.setVisibility(View.GONE);
					break;
				case 3:
					holder.ivOne.setVisibility(View.VISIBLE);
					holder.ivTwo.setVisibility(View.VISIBLE);
					holder.ivThree.setVisibility(View.VISIBLE);
					
					bitmapUtils.display(holder.ivOne, IsTrue.imgAddress+listIamge[0]);
					bitmapUtils.display(holder.ivTwo, IsTrue.imgAddress+listIamge[1]);
					bitmapUtils.display(holder.ivThree, IsTrue.imgAddress+listIamge[2]);
					
					holder.ivFour.setVisibility(View.GONE);
					holder.ivFive.setVisibility(View.GONE);
					break;
				case 4:
					holder.ivOne.setVisibility(View.VISIBLE);
					holder.ivTwo.setVisibility(View.VISIBLE);
					holder.ivThree.setVisibility(View.VISIBLE);
					holder.ivFour.setVisibility(View.VISIBLE);
					
					bitmapUtils.display(holder.ivOne, IsTrue.imgAddress+listIamge[0]);
					bitmapUtils.display(holder.ivTwo, IsTrue.imgAddress+listIamge[1]);
					bitmapUtils.display(holder.ivThree, IsTrue.imgAddress+listIamge[2]);
					bitmapUtils.display(holder.ivFour, IsTrue.imgAddress+listIamge[3]);
					
					
					holder.ivFive.setVisibility(View.GONE);
					break;
				case 5:
					holder.ivOne.setVisibility(View.VISIBLE);
					holder.ivTwo.setVisibility(View.VISIBLE);
					holder.ivThree.setVisibility(View.VISIBLE);
					holder.ivFour.setVisibility(View.VISIBLE);
					holder.ivFive.setVisibility(View.VISIBLE);
					
					bitmapUtils.display(holder.ivOne, IsTrue.imgAddress+listIamge[0]);
					bitmapUtils.display(holder.ivTwo, IsTrue.imgAddress+listIamge[1]);
					bitmapUtils.display(holder.ivThree, IsTrue.imgAddress+listIamge[2]);
					bitmapUtils.display(holder.ivFour, IsTrue.imgAddress+listIamge[3]);
					bitmapUtils.display(holder.ivFive, IsTrue.imgAddress+listIamge[4]);
					break;
					

				default:
					break;
				}
				
				// optString yields the text "null" for a JSON null, so that value means there is
				// no note and the view is hidden instead of showing the word.
				if (!list.get(positoin).get("content").equals("null")) {
					
					holder.tvHistoryContent.setVisibility(View.VISIBLE);
					holder.tvHistoryContent.setText(list.get(positoin).get("content")+"");
				}else {
					holder.tvHistoryContent.setVisibility(View.GONE);
				}
				holder.tvHead.setText(list.get(positoin).get("seed")+"");
				holder.tvTime.setText(list.get(positoin).get("times")+"");
				return v;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return position;
			}
			
			@Override
			public int getCount() {
				return list.size();
			}
		};
		
		//加载历史记录
		chushihua();
		
	}
	
	/**
	 * Receives the result of chushihua: a what of 291 carries the response body, and any other
	 * what means the request failed; the loading dialog is dismissed in both cases.
	 */
	Handler handler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		if (msg.what==291) {
    			dialog.dismiss();
    			
    			// A fresh list drops all rows from earlier pages, so a refresh starts again from
    			// the first page, matching count being reset to 0.
    			list = new ArrayList<Map<String,Object>>();
    			try {
					String json = msg.obj.toString();
					if (json.equals("null")) {
						Toast.makeText(HistoricalDetailsActivity.this, "该土地还未播种", Toast.LENGTH_LONG).show();
					}
					Log.d("11111111111111111111111111111", json);
					JSONArray jsonArray = new JSONArray(json);
					
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject temp = (JSONObject) jsonArray.get(i);
						map = new HashMap<String, Object>();
						
						// Rows without images get the marker "1", which getView checks to hide the
						// first image slot.
						if (!temp.optString("img").equals("null")) {
							map.put("img", temp.optString("img"));
						}else {
							map.put("img", "1");
						}
						map.put("seed", temp.optString("seed"));
						map.put("content", temp.optString("content"));
						map.put("times", temp.optString("times"));
						list.add(map);
					}
					// The adapter is set here and not in onCreate, so the list stays empty until
					// the first response has been parsed.
					lvHistory.setAdapter(baseAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		} else {
    			dialog.dismiss();
    			Toast.makeText(HistoricalDetailsActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
    		}
    	};
    };
    
    /**
     * Must run after init, which sets the httpClient and addressId used by the worker thread; the
     * dialog it shows is dismissed only by handler.
     */
    private void chushihua(){
    	
    	dialog = new ResDialog(HistoricalDetailsActivity.this, R.style.MyDialog, "努力加载中", R.drawable.loads);
    	dialog.show();
    	
    	new Thread(){
    		@Override
    		public void run() {
    			HttpPost post;
    			try {
    				post = new HttpPost("http://smallfarmers.example/Mylist_zhhistory.html");
    				List<NameValuePair> pairs =new ArrayList<NameValuePair>();
    				pairs.add(new BasicNameValuePair("uid", IsTrue.loginid+""));
    				pairs.add(new BasicNameValuePair("tid", addressId));
    				
        			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
        			HttpResponse httpResponse;
        			
        			httpResponse = httpClient.execute(post);
        			// Only status 200 delivers the body; any other status releases the entity's
        			// stream with consume and then reports failure with what 0.
        			if (httpResponse.getStatusLine().getStatusCode() == 200) {
        				
        				String responseText = EntityUtils.toString(httpResponse.getEntity());
        				Message message = new Message();
        				message.what=291;
        				message.obj = responseText;
        				
        				handler.sendMessage(message);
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
    		}
    	}.start();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first key-down event, so holding the key does not
		// start MainActivity more than once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent(HistoricalDetailsActivity.this, MainActivity.class);
    		intent.putExtra("loginid", IsTrue.loginid);
    		intent.putExtra("loginzh", IsTrue.loginzh);
    		intent.putExtra("name", IsTrue.name);
    		intent.putExtra("img", IsTrue.img);
    		startActivity(intent);
			IsTrue.jumpNum  = Integer.parseInt(addressId+"");
			IsTrue.isLandJump = true;
			IsTrue.isNotrent = true;
			IsTrue.isNotRent = true;
			IsTrue.jPushInterface = true;
			IsTrue.back = true;
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	//加载更多
    private void loadRemnantListItem(){
    	// The page is fixed before the thread starts, so a later change to count cannot alter what
    	// this request asks for; because of the pre-increment, the first load-more asks for page
    	// 1.
    	final int page = ++count;
    	new Thread(){
    		@Override
    		public void run() {
    			
    			
    			HttpPost post;
    			try {
    				post = new HttpPost("http://smallfarmers.example/Mylist_zhhistorylist.html");
    				List<NameValuePair> pairs =new ArrayList<NameValuePair>();
    				pairs.add(new BasicNameValuePair("page", page+""));
    				pairs.add(new BasicNameValuePair("uid", IsTrue.loginid+""));
    				pairs.add(new BasicNameValuePair("tid",addressId));
    				
        			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
        			HttpResponse httpResponse;
        			
        			httpResponse = httpClient.execute(post);
        			if (httpResponse.getStatusLine().getStatusCode() == 200) {
        				
        				String responseText = EntityUtils.toString(httpResponse.getEntity());
        				Message message = new Message();
        				message.what=291;
        				message.obj = responseText;
        				// Results go to handlers, not handler, so they are appended to list
        				// instead of replacing it.
        				handlers.sendMessage(message);
    				} else {
        				EntityUtils.consume(httpResponse.getEntity());
        				// arg1 carries the failed page number so handlers can tell whether it is
        				// still the latest request.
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
    		}
    	}.start();
    }
    
    /**
     * Receives load-more results: a what of 291 appends the parsed rows to list and notifies the
     * adapter, and any other what reports a failure for the page in arg1.
     */
    Handler handlers = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
			case 291:
				try {
					String json = msg.obj.toString();
					Log.d("11111111111111111111111111111", json);					
					JSONArray jsonArray = new JSONArray(json);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject temp = (JSONObject) jsonArray.get(i);
						map = new HashMap<String, Object>();
						if (!temp.optString("img").equals("null")) {
							map.put("img", temp.optString("img"));
						}else {
							map.put("img", "1");
						}						
						map.put("seed", temp.optString("seed"));
						map.put("content", temp.optString("content"));
						map.put("times", temp.optString("times"));
						list.add(map);
					}					
					baseAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
    			
    			break;
			default:
				// 这一页没拿到，下次再要这一页
				if (count == msg.arg1) {
					count--;
				}
				Toast.makeText(HistoricalDetailsActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
				break;
			}
    	};
    };
    
    /**
     * Called first in onCreate; list is created empty here so getCount works before any response
     * arrives.
     */
    public void init(){
    	ibBacking = (ImageButton) findViewById(R.id.ibHistoryBacking);
    	
    	
    	lvHistory = (XListView) findViewById(R.id.lvHistory);
    	lvHistory.setPullLoadEnable(true);
    	lvHistory.setXListViewListener(this);
    	
    	httpClient = IsTrue.HttpConnectionManager.getHttpClient();
    	
    	list = new ArrayList<Map<String,Object>>();
    	
    	addressId =getIntent().getStringExtra("id");
    }
    
    /**
     * Hides the XListView's header and footer progress views; the callers run it right after
     * starting a request, not when the response arrives.
     */
    private void onLoad() {
		lvHistory.stopRefresh();
		lvHistory.stopLoadMore();
		lvHistory.setRefreshTime("刚刚");
	}
    
    @Override
	public void onRefresh() {
		
		// Runs on handler after 2000 ms, so the removeCallbacksAndMessages call in onDestroy also
		// cancels a pending refresh.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				count=0;
				chushihua();
				baseAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		
		// Also posted on handler, so leaving the screen within the 2000 ms delay cancels the
		// load-more before any request starts.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadRemnantListItem();
				baseAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.historical_details, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// 离开后不再做等着的刷新，也不留下加载框
		handler.removeCallbacksAndMessages(null);
		dialog.dismiss();
		super.onDestroy();
	}
	
	public final class ViewHolder{
		public TextView tvHead;
		public TextView tvTime;
		public TextView tvHistoryContent;
		
		public ImageView ivOne;
		public ImageView ivTwo;
		public ImageView ivThree;
		public ImageView ivFour;
		public ImageView ivFive;
	}

}
