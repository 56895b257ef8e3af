/*
 * Tests the offline side against StandIn. A signed-in MainActivity first fills DataCache under the
 * offline uid, and then OfflineActivity opens on that cache. Its screens send switches, scene runs
 * and schedule changes to StandIn's home, whose state the tests read back. offline() must wait for
 * every cached list before it finishes MainActivity. The helpers lay lists out to get real rows,
 * find a dashboard card by device name, switch the profile through the label, and read a device's
 * current value by its code.
 */
package com.jalvador.hawes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.UserData;
import com.jalvador.hawes.fragments2.DashboardTest;
import com.jalvador.hawes.fragments2.OfflineFragment;
import com.jalvador.hawes.fragments2.ServersFragment;
import com.jalvador.hawes.fragments2.SetIpFragment;
import com.jalvador.hawes.fragments2.WeatherDetailsFragment;
import com.jalvador.hawes.fragments3.OfflineScenesFragment;
import com.jalvador.hawes.fragments3.SchedulersFragment;
import com.jalvador.hawes.fragments3.SensorHistoryFragment;
import com.jalvador.hawes.fragments3.TemplateTabParentFragment;
import com.jalvador.hawes.view.BaseItemView;
import com.jalvador.hawes.view.ItemView;
import com.jalvador.hawes.view.WeatherView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Offline mode, its server list, quick list, dashboard and footer tabs. */
@RunWith(RobolectricTestRunner.class)
public class OfflineActivityTest {
	/**
	 * Runs before each test. The static HawesSettings.useCache set below would carry over between
	 * tests, so it is reset here every time.
	 */
	@Before
	public void start() throws Exception {
		StandIn.start();
		// as when the server was not found at start (a found server sets it, ServerDiscovery)
		HawesSettings.useCache = false;
	}

	@After
	public void stop() {
		StandIn.stop();
	}

	/**
	 * Signs in online first, as offline mode needs: the admin's dashboard caches the home for
	 * the server; then the offline activity opens on that cache.
	 */
	static OfflineActivity offline() throws Exception {
		// The plain form, without the quick list.
		return offline(false);
	}

	/** With quickList, the dashboard's Offline quick list then stores its own device list for offline mode. */
	static OfflineActivity offline(boolean quickList) throws Exception {
		// StandIn.main gives a signed-in MainActivity whose dashboard starts the caching requests
		// that the wait below checks.
		MainActivity main = StandIn.main();
		// The uid under which DataCache keys this server's offline data; the wait needs all six of
		// its caches filled.
		final String uid = HawesSettings.getOfflineDefaultSysValue();
		// the profiles come by two requests, one of them before the templates they list
		StandIn.await(() -> DataCache.hasTemplates(uid) && DataCache.hasTemplateItemsFor(uid) && DataCache.hasProfiles(uid) && DataCache.hasSchedules(uid)
				&& DataCache.hasScenes(uid) && DataCache.hasSceneDevicesToAdd(uid));
		// The quick list's device list is complete once its adapter counts every device of
		// StandIn's home, so the wait compares the two counts.
		if (quickList) {
			main.onMenuSelected(R.id.action_offline);
			StandIn.idle();
			final ListView devices = (ListView) main.findViewById(R.id.offlinedeviceslistView);
			StandIn.await(() -> devices.getAdapter() != null && devices.getAdapter().getCount() == StandIn.server.home.devices.size());
		}
		main.finish();
		return StandIn.launch(OfflineActivity.class);
	}

	/** Lays the list out so that its rows exist, and gives the row of that position. */
	static View row(ListView list, int position) {
		// A ListView creates child rows only during layout, so it is measured and laid out at 480
		// x 2000 px. getChildAt then indexes from the first shown row, which here is row 0, and
		// gives null for a position past the rows that fit.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position);
	}

	/** The card of the dashboard's tile that shows that device, once it is bound. */
	static BaseItemView card(OfflineActivity offline, String device) {
		// Tiles bind their device later, so a tile whose device is still null is skipped. The
		// method returns null until the named tile is bound, and callers wait on that.
		for (ItemView tile : StandIn.all(offline.findViewById(R.id.content_frame), ItemView.class))
			if (tile.device != null && device.equals(tile.device.name))
				return (BaseItemView) tile.itemView;
		return null;
	}

