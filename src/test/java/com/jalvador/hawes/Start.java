package com.jalvador.hawes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvador.hawes.view.GridItemView;
import com.jalvador.lib.ui.NavigationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The start: `mvn test -Dtest=Start`. Starts the server stand-in, launches the manifest's launcher
 * activity and uses it as a user would: types 127.0.0.1 on the server screen, checks it, names
 * it, saves it, signs in as admin/admin, and prints what each screen shows on the way to the
 * dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@After
	public void stop() {
		StandIn.stop();
	}

	@Test
	public void start() throws Exception {
		StandIn.start();
		StandIn.server.serverName = ""; // a new server, not named yet
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(StandIn.context().getPackageName());
		String name = StandIn.context().getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
		System.out.println("Launcher: " + name + " (server stand-in on 127.0.0.1:80 and :8121)");
		final NavigationActivity s = (NavigationActivity) Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
		StandIn.await(() -> s.getCurrentFragment() != null && s.findViewById(R.id.edtIP) != null);
		show("1. first start", s);
		type(s, R.id.edtIP, "127.0.0.1");
		s.findViewById(R.id.checkbtn).performClick();
		StandIn.await(() -> s.findViewById(R.id.savebtn).isShown());
		show("2. typed 127.0.0.1 and tapped Check", s);
		type(s, R.id.edtName, "My home");
		s.findViewById(R.id.savebtn).performClick();
		StandIn.await(() -> s.findViewById(R.id.signinbtn) != null);
		show("3. named it \"My home\" and tapped Save", s);
		type(s, R.id.edtUsername, "admin");
		type(s, R.id.edtPassword, "admin");
		s.findViewById(R.id.signinbtn).performClick();
		StandIn.await(() -> shadowOf(s).peekNextStartedActivity() != null);
		Intent next = shadowOf(s).getNextStartedActivity();
		final NavigationActivity main = (NavigationActivity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		StandIn.await(() -> ((TabLayout) main.findViewById(R.id.tabs_indicator)).getTabCount() > 0);
		Thread.sleep(1500);
		StandIn.idle();
		show("4. signed in as admin/admin: " + main.getClass().getSimpleName(), main);
		System.out.println("\nTo reach the dashboard: start the app, type 127.0.0.1 on the server screen, tap Check, name the server, tap Save, then sign in as admin/admin.");
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		StandIn.idle();
	}

	static void show(String step, NavigationActivity a) {
		System.out.println("\n" + (System.currentTimeMillis() % 100000) + " == " + step + "\nscreen: " + a.getCurrentFragment().getClass().getSimpleName() + ", title: " + a.getTitle());
		dump(a.findViewById(R.id.content_frame), "  ");
	}

	static void dump(View v, String indent) {
		if (!v.isShown())
			return;
		if (v instanceof TabLayout) {
			TabLayout t = (TabLayout) v;
			ArrayList<String> tabs = new ArrayList<String>();
			for (int i = 0; i < t.getTabCount(); i++)
				tabs.add((t.getSelectedTabPosition() == i ? "*" : "") + t.getTabAt(i).getText());
			System.out.println(indent + "tabs: " + tabs);
		} else if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text.length() == 0 && v instanceof EditText)
				text = "[" + ((EditText) v).getHint() + "]";
			if (text != null && text.length() > 0)
				System.out.println(indent + (v instanceof EditText ? "field " : v instanceof android.widget.Button ? "button " : "") + text);
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			String label = v instanceof GridItemView ? "tile" : v instanceof AbsListView ? "list" : null;
			if (label != null)
				System.out.println(indent + label + ":");
			for (int i = 0; i < g.getChildCount(); i++)
				dump(g.getChildAt(i), label != null ? indent + "  " : indent);
		}
	}
}
