/*
 * Covers the signed-in user's profiles. One test adds a profile and sees it listed, then checks
 * that a second profile with the same name leaves the server's profile rows unchanged. The other
 * test drags a profile's first template below its last and checks the order the server saves. It
 * then adds a template and checks that it is appended. Checks read the server's rows through
 * StandIn.server.design, and asynchronous saves are awaited there.
 */
package com.jalvador.hawes.fragments2;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.StandIn;
import com.jalvador.hawes.data.objects.UserProfileData;
import com.jalvador.hawes.stub.Row;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

/**
 * The signed-in user's profiles, and the templates (dashboard tabs) of one.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
	@Before
	public void start() throws Exception {
		StandIn.start();
	}

	@After
	public void stop() {
		StandIn.stop();
	}

	@Test
	public void aNewProfileAppearsInTheList() throws Exception {
		final MainActivity main = StandIn.main();
		// Passing null opens the profile list; two profiles are expected before adding.
		main.setMyHawesProfiles(null);
		final ListView list = (ListView) main.findViewById(R.id.profilelistView);
		StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		main.onMenuSelected(R.id.action_add);
		StandIn.idle();
		((EditText) main.findViewById(R.id.edtProfileName)).setText("Evening");
		main.onMenuSelected(R.id.action_save);
		StandIn.await(() -> main.getCurrentFragment() instanceof ProfilesFragment);
		// Saving makes a ProfilesFragment current again, so the list view is looked up anew.
		final ListView again = (ListView) main.findViewById(R.id.profilelistView);
		StandIn.await(() -> again.getAdapter() != null && again.getAdapter().getCount() == 3);
		assertEquals("Evening", ((UserProfileData) again.getAdapter().getItem(2)).upName);

		// A second "Evening" is refused, and the form comes back for another name.
		int count = StandIn.server.design.profiles.size();
		main.onMenuSelected(R.id.action_add);
		StandIn.idle();
		((EditText) main.findViewById(R.id.edtProfileName)).setText("Evening");
		main.onMenuSelected(R.id.action_save);
		// The form staying current with loading cleared shows that the save answered without
		// leaving the screen.
		StandIn.await(() -> !((ProfileFragment) main.getCurrentFragment()).loading);
		assertEquals(count, StandIn.server.design.profiles.size());
	}

	@Test
	public void reorderingAProfilesTemplatesIsSavedInThatOrder() throws Exception {
		final MainActivity main = StandIn.main();
		// This server row is held by reference, and the awaits below read its up_templateinfo as
		// the saves change it.
		final Row everything = StandIn.server.design.profiles.get(0);
		main.setMyHawesProfiles(null);
		final ListView profiles = (ListView) main.findViewById(R.id.profilelistView);
		// Child count rather than adapter count is awaited, so both rows are laid out before
		// getChildAt is used.
		StandIn.await(() -> profiles.getChildCount() == 2);
		// view1 on the first profile row opens that profile's templates.
		profiles.getChildAt(0).findViewById(R.id.view1).performClick();
		StandIn.idle();
		final ListView list = (ListView) main.findViewById(R.id.profiletemplateslistView);
		StandIn.await(() -> list.getChildCount() == 3);
		// Home, Media, Security: Home is dragged by its handle below Security.
		float x = list.getChildAt(0).findViewById(R.id.drag_handle).getWidth() / 2f;
		float top = list.getChildAt(0).getTop() + 5;
		float last = list.getChildAt(2).getTop() + 5;
		StandIn.touch(list, MotionEvent.ACTION_DOWN, x, top);
		// A 60 px move starts the drag; the pointer is then moved to and released 5 px into the
		// third row.
		StandIn.touch(list, MotionEvent.ACTION_MOVE, x, top + 60);
		StandIn.touch(list, MotionEvent.ACTION_MOVE, x, last);
		StandIn.touch(list, MotionEvent.ACTION_UP, x, last);
		// The server row is polled until it holds the reordered value.
		StandIn.await(() -> everything.get("up_templateinfo").equals("7-12-3"));
		// Waits for the screen to finish its own save before the add menu is used.
		StandIn.await(() -> !((ProfileTemplatesFragment) main.getCurrentFragment()).loading);
		// Adding a template goes back to the profile's list, which saves it at the end.
		main.onMenuSelected(R.id.action_add);
		StandIn.idle();
		final ListView add = (ListView) main.findViewById(R.id.addprofiletemplateslistView);
		StandIn.await(() -> add.getChildCount() == 3);
		// Row 1's addprofiletemplate button adds that template.
		add.getChildAt(1).findViewById(R.id.addprofiletemplate).performClick();
		// Moves the main looper's clock 500 ms forward so that delayed posts, such as the return
		// to the profile's list, run.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The added template's id is appended after the three reordered ones.
		StandIn.await(() -> everything.get("up_templateinfo").equals("7-12-3-7"));
	}
}
