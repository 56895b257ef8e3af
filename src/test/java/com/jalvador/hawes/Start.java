package com.jalvador.hawes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvador.hawes.fragments2.ConnectingFragment;
import com.jalvador.hawes.view.GridItemView;
import com.jalvador.lib.ui.NavigationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, `mvn test -Dtest=Start`: starts the server stand-in, launches the manifest's launcher
 * activity and uses it as a user would (types 127.0.0.1 on the server screen, checks it, names
 * it, saves it, signs in as admin/admin), printing what each screen shows up to the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@After
	public void stop() {
		// Stops the server even when the test failed partway through.
		StandIn.stop();
	}

	@Test
	public void start() throws Exception {
		// The server is started in the test itself, not in a @Before method.
		StandIn.start();
		StandIn.server.serverName = ""; // a new server, not named yet
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(StandIn.context().getPackageName());
		// Takes the first activity the package manager lists for the launcher intent.
		String name = StandIn.context().getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
		System.out.println("Server stand-in on 127.0.0.1:80 (discovery) and :8121 (API); users admin/admin, maria/maria1, guest/guest.\nLauncher: " + name);
		// NavigationActivity is needed for getCurrentFragment in text.
		final NavigationActivity s = (NavigationActivity) Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
		StandIn.await(() -> s.findViewById(R.id.edtIP) != null);
		show("1. first start", s);
		((EditText) s.findViewById(R.id.edtIP)).setText("127.0.0.1");
		s.findViewById(R.id.checkbtn).performClick();
		StandIn.await(() -> s.findViewById(R.id.savebtn).isShown());
		show("2. typed 127.0.0.1 and tapped Check: the server answers, it has no name yet", s);
		((EditText) s.findViewById(R.id.edtName)).setText("My home");
		// Registered before Save because ConnectingFragment can be gone before the next await sees
		// it. The callback prints the fragment's view once created and then unregisters, so it
		// prints once; false leaves out child fragments.
		s.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
				if (f instanceof ConnectingFragment) { // shown while the app finds the server again
					System.out.print(dump(v, "  ", new StringBuilder("\n== 3. named it \"My home\" and tapped Save\nSignInActivity > ConnectingFragment\n")));
					fm.unregisterFragmentLifecycleCallbacks(this);
				}
			}
		}, false);
		s.findViewById(R.id.savebtn).performClick();
		StandIn.await(() -> s.findViewById(R.id.signinbtn) != null);
		show("4. connected: the sign-in form", s);
		((EditText) s.findViewById(R.id.edtUsername)).setText("admin");
		((EditText) s.findViewById(R.id.edtPassword)).setText("admin");
		s.findViewById(R.id.signinbtn).performClick();
		StandIn.await(() -> shadowOf(s).peekNextStartedActivity() != null);
		Intent next = shadowOf(s).getNextStartedActivity();
		// MainActivity is built by hand from the started intent.
		final NavigationActivity main = (NavigationActivity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		StandIn.await(() -> ((TabLayout) main.findViewById(R.id.tabs_indicator)).getTabCount() > 0);
		TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs_indicator);
		for (int i = 0; i < tabs.getTabCount(); i++) {
			((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(i, false);
			final StringBuilder last = new StringBuilder();
			// Each round sleeps 300 ms and compares a new snapshot with the previous one. It ends
			// when two in a row match and contain a tile, and last keeps the final snapshot for
			// printing.
			StandIn.await(() -> { Thread.sleep(300); String now = text(main); boolean same = now.equals(last.toString()) && now.contains("tile"); last.setLength(0); last.append(now); return same; });
			System.out.print("\n== " + (5 + i) + ". signed in as admin/admin, tab " + tabs.getTabAt(i).getText() + "\n" + last);
		}
		System.out.println("\nTo reach the dashboard: start the app, type 127.0.0.1 on \"Set server IP\", tap Check, name the server, tap Save, then sign in as admin/admin.");
	}

	static void show(String step, NavigationActivity a) {
		System.out.print("\n== " + step + "\n" + text(a));
	}

	static String text(NavigationActivity a) {
		StringBuilder out = new StringBuilder(a.getClass().getSimpleName() + " > " + a.getCurrentFragment().getClass().getSimpleName() + ", title: " + a.getTitle() + "\n");
		dump(a.findViewById(R.id.content_frame), "  ", out);
		return out.toString();
	}

	static StringBuilder dump(View v, String indent, StringBuilder out) {
		// Skips invisible views and any ViewPager page whose left edge differs from the pager's
		// scrollX, meaning a page not in view.
		if (v.getVisibility() != View.VISIBLE || v.getParent() instanceof ViewPager && v.getLeft() != ((ViewPager) v.getParent()).getScrollX())
			return out;
		if (v instanceof TabLayout) {
			TabLayout t = (TabLayout) v;
			out.append(indent + "tabs:");
			for (int i = 0; i < t.getTabCount(); i++)
				out.append(" " + (t.getSelectedTabPosition() == i ? "[" + t.getTabAt(i).getText() + "]" : t.getTabAt(i).getText()));
			out.append("\n");
		} else if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty field with a hint shows the hint in parentheses; text still empty after
			// that prints nothing.
			String text = t.getText().length() == 0 && t.getHint() != null ? "(" + t.getHint() + ")" : t.getText().toString();
			if (!text.isEmpty())
				out.append(indent + (v instanceof EditText ? "field " : v instanceof Button ? "button " : "") + text + "\n");
		} else if (v instanceof ViewGroup) {
			// Only tiles and lists get a label and an extra indent; other groups pass their
			// children through at the same indent.
			String label = v instanceof GridItemView ? "tile" : v instanceof AbsListView ? "list" : null;
			if (label != null)
				out.append(indent + label + ":\n");
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), label != null ? indent + "  " : indent, out);
		}
		return out;
	}
}
