/*
 * Robolectric tests drive the app's remote screens, opened from the Remotes footer or from engine
 * settings, against a local server that StandIn starts before each test and stops after it. Each
 * test taps real views, then checks both the screen and what the server recorded: engine requests,
 * IR codes sent, device values and engine rows. The helpers find list rows by their text, queue an
 * album by posting JSON-RPC straight to the engine, and wait. poll advances the main looper's
 * clock so timed refreshes fire; settle waits until the AsyncTask pool has gone quiet.
 */
package com.jalvador.hawes.fragments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.StandIn;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.data.objects.ModuleType2;
import com.jalvador.hawes.stub.KodiEngine;
import com.jalvador.hawes.stub.Row;
import com.jalvador.hawes.utils.ObservableScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Remote control, media templates, amplifier, IR remote and media engines, driven from the
 * Remotes footer and the settings against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RemotesTest {
	/**
	 * Set by each test, or by openEngine, from StandIn.main(); the helpers and lambdas that follow
	 * read it, so it must be set before them.
	 */
	MainActivity main;

	@Before
	public void start() throws Exception {
		// Runs before each test, so every test starts with fresh server state and a fresh
		// activity.
		StandIn.start();
	}

	@After
	public void stop() {
		StandIn.stop();
	}

	/** Remotes footer, switched to the engine list, then the engine row of that name. */
	void openEngine(String name) throws Exception {
		main = StandIn.main();
		main.findViewById(R.id.iv_Footer_Remotes).performClick();
		// The switch menu item is only sent once the Remotes screen exists and its loading flag
		// has cleared.
		StandIn.await(() -> main.getCurrentFragment() instanceof RemotesFragment && !((RemotesFragment) main.getCurrentFragment()).loading);
		main.onMenuSelected(R.id.action_switch);
		final RemotesFragment remotes = (RemotesFragment) main.getCurrentFragment();
		StandIn.await(() -> remotes.remotesAdapter != null);
		ListView list = remotes.remotesListView;
		// Each row is inflated anew, since convertView is null, and every row whose name matches
		// is clicked; with no match nothing is clicked and the caller's cast of the current
		// fragment fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.engineTextView)).getText().toString().equals(name))
				row.findViewById(R.id.view1).performClick();
		}
		// Lets the click's fragment change run, so getCurrentFragment returns the engine's own
		// screen.
		StandIn.idle();
	}

	/** As StandIn.await, but the main looper's clock moves on too, so the screens' timed polls run. */
	static void poll(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds of 100 ms of looper time each, so about 50 s of simulated time and at
		// least 10 s of real time pass before the timeout.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call())
				return;
			// Real time for background requests and the server to answer, which the looper clock
			// does not move.
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	@Test
	public void playPauseAndVolumeReachTheEngine() throws Exception {
		final KodiEngine engine = StandIn.server.engine;
		// Playback starts before the screen opens, so the remote's first status request already
		// finds a playing file.
		engine.openFile("/media/music/the_trams/city_lines/2_last_stop.mp3", 0);
		openEngine("Living Room Kodi");
		final RemoteControlFragment remote = (RemoteControlFragment) main.getCurrentFragment();
		poll(() -> "Last Stop".equals(((TextView) main.findViewById(R.id.media_title)).getText().toString()));
		final SeekBar volume = (SeekBar) main.findViewById(R.id.volumeseekBar);
		// Expects 60 on the seek bar once the first status has been shown.
		assertEquals(60, volume.getProgress());
		main.findViewById(R.id.iv_pause).performClick();
		// The engine's speed and the fragment's playPosition must both agree: 0 while paused, and
		// 1 once play is pressed (see the next poll).
		poll(() -> engine.players[0].speed == 0 && remote.playPosition == 0);
		// Read while paused; after resuming, elapsed must not be lower, so play continues rather
		// than restarting.
		double at = engine.players[0].elapsed();
		main.findViewById(R.id.iv_play).performClick();
		poll(() -> engine.players[0].speed == 1 && remote.playPosition == 1);
		assertTrue(engine.players[0].elapsed() >= at);
		volume.setProgress(35);
		// setProgress alone is not a finished drag, so the listener's onStopTrackingTouch is
		// called by hand, as at the end of a real drag.
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		poll(() -> engine.volume == 35);

		main.onMenuSelected(R.id.action_settings);
		StandIn.idle();
		assertTrue(main.getCurrentFragment() instanceof UpdateEngineFragment);
		// The settings screen for an existing engine keeps the name field hidden.
		assertTrue(!main.findViewById(R.id.edtName).isShown());
		main.findViewById(R.id.updatemusicbtn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the dialog must send a music library scan to the engine.
		poll(() -> engine.received.contains("AudioLibrary.Scan"));
	}

	/**
	 * Runs the main looper until no request is running or queued and no reply is left for it:
	 * the remote asks for a room's status twice as it opens, and a late reply shows the old sound.
	 */
	static void settle() throws Exception {
		// The cast exposes the pool's active, queued and completed counts.
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Starting at -1 means the first check is never quiet. Quiet needs two checks in a row
		// with the same completed count and nothing active or queued; for example, counts 4, 5, 5
		// with an empty pool pass on the third check.
		final long[] seen = {-1};
		StandIn.await(() -> {
			long done = pool.getCompletedTaskCount();
			boolean quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && done == seen[0];
			seen[0] = done;
			return quiet;
		});
	}

	@Test
	public void aRoomsVolumeAndBassAreSetByName() throws Exception {
		openEngine("Kitchen Sonos");
		final SeekBar volume = (SeekBar) main.findViewById(R.id.volumeseekBar);
		poll(() -> volume.getProgress() == 25);
		// The first status gives 25, but a second request is still due; settling first keeps its
		// reply from overwriting the 70 set below.
		settle();
		volume.setProgress(70);
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		main.findViewById(R.id.iv_add_bass).performClick();
		// The server keys rooms by lower-case name; the poll waits for volume 70, bass 1 and the
		// label to show 1.
		poll(() -> StandIn.server.media.rooms.get("kitchen sonos").volume == 70 && StandIn.server.media.rooms.get("kitchen sonos").bass == 1
				&& ((TextView) main.findViewById(R.id.basslevel)).getText().toString().equals("1"));
	}

	/** Puts three songs of an album in the engine's audio playlist and plays the first (stand-in set-up). */
	static void queueAlbum() throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(StandIn.server.engine.url() + "/jsonrpc").openConnection();
		http.setDoOutput(true);
		String dir = "/media/music/ana_soler/morning_light/";
		// A JSON-RPC batch of two calls: Playlist.Add puts three files in playlist 0, then
		// Player.Open starts that playlist at position 0.
		String body = "[{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"Playlist.Add\",\"params\":{\"playlistid\":0,\"item\":[{\"file\":\"" + dir
				+ "1_sunrise.mp3\"},{\"file\":\"" + dir + "2_coffee_steam.mp3\"},{\"file\":\"" + dir + "3_open_window.mp3\"}]}},"
				+ "{\"jsonrpc\":\"2.0\",\"id\":2,\"method\":\"Player.Open\",\"params\":{\"item\":{\"playlistid\":0,\"position\":0}}}]";
		http.getOutputStream().write(body.getBytes("UTF-8"));
		// Reading the response code sends the request and waits for it; 200 means the batch was
		// accepted.
		assertEquals(200, http.getResponseCode());
		http.getInputStream().close();
	}

	@Test
	public void aMediaTemplatesMasterVolumeChanges() throws Exception {
		main = StandIn.main();
		main.findViewById(R.id.iv_Footer_Remotes).performClick();
		final RemotesFragment remotes = (RemotesFragment) main.getCurrentFragment();
		StandIn.await(() -> remotes.mediaTemplatesAdapter != null);
		ListView list = remotes.mediaTemplatesListView;
		// Exactly one media template is listed.
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.view1).performClick();
		StandIn.idle();
		final TemplateMediaFragment template = (TemplateMediaFragment) main.getCurrentFragment();
		final SeekBar volume = (SeekBar) main.findViewById(R.id.mastervolumeseekBar);
		// Waits for the template's volume field, then checks that the master bar shows the same
		// 30.
		poll(() -> template.volume == 30);
		assertEquals(30, volume.getProgress());
		assertEquals(3, template.tabs.getTabCount());
		assertEquals("TV remote", template.tabs.getTabAt(1).getText().toString());
		main.findViewById(R.id.btn_volume_up).performClick();
		// One press of volume up takes home device 10 from 30 to 35, a step of 5, and the bar
		// follows.
		poll(() -> "35".equals(StandIn.server.home.device(10).get("device_currentvalue")));
		assertEquals(35, volume.getProgress());
	}

	/**
	 * In a media template, back from the engine's settings, a queue row of the shown remote plays
	 * that track; hidden tabs' remotes stop polling.
	 */
	@Test
	public void aTemplateTabsQueuePlaysAndHiddenTabsStayIdle() throws Exception {
		// Queued before the app starts, so the engine already has three playlist entries.
		queueAlbum();
		final KodiEngine engine = StandIn.server.engine;
		main = StandIn.main();
		main.findViewById(R.id.iv_Footer_Remotes).performClick();
		final RemotesFragment remotes = (RemotesFragment) main.getCurrentFragment();
		StandIn.await(() -> remotes.mediaTemplatesAdapter != null);
		remotes.mediaTemplatesListView.getAdapter().getView(0, null, remotes.mediaTemplatesListView).findViewById(R.id.view1).performClick();
		StandIn.idle();
		final TemplateMediaFragment template = (TemplateMediaFragment) main.getCurrentFragment();
		// the engine's settings and back: the template builds its tabs again
		poll(() -> template.getCurrentTemplate() != null && template.getCurrentRemote() != null);
		// Opens the engine's settings once the template has both a template and a remote.
		main.onMenuSelected(R.id.action_settings);
		StandIn.idle();
		assertTrue(main.getCurrentFragment() instanceof UpdateEngineFragment);
		main.onBackPressed();
		StandIn.idle();
		// Back must return to the same template instance, not a new one.
		assertTrue(main.getCurrentFragment() == template);
		// Waits for the rebuilt remote's queue to list all three songs.
		poll(() -> template.getCurrentRemote() != null && template.getCurrentRemote().songsListView.getAdapter() != null
				&& template.getCurrentRemote().songsListView.getAdapter().getCount() == 3);
		ListView queue = template.getCurrentRemote().songsListView;
		// Tapping index 2, the third song, must move the engine's player to position 2.
		queue.getAdapter().getView(2, null, queue).performClick();
		poll(() -> engine.players[0].position == 2);

		// Tab 1 is the TV remote tab. One second of looper time and a short real sleep let
		// in-flight replies finish before requests are counted.
		template.pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(300);
		StandIn.idle();
		int polls = engine.received.size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Thread.sleep(300);
		// Three more seconds of looper time add no engine requests, so the hidden media remote has
		// stopped polling.
		assertEquals(polls, engine.received.size());
		main.findViewById(R.id.rl_2).performClick();
		// Key 2 on the shown IR tab sends the code for device 1, key 2.
		poll(() -> StandIn.server.media.sent.contains("ir IR/1/2"));
		template.pager.setCurrentItem(0);
		// Back on tab 0, polling resumes and the request count grows.
		poll(() -> engine.received.size() > polls);
	}

	@Test
	public void anAmplifierSourceIsSelected() throws Exception {
		openEngine("Living room amplifier");
		final AmpSourceFragment amp = (AmpSourceFragment) main.getCurrentFragment();
		// Waits for both the source list and the current track item.
		poll(() -> amp.sourcesList.getAdapter() != null && amp.trackItem != null);
		assertEquals("TV", ((TextView) main.findViewById(R.id.sourceTextView)).getText().toString());
		assertEquals(3, amp.sourcesList.getAdapter().getCount());
		View radio = amp.sourcesList.getAdapter().getView(2, null, amp.sourcesList);
		assertEquals("Radio", ((TextView) radio.findViewById(R.id.txtName)).getText().toString());
		radio.performClick();
		// Row 2, Radio, sets home device 9 to 3, and the source label follows.
		poll(() -> "3".equals(StandIn.server.home.device(9).get("device_currentvalue")));
		assertEquals("Radio", ((TextView) main.findViewById(R.id.sourceTextView)).getText().toString());

		ObservableScrollView wheel = (ObservableScrollView) main.findViewById(R.id.dummyview);
		// By the asserted numbers, the wheel scrolls 160 px per unit and starts at 30 (4800 px).
		// Scrolling to 42 × 160 + 80 = 6800 px between touch down and up reads as 42.5, so 80 px
		// is half a unit.
		assertEquals(30 * 160, wheel.getScrollX());
		StandIn.touch(wheel, MotionEvent.ACTION_DOWN, 100, 10);
		StandIn.touch(wheel, MotionEvent.ACTION_MOVE, 100, 10);
		wheel.scrollTo(42 * 160 + 80, 0);
		StandIn.touch(wheel, MotionEvent.ACTION_UP, 100, 10);
		assertEquals("42.5", ((TextView) main.findViewById(R.id.weight)).getText().toString());
		// The value read on release is also written to home device 10.
		poll(() -> "42.5".equals(StandIn.server.home.device(10).get("device_currentvalue")));
	}

	@Test
	public void anIrButtonAndASwipeSendTheirCodes() throws Exception {
		openEngine("TV remote");
		final IrRemoteFragment remote = (IrRemoteFragment) main.getCurrentFragment();
		// The key views are checked only after the command list has loaded.
		poll(() -> remote.commandList != null);
		View two = main.findViewById(R.id.rl_2);
		assertEquals(View.VISIBLE, two.getVisibility());
		// Key 2 is visible while mute is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_mute).getVisibility());
		two.performClick();
		poll(() -> StandIn.server.media.sent.contains("ir IR/1/2"));

		// The swipe button shows the touch pad.
		main.findViewById(R.id.swipe).performClick();
		View pad = main.findViewById(R.id.padlayout);
		assertEquals(View.VISIBLE, pad.getVisibility());
		long now = SystemClock.uptimeMillis();
		// The three events share one down time. x goes from 300 to 60 over 40 ms while y drifts by
		// only 5, a leftward swipe that must send the LEFT code.
		for (MotionEvent event : new MotionEvent[]{MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 50, 0),
				MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 200, 52, 0), MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 60, 55, 0)})
			pad.dispatchTouchEvent(event);
		poll(() -> StandIn.server.media.sent.contains("ir IR/1/LEFT"));
	}

	/** The engine settings list's row of that name. */
	static View engineRow(MediaEnginesFragment engines, String name) {
		// Returns null when no row matches; callers use that to tell whether a name is present or
		// gone.
		for (int i = 0; i < engines.adapter.getCount(); i++) {
			View row = engines.adapter.getView(i, null, engines.engineList);
			if (((TextView) row.findViewById(R.id.engineTextView)).getText().toString().equals(name))
				return row;
		}
		return null;
	}

	@Test
	public void aNewEngineIsAddedRenamedAndRemoved() throws Exception {
		main = StandIn.main();
		// Passing null opens the engine settings list itself.
		main.setMediaEngines(null);
		final MediaEnginesFragment engines = (MediaEnginesFragment) main.getCurrentFragment();
		StandIn.await(() -> engines.adapter != null && !engines.loading);
		main.onMenuSelected(R.id.action_add);
		final NewEngineFragment form = (NewEngineFragment) main.getCurrentFragment();
		// The form is used only after all four engine types have loaded.
		StandIn.await(() -> !form.loading && form.engineTypes.size() == 4);
		((EditText) main.findViewById(R.id.edtName)).setText("Den Kodi");
		// an IR remote takes its IR device in the place of the extra info
		main.findViewById(R.id.edtType).performClick();
		ListView irTypes = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lstItems);
		// Type 3 is the IR remote, which shows the IR device section and hides the extra-info
		// field.
		irTypes.getAdapter().getView(3, null, irTypes).performClick();
		assertTrue(main.findViewById(R.id.irdevice_ll).isShown() && !main.findViewById(R.id.edtExtraInfo).isShown());
		main.findViewById(R.id.edtType).performClick();
		ListView types = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lstItems);
		// Type 0 shows the IP address field and hides the amplifier device.
		types.getAdapter().getView(0, null, types).performClick();
		assertTrue(main.findViewById(R.id.edtIPaddress).isShown() && !main.findViewById(R.id.edtAmpDevice).isShown());
		((EditText) main.findViewById(R.id.edtIPaddress)).setText("127.0.0.1");
		((EditText) main.findViewById(R.id.edtPort)).setText("8081");
		main.onMenuSelected(R.id.action_save);
		StandIn.await(() -> main.getCurrentFragment() instanceof MediaEnginesFragment
				&& ((MediaEnginesFragment) main.getCurrentFragment()).adapter != null && !((MediaEnginesFragment) main.getCurrentFragment()).loading);
		Row added = null;
		// The last row with the new name wins; with none, added stays null and the next line
		// throws NullPointerException rather than failing an assertion.
		for (Row engine : StandIn.server.media.engines)
			if (engine.get("me_name").equals("Den Kodi"))
				added = engine;
		// The port is stored on the server as the string 8081.
		assertEquals("8081", added.get("me_port"));

		MediaEnginesFragment list = (MediaEnginesFragment) main.getCurrentFragment();
		engineRow(list, "Den Kodi").findViewById(R.id.view1).performClick();
		// Tapping the row opens a dialog whose update button leads to the engine's settings.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_info).performClick();
		StandIn.idle();
		assertTrue(main.getCurrentFragment() instanceof UpdateEngineFragment);
		((EditText) main.findViewById(R.id.edtName)).setText("Den media");
		main.onMenuSelected(R.id.action_update);
		StandIn.await(() -> main.getCurrentFragment() instanceof MediaEnginesFragment && ((MediaEnginesFragment) main.getCurrentFragment()).adapter != null
				&& engineRow((MediaEnginesFragment) main.getCurrentFragment(), "Den media") != null);
		// The same Row object now carries the new name, so the rename changed that row in place.
		assertEquals("Den media", added.get("me_name"));

		list = (MediaEnginesFragment) main.getCurrentFragment();
		// The remove cell asks for confirmation before the engine is deleted.
		engineRow(list, "Den media").findViewById(R.id.rl_Remove_Cell).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final MediaEnginesFragment last = list;
		// Waits for loading to end and the renamed row to leave the list; the server must then no
		// longer hold the row.
		StandIn.await(() -> !last.loading && engineRow(last, "Den media") == null);
		assertTrue(!StandIn.server.media.engines.contains(added));
	}

	/** Picks the row of that text in the latest list dialog. */
	static void pick(String text) {
		// Clicks every row whose text matches; with no match, nothing is clicked.
		ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lstItems);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.txtName)).getText().toString().equals(text))
				row.performClick();
		}
	}

	@Test
	public void anEnginesStartSceneAndAmplifierSourceAreLinked() throws Exception {
		main = StandIn.main();
		main.setMediaEngines(null);
		final MediaEnginesFragment engines = (MediaEnginesFragment) main.getCurrentFragment();
		StandIn.await(() -> engines.adapter != null && !engines.loading);
		engineRow(engines, "Living Room Kodi").findViewById(R.id.view1).performClick();
		// The dialog's settings button opens the link screen, prefilled with the current scene and
		// amplifier source.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_engine_settings).performClick();
		StandIn.idle();
		assertTrue(main.getCurrentFragment() instanceof MeSettingFragment);
		assertEquals("Movie night", ((EditText) main.findViewById(R.id.edtSceneName)).getText().toString());
		assertEquals("Kodi", ((EditText) main.findViewById(R.id.edtAmpSrcName)).getText().toString());

		// Tapping the scene field opens the scene list, where three scenes are expected.
		main.findViewById(R.id.edtSceneName).performClick();
		final ScenesFragment scenes = (ScenesFragment) main.getCurrentFragment();
		StandIn.await(() -> scenes.sceneList.getAdapter() != null && scenes.sceneList.getAdapter().getCount() == 3);
		for (int i = 0; i < 3; i++) {
			View row = scenes.sceneList.getAdapter().getView(i, null, scenes.sceneList);
			if (((TextView) row.findViewById(R.id.sceneTextView)).getText().toString().equals("Good morning"))
				row.findViewById(R.id.view1).performClick();
		}
		final Row kodi = StandIn.server.media.engines.get(0);
		// Choosing Good morning must set play_scene_id 1 on the first engine row and return to the
		// settings screen.
		poll(() -> kodi.getInt("play_scene_id") == 1);
		final MeSettingFragment back = (MeSettingFragment) main.getCurrentFragment();
		assertEquals("Good morning", ((EditText) main.findViewById(R.id.edtSceneName)).getText().toString());

		// The amplifier picker is opened only after the amplifiers have loaded.
		StandIn.await(() -> back.amps != null);
		main.findViewById(R.id.edtAmpName).performClick();
		pick("Amplifier");
		// Picking Amplifier links volume device 8.
		poll(() -> kodi.getInt("amp_volume_device_id") == 8);
		main.findViewById(R.id.edtAmpSrcName).performClick();
		pick("Radio");
		// The source is stored as its value and name joined by ?, here 3 and Radio.
		poll(() -> "3?Radio".equals(kodi.get("amp_source_value")));
	}

	@Test
	public void anIrRemoteModulePicksAnIrEngine() throws Exception {
		main = StandIn.main();
		ModuleDisplay draft = new ModuleDisplay();
		// Opening module type 7 with subtype 14 shows the IR engine chooser, which fills in the
		// draft passed here.
		main.openModuleType(new ModuleType(7, "Media"), new ModuleType2(14, "IR remotes"), draft);
		final IrEngineFragment chooser = (IrEngineFragment) main.getCurrentFragment();
		StandIn.await(() -> chooser.adapter != null);
		// Exactly one IR engine, TV remote, is offered.
		assertEquals(1, chooser.adapter.getCount());
		View row = chooser.adapter.getView(0, null, chooser.listView);
		assertEquals("TV remote", ((TextView) row.findViewById(R.id.moduletypeTextView)).getText().toString());
		row.findViewById(R.id.rl_addmoduletype).performClick();
		StandIn.idle();
		// The same draft object now holds subtype 14 and info id 3.
		assertEquals(14, draft.moduleTypeId);
		assertEquals(3, draft.moduleInfoId);
		assertTrue(main.getCurrentFragment() instanceof ModuleDimensionsFragment);
		final ListView sizes = StandIn.list(main, R.id.moduledimensionlistView);
		// The dimensions screen that follows offers two sizes.
		assertEquals(2, sizes.getAdapter().getCount());
	}
}
