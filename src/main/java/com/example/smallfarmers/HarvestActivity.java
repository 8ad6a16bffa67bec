/*
 * Has no layout of its own: each launch starts a new TabOneActivity and closes itself.
 */
package com.example.smallfarmers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

//收割的入口：打开收割表单后关闭自己，改过地址后再打开它，表单拿到的就是新数据
public class HarvestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, TabOneActivity.class));
		// Finishing right away keeps this screen off the back stack, so back from the form returns
		// to whoever opened this one.
		finish();
	}
}
