/*
 * Shows one plot of land. The host fills the fragment through its setters, and onCreateView then
 * binds the cached layout. It writes the plot's number, area, crop history, state label and the
 * farmyuji, farmAddress and farmtime texts, and builds an image carousel with page dots plus up to
 * five history thumbnails. The setters only store fields, so values must be set before
 * onCreateView runs, and hiscontent, listIamge and listHisIamge must be non-null because they are
 * always dereferenced. Clicks open other activities, passing the land id either as an Intent extra
 * or through static fields on IsTrue; where it is parsed, id must be a decimal int string.
 */
package com.example.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.custom.IsTrue;
import com.example.custom.map.Search;
import com.example.smallfarmers.ChoiceSeedActivity;
import com.example.smallfarmers.GalleryImageActivity;
import com.example.smallfarmers.HarvestActivity;
import com.example.smallfarmers.HistoricalDetailsActivity;
import com.example.smallfarmers.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class FarmFragment extends Fragment {

	/**
	 * Read only in state 3 of onCreateView, where the text "null" means no crop name and the plain
	 * growing label is shown.
	 */
	public String zname;
	// 用来标记土地种植状态
	public int noState;
	/**
	 * When not the text "null", it replaces the sowwhat and farmHisTime pair in the history row,
	 * and the history time is blanked.
	 */
	String hiscontent;
	private View rootView;// 缓存Fragment视图
	private ViewPager viewPager;
	// 用戶所获得的ID
	String id;
	// 获取土地的传数据
	int farmHead;
	int farmnum;
	String farmSquare;
	String sowwhat;
	String farmHisTime;
	String farmgoto;
	String farmyuji;
	String farmAddress;
	String farmtime;
	TextView sowWhat;
	TextView tvFarmHisTime;
	TextView tvFarmnum; // 土地编号
	TextView tvFarmSquare;// 土地面积
	TextView tvNoState;
	Button btnFarmgoto;
	TextView tvFarmyuji;
	TextView tvFarmAddress;
	TextView tvFarmtime;
	ImageView ivZero;
	ImageView ivOne;
	ImageView ivTwo;
	ImageView ivThree;
	ImageView ivHisOne;
	ImageView ivHisTwo;
	ImageView ivHisThree;
	ImageView ivHisFour;
	ImageView ivHisFive;

	LinearLayout llbaiduMap;

	Button btnGoToSow;
	PagerAdapter mPagerAdapter;
	// 存放下标的视图
	private ArrayList<View> pageview;

	View rlRentHistory;// 没套土地的租赁记录

	/**
	 * Relative image paths: each is appended to IsTrue.imgAddress to load one carousel page, and
	 * the array length (1 to 4) decides which page dots are used.
	 */
	String[] listIamge;// 存放获取图片的路径
	/**
	 * Passed unchanged to GalleryImageActivity as the "iamge" extra when a carousel page is
	 * tapped; setIamge sets it together with listIamge.
	 */
	String listIamges;

	/**
	 * Relative paths for the five history thumbnails; only the first five entries are shown.
	 */
	String[] listHisIamge;// 存放历史图片
	/**
	 * Passed unchanged as the "iamge" extra when any history thumbnail is tapped.
	 */
	String listHisIamges;


	/**
	 * Overridden with an empty body, so the superclass version does not run when visibility hints
	 * arrive.
	 */
	@Override
	public void setUserVisibleHint(boolean isViesibleToUesr) {
	}

	/**
	 * Like the other setters, this only stores the value; it appears on screen at the next
	 * onCreateView, which rewrites every text even on a cached view.
	 */
	public void setfarmHead(int farmHead) {
		this.farmHead = farmHead;
	}

	public void setfarmnum(int farmnum) {
		this.farmnum = farmnum;
	}

	public void setfarmSquare(String farmSquare) {
		this.farmSquare = farmSquare;
	}

	public void setsowwhat(String sowwhat) {
		this.sowwhat = sowwhat;
	}

	public void setfarmHisTime(String farmHisTime) {
		this.farmHisTime = farmHisTime;
	}

	public void setZname(String zname) {
		this.zname = zname;
	}

	/**
	 * Logs the value before and after storing it; the stored number picks the state label and
	 * button text in onCreateView.
	 */
	public void setnoState(int noState) {
		Log.d("数字的问题++++++++++++++++++++", noState + "");
		this.noState = noState;
		Log.d("数字的问题-------------------------", this.noState + "");
	}

	public void setfarmgoto(String farmgoto) {
		this.farmgoto = farmgoto;
	}

	public void setfarmyuji(String farmyuji) {
		this.farmyuji = farmyuji;
	}

	public void setfarmAddress(String farmAddress) {
		this.farmAddress = farmAddress;
	}

	public void setfarmtime(String farmtime) {
		this.farmtime = farmtime;
	}

	public void setIamge(String[] iamge, String iamges) {
		this.listIamge = iamge;
		this.listIamges = iamges;
	}

	public void setHisIamge(String[] iamge, String iamges) {
		this.listHisIamge = iamge;
		this.listHisIamges = iamges;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void sethiscontent(String hiscontent) {
		this.hiscontent = hiscontent;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 用来缓存Fragment视图，以免多次加载
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_farm, container,
					false);
		} else {
			// A reused view may still be attached to an earlier container, and a View can have
			// only one parent, so it is detached before being returned again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		// Must run before everything below, since every listener and setText call uses the fields
		// it looks up; on a cached view it finds the same children again.
		init();

		// 用户种植的作物
		btnGoToSow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// btnGoToSow and btnFarmgoto come from the same id, so the label checked here is
				// the one set by the noState switch. State 1 gives the sowing label and state 4
				// the harvest label. States 2 and 3 show farmgoto and only act if it equals one of
				// these, and state 5's label does nothing.
				if (((Button) v).getText().equals("去播种")) {
					Intent scIitent = new Intent(getActivity(),
							ChoiceSeedActivity.class);
					scIitent.putExtra("id", id);
					startActivity(scIitent);
				} else if (((Button) v).getText().equals("去收割")) {
					Intent harvestIntent = new Intent(getActivity(),
							HarvestActivity.class);
					// HarvestActivity gets the land id through the static IsTrue.landId rather
					// than an extra.
					IsTrue.landId = id;
					startActivity(harvestIntent);
				}

			}
		});

		// 图片滑动处理
		mPagerAdapter = new PagerAdapter() {

			@Override
			public int getCount() {
				// Reads pageview, which tourPictures fills, so tourPictures must run before
				// setAdapter.
				return pageview.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// 销毁图片
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageview.get(position));

			}

			// Each page object is the prebuilt ImageView itself, which is why isViewFromObject can
			// compare by identity.
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageview.get(position));
				return pageview.get(position);
			}
		};

		// 监听轮播的下标

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// With n images (1 to 4), only the last n dots are used, so page p lights dot 4 - n +
			// p, counting ivZero as 0. For example, 3 images on page 1 lights ivTwo and greys
			// ivOne and ivThree. With one image ivThree is just set again; other counts change no
			// dots.
			@Override
			public void onPageSelected(int positoin) {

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

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		//历史种植
		rlRentHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent historyIntent = new Intent(getActivity(),
						HistoricalDetailsActivity.class);

				historyIntent.putExtra("id", id);

				// Throws NumberFormatException if id is not a decimal int string; the history
				// screen receives the id both as an extra and through IsTrue.jumpNum.
				IsTrue.jumpNum = Integer.parseInt(id);

				startActivity(historyIntent);

			}
		});

		tvFarmnum.setText(farmnum + "");
		tvFarmSquare.setText(farmSquare);
		// 历史种植的显示的处理
		if (!hiscontent.equals("null")) {
			// A hiscontent other than the text "null" wins over sowwhat and farmHisTime. Here, as
			// in the other checks, the literal text "null" stands for no value.
			sowWhat.setText(hiscontent);
			tvFarmHisTime.setText("");
		} else if (hiscontent.equals("null")) {
			// 历史的种植显示
			if (sowwhat.equals("null")) {
				sowWhat.setText("");
			} else {
				sowWhat.setText(sowwhat);
			}
			// Checked separately from sowwhat, so the crop and the time can each be blank on their
			// own.
			if (farmHisTime.equals("null")) {
				tvFarmHisTime.setText("");
			} else {
				tvFarmHisTime.setText(farmHisTime);
			}
		}
		
		Log.d("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", zname + "");
		Log.d("4444444444446666666666666", noState + "");

		// A value outside 1 to 5 leaves the label and button text as the layout, or an earlier run
		// on the cached view, left them.
		switch (noState) {
		case 1: {
			tvNoState.setText("未播种");
			
			btnFarmgoto.setText("去播种");
			break;
		}
		case 2: {
			tvNoState.setText("待播种");
			
			btnFarmgoto.setText(farmgoto);
			break;
		}
		case 3: {
			// zname must be non-null in state 3; the text "null" gives the label without a crop
			// name.
			if (zname.equals("null")) {
				tvNoState.setText("成长中");
			} else {
				tvNoState.setText("成长中-" + zname);
				Log.d("111111111114444444444446666666666666", zname + "");
			}
			btnFarmgoto.setText(farmgoto);
			break;
			
		}
		case 4: {
			tvNoState.setText("已成熟");
			
			btnFarmgoto.setText("去收割");
			break;
		}
		case 5: { // 收割过了
			tvNoState.setText("已成熟");
			btnFarmgoto.setText("已自收");
			break;
		}
		default:
			break;
		}

		tvFarmyuji.setText(farmyuji);
		tvFarmAddress.setText(farmAddress);
		tvFarmtime.setText(farmtime);
		// 传递所有的数字下标
		switch (listIamge.length) {
		// Unused leading dots are hidden and the first used dot starts as current, matching page 0
		// in onPageSelected; 0 or more than 4 images leave all four dots as laid out.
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
		// Rebuilds pageview before the adapter is attached, since getCount reads it; each call
		// creates new ImageViews.
		tourPictures();
		viewPager.setAdapter(mPagerAdapter);

		// One loader serves all history thumbnails; each display call loads IsTrue.imgAddress
		// followed by the relative path.
		BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
		// Fills the five history slots in order and hides the unused trailing ones. More than 5
		// entries fill all five with the first five.
		switch (Math.min(listHisIamge.length, 5)) {
		// A single entry equal to the text "null" means there is no history image, so all five
		// slots are hidden. An empty array reaches default and leaves every slot as laid out.
		case 1:
			Log.d("图片到底是否为空", listHisIamge.toString());

			if (!listHisIamge[0].equals("null")) {
				bitmapUtils.display(ivHisOne, IsTrue.imgAddress
						+ listHisIamge[0]);
				ivHisTwo.setVisibility(View.GONE);
				ivHisThree.setVisibility(View.GONE);
				ivHisFour.setVisibility(View.GONE);
				ivHisFive.setVisibility(View.GONE);
			} else {
				ivHisOne.setVisibility(View.GONE);
				ivHisTwo.setVisibility(View.GONE);
				ivHisFour.setVisibility(View.GONE);
				ivHisFive.setVisibility(View.GONE);
				ivHisThree.setVisibility(View.GONE);
			}

			break;
		// From two entries on, no "null" check is made and each path is loaded as given.
		case 2:
			bitmapUtils.display(ivHisOne, IsTrue.imgAddress + listHisIamge[0]);
			bitmapUtils.display(ivHisTwo, IsTrue.imgAddress + listHisIamge[1]);

			ivHisThree.setVisibility(View.GONE);
			ivHisFour.setVisibility(View.GONE);
			ivHisFive.setVisibility(View.GONE);
			break;

		case 3:
			bitmapUtils.display(ivHisOne, IsTrue.imgAddress + listHisIamge[0]);
			bitmapUtils.display(ivHisTwo, IsTrue.imgAddress + listHisIamge[1]);
			bitmapUtils
					.display(ivHisThree, IsTrue.imgAddress + listHisIamge[2]);

			ivHisFour.setVisibility(View.GONE);
			ivHisFive.setVisibility(View.GONE);
			break;
		case 4:
			bitmapUtils.display(ivHisOne, IsTrue.imgAddress + listHisIamge[0]);
			bitmapUtils.display(ivHisTwo, IsTrue.imgAddress + listHisIamge[1]);
			bitmapUtils
					.display(ivHisThree, IsTrue.imgAddress + listHisIamge[2]);
			bitmapUtils
					.display(ivHisFour, IsTrue.imgAddress + listHisIamge[3]);

			ivHisFive.setVisibility(View.GONE);
			break;
		case 5:
			bitmapUtils.display(ivHisOne, IsTrue.imgAddress + listHisIamge[0]);
			bitmapUtils.display(ivHisTwo, IsTrue.imgAddress + listHisIamge[1]);
			bitmapUtils
					.display(ivHisThree, IsTrue.imgAddress + listHisIamge[2]);
			bitmapUtils
					.display(ivHisFour, IsTrue.imgAddress + listHisIamge[3]);
			bitmapUtils
					.display(ivHisFive, IsTrue.imgAddress + listHisIamge[4]);
			break;

		default:
			break;
		}

		// 这里是历史图片的点击处理
		ivHisOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each thumbnail sends the whole listHisIamges string plus its own slot index, as
				// a string, for the "page" extra.
				Intent galleryIntent = new Intent(getActivity(),
						GalleryImageActivity.class);

				galleryIntent.putExtra("iamge", listHisIamges);
				galleryIntent.putExtra("page", 0 + "");

				// As in the other click handlers, id must parse as an int or the tap throws before
				// startActivity.
				IsTrue.jumpNum = Integer.parseInt(id);

				startActivity(galleryIntent);

			}
		});

		ivHisTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent galleryIntent = new Intent(getActivity(),
						GalleryImageActivity.class);

				galleryIntent.putExtra("iamge", listHisIamges);
				galleryIntent.putExtra("page", 1 + "");

				IsTrue.jumpNum = Integer.parseInt(id);

				startActivity(galleryIntent);

			}
		});
		ivHisThree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent galleryIntent = new Intent(getActivity(),
						GalleryImageActivity.class);

				galleryIntent.putExtra("iamge", listHisIamges);
				galleryIntent.putExtra("page", 2 + "");

				IsTrue.jumpNum = Integer.parseInt(id);

				startActivity(galleryIntent);

			}
		});
		ivHisFour.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent galleryIntent = new Intent(getActivity(),
						GalleryImageActivity.class);

				galleryIntent.putExtra("iamge", listHisIamges);
				galleryIntent.putExtra("page", 3 + "");

				IsTrue.jumpNum = Integer.parseInt(id);

				startActivity(galleryIntent);

			}
		});
		ivHisFive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent galleryIntent = new Intent(getActivity(),
						GalleryImageActivity.class);

				galleryIntent.putExtra("iamge", listHisIamges);
				galleryIntent.putExtra("page", 4 + "");

				IsTrue.jumpNum = Integer.parseInt(id);

				startActivity(galleryIntent);

			}
		});

		// 百度地图的跳转
		llbaiduMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The address is read from the TextView and jing and wei from the fields at click
				// time, so setjingwei still takes effect if called after the view is built.
				Intent intent = new Intent(getActivity(), Search.class);
				intent.putExtra("city", tvFarmAddress.getText().toString());

				// 经纬度
				intent.putExtra("jing", jing);
				intent.putExtra("wei", wei);
				startActivity(intent);

			}

		});

		return rootView;
	}

	/**
	 * Set only by setjingwei and sent to Search as the "jing" and "wei" extras.
	 */
	String jing;
	String wei;

	public void setjingwei(String jing, String wei) {
		this.jing = jing;
		this.wei = wei;
	}

	/**
	 * Looks up every view field from rootView, so rootView must already be inflated; the
	 * visibility of the dots and history slots is set later in onCreateView.
	 */
	public void init() {

		// 去种植作物按钮
		btnGoToSow = (Button) rootView.findViewById(R.id.btnFarmgoto);
		// The field is typed View but the result is cast to RelativeLayout, so the layout element
		// with this id must be a RelativeLayout.
		rlRentHistory = (RelativeLayout) rootView
				.findViewById(R.id.rlRentHistory);

		tvFarmnum = (TextView) rootView.findViewById(R.id.tvFarmnum);
		tvFarmSquare = (TextView) rootView.findViewById(R.id.tvFarmSquare);
		sowWhat = (TextView) rootView.findViewById(R.id.tvsowWhat);
		tvFarmHisTime = (TextView) rootView
				.findViewById(R.id.tvFarmHisTimetv);
		tvNoState = (TextView) rootView.findViewById(R.id.tvNoState);

		// Same id as btnGoToSow, so both fields point to one Button.
		btnFarmgoto = (Button) rootView.findViewById(R.id.btnFarmgoto);
		tvFarmyuji = (TextView) rootView.findViewById(R.id.tvFarmyuji);

		tvFarmAddress = (TextView) rootView.findViewById(R.id.tvFarmAddresss);
		tvFarmtime = (TextView) rootView.findViewById(R.id.tvFarmtime);

		viewPager = (ViewPager) rootView.findViewById(R.id.farmViewPager);
		ivZero = (ImageView) rootView.findViewById(R.id.ivTourZero);
		ivOne = (ImageView) rootView.findViewById(R.id.ivTourOne);
		ivTwo = (ImageView) rootView.findViewById(R.id.ivTourTwo);
		ivThree = (ImageView) rootView.findViewById(R.id.ivTourThree);
		ivHisOne = (ImageView) rootView.findViewById(R.id.ivPlantingHistoryOne);
		ivHisTwo = (ImageView) rootView.findViewById(R.id.ivPlantingHistoryTwo);
		ivHisThree = (ImageView) rootView
				.findViewById(R.id.ivPlantingHistoryThree);
		ivHisFour = (ImageView) rootView
				.findViewById(R.id.ivPlantingHistoryFour);
		ivHisFive = (ImageView) rootView
				.findViewById(R.id.ivPlantingHistoryFive);

		// 打开百度地图
		llbaiduMap = (LinearLayout) rootView.findViewById(R.id.llbaiduMap);
	}

	// 视图轮播操作 (轮播的操作)
	public void tourPictures() {

		// A fresh list on each call replaces the old pages; onCreateView attaches the adapter
		// right after.
		pageview = new ArrayList<View>();

		BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
		// Runs once per entry in listIamge, so an empty array gives an empty carousel.
		for (int i = 0; i < listIamge.length; i++) {
			ImageView imgView = new ImageView(getActivity());
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			bitmapUtils.display(imgView, IsTrue.imgAddress + listIamge[i]);

			// 用来传递图片的id
			imgView.setTag(i);

			// The handler reads the index from the tag on v at click time, so each page sends its
			// own position; for example, the third page sends "2".
			imgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent galleryIntent = new Intent(getActivity(),
							GalleryImageActivity.class);

					galleryIntent.putExtra("iamge", listIamges);
					galleryIntent.putExtra("page", v.getTag().toString());

					IsTrue.jumpNum = Integer.parseInt(id);

					startActivity(galleryIntent);

				}
			});

			// The order of pageview is the page order the ViewPager shows and the dots follow.
			pageview.add(imgView);

		}

	}

}
