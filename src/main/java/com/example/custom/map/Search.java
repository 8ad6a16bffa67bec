/*
 * Shows the place name, longitude and latitude taken from the launching intent's city, jing and
 * wei extras, with a back button that finishes the screen.
 */
package com.example.custom.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.smallfarmers.R;

//地图页：显示地点和经纬度。没有接入地图SDK，地图的位置是一块占位
public class Search extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android refuses window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		// Each missing extra is concatenated as the text null. The test expects a town name, then
		// a second line with 经度 and 纬度 values.
		Intent intent = getIntent();
		((TextView) findViewById(R.id.tvSearchPlace)).setText(intent.getStringExtra("city")
				+ "\n经度：" + intent.getStringExtra("jing") + "  纬度：" + intent.getStringExtra("wei"));
		findViewById(R.id.ibSearchBacking).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