	/** The dashboard's profile button, then that row of the cached profile list; waits for those tabs. */
	static void profile(final OfflineActivity offline, int row, final String tabs) throws Exception {
		// label3 opens the profile list, and the chosen row's view1 picks that profile.
		offline.findViewById(R.id.label3).performClick();
		StandIn.idle();
		row(StandIn.list(offline, R.id.profilelistView), row).findViewById(R.id.view1).performClick();
		// Idles on each pass of the wait so that the fragment switch and the tab build can move on
		// between checks. The tab list must print exactly as given, for example [Media].
		StandIn.await(() -> {
			StandIn.idle();
			return offline.getCurrentFragment() instanceof TemplateTabParentFragment && offline.getCurrentFragment().getView() != null
					&& DashboardTest.tabs(offline).toString().equals(tabs);
		});
	}

	static String value(String code) {
		// Finds the device by its code in StandIn's home and returns its device_currentvalue
		// field, such as ON or UP.
		return StandIn.server.home.deviceByCode(code).get("device_currentvalue");
	}

	/**
	 * The offline entry in the sign-in menu lists the servers, and a row starts OfflineActivity
	 * with localUid set to the offline uid.
	 */
	@Test
	public void theSignInMenusOfflineEntryListsTheServersAndARowOpensOfflineActivity() throws Exception {
		StandIn.signIn("admin", "admin");
		SignInActivity signIn = StandIn.launch(SignInActivity.class);
		signIn.onMenuSelected(R.id.action_offline);
		StandIn.idle();
		assertTrue(signIn.getCurrentFragment() instanceof ServersFragment);
		ListView list = (ListView) signIn.findViewById(R.id.serverslistView);
		View server = row(list, 0);
		assertEquals(StandIn.server.serverName, ((TextView) server.findViewById(R.id.nameTextView)).getText().toString());
		server.findViewById(R.id.view1).performClick();
		// The click may start other activities first, so the recorded intents are popped until one
		// targets OfflineActivity or none is left; a null then fails the assert.
		Intent intent;
		do
			intent = shadowOf(signIn).getNextStartedActivity();
		while (intent != null && !OfflineActivity.class.getName().equals(intent.getComponent().getClassName()));
		assertTrue(intent != null);
		assertEquals(HawesSettings.getOfflineDefaultSysValue(), ApiRequests.localUid);
	}

