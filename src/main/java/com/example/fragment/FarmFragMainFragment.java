/*
 * Shows the logged-in user's farms as swipeable pages with a tab strip of farm numbers above them.
 * On view creation and on every onResume, a background thread posts IsTrue.loginid to the farm
 * list service. The thread sends the reply body to handler as message 291, or sends message 0 on
 * failure. handler parses the JSON array into list, and tourPictures turns list into one
 * FarmFragment per farm on viewPager and a matching title set on pagers and indicator. It then
 * picks the starting page from IsTrue.farmNum, jumpNum and isLandJump. The pagers are hidden on
 * pause, stop and resume, and only tourPictures shows them again after a reply arrives.
 */
package com.example.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.custom.IsTrue;
import com.example.smallfarmers.R;
import com.example.smallfarmers.WarehouseActivity;
import com.viewpagerindicator.TabPageIndicator;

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

public class FarmFragMainFragment extends Fragment {
	TextView tvFarmMainHead;
	/**
	 * Kept across onCreateView calls, so the view is inflated once and init re-binds the fields to
	 * the same widgets each time.
	 */
	private View rootView; // 缓存Fragment view
	Button btn;
	private ViewPager viewPager;
	private ArrayList<Fragment> pageview;
	TabPageIndicator indicator; 
	// 根据线程的消息来实现
	Handler handler = new Handler() {
		// A message with what 291 carries the reply body as a String. Any other code, which the
		// request threads send as 0, is shown as a network failure toast.
		@Override
		public void handleMessage(android.os.Message msg) {
			// 回复到的时候已经离开了这个界面
			if (!isAdded()) {
				return;
			}
			// 任务执行完成
			if (msg.what == 291) {
				System.out.println("%%%%%%%%%%%%%%");
				String str = msg.obj.toString();
				// The layout is hidden only when the body is the literal text null and the user
				// has rented something. In every other case it is shown.
				if (str.equals("null") && IsTrue.isSign) {
					Toast.makeText(getActivity(), "您还没有土地，去租一块吧(*^__^*)",
							Toast.LENGTH_LONG).show();
					// 当没有数据并且租了东西的时候进行提示隐藏布局
					llfarm.setVisibility(View.GONE);
				} else {

					llfarm.setVisibility(View.VISIBLE);
				}
				Log.d("111111111111111111111", str);
				try {
					// A body that is not a JSON array, such as null, makes this constructor throw.
					// The catch then skips rebuilding, so no pages are built for that reply.
					JSONArray jsonArray = new JSONArray(str);
					
					//设置num长度是播放图片的个数
					num = jsonArray.length();
					
					Log.d("2222222222222222222222222222", num+"");
					// 每次回复都重新建列表，不接在上一次的后面
					list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < num; i++) {
						// 数组中的第i个对象
						JSONObject temp = (JSONObject) jsonArray.get(i);
						// 以键值对的方式将数据存储到map中
						map = new HashMap<String, Object>();

						// optString gives "" and optInt gives 0 for a missing key, so every map
						// value is non-null and tourPictures can call toString and parseInt on it.
						map.put("zname", temp.optString("zname"));
						// 当前农场的id
						map.put("id", temp.optInt("id"));
						// 当前农场的番号
						map.put("bid", temp.optInt("bid"));
						// 当前农场的状态
						map.put("status", temp.optInt("status"));
						// 当前农场的面积
						map.put("area", temp.optString("area"));
						// 当前农场的地址
						map.put("add", temp.optString("add"));
						// 当前农场的图片
						map.put("img", temp.optString("img"));
						// 当前农场的历史图片
						map.put("himg", temp.optString("himg"));
						// 当前农场的已种植子
						map.put("zhseed", temp.optString("zhseed"));
						// 当前农场的继续种植
						map.put("zhtimes", temp.optString("zhtimes"));
						// 当前农场的种子
						map.put("seeds", temp.optString("seeds"));
						// 当前农场的预计收获
						map.put("endtime", temp.optString("endtime"));
						// 当前农场的经度
						map.put("jing", temp.optString("jing"));
						// 当前农场的纬度
						map.put("wei", temp.optString("wei"));
						// 当前农场的剩余时间
						map.put("nendtime", temp.optString("nendtime"));
						// 当前农场的隐藏历史
						map.put("hiscontent", temp.optString("hiscontent"));
						list.add(map);
					}
					//调用tourPictures，建立各农场的页面
					tourPictures();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Reached for message 0, which the request threads send on a non-200 status, a
				// ClientProtocolException or an IOException.
				Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_LONG).show();
			}
		};

	};
	Thread thread;
	
	HttpClient httpClient;
	ViewPager pagers;
	myPagerAdapter mpa;
	
	
	List<Map<String, Object>> list;
	Map<String, Object> map;
	Button ibGotoWareHose;
	Integer num;

	String[] listIamge;
	String[] listHisIamge;

	Button btnGotoMainWareHouse;
	Button btnhuanchun;
	LinearLayout llfarm;
	List<String> TITLE2 = null;
	private static final String[] TITLE = new String[] { "头条", "房产", "另一面", "女人",
			"财经", "数码", "情感", "科技" };

	@Override
	public void onStop() {
		// Hidden here and shown again only when a fresh reply reaches tourPictures and change.
		indicator.setVisibility(View.GONE);
		pagers.setVisibility(View.GONE);
		viewPager.setVisibility(View.GONE);
		super.onStop();
	}

	@Override
	public void onPause() {
		viewPager.setVisibility(View.GONE);
		indicator.setVisibility(View.GONE);
		pagers.setVisibility(View.GONE);
		
		super.onPause();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	Boolean i = true;
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (rootView == null) {
			// The inflater is cloned with the StyledIndicators theme so the TabPageIndicator in
			// this layout picks up that style.
			Context context2 = new ContextThemeWrapper(this.getActivity(),
					R.style.StyledIndicators);
			rootView = inflater.cloneInContext(context2).inflate(
					R.layout.viewpager_switch, container, false);

		} else {
			// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
			ViewGroup parent = (ViewGroup) rootView.getParent();

			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		if (!IsTrue.isSign) {
			// 当没有租的时候，显示首页的租借界面
			FragmentTabHost fth = (FragmentTabHost) getActivity().findViewById(
					android.R.id.tabhost);
			// Requires the host activity to contain a FragmentTabHost with android.R.id.tabhost.
			// Tab index 4 is selected while nothing is rented.
			fth.setCurrentTab(4);
		}
		// Must run before the thread and the listeners below, which use fields that init assigns.
		init();
	
			// 给线程一个run方法，实现联网
		thread = new Thread() {
			@Override
			public void run() {

				HttpPost httpPost;
				HttpResponse httpResponse;
				try {
					// Posts a single uid form field. For example, loginid 7 is sent as uid=7.
					httpPost = new HttpPost(
							"http://farm.example/Mylist_listmanage.html");
					List<NameValuePair> parms = new ArrayList<NameValuePair>();// 傳遞的參數
					parms.add(new BasicNameValuePair("uid", IsTrue.loginid + ""));
					httpPost.setEntity(new UrlEncodedFormEntity(parms, "UTF-8"));
					httpResponse = httpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils
								.toString(httpResponse.getEntity());
						System.out.print(result);
						Message msg = new Message();
						msg.what = 291;
						msg.obj = result;
						handler.sendMessage(msg);
						System.out.print(result);
					} else {
						// Consuming the entity releases the connection back to the shared pool in
						// IsTrue.HttpConnectionManager.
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
		};

		//首页跳转到仓库界面的设置
		 ibGotoWareHose.setOnClickListener(new View.OnClickListener()
		   {
		    @Override
		    public void onClick(View arg0)
		    {
		    	Intent intent=new Intent(getActivity(),WarehouseActivity.class);
		    	startActivity(intent);
		    }
		   });
		// onResume starts the same request, so a fresh view gets two replies and each rebuilds the
		// pages. Whichever reply arrives later decides what is shown.
		thread.start();
		 
		// Selecting a page mirrors its index into indicator and IsTrue.farmNum, so the next
		// rebuild restores it through setCurrentItem(farmNum). It also empties list until the next
		// reply refills it.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				list=new ArrayList<Map<String, Object>>();
				indicator.setCurrentItem(position);
				IsTrue.farmNum=position;
				mpa.notifyDataSetChanged();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		return rootView;

	}

	/**
	 * Builds a new title adapter over TITLE2, so tourPictures must fill TITLE2 first. Together
	 * with the listener on viewPager this keeps both ways in sync: a tab change moves viewPager,
	 * and a viewPager swipe moves indicator.
	 */
	private void change() {

		
		FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(
				getChildFragmentManager());
		pagers.setVisibility(View.VISIBLE);
		pagers.setAdapter(adapter);
		indicator.setVisibility(View.VISIBLE);
		indicator.setViewPager(pagers);
		indicator.notifyDataSetChanged();
		
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				viewPager.setCurrentItem(arg0);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		adapter.notifyDataSetChanged();
	}

	
	/**
	 * Creates mpa from pageview the first time. After that it re-attaches the existing mpa and
	 * notifies it, which with POSITION_NONE re-requests every page.
	 */
	public void notifyDataSetChanged() {
		
		if (mpa == null) {
			mpa = new myPagerAdapter(getChildFragmentManager(), pageview);
			viewPager.setAdapter(mpa);
		} else {
			viewPager.setAdapter(mpa);
			mpa.notifyDataSetChanged();
		}
		
		
	}

	/**
	 * btnGotoMainWareHouse and ibGotoWareHose are looked up by the same id, so both fields point
	 * to the same button.
	 */
	public void init() {
		ibGotoWareHose=(Button)rootView.findViewById(R.id.btnGotoMainWareHouse);
		httpClient = IsTrue.HttpConnectionManager.getHttpClient();
		list = new ArrayList<Map<String, Object>>();

		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager_switch);

		tvFarmMainHead = (TextView) rootView.findViewById(R.id.tvFarmMainHead);
		btnGotoMainWareHouse = (Button) rootView
				.findViewById(R.id.btnGotoMainWareHouse);

		indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		pagers = (ViewPager) rootView.findViewById(R.id.pager_one);
		llfarm = (LinearLayout) rootView.findViewById(R.id.llfarm);
	}

	/**
	 * 根据农场列表建立各农场的页面
	 * 
	 */
	public void tourPictures() {
		// Rebuilt on every reply, so earlier FarmFragment instances and titles are replaced rather
		// than added to.
		pageview = new ArrayList<Fragment>();
		TITLE2 = new ArrayList<String>();
		Log.d("333333333333333333333333", num+"");
		for (int i = 0; i < num; i++) {

			FarmFragment ff = new FarmFragment();

			// bid came from optInt, so it is always an integer string here and parseInt cannot
			// fail on it.
			ff.setfarmHead(Integer.parseInt(list.get(i).get("bid").toString()));
			ff.setfarmnum(Integer
					.parseInt(list.get(i).get("bid").toString()));
			ff.setfarmSquare(list.get(i).get("area").toString());
			ff.setsowwhat(list.get(i).get("zhseed").toString());
			ff.setfarmHisTime(list.get(i).get("zhtimes").toString());
			ff.setjingwei(list.get(i).get("jing").toString(), list.get(i)
					.get("wei").toString());
			ff.setnoState(Integer.parseInt(list.get(i).get("status")
					.toString()));
			ff.setZname(list.get(i).get("zname").toString());
			ff.setfarmgoto(list.get(i).get("seeds").toString());
			ff.sethiscontent(list.get(i).get("hiscontent").toString());
			ff.setfarmyuji(list.get(i).get("endtime").toString());
			ff.setfarmAddress(list.get(i).get("add").toString());
			ff.setfarmtime(list.get(i).get("nendtime").toString());
			ff.setId(list.get(i).get("id").toString());

			// 得到输入过来的图片字符"Img各样的号",
			String stringIamge = list.get(i).get("img").toString();
			// Split on commas: "a.jpg,b.jpg" gives two entries, and an empty img still gives a
			// one-element array holding "".
			listIamge = stringIamge.split(",");
			ff.setIamge(listIamge, stringIamge);
			// 得到得到输入过来的历史图片字符
			String stringHisIamge = list.get(i).get("himg").toString();
			Log.d("这里图片的长度是多少", stringHisIamge.toString());
			// An empty himg skips setHisIamge entirely, so that farm's history images are never
			// set.
			if (!stringHisIamge.equals("")) {
				listHisIamge = stringHisIamge.split(",");
				ff.setHisIamge(listHisIamge, stringHisIamge);
			}
			pageview.add(ff);

			// The tab title for page i is that farm's bid, keeping the two pagers index-aligned.
			TITLE2.add(list.get(i).get("bid").toString());

		}

		mpa = new myPagerAdapter(getChildFragmentManager(), pageview);
		viewPager.setVisibility(View.VISIBLE);

		viewPager.setAdapter(mpa);
		change();
		// 根据farmNum 的值来进行相应的跳转
		viewPager.setCurrentItem(IsTrue.farmNum);
		
		// When isLandJump is false, the page is moved to the farm whose id matches jumpNum. The
		// local num counts from 1, so num-1 is the matching index: with ids 12 and 15 and jumpNum
		// 15, num reaches 2 and page 1 is shown. With no match, the farmNum page stays.
		if (IsTrue.isLandJump != true) {
			// 跳转到jumpNum对应的农场
			int num = 0;
			Log.d("农场的编号++++++", IsTrue.jumpNum+"");
			for (int i = 0; i < list.size(); i++) {
				num = num + 1;
				Log.d("农场的编号=========", list.get(i).get("id")+"");
				if (list.get(i).get("id").toString()
						.equals(IsTrue.jumpNum.toString())){
					viewPager.setCurrentItem(num-1);
					break;
				}
			}

		} else {
			// The tab host ends on tab 1 after passing through tab 2. Clearing the flag makes the
			// next rebuild take the jumpNum branch instead.
			FragmentTabHost fth = (FragmentTabHost) getActivity()
					.findViewById(android.R.id.tabhost);
			fth.setCurrentTab(2);
			fth.setCurrentTab(1);
			IsTrue.isLandJump = false;
		}
	}

	@Override
	public void onResume() {
		Log.d("刷新界面没有", "刷新界面没有");
		// The views stay hidden until this resume's reply runs tourPictures again.
		indicator.setVisibility(View.GONE);
		pagers.setVisibility(View.GONE);
		viewPager.setVisibility(View.GONE);
		// 刷新界面的时候重新获取网络数据
		new Thread() {
			// The same request as in onCreateView, but it reads IsTrue.loginid on each resume, so
			// a changed account loads its own farms.
			@Override
			public void run() {
				HttpPost httpPost;
				HttpResponse httpResponse;
				try {
					httpPost = new HttpPost(
							"http://farm.example/Mylist_listmanage.html");
					List<NameValuePair> parms = new ArrayList<NameValuePair>();// 傳遞的參數
					Log.d("账户发生改变的时候账户ID为多少", IsTrue.loginid+"");
					parms.add(new BasicNameValuePair("uid", IsTrue.loginid + ""));
					httpPost.setEntity(new UrlEncodedFormEntity(parms, "UTF-8"));
					httpResponse = httpClient.execute(httpPost);

					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils
								.toString(httpResponse.getEntity());

						Message msg = new Message();
						msg.what = 291;
						msg.obj = result;
						handler.sendMessage(msg);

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

		super.onResume();
	}

	/**
	 * One ItemFragment per title, each given its farm's bid under the key arg.
	 */
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new ItemFragment();
			Bundle args = new Bundle();
			args.putString("arg", TITLE2.get(position));
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// getCount is TITLE2.size(), so position is always below the size and the modulo
			// returns position unchanged.
			return TITLE2.get(position % TITLE2.size());
		}

		@Override
		public int getCount() {
			return TITLE2.size();
		}
	}

	/**
	 * Holds pageview by reference, so its pages are exactly the FarmFragment list that
	 * tourPictures built.
	 */
	class myPagerAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> fragmentList;

		public myPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Parcelable saveState() {

			// Returning null means no page state is saved for this adapter, so nothing is restored
			// from it later.
			return null;
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentList.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public int getItemPosition(Object object) {

			// POSITION_NONE makes ViewPager drop every page on each notifyDataSetChanged and ask
			// getItem for it again.
			return POSITION_NONE;
		}

	}
}
