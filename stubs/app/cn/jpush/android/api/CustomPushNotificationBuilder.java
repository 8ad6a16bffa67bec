package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the push SDK's notification builder: the layout and view ids a push
 * notification would use, and its icons. No notification is built here (see JPushInterface).
 */
public class CustomPushNotificationBuilder {
	public int statusBarDrawable;
	public int layoutIconDrawable;

	public CustomPushNotificationBuilder(Context context, int layout, int iconId, int titleId, int textId) {
	}
}
