/*
 * Checks that the settings screens show only the rows allowed to the signed-in user, and that
 * their actions reach the records of StandIn.server. settings opens MainSettingsFragment from the
 * settings menu, and the tests then read that fragment's fields directly for visibility and taps.
 * The plain-user test signs in as maria before launching MainActivity itself. The Legrand and
 * Sonos tests follow a tap through to what the server stores.
 */
package com.jalvador.hawes.fragments2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.StandIn;
import com.jalvador.hawes.stub.Row;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void start() throws Exception {
		StandIn.start();
	}

	@After
	public void stop() {
		StandIn.stop();
	}

	/**
	 * Throws ClassCastException if the settings menu item leads anywhere but MainSettingsFragment.
	 */
	static MainSettingsFragment settings(MainActivity main) {
		main.onMenuSelected(R.id.action_settings);
		return (MainSettingsFragment) main.getCurrentFragment();
	}

	@Test
	public void anAdminSeesTheAdminRowsRebootsAndWritesFeedback() throws Exception {
		MainActivity main = StandIn.main();
		MainSettingsFragment settings = settings(main);
		// An admin sees all five admin rows.
		for (View row : new View[]{settings.devicesLayout, settings.camerasLayout, settings.mediaEnginesLayout, settings.serversLayout, settings.usersLayout})
			assertEquals(View.VISIBLE, row.getVisibility());

		settings.rebootLayout.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the reboot dialog must raise the server's reboot count to exactly 1.
		StandIn.await(() -> StandIn.server.session.reboots == 1);

		settings.contactUsLayout.performClick();
		// The mail intent is read from the EXTRA_INTENT of the started intent, not from the
		// started intent itself.
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());

		settings.userSettingsLayout.performClick();
		UserSettingsFragment user = (UserSettingsFragment) main.getCurrentFragment();
		// The admin also sees the Legrand row in user settings and the message button on the More
		// tab.
		assertEquals(View.VISIBLE, user.legrandRow.getVisibility());
		main.findViewById(R.id.iv_Footer_More).performClick();
		MoreFragment more = (MoreFragment) main.getCurrentFragment();
		assertEquals(View.VISIBLE, more.messageButton.getVisibility());
	}

	@Test
	public void aPlainUserDoesNotSeeTheAdminRows() throws Exception {
		// Signing in comes before the launch, so the activity starts as maria rather than through
		// StandIn.main.
		StandIn.signIn("maria", "maria1");
		MainActivity main = StandIn.launch(MainActivity.class);
		MainSettingsFragment settings = settings(main);
		for (View row : new View[]{settings.devicesLayout, settings.camerasLayout, settings.mediaEnginesLayout, settings.serversLayout})
			assertEquals(View.GONE, row.getVisibility());
		// The users row stays visible even for a plain user, unlike the four rows above.
		assertEquals(View.VISIBLE, settings.usersLayout.getVisibility());
		settings.userSettingsLayout.performClick();
		UserSettingsFragment user = (UserSettingsFragment) main.getCurrentFragment();
		assertEquals(View.GONE, user.legrandRow.getVisibility());
		assertEquals(View.GONE, user.nestRow.getVisibility());
	}

	@Test
	public void aLegrandCodeIsSavedAndItsStateReadBack() throws Exception {
		MainActivity main = StandIn.main();
		main.gotoUserSettings(null);
		((UserSettingsFragment) main.getCurrentFragment()).legrandRow.performClick();
		LegrandSettingsFragment legrand = (LegrandSettingsFragment) main.getCurrentFragment();
		// Before any account is linked, checking the code shows the server's NOT_LINKED error as a
		// toast.
		legrand.checkCodeLayout.performClick();
		StandIn.await(() -> "Error(NOT_LINKED): No Legrand account is linked".equals(ShadowToast.getTextOfLatestToast()));

		legrand.authenticateLayout.performClick();
		StandIn.idle();
		WebView page = ((LegrandWebviewFragment) main.getCurrentFragment()).webView;
		// The sign-in page is not loaded here; its redirect hands over the code.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "urn:ietf:wg:oauth:2.0:oob?code=C0DE42&state=s1");
		StandIn.await(() -> main.getCurrentFragment() instanceof LegrandSettingsFragment);
		// The server keeps a token made from the code in the redirect, "token-" followed by that
		// code.
		assertEquals("token-C0DE42", StandIn.server.info.legrandToken);
		legrand = (LegrandSettingsFragment) main.getCurrentFragment();
		legrand.checkCodeLayout.performClick();
		// Once linked, the same check shows the allisok string.
		StandIn.await(() -> main.getString(R.string.allisok).equals(ShadowToast.getTextOfLatestToast()));

		main.gotoNestWebviewFragment(null);
		NestWebviewFragment nest = (NestWebviewFragment) main.getCurrentFragment();
		nest.pinField.setText("4711");
		main.onMenuSelected(R.id.action_save);
		// Saving the Nest pin stores "4711" on the server and returns to LegrandSettingsFragment.
		StandIn.await(() -> "4711".equals(StandIn.server.info.nestPin) && main.getCurrentFragment() instanceof LegrandSettingsFragment);
	}

	@Test
	public void theSonosRoomBecomesTheMusicPlayer() throws Exception {
		final MainActivity main = StandIn.main();
		main.gotoUserSettings(null);
		((UserSettingsFragment) main.getCurrentFragment()).sonosRow.performClick();
		final SonosSettingFragment sonos = (SonosSettingFragment) main.getCurrentFragment();
		// Waits for the single room the server offers before reading it.
		StandIn.await(() -> sonos.roomList.getAdapter() != null && sonos.roomList.getAdapter().getCount() == 1);
		// No room is checked before the tap.
		assertEquals(false, sonos.roomList.isItemChecked(0));
		sonos.roomList.performItemClick(sonos.roomList.getAdapter().getView(0, null, sonos.roomList), 0, 0);
		StandIn.await(() -> !sonos.loading);
		for (Row engine : StandIn.server.media.engines)
			assertEquals(engine.get("me_name").equals("Kitchen Sonos") ? "1" : "0", engine.get("me_isdefaultmusicserver"));
		assertEquals(main.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		assertEquals(true, sonos.roomList.isItemChecked(0));
	}
}
