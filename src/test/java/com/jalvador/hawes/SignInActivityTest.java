/*
 * Drives SignInActivity and MainActivity under Robolectric against the server held in
 * StandIn.server, through first setup, reconnection, refused passwords, server list edits, push,
 * logout and the server update menu. Each test gets a fresh server and cleared static state from
 * start and stop. Most tests seed a signed-in state with StandIn.signIn before launching, then
 * poll with StandIn.await, because requests finish on other threads and post their results to the
 * main looper. The helpers chain: launch builds the activity, signIn waits for an enabled form and
 * clicks it, and mainStarted waits for MainActivity's intent and checks its target.
 */
package com.jalvador.hawes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvador.hawes.data.HawesDatabase;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.ServerInfo;
import com.jalvador.hawes.data.objects.UserData;
import com.jalvador.hawes.fragments2.ConnectingFragment;
import com.jalvador.hawes.fragments2.MainSettingsFragment;
import com.jalvador.hawes.fragments2.ServerUpdateFragment;
import com.jalvador.hawes.fragments2.ServersFragment2;
import com.jalvador.hawes.fragments2.SetIpFragment;
import com.jalvador.hawes.fragments2.SignInFragment;
import com.jalvador.hawes.fragments2.UpdateServerFragment;
import com.jalvador.notify.PushRegistration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;

