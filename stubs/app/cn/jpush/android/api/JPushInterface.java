package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

import java.util.Set;

/**
 * Stand-in for the push SDK's JPushInterface (the SDK is not served from any registry here).
 * It holds the members the app calls: whether push is stopped or resumed, and clearing the
 * notifications. There is no push service behind it, so nothing arrives by itself: a run or a
 * test sends the broadcast the service would send, with the actions and extras named below and
 * the app's package as its category.
 */
public class JPushInterface {
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.api.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.api.NOTIFICATION_OPENED";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.api.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.api.MESSAGE";
	public static final String EXTRA_ALERT = "cn.jpush.android.api.ALERT";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.api.NOTIFICATION_TITLE";

	private static boolean stopped;

	// The calls below set up the connection, logging, statistics, notification look and
	// tags of the push service, which has no counterpart here.
	public static void init(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setPushNotificationBuilder(Integer id, CustomPushNotificationBuilder builder) {
	}

	public static void setTags(Context context, Set<String> tags, Object callback) {
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void clearAllNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
}
