/*
 * Shows a swipeable set of remote images, opening at a chosen page. init reads a comma-separated
 * image list and a start index from the launching intent. tourPictures builds one page view per
 * image, loading each from IsTrue.imgAddress plus its name, and onCreate hands those views to a
 * ViewPager adapter. Tapping an image and pressing back both leave the screen the same way,
 * depending on IsTrue.isNew.
 */
package com.example.smallfarmers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Gallery;
import android.widget.ImageView;

import com.example.custom.IsTrue;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class GalleryImageActivity extends Activity {
	Intent intent;
	ViewPager viewPager;
	String listHisIamge[];
	int page;
	Gallery gallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gallery_image);
		init();

		tourPictures();
		// The adapter serves the prebuilt views in pageview, so tourPictures must run before the
		// adapter is attached.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return pageview.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page view itself as the key, so an identity
				// comparison is enough.
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(View arg0, int arg1, Object arg2) {
				((ViewPager) arg0).removeView(pageview.get(arg1));
			}

			@Override
			public Object instantiateItem(View arg0, int arg1) {
				((ViewPager) arg0).addView(pageview.get(arg1));
				return pageview.get(arg1);
			}
		};
		viewPager.setAdapter(mPagerAdapter);
		// page is used as given: with images a.jpg,b.jpg and page 1, the pager opens on b.jpg.
		viewPager.setCurrentItem(page);
	}

	public void init() {
		viewPager = (ViewPager) findViewById(R.id.lookHisViewPager);// 可翻页的适配器.
		intent = getIntent();
		// Both extras must be present, and page must be a decimal integer string, or these lines
		// throw before any view is built.
		listHisIamge = intent.getStringExtra("iamge").split(",");
		page = Integer.parseInt(intent.getStringExtra("page"));
		Log.d("2222", listHisIamge.toString() + "");
		Log.d("3333", page + "");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gallery_image, menu);
		return true;
	}

	private ArrayList<View> pageview;

	/**
	 * 渲染显示 图片
	 */
	public void tourPictures() {
		LayoutInflater inflater = getLayoutInflater();
		pageview = new ArrayList<View>();
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		ImageView iv;

		for (int i = 0; i < listHisIamge.length; i++) {
			View view = inflater.inflate(R.layout.tour_pictures, null);

			iv = (ImageView) view.findViewById(R.id.ivAlone);
			iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// With isNew set, the screen just closes and isError is raised. Otherwise
						// MainActivity is started with the stored login fields, and several IsTrue
						// flags are set before closing.
						if (IsTrue.isNew) {
							IsTrue.isError = true;
							finish();
							IsTrue.isNew = false;
						} else {
							Intent intent = new Intent(
									GalleryImageActivity.this,
									MainActivity.class);
							intent.putExtra("loginid",
									IsTrue.loginid);
							intent.putExtra("loginzh",
									IsTrue.loginzh);
							intent.putExtra("name",
									IsTrue.name);
							intent.putExtra("img",
									IsTrue.img);
							startActivity(intent);

							IsTrue.isLandJump = true;
							IsTrue.isNotrent = true;
							IsTrue.isNotRent = true;
							IsTrue.jPushInterface = true;
							IsTrue.back = true;
							finish();
							
						}
						
					}
				});
			//加载网络数据库的图片
			bitmapUtils.display(iv, (IsTrue.imgAddress + listHisIamge[i]));

			pageview.add(view);

		}

	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;

		// Only the first back event of a press is handled; repeats fall through to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) { // 按下的如果是BACK，同时没有重复
			if (IsTrue.isNew) {
				IsTrue.isError = true;
				finish();
				IsTrue.isNew = false;
			} else {
				Intent intent = new Intent(GalleryImageActivity.this,
						MainActivity.class);
				intent.putExtra("loginid", IsTrue.loginid);
				intent.putExtra("loginzh", IsTrue.loginzh);
				intent.putExtra("name", IsTrue.name);
				intent.putExtra("img", IsTrue.img);
				startActivity(intent);

				IsTrue.isLandJump = true;
				IsTrue.isNotrent = true;
				IsTrue.isNotRent = true;
				IsTrue.jPushInterface = true;
				IsTrue.back = true;
				finish();
				
			}
			// Returning true consumes the back key, so the default handling does not also run.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
