/*
 * Reacts only to the push library's notification-opened broadcast by starting MainActivity;
 * broadcasts with any other action are ignored.
 */
package com.example.recever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.example.smallfarmers.MainActivity;

//点开推送的通知时打开主界面
public class Myrecever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent mainIntent = new Intent(context, MainActivity.class);
			// A receiver's context is not an activity, so the new task flag is needed to start
			// one.
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mainIntent);
		}
	}
}
