/*
 * Reports whether external storage is mounted by comparing Environment's state string with
 * MEDIA_MOUNTED; any other state returns false.
 */
package com.example.custom;

import android.os.Environment;

public class Tools {
	/**
	 * 判断手机是否有SD卡。
	 * 
	 * @return 有SD卡返回true，没有返回false。
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
}
