package com.jalvador.hawes.fragments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
	@Before
	public void start() throws Exception {
		StandIn.start();
	}

	@After
	public void stop() {
		StandIn.stop();
	}

	@Test
	public void dashboardShowsTheDefaultProfilesTemplatesAsTabs() throws Exception {
		final MainActivity main = StandIn.main();
		assertTrue(main.getCurrentFragment() instanceof TemplateTabParentFragment);
		final TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs_indicator);
		StandIn.await(() -> tabs.getTabCount() > 0);
		System.out.println("tabs: " + tabs.getTabCount() + " " + tabs.getTabAt(0).getText());
	}
}
