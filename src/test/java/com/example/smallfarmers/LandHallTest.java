/*
 * Robolectric tests of the land hall list on MainActivity and the screens it leads to: filters,
 * sorts, search, load more, land details, renting, the photo pager, the gallery and the map. Lands
 * are told apart by area. areas parses each row's area text to its digits, and expect waits until
 * that list equals the given sequence, so every step after a tap or search is a wait rather than a
 * check of the moment. The sequences are what FarmServer's data gives each query. hall opens the
 * main screen and waits for the first page before a test goes on.
 */
package com.example.smallfarmers;

import static com.example.smallfarmers.MainTabsTest.launchMain;
import static com.example.smallfarmers.MainTabsTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import backend.FarmServer;

import com.example.custom.IsTrue;
import com.example.custom.map.Search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LandHallTest extends FarmTestBase {

	static ListView lands(MainActivity main) {
		return (ListView) main.findViewById(R.id.lvLandHall);
	}

	/** The areas of the listed lands, which tell the data's lands apart. */
	static List<Integer> areas(MainActivity main) {
		List<Integer> areas = new ArrayList<Integer>();
		for (int i = 0; i < rows(lands(main)); i++) {
			// replaceAll strips every non-digit, so a label with a unit keeps only its number; a
			// text with no digits would make parseInt throw.
			areas.add(Integer.parseInt(text(row(lands(main), i), R.id.tvLandmianji).replaceAll("\\D", "")));
		}
		return areas;
	}

	static void expect(MainActivity main, Integer... areas) {
		try {
			// areas is recomputed on each pass of waitFor, since the adapter changes as replies
			// arrive.
			waitFor("lands " + Arrays.toString(areas), () -> areas(main).equals(Arrays.asList(areas)));
		} catch (AssertionError e) {
			// The timeout message gains the lands listed at that moment, to show what the list
			// held instead.
			throw new AssertionError(e.getMessage() + ", listed " + areas(main));
		}
	}

	static MainActivity hall() {
		MainActivity main = launchMain();
		expect(main, 100, 80, 120, 90);
		return main;
	}

	/** Opens a filter's popup and picks a choice in it. */
	static void choose(MainActivity main, int filter, String choice) {
		main.findViewById(filter).performClick();
		// The popup is taken as the latest one the application shadow recorded, so the click on
		// the filter must come first.
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), choice);
	}

	static void search(MainActivity main, String number) {
		EditText search = (EditText) main.findViewById(R.id.etLandSearch);
		search.setText(number);
		// Only the key-down of Enter is dispatched; no key-up follows.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** How many views under root show this text. */
	static int count(View root, String text) {
		// find returns root itself only when root matches; a match deeper down returns that child
		// instead. So this adds one for root alone, then recurses, and each matching view is
		// counted once at its own level.
		int found = find(root, text) == root ? 1 : 0;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found += count(((ViewGroup) root).getChildAt(i), text);
			}
		}
		return found;
	}

	static int background(View view) {
		// This is the resource id the background drawable was created from, which is how the two
		// dot drawables are told apart.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	static View farmPage(MainActivity main) {
		ViewPager plots = (ViewPager) main.findViewById(R.id.viewPager_switch);
		// Returns null while the pager has no adapter, so the waitFor conditions check for null
		// before reading the page.
		return plots.getAdapter() == null ? null
				: ((FragmentStatePagerAdapter) plots.getAdapter()).getItem(plots.getCurrentItem()).getView();
	}

	@Test
	public void theFirstPageListsLandsAndLoadMoreAddsTheNext() {
		MainActivity main = hall();
		// Row 3 is the fourth land on the first page (area 90) and is unrented. Row 2 (area 120)
		// is rented by someone else, so its price line is gone.
		View free = row(lands(main), 3);
		assertEquals("编号：1004", text(free, R.id.tvnumbertv));
		assertEquals("土地价格：300元", text(free, R.id.tvLandjiage));
		assertEquals("未租", text(free, R.id.btusebt));
		View rented = row(lands(main), 2);
		assertEquals("老王的土地", text(rented, R.id.tvnumbertv));
		assertEquals("种植中：水稻", text(rented, R.id.tvLandxiangqing));
		assertEquals(View.GONE, rented.findViewById(R.id.tvLandjiage).getVisibility());
		loadMore(lands(main));
		// The second page appends four more lands after the first four.
		expect(main, 100, 80, 120, 90, 60, 150, 200, 110);
	}

	@Test
	public void eachFilterNarrowsTheList() {
		MainActivity main = hall();
		// Filters combine. Farm gives 60, 150, 200; adding rented gives 60, 150; the orchard type
		// gives 150; switching to unrented gives 200. All farms with type and state kept gives
		// 200, 300, and a city narrows that to 300.
		choose(main, R.id.allfarm, "龙泉驿果··");
		expect(main, 60, 150, 200);
		assertEquals("龙泉驿果··", text(main.findViewById(R.id.allfarm), R.id.allfarm_text));
		choose(main, R.id.ibLandHalldrop_down_menu, "已租");
		expect(main, 60, 150);
		choose(main, R.id.landtype, "果园");
		expect(main, 150);
		choose(main, R.id.ibLandHalldrop_down_menu, "未租");
		expect(main, 200);
		choose(main, R.id.allfarm, "全部农场");
		expect(main, 200, 300);
		choose(main, R.id.llLandCity, "绵阳");
		expect(main, 300);
		choose(main, R.id.llLandCity, "全部");
		expect(main, 200, 300);
	}

	@Test
	public void searchesKeepOneButtonPerChoiceAndAllTypesClearsTheType() {
		MainActivity main = hall();
		search(main, "1010");
		expect(main, 300);
		// The same number is searched twice. settle lets any late reply land before the city popup
		// is checked for a single button per choice.
		search(main, "1010");
		settle();
		main.findViewById(R.id.llLandCity).performClick();
		assertEquals(1, count(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "成都"));
		main.findViewById(R.id.llLandCity).performClick();
		choose(main, R.id.landtype, "果园");
		// After a search, choosing a type lists every land of that type (150, 200, 300), so the
		// searched number no longer limits the list.
		expect(main, 150, 200, 300);
		choose(main, R.id.landtype, "全部类型");
		// Choosing all types goes back to the unfiltered first page, and the filter's label shows
		// that choice.
		expect(main, 100, 80, 120, 90);
		assertEquals("全部类型", text(main.findViewById(R.id.landtype), R.id.landtype_text));
	}

	@Test
	public void aSortAfterAFailedFirstLoadShowsTheList() {
		// With the server down, the first load fails with the network toast. The sort chosen after
		// it comes back must still fill the list.
		FarmServer.down = true;
		MainActivity main = MainTabsTest.launchMain();
		waitForToast("网络连接失败");
		FarmServer.down = false;
		choose(main, R.id.sort, "按面积");
		expect(main, 60, 70, 80, 90);
	}

	@Test
	public void comingBackToTheHallShowsTheUnfilteredList() {
		// The controller is kept so the activity can be paused and resumed. After resume the list
		// is the unfiltered first page again, and load more continues from it.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		expect(main.get(), 100, 80, 120, 90);
		choose(main.get(), R.id.ibLandHalldrop_down_menu, "未租");
		expect(main.get(), 90, 200, 70, 300);
		main.pause().resume();
		expect(main.get(), 100, 80, 120, 90);
		loadMore(lands(main.get()));
		expect(main.get(), 100, 80, 120, 90, 60, 150, 200, 110);
	}

	@Test
	public void eachSortOrdersTheList() {
		MainActivity main = hall();
		choose(main, R.id.sort, "按面积");
		// Each sort has its own first page: by area 60, 70, 80, 90; by price 60, 70, 80, 100; by
		// time 300, 70, 200, 90. Load more then appends the next four in the same order.
		expect(main, 60, 70, 80, 90);
		choose(main, R.id.sort, "按价格");
		expect(main, 60, 70, 80, 100);
		choose(main, R.id.sort, "按时间");
		expect(main, 300, 70, 200, 90);
		loadMore(lands(main));
		expect(main, 300, 70, 200, 90, 110, 150, 60, 120);
	}

	@Test
	public void aLandFoundByNumberIsRefusedToAMemberWhoCannotPayIt() {
		signedIn();
		MainActivity main = hall();
		search(main, "1010");
		expect(main, 300);
		// Row 0 is the only land the search left, area 300.
		row(lands(main), 0).performClick();
		NotRentActivity details = follow(main, NotRentActivity.class);
		// The details screen fills from a reply, so the price is waited for before Rent is
		// pressed.
		waitFor("the price", () -> "800".equals(text(details.getWindow().getDecorView(), R.id.tvMoney)));
		details.findViewById(R.id.btnRent).performClick();
		LandRentActivity rent = follow(details, LandRentActivity.class);
		rent.findViewById(R.id.btnLandRent).performClick();
		waitForToast("租地失败，请登录并确认余额充足");
		// The refused rent leaves the tenth land's renter at 0.
		assertEquals(0, FarmServer.lands.get(9).renter);
		// An empty search brings back the unfiltered first page.
		search(main, "");
		expect(main, 100, 80, 120, 90);
	}

	@Test
	public void aFreeLandShowsItsDetailsAndRentingItPutsThePlotOnTheFarmTab() {
		signedIn();
		MainActivity main = hall();
		row(lands(main), 3).performClick();
		NotRentActivity details = follow(main, NotRentActivity.class);
		View screen = details.getWindow().getDecorView();
		waitFor("the details", () -> "300".equals(text(screen, R.id.tvMoney)));
		assertEquals("成都市都江堰市青城山镇", text(screen, R.id.tvNotRent));
		assertEquals("90", text(screen, R.id.tvMianji));
		assertEquals("6个月", text(screen, R.id.tvNotAddressOverTime));
		// The details pager holds three photos.
		assertEquals(3, ((ViewPager) details.findViewById(R.id.notfarmViewPager)).getAdapter().getCount());

		details.findViewById(R.id.btnRent).performClick();
		LandRentActivity rent = follow(details, LandRentActivity.class);
		assertEquals("编号：1004", text(rent.getWindow().getDecorView(), R.id.tvLandRentNum));
		rent.findViewById(R.id.btnLandRent).performClick();
		waitForToast("租地成功");
		// The member's balance reads 200 after paying this land's price of 300.
		assertEquals(200.0, FarmServer.members.get(0).balance, 0);

		// The rent screen then starts MainActivity, which must switch to tab 1 and show plot 1004
		// as unsown.
		MainActivity back = follow(rent, MainActivity.class);
		waitFor("plot 1004 on the farm tab", () -> tabs(back).getCurrentTab() == 1 && farmPage(back) != null
				&& "1004".equals(text(farmPage(back), R.id.tvFarmnum)));
		assertEquals("未播种", text(farmPage(back), R.id.tvNoState));
		assertEquals("去播种", text(farmPage(back), R.id.btnFarmgoto));
	}

	@Test
	public void theDotsFollowThePhotoPager() {
		MainActivity main = hall();
		row(lands(main), 3).performClick();
		NotRentActivity details = follow(main, NotRentActivity.class);
		ViewPager photos = (ViewPager) details.findViewById(R.id.notfarmViewPager);
		waitFor("the photos", () -> photos.getAdapter().getCount() == 3);
		ImageView one = (ImageView) details.findViewById(R.id.ivnotfarmOne);
		ImageView three = (ImageView) details.findViewById(R.id.ivnotfarmThree);
		assertEquals(View.GONE, details.findViewById(R.id.ivnotfarmZero).getVisibility());
		photos.setCurrentItem(2);
		// On page 2 the first and third dots have opposite drawables; going back to page 0 swaps
		// them, so the dots follow the current page.
		assertEquals(R.drawable.xiaohuiyuan, background(one));
		assertEquals(R.drawable.xiaobaiyuan, background(three));
		photos.setCurrentItem(0);
		assertEquals(R.drawable.xiaobaiyuan, background(one));
		assertEquals(R.drawable.xiaohuiyuan, background(three));
	}

	@Test
	public void aPhotoOpensTheGalleryAndTheMapOpensThePlace() {
		MainActivity main = hall();
		row(lands(main), 3).performClick();
		NotRentActivity details = follow(main, NotRentActivity.class);
		ViewPager photos = (ViewPager) details.findViewById(R.id.notfarmViewPager);
		waitFor("the photos", () -> photos.getChildCount() > 0);
		// The pager's first child is clicked, so the gallery opens at position 0 with all three
		// photos.
		photos.getChildAt(0).performClick();
		GalleryImageActivity gallery = follow(details, GalleryImageActivity.class);
		assertEquals(3, ((ViewPager) gallery.findViewById(R.id.lookHisViewPager)).getAdapter().getCount());
		assertEquals(0, ((ViewPager) gallery.findViewById(R.id.lookHisViewPager)).getCurrentItem());
		gallery.findViewById(R.id.ivAlone).performClick();
		// Tapping ivAlone finishes the gallery.
		assertTrue(gallery.isFinishing());

		details.findViewById(R.id.llbaiduMapNotrent).performClick();
		Search map = follow(details, Search.class);
		// The map screen shows the address, then the longitude and latitude on a second line.
		assertEquals("成都市都江堰市青城山镇\n经度：103.55  纬度：30.92",
				text(map.getWindow().getDecorView(), R.id.tvSearchPlace));
	}

	@Test
	public void aLandRentedByAnotherOpensItsDetails() {
		MainActivity main = hall();
		row(lands(main), 2).performClick();
		AlreadyRentActivity details = follow(main, AlreadyRentActivity.class);
		View screen = details.getWindow().getDecorView();
		// The renter's name comes from a reply, so it is waited for before the other fields are
		// read.
		waitFor("the details", () -> "老王".equals(text(screen, R.id.tvAlreadyRentUser)));
		assertEquals("1003", text(screen, R.id.tvAlreadyNum));
		assertEquals("水稻", text(screen, R.id.tvAlreadySpecies));
		assertEquals("12个月", text(screen, R.id.tvAddressOverTime));
	}

	@Test
	public void aLandRentedByTheMemberJumpsToItOnTheFarmTab() {
		signedIn();
		MainActivity main = hall();
		row(lands(main), 1).performClick();
		// jumpNum already reads 2 right after the tap, before any reply. Row 1 is the signed-in
		// member's own land, plot 1002.
		assertEquals(2, (int) IsTrue.jumpNum);
		waitFor("plot 1002 on the farm tab", () -> tabs(main).getCurrentTab() == 1 && farmPage(main) != null
				&& "1002".equals(text(farmPage(main), R.id.tvFarmnum)));
		assertEquals("已成熟", text(farmPage(main), R.id.tvNoState));
	}
}
