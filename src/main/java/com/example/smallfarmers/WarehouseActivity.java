/*
 * Shows a user's warehouse screen with two lists, seeds and harvested crops, both filled from one
 * POST request that a background thread sends in onCreate. The thread hands the raw response to
 * handler with what 291 on success or 0 on failure. handler parses the "zhongzi" and "shoucheng"
 * arrays into listSeed and listHarvest and then attaches the two adapters, which show at most
 * three rows each. The "more" buttons open other screens for the full lists, and the paging
 * loaders append further pages through handlerSeed and handlerHarvest using the page counters.
 * init must run before the thread starts, because the handlers and adapters depend on the lists,
 * views and HTTP client it creates.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.custom.IsTrue;
import com.example.custom.ListViewForScrollView;
import com.example.custom.ResDialog;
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

public class WarehouseActivity extends Activity {
	ImageButton ibBack;
	ListViewForScrollView lvHarvest;
	ListViewForScrollView lvSeed;
	Button btnHarvest;
	Button btnSeed;
	BaseAdapter baseAdapterSeed;
	BaseAdapter baseAdapterHarvest;
	/**
	 * Each row is a map keyed by the JSON field names. The lists are created empty in init and are
	 * only appended to in this class.
	 */
	List<Map<String, Object>> listSeed;
	List<Map<String, Object>> listHarvest;
	/**
	 * Scratch references reassigned for every parsed row; a new HashMap is made before each set of
	 * puts, so every list entry keeps its own map.
	 */
	Map<String, Object> mapSeed;
	Map<String, Object> mapHarvest;
	 HttpClient httpClient ;
	 ScrollView svWarehouse;
	ResDialog dialog;
	RelativeLayout rlshoucheng;
	/**
	 * Row cap returned by getCount once a list holds more than three entries. For example, a list
	 * of 7 entries shows harvestNum, that is 3, rows.
	 */
	Integer harvestNum=3;
	Integer seedNum=3;
	/**
	 * Page counters that are pre-incremented before each paging request, so the first request
	 * sends page=1.
	 */
	int countHarvest=0;
	int countSeed=0;
	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// 291 is the code the load thread uses to deliver a response body; 0 and any other
			// code fall through to the network-failure branch.
			if(msg.what==291){
				dialog.dismiss(); 
			    String str=msg.obj.toString();
			    try {
					JSONObject jsonObject=new JSONObject(str);
					// get throws JSONException if the key is missing, which lands in the catch
					// below and shows the load-failure toast.
					String strSeed=jsonObject.get("zhongzi").toString();
					JSONArray jsonArray= new JSONArray(strSeed);
					for(int i=0;i<jsonArray.length();i++){
						JSONObject temp=(JSONObject)jsonArray.get(i);
						mapSeed=new HashMap<String, Object>();
						mapSeed.put("id", temp.getString("id"));
						mapSeed.put("img", temp.getString("img"));
						mapSeed.put("sname", temp.getString("sname"));
						mapSeed.put("time", temp.getString("time"));
						listSeed.add(mapSeed);
					}
					// The adapter is attached only after the seed rows are appended, so the first
					// layout already contains them.
					lvSeed.setAdapter(baseAdapterSeed);
					String strHarvest=jsonObject.get("shoucheng").toString();
					// A JSON null value for "shoucheng" comes back from get as an object whose
					// toString is "null"; only a non-null value reveals the harvest section.
					if(!strHarvest.equals("null")){
						rlshoucheng.setVisibility(View.VISIBLE);
					}
				 	Log.d("1111111111111111111111", strHarvest);
				 	JSONArray jsonArrayHarvest=new JSONArray(strHarvest);
					for(int i=0;i<jsonArrayHarvest.length();i++){
		            	JSONObject tempHarvest=(JSONObject)jsonArrayHarvest.get(i);;
		            	mapHarvest=new HashMap<String, Object>();
		            	mapHarvest.put("simg", tempHarvest.getString("simg"));
		            	mapHarvest.put("seed", tempHarvest.getString("seed"));
		            	mapHarvest.put("zsc",tempHarvest.getString("zsc"));
		            	// tid is stored as an Integer, and the row button later turns it into a
		            	// string for IsTrue.landId.
		            	mapHarvest.put("tid",tempHarvest.getInt("tid"));
		            	mapHarvest.put("states", tempHarvest.getString("states"));
		            	mapHarvest.put("rtimes", tempHarvest.getString("rtimes"));
		            	listHarvest.add(mapHarvest);
		            }
		        	lvHarvest.setAdapter(baseAdapterHarvest);
			    }catch (JSONException e) {
					// Rows appended before a parse error stay in the lists.
					e.printStackTrace();
					Toast.makeText(WarehouseActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				}
			
			}else{
				// The dialog is dismissed on this path too, so a non-200 reply or an I/O error
				// does not leave the loading dialog on screen.
				dialog.dismiss();
				Toast.makeText(WarehouseActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			}
		};
	};
	/**
	 * Parses a bare JSON array rather than a wrapping object, appends the rows, and notifies the
	 * already attached seed adapter. Parse errors only print a stack trace, and messages other
	 * than 291 are ignored.
	 */
	Handler handlerSeed=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==291){
			    String str=msg.obj.toString();
			    try {
				    JSONArray jsonArray= new JSONArray(str);
					for(int i=0;i<jsonArray.length();i++){
						JSONObject temp=(JSONObject)jsonArray.get(i);
						mapSeed=new HashMap<String, Object>();
						mapSeed.put("id", temp.getString("id"));
						mapSeed.put("img", temp.getString("img"));
						mapSeed.put("sname", temp.getString("sname"));
						mapSeed.put("time", temp.getString("time"));
						listSeed.add(mapSeed);
					}
					baseAdapterSeed.notifyDataSetChanged();
			    }catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
		};
	};
	/**
	 * Same as handlerSeed, but for harvest rows from the harvest paging request.
	 */
	Handler handlerHarvest=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==291){
			    String str=msg.obj.toString();
			    try {
				    JSONArray jsonArrayHarvest= new JSONArray(str);
					for(int i=0;i<jsonArrayHarvest.length();i++){
		            	JSONObject tempHarvest=(JSONObject)jsonArrayHarvest.get(i);;
		            	mapHarvest=new HashMap<String, Object>();
		            	mapHarvest.put("simg", tempHarvest.getString("simg"));
		            	mapHarvest.put("seed", tempHarvest.getString("seed"));
		            	mapHarvest.put("zsc",tempHarvest.getString("zsc"));
		            	mapHarvest.put("tid",tempHarvest.getInt("tid"));
		            	mapHarvest.put("states", tempHarvest.getString("states"));
		            	mapHarvest.put("rtimes", tempHarvest.getString("rtimes"));
		            	listHarvest.add(mapHarvest);
		            }
		        	baseAdapterHarvest.notifyDataSetChanged();
			    }catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android refuses window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_warehouse);
		// Looks up the views and creates the lists and HTTP client that every handler and adapter
		// below reads.
		init();
		countHarvest=0;
		countSeed=0;
		svWarehouse.smoothScrollTo(0, 0);
		ibBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sets the shared static flag before closing the screen.
				IsTrue.isError=true;
				finish();
			}
		});
		// Inflates a fresh row on every call without reusing convertView. The button label comes
		// from states: "1" gives 已自收, "2" gives 操作, and any other value keeps the label set in the
		// layout.
		baseAdapterHarvest=new BaseAdapter() {
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View rl = LayoutInflater.from(WarehouseActivity.this).inflate(R.layout.harvest, null);
				final Button btn=(Button)rl.findViewById(R.id.btnHarvest);
				if(listHarvest.get(position).get("states").toString().equals("1")){
					btn.setText("已自收");
				}
				else if(listHarvest.get(position).get("states").toString().equals("2")){
					btn.setText("操作");
				}
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Button btns=(Button)v;
						// The click checks the button's current text rather than the state, so
						// only rows labelled 操作 open HarvestActivity.
						if(btns.getText().toString().equals("操作")){
							Intent intent=new Intent(WarehouseActivity.this, HarvestActivity.class);
							// The land id is passed through the static IsTrue.landId, not through
							// the intent.
							IsTrue.landId=listHarvest.get(position).get("tid").toString();
							startActivity(intent);
						}
					}
				});
            	ImageView iv=(ImageView)rl.findViewById(R.id.ivharvest);
            	TextView tvSpecies=(TextView)rl.findViewById(R.id.tvHarvest);
            	TextView tvSurplus=(TextView)rl.findViewById(R.id.tvHarvest1);
            	TextView tvTime=(TextView)rl.findViewById(R.id.tvHarvestTime);
            	// A new BitmapUtils is created for each row. The image URL is IsTrue.imgAddress
            	// followed by the relative path from the response.
            	BitmapUtils bitmapUtils=new BitmapUtils(WarehouseActivity.this);
            	String str=listHarvest.get(position).get("simg").toString();
				bitmapUtils.display(iv, IsTrue.imgAddress+str);
				tvSpecies.setText(listHarvest.get(position).get("seed").toString());
				tvSurplus.setText(listHarvest.get(position).get("zsc").toString());
				tvTime.setText(listHarvest.get(position).get("rtimes").toString());
				return rl;
			}
			
			@Override
			public long getItemId(int arg0) {
				return arg0;
			}
			
			@Override
			public Object getItem(int arg0) {
				return null;
			}
			@Override
			public int getCount() {
				// For example, 2 entries show 2 rows, and 5 entries show harvestNum rows.
				return listHarvest.size()<=3?listHarvest.size():harvestNum;
			}

		
		};
		btnHarvest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 Intent intent =new Intent(WarehouseActivity.this,MoreHarvestActivity.class);
			     startActivity(intent);
			}
		});
		baseAdapterSeed=new BaseAdapter() {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Same pattern as the harvest adapter: a fresh inflate per call, with position
				// captured for the click listener.
				View rl = LayoutInflater.from(WarehouseActivity.this).inflate(R.layout.seed, null);
				Button btn=(Button)rl.findViewById(R.id.btnSeed);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						 // Opens NotRentLandActivity with this seed's id under the "id" extra.
						 Intent intent =new Intent(WarehouseActivity.this,NotRentLandActivity.class);
						 intent.putExtra("id", listSeed.get(position).get("id").toString());
			                     startActivity(intent);
					}
				});
            	ImageView iv=(ImageView)rl.findViewById(R.id.ivSeed);
            	TextView tvSpecies=(TextView)rl.findViewById(R.id.tvSeed);
            	TextView tvTime=(TextView)rl.findViewById(R.id.tvSeed1);
            	BitmapUtils bitmapUtils=new BitmapUtils(WarehouseActivity.this);
				bitmapUtils.display(iv, IsTrue.imgAddress+listSeed.get(position).get("img").toString());
				tvSpecies.setText(listSeed.get(position).get("sname").toString());
				tvTime.setText(listSeed.get(position).get("time").toString());
				return rl;
			}
			
			@Override
			public long getItemId(int arg0) {
				// Always 0, unlike the harvest adapter, which returns the position; getItem
				// returns null in both adapters.
				return 0;
			}
			
			@Override
			public Object getItem(int arg0) {
				return null;
			}
			
			@Override
			public int getCount() {
				// The same three-row cap as the harvest list, using seedNum.
				return listSeed.size()<=3?listSeed.size():seedNum;
			}

		
		};
		btnSeed.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 Intent intent =new Intent(WarehouseActivity.this,MoreSeedActivity.class);
			     startActivity(intent);
			}
		});
		// Shown before the thread starts; both branches of handler dismiss it.
		dialog=new ResDialog(WarehouseActivity.this, R.style.MyDialog, "努力加载中", R.drawable.loads);	
		dialog.show();
		
		// The request runs off the main thread, which Android requires for network calls. Results
		// reach the UI only through Message objects posted to handler.
		new Thread(){
			public void run() {
				try {
					HttpPost httpPost =new HttpPost("http://farm.example/Mseed_smanage.html");
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					Log.d("2222222222222222222222222", IsTrue.loginid+"");
					// uid is the static login id turned into a string.
					params.add(new BasicNameValuePair("uid", IsTrue.loginid+""));
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response= httpClient.execute(httpPost);
					if(response.getStatusLine().getStatusCode()==200){
						// Reading the entity to a string consumes it, which frees the connection
						// of the shared client.
						String str= EntityUtils.toString(response.getEntity());
						Message msg=new Message();
						msg.what=291;
						msg.obj=str;
						handler.sendMessage(msg);
					}else{
						// On a non-200 reply the body is consumed to release the connection before
						// failure code 0 is sent.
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
		/**
		 * Requests the next harvest page for the logged-in user. The counter is incremented on the
		 * worker thread, and a non-200 reply sends nothing, so the list stays as it was.
		 */
		private void loadRemnantListItemHarvest() {
			new Thread(){
				public void run() {
					try {
						HttpPost httpPost =new HttpPost("http://farm.example/Mseed_smanagesc.html");
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// The pre-increment means the first call sends page=1 and the second
						// page=2.
						params.add(new BasicNameValuePair("page",++countHarvest + ""));
						params.add(new BasicNameValuePair("uid", IsTrue.loginid+""));
						httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						HttpResponse response= httpClient.execute(httpPost);
						if(response.getStatusLine().getStatusCode()==200){
							String str= EntityUtils.toString(response.getEntity());
							Message msg=new Message();
							msg.what=291;
							msg.obj=str;
							handlerHarvest.sendMessage(msg);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				};
			}.start();
			
		}
		/**
		 * Requests the next seed page. Unlike the harvest request it sends no uid, only the page
		 * number.
		 */
		private void loadRemnantListItemSeed() {
			new Thread(){
				public void run() {
					try {
						HttpPost httpPost =new HttpPost("http://farm.example/Mseed_smanagezzi.html");
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("page",++countSeed + ""));
						httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						HttpResponse response= httpClient.execute(httpPost);
						if(response.getStatusLine().getStatusCode()==200){
							String str= EntityUtils.toString(response.getEntity());
							Message msg=new Message();
							msg.what=291;
							msg.obj=str;
							handlerSeed.sendMessage(msg);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				};
			}.start();
			
		}

	/**
	 * Must run after setContentView, because findViewById searches the inflated layout.
	 */
	public void init(){
		ibBack=(ImageButton)findViewById(R.id.ibWareHouse);
		lvHarvest=(ListViewForScrollView)findViewById(R.id.lvMoreMoreHarvest);
		lvSeed=(ListViewForScrollView)findViewById(R.id.lvSeed);
		btnHarvest=(Button)findViewById(R.id.btnMoreHarvest);
		btnSeed=(Button)findViewById(R.id.btnSeed);
		listSeed=new ArrayList<Map<String,Object>>();
		// The client comes from a shared static manager, so its connections are released whenever
		// a response is consumed.
		httpClient = IsTrue.HttpConnectionManager.getHttpClient();
		listHarvest=new ArrayList<Map<String,Object>>();
		svWarehouse=(ScrollView)findViewById(R.id.svWarehouse);
		rlshoucheng=(RelativeLayout)findViewById(R.id.warehouseshoucheng);;
	}
	/*  
	 * 动态设置ListView的高度，该ListView嵌套在ScrollView中 
	 */  
	  public void setListViewHeightBasedOnChildren(ListView listView) {     
	      // 获取ListView对应的Adapter     
	  	ListAdapter listAdapter = listView.getAdapter();      
	       // A list with no adapter keeps its current height.
	       if (listAdapter == null) {       
	           return;     
	       }      
	        
	      int totalHeight = 0;     
	       // measure(0, 0) passes unspecified specs, so each row is measured at its natural size.
	       // For example, 3 rows of 100px with a 2px divider give 300 + 2*2 = 304.
	       for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目     
	           View listItem = listAdapter.getView(i, null, listView);     
	           listItem.measure(0, 0); // 计算子项View 的宽高     
	           totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度     
	       }      
	        
	      // Writes into the list's existing layout params, so the list must already be attached to
	      // a layout that set them.
	      ViewGroup.LayoutParams params = listView.getLayoutParams();     
	       params.height = totalHeight     
	               + (listView.getDividerHeight() * (listAdapter.getCount() - 1));     
	       // listView.getDividerHeight()获取子项间分隔符占用的高度     
	       // params.height最后得到整个ListView完整显示需要的高度     
	      listView.setLayoutParams(params);     
	  }     
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.warehouse, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

}
