/*
 * Lists nine placeholder plots of land, each with a number, a fixed description and one of three
 * rotating pictures. onCreate builds one map per index from the three parallel arrays and binds
 * them to the row layout with a SimpleAdapter.
 */
package com.example.smallfarmers;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LandHallActivity extends Activity {

	ListView lv;
	
	private int[] nums = { 111, 222, 333, 444, 555, 666,
			777, 888, 999};
	
	private String[] descs = { "暂无土地情况，待租用", "暂无土地情况，待租用",
			"暂无土地情况，待租用", "暂无土地情况，待租用","暂无土地情况，待租用",
			"暂无土地情况，待租用", "暂无土地情况，待租用", "暂无土地情况，待租用",
			"暂无土地情况，待租用"};
	
	private int[] images = {R.drawable.showimg1, R.drawable.showimg2,
			R.drawable.showimg3, R.drawable.showimg1, R.drawable.showimg2,
			R.drawable.showimg3, R.drawable.showimg1, R.drawable.showimg2,
			R.drawable.showimg3};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_land_hall);
		init();
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// The loop is bounded by nums.length, so descs and images need at least as many entries as
		// nums.
		for (int i = 0; i < nums.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("nums", nums[i]);
			listItem.put("descs", descs[i]);
			listItem.put("images", images[i]);
			listItems.add(listItem);
		}
		// The key array and the id array pair by position: nums goes to tvnumbertv, descs to
		// tvLandxiangqing, and images, a drawable id, to ivheaderiv.
		lv.setAdapter(new SimpleAdapter(this, listItems, R.layout.listview_land,
				new String[] { "nums", "descs", "images" },
				new int[] { R.id.tvnumbertv, R.id.tvLandxiangqing, R.id.ivheaderiv }));
	}
	
	public void init(){
		lv = (ListView) findViewById(R.id.lvLandHall);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.land_hall, menu);
		return true;
	}

}
