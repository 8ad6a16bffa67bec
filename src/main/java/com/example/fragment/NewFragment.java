/*
 * Reuses the centred text page to show the news string resource; no arguments are read.
 */
package com.example.fragment;

import com.example.smallfarmers.R;

//消息 选项卡的页面：一页文字，新消息由推送在选项卡上的角标提示
public class NewFragment extends ItemFragment {

	@Override
	protected String text() {
		return getString(R.string.news);
	}
}
