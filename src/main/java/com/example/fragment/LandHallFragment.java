/*
 * Shows a filterable, paged list of farm land plots fetched from one server over HTTP POST. Worker
 * threads send each reply as a Message to one of three Handlers, and the list is only touched
 * inside those handlers. `handler` handles the unfiltered first load and bid searches: it fills
 * `list`, rebuilds the city, land type and farm popups, and creates the adapter. `handlerChose`
 * handles filter changes made through chose(). `handlers` appends load-more pages. The filters
 * live in the static IsTrue ids and are read when each request is built, while `count` tracks the
 * last page asked for; a filter change resets it to 0, so stale pages are dropped.
 */
package com.example.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.custom.CircleImageView;
import com.example.custom.IsTrue;
import com.example.list.XListView;
import com.example.smallfarmers.AlreadyRentActivity;
import com.example.smallfarmers.NotRentActivity;
import com.example.smallfarmers.R;
import com.lidroid.xutils.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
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
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the XListView pull listener: pulling down triggers onRefresh and pulling up triggers
 * onLoadMore, and both are wired in init(). The three handlers are field initializers built with
 * the no-argument Handler constructor, so they bind to the looper of the thread that constructs
 * the fragment, and their handleMessage bodies run there.
 */
public class LandHallFragment extends Fragment implements XListView.IXListViewListener {

