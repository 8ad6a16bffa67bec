/*
 * Reuses the centred text page to show the market string resource, so no arguments are needed.
 */
package com.example.fragment;

import com.example.smallfarmers.R;

//集市 选项卡的页面：一页文字
public class MarketFragment extends ItemFragment {

	@Override
	protected String text() {
		return getString(R.string.market);
	}
}
