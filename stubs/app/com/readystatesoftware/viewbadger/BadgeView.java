package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * Stand-in for android-viewbadger's BadgeView (not served from any registry here): a small red
 * count shown in the top right corner of tab N of a TabWidget. The tab's view must be a
 * ViewGroup; the badge is added to it on the first show().
 */
public class BadgeView extends TextView {
	private final ViewGroup target;
	private int margin;

	public BadgeView(Context context, TabWidget tabWidget, int index) {
		super(context);
		target = (ViewGroup) tabWidget.getChildTabViewAt(index);
		setBackgroundColor(Color.RED);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setPadding(6, 0, 6, 0);
	}

	public void setBadgeMargin(int margin) {
		this.margin = margin;
	}

	public void show() {
		if (getParent() == null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT);
			params.setMargins(0, margin, margin, 0);
			target.addView(this, params);
		}
		setVisibility(VISIBLE);
	}
}
