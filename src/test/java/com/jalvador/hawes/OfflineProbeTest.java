package com.jalvador.hawes;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.ContactData;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.view.GridItemView;
import com.jalvador.hawes.view.WeatherView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfflineProbeTest {
	@Before
	public void start() throws Exception { StandIn.start(); }
	@After
	public void stop() { StandIn.stop(); }

	static GridItemView find(View v, Class<?> c) {
		if (c.isInstance(v)) return (GridItemView) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { GridItemView f = find(((ViewGroup) v).getChildAt(i), c); if (f != null) return f; }
		return null;
	}

	@Test
	public void probe() throws Exception {
		final OfflineActivity offline = OfflineActivityTest.offline();
		StandIn.await(() -> find(offline.findViewById(R.id.content_frame), WeatherView.class) != null);
		for (int i = 0; i < 30; i++) { StandIn.idle(); Thread.sleep(20); }
		GridItemView weather = find(offline.findViewById(R.id.content_frame), WeatherView.class);
		DataCache.setModuleName(null, null);
		try {
			((WeatherView) weather).openDetails();
			for (int i = 0; i < 100; i++) { StandIn.idle(); Thread.sleep(20); }
			System.out.println("weather: " + offline.getCurrentFragment());
		} catch (Throwable e) { System.out.println("WEATHER FAIL " + e); e.printStackTrace(System.out); }
		offline.BackBut_Clicked(null); StandIn.idle(); System.out.println("weather after back: " + offline.getCurrentFragment());
		System.out.println("after back: " + offline.getCurrentFragment() + " finishing=" + offline.isFinishing());
		try {
			offline.findViewById(R.id.iv_Footer_Contacts).performClick(); StandIn.idle();
			System.out.println("contacts: " + offline.getCurrentFragment());
			ListView l = (ListView) offline.findViewById(R.id.contactslistView);
			View r = OfflineActivityTest.row(l, 0);
			System.out.println("contacts rows: " + l.getAdapter().getCount());
			OfflineProbeTestHelper.clickAll(r);
			System.out.println("dialog: " + ShadowDialog.getLatestDialog());
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_call).performClick();
			System.out.println("started: " + shadowOf(offline).getNextStartedActivity());
		} catch (Throwable e) { System.out.println("CONTACTS FAIL " + e); e.printStackTrace(System.out); }
		try {
			offline.showMainProfiles(true); StandIn.idle();
			System.out.println("profiles: " + offline.getCurrentFragment());
			ListView l = (ListView) offline.findViewById(R.id.profilelistView);
			System.out.println("profile rows: " + (l == null ? null : l.getAdapter() == null ? "noadapter" : "" + l.getAdapter().getCount()));
			if (l != null && l.getAdapter() != null) { View r = OfflineActivityTest.row(l, 1); OfflineProbeTestHelper.clickAll(r); for (int i = 0; i < 30; i++) { StandIn.idle(); Thread.sleep(20);} }
			System.out.println("after profile: " + offline.getCurrentFragment());
		} catch (Throwable e) { System.out.println("PROFILES FAIL " + e); e.printStackTrace(System.out); }
		try {
			Device d = StandInDevices.sensor();
			offline.openDevice(d);
			for (int i = 0; i < 50; i++) { StandIn.idle(); Thread.sleep(20); }
			System.out.println("history: " + offline.getCurrentFragment());
			ListView l = (ListView) offline.findViewById(R.id.notificationslistView);
			System.out.println("history rows: " + (l.getAdapter() == null ? null : l.getAdapter().getCount()));
			offline.onMenuSelected(R.id.action_clear);
			for (int i = 0; i < 50; i++) { StandIn.idle(); Thread.sleep(20); }
			System.out.println("history rows after clear: " + (l.getAdapter() == null ? null : l.getAdapter().getCount()) + " toast " + ShadowToast.getTextOfLatestToast());
		} catch (Throwable e) { System.out.println("HISTORY FAIL " + e); e.printStackTrace(System.out); }
	}
}

class OfflineProbeTestHelper {
	static void clickAll(View v) {
		if (v.hasOnClickListeners()) { System.out.println("  click " + v + " id=" + v.getId()); v.performClick(); }
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickAll(((ViewGroup) v).getChildAt(i));
	}
}

class StandInDevices {
	static Device sensor() { Device d = new Device(); d.deviceId = 6; d.name = "Hall temperature"; d.code = "3/1/1"; d.sensorType = 16; d.categoryTypeId = 16; d.currentValue = "21.5"; d.value = "21.5"; return d; }
}
