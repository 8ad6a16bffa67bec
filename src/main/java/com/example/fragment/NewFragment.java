package com.example.fragment;

import com.example.smallfarmers.R;

//消息 选项卡的页面：和集市一样的纯文字页，消息本身由推送的角标提示
public class NewFragment extends MarketFragment {

	@Override
	protected int label() {
		return R.string.news;
	}
}
