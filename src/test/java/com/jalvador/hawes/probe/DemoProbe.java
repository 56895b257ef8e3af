package com.jalvador.hawes.probe;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoProbe {
	@Before
	public void start() throws Exception { StandIn.start(); }
	@After
	public void stop() { StandIn.stop(); }

	static void dump(View v, String ind) {
		String s = ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight();
		if (v instanceof TextView) s += " '" + ((TextView) v).getText() + "'";
		System.out.println(s);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}

	@Test
	public void probe() throws Exception {
		StandIn.signIn("admin", "admin");
		MainDemoActivity d = StandIn.launch(MainDemoActivity.class);
		int[] cats = {27, 10, 32, 35, 34, 33};
		int id = 100;
		for (int c : cats) {
			MainDemoActivity.items.add(new com.jalvador.hawes.data.objects.Device(id, 1, 1, c, 0, "Dev" + c, "K" + c, "ON", 0, "", "", 0));
			MainDemoActivity.devices.add(new com.jalvador.hawes.data.objects.ModuleDisplay(id, 1, 0, id - 95, 2, 1, 1, id, ""));
			id++;
		}
		int[] types = {3, 5, 8, 9, 10, 11, 12};
		for (int t : types) {
			com.jalvador.hawes.data.objects.ModuleDisplay m = new com.jalvador.hawes.data.objects.ModuleDisplay(id, 1, 0, id - 95, 2, 1, t, 1, "T" + t);
			if (t == 8) m.infoExtra = "INDEXDJX:.DJI";
			MainDemoActivity.devices.add(m);
			id++;
		}
		com.jalvador.hawes.fragments.DemoTabsFragment tabs = (com.jalvador.hawes.fragments.DemoTabsFragment) d.getCurrentFragment();
		java.lang.reflect.Field f = com.jalvador.hawes.fragments.DemoTabsFragment.class.getDeclaredField("pagerAdapter");
		f.setAccessible(true);
		Object pa = f.get(tabs);
		java.lang.reflect.Field ff = pa.getClass().getDeclaredField("fragments");
		ff.setAccessible(true);
		com.jalvador.hawes.fragments.TemplateTabFragment t0 = ((java.util.ArrayList<com.jalvador.hawes.fragments.TemplateTabFragment>) ff.get(pa)).get(0);
		t0.refreshItems();
		Thread.sleep(1500);
		StandIn.idle();
		for (com.jalvador.hawes.views.DeviceView v : t0.itemViews) dump(v, "");
	}
}
