/*
 * Robolectric tests of MainActivity's five-tab host, indexed 0 to 4. They cover signing in on tab
 * 4 and its effect on IsTrue and push, each tab's colours and icons, the farm tab sending a
 * signed-out member to sign in, push broadcasts counted on a badge on tab 3, a sign-out pushed
 * from elsewhere, opening a notification, and the older LandHallActivity list. launchMain and tabs
 * are also used by LandHallTest.
 */
package com.example.smallfarmers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.custom.IsTrue;
import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainTabsTest extends FarmTestBase {

	static MainActivity launchMain() {
		// setup takes the activity through create to visible, so the tab host exists when this
		// returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static FragmentTabHost tabs(MainActivity main) {
		return (FragmentTabHost) main.findViewById(android.R.id.tabhost);
	}

	static void openTab(MainActivity main, int tab) {
		// The tab view is clicked as a user would. waitFor with a condition that is always true
		// idles the main looper once, so posted tab changes run.
		tabs(main).getTabWidget().getChildTabViewAt(tab).performClick();
		waitFor("tab " + tab, () -> true);
	}

	static void signIn(MainActivity main, String phone, String password) {
		openTab(main, 4);
		((EditText) main.findViewById(R.id.etSignInPhone)).setText(phone);
		((EditText) main.findViewById(R.id.etSignInPassword)).setText(password);
		main.findViewById(R.id.btnSignIn).performClick();
		// Waits for any toast, success or failure; callers then read which one it was.
		waitFor("the sign-in reply", () -> toast() != null);
	}

	@Test
	public void signingInShowsTheMembersPageAndResumesPush() {
		MainActivity main = launchMain();
		// Push starts stopped for a signed-out member, and a successful sign-in resumes it.
		assertTrue(JPushInterface.isPushStopped(main));
		signIn(main, "13800138000", "123456");
		assertEquals("登录成功", toast());
		assertTrue(IsTrue.isSign);
		assertEquals(1, (int) IsTrue.loginid);
		assertEquals("avatar.png", IsTrue.img);
		assertFalse(JPushInterface.isPushStopped(main));
		assertEquals(View.GONE, main.findViewById(R.id.llSignIn).getVisibility());
		assertEquals("小农夫", text(main.findViewById(R.id.llMember), R.id.tvMemberName));
		main.findViewById(R.id.btnMemberWallet).performClick();
		assertEquals(MyWalletActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordLeavesTheMemberSignedOut() {
		MainActivity main = launchMain();
		signIn(main, "13800138000", "654321");
		assertEquals("手机号或密码错误", toast());
		assertFalse(IsTrue.isSign);
		assertEquals(View.VISIBLE, main.findViewById(R.id.llSignIn).getVisibility());
	}

	@Test
	public void theSelectedTabIsGreenWithItsSelectedIcon() {
		signedIn();
		MainActivity main = launchMain();
		int[][] looks = { { 0, R.drawable.dating_selected, R.drawable.dating }, { 1, R.drawable.nongcang_selected, R.drawable.nongcang },
				{ 3, R.drawable.xiaoxi_selected, R.drawable.xiaoxi }, { 4, R.drawable.gerenzhongxi, R.drawable.gerenzhongxi_selected } };
		// Each row is a tab index, then the icon expected when selected, then the icon expected
		// otherwise. Tabs are visited as 1, 3, 4, 0, and look == selected compares array identity
		// to pick the current tab's row.
		for (int[] selected : new int[][] { looks[1], looks[2], looks[3], looks[0] }) {
			openTab(main, selected[0]);
			assertEquals(selected[0], tabs(main).getCurrentTab());
			for (int[] look : looks) {
				View tab = tabs(main).getTabWidget().getChildTabViewAt(look[0]);
				boolean current = look == selected;
				// Only the current tab has the green background and a white title; the others are
				// grey with black titles.
				assertEquals(main.getResources().getColor(current ? R.color.green : R.color.grey),
						((ColorDrawable) tab.findViewById(R.id.llO).getBackground()).getColor());
				assertEquals(main.getResources().getColor(current ? R.color.white : R.color.black),
						((TextView) tab.findViewById(R.id.tab_textview_title)).getCurrentTextColor());
				assertEquals(current ? look[1] : look[2],
						shadowOf(((ImageView) tab.findViewById(R.id.tab_imageview_icon)).getDrawable()).getCreatedFromResId());
			}
		}
		// Tab 2's title stays invisible.
		assertEquals(View.INVISIBLE, tabs(main).getTabWidget().getChildTabViewAt(2).findViewById(R.id.tab_textview_title).getVisibility());
	}

	@Test
	public void theFarmTabSendsASignedOutMemberToSignIn() {
		MainActivity main = launchMain();
		openTab(main, 1);
		// Opening tab 1 while signed out ends on tab 4. The switch is waited for because it may be
		// posted.
		waitFor("the sign-in tab", () -> tabs(main).getCurrentTab() == 4);
		assertEquals(View.VISIBLE, main.findViewById(R.id.llSignIn).getVisibility());
	}

	static void push(MainActivity main, String message) {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		// The broadcast carries the message-received action, the app's package as its category,
		// and the text in EXTRA_MESSAGE.
		intent.addCategory(main.getPackageName());
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		main.sendBroadcast(intent);
		waitFor("the broadcast", () -> true);
	}

	static BadgeView badge(MainActivity main) {
		ViewGroup tab = (ViewGroup) tabs(main).getTabWidget().getChildTabViewAt(3);
		for (int i = 0; i < tab.getChildCount(); i++) {
			// The badge is found as a BadgeView child of tab 3's view; null means none has been
			// attached yet.
			if (tab.getChildAt(i) instanceof BadgeView) {
				return (BadgeView) tab.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void pushMessagesAreCountedOnTheMessagesTabUntilItOpens() {
		signedIn();
		MainActivity main = launchMain();
		assertNull(badge(main));
		push(main, "您的萝卜成熟了");
		push(main, "新的土地上架了");
		// Two pushes give a count of 2. Opening tab 3 then hides the badge and sets IsTrue.pushnum
		// to 0.
		assertEquals("2", badge(main).getText().toString());
		assertEquals(View.VISIBLE, badge(main).getVisibility());
		openTab(main, 3);
		assertEquals(View.GONE, badge(main).getVisibility());
		assertEquals(0, IsTrue.pushnum);
	}

	@Test
	public void signedInElsewhereSignsTheMemberOut() {
		signedIn();
		MainActivity main = launchMain();
		// A push with this particular text signs the member out: IsTrue is cleared, img becomes
		// the string "null", push stops, tab 4 is shown and a toast is raised.
		push(main, "\u60a8\u5df2\u7ecf\u5728\u5176\u4ed6\u8bbe\u5907\u4e0a\u5df2\u7ecf\u767b\u5f55\uff01");
		assertFalse(IsTrue.isSign);
		assertEquals(0, (int) IsTrue.loginid);
		assertEquals("null", IsTrue.img);
		assertTrue(JPushInterface.isPushStopped(main));
		assertEquals(4, tabs(main).getCurrentTab());
		assertEquals("\u60a8\u7684\u8d26\u53f7\u5df2\u7ecf\u5728\u5176\u4ed6\u5730\u65b9\u767b\u5f55", toast());
		// The sign-in view is waited for before its visibility is read, since the switch to tab 4
		// may still be settling.
		waitFor("the sign-in form", () -> main.findViewById(R.id.llSignIn) != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.llSignIn).getVisibility());
	}

	@Test
	public void openingAPushNotificationOpensTheMainScreen() {
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		opened.addCategory(RuntimeEnvironment.getApplication().getPackageName());
		// The broadcast is sent from the application context rather than an activity, so the
		// started activity is read from the application's shadow.
		RuntimeEnvironment.getApplication().sendBroadcast(opened);
		waitFor("the broadcast", () -> true);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void theOlderLandHallScreenListsItsItems() {
		LandHallActivity hall = Robolectric.buildActivity(LandHallActivity.class).setup().get();
		ListView list = (ListView) hall.findViewById(R.id.lvLandHall);
		// The older screen lists nine items without awaiting any reply, and the ninth is numbered
		// 999.
		assertEquals(9, rows(list));
		assertEquals("999", text(row(list, 8), R.id.tvnumbertv));
		assertEquals("暂无土地情况，待租用", text(row(list, 8), R.id.tvLandxiangqing));
	}
}
