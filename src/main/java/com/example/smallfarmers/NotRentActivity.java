/*
 * Shows one rental listing. onCreate binds the views, then a background thread posts the fid from
 * the starting intent and hands the JSON reply to handler on the UI thread. The handler fills the
 * text views, splits the comma-separated img field into listIamge, sets the indicator dots and
 * calls tourPictures, which builds one pager page per image. onPageSelected re-colours the dots
 * from listIamge, which the handler sets. The rent button, the map row and each picture start
 * other activities with values taken from the reply.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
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

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出租信息页面
 *
 */
public class NotRentActivity extends Activity {

	ImageButton ibBacking; // 返回按钮
	TextView tvNotAddressOverTime; // 租期
	Button btnRent; // 我要租地
	TextView tvPricve; // 价格
	TextView tvAddree; // 详细地点
	TextView tvMianji; // 面积
	TextView tvNotRentmiaoshu;
	HttpClient httpClient; // 网络对象
	/**
	 * The fid extra this screen was opened with; it is posted to the server as fid and forwarded
	 * to LandRentActivity as tid.
	 */
	String addressId;
	private ViewPager viewPager;
	private ArrayList<View> pageview;
	private int[] images = { R.drawable.showimg1, R.drawable.showimg2,
			R.drawable.showimg3 };
	LinearLayout llbaiduMapNotrent;
	/**
	 * Four indicator dots, left to right. Only as many as there are pictures stay visible, counted
	 * from the right; xiaobaiyuan marks the current page and xiaohuiyuan the rest.
	 */
	ImageView ivZero;
	ImageView ivOne;
	ImageView ivTwo;
	ImageView ivThree;	
	/**
	 * The raw comma-separated img value, passed whole to GalleryImageActivity.
	 */
	String stringIamge;// 图片地址
	String[] listIamge;// 图片地址数组
	PagerAdapter mPagerAdapter;
	String bid;
	/*
	 * 转换从DBC全角到半角！
	 */
	public String ToDBC(String input) {
		// Maps full-width characters to their ASCII forms. The ideographic space becomes a plain
		// space, and each code point from U+FF01 to U+FF5E is shifted down by 65248 (0xFEE0).
		// Example: full-width 'Ａ', U+FF21 (65313), minus 65248 gives 65, plain 'A'. All other
		// characters, CJK text included, are left unchanged.
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '　') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);

			}
		}
		String returnString = new String(c);

		return returnString;
	}

	/**
	 * Runs on the UI thread. A message with what 0x123 carries the reply body in msg.obj; any
	 * other what value means the request failed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0x123) {
				String str = msg.obj.toString();

				try {
					JSONObject jsonObject = new JSONObject(str);
					jing=jsonObject.getString("jing");
					wei=jsonObject.getString("wei");
					bid=jsonObject.getString("bid");
					tvPricve.setText(jsonObject.getString("price")); // 出租价格
					tvAddree.setText(jsonObject.getString("add")); // 详细地址
					tvMianji.setText(jsonObject.getString("area")); // 转让面积
					String string = ToDBC(jsonObject.getString("content"));
					tvNotRentmiaoshu.setText("    " + string);
					// optInt yields 0 when month is missing, so the text then reads 0个月. A missing
					// field read with getString throws JSONException instead, which ends the
					// update at that field.
					tvNotAddressOverTime.setText(jsonObject.optInt("month")
							+ "个月");
					stringIamge = jsonObject.optString("img");
					// Each comma-separated name becomes one pager page; for example, "a.jpg,b.jpg"
					// gives length 2.
					listIamge = stringIamge.split(",");
					// Hides the leading dots so the visible count equals the image count, and
					// highlights the leftmost visible dot to match page 0. Example: with 3 images,
					// ivZero is hidden, ivOne gets xiaobaiyuan, and ivTwo and ivThree get
					// xiaohuiyuan. With more than four images, no dot is changed.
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
					// pageview was empty when the adapter was first set in onCreate. Setting the
					// adapter again after tourPictures fills it makes the pager read the new
					// count.
					tourPictures();
					viewPager.setAdapter(mPagerAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(NotRentActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			}
		};
	};
	String jing;//经度
	String wei;//纬度
	/**
	 * Order matters here: init must bind the views and the HttpClient before the listeners and the
	 * request thread use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_not_rent);

		init();// 初始化
		// 返回按钮点击事件
		ibBacking.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same flag is set here and in onKeyDown, so both ways out of the screen leave
				// it true.
				IsTrue.isError = true;
				NotRentActivity.this.finish();
			}
		});

		// 我要租地按钮点击事件
		btnRent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// bid is still null until the reply has been handled.
				Intent intent = new Intent(NotRentActivity.this,
						LandRentActivity.class);
				 intent.putExtra("tid", addressId);
				 intent.putExtra("bid", bid);
				startActivity(intent);
			}
		});

		// Pages come straight from pageview. Each view is added to the pager when instantiated and
		// removed when destroyed; isViewFromObject matches because instantiateItem returns the
		// view itself.
		mPagerAdapter = new PagerAdapter() {

			//获得当前界面数
			@Override
			public int getCount() {
				return pageview.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			//销毁position位置的界面
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageview.get(position));
			}

			//实例化position位置的界面
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageview.get(position));
				return pageview.get(position);
			}
		};

		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			
			//当新的页面被选中时调用
			@Override
			public void onPageSelected(int positoin) {;
				// Mirrors the dot layout set in the handler: page p lights the p-th visible dot.
				// Example: with 4 images, selecting page 2 makes ivTwo xiaobaiyuan and the other
				// three xiaohuiyuan.
				if (listIamge.length == 1) {
					ivThree.setBackgroundResource(R.drawable.xiaobaiyuan);
				} else if (listIamge.length == 2) {
					switch (positoin) {
					case 0:
						ivTwo.setBackgroundResource(R.drawable.xiaobaiyuan);
						ivThree.setBackgroundResource(R.drawable.xiaohuiyuan);
						break;
					case 1:
						ivTwo.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivThree.setBackgroundResource(R.drawable.xiaobaiyuan);
						break;

					default:
						break;
					}
				} else if (listIamge.length == 3) {
					switch (positoin) {
					case 0:
						ivOne.setBackgroundResource(R.drawable.xiaobaiyuan);
						ivTwo.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivThree.setBackgroundResource(R.drawable.xiaohuiyuan);
						break;
					case 1:
						ivOne.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivTwo.setBackgroundResource(R.drawable.xiaobaiyuan);
						ivThree.setBackgroundResource(R.drawable.xiaohuiyuan);
						break;
					case 2:
						ivOne.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivTwo.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivThree.setBackgroundResource(R.drawable.xiaobaiyuan);
						break;

					default:
						break;
					}
				} else if (listIamge.length == 4) {
					switch (positoin) {
					case 0:
						ivZero.setBackgroundResource(R.drawable.xiaobaiyuan);
						ivOne.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivTwo.setBackgroundResource(R.drawable.xiaohuiyuan);
						ivThree.setBackgroundResource(R.drawable.xiaohuiyuan);
						break;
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

					default:
						break;
					}
				}
			}

			//页面正在滑动的时候，回调使用
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			//滑动状态改变的时候回调函数
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Read before the thread starts, because run() posts this value.
		addressId = getIntent().getStringExtra("fid");

		// The request runs off the UI thread, and the result goes back through the handler. On a
		// non-200 status or an I/O error message 0 is sent: the views keep their layout defaults
		// and the user is told.
		new Thread() {
			public void run() {
				try {
					HttpPost post = new HttpPost("http://farm-server.example/List_farmsinger.html");
					List<NameValuePair> parms = new ArrayList<NameValuePair>();
					parms.add(new BasicNameValuePair("fid", addressId));
					post.setEntity(new UrlEncodedFormEntity(parms, HTTP.UTF_8));
					HttpResponse response;
					response = httpClient.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						String string = EntityUtils.toString(response
								.getEntity());
						Message msg = new Message();
						msg.what = 0x123;
						msg.obj = string;
						handler.sendMessage(msg);
					} else {
						// Reads off the body so the connection is released before the failure is
						// reported.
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
		// Before the reply arrives, city is the layout's default text, and jing and wei are null.
		llbaiduMapNotrent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NotRentActivity.this,
						Search.class);
				intent.putExtra("city", tvAddree.getText().toString());
				intent.putExtra("jing", jing);
				intent.putExtra("wei", wei);
				startActivity(intent);	
			}
		});
	}

	// 监听系统的返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen, and returning true consumes it. Repeated
		// back events and all other keys get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			IsTrue.isError = true;
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	// 初始化
	public void init() {
		ibBacking = (ImageButton) findViewById(R.id.ibNotRent); // 返回按钮
		tvNotAddressOverTime = (TextView) findViewById(R.id.tvNotAddressOverTime); // 租期
		btnRent = (Button) findViewById(R.id.btnRent); // 我要租地
		tvPricve = (TextView) findViewById(R.id.tvMoney); // 价格
		tvAddree = (TextView) findViewById(R.id.tvNotRent); // 地址
		tvMianji = (TextView) findViewById(R.id.tvMianji); // 面积
		httpClient = IsTrue.HttpConnectionManager.getHttpClient(); // 网络对象
		viewPager = (ViewPager) findViewById(R.id.notfarmViewPager);
		llbaiduMapNotrent=(LinearLayout) findViewById(R.id.llbaiduMapNotrent);
		ivZero = (ImageView) findViewById(R.id.ivnotfarmZero);
		ivOne = (ImageView) findViewById(R.id.ivnotfarmOne);
		ivTwo = (ImageView) findViewById(R.id.ivnotfarmTwo);
		ivThree = (ImageView) findViewById(R.id.ivnotfarmThree);
		tvNotRentmiaoshu = (TextView) findViewById(R.id.tvNotRentmiaoshu);
		// Starts empty; tourPictures appends the pages once the reply is parsed.
		pageview = new ArrayList<View>();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.not_rent, menu);
		return true;
	}

	/*
	 * 滑动图片
	 */
	public void tourPictures() {

		// Builds one cropped ImageView for each name in listIamge and loads it from
		// IsTrue.imgAddress plus that name. The index stored as the tag tells the gallery which
		// page to open. Example: tapping the second image of "a.jpg,b.jpg" sends page "1" along
		// with the whole string.
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		for (int i = 0; i < listIamge.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			imageView.setTag(i);
			bitmapUtils.display(imageView, IsTrue.imgAddress + listIamge[i]);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NotRentActivity.this,
							GalleryImageActivity.class);
					intent.putExtra("iamge", stringIamge);
					intent.putExtra("page", v.getTag().toString());
					IsTrue.isNew = true;
					startActivity(intent);

				}
			});
			pageview.add(imageView);
		}
	}
}
