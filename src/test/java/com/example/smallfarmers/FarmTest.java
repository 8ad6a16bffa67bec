/*
 * Robolectric tests that drive the farm screens end to end against backend.FarmServer, whose
 * static lists and down flag the tests set up and check directly. The helpers here build the
 * common paths. farm signs in, launches the main screen and moves to a plot page; screen opens an
 * activity with an id or fid extra; harvestForm goes from the ripe plot to a loaded harvest form.
 * Each test then clicks views and waits for replies with the inherited waitFor and waitForToast.
 * Finally it checks both the screen and the server's records.
 */
package com.example.smallfarmers;

import static com.example.smallfarmers.LandHallTest.farmPage;
import static com.example.smallfarmers.MainTabsTest.launchMain;
import static com.example.smallfarmers.MainTabsTest.openTab;
import static com.example.smallfarmers.MainTabsTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import backend.FarmServer;

import com.example.custom.IsTrue;
import com.example.custom.map.Search;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class FarmTest extends FarmTestBase {

	/** The farm tab of the signed-in member, showing plot page index. */
	static MainActivity farm(int index) {
		// The member must be signed in before MainActivity launches, because the farm tab loads
		// that member's plots.
		signedIn();
		MainActivity main = launchMain();
		openTab(main, 1);
		ViewPager plots = (ViewPager) main.findViewById(R.id.viewPager_switch);
		// setCurrentItem needs the adapter to already hold the target page, so the member's five
		// plots must arrive first.
		waitFor("the plots", () -> plots.getAdapter() != null && plots.getAdapter().getCount() == 5);
		plots.setCurrentItem(index);
		// Selecting the page does not build its view at once; the wait ensures later lookups in
		// farmPage find it.
		waitFor("plot page " + index, () -> farmPage(main) != null);
		return main;
	}

	static void confirm() {
		// Waits for the dialog because it appears only after the click's handling, then presses
		// its positive button to confirm.
		waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static ImageView image(View parent, int id) {
		return (ImageView) parent.findViewById(id);
	}

	/** Opens a screen as its callers do, with an "id" or "fid" extra where it reads one. */
	static <T extends Activity> ActivityController<T> screen(Class<T> screen, String extra, String id) {
		// setup runs create, start and resume, so the screen has already sent its first request
		// when this returns.
		return Robolectric.buildActivity(screen, new Intent().putExtra(extra, id)).setup();
	}

	/** The harvest form of the ripe plot 1002, opened from the farm tab. */
	static ActivityController<TabOneActivity> harvestForm() {
		// Page 1 is plot 1002, the ripe one.
		MainActivity main = farm(1);
		farmPage(main).findViewById(R.id.btnFarmgoto).performClick();
		// HarvestActivity only starts the form and closes, so the form is taken from what it
		// started.
		ActivityController<TabOneActivity> form = open(follow(main, HarvestActivity.class), TabOneActivity.class);
		// The count field reads 8 only once the plot's data has loaded, so the returned form is
		// ready to use.
		waitFor("the harvest limit", () -> text(form.get().getWindow().getDecorView(), R.id.tvShowNumcai).equals("8"));
		return form;
	}

	/**
	 * Checks every plot's number, state and button label, then the last page's details, photo
	 * gallery and map.
	 */
	@Test
	public void theFarmTabShowsAPagePerPlotWithItsStatePhotosAndMap() {
		MainActivity main = farm(0);
		String[][] plots = { { "1001", "成长中-小白菜", "成长中" }, { "1002", "已成熟", "去收割" }, { "1005", "未播种", "去播种" },
				{ "1006", "已成熟", "已自收" }, { "1008", "待播种", "等待播种" } };
		ViewPager pages = (ViewPager) main.findViewById(R.id.viewPager_switch);
		// Pages are visited from last to first, and each wait also matches the plot number, so a
		// page from the previous step cannot satisfy it.
		for (int i = plots.length - 1; i >= 0; i--) {
			pages.setCurrentItem(i);
			int index = i;
			waitFor("plot page " + i, () -> farmPage(main) != null
					&& plots[index][0].equals(text(farmPage(main), R.id.tvFarmnum)));
			assertEquals(plots[i][1], text(farmPage(main), R.id.tvNoState));
			assertEquals(plots[i][2], text(farmPage(main), R.id.btnFarmgoto));
		}
		// After the loop the current page is index 0, plot 1001, and the details below belong to
		// it.
		View plot = farmPage(main);
		assertEquals("30天", text(plot, R.id.tvFarmtime));
		assertEquals("芹菜、生菜、菠菜、葱、蒜、小白菜", text(plot, R.id.tvsowWhat));
		assertEquals("6次", text(plot, R.id.tvFarmHisTimetv));
		assertEquals(3, ((ViewPager) plot.findViewById(R.id.farmViewPager)).getAdapter().getCount());
		assertTrue(find(main.findViewById(R.id.indicator), "1008") != null);
		assertTrue(find(main.findViewById(R.id.pager_one), "1001") != null);
		// The second history photo opens the gallery at index 1, out of five pages.
		plot.findViewById(R.id.ivPlantingHistoryTwo).performClick();
		GalleryImageActivity gallery = follow(main, GalleryImageActivity.class);
		assertEquals(1, ((ViewPager) gallery.findViewById(R.id.lookHisViewPager)).getCurrentItem());
		assertEquals(5, ((ViewPager) gallery.findViewById(R.id.lookHisViewPager)).getAdapter().getCount());
		plot.findViewById(R.id.llbaiduMap).performClick();
		Search map = follow(main, Search.class);
		// The plot's place and coordinates are passed as Search's city, jing and wei extras and
		// shown in its two-line format.
		assertEquals("成都市都江堰市青城山镇\n经度：103.57  纬度：30.90", text(map.getWindow().getDecorView(), R.id.tvSearchPlace));
	}

	/**
	 * Sets six photos on the first plot, though only five history slots exist. It also sets land
	 * entry 5's photos to the text null; page 3, plot 1006, must still show a first history photo.
	 */
	@Test
	public void historyPhotosShowTheFirstFiveAndAlsoOnALandWithoutPhotos() {
		FarmServer.plots.get(0).photos = "crop.png,field.png,seed.png,avatar.png,crop.png,field.png";
		FarmServer.lands.get(5).photos = "null";
		MainActivity main = farm(0);
		waitFor("the fifth history photo", () -> image(farmPage(main), R.id.ivPlantingHistoryFive).getDrawable() != null);
		((ViewPager) main.findViewById(R.id.viewPager_switch)).setCurrentItem(3);
		waitFor("plot 1006 and its history photo", () -> farmPage(main) != null
				&& "1006".equals(text(farmPage(main), R.id.tvFarmnum))
				&& image(farmPage(main), R.id.ivPlantingHistoryOne).getDrawable() != null);
	}

	/**
	 * Changing loginid to 2 between pause and resume must replace the five plots with member 2's
	 * single plot 1003. This shows the tab reloads on resume and not only on create.
	 */
	@Test
	public void theFarmTabShowsTheMembersPlotsAfterTheAccountChanges() {
		signedIn();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		openTab(main.get(), 1);
		ViewPager plots = (ViewPager) main.get().findViewById(R.id.viewPager_switch);
		waitFor("the plots", () -> plots.getAdapter() != null && plots.getAdapter().getCount() == 5);
		// Lets all of the first member's replies land before the account changes, so a late reply
		// cannot be mistaken for the new one.
		settle();
		IsTrue.loginid = 2;
		main.pause().resume();
		waitFor("老王's one plot", () -> plots.getAdapter().getCount() == 1 && farmPage(main.get()) != null
				&& "1003".equals(text(farmPage(main.get()), R.id.tvFarmnum)));
	}

	/**
	 * The test passes if nothing throws when replies reach a screen that is already destroyed.
	 */
	@Test
	public void closingTheMainScreenBeforeItsListsArriveIsSafe() {
		signedIn();
		synchronized (FarmServer.class) {
			// the backend answers only once the screen is gone
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			openTab(main.get(), 1);
			main.pause().stop().destroy();
		}
		// Releases the delayed replies to the destroyed screen.
		settle();
	}

	@Test
	public void withTheBackendDownEachFarmScreenSaysSoAndDropsItsDialog() {
		// With down set, every farm screen must report the connection failure toast. The loading
		// screens in the loop must also have closed their latest dialog.
		signedIn();
		// TabOneActivity reads IsTrue.landId, so it is set before any screen opens.
		IsTrue.landId = "2";
		FarmServer.down = true;
		screen(NotRentActivity.class, "fid", "4");
		waitForToast("网络连接失败");
		screen(AlreadyRentActivity.class, "fid", "3");
		waitForToast("网络连接失败");
		screen(NotRentLandActivity.class, "id", "2");
		waitForToast("网络连接失败");
		screen(TabOneActivity.class, "id", "2");
		waitForToast("网络连接失败");
		for (Class<? extends Activity> loading : Arrays.asList(ChoiceSeedActivity.class, HistoricalDetailsActivity.class,
				WarehouseActivity.class, MoreSeedActivity.class, MoreHarvestActivity.class)) {
			screen(loading, "id", "5");
			// Checks the toast and the dismissed dialog together before the next screen opens.
			waitFor(loading.getSimpleName() + " to give up", () -> "网络连接失败".equals(toast()) && !ShadowDialog.getLatestDialog().isShowing());
			waitForToast("网络连接失败");
		}
		MainActivity main = launchMain();
		// The main screen reports once on launch, and again when the farm tab loads below.
		waitForToast("网络连接失败");
		settle();
		openTab(main, 1);
		waitForToast("网络连接失败");
	}

	/**
	 * Each action is set up while the backend is up, then down is set just before the sending
	 * click, so only the send itself fails.
	 */
	@Test
	public void aSowingHarvestOrAddressChangeThatCannotBeSentIsReportedAsFailed() {
		signedIn();
		ListView seeds = (ListView) screen(ChoiceSeedActivity.class, "id", "5").get().findViewById(R.id.lvChoice);
		waitFor("the seeds", () -> rows(seeds) == 6);
		FarmServer.down = true;
		row(seeds, 0).performClick();
		confirm();
		waitForToast("种植失败，网络连接失败");

		FarmServer.down = false;
		ListView plots = (ListView) screen(NotRentLandActivity.class, "id", "2").get().findViewById(R.id.lvNotRenland);
		waitFor("the plots", () -> rows(plots) == 5);
		FarmServer.down = true;
		// Row 2 is plot 1005, the unsown one, so the only reason to fail is the send.
		row(plots, 2).performClick();
		waitForToast("种植失败，网络连接失败");

		ChangeAdressActivity change = Robolectric.buildActivity(ChangeAdressActivity.class, new Intent().putExtra("addid", "1")
				.putExtra("name", "张三").putExtra("tel", "13800138000").putExtra("address", "成都市")).setup().get();
		change.findViewById(R.id.btnChangeAdress).performClick();
		waitForToast("修改失败，网络连接失败");

		FarmServer.down = false;
		TabOneActivity form = harvestForm().get();
		FarmServer.down = true;
		form.findViewById(R.id.btnFinshcai).performClick();
		confirm();
		waitForToast("收割失败，网络连接失败");
		// left stays at the limit 8, so a failed harvest changes nothing on the server.
		assertEquals(8, FarmServer.plots.get(1).left);
	}

	@Test
	public void aRecycledSeedRowShowsAndSowsItsOwnSeed() {
		signedIn();
		ListView seeds = (ListView) screen(ChoiceSeedActivity.class, "id", "5").get().findViewById(R.id.lvChoice);
		waitFor("the seeds", () -> rows(seeds) == 6);
		// Asks the adapter for row 1 while handing it row 0's view to reuse. The row must
		// therefore rebind both its text and its click target to position 1.
		View recycled = seeds.getAdapter().getView(1, row(seeds, 0), seeds);
		assertEquals("萝卜", text(recycled, R.id.tvChoicelistViewOne));
		recycled.performClick();
		confirm();
		waitForToast("种植成功");
		// Sowing must plant row 1's 萝卜 on plot entry 3, not row 0's seed.
		assertEquals("萝卜", FarmServer.plots.get(3).crop);
	}

	/**
	 * Runs the same check on two paged lists. After a failed next-page request, a second loadMore
	 * must still fetch page two, growing the rows from 4 to 6.
	 */
	@Test
	public void aPageThatFailedToLoadIsAskedForAgain() {
		signedIn();
		for (ListView list : new ListView[] {
				(ListView) screen(HistoricalDetailsActivity.class, "id", "1").get().findViewById(R.id.lvHistory),
				(ListView) screen(MoreHarvestActivity.class, "id", "").get().findViewById(R.id.lvMoreHarvest) }) {
			waitFor("the first page", () -> rows(list) == 4);
			FarmServer.down = true;
			loadMore(list);
			waitForToast("网络连接失败");
			FarmServer.down = false;
			loadMore(list);
			waitFor("the second page", () -> rows(list) == 6);
		}
	}

	@Test
	public void leavingWhileARefreshWaitsLeavesNoDialog() {
		signedIn();
		ActivityController<MoreHarvestActivity> harvests = screen(MoreHarvestActivity.class, "id", "");
		waitFor("the harvests", () -> rows((ListView) harvests.get().findViewById(R.id.lvMoreHarvest)) == 4);
		// Remembers the dialog from the first load. After destroying the screen mid-refresh and
		// waiting, no newer dialog may exist, and this one must be closed.
		Dialog loaded = ShadowDialog.getLatestDialog();
		harvests.get().onRefresh();
		harvests.pause().stop().destroy();
		afterTwoSeconds();
		assertSame(loaded, ShadowDialog.getLatestDialog());
		assertFalse(loaded.isShowing());
	}

	/**
	 * Page 2 is plot 1005, unsown. Sowing the first seed leaves a count of 1 for it, and the app
	 * returns to MainActivity on the farm tab with 1005 growing cabbage.
	 */
	@Test
	public void sowingFromTheFarmTabGrowsThePlotAndTakesTheSeed() {
		MainActivity main = farm(2);
		farmPage(main).findViewById(R.id.btnFarmgoto).performClick();
		ChoiceSeedActivity choice = follow(main, ChoiceSeedActivity.class);
		ListView seeds = (ListView) choice.findViewById(R.id.lvChoice);
		waitFor("the seeds", () -> rows(seeds) == 6);
		View cabbage = row(seeds, 0);
		assertEquals("小白菜", text(cabbage, R.id.tvChoicelistViewOne));
		assertEquals("40天", text(cabbage, R.id.tvChoicelistViewTwo));
		cabbage.performClick();
		confirm();
		waitForToast("种植成功");
		assertEquals(1, FarmServer.seeds.get(0).count);
		MainActivity back = follow(choice, MainActivity.class);
		waitFor("plot 1005 growing", () -> tabs(back).getCurrentTab() == 1 && farmPage(back) != null
				&& "1005".equals(text(farmPage(back), R.id.tvFarmnum)) && "成长中-小白菜".equals(text(farmPage(back), R.id.tvNoState)));
	}

	/**
	 * Row 1 of the warehouse is a single radish seed. Plot 1001 is growing, so planting there is
	 * refused, while plot 1005 at row 2 accepts it and the server then lists five seeds.
	 */
	@Test
	public void aWarehouseSeedIsPlantedOnAnEmptyPlotButNotOnAGrowingOne() {
		MainActivity main = farm(0);
		main.findViewById(R.id.btnGotoMainWareHouse).performClick();
		WarehouseActivity warehouse = follow(main, WarehouseActivity.class);
		ListView stock = (ListView) warehouse.findViewById(R.id.lvSeed);
		waitFor("the seeds", () -> rows(stock) == 3);
		assertEquals("萝卜 ×1", text(row(stock, 1), R.id.tvSeed));
		row(stock, 1).findViewById(R.id.btnSeed).performClick();
		NotRentLandActivity plant = follow(warehouse, NotRentLandActivity.class);
		ListView plots = (ListView) plant.findViewById(R.id.lvNotRenland);
		waitFor("the plots", () -> rows(plots) == 5);
		assertEquals("1001", text(row(plots, 0), R.id.tvlistnotrentland));
		row(plots, 0).performClick();
		waitForToast("该土地已经种植了作物");
		row(plots, 2).performClick();
		waitForToast("种植成功");
		assertEquals("萝卜", FarmServer.plots.get(3).crop);
		assertEquals(5, FarmServer.seeds.size());
	}

	/**
	 * Harvests part of a ripe plot for pick-up, then harvests the rest from the warehouse entry.
	 */
	@Test
	public void aRipePlotIsHarvestedForPickUpThenDeliveredIntoTheWarehouse() throws Exception {
		TabOneActivity form = harvestForm().get();
		View screen = form.getWindow().getDecorView();
		assertEquals("张三", text(screen, R.id.tvheadcai));
		assertEquals("成都市青羊区光华大道1号", text(screen, R.id.tvAddresscai));
		// The count already starts at the limit 8, so the plus button leaves it at 8; three minus
		// clicks then give 5.
		form.findViewById(R.id.btnAddNum).performClick();
		assertEquals("8", text(screen, R.id.tvShowNumcai));
		for (int i = 0; i < 3; i++) {
			form.findViewById(R.id.tbnMinus).performClick();
		}
		assertEquals("5", text(screen, R.id.tvShowNumcai));
		// flaseOne picks the pick-up option, which shows rlNo and hides llYes.
		form.findViewById(R.id.flaseOne).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.rlNo).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.llYes).getVisibility());
		Calendar today = Calendar.getInstance();
		// The expected pick-up date is year-month-day without zero padding, followed by a trailing
		// space, exactly as the form fills it.
		String day = today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH) + " ";
		assertEquals(day, text(screen, R.id.tvcaishouTime));
		form.findViewById(R.id.btnFinshcai).performClick();
		confirm();
		waitForToast("收割成功");
		// 8 minus the 5 harvested leaves 3. The backend log must record the amount, crop, land and
		// pick-up date.
		assertEquals(3, FarmServer.plots.get(1).left);
		assertTrue(new String(Files.readAllBytes(Paths.get("target/backend.log")), StandardCharsets.UTF_8)
				.contains("harvest of 5 萝卜 from land 2, kept for pick-up on " + day));
		MainActivity main = follow(form, MainActivity.class);

		main.findViewById(R.id.btnGotoMainWareHouse).performClick();
		WarehouseActivity warehouse = follow(main, WarehouseActivity.class);
		ListView crops = (ListView) warehouse.findViewById(R.id.lvMoreMoreHarvest);
		waitFor("the harvests", () -> rows(crops) == 3);
		// The first warehouse row is the radish left on the plot; its 操作 button opens a new form
		// limited to the 3 remaining.
		View radish = row(crops, 0);
		assertEquals("萝卜", text(radish, R.id.tvHarvest));
		assertEquals("3", text(radish, R.id.tvHarvest1));
		assertEquals("操作", text(radish, R.id.btnHarvest));
		radish.findViewById(R.id.btnHarvest).performClick();
		TabOneActivity rest = follow(follow(warehouse, HarvestActivity.class), TabOneActivity.class);
		waitFor("what is left", () -> text(rest.getWindow().getDecorView(), R.id.tvShowNumcai).equals("3"));
		rest.findViewById(R.id.btnFinshcai).performClick();
		confirm();
		waitForToast("收割成功");
		// Harvesting the remainder is expected to set the plot's status to 5 and the newest
		// harvest record's states to 1.
		assertEquals(5, FarmServer.plots.get(1).status);
		assertEquals("1", FarmServer.harvests.get(FarmServer.harvests.size() - 1).states);
	}

	@Test
	public void aChangedAddressShowsOnTheHarvestForm() {
		ActivityController<TabOneActivity> form = harvestForm();
		form.get().findViewById(R.id.btntabOneAddaddress).performClick();
		ActivityController<AddressManagementActivity> address = open(form.get(), AddressManagementActivity.class);
		// The form is paused while the address screen is on top, as a real back stack would do.
		form.pause();
		View shown = address.get().getWindow().getDecorView();
		waitFor("the address", () -> "张三".equals(text(shown, R.id.tvAddressName)));
		address.get().findViewById(R.id.btnAddressEdit).performClick();
		ChangeAdressActivity change = follow(address.get(), ChangeAdressActivity.class);
		EditText name = (EditText) change.findViewById(R.id.etChangeAdressConsigneeAdd);
		assertEquals("张三", name.getText().toString());
		name.setText("李四");
		((EditText) change.findViewById(R.id.etChangeAdresstvDetailedAddressAdd)).setText("绵阳市涪城区临园路1号");
		change.findViewById(R.id.btnChangeAdress).performClick();
		waitForToast("修改成功");
		assertTrue(change.isFinishing());
		// Resuming the address screen reloads it after the edit.
		address.pause().resume();
		waitFor("the new address", () -> "李四".equals(text(shown, R.id.tvAddressName)));

		// Resuming the form closes it and reopens it through HarvestActivity, so the new form
		// loads the changed address.
		form.resume();
		assertTrue(form.get().isFinishing());
		TabOneActivity fresh = follow(follow(form.get(), HarvestActivity.class), TabOneActivity.class);
		waitFor("the new address on the form", () -> "李四".equals(text(fresh.getWindow().getDecorView(), R.id.tvheadcai)));
		assertEquals("绵阳市涪城区临园路1号", text(fresh.getWindow().getDecorView(), R.id.tvAddresscai));
	}

	/**
	 * Loads two pages of history, then adds an entry dated tomorrow and pulls to refresh. The
	 * refreshed first page must be back to four rows, led by the new weeding note.
	 */
	@Test
	public void theHistoryListsEntriesLoadsMoreAndRefreshesWhenPulled() {
		MainActivity main = farm(0);
		farmPage(main).findViewById(R.id.rlRentHistory).performClick();
		HistoricalDetailsActivity history = follow(main, HistoricalDetailsActivity.class);
		ListView entries = (ListView) history.findViewById(R.id.lvHistory);
		waitFor("the history", () -> rows(entries) == 4);
		assertEquals("小白菜", text(row(entries, 0), R.id.tvHistoryhead));
		loadMore(entries);
		waitFor("the next page", () -> rows(entries) == 6);
		assertEquals("芹菜", text(row(entries, 5), R.id.tvHistoryhead));

		FarmServer.History weeding = new FarmServer.History();
		weeding.land = 1;
		weeding.seed = "小白菜";
		weeding.note = "除草";
		weeding.date = LocalDate.now().plusDays(1);
		FarmServer.histories.add(weeding);
		long down = SystemClock.uptimeMillis();
		// The moves of 190 px and then 200 px add 105 and then 111 px to a pull header at ratio
		// 1.8, 216 px in all. That is above a 60dp threshold for densities up to 3.6, so lifting
		// starts a refresh.
		for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			entries.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), touch[0], 50, touch[1], 0));
		}
		afterTwoSeconds();
		waitFor("the refreshed history", () -> rows(entries) == 4 && "除草".equals(text(row(entries, 0), R.id.tvHistoryContent)));
	}

	/**
	 * The warehouse shows three rows in each list with the warehouseshoucheng view visible. Its
	 * buttons open the full seed and harvest lists, each starting at four rows and growing to six
	 * after one loadMore.
	 */
	@Test
	public void theWarehouseShowsTheFirstRowsAndItsFullListsLoadMore() {
		MainActivity main = farm(0);
		main.findViewById(R.id.btnGotoMainWareHouse).performClick();
		WarehouseActivity warehouse = follow(main, WarehouseActivity.class);
		waitFor("the warehouse", () -> rows((ListView) warehouse.findViewById(R.id.lvMoreMoreHarvest)) == 3);
		assertEquals(3, rows((ListView) warehouse.findViewById(R.id.lvSeed)));
		assertEquals(View.VISIBLE, warehouse.findViewById(R.id.warehouseshoucheng).getVisibility());

		warehouse.findViewById(R.id.btnSeed).performClick();
		MoreSeedActivity seeds = follow(warehouse, MoreSeedActivity.class);
		ListView seedList = (ListView) seeds.findViewById(R.id.lvMoreSeed);
		waitFor("the seeds", () -> rows(seedList) == 4);
		loadMore(seedList);
		waitFor("more seeds", () -> rows(seedList) == 6);
		assertEquals("茄子 ×1", text(row(seedList, 5), R.id.tvSeed));

		warehouse.findViewById(R.id.btnMoreHarvest).performClick();
		MoreHarvestActivity harvests = follow(warehouse, MoreHarvestActivity.class);
		ListView harvestList = (ListView) harvests.findViewById(R.id.lvMoreHarvest);
		waitFor("the harvests", () -> rows(harvestList) == 4);
		loadMore(harvestList);
		waitFor("more harvests", () -> rows(harvestList) == 6);
		assertEquals("芹菜", text(row(harvestList, 5), R.id.tvHarvest));
		assertEquals("已自收", text(row(harvestList, 5), R.id.btnHarvest));
	}
}