/** Start, sign-in, servers, push, logout and server maintenance, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
	@Before
	public void start() throws Exception {
		// Resets the app's static caches and URLs and starts a new server, so no test sees an
		// earlier test's state.
		StandIn.start();
	}

	@After
	public void stop() {
		// Stopping the server here lets the next test's start bind the same ports again.
		StandIn.stop();
	}

	static SignInActivity launch() {
		// setup() takes the activity through create, start and resume, so its first load begins
		// before this returns.
		return Robolectric.buildActivity(SignInActivity.class).setup().get();
	}

	/** Signed in before, the server down: the launcher waits on Connecting. */
	static SignInActivity connecting() throws Exception {
		// Stored credentials with the server stopped make the launcher's load reach nothing;
		// waiting for the load task to finish and then idling lets its posted result put
		// ConnectingFragment in place.
		StandIn.signIn("admin", "admin");
		StandIn.server.stop();
		final SignInActivity s = launch();
		StandIn.await(() -> s.loadTask.getStatus() == AsyncTask.Status.FINISHED);
		StandIn.idle();
		return s;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void signIn(SignInActivity s, String user, String password) throws Exception {
		// The button can be disabled while a request runs, so clicking before it is enabled would
		// be lost.
		StandIn.await(() -> s.getCurrentFragment() instanceof SignInFragment && s.findViewById(R.id.signinbtn).isEnabled());
		type(s, R.id.edtUsername, user);
		type(s, R.id.edtPassword, password);
		s.findViewById(R.id.signinbtn).performClick();
	}

	/** The intent of MainActivity once the sign-in activity has started it. */
	static Intent mainStarted(SignInActivity s) throws Exception {
		// peek leaves the intent queued; the get below consumes it, so a later peek returns null
		// again.
		StandIn.await(() -> shadowOf(s).peekNextStartedActivity() != null);
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * StandIn.start nulls HawesDatabase's static object fields before each test.
	 */
	static HawesDatabase db() {
		return HawesDatabase.getInstance(StandIn.context());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aFreshStartShowsSetIpWhere127001IsCheckedNamedSavedAndSignedInTo() throws Exception {
		// With an empty name, Check shows the name field, as the assertion below checks.
		StandIn.server.serverName = "";
		final SignInActivity s = launch();
		StandIn.await(() -> s.getCurrentFragment() instanceof SetIpFragment);
		type(s, R.id.edtIP, "127.0.0.1");
		s.findViewById(R.id.checkbtn).performClick();
		StandIn.await(() -> s.findViewById(R.id.savebtn).isShown());
		assertTrue(s.findViewById(R.id.namelayout).isShown());
		type(s, R.id.edtName, "My home");
		s.findViewById(R.id.savebtn).performClick();
		signIn(s, "admin", "admin");
		mainStarted(s);
		// Save renames the server itself, not only the local record.
		assertEquals("My home", StandIn.server.serverName);
		ServerInfo saved = db().getAllServers().get(0);
		assertEquals("My home", saved.serverName);
		assertTrue(saved.isDefault);
		// Credentials are stored per server uid, as well as in HawesSettings.
		assertEquals("admin", db().getUsername(StandIn.server.uid));
		assertEquals("admin", HawesSettings.getUsername());
	}

	@Test
	public void aSecondStartReconnectsByItselfAndRegistersForPush() throws Exception {
		StandIn.signIn("admin", "admin");
		final SignInActivity s = launch();
		mainStarted(s);
		// The form is skipped because the stored credentials are accepted.
		assertFalse(s.getCurrentFragment() instanceof SignInFragment);
		StandIn.await(() -> PushRegistration.getRegistrationId() != null);
	}

	@Test
	public void withTheServerDownItWaitsOnConnectingAndReconnectsWhenTheNetworkChanges() throws Exception {
		final SignInActivity s = connecting();
		assertTrue(s.getCurrentFragment() instanceof ConnectingFragment);
		// Nothing is started while the server is down.
		assertNull(shadowOf(s).peekNextStartedActivity());
		StandIn.server.start();
		// This broadcast is what sets off the reconnect; without it the activity keeps waiting.
		s.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		mainStarted(s);
	}

	@Test
	public void cancelOnConnectingLeavesASignInFormForTheSavedServer() throws Exception {
		final SignInActivity s = connecting();
		s.findViewById(R.id.cancelreconnectingbtn).performClick();
		StandIn.idle();
		// The form that remains names the saved server.
		assertEquals(StandIn.server.serverName, text(s, R.id.signinservername));
		// The server is restarted first, so the login below can reach it.
		StandIn.server.start();
		signIn(s, "admin", "admin");
		mainStarted(s);
	}

	@Test
	public void scanningTheSubnetFindsTheServer() throws Exception {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.9"));
		shadowOf((WifiManager) StandIn.context().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		final SignInActivity s = launch();
		StandIn.await(() -> s.getCurrentFragment() instanceof SetIpFragment);
		// localIP shows the device's own address.
		assertEquals("127.0.0.9", text(s, R.id.localIP));
		s.findViewById(R.id.discoverbtn).performClick();
		// idleFor moves the looper clock on by 100 ms each round, so delayed posts made during the
		// scan run; plain idle does not run them.
		StandIn.await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return s.findViewById(R.id.savebtn).isShown(); });
		assertEquals("127.0.0.1", text(s, R.id.edtIP));
	}

	@Test
	public void aStalePasswordIsClearedAndAWrongOneRefused() throws Exception {
		StandIn.signIn("admin", "admin");
		// The stored password no longer matches the server's, so the automatic login on launch is
		// refused.
		db().updateCredentials(StandIn.server.uid, "admin", "old");
		final SignInActivity s = launch();
		StandIn.await(() -> s.findViewById(R.id.signinerror) != null && s.findViewById(R.id.signinerror).isShown());
		// The refused stored login clears the user id to -1.
		assertEquals(-1, HawesSettings.getUserId());
		signIn(s, "admin", "nope");
		// The button becoming enabled again marks the end of the refused request.
		StandIn.await(() -> s.findViewById(R.id.signinbtn).isEnabled());
		assertEquals(s.getString(R.string.invalidloginerror), text(s, R.id.signinerror));
		assertNull(shadowOf(s).peekNextStartedActivity());
		signIn(s, "admin", "admin");
		mainStarted(s);
	}

	/**
	 * Measuring and laying out at 480 by 800 makes the ListView create its child rows; without
	 * this, getChildAt returns null. Positions count the visible children, and both rows fit here.
	 */
	static View row(ListView list, int position) {
		StandIn.idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position);
	}

	@Test
	public void aServerIsRenamedAndConnectedFromItsDialogAndAnOtherDeleted() throws Exception {
		StandIn.signIn("admin", "admin");
		// Clearing both stores of credentials makes the launch stop on the sign-in form.
		HawesSettings.clearCredentials();
		db().clearCredentials(StandIn.server.uid);
		ServerInfo old = new ServerInfo();
		old.value = "OLD-UID";
		old.serverName = "Old house";
		old.ip = "127.0.0.2";
		old.baseUri = "http://127.0.0.2:8121";
		db().insertServer(old);
		// The first row returned is made the default.
		db().setDefaultServer(db().getAllServers().get(0).serverId);
		final SignInActivity s = launch();
		StandIn.await(() -> s.getCurrentFragment() instanceof SignInFragment);
		s.findViewById(R.id.signinservers).performClick();
		StandIn.idle();
		assertTrue(s.getCurrentFragment() instanceof ServersFragment2);
		// Tapping view1 on a row opens that server's dialog.
		row((ListView) s.findViewById(R.id.serverslistView), 0).findViewById(R.id.view1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_info).performClick();
		StandIn.idle();
		assertTrue(s.getCurrentFragment() instanceof ServerUpdateFragment);
		type(s, R.id.edtName, "Beach house");
		// onMenuSelected is called directly, not through a toolbar tap.
		s.onMenuSelected(R.id.action_save);
		StandIn.await(() -> s.getCurrentFragment() instanceof ServersFragment2);
		// The new name reached the server.
		assertEquals("Beach house", StandIn.server.serverName);
		ListView list = (ListView) s.findViewById(R.id.serverslistView);
		assertEquals("Beach house", ((TextView) row(list, 0).findViewById(R.id.nameTextView)).getText().toString());
		// another server is renamed on that server, not on the one signed in to (here it is off)
		row(list, 1).findViewById(R.id.view1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_info).performClick();
		StandIn.idle();
		type(s, R.id.edtName, "Barn");
		// Resetting drops any earlier toast, so the wait below matches only the toast from this
		// save.
		ShadowToast.reset();
		s.onMenuSelected(R.id.action_save);
		StandIn.await(() -> "Cannot reach the server".equals(ShadowToast.getTextOfLatestToast()));
		// The failed save left the server's name unchanged.
		assertEquals("Beach house", StandIn.server.serverName);
		// Going back to the list; the list view is looked up again below instead of reusing the
		// earlier reference.
		s.BackBut_Clicked(null);
		StandIn.idle();
		list = (ListView) s.findViewById(R.id.serverslistView);
		row(list, 1).findViewById(R.id.rl_Remove_Cell).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.idle();
		// Deleting removes the row from both the adapter and the database.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, db().getAllServers().size());
		row(list, 0).findViewById(R.id.view1).performClick();
		// Connecting from the dialog leads to the sign-in form used below.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_connect_server).performClick();
		signIn(s, "admin", "admin");
		mainStarted(s);
	}

	@Test
	public void aPushShowsANotificationAndABadgeThatOpenTheApp() throws Exception {
		Context c = StandIn.context();
		// Sent explicitly to the app's BroadcastReceiver class, carrying the message and custom
		// extras of a push.
		c.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(c, BroadcastReceiver.class)
				.putExtra("message", "Front door opened").putExtra("custom", "12,3"));
		StandIn.idle();
		Notification n = shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Front door opened", n.extras.getString(Notification.EXTRA_TEXT));
		// getSavedIntent gives the intent wrapped in the notification's PendingIntent.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SignInActivity.class.getName(), open.getComponent().getClassName());
		// The custom extra travels on as GCMNOTIF_CUSTOM.
		assertEquals("12,3", open.getStringExtra("GCMNOTIF_CUSTOM"));
		// Set when some broadcast updates the badge to BroadcastReceiver.badgeCount.
		boolean badge = false;
		for (Intent i : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents())
			badge |= i.getAction().equals("android.intent.action.BADGE_COUNT_UPDATE") && i.getIntExtra("badge_count", 0) == BroadcastReceiver.badgeCount;
		assertTrue(badge);
		final SignInActivity s = Robolectric.buildActivity(SignInActivity.class, open).setup().get();
		// With no saved server, the opened app starts on SetIp.
		StandIn.await(() -> s.getCurrentFragment() instanceof SetIpFragment);
	}

	@Test
	public void logoutInTheSettingsReturnsToSignIn() throws Exception {
		StandIn.signIn("admin", "admin");
		final SignInActivity s = launch();
		Intent i = mainStarted(s);
		// MainActivity is built by hand from the intent the sign-in activity started.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		// Opens the fragment that the cast below takes to be MainSettingsFragment.
		main.showFragment(25, false);
		StandIn.idle();
		((MainSettingsFragment) main.getCurrentFragment()).getView().findViewById(R.id.rl_Logout).performClick();
		assertTrue(main.isFinishing());
		// receiveResult hands main's result code to s; Robolectric does not pass results between
		// activities built separately.
		shadowOf(s).receiveResult(i, shadowOf(main).getResultCode(), null);
		StandIn.await(() -> s.getCurrentFragment() instanceof SignInFragment);
		// Logout leaves an empty password for the server and a user id of -1.
		assertEquals("", db().getPassword(StandIn.server.uid));
		assertEquals(-1, HawesSettings.getUserId());
	}

	@Test
	public void aRefusedLoginInMainActivityLogsOut() throws Exception {
		StandIn.signIn("admin", "admin");
		UserData admin = new UserData();
		admin.userId = HawesSettings.getUserId();
		admin.userName = "admin";
		admin.userTypeId = 1;
		// Same user id but the password "old", so MainActivity's own login is refused.
		HawesSettings.saveCredentials(admin, "old");
		final MainActivity main = StandIn.launch(MainActivity.class);
		StandIn.await(() -> main.isFinishing());
		assertEquals(-1, HawesSettings.getUserId());
	}

	@Test
	public void theUpdateMenuShowsWhenTheServersLatestVersionIsHigherAndStartsTheUpdate() throws Exception {
		StandIn.signIn("admin", "admin");
		// Set after StandIn.signIn has copied the versions into settings, so 22 reaches the app
		// only through requests made after launch.
		StandIn.server.latestVersion = 22;
		final SignInActivity s = launch();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, mainStarted(s)).setup().get();
		StandIn.idle();
		assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings_update).isVisible());
		main.onMenuSelected(R.id.action_settings_update);
		StandIn.idle();
		assertTrue(main.getCurrentFragment() instanceof UpdateServerFragment);
		main.findViewById(R.id.updbtn).performClick();
		// Polls the server side until its session's updateStatus becomes 1.
		StandIn.await(() -> StandIn.server.session.updateStatus == 1);
		assertTrue(main.findViewById(R.id.proceedll).isShown());
		main.findViewById(R.id.btnproceed).performClick();
		// Proceed returns to MainSettingsFragment.
		assertTrue(main.getCurrentFragment() instanceof MainSettingsFragment);
	}
}
