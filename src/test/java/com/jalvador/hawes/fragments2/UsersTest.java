/*
 * Robolectric tests that drive MainActivity through the user list, the add and edit form, the
 * settings screens and picture uploads, checking both the views and the rows StandIn.server holds.
 * Each test gets a fresh StandIn and activity in start and ends them in stop. Requests finish
 * asynchronously, so the tests poll with StandIn.await, or run pending work with StandIn.idle,
 * before each check.
 */
package com.jalvador.hawes.fragments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.StandIn;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.stub.Row;
import com.jalvador.net.BaseRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UsersTest {
	MainActivity main;

	@Before
	public void start() throws Exception {
		StandIn.start();
		main = StandIn.main();
	}

	@After
	public void stop() {
		StandIn.stop();
	}

	/**
	 * Waits until the shown fragment is UsersFragment with an adapter holding exactly count rows,
	 * then returns its list. After a save or a delete, the change in count is what shows the list
	 * has reloaded; after an update the count stays at 4, so that wait only confirms the list is
	 * back.
	 */
	ListView users(final int count) throws Exception {
		StandIn.await(() -> main.getCurrentFragment() instanceof UsersFragment
				&& ((UsersFragment) main.getCurrentFragment()).usersList.getAdapter() != null
				&& ((UsersFragment) main.getCurrentFragment()).usersList.getAdapter().getCount() == count);
		return ((UsersFragment) main.getCurrentFragment()).usersList;
	}

	/** Picks a row of the user-type dialog the type field opens. */
	void pickType(int row) {
		NewUserFragment.userTypeInput.performClick();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstItems);
		// The row view is built fresh and never attached to the list, so the click can only take
		// effect through a listener set on the view itself.
		types.getAdapter().getView(row, null, types).performClick();
	}

	@Test
	public void aUserIsAddedWithATypeEditedAndDeleted() throws Exception {
		main.setUsers(null);
		users(3);
		main.onMenuSelected(R.id.action_add);
		NewUserFragment.nameInput.setText("lena");
		NewUserFragment.passwordInput.setText("lena1");
		// Type rows map to ids one above their position: row 2 reads USER and saves as
		// user_type_id 3, and row 1 saves as 2.
		pickType(2);
		assertEquals("USER", NewUserFragment.userTypeInput.getText().toString());
		main.onMenuSelected(R.id.action_save);
		ListView list = users(4);
		// The new user is the fourth server row. lena keeps that Row, and the update checks below
		// read the same object, so the server changes it in place.
		Row lena = StandIn.server.session.users.get(3);
		assertEquals("lena", lena.get("user_name"));
		assertEquals("3", lena.get("user_type_id"));

		list.getAdapter().getView(3, null, list).findViewById(R.id.view1).performClick();
		// Lets the edit form open and fill before its name is read.
		StandIn.idle();
		assertEquals("lena", NewUserFragment.nameInput.getText().toString());
		NewUserFragment.nameInput.setText("lena2");
		pickType(1);
		main.onMenuSelected(R.id.action_update);
		list = users(4);
		assertEquals("lena2", lena.get("user_name"));
		assertEquals("2", lena.get("user_type_id"));

		// Deleting asks first; only the positive button of that dialog removes the row.
		list.getAdapter().getView(3, null, list).findViewById(R.id.rl_Remove_Cell).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		users(3);
		assertEquals(3, StandIn.server.session.users.size());
	}

	@Test
	public void thePasswordChangesWithTheRightOldOneOnly() throws Exception {
		// The image entry in settings opens the form for the signed-in admin, whose type field
		// cannot be clicked.
		main.onMenuSelected(R.id.action_settings);
		MainSettingsFragment settings = (MainSettingsFragment) main.getCurrentFragment();
		settings.changeImageLayout.performClick();
		StandIn.await(() -> main.getCurrentFragment() instanceof NewUserFragment);
		assertEquals("admin", NewUserFragment.nameInput.getText().toString());
		assertFalse(NewUserFragment.userTypeInput.isClickable());
		main.onBackPressed();
		StandIn.idle();
		settings = (MainSettingsFragment) main.getCurrentFragment();
		settings.changePasswordLayout.performClick();
		StandIn.await(() -> main.getCurrentFragment() instanceof ChangePasswordFragment);
		ChangePasswordFragment.oldPassword.setText("wrong");
		ChangePasswordFragment.newPassword.setText("secret2");
		ChangePasswordFragment.confirmPassword.setText("secret3");
		main.onMenuSelected(R.id.action_update);
		assertEquals(main.getString(R.string.passwordmismatcherror), ShadowToast.getTextOfLatestToast());
		// Both mismatch cases show the same text, so the toast is cleared so that the second check
		// needs a new one. Secret2 against secret2 shows that the match is case-sensitive.
		ShadowToast.reset();
		ChangePasswordFragment.confirmPassword.setText("Secret2");
		main.onMenuSelected(R.id.action_update);
		assertEquals(main.getString(R.string.passwordmismatcherror), ShadowToast.getTextOfLatestToast());
		ChangePasswordFragment.confirmPassword.setText("secret2");
		main.onMenuSelected(R.id.action_update);
		StandIn.await(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong old password leaves the stored one as it was and clears isLoading.
		assertTrue(login("admin", "admin"));
		assertFalse(((ChangePasswordFragment) main.getCurrentFragment()).isLoading);

		ChangePasswordFragment.oldPassword.setText("admin");
		main.onMenuSelected(R.id.action_update);
		StandIn.await(() -> main.getCurrentFragment() instanceof MainSettingsFragment);
		assertTrue(login("admin", "secret2"));
		assertFalse(login("admin", "admin"));
	}

	/**
	 * Runs a login request on the test thread. execute must succeed at the transport level, and
	 * the error flag of the result tells whether the credentials were refused.
	 */
	static boolean login(String user, String password) {
		BaseRequest request = ApiRequests.loginRequest(user, password);
		assertTrue(request.execute());
		return !((HawesResponseHandler) request.getResult()).hasError();
	}

	/** A picture whose width (24) tells it from the stand-in's generated 8 x 8 squares. */
	static Uri picture() throws Exception {
		File file = File.createTempFile("picture", ".png");
		ImageIO.write(new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB), "png", file);
		return Uri.fromFile(file);
	}

	static void awaitPicture(ListView list, int position, int imageId) throws Exception {
		// Builds one row view and waits until its image holds a bitmap 24 wide, which is the
		// uploaded picture rather than a generated square.
		final ImageView image = (ImageView) list.getAdapter().getView(position, null, list).findViewById(imageId);
		StandIn.await(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 24);
	}

	@Test
	public void aUsersAndADevicesUploadedPicturesShowInTheirLists() throws Exception {
		// The uploads go straight through ApiRequests. User 2 then shows as list position 1, and
		// device 1 as position 0.
		assertTrue(ApiRequests.updateUserImageRequest(2, false, picture()).execute());
		assertTrue(ApiRequests.updateDevice(1, "Living room light", "", false, picture()).execute());
		main.setUsers(null);
		awaitPicture(users(3), 1, R.id.user_image);
		main.setDevices(null);
		awaitPicture(StandIn.list(main, R.id.deviceslistView), 0, R.id.news_image);
	}
}
