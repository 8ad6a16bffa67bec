/*
 * Shows the details of one rented plot fetched from the server, with a swipeable photo gallery and
 * a link to a map screen. onCreate runs init to bind the views and read the fid extra, wires the
 * listeners, then starts a background thread that POSTs the fid and passes the response body to
 * the handler with code 291, or sends 0 on failure. On the main thread the handler parses the
 * JSON, fills the text views, splits the comma-separated image list, sets up the page-indicator
 * dots, builds the pages in tourPictures and only then attaches the pager adapter. The listIamge,
 * pageview, jing and wei fields stay empty until that response has been handled.
 */
package com.example.smallfarmers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.custom.IsTrue;
import com.example.custom.map.Search;
import com.lidroid.xutils.BitmapUtils;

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
import org.json.JSONException;
import org.json.JSONObject;

public class AlreadyRentActivity extends Activity {
	TextView tvName;
	TextView tvNum;
	TextView tvAddree;
	TextView tvMianji;
	TextView tvSpecies;
	TextView tvTime;
	ImageButton ibBacking;
	// 分类出租的地址id
	String addressId;
	TextView tvAddressOverTime;
	
	HttpClient httpClient;
	// 全景图
	ImageView ivZero, ivOne, ivTwo, ivThree;
	// 翻页适配器
	PagerAdapter mPagerAdapter;
	// 组全景图
	private ViewPager viewPager;
	private ArrayList<View> pageview;
// 图片的相对网络地址
	String stringIamge;
// 图片集合
	String[] listIamge;
	//地图
	LinearLayout llbaiduMapAlready;
	
	/**
	 * Coordinates taken from the response's jing and wei keys and forwarded to Search as text;
	 * they stay null if the map row is tapped before the response arrives.
	 */
	String jing, wei;