	/**
	 * Appends one page from loadRemnantListItem to list. getInt and getString throw on a missing
	 * id, bid, rid, fimg, message or uid; items parsed before that stay in list, but the notify is
	 * skipped. A page asked for before the last filter change (its number, in arg1, is above the
	 * reset counter) is dropped.
	 */
	Handler handlers = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Example: a filter tap resets count to 0 while page 3 is still in flight; its reply
			// has arg1 3 > 0 and is dropped, so rows for old filters never reach the new list. A
			// missing adapter means no first page is shown yet to append to.
			if (!isAdded() || baseAdapter == null || msg.arg1 > count) {
				return;
			}
			// 291 carries the page; 0 means the request failed.
			if (msg.what == 291) {
				String str = msg.obj.toString();
				try {
					JSONArray jsonArray = new JSONArray(str);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject temp = (JSONObject) jsonArray.get(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", temp.getInt("id"));
						map.put("bid", temp.getInt("bid"));
						map.put("rid", temp.getString("rid"));
						map.put("fimg", temp.getString("fimg"));
						map.put("message", temp.getString("message"));
						map.put("uid", temp.getString("uid"));
						map.put("uname", temp.optString("uname"));
						// transformation returns a character-for-character copy of fimg, so
						// iamgeurl is simply IsTrue.imgAddress followed by fimg.
						String strOne = transformation(temp.getString("fimg"));
						// The key is spelled iamgeurl, and getView reads that same key; both must
						// change together.
						map.put("iamgeurl", IsTrue.imgAddress + strOne);
						// optInt yields 0 for a missing or non-numeric area, price or month, and
						// the row then shows 0.
						map.put("area", temp.optInt("area"));
						map.put("price", temp.optInt("price"));
						map.put("month", temp.optInt("month"));
						map.put("fname", temp.optString("fname"));

						list.add(map);
					}
					Log.d("66666666666666666666666666666666666666",
							list.toString());
					baseAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// This page did not come; the next load-more asks for it again.
				if (count == msg.arg1) {
					// Example: count is 3 and page 3 fails, so count drops to 2 and the next
					// load-more sends page 3 again. If count has already moved on, to 4 for
					// example, it stays as is and page 3 is skipped.
					count--;
				}
				Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_LONG).show();
			}
		};
	};
	LinearLayout cityViewScrollView;// 城市的布局
	LinearLayout cityView;// 城市的布局
	LinearLayout allframViewScrollView;// 全部农场的布局
	LinearLayout allframView;// 全部农场的布局
	LinearLayout llOneLandtypeScrollView;// 土地类型的布局
	LinearLayout landtypeView;
	ImageView landtype_img, ibLandHalldrop_down_menu_img, allfarm_img,
			sort_img;// 频道的图片
	EditText etSearch;// 搜索框
	TextView landtype_text, ibLandHalldrop_down_menu_text, allfarm_text,
			sort_text, tvchengshishow;// 四个文字颜色的变化
	LinearLayout llLandCity, landtype, ib, allfarm, sort;
	Integer num, numCity, landtypsnum, allfarmnum;// 控制添加城市的个数，土地类型的个数
	int width, hight, citynum;

	View customView;// popview的布局
	Button bttonall, bttonalready, bttonnorent;

	View soortview;
	Button sort_all, sort_area, sort_price, sort_time;
	private PopupWindow popupwindow;
	Button btnCity, btnLandtype, btnallfarm;
	Button btnCityhuancun;
	Button btnLandhuancun;
	Button btnallhuancun;
	Button btnallhuancunSecond;
	Button btnnonghuancun;
	Button btnAllCity;
	Button btnpaixuhuancun;
	HttpClient httpClient;
	int count = 0;

	/**
	 * Handles filter results from chose(): replaces the list and rebuilds the farm popup, keeping
	 * the current farm highlighted. Until a first load has built the list's adapter (it failed, say),
	 * the reply, which has the first load's form, is handled as a first load.
	 */
	Handler handlerChose = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!isAdded()) {
				return;
			}
			if (msg.what == 291 && baseAdapter == null) {
				// handler reads the city, tudi and nong keys and builds the adapter from this same
				// message, so a filter reply can stand in for the first load.
				handler.handleMessage(msg);
			} else if (msg.what == 291) {
				String str = msg.obj.toString();
				Log.d("你的选择啊", str);
				try {
					JSONObject jsonObject = new JSONObject(str);
					// JSONObject.get throws JSONException when the key is absent, which abandons
					// the whole reply. A JSON null comes back as JSONObject.NULL, whose toString
					// is "null", and that is what the string compare below checks for.
					String strfarm = jsonObject.get("farm").toString();// 农场中的数据
					String strtiao = jsonObject.get("tiaojian").toString();
					Log.d("你的条条啊", strtiao);
					if (!strfarm.equals("null")) {
						JSONArray jsonArray = new JSONArray(strfarm);
						// A new list object replaces the old one. The adapter's getView and
						// getCount read the outer field on each call, so they see the new rows
						// after the notify below.
						list = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject temp = (JSONObject) jsonArray.get(i);
							Map<String, Object> map = new HashMap<String, Object>();
							// Unlike the load-more handler, these use optInt and optString, so a
							// row missing a field gets 0 or an empty string instead of stopping
							// the loop.
							map.put("id", temp.optInt("id"));
							map.put("bid", temp.optInt("bid"));
							map.put("rid", temp.optString("rid"));
							map.put("fimg", temp.optString("fimg"));
							map.put("message", temp.optString("message"));
							map.put("uid", temp.optString("uid"));
							map.put("uname", temp.optString("uname"));
							String strOne = transformation(temp
									.optString("fimg"));
							map.put("iamgeurl", IsTrue.imgAddress + strOne);
							map.put("area", temp.optInt("area"));
							map.put("price", temp.optInt("price"));
							map.put("month", temp.optInt("month"));
							map.put("fname", temp.optString("fname"));

							list.add(map);
						}
					} else {
						Log.d("你的选择啊", "为空");
						list = new ArrayList<Map<String, Object>>();
						// The empty list is shown at once; the farm popup is still rebuilt below
						// and notified again at the end.
						baseAdapter.notifyDataSetChanged();
					}

					// 全部农场
					String allfarm = jsonObject.get("nong").toString();
					JSONArray allfarmArray = new JSONArray(allfarm);
					listallfarm = new ArrayList<Map<String, Object>>();// 农场类型集合中
					// Clearing drops every old farm row together with btnallfarm, which is then
					// added back between two 1 dp grey rules.
					allframView.removeAllViews();

					{
						Button button2 = new Button(getActivity());
						// applyDimension converts dp to pixels with the display density; at
						// density 2.0, 1 dp becomes 2 px, and the cast truncates any fraction.
						int height2 = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
										.getDisplayMetrics());
						button2.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, height2));
						button2.setBackgroundResource(R.color.greybig);
						Button button3 = new Button(getActivity());
						int height3 = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
										.getDisplayMetrics());
						button3.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, height3));
						button3.setBackgroundResource(R.color.greybig);
						allframView.addView(button3);
						allframView.addView(btnallfarm);
						allframView.addView(button2);
					}
					// Unlike handler, btnallhuancun is not reset here, so the farm chosen before
					// stays selected if it is still offered.
					allfarmnum = allfarmArray.length();
					for (int i = 0; i < allfarmnum; i++) {
						JSONObject temp = (JSONObject) allfarmArray.get(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// getInt and getString throw on a missing id, pid or name. That ends
						// parsing, leaves the popup half built and skips the final notify, while
						// list has already been replaced.
						map.put("id", temp.getInt("id"));
						map.put("pid", temp.getInt("pid"));
						map.put("name", temp.getString("name"));
						Log.d("aaaaa句话", temp.getInt("id") + "");
						System.out.println(map);
						listallfarm.add(map);
						Button button2 = new Button(getActivity());
						int height2 = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
										.getDisplayMetrics());
						button2.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, height2));
						button2.setBackgroundResource(R.color.greybig);
						Log.d("bbbb句话", "333");

						final Button button = new Button(getActivity());
						Log.d("cccc句话", "444");
						button.setPadding(0, 0, 0, 0);
						int height = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
										.getDisplayMetrics());
						button.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, height));
						button.setTextColor(getResources().getColorStateList(
								R.color.greybig));
						button.setTextSize(16);
						button.setBackgroundResource(R.color.white);
						// Names longer than five characters are cut to their first four plus "··".
						// For example, the six-character "ABCDEF" shows as "ABCD··", while a
						// five-character name is shown whole.
						if (listallfarm.get(i).get("name").toString().length() > 5) {
							button.setText(listallfarm
									.get(i)
									.get("name")
									.toString()
									.substring(0, 4) + "··");
						} else {
							button.setText(listallfarm.get(i).get("name")
									.toString());
						}
						// The previous choice is found again by comparing its shown label. When
						// several rows show the same label, the last one matched is kept as
						// btnallhuancun.
						if (btnallhuancun != null
								&& button.getText().toString()
										.equals(btnallhuancun.getText().toString())) {
							button.setTextColor(getResources()
									.getColorStateList(R.color.white));
							button.setBackgroundResource(R.color.green);
							// The new button takes over as the selected one, because the old
							// button was removed from the popup and would no longer be seen when
							// un-highlighted.
							btnallhuancun = button;
						}

						Log.d("2句话", IsTrue.fidId);

						button.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								allfarm_text.setText(((Button) v).getText()
										.toString());
								// Resetting count makes the next load-more ask for page 1 and
								// makes handlers drop any page still in flight.
								count = 0;
								IsTrue.fidId = map.get("id") + "";
								Log.d("fid", IsTrue.fidId);
								Log.d("cid", IsTrue.CityId);
								// chose() only starts the request; the list updates later when
								// handlerChose gets the reply, after the highlight change and
								// dismiss below.
								chose();
								// btnallhuancun is already set here, either by handler when it
								// built the popup or by an earlier match or click.
								btnallhuancun.setTextColor(getResources()
										.getColorStateList(R.color.greybig));
								btnallhuancun
										.setBackgroundResource(R.color.white);
								((Button) v).setTextColor(getResources()
										.getColorStateList(R.color.white));
								((Button) v)
										.setBackgroundResource(R.color.green);
								btnallhuancun = (Button) v;
								popupwindow.dismiss();

							}
						});

						allframView.addView(button);
						allframView.addView(button2);
					}

					Log.d("你的选择并没有错，我的心啊", list.toString());
					baseAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_LONG).show();
			}
		};
	};
	/**
	 * Handles the unfiltered first load and search results: fills the list, builds the city, land
	 * type and farm buttons afresh after each popup's "all" button, then creates and sets a new
	 * adapter.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!isAdded()) {
				return;
			}
			if (msg.what == 291) {
				String str = msg.obj.toString();
				try {
					JSONObject jsonObject = new JSONObject(str);
					// Both keys are required; if either is missing, get throws and the reply is
					// only logged, so the list and popups stay as they were.
					String strfarm = jsonObject.get("farm").toString();// 农场中的数据
					String strCity = jsonObject.get("city").toString();// 城市中的数据
					if (!strfarm.equals("null")) {
						JSONArray jsonArray = new JSONArray(strfarm);
						// num records how many farm rows this reply carried.
						num = jsonArray.length();
						list = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject temp = (JSONObject) jsonArray.get(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", temp.optInt("id"));
							map.put("bid", temp.optInt("bid"));
							map.put("rid", temp.optString("rid"));
							map.put("fimg", temp.optString("fimg"));
							map.put("message", temp.optString("message"));
							map.put("uid", temp.optString("uid"));
							map.put("uname", temp.optString("uname"));
							String strOne = transformation(temp
									.optString("fimg"));
							map.put("iamgeurl", IsTrue.imgAddress + strOne);
							map.put("area", temp.optInt("area"));
							map.put("price", temp.optInt("price"));
							map.put("month", temp.optInt("month"));
							map.put("fname", temp.optString("fname"));

							list.add(map);
						}
					} else {
						Log.d("你的选择啊", "为空");
						list = new ArrayList<Map<String, Object>>();
					}
					JSONArray jsonArrayCity = new JSONArray(strCity);
					numCity = jsonArrayCity.length();
					Log.d("城市的长度是多长的东西呢", numCity + "");
					listcity = new ArrayList<Map<String, Object>>();
					// The city popup is rebuilt from scratch, so the highlight goes back to the
					// "all" button and any highlighted city button is discarded.
					btnCityhuancun = btnAllCity;// 初始化缓存数据
					cityView.removeAllViews();
					// The "all" button goes first, and each city then follows with its own 1 dp
					// grey rule below it.
					cityView.addView(btnAllCity);
					for (int i = 0; i < numCity; i++) {
						Log.d("城市的长度是多长的东西呢", i + "");
						JSONObject temp = (JSONObject) jsonArrayCity.get(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", temp.getInt("id"));
						map.put("name", temp.getString("name"));
						listcity.add(map);
						Button button3 = new Button(getActivity());
						int height3 = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
										.getDisplayMetrics());
						button3.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, height3));
						button3.setBackgroundResource(R.color.greybig);
						// btnCity is reassigned on each pass and ends up as the last city's
						// button. The click listener uses the clicked view v, so each button
						// restyles itself.
						btnCity = new Button(getActivity());
						btnCity.setPadding(0, 0, 0, 0);
						int height = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
										.getDisplayMetrics());
						btnCity.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, height));

						btnCity.setText(listcity.get(i).get("name") + "");
						btnCity.setTextSize(16);
						btnCity.setTextColor(getResources().getColorStateList(
								R.color.greybig));
						btnCity.setBackgroundResource(R.color.white);

						// After the loop citynum is numCity - 1, or keeps its old value when no
						// city is returned.
						citynum = i;
						btnCity.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								tvchengshishow
										.setText(((Button) v).getText() + "");
								count = 0;
								// The anonymous listener captures this row's map, so each button
								// sends its own city id as a decimal string.
								IsTrue.CityId = map.get("id") + "";
								chose();
								btnCityhuancun.setTextColor(getResources()
										.getColorStateList(R.color.greybig));
								btnCityhuancun
										.setBackgroundResource(R.color.white);
								((Button) v).setTextColor(getResources()
										.getColorStateList(R.color.white));
								((Button) v)
										.setBackgroundResource(R.color.green);
								btnCityhuancun = (Button) v;
								popupwindow.dismiss();

							}
						});
						cityView.addView(btnCity);
						cityView.addView(button3);
					}
					// setOnClickListener replaces any earlier listener, so rebuilding on every
					// reply does not stack handlers on the shared "all" button.
					btnAllCity.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							count = 0;
							tvchengshishow.setText(((Button) v).getText() + "");
							btnCityhuancun.setTextColor(getResources()
									.getColorStateList(R.color.greybig));
							btnCityhuancun
									.setBackgroundResource(R.color.white);
							((Button) v).setTextColor(getResources()
									.getColorStateList(R.color.white));
							((Button) v).setBackgroundResource(R.color.green);
							btnCityhuancun = (Button) v;
							// The "all" choice clears the city id, so chose() sends an empty cid.
							IsTrue.CityId = "";
							chose();
							popupwindow.dismiss();

						}
					});

					// 土地类型
					String landtypes = jsonObject.get("tudi").toString();
					JSONArray landtypesArray = new JSONArray(landtypes);
					// landtypsnum records the number of land types; the popup gets one 30 dp
					// button and one 1 dp rule per type.
					landtypsnum = landtypesArray.length();
					listlandtypes = new ArrayList<Map<String, Object>>();
					// As with cities, the highlight goes back to the land type popup's own "all"
					// button whenever this handler rebuilds it.
					btnLandhuancun = btnLandtype;// 初始化缓存数据
					landtypeView.removeAllViews();
					landtypeView.addView(btnLandtype);
					for (int i = 0; i < landtypsnum; i++) {
						JSONObject temp = (JSONObject) landtypesArray.get(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", temp.getInt("id"));
						map.put("name", temp.getString("name"));
						System.out.println(map);
						listlandtypes.add(map);
						{
							Button button2 = new Button(getActivity());
							int height2 = (int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 1,
									getResources().getDisplayMetrics());
							button2.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, height2));
							button2.setBackgroundResource(R.color.greybig);
							final Button button = new Button(getActivity());
							button.setPadding(0, 0, 0, 0);
							int height = (int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 30,
									getResources().getDisplayMetrics());
							button.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, height));
							button.setTextColor(getResources()
									.getColorStateList(R.color.greybig));
							button.setBackgroundResource(R.color.white);
							button.setText(listlandtypes.get(i).get("name")
									+ "");
							button.setTextSize(16);
							button.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									landtype_text.setText(((Button) v)
											.getText().toString());
									count = 0;
									// Stores this row's land type id as a string, which chose()
									// then sends as tid.
									IsTrue.tidId = map.get("id") + "";
									chose();
									btnLandhuancun.setTextColor(getResources()
											.getColorStateList(R.color.greybig));
									btnLandhuancun
											.setBackgroundResource(R.color.white);
									((Button) v)
											.setTextColor(getResources()
													.getColorStateList(
															R.color.white));
									((Button) v)
											.setBackgroundResource(R.color.green);
									btnLandhuancun = (Button) v;
									popupwindow.dismiss();

								}
							});
							landtypeView.addView(button);
							landtypeView.addView(button2);
						}

					}
					btnLandtype.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							landtype_text.setText(((Button) v).getText()
									.toString());
							count = 0;
							// The "all" choice sends an empty tid.
							IsTrue.tidId = "";
							chose();
							btnLandhuancun.setTextColor(getResources()
									.getColorStateList(R.color.greybig));
							btnLandhuancun.setBackgroundResource(R.color.white);
							((Button) v).setTextColor(getResources()
									.getColorStateList(R.color.white));
							((Button) v).setBackgroundResource(R.color.green);
							btnLandhuancun = (Button) v;
							popupwindow.dismiss();
						}
					});

					// 全部农场
					String allfarm = jsonObject.get("nong").toString();
					JSONArray allfarmArray = new JSONArray(allfarm);
					allfarmnum = allfarmArray.length();
					listallfarm = new ArrayList<Map<String, Object>>();// 农场类型集合中
					// This handler always resets the farm highlight to the "all" button, while
					// handlerChose tries to keep the previous choice.
					btnallhuancun = btnallfarm;
					allframView.removeAllViews();
					// Here btnallfarm is added with no grey rules around it; handlerChose adds one
					// above and one below.
					allframView.addView(btnallfarm);
					for (int i = 0; i < allfarmnum; i++) {
						JSONObject temp = (JSONObject) allfarmArray.get(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", temp.getInt("id"));
						map.put("pid", temp.getInt("pid"));
						map.put("name", temp.getString("name"));
						Log.d("aaaaa句话", temp.getInt("id") + "");
						System.out.println(map);
						listallfarm.add(map);
						Button button2 = new Button(getActivity());
						int height2 = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
										.getDisplayMetrics());
						button2.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, height2));
						button2.setBackgroundResource(R.color.greybig);
						Log.d("bbbb句话", "333");

						final Button button = new Button(getActivity());
						Log.d("cccc句话", "444");
						button.setPadding(0, 0, 0, 0);
						int height = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
										.getDisplayMetrics());
						button.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, height));
						button.setTextColor(getResources().getColorStateList(
								R.color.greybig));
						button.setBackgroundResource(R.color.white);
						// The same cut as in handlerChose: over five characters becomes four
						// characters plus "··", so the labels compared there match these.
						if (listallfarm.get(i).get("name").toString().length() > 5) {
							button.setText(listallfarm
									.get(i)
									.get("name")
									.toString()
									.substring(0, 4) + "··");
						} else {
							button.setText(listallfarm.get(i).get("name")
									.toString());
						}
						button.setTextSize(16);
						Log.d("2句话", IsTrue.fidId);

						button.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								allfarm_text.setText(((Button) v).getText()
										.toString());
								count = 0;
								// Stores the farm id for the fid parameter; the "all" farm button
								// below clears it to an empty string instead.
								IsTrue.fidId = map.get("id") + "";
								Log.d("fid", IsTrue.fidId);
								Log.d("cid", IsTrue.CityId);
								chose();
								btnallhuancun.setTextColor(getResources()
										.getColorStateList(R.color.greybig));
								btnallhuancun
										.setBackgroundResource(R.color.white);
								((Button) v).setTextColor(getResources()
										.getColorStateList(R.color.white));
								((Button) v)
										.setBackgroundResource(R.color.green);
								btnallhuancun = (Button) v;
								popupwindow.dismiss();

							}
						});

						allframView.addView(button);
						allframView.addView(button2);
					}

					btnallfarm.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							allfarm_text.setText(((Button) v).getText()
									.toString());
							count = 0;
							IsTrue.fidId = "";
							Log.d("fid", IsTrue.fidId);
							Log.d("cid", IsTrue.CityId);
							chose();
							btnallhuancun.setTextColor(getResources()
									.getColorStateList(R.color.greybig));
							btnallhuancun.setBackgroundResource(R.color.white);
							((Button) v).setTextColor(getResources()
									.getColorStateList(R.color.white));
							((Button) v).setBackgroundResource(R.color.green);
							btnallhuancun = (Button) v;
							popupwindow.dismiss();
						}
					});

					// 在这里加上事件
					llLandCity.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.llLandCity:
								// A tap while the shared popup is showing only closes it. Because
								// all headers share popupwindow, a tap on the city header also
								// closes another header's popup without opening its own.
								if (popupwindow != null
										&& popupwindow.isShowing()) {
									popupwindow.dismiss();
									break;
								}
								// initmPopupWindowViewCity creates the popup over the city
								// container and anchors it below llLandCity.
								initmPopupWindowViewCity();
								popupwindow.showAsDropDown(v, 0, 5);
								break;
							default:
								break;
							}
						}

					});
					// A new adapter is built on every first load or search and replaces the
					// previous one on lv.
					baseAdapter = new BaseAdapter() {

						@Override
						public View getView(int position, View v,
								ViewGroup parent) {
							// The row's ViewHolder is kept as the view's tag, so a recycled row
							// skips the findViewById lookups.
							ViewHolder holder;
							if (v == null) {
								holder = new ViewHolder();
								v = LayoutInflater.from(getActivity())
										.inflate(R.layout.listview_land, null);
								holder.btnUse = (Button) v
										.findViewById(R.id.btusebt);
								holder.iv = (ImageView) v
										.findViewById(R.id.ivheaderiv);
								holder.tvNum = (TextView) v
										.findViewById(R.id.tvnumbertv);
								holder.tvLandmianji = (TextView) v
										.findViewById(R.id.tvLandmianji);
								holder.tvLandjiage = (TextView) v
										.findViewById(R.id.tvLandjiage);
								holder.tvLandshijian = (TextView) v
										.findViewById(R.id.tvLandshijian);
								holder.tvLandsuoshunongchang = (TextView) v
										.findViewById(R.id.tvLandsuoshunongchang);
								holder.tvLandxiangqing = (TextView) v
										.findViewById(R.id.tvLandxiangqing);

								v.setTag(holder);

							} else {
								holder = (ViewHolder) v.getTag();
							}
							if (list.toString() != null) {
								Log.d("99999999998888888888888888",
										list.get(position).toString());

								BitmapUtils bitmapUtils = new BitmapUtils(
										getActivity());
								// The image is only requested when fimg is not "null", an empty
								// string or "0"; otherwise the image view is left as it is.
								if (!list.get(position).get("fimg")
										.toString().equals("null")
										&& !list.get(position).get("fimg")
												.toString().equals("")
										&& !list.get(position).get("fimg")
												.toString().equals("0")) {
									bitmapUtils.display(holder.iv, list
											.get(position).get("iamgeurl")
											.toString());
								}
								holder.tvLandmianji.setText("土地面积："
										+ list.get(position).get("area")
												.toString() + " m\u00B2");
								holder.tvLandsuoshunongchang.setText("所属农场: "
										+ list.get(position).get("fname")
												.toString());
								// The rid text picks the row layout: rows with 已租 show the
								// renter's name and message, and rows with 未租 show bid, price and
								// months. Any other rid changes only area and farm name.
								if (list.get(position).get("rid").toString()
										.equals("已租")) {
									holder.tvLandxiangqing
											.setVisibility(View.VISIBLE);
									holder.tvLandjiage.setVisibility(View.GONE);
									holder.tvLandshijian.setVisibility(View.GONE);
									holder.tvNum.setText(list.get(position)
											.get("uname")
											.toString() + "的土地");
									holder.tvLandxiangqing.setText(list.get(
											position).get("message").toString());
									holder.btnUse.setText("已租");
									holder.btnUse
											.setBackgroundResource(R.drawable.yizhu);

								} else if (list.get(position).get("rid")
										.toString().equals("未租")) {
									holder.tvLandjiage.setVisibility(View.VISIBLE);
									holder.tvLandshijian.setVisibility(View.VISIBLE);
									holder.tvNum.setText("编号："
											+ list.get(position).get("bid"));
									holder.tvLandjiage.setText("土地价格："
											+ list.get(position).get("price")
													.toString() + "元");
									holder.tvLandshijian.setText("使用时间:"
											+ list.get(position).get("month")
													.toString() + "月");
									holder.tvLandxiangqing
											.setVisibility(View.GONE);
									holder.btnUse.setText("未租");
									holder.btnUse
											.setBackgroundResource(R.drawable.weizhu);
								}

							}

							// A new listener is set on every bind. It decides from the button text
							// that getView has just written, so the action always matches what the
							// row shows.
							v.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The v here is the whole row, and the row's btusebt button
									// supplies the text that is compared.
									if (((Button) v.findViewById(R.id.btusebt))
											.getText().equals("未租")) {
										Intent intent = new Intent(
												getActivity(),
												NotRentActivity.class);
										intent.putExtra("fid",
												list.get(position)
														.get("id").toString());
										startActivity(intent);
									} else if (((Button) v
											.findViewById(R.id.btusebt))
											.getText().equals("已租")) {
										Log.d("这是会员登录的ID", IsTrue.loginid
												.getClass() + "");
										Log.d("这是土地对应会员的ID", Integer
												.parseInt(list.get(position)
														.get("uid").toString())
												+ "");
										// parseInt throws NumberFormatException if uid is not a
										// decimal integer; uid comes from optString and may be an
										// empty string in filter and first-load rows.
										if (IsTrue.loginid == Integer
												.parseInt(list.get(position)
														.get("uid").toString())) {
											Log.d("这是一个奥特曼",
													IsTrue.loginid + "");
											// For the user's own rented plot, the plot id and a
											// jump flag are stored in IsTrue, and the host
											// activity's tab host switches to tab index 1 instead
											// of starting an activity.
											IsTrue.jumpNum = Integer
													.parseInt(list
															.get(position)
															.get("id")
															.toString());
											IsTrue.isLandJump = true;
											FragmentTabHost fth = (FragmentTabHost) getActivity()
													.findViewById(
															android.R.id.tabhost);
											fth.setCurrentTab(1);

										} else {
											Log.d("这是一个大怪兽",
													IsTrue.loginid + "");
											// A plot rented by someone else opens
											// AlreadyRentActivity with the plot id as fid, just as
											// an unrented plot opens NotRentActivity.
											Intent intent = new Intent(
													getActivity(),
													AlreadyRentActivity.class);
											intent.putExtra(
													"fid",
													list
															.get(position)
															.get("id")
															.toString());
											startActivity(intent);
										}
									}

								}
							});
							return v;
						}

						@Override
						public long getItemId(int position) {

							// Row ids are the positions themselves, so they change when the list
							// is replaced or appended to.
							return position;
						}

						@Override
						public Object getItem(int position) {

							// No item object is exposed; row data is read straight from list by
							// position.
							return null;
						}

						@Override
						public int getCount() {
							Log.d("sadadsadsadsadasdsadasd", list.size() + "");
							// The row count always comes from the current list field, so replacing
							// list followed by a notify is enough to show new rows.
							return list.size();
						}
					};
					// Setting the adapter here is what lets the other two handlers append and
					// replace rows; until this runs, baseAdapter stays null.
					lv.setAdapter(baseAdapter);
					baseAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_LONG).show();
			}
		};
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private View rootView;

	LinearLayout zhuangtai;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept across view recreation. On reuse it is detached from its old
		// parent first, because a view with a parent cannot be added to another one.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_land_hall, container,
					false);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);

		// 获取屏幕
		width = wm.getDefaultDisplay().getWidth();
		hight = wm.getDefaultDisplay().getHeight();
		// Order matters here: initZero binds the header views, and init inflates the popups and
		// creates httpClient. jiazhaichushihua then uses that client, and changetabColor needs the
		// header views.
		initZero();
		init();
		count = 0;
		jiazhaichushihua();
		changetabColor();
		// 键盘点击事件
		etSearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down starts a search; the key-up of the same press does not.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// peekDecorView returns null when the window has no decor yet, so the keyboard
					// is hidden only when there is a window token to hide it from.
					View view = getActivity().getWindow().peekDecorView();
					if (view != null) {
						InputMethodManager inputmanger = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(
								view.getWindowToken(), 0);
					}
					// An empty or blank search reloads with the current filters through chose()
					// and handlerChose.
					if ("".equals(etSearch.getText().toString().trim())) {
						count = 0;
						chose();
					} else {
						// A non-empty search posts only bid. Its reply goes to handler, which
						// rebuilds the popups and the adapter as on a first load.
						new Thread() {
							@Override
							public void run() {
								try {
									HttpPost post = new HttpPost(
											"http://farmland.example/List_farmlist.html");
									List<NameValuePair> parms = new ArrayList<NameValuePair>();
									// The search text is read on the worker thread when the
									// request is built, so it uses whatever is in the field at
									// that moment.
									parms.add(new BasicNameValuePair("bid",
											etSearch.getText().toString()));
									post.setEntity(new UrlEncodedFormEntity(
											parms, "UTF-8"));
									// Each search gets a new DefaultHttpClient on the shared
									// pooled manager and stores it in httpClient, which later
									// load-more requests also use.
									httpClient = HttpConnectionManager
											.getHttpClient();

									HttpResponse response = httpClient
											.execute(post);

									if (response.getStatusLine()
											.getStatusCode() == 200) {
										String str = EntityUtils
												.toString(response.getEntity());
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

				}
				// Returning false leaves the key event unconsumed, so the EditText still handles
				// Enter itself.
				return false;
			}
		});
		return rootView;
	}

	// 加载农场城市初始化
	public void jiazhaichushihua() {
		// Sends an empty form to the list endpoint for the unfiltered first page, together with
		// the city, land type and farm lists that handler needs.
		new Thread() {
			@Override
			public void run() {
				try {
					HttpPost post = new HttpPost(
							"http://farmland.example/List_farmlist.html");
					List<NameValuePair> parms = new ArrayList<NameValuePair>();

					post.setEntity(new UrlEncodedFormEntity(parms, "UTF-8"));

					// Uses the plain DefaultHttpClient created in init(), which must run before
					// this.
					HttpResponse response = httpClient.execute(post);

					if (response.getStatusLine().getStatusCode() == 200) {
						String str = EntityUtils.toString(response.getEntity());
						Message msg = new Message();
						msg.what = 291;
						msg.obj = str;
						handler.sendMessage(msg);
					} else {
						// consume releases the response body so its connection can be reused.
						EntityUtils.consume(response.getEntity());
						handler.sendEmptyMessage(0);
					}
				} catch (UnsupportedEncodingException e) {
					// An UnsupportedEncodingException sends no message, so no failure toast
					// appears; the other two failures are reported.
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

	// 各种选择
	public void chose() {
		new Thread() {
			@Override
			public void run() {
				try {
					Looper.prepare();
					HttpPost post = new HttpPost(
							"http://farmland.example/List_farmlist.html");
					List<NameValuePair> parms = new ArrayList<NameValuePair>();
					// The five IsTrue filters are read when this thread builds the form. An empty
					// id is sent as an empty value, not left out.
					parms.add(new BasicNameValuePair("cid", IsTrue.CityId));
					parms.add(new BasicNameValuePair("tid", IsTrue.tidId));
					parms.add(new BasicNameValuePair("rid", IsTrue.ridId));
					parms.add(new BasicNameValuePair("fid", IsTrue.fidId));
					parms.add(new BasicNameValuePair("orders", IsTrue.ordersId));
					post.setEntity(new UrlEncodedFormEntity(parms, "UTF-8"));
					// Each filter request gets its own client on the shared pooled connection
					// manager and also overwrites the httpClient field.
					httpClient = HttpConnectionManager.getHttpClient();
					HttpResponse response = httpClient.execute(post);

					if (response.getStatusLine().getStatusCode() == 200) {
						String str = EntityUtils.toString(response.getEntity());
						Message msg = new Message();
						msg.what = 291;
						msg.obj = str;
						// Filter replies go to handlerChose, which replaces the list but, once the
						// adapter exists, does not rebuild the city or land type popups.
						handlerChose.sendMessage(msg);
					} else {
						EntityUtils.consume(response.getEntity());
						handlerChose.sendEmptyMessage(0);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handlerChose.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
					handlerChose.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	// 上部来回切换将变颜色
	public void changetabColor() {
		// Each of the four header listeners colours its own label green with the lvsedown arrow
		// and greys the other three with huisedown, then opens or closes its popup.
		ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				landtype_text.setTextColor(getResources().getColorStateList(
						R.color.greybig));
				landtype_img.setImageResource(R.drawable.huisedown);
				ibLandHalldrop_down_menu_text.setTextColor(getResources()
						.getColorStateList(R.color.green));
				ibLandHalldrop_down_menu_img
						.setImageResource(R.drawable.lvsedown);
				allfarm_text.setTextColor(getResources().getColorStateList(
						R.color.greybig));
				allfarm_img.setImageResource(R.drawable.huisedown);
				sort_text.setTextColor(getResources().getColorStateList(
						R.color.greybig));
				sort_img.setImageResource(R.drawable.huisedown);

				// The switch on v.getId() only ever matches the header the listener is attached
				// to.
				switch (v.getId()) {
				case R.id.ibLandHalldrop_down_menu:
					// The check uses the shared popupwindow, so a second tap on any header closes
					// whatever popup is open instead of opening another one.
					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
						break;
					}
					initmPopupWindowView();
					popupwindow.showAsDropDown(v, 0, 5);
					break;
				default:
					break;
				}
			}

		});
		landtype.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				landtype_text.setTextColor(getResources().getColorStateList(
						R.color.green));
				landtype_img.setImageResource(R.drawable.lvsedown);
				ibLandHalldrop_down_menu_text.setTextColor(getResources()
						.getColorStateList(R.color.greybig));
				ibLandHalldrop_down_menu_img
						.setImageResource(R.drawable.huisedown);
				allfarm_text.setTextColor(getResources().getColorStateList(
						R.color.greybig));
				allfarm_img.setImageResource(R.drawable.huisedown);
				sort_text.setTextColor(getResources().getColorStateList(
						R.color.greybig));
				sort_img.setImageResource(R.drawable.huisedown);

				switch (v.getId()) {
				case R.id.landtype:
					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
						break;
					}
					initmPopupWindowViewFarmTypes();
					popupwindow.showAsDropDown(v, 0, 5);
					break;
				default:
					break;
				}
			}

		});
		allfarm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				landtype_text.setTextColor(getResources().getColorStateList(
						R.color.greybig));
				landtype_img.setImageResource(R.drawable.huisedown);
				ibLandHalldrop_down_menu_text.setTextColor(getResources()
						.getColorStateList(R.color.greybig));
				ibLandHalldrop_down_menu_img
						.setImageResource(R.drawable.huisedown);
				allfarm_text.setTextColor(getResources().getColorStateList(
						R.color.green));
				allfarm_img.setImageResource(R.drawable.lvsedown);
				sort_text.setTextColor(getResources().getColorStateList(
						R.color.greybig));
				sort_img.setImageResource(R.drawable.huisedown);

				switch (v.getId()) {
				case R.id.allfarm:
					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
						break;
					}
					initmPopupWindowViewAllFarm();
					popupwindow.showAsDropDown(v, 0, 5);
					break;
				default:
					break;
				}
			}

		});
		sort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				landtype_text.setTextColor(getResources().getColorStateList(
						R.color.greybig));
				landtype_img.setImageResource(R.drawable.huisedown);
				ibLandHalldrop_down_menu_text.setTextColor(getResources()
						.getColorStateList(R.color.greybig));
				ibLandHalldrop_down_menu_img
						.setImageResource(R.drawable.huisedown);
				allfarm_text.setTextColor(getResources().getColorStateList(
						R.color.greybig));
				allfarm_img.setImageResource(R.drawable.huisedown);
				sort_text.setTextColor(getResources().getColorStateList(
						R.color.green));
				sort_img.setImageResource(R.drawable.lvsedown);

				switch (v.getId()) {
				case R.id.sort:
					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
						break;
					}
					initmPopupWindowViewSort();
					popupwindow.showAsDropDown(v, 0, 5);
					break;
				default:
					break;
				}
			}

		});

	}

	// 点击全部农场将弹出来的窗口类型
	protected void initmPopupWindowViewAllFarm() {
		// The farm popup is width / 4 wide and hight * 3 / 20 tall. It drops below zhuangtai and
		// is shifted right by half the screen; on a 1080 px screen that is 540 px.
		popupwindow = new PopupWindow(allframViewScrollView, width / 4,
				hight * 3 / 20);
		popupwindow.showAsDropDown(zhuangtai, width * 2 / 4, 0);
		// Focusable together with outside-touchable lets a touch outside the popup dismiss it.
		// update() applies these flags to the popup that is already showing.
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		popupwindow.update();
		// A touch that reaches the container itself dismisses the popup and clears the field, so
		// the next header tap builds a new one.
		allframViewScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});

	}

	// 点击土地类型将弹出来的窗口类型
	protected void initmPopupWindowViewFarmTypes() {
		// The land type popup uses the same size as the farm popup and drops below zhuangtai with
		// no offset, on the left edge.
		popupwindow = new PopupWindow(llOneLandtypeScrollView, width / 4,
				hight * 3 / 20);
		popupwindow.showAsDropDown(zhuangtai, 0, 0);
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		popupwindow.update();
		llOneLandtypeScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;

			}
		});

	}

	protected void initmPopupWindowViewSort() {

		// The sort popup is a quarter of the screen wide and as tall as its content, and it drops
		// 19 px below the sort header.
		popupwindow = new PopupWindow(soortview, width / 4,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popupwindow.showAsDropDown(sort, 0, 19);
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		popupwindow.update();
		soortview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
		// The sort listeners are set again each time the popup opens; each one replaces the
		// previous listener on its button.
		sort_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sort_text.setText(sort_all.getText().toString());
				count = 0;
				// The button sends the orders value "sj" through chose() and then restyles all
				// four sort buttons so that only the tapped one is green.
				IsTrue.ordersId = "sj";
				chose();
				sort_all.setTextColor(getResources().getColorStateList(
						R.color.white));
				sort_all.setBackgroundResource(R.color.green);
				sort_area.setTextColor(getResources().getColorStateList(
						R.color.pingfang));
				sort_area.setBackgroundResource(R.color.white);
				sort_price.setTextColor(getResources().getColorStateList(
						R.color.pingfang));
				sort_price.setBackgroundResource(R.color.white);
				sort_time.setTextColor(getResources().getColorStateList(
						R.color.pingfang));
				sort_time.setBackgroundResource(R.color.white);
				popupwindow.dismiss();

			}
		});
		sort_area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sort_text.setText(sort_area.getText().toString());
				count = 0;
				// The area button sends the orders value "mj".
				IsTrue.ordersId = "mj";
				chose();
				sort_all.setTextColor(getResources().getColorStateList(
						R.color.pingfang));
				sort_all.setBackgroundResource(R.color.white);
				sort_area.setTextColor(getResources().getColorStateList(
						R.color.white));
				sort_area.setBackgroundResource(R.color.green);
				sort_price.setTextColor(getResources().getColorStateList(
						R.color.pingfang));
				sort_price.setBackgroundResource(R.color.white);
				sort_time.setTextColor(getResources().getColorStateList(
						R.color.pingfang));
				sort_time.setBackgroundResource(R.color.white);
				popupwindow.dismiss();

			}
		});
		sort_price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sort_text.setText(sort_price.getText().toString());
				count = 0;
				// The price button sends the orders value "jg".
				IsTrue.ordersId = "jg";
				chose();
				sort_all.setTextColor(getResources().getColorStateList(
						R.color.pingfang));
				sort_all.setBackgroundResource(R.color.white);
				sort_area.setTextColor(getResources().getColorStateList(
						R.color.pingfang));
				sort_area.setBackgroundResource(R.color.white);
				sort_price.setTextColor(getResources().getColorStateList(
						R.color.white));
				sort_price.setBackgroundResource(R.color.green);
				sort_time.setTextColor(getResources().getColorStateList(
						R.color.pingfang));
				sort_time.setBackgroundResource(R.color.white);
				popupwindow.dismiss();

			}
		});
		sort_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sort_text.setText(sort_time.getText().toString());
				count = 0;
				// The time button also sends the orders value "sj".
				IsTrue.ordersId = "sj";
				chose();
				sort_all.setTextColor(getResources().getColorStateList(
						R.color.pingfang));
				sort_all.setBackgroundResource(R.color.white);
				sort_area.setTextColor(getResources().getColorStateList(
						R.color.pingfang));
				sort_area.setBackgroundResource(R.color.white);
				sort_price.setTextColor(getResources().getColorStateList(
						R.color.pingfang));
				sort_price.setBackgroundResource(R.color.white);
				sort_time.setTextColor(getResources().getColorStateList(
						R.color.white));
				sort_time.setBackgroundResource(R.color.green);
				popupwindow.dismiss();

			}
		});

	}

	public void initZero() {
		// Needs rootView already inflated; it binds the search box, the four header containers
		// with their labels and arrows, and the city label.
		etSearch = (EditText) rootView.findViewById(R.id.etLandSearch);

		llLandCity = (LinearLayout) rootView.findViewById(R.id.llLandCity);
		landtype = (LinearLayout) rootView.findViewById(R.id.landtype);
		ib = (LinearLayout) rootView.findViewById(R.id.ibLandHalldrop_down_menu);
		allfarm = (LinearLayout) rootView.findViewById(R.id.allfarm);
		sort = (LinearLayout) rootView.findViewById(R.id.sort);
		landtype_text = (TextView) rootView.findViewById(R.id.landtype_text);
		ibLandHalldrop_down_menu_text = (TextView) rootView
				.findViewById(R.id.ibLandHalldrop_down_menu_text);
		allfarm_text = (TextView) rootView.findViewById(R.id.allfarm_text);
		sort_text = (TextView) rootView.findViewById(R.id.sort_text);
		landtype_img = (ImageView) rootView.findViewById(R.id.landtype_img);
		ibLandHalldrop_down_menu_img = (ImageView) rootView
				.findViewById(R.id.ibLandHalldrop_down_menu_img);
		allfarm_img = (ImageView) rootView.findViewById(R.id.allfarm_img);
		sort_img = (ImageView) rootView.findViewById(R.id.sort_img);
		tvchengshishow = (TextView) rootView.findViewById(R.id.tvchengshishow);
	}

	@Override
	public void onResume() {

		// With IsTrue.img equal to "null", the default log image is shown. Otherwise the avatar is
		// replaced only when IsTrue.ischangeimg is set, using IsTrue.drawable.
		if (!IsTrue.img.equals("null")) {
			if (IsTrue.ischangeimg) {
				civ.setImageDrawable(IsTrue.drawable);
			}
		} else {
			civ.setImageResource(R.drawable.log);
		}
		Log.d("+++++++++++++++++++++=", "456");
		// The tab switch needs all four IsTrue flags set, and it clears the last two so that it
		// happens only once.
		if (IsTrue.isSign && IsTrue.isLandJump) {
			Log.d("+++++++++++++++++++++=", "456");
			FragmentTabHost fth = (FragmentTabHost) getActivity().findViewById(
					android.R.id.tabhost);
			if (IsTrue.isNotrent && IsTrue.isNotRent) {
				Log.d("+++++++++++++++++++++=", "2");
				fth.setCurrentTab(1);
				IsTrue.isNotrent = false;
				IsTrue.isNotRent = false;

			}
		}
		// Every resume resets the header labels and all five filter ids, so the next request goes
		// out unfiltered.
		tvchengshishow.setText("城市");
		landtype_text.setText("土地类型");
		ibLandHalldrop_down_menu_text.setText("全部");
		allfarm_text.setText("全部农场");
		sort_text.setText("默认排序 ");
		IsTrue.CityId = "";
		IsTrue.tidId = "";
		IsTrue.ridId = "";
		IsTrue.fidId = "";
		IsTrue.ordersId = "";
		// The list follows the cleared filters. Before the first load has built it there is
		// nothing to reload.
		if (baseAdapter != null) {
			count = 0;
			chose();
		}
		super.onResume();
	}

	private void loadRemnantListItem() {
		// Pre-incremented here on the UI thread, where filter changes reset it: the first request
		// after a reset sends page 1.
		final int page = ++count;
		new Thread() {

			@Override
			public void run() {
				try {
					HttpPost post = new HttpPost(
							"http://farmland.example/List_farmlists.html");
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("page", page + ""));
					params.add(new BasicNameValuePair("cid", IsTrue.CityId));
					params.add(new BasicNameValuePair("tid", IsTrue.tidId));
					params.add(new BasicNameValuePair("rid", IsTrue.ridId));
					params.add(new BasicNameValuePair("fid", IsTrue.fidId));
					params.add(new BasicNameValuePair("orders", IsTrue.ordersId));

					post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					// Uses whichever client httpClient last held, either from init() or from the
					// most recent search or filter request.
					HttpResponse response = httpClient.execute(post);

					if (response.getStatusLine().getStatusCode() == 200) {

						String str = EntityUtils.toString(response.getEntity());
						Message msg = new Message();
						msg.what = 291;
						// The page number travels in arg1 so that handlers can tell a stale page
						// from a current one.
						msg.arg1 = page;
						msg.obj = str;
						handlers.sendMessage(msg);
					} else {
						EntityUtils.consume(response.getEntity());
						// A failure also carries its page in arg1, so handlers steps count back
						// only when this is still the latest page.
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

	WindowManager wm;

	/**
	 * Builds the rent status popup under ib. Its three buttons set ridId to "", "2" or "1", reload
	 * through chose() and highlight only the tapped button.
	 */
	public void initmPopupWindowView() {

		popupwindow = new PopupWindow(customView, width / 4,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		popupwindow.showAsDropDown(ib, 0, 19);
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		popupwindow.update();
		// 自定义视图上各控件的监听事件
		// 监听控件Touch事件
		customView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}

				return false;
			}
		});
		bttonall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ibLandHalldrop_down_menu_text.setText(bttonall.getText()
						.toString());
				count = 0;
				IsTrue.ridId = "";
				chose();
				// The popup closes before the restyle; the restyled buttons persist in customView
				// and show the next time the popup opens.
				popupwindow.dismiss();
				bttonall.setBackgroundResource(R.color.green);
				bttonalready.setBackgroundResource(R.color.white);
				bttonnorent.setBackgroundResource(R.color.white);
				bttonall.setTextColor(getResources().getColorStateList(
						R.color.white));
				bttonalready.setTextColor(getResources().getColorStateList(
						R.color.pingfang));
				bttonnorent.setTextColor(getResources().getColorStateList(
						R.color.pingfang));

			}
		});
		bttonalready.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ibLandHalldrop_down_menu_text.setText(bttonalready.getText()
						.toString());
				count = 0;
				IsTrue.ridId = "2";
				chose();
				popupwindow.dismiss();
				bttonall.setBackgroundResource(R.color.white);
				bttonalready.setBackgroundResource(R.color.green);
				bttonnorent.setBackgroundResource(R.color.white);
				bttonall.setTextColor(getResources().getColorStateList(
						R.color.pingfang));
				bttonalready.setTextColor(getResources().getColorStateList(
						R.color.white));
				bttonnorent.setTextColor(getResources().getColorStateList(
						R.color.pingfang));

			}
		});
		bttonnorent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ibLandHalldrop_down_menu_text.setText(bttonnorent.getText()
						.toString());
				count = 0;
				IsTrue.ridId = "1";
				chose();
				popupwindow.dismiss();
				bttonall.setBackgroundResource(R.color.white);
				bttonalready.setBackgroundResource(R.color.white);
				bttonnorent.setBackgroundResource(R.color.green);
				bttonall.setTextColor(getResources().getColorStateList(
						R.color.pingfang));
				bttonalready.setTextColor(getResources().getColorStateList(
						R.color.pingfang));
				bttonnorent.setTextColor(getResources().getColorStateList(
						R.color.white));

			}
		});

	}

	/**
	 * 此方法用于显示城市的PopupWindow
	 */
	public void initmPopupWindowViewCity() {

		popupwindow = new PopupWindow(cityViewScrollView, width / 4,
				hight * 3 / 20);

		// The city popup shares the farm popup's size, but it is anchored to llLandCity and drops
		// 14 px below it.
		popupwindow.showAsDropDown(llLandCity, 0, 14);
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		popupwindow.update();
		// 自定义视图上各控件的监听事件
		// 监听控件Touch事件
		cityViewScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});

	}

	/**
	 * lv, baseAdapter and list are shared by the three handlers and the refresh callbacks, and all
	 * of them are touched on the handlers' thread.
	 */
	XListView lv;
	BaseAdapter baseAdapter;
	List<Map<String, Object>> list;
	/**
	 * listcity, listallfarm and listlandtypes are rebuilt from each reply that carries them, and
	 * the popup buttons are rebuilt with them.
	 */
	List<Map<String, Object>> listcity;
	List<Map<String, Object>> listallfarm;
	List<Map<String, Object>> listlandtypes;
	/**
	 * Holds the row views that getView looks up once per inflated row.
	 */
	public final class ViewHolder {
		public ImageView iv;
		public TextView tvNum;
		public TextView tvLandmianji;
		public TextView tvLandjiage;
		public TextView tvLandshijian;
		public TextView tvLandsuoshunongchang;
		public TextView tvLandxiangqing;
		public Button btnUse;

	}

	/**
	 * Opens the URL, decodes the body into a Bitmap and returns it, or null after an IOException.
	 * A connect timeout of 0 means it waits indefinitely, so it must run off the main thread.
	 */
	public static Bitmap getHttpBitmap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setConnectTimeout(0);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public String transformation(String s) {
		// The string is copied character by character into a new array, so the result equals s. A
		// null s throws NullPointerException.
		char[] shortArray = s.toCharArray();
		char[] charArray = new char[shortArray.length];
		for (int i = 0; i < shortArray.length; i++) {
			charArray[i] = shortArray[i];
		}
		String str = new String(charArray);
		return str;
	}

	/**
	 * Loads the avatar into civ from imgAddress plus IsTrue.img, unless img is "null", an empty
	 * string or "0".
	 */
	public void changeImage() {
		if (!IsTrue.img.equals("null")) {
			Log.d("头像的名字++++++++++++", IsTrue.imgAddress + IsTrue.img);
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			if (!IsTrue.img.equals("null") && !IsTrue.img.equals("")
					&& !IsTrue.img.equals("0")) {
				bitmapUtils.display(civ, IsTrue.imgAddress + IsTrue.img);
			}
		}
	}

	CircleImageView civ;

	/**
	 * Keeps one static thread-safe pool that every client from getHttpClient shares. It allows 800
	 * connections in total and 400 per route, waits up to 60 s for a free connection, and allows
	 * 10 s each to connect and to read.
	 */
	public static class HttpConnectionManager {
		private static ClientConnectionManager connectionManager;
		private static HttpParams httpParams = new BasicHttpParams();

		public final static int MAX_ROUTE_CONNECTIONS = 400;
		public final static int MAX_TOTAL_CONNECTIONS = 800;

		public final static int WAIT_TIMEOUT = 60000;
		public final static int CONNECT_TIMEOUT = 10000;
		public final static int READ_TIMEOUT = 10000;

		static {

			ConnManagerParams.setMaxTotalConnections(httpParams,
					MAX_TOTAL_CONNECTIONS);
			ConnManagerParams.setTimeout(httpParams, WAIT_TIMEOUT);

			ConnPerRouteBean connPerRoute = new ConnPerRouteBean(
					MAX_ROUTE_CONNECTIONS);
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
					connPerRoute);

			HttpConnectionParams.setConnectionTimeout(httpParams,
					CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// Plain sockets are registered for http on port 80, and the standard SSL socket
			// factory for https on port 443.
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			connectionManager = new ThreadSafeClientConnManager(httpParams,
					schemeRegistry);

		}

		public static HttpClient getHttpClient() {
			// Each call returns a new client, but all of them share the static connection manager
			// and parameters.
			return new DefaultHttpClient(connectionManager, httpParams);
		}
	}

	private void onLoad() {
		// Stops both the pull-down header and the load-more footer indicators and sets the refresh
		// time label to 刚刚.
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {

		// Runs on the handler's thread after 2000 ms. onLoad stops the indicator as soon as
		// chose() starts, not when its reply arrives.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				count = 0;
				chose();
				if (baseAdapter != null) {
					baseAdapter.notifyDataSetChanged();
				}
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// loadRemnantListItem increments count on this thread before its worker starts;
				// the new rows arrive later through handlers.
				loadRemnantListItem();

				// This notify only redraws the current rows; the appended page is notified by
				// handlers when it arrives.
				if (baseAdapter != null) {
					baseAdapter.notifyDataSetChanged();
				}
				onLoad();
			}
		}, 2000);
	}

	public void init() {
		civ = (CircleImageView) rootView.findViewById(R.id.ibLandLogo);
		changeImage();
		// ib is looked up again with the same id used in initZero, so both refer to the same
		// header container.
		ib = (LinearLayout) rootView.findViewById(R.id.ibLandHalldrop_down_menu);
		lv = (XListView) rootView.findViewById(R.id.lvLandHall);
		// Enables the load-more footer, and registers this fragment for the refresh and load-more
		// callbacks.
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);

		// A plain client without the pooled settings, used by the first load and by load-more
		// until a search or filter request replaces it.
		httpClient = new DefaultHttpClient();
		// Starts with an empty list. The adapter is only created by handler, so load-more replies
		// are ignored until then.
		list = new ArrayList<Map<String, Object>>();
		listcity = new ArrayList<Map<String, Object>>();
		// popupwindow的布局

		customView = LayoutInflater.from(getActivity()).inflate(
				R.layout.popview_item, null);
		bttonall = (Button) customView.findViewById(R.id.btnpopOne);
		bttonalready = (Button) customView.findViewById(R.id.btnpopTwo);
		bttonnorent = (Button) customView.findViewById(R.id.btnpopThree);

		// 排序的布局
		soortview = LayoutInflater.from(getActivity()).inflate(
				R.layout.popview_itemsort, null);
		sort_area = (Button) soortview.findViewById(R.id.sort_area);
		sort_price = (Button) soortview.findViewById(R.id.sort_price);
		sort_time = (Button) soortview.findViewById(R.id.sort_time);
		sort_all = (Button) soortview.findViewById(R.id.sort_all);
		// 城市的布局
		cityViewScrollView = (LinearLayout) LayoutInflater
				.from(getActivity()).inflate(R.layout.popview_city, null);
		cityView = (LinearLayout) cityViewScrollView
				.findViewById(R.id.llOneCity);
		// 第一个全部
		btnAllCity = (Button) cityViewScrollView.findViewById(R.id.btnCity);
		// 土地类型的布局
		llOneLandtypeScrollView = (LinearLayout) LayoutInflater
				.from(getActivity()).inflate(R.layout.popview_item_land_types,
						null);
		landtypeView = (LinearLayout) llOneLandtypeScrollView
				.findViewById(R.id.llOneLandtype);
		btnLandtype = (Button) llOneLandtypeScrollView
				.findViewById(R.id.btnLandtype);
		// 全部农场的布局
		allframViewScrollView = (LinearLayout) LayoutInflater
				.from(getActivity())
				.inflate(R.layout.popview_item_all_farm, null);
		allframView = (LinearLayout) allframViewScrollView
				.findViewById(R.id.all_farm);
		btnallfarm = (Button) allframViewScrollView
				.findViewById(R.id.btnallfarm);

		// zhuangtai is the anchor below which the farm and land type popups drop.
		zhuangtai = (LinearLayout) rootView.findViewById(R.id.zhuangtai);

	}
}
