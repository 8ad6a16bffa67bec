package com.example.smallfarmers;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the real TabHost and TabSpec run: Robolectric's own ShadowTabHost adds the tab views to the TabHost
 * instead of its TabWidget, where MainActivity colours them and hangs the message badge.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