	TextView tvAlreadymiaoshu;


	
/**
 * 转半角的函数(DBC case)
 * @param input 需要转换的字符串 
 * @return 半角字符串 
 */
public String ToDBC(String input) { 
       // Rewrites the characters of a copy of the input array, so the caller's string is not
       // changed.
       char[] c = input.toCharArray(); 
       for (int i = 0; i< c.length; i++) { 
           if (c[i] == 12288) {//全角空格为12288，半角空格为32 
         c[i] = (char) 32; 
         continue; 
          } 
         // Full-width forms 65281..65374 map onto ASCII 33..126 by subtracting 65248; for example,
         // full-width A (65313) becomes 65, 'A'. Every other character passes through unchanged.
         if (c[i] >65280&& c[i]< 65375) 
            c[i] = (char) (c[i] - 65248); 
        } 
        return new String(c); 
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event sets IsTrue.isError and closes the screen, the same as the
		// on-screen back button; auto-repeated back events go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			IsTrue.isError=true;
			this.finish();
			
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Returning true consumes the back press so the default handling does not also run.
		return true;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_already_rent);
		// Must run before the listeners are attached, because it assigns every view they use.
		init();
		//返回
		ibBacking.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IsTrue.isError=true;
				finish();
			}
		});
		/**
		 * 组图
		 */
		// 组全景图 适配器
		mPagerAdapter = new android.support.v4.view.PagerAdapter() {

			// instantiateItem returns the page view itself as the key, so a plain identity check
			// is enough.
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// 当手指从一个页面翻滚到另一个时，判断启动两个页面对象是否相同，表示正常
				return arg0 == arg1;
			}

			// Reads pageview, which is null until tourPictures runs, which is why the adapter is
			// attached only after the response has been handled.
			@Override
			public int getCount() {
				// 返回要滑动的VIew的个数
				return pageview.size();
			}

			// Removes the page from the pager but keeps it in pageview, so instantiateItem can add
			// the same view again later.
			@Override
			public void destroyItem(View container,// 添加需要的容器
					int position, Object object) {
				// 销毁一个页卡(ViewPager)
				((ViewPager) container).removeView(pageview.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				// 当第一次加载某一个试图的时，会创建对应的VIew并且显示在ViewPager中
				((ViewPager) container).addView(pageview.get(position));
				return pageview.get(position);
			}
		};
		/**
		 * 页面改变 网点
		 */
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// 页面滚动时的状态

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// 当页面滚动的时候，调用

			}

			@Override
			public void onPageSelected(int positoin) {
				// The dots are filled from the right: with n images the last n of ivZero..ivThree
				// are used, the dot for the selected page gets xiaobaiyuan and the others
				// xiaohuiyuan. With more than four images no branch matches and the dots are left
				// unchanged.
				if (listIamge.length == 1) {
					ivThree.setBackgroundResource(R.drawable.xiaobaiyuan);
				}else if(listIamge.length==2){
					switch (positoin) {
					// 用户选择第一个页面会回调第0的位置
					case 0:
						ivTwo.setBackgroundResource(R.drawable.xiaobaiyuan);
						ivThree.setBackgroundResource(R.drawable.xiaohuiyuan);
						break;
					// 用户选择第二个页面会回调第1的位置
					case 1:
						ivTwo.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivThree.setBackgroundResource(R.drawable.xiaobaiyuan);
						break;
					
					}
				}else if(listIamge.length==3){
					switch (positoin) {
					// 用户选择第一个页面会回调第0的位置
					case 0:
						ivOne.setBackgroundResource(R.drawable.xiaobaiyuan);
						ivTwo.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivThree.setBackgroundResource(R.drawable.xiaohuiyuan);
						break;
					// 用户选择第二个页面会回调第1的位置
					case 1:
						ivOne.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivTwo.setBackgroundResource(R.drawable.xiaobaiyuan);
						ivThree.setBackgroundResource(R.drawable.xiaohuiyuan);
						break;
					//三个
					case 2:
						ivOne.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivTwo.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivThree.setBackgroundResource(R.drawable.xiaobaiyuan);
						break;
					}
				}else if(listIamge.length==4){
					switch (positoin) {
					// 用户选择第一个页面会回调第0的位置
					case 0:
						ivZero.setBackgroundResource(R.drawable.xiaobaiyuan);
						ivOne.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivTwo.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivThree.setBackgroundResource(R.drawable.xiaohuiyuan);
						break;
					// 用户选择第二个页面会回调第1的位置
					case 1:
						ivZero.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivOne.setBackgroundResource(R.drawable.xiaobaiyuan);
						ivTwo.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivThree.setBackgroundResource(R.drawable.xiaohuiyuan);
						break;
					case 2:
						ivZero.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivOne.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivTwo.setBackgroundResource(R.drawable.xiaobaiyuan);
						ivThree.setBackgroundResource(R.drawable.xiaohuiyuan);
						break;
					case 3:
						ivZero.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivOne.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivTwo.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivThree.setBackgroundResource(R.drawable.xiaobaiyuan);
						break;
					}
				}
			
			}
		});
		/**
		 * 请求网络
		 */
		new Thread() {
			// Runs off the main thread because execute blocks; results reach the UI only through
			// handler messages.
			public void run() {
				try {
					HttpPost httpPost = new HttpPost(
							"http://farm-service.example/List_farmsinger.html");
					// NameValuePair,封装请求的键值对
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					// The plot id from the intent is the only form field the endpoint receives.
					list.add(new BasicNameValuePair("fid", addressId));
					// 设置编码UTF-8
					HttpEntity httpEntity = new UrlEncodedFormEntity(list,
							"UTF-8");
					// 放入请求对象里面
					httpPost.setEntity(httpEntity);
					// 执行Post请求
					HttpResponse httpResponse = httpClient.execute(httpPost);
					// 判断请求状态返回值 200表示成功
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// The whole body is handed to the handler as text; code 291 is what
						// handleMessage treats as success.
						String re = EntityUtils
								.toString(httpResponse.getEntity());
						// 从服务器获取到数据发送到主线程show会话
						Message message = new Message();
						message.what = 291;
						message.obj = re;
						handler.sendMessage(message);
					} else {
						// The unread body is consumed so the connection can be released, then code
						// 0 makes the handler show the network-failure toast.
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

	//百度地区查询	
		//进入详想地图界面
		llbaiduMapAlready.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The address text shown on screen is passed as the city extra next to the raw
				// jing and wei strings.
				Intent intent = new Intent(AlreadyRentActivity.this,Search.class);
				intent.putExtra("jing", jing);
				intent.putExtra("wei", wei);
				intent.putExtra("city", tvAddree.getText().toString());
				startActivity(intent);
			}
		});
	}

	public void init() {
		tvAddressOverTime=(TextView) this.findViewById(R.id.tvAddressOverTime);
		ibBacking = (ImageButton) this.findViewById(R.id.ibAlreadyRentBacking);
		tvNum = (TextView) this.findViewById(R.id.tvAlreadyNum);
		tvAddree = (TextView) this.findViewById(R.id.tvAlreadyRentAddress);
		tvMianji = (TextView) this.findViewById(R.id.tvMeasureOfArea);
		tvSpecies = (TextView) this.findViewById(R.id.tvAlreadySpecies);
		tvTime = (TextView) this.findViewById(R.id.tvAlreadyTime);
		tvName = (TextView) this.findViewById(R.id.tvAlreadyRentUser);

		// The caller must supply a fid string extra; it is kept as text and sent unchanged in the
		// request.
		addressId = this.getIntent().getStringExtra("fid").toString();
		// 获取连接
		httpClient = IsTrue.HttpConnectionManager.getHttpClient();

		/**
		 * 组图
		 */
		// 组图
		viewPager = (ViewPager) this.findViewById(R.id.alreadyViewPager);
		// 点 图片
		ivZero = (ImageView) this.findViewById(R.id.ivalreadyZero);
		ivOne = (ImageView) this.findViewById(R.id.ivalreadyOne);
		ivTwo = (ImageView) this.findViewById(R.id.ivalreadyTwo);
		ivThree = (ImageView) this.findViewById(R.id.ivalreadyThree);
		//百度地图
		llbaiduMapAlready=(LinearLayout) this.findViewById(R.id.llbaiduMapAlready);
		tvAlreadymiaoshu=(TextView) this.findViewById(R.id.tvAlreadymiaoshu);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.already_rent, menu);
		return true;
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread and may
	 * touch the views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 出租的土地 详情
			if (msg.what == 291) {
				String re = msg.obj.toString();
				Log.d("11111111111111111111", re);
				try {
					JSONObject object = new JSONObject(re);
					// optInt gives 0 when month is missing or not a number, which displays as
					// "0个月".
					tvAddressOverTime.setText(object.optInt("month")+"个月");
					tvNum.setText(object.optString("bid"));
					jing = object.optString("jing");
					wei = object.optString("wei");
					tvAddree.setText(object.optString("add"));
					tvMianji.setText(object.optString("area"));
					//用户发布内容
					String content=object.getString("content");
					// content is read with getString above, so a missing key throws JSONException
					// and skips everything after it in this block, including the gallery setup.
					content=ToDBC(content);
					// The four leading spaces indent the first line of the description.
					tvAlreadymiaoshu.setText("    "+content);
					
					// 播种土地
					if (!object.optString("sid").equals("null")) {
						if (!object.optString("sname").equals("null")) {
							tvSpecies.setText(object.optString("sname"));
							tvTime.setText(object.optString("stime"));
						}
					} else {
						// 没有播种=null
						tvSpecies.setText("未播种");
						tvTime.setText("无");
					}

					/**
					 * 处理组图
					 */
					stringIamge = object.optString("img");
					// 判断有几张图片
					listIamge = stringIamge.split(",");
					// The number of comma-separated parts decides which dots are hidden. For
					// example, "a.jpg,b.jpg" gives 2, so ivZero and ivOne are hidden and ivTwo is
					// highlighted. An empty img string still splits into one element, so the
					// length is never 0.
					switch (listIamge.length) {
					case 1:
						ivZero.setVisibility(View.GONE);
						ivOne.setVisibility(View.GONE);
						ivTwo.setVisibility(View.GONE);
						ivThree.setBackgroundResource(R.drawable.xiaobaiyuan);
						break;
					case 2:
						ivZero.setVisibility(View.GONE);
						ivOne.setVisibility(View.GONE);
						ivTwo.setBackgroundResource(R.drawable.xiaobaiyuan);
						ivThree.setBackgroundResource(R.drawable.xiaohuiyuan);
						break;
					case 3:
						ivZero.setVisibility(View.GONE);
						ivOne.setBackgroundResource(R.drawable.xiaobaiyuan);
						ivTwo.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivThree.setBackgroundResource(R.drawable.xiaohuiyuan);
						break;
					case 4:
						ivZero.setBackgroundResource(R.drawable.xiaobaiyuan);
						ivOne.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivTwo.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivThree.setBackgroundResource(R.drawable.xiaohuiyuan);
						break;
					default:
						break;
					}
				/**
				 * 发布图片
				 */
				tourPictures();
					// transformation returns a string with the same characters as uname.
					String str=transformation(object.optString("uname"));
					Log.d("11111111111111111111", str);
					tvName.setText(str);
					// The adapter is attached last because getCount and instantiateItem read the
					// pageview list that tourPictures has just built.
					viewPager.setAdapter(mPagerAdapter);
				} catch (JSONException e) {

					e.printStackTrace();
				}

			} else {
				// Any message other than 291, including the 0 sent for a non-200 status or an I/O
				// error, ends here.
				Toast.makeText(AlreadyRentActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			}

			

		};

	};
	/**
	 * 加载图片
	 */
	public void tourPictures() {
		// 为每张图片创建一个ImageView放入pageview中
		pageview = new ArrayList<View>();
		ImageView views;
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		// Builds one page per entry in listIamge, in the same order, so page i shows image i.
		for (int i = 0; i < listIamge.length; i++) {
			views = new ImageView(this);

			views.setScaleType(ScaleType.CENTER_CROP);
			// The tag keeps the page index so the click handler can tell the gallery which image
			// was tapped.
			views.setTag(i);

			// Each entry is a relative path joined to the IsTrue.imgAddress prefix; BitmapUtils
			// loads the image into the view asynchronously.
			String url = IsTrue.imgAddress + listIamge[i];
			bitmapUtils.display(views, url);
			// 添加点击事件
			views.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 放大图片
					Intent intent = new Intent(AlreadyRentActivity.this,
							GalleryImageActivity.class);
					// The gallery gets the whole comma-separated list plus the tapped index as a
					// string, and IsTrue.isNew is set just before it starts.
					intent.putExtra("iamge", stringIamge);
					intent.putExtra("page", arg0.getTag().toString());
					IsTrue.isNew = true;
					startActivity(intent);

				}
			});
			pageview.add(views);
		}
	}  public String transformation(String s) {
			
			// Copies the characters one by one into a new array and builds a new string from them,
			// so the result is equal to the input.
			char[] ch=s.toCharArray();
			char[] c=new char[ch.length];
			for(int i=0;i<ch.length;i++){
				c[i]=ch[i];
			}
				
			String st=new String(c);
			return st;
		}
}
