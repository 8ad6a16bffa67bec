/*
 * Reuses the agreement page's layout and back button, filling the about_our string with this app's
 * versionName as its format argument.
 */
package com.example.smallfarmers;

import android.content.pm.PackageManager;

//关于我们：和注册协议一样的文字页，写着版本号
public class AboutOurActivity extends UserRegistrationAgreementActivity {

	@Override
	protected String pageText() {
		try {
			return getString(R.string.about_our,
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// If the package lookup fails, the page still shows, formatted with an empty version.
			return getString(R.string.about_our, "");
		}
	}
}