	/**
	 * With notified false, the offline entry opens the quick list. The credentials are saved with
	 * a different password, so the server answers ERR_INVALID_LOGIN, which appears as a toast.
	 */
	@Test
	public void withoutNotificationsTheOfflineEntryOpensTheQuickListWhichShowsTheServersError() throws Exception {
		StandIn.signIn("admin", "admin");
		SignInActivity signIn = StandIn.launch(SignInActivity.class);
		HawesSettings.notified = false;
		// The finally block puts the static notified flag back to true, so the change cannot carry
		// over to later tests.
		try {
			UserData admin = new UserData();
			admin.userId = 1;
			admin.userName = "admin";
			admin.userTypeId = 1;
			HawesSettings.saveCredentials(admin, "changed elsewhere");
			signIn.onMenuSelected(R.id.action_offline);
			StandIn.idle();
			assertTrue(signIn.getCurrentFragment() instanceof OfflineFragment);
			StandIn.await(() -> "ERR_INVALID_LOGIN".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			HawesSettings.notified = true;
		}
	}

	/**
	 * Uses MainActivity's quick list. Searching coffee leaves one row, whose devicecolor3 turns
	 * the socket at code 5/1/1 on; the scenes button then lists 3 scenes, and row 1 runs scene 2.
	 */
	@Test
	public void theOfflineListFindsADeviceAndSwitchesItAndRunsAScene() throws Exception {
		final MainActivity main = StandIn.main();
		main.onMenuSelected(R.id.action_offline);
		StandIn.idle();
		assertTrue(main.getCurrentFragment() instanceof OfflineFragment);
		final ListView devices = (ListView) main.findViewById(R.id.offlinedeviceslistView);
		// A count above 1 only shows that the full list has loaded before the search narrows it.
		StandIn.await(() -> devices.getAdapter() != null && devices.getAdapter().getCount() > 1);
		((EditText) main.findViewById(R.id.edtSearch)).setText("coffee");
		StandIn.await(() -> devices.getAdapter().getCount() == 1);
		View socket = row(devices, 0);
		assertEquals("Coffee socket", ((TextView) socket.findViewById(R.id.rowTextView)).getText().toString());
		socket.findViewById(R.id.devicecolor3).performClick();
		StandIn.await(() -> value("5/1/1").equals("ON"));

		main.findViewById(R.id.offlinescenesbtn).performClick();
		final ListView scenes = (ListView) main.findViewById(R.id.offlinesceneslistView);
		StandIn.await(() -> scenes.getAdapter() != null && scenes.getAdapter().getCount() == 3);
		row(scenes, 1).findViewById(R.id.devicecolor).performClick();
		StandIn.await(() -> StandIn.server.home.scenesRun.contains(2));
	}

	/**
	 * With no stored address, OfflineActivity opens on SetIpFragment. The save button appears only
	 * after the check finds the server, and saving stores the IP and moves to the dashboard.
	 */
	@Test
	public void withoutAStoredAddressTheDashboardAsksForTheServerFirst() throws Exception {
		final OfflineActivity offline = StandIn.launch(OfflineActivity.class);
		assertTrue(offline.getCurrentFragment() instanceof SetIpFragment);
		((EditText) offline.findViewById(R.id.edtIP)).setText("127.0.0.1");
		offline.findViewById(R.id.checkbtn).performClick();
		StandIn.await(() -> offline.findViewById(R.id.savebtn).getVisibility() == View.VISIBLE);
		offline.findViewById(R.id.savebtn).performClick();
		assertEquals("127.0.0.1", HawesSettings.getIp());
		assertTrue(offline.getCurrentFragment() instanceof TemplateTabParentFragment);
	}

	/**
	 * A light cached as OFF must show ON after StandIn changes it, once a poll brings the new
	 * value.
	 */
	@Test
	public void theOfflineDashboardShowsTheCachedTilesAndPicksUpAChangeOnTheNextPoll() throws Exception {
		final OfflineActivity offline = offline();
		assertTrue(offline.getCurrentFragment() instanceof TemplateTabParentFragment);
		assertEquals(View.GONE, offline.findViewById(R.id.loadingTemplates).getVisibility());
		StandIn.await(() -> card(offline, "Living room light") != null);
		final BaseItemView light = card(offline, "Living room light");
		assertEquals("OFF", light.currentItem.currentValue);
		StandIn.server.home.setValue("1/1/1", "ON");
		// A reply that MainActivity sent before it finished may still store the old value; the
		// poll goes on every two seconds.
		StandIn.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			return light.currentItem.currentValue.equals("ON");
		});
	}

	/**
	 * Switches to Media and back to Everything, waits for the polled sensor value, and opens its
	 * history of 2 entries. Clearing it empties both the list and StandIn's notifications.
	 */
	@Test
	public void theSensorCardShowsItsValueAndOpensItsHistoryWhichClears() throws Exception {
		final OfflineActivity offline = offline(true);
		// the Media profile's one tab shows no Home tiles, and Everything's tabs come back
		profile(offline, 1, "[Media]");
		assertTrue(card(offline, "Living room light") == null);
		profile(offline, 0, "[Home, Media, Security]");
		// the card shows the value that the offline poll (every two seconds) brings
		StandIn.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			return card(offline, "Hall temperature") != null && "21.5 C".equals(
					((TextView) card(offline, "Hall temperature").findViewById(R.id.sensordeviceview_display)).getText().toString());
		});
		// The card's first child takes the tap that opens SensorHistoryFragment.
		card(offline, "Hall temperature").getChildAt(0).performClick();
		StandIn.idle();
		assertTrue(offline.getCurrentFragment() instanceof SensorHistoryFragment);
		final ListView history = StandIn.list(offline, R.id.notificationslistView);
		assertEquals(2, history.getAdapter().getCount());
		offline.onMenuSelected(R.id.action_clear);
		StandIn.await(() -> history.getAdapter().getCount() == 0);
		assertTrue(StandIn.server.info.notifications.isEmpty());
	}

	/**
	 * Back from the forecast details must return to the dashboard without finishing the activity.
	 */
	@Test
	public void aWeatherTileOpensItsForecastAndBackReturnsToTheDashboard() throws Exception {
		final OfflineActivity offline = offline();
		StandIn.await(() -> StandIn.find(offline.findViewById(R.id.content_frame), WeatherView.class) != null);
		DataCache.setModuleName(null, null); // the forecast is asked for again, as after a restart
		WeatherView weather = StandIn.find(offline.findViewById(R.id.content_frame), WeatherView.class);
		((ViewGroup) weather.getChildAt(0)).getChildAt(0).performClick();
		assertTrue(offline.getCurrentFragment() instanceof WeatherDetailsFragment);
		final View screen = offline.getCurrentFragment().getView();
		StandIn.await(() -> ((TextView) screen.findViewById(R.id.day_temp)).getText().toString().endsWith("°C"));
		offline.onBackPressed();
		assertTrue(offline.getCurrentFragment() instanceof TemplateTabParentFragment);
		assertFalse(offline.isFinishing());
	}

	/**
	 * Row 0, Good morning, runs scene 1; in StandIn's home that scene sets device 2/1/2 to UP.
	 */
	@Test
	public void aSceneRunsFromTheOfflineScenesTab() throws Exception {
		OfflineActivity offline = offline();
		offline.findViewById(R.id.iv_Footer_Scene).performClick();
		StandIn.idle();
		assertTrue(offline.getCurrentFragment() instanceof OfflineScenesFragment);
		View scene = row((ListView) offline.findViewById(R.id.offlinesceneslistView), 0);
		assertEquals("Good morning", ((TextView) scene.findViewById(R.id.sceneTextView)).getText().toString());
		scene.findViewById(R.id.devicecolor).performClick();
		StandIn.await(() -> StandIn.server.home.scenesRun.contains(1));
		assertEquals("UP", value("2/1/2"));
	}

	/**
	 * Checking the switch on row 1 sends an enable request, and the wait reads schedule_enabled on
	 * StandIn's second schedule.
	 */
	@Test
	public void aScheduleIsEnabledFromTheOfflineSchedulesTab() throws Exception {
		OfflineActivity offline = offline();
		offline.findViewById(R.id.iv_Footer_Schedule).performClick();
		StandIn.idle();
		assertTrue(offline.getCurrentFragment() instanceof SchedulersFragment);
		View holiday = row((ListView) offline.findViewById(R.id.schedulerslistView), 1);
		assertTrue(((TextView) holiday.findViewById(R.id.scheduleTitle)).getText().toString().startsWith("Holiday lights"));
		((Switch) holiday.findViewById(R.id.switchScheduler)).setChecked(true);
		StandIn.await(() -> StandIn.server.home.schedules.get(1).is("schedule_enabled", 1));
	}

	/**
	 * Deletes the cached scenes file, named SCENESCACHE plus the uid under cacheDir/datacache; the
	 * contacts tab must still list every cached contact. The delete must succeed, so the file has
	 * to exist by then.
	 */
	@Test
	public void theOfflineContactsTabListsTheCachedContactsWithNoScenesCached() throws Exception {
		OfflineActivity offline = offline();
		final String uid = HawesSettings.getOfflineDefaultSysValue();
		StandIn.await(() -> DataCache.hasContacts(uid));
		assertTrue(new File(new File(offline.getCacheDir(), "datacache"), "SCENESCACHE" + uid).delete());
		offline.findViewById(R.id.iv_Footer_Contacts).performClick();
		StandIn.idle();
		ListView contacts = (ListView) offline.findViewById(R.id.contactslistView);
		assertEquals(StandIn.server.info.contacts.size(), contacts.getAdapter().getCount());
	}

	/**
	 * StandIn is stopped after the row is built, so the run request fails and the connectionerror
	 * toast appears.
	 */
	@Test
	public void aConnectionErrorOnTheOfflineScenesTabShowsAMessage() throws Exception {
		OfflineActivity offline = offline();
		offline.findViewById(R.id.iv_Footer_Scene).performClick();
		StandIn.idle();
		View scene = row((ListView) offline.findViewById(R.id.offlinesceneslistView), 0);
		StandIn.stop();
		scene.findViewById(R.id.devicecolor).performClick();
		StandIn.await(() -> offline.getString(R.string.connectionerror).equals(ShadowToast.getTextOfLatestToast()));
	}
}
