/*
 * Robolectric tests of the first screens: the splash and first-run guide, the region and car-type
 * choice, and the city list with its letter index and location lookup. Tests set and read the
 * app's "master" preferences, start activities either directly or from the intents the previous
 * screen started, and hand results back with receiveResult. started() pops the next started
 * intent, so each call sees only the starts made since the last one. Clock-driven steps run by
 * idling the main looper for a set time.
 */
package com.dorvitix.bz.cmyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnero.citylist.City;
import com.solnero.citylist.CityListActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

	private SharedPreferences prefs() {
		// The preferences file the app reads its launch choices from and writes them to.
		return RuntimeEnvironment.getApplication().getSharedPreferences("master", Context.MODE_PRIVATE);
	}

	private String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// Returns null when nothing new was started; the shadow removes the intent it returns.
		return next == null ? null : next.getComponent().getClassName();
	}

	/** A finger dragging the pager by dx in steps, then letting go. */
	private void swipe(ViewPager pager, float dx) {
		pager.beginFakeDrag();
		// Ten steps of dx/10, with the clock advanced 20 ms each, make up one drag; a negative dx
		// pulls toward the next page.
		for (int i = 0; i < 10; i++) {
			SystemClock.sleep(20);
			pager.fakeDragBy(dx / 10);
		}
		pager.endFakeDrag();
		// One second lets the pager settle on its page before the test reads it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private int selectedDot(LaunchActivity a) {
		ImageView[] dots = { a.dot1, a.dot2, a.dot3, a.dot4 };
		int selected = -1;
		for (int i = 0; i < dots.length; i++) {
			if (shadowOf(dots[i].getDrawable()).getCreatedFromResId() == R.drawable.guide_dot_selected) {
				// At most one dot may be selected; -1 means none is.
				assertEquals(-1, selected);
				selected = i;
			}
		}
		return selected;
	}

	private int firstRowOf(ListView list, String sortName) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (sortName.equals(((City) list.getAdapter().getItem(i)).getSortName())) {
				// The first row of the letter's group, or -1 when no city has that letter.
				return i;
			}
		}
		return -1;
	}

	@Test
	public void returningUserSeesSplashThenHome() {
		// Marking the first run as done makes the launch take the splash path.
		prefs().edit().putBoolean("is_frist_time_in", false).commit();
		long start = SystemClock.uptimeMillis();
		LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, a.findViewById(R.id.ll_dots).getVisibility());
		// the splash plays its 2 s animation first
		assertTrue(SystemClock.uptimeMillis() - start >= 2000);
		// After the splash, home is started and the launch screen closes.
		assertEquals(HomeActivity.class.getName(), started(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void firstRunGuideWithDotsThenRegionScreen() {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher intent from the manifest must lead to LaunchActivity.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(LaunchActivity.class.getName(), launcher.getComponent().getClassName());
		LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.guide_pager);
		// There are three guide pages, so the fourth dot stays hidden and the first dot is
		// selected.
		assertEquals(3, a.pageCount);
		assertEquals(View.GONE, a.dot4.getVisibility());
		assertEquals(0, selectedDot(a));

		// A full-width drag to the left moves one page, and the dot follows.
		swipe(pager, -pager.getWidth());
		assertEquals(1, a.currentPage);
		assertEquals(1, selectedDot(a));
		swipe(pager, -pager.getWidth());
		assertEquals(2, a.currentPage);
		assertEquals(2, selectedDot(a));
		// Reaching the last page starts nothing by itself.
		assertNull(started(a));

		// a drag back from the last page stays in the guide
		swipe(pager, pager.getWidth() / 5);
		// The short drag springs back to page 2.
		assertEquals(2, a.currentPage);
		assertNull(started(a));
		assertFalse(a.isFinishing());
		// and so does a whole-page drag back to the middle page
		swipe(pager, pager.getWidth());
		assertEquals(1, a.currentPage);
		assertNull(started(a));
		swipe(pager, -pager.getWidth());
		assertEquals(2, a.currentPage);

		// past the last page
		swipe(pager, -pager.getWidth());
		// A drag to the left from the last page opens the region screen and closes this one.
		assertEquals(RegionAndCarTypeActivity.class.getName(), started(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void backOnLaunchScreenCloses() {
		LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void confirmWithoutProvinceShowsToast() {
		RegionAndCarTypeActivity a = Robolectric.buildActivity(RegionAndCarTypeActivity.class).setup().get();
		// Picking a car type is not enough: without a province, confirm shows a toast and stays.
		a.findViewById(R.id.btnSelectC1).performClick();
		a.findViewById(R.id.btnRegionCarTypeBack).performClick();
		assertEquals("请选择省份!", ShadowToast.getTextOfLatestToast());
		assertNull(started(a));
		assertFalse(a.isFinishing());
	}

	@Test
	public void savedProvinceIsKeptAndConfirmOpensHome() {
		prefs().edit().putString("region", "广东省").commit();
		RegionAndCarTypeActivity a = Robolectric.buildActivity(RegionAndCarTypeActivity.class).setup().get();
		// Opening the screen neither clears nor changes the saved province.
		assertEquals("广东省", prefs().getString("region", null));
		assertEquals("广东省", ((TextView) a.findViewById(R.id.txtRegion)).getText().toString());
		a.findViewById(R.id.btnRegionCarTypeBack).performClick();
		assertEquals(HomeActivity.class.getName(), started(a));
	}

	@Test
	public void provinceFromCityListThenConfirmOpensHome() {
		RegionAndCarTypeActivity a = Robolectric.buildActivity(RegionAndCarTypeActivity.class).setup().get();
		a.findViewById(R.id.btnSelectProvince).performClick();
		// The province button starts the city list for a result.
		ShadowActivity.IntentForResult forCity = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CityListActivity.class.getName(), forCity.intent.getComponent().getClassName());

		CityListActivity cityList = Robolectric.buildActivity(CityListActivity.class, forCity.intent).setup().get();
		ListView list = (ListView) cityList.findViewById(R.id.citylist_lv);
		assertEquals("安徽省", ((City) list.getAdapter().getItem(0)).getName());
		int row = -1;
		// There is no break, so the last matching row wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("广东省".equals(((City) list.getAdapter().getItem(i)).getName())) {
				row = i;
			}
		}
		shadowOf(list).performItemClick(row);
		assertTrue(cityList.isFinishing());
		// Picking a city closes the list with code 300 and the name as "region".
		assertEquals(300, shadowOf(cityList).getResultCode());
		Intent result = shadowOf(cityList).getResultIntent();
		assertEquals("广东省", result.getStringExtra("region"));

		// Hands the result to the region screen as onActivityResult would receive it.
		shadowOf(a).receiveResult(forCity.intent, 300, result);
		assertEquals("广东省", ((TextView) a.findViewById(R.id.txtRegion)).getText().toString());
		a.findViewById(R.id.btnSelectC2).performClick();
		// Choosing C2 shows its tick and hides C1's.
		assertEquals(View.VISIBLE, a.findViewById(R.id.imgCarType2).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.imgCarType1).getVisibility());
		a.findViewById(R.id.btnRegionCarTypeBack).performClick();

		assertEquals(HomeActivity.class.getName(), started(a));
		assertTrue(a.isFinishing());
		// Confirm saves the region and car type 2, clears the first-run flag and sets user "0".
		assertEquals("广东省", prefs().getString("region", null));
		assertEquals(2, prefs().getInt("car_type", 0));
		assertFalse(prefs().getBoolean("is_frist_time_in", true));
		assertEquals("0", prefs().getString("userId", null));
	}

	@Test
	public void letterIndexJumpsListAndShowsLetterBriefly() {
		CityListActivity a = Robolectric.buildActivity(CityListActivity.class).setup().get();
		// Opening the list leaves china_city_name.db in the app's data folder.
		assertTrue(new File(a.getApplicationInfo().dataDir, "china_city_name.db").exists());
		ListView list = (ListView) a.findViewById(R.id.citylist_lv);
		View letters = a.findViewById(R.id.cityLetterListView);
		TextView tip = (TextView) a.findViewById(R.id.cityTip);
		// The strip is taken as 26 equal bands, and the touch lands at the centre of the S band,
		// 18.5 bands down: 370 px on a 520 px strip.
		float y = ('S' - 'A' + 0.5f) * letters.getHeight() / 26;
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();

		int sRow = firstRowOf(list, "S");
		assertTrue(sRow > 0);
		// The list scrolls so that the first S city is the top row.
		assertEquals(sRow, list.getFirstVisiblePosition());
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals("S", tip.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The letter tip hides itself after 2 s.
		assertEquals(View.GONE, tip.getVisibility());

		// a letter with no cities leaves the list where it is
		y = ('E' - 'A' + 0.5f) * letters.getHeight() / 26;
		// A move, not only a new down, also selects letters.
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sRow, list.getFirstVisiblePosition());
		// No tip is shown for E either.
		assertEquals(View.GONE, tip.getVisibility());
	}

	@Test
	public void locationLookupFillsStatusAndRegionOnBack() throws Exception {
		BackendServer server = BackendServer.start(0);
		server.useAsProxy();
		try {
			ActivityController<CityListActivity> controller = Robolectric.buildActivity(CityListActivity.class);
			LocationManager lm = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
			// The providers are set before setup so that the activity finds only the network
			// provider enabled when it is created.
			shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
			shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
			CityListActivity a = controller.setup().get();
			Location fix = new Location(LocationManager.NETWORK_PROVIDER);
			fix.setLatitude(23.13);
			fix.setLongitude(113.26);
			shadowOf(lm).simulateLocation(fix);
			TextView status = (TextView) a.findViewById(R.id.status);
			// The lookup finishes off the main thread, so this polls up to 50 times at 100 ms,
			// about 5 s, idling the looper each round.
			for (int i = 0; i < 50 && !status.getText().toString().contains("广东省"); i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("当前定位：广东省", status.getText().toString());

			// Back hands the located province to the caller with code 300, as a tapped city would.
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(300, shadowOf(a).getResultCode());
			assertEquals("广东省", shadowOf(a).getResultIntent().getStringExtra("region"));
		} finally {
			server.stop();
			// The proxy properties are JVM-wide, so they are cleared to keep later tests off the
			// stopped server.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
