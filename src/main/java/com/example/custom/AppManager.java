/*
 * Keeps one lazily created instance that records each activity passed to addActivity on a stack,
 * in the order they were added.
 */
package com.example.custom;

import android.app.Activity;

import java.util.Stack;

//界面的管理：记下打开过的界面
public class AppManager {
	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * Synchronized so that two threads calling at once cannot both see null and create separate
	 * instances.
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}
}
