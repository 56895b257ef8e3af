/*
 * Checks MainActivity's online dashboard against StandIn's design data. The tabs come from the
 * templates of the default profile, and each tab holds one tile for each design item of its
 * template, which itemsOf counts. tabs reads the TabLayout labels in order and is public so that
 * OfflineActivityTest can use it. tiles waits until the pager adapter has built that tab's
 * fragment and its views, then returns them.
 */
package com.jalvador.hawes.fragments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.StandIn;
import com.jalvador.hawes.stub.Row;
import com.jalvador.hawes.view.GridItemView;
import com.jalvador.hawes.view.ItemView;
import com.jalvador.hawes.view.SwitchDeviceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The dashboard's template tabs and tiles, and switching the profile. */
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

	/**
	 * Each label is joined to an empty string, so a missing text prints as null; the list prints
	 * in forms such as [Home, Media, Security].
	 */
	public static ArrayList<String> tabs(Activity main) {
		TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs_indicator);
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++)
			names.add("" + tabs.getTabAt(i).getText());
		return names;
	}

	/** The tiles of a tab once it has loaded its grid. */
	static ArrayList<GridItemView> tiles(MainActivity main, final int tab) throws Exception {
		// The current fragment must be the TemplateTabParentFragment, or the cast fails.
		final TemplateTabParentFragment parent = (TemplateTabParentFragment) main.getCurrentFragment();
		// Waits for the adapter, then the tab's fragment, then its views list, since each of them
		// is filled in later.
		StandIn.await(() -> parent.pagerAdapter != null && parent.pagerAdapter.fragments.get(tab) != null
				&& parent.pagerAdapter.fragments.get(tab).views != null);
		return parent.pagerAdapter.fragments.get(tab).views;
	}

	/**
	 * Counts the design items whose mhdt_id is that template, which is the number of tiles its tab
	 * should hold.
	 */
	static int itemsOf(int templateId) {
		int count = 0;
		for (Row item : StandIn.server.design.items)
			if (item.getInt("mhdt_id") == templateId)
				count++;
		return count;
	}

	@Test
	public void dashboardShowsTheDefaultProfilesTemplatesAsTabsWithTheirTiles() throws Exception {
		final MainActivity main = StandIn.main();
		assertTrue(main.getCurrentFragment() instanceof TemplateTabParentFragment);
		StandIn.await(() -> tabs(main).size() > 0);
		// admin's default profile "Everything" lists templates 3-7-12
		assertEquals("[Home, Media, Security]", tabs(main).toString());
		final ArrayList<GridItemView> home = tiles(main, 0);
		assertEquals(itemsOf(3), home.size());
		StandIn.await(() -> ((ItemView) home.get(0)).itemView != null);
		SwitchDeviceView light = (SwitchDeviceView) ((ItemView) home.get(0)).itemView;
		assertEquals("Living room light", ((TextView) light.findViewById(R.id.switchdeviceview_description)).getText().toString());
		assertEquals(itemsOf(7), tiles(main, 1).size());
	}

	/**
	 * Blanks the names of items of module types 3, 4 and 14 and removes their modules from
	 * StandIn. Every tab must still build all of its tiles, and RemotesTest.settle runs at the
	 * end.
	 */
	@Test
	public void tilesWithNoNameOfTheirOwnWhoseModuleIsGoneStillLoad() throws Exception {
		// the zone, the Security view and the TV remote's engine are gone; their tiles keep no name
		for (Row item : StandIn.server.design.items)
			if (item.getInt("module_type_id") == 3 || item.getInt("module_type_id") == 4 || item.getInt("module_type_id") == 14)
				item.put("module_info_name", "");
		StandIn.server.home.zones.remove(0);
		StandIn.server.home.views.remove(0);
		StandIn.server.media.engines.remove(2);
		final MainActivity main = StandIn.main();
		assertEquals(itemsOf(3), tiles(main, 0).size());
		assertEquals(itemsOf(7), tiles(main, 1).size());
		assertEquals(itemsOf(12), tiles(main, 2).size());
		RemotesTest.settle();
	}

	/**
	 * Picks row 1, Media, from the two profiles. The dashboard then shows only that profile's
	 * single tab with template 7's tiles, and StandIn records the profile as the new up_default.
	 */
	@Test
	public void choosingAnotherProfileFromTheLabelChangesTheTabs() throws Exception {
		final MainActivity main = StandIn.main();
		StandIn.await(() -> tabs(main).size() == 3);
		main.findViewById(R.id.label3).performClick();
		StandIn.await(() -> main.getCurrentFragment() instanceof ProfilesFragment);
		final ListView list = (ListView) main.findViewById(R.id.profilelistView);
		StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The list is laid out at 480 x 800 so that its rows exist as children.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View row = list.getChildAt(1);
		assertEquals("Media", ((TextView) row.findViewById(R.id.profileTextView)).getText().toString());
		row.findViewById(R.id.view1).performClick();
		StandIn.await(() -> main.getCurrentFragment() instanceof TemplateTabParentFragment && tabs(main).size() == 1);
		assertEquals("[Media]", tabs(main).toString());
		// the tab shows the Media template's tiles, not those of the tab that stood there before
		assertEquals(itemsOf(7), tiles(main, 0).size());
		assertEquals("Media", ((TemplateTabParentFragment) main.getCurrentFragment()).pagerAdapter.fragments.get(0).template.typeName);
		assertTrue(StandIn.server.design.profiles.get(1).is("up_default", 1));
	}
}
