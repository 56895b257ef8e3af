/*
 * Drives MainDemoActivity through Robolectric from its entry to its screens: each test starts
 * StandIn before it and stops it after, launches the demo, clicks views by id and reads back both
 * the views and the static MainDemoActivity.items and devices lists that the demo works on. The
 * helpers chain into the flows the tests repeat. row builds a list row from the adapter after
 * idling, and click presses a button on the latest dialog. editTemplate goes from the Settings
 * template list through the open dialog into edit mode, and editTile taps the cover of a tile
 * there. Several tests add ModuleDisplay rows to the static devices list and then click the Feed
 * footer, so that the tab rebuilds its grid from them.
 */
package com.jalvador.hawes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.fragments.DemoTabsFragment;
import com.jalvador.hawes.fragments.MediaFragment;
import com.jalvador.hawes.fragments.RemoteControlFragment;
import com.jalvador.hawes.fragments.RemotesFragment;
import com.jalvador.hawes.fragments.SettingsFragment;
import com.jalvador.hawes.fragments.TemplateFragment;
import com.jalvador.hawes.fragments.TemplatesFragment;
import com.jalvador.hawes.fragments2.EditItemNameFragment;
import com.jalvador.hawes.fragments2.ModuleTypesFragment;
import com.jalvador.hawes.fragments2.SetIpFragment;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.hawes.views.DeviceController;
import com.jalvador.hawes.views.DeviceView;
import com.jalvador.hawes.views.FloorHeatingView;
import com.jalvador.hawes.views.MediaItemView;
import com.jalvador.hawes.views.RgbDeviceView;
import com.jalvador.hawes.views.StockView;
import com.jalvador.hawes.views.SwitchDeviceView;
import com.jalvador.hawes.views.WeatherView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.TreeSet;

/** Entering the demo, its home cards, editing its templates and its footer screens. */
@RunWith(RobolectricTestRunner.class)
public class MainDemoActivityTest {
	/**
	 * Runs before every test so that each one starts on a fresh StandIn; the After method below
	 * stops it again, and JUnit runs that even when the test fails.
	 */
	@Before
	public void start() throws Exception {
		StandIn.start();
	}

	@After
	public void stop() {
		StandIn.stop();
	}

	/**
	 * Scans every TextView that StandIn.all finds under root and returns the first whose text
	 * equals the string exactly. With no match it throws an AssertionError naming the text, so a
	 * bare call, as in the home tile tests, works as an assertion that the text is shown.
	 */
	static TextView text(View root, String text) {
		for (TextView t : StandIn.all(root, TextView.class))
			if (t.getText().toString().equals(text))
				return t;
		throw new AssertionError("no text " + text);
	}

	/**
	 * Gets the row view straight from the list's adapter rather than from a laid-out child, so the
	 * row exists even when the list was never measured. Clicks on the children that the adapter
	 * wired still reach their listeners.
	 */
	static View row(MainDemoActivity demo, int listId, int position) {
		// Idles before the lookup, as click does after its press, so that the list read here
		// follows the last click.
		StandIn.idle();
		ListView list = (ListView) demo.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Presses the button with that id on the dialog that ShadowDialog saw last, then idles. If
	 * that dialog has no such view, findViewById gives null and the press throws.
	 */
	static void click(int buttonId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(buttonId).performClick();
		StandIn.idle();
	}

	/** Opens the demo template at this row of Settings > Templates in its edit mode. */
	static TemplateFragment editTemplate(MainDemoActivity demo, int position) {
		// Calls setMyHawesTemplates(null) so that the templates list whose rows are built next is
		// on screen. The row click then shows a dialog, its open button shows the template, and
		// the edit button puts it in edit mode, in that order.
		demo.setMyHawesTemplates(null);
		row(demo, R.id.templateslistView, position).findViewById(R.id.view1).performClick();
		click(R.id.btn_open_template);
		demo.findViewById(R.id.editItemBtn).performClick();
		// The template screen stays the current fragment after the edit button, so the cast holds.
		return (TemplateFragment) demo.getCurrentFragment();
	}

	/** A tap on a tile in edit mode: its last child covers it and opens the edit choices. */
	static void editTile(ViewGroup tile) {
		// Relies on the cover being the tile's last child; a tile with no children would index -1
		// and throw.
		tile.getChildAt(tile.getChildCount() - 1).performClick();
	}

	/**
	 * Linear search of the static demo items by deviceId. Null means that no item has that id,
	 * which the swipe test uses to show that a removal took place.
	 */
	static Device demoDevice(int id) {
		for (Device d : MainDemoActivity.items)
			if (d.deviceId == id)
				return d;
		return null;
	}

	/**
	 * Walks the whole entry path. SignInActivity reaches SetIpFragment, its new-to link starts
	 * MainDemoActivity, and the demo starts InfoDemoActivity as soon as it is set up. Robolectric
	 * only records started intents, so each activity is built by hand from the intent before it.
	 */
	@Test
	public void setIpsNewToLinkOpensTheDemoWhichShowsItsInfoScreenFirst() throws Exception {
		final SignInActivity s = Robolectric.buildActivity(SignInActivity.class).setup().get();
		// The sign-in screen reaches SetIpFragment asynchronously, so the test waits for it rather
		// than asserting at once.
		StandIn.await(() -> s.getCurrentFragment() instanceof SetIpFragment);
		View link = s.findViewById(R.id.newtohawes);
		assertEquals(View.VISIBLE, link.getVisibility());
		link.performClick();
		// Pops the intent the click recorded; the demo is then built from that same intent, so
		// whatever it carries reaches the demo.
		Intent demoIntent = shadowOf(s).getNextStartedActivity();
		assertEquals(MainDemoActivity.class.getName(), demoIntent.getComponent().getClassName());
		MainDemoActivity demo = Robolectric.buildActivity(MainDemoActivity.class, demoIntent).setup().get();
		// Setting up the demo already starts the info screen, so the first start the demo records
		// is InfoDemoActivity.
		Intent info = shadowOf(demo).getNextStartedActivity();
		assertEquals(InfoDemoActivity.class.getName(), info.getComponent().getClassName());
		InfoDemoActivity infoDemo = Robolectric.buildActivity(InfoDemoActivity.class, info).setup().get();
		infoDemo.findViewById(R.id.btndemo).performClick();
		assertTrue(infoDemo.isFinishing());
		// The info screen's demo button finishes that activity and leaves the demo on its tabs.
		assertTrue(demo.getCurrentFragment() instanceof DemoTabsFragment);
		// back from the demo home leaves the demo with OK
		demo.onBackPressed();
		assertTrue(demo.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(demo).getResultCode());
	}

	/**
	 * The two tab names and the 18 tiles come from the demo's built-in data. A signed-in server in
	 * StandIn is needed only for the weather reply.
	 */
	@Test
	public void theDemoHomeShowsItsBuiltInTilesAndALightSwitches() throws Exception {
		// a stored server (the stand-in) answers the weather tile
		StandIn.signIn("admin", "admin");
		MainDemoActivity demo = StandIn.launch(MainDemoActivity.class);
		TabLayout tabs = (TabLayout) demo.findViewById(R.id.tabs_indicator);
		assertEquals(2, tabs.getTabCount());
		assertEquals("Living Room", tabs.getTabAt(0).getText().toString());
		assertEquals("Bedroom", tabs.getTabAt(1).getText().toString());
		View home = demo.findViewById(R.id.pager);
		// Counts the DeviceView descendants of the pager; any module that a test adds to the
		// static devices list changes this number.
		assertEquals(18, StandIn.all(home, DeviceView.class).size());
		text(home, "Living Shutter");
		text(home, "Bedroom AC");

		// The label's parent's parent is the SwitchDeviceView itself; its inner view's background
		// color carries the on or off state.
		SwitchDeviceView light = (SwitchDeviceView) text(home, "Kitchen Light").getParent().getParent();
		View inner = light.findViewById(R.id.innerview);
		// Colors are compared after ColorUtils.applyAlpha on both sides, since the raw resource
		// color would not equal the painted one.
		assertEquals(ColorUtils.applyAlpha(demo.getResources().getColor(R.color.template_yellow_on)), ((ColorDrawable) inner.getBackground()).getColor());
		((View) inner.getParent()).performClick();
		assertEquals("OFF", demoDevice(17).currentValue);
		assertEquals(ColorUtils.applyAlpha(demo.getResources().getColor(R.color.template_yellow_off)), ((ColorDrawable) inner.getBackground()).getColor());

		final WeatherView weather = StandIn.all(home, WeatherView.class).get(0);
		// The weather reply comes asynchronously, so the test waits for the day0 temperature to
		// end in °C before it reads the location.
		StandIn.await(() -> ((TextView) weather.findViewById(R.id.day0_temp)).getText().toString().endsWith("°C"));
		assertEquals("London", ((TextView) weather.findViewById(R.id.location_desc)).getText().toString());
	}

	/**
	 * Fills in every card kind, reloads the tab and compares a sorted TreeSet of simple class
	 * names, so the order and the number of tiles of each kind don't matter.
	 */
	@Test
	public void everyDemoCardKindIsBuiltOnATab() throws Exception {
		StandIn.signIn("admin", "admin");
		MainDemoActivity demo = StandIn.launch(MainDemoActivity.class);
		// demo devices of the categories the built-in data lacks, and a module of each other type
		int id = 100;
		for (int category : new int[] {4, 10, 14, 27, 32, 33, 34, 35}) {
			MainDemoActivity.items.add(new Device(id, 1, 1, category, 0, "Device " + category, "K" + category, "ON", 0, "", "", 0));
			MainDemoActivity.devices.add(new ModuleDisplay(id, 1, 0, id - 94, 2, 1, 1, id, ""));
			id++;
		}
		for (int type : new int[] {3, 5, 8, 9, 10, 11, 12}) {
			ModuleDisplay module = new ModuleDisplay(id, 1, 2, id - 102, 2, 1, type, 1, "Module " + type);
			// Only types 8 and 9 get an infoExtra; the second one uses the same name|address|port
			// form that the media tile test builds with the engine's real port.
			module.infoExtra = type == 8 ? "INDEXDJX:.DJI" : type == 9 ? "Kitchen|127.0.0.1|8180|6|1" : "";
			MainDemoActivity.devices.add(module);
			id++;
		}
		// the tab rebuilds its grid when it is shown again
		demo.findViewById(R.id.iv_Footer_Feed).performClick();
		StandIn.idle();
		View home = demo.findViewById(R.id.pager);
		TreeSet<String> kinds = new TreeSet<String>();
		// A DeviceController wraps another view, so the class of its inner deviceView is added as
		// well; a controller with no inner view adds only its own name.
		for (DeviceView tile : StandIn.all(home, DeviceView.class)) {
			kinds.add(tile.getClass().getSimpleName());
			if (tile instanceof DeviceController && ((DeviceController) tile).deviceView != null)
				kinds.add(((DeviceController) tile).deviceView.getClass().getSimpleName());
		}
		// TreeSet.toString lists each name once in sorted order, so a card kind that is missing or
		// new breaks this string.
		assertEquals("[CameraCard, CentralAcCard, CityTimeCard, DeviceController, DimmerDeviceView, DimmerDeviceView2, DoorDeviceView, "
				+ "EngineDeviceView, FanView, FloorHeatingView, IndicatorView, MediaItemView, PhoneItemView, RgbDeviceView, SceneView, "
				+ "ShutterDeviceView, SimpleTextView, SocketDeviceView, SoundDeviceView, SplitDeviceView, StockView, SwitchDeviceView, "
				+ "WaterHeatingView, WaterPumpView, WeatherView, ZoneCard]", kinds.toString());
		// the stock tile shows the stand-in's quote
		final StockView stock = StandIn.all(home, StockView.class).get(0);
		// The test waits for any text other than 0.0, which stands in the view before a quote
		// arrives; this shows that the StockView got its reply.
		StandIn.await(() -> !((TextView) stock.findViewById(R.id.stockview_value)).getText().toString().equals("0.0"));

		// the RGB switch turns its device off and on again
		View rgbSwitch = StandIn.find(home, RgbDeviceView.class).findViewById(R.id.dimmerswitchdeviceview_image);
		// The RgbDeviceView shows device 103, the item added for category 27, which is fourth in
		// the loop (100 + 3). The first click sets it to 0 and the second back to 100.
		rgbSwitch.performClick();
		assertEquals("0", demoDevice(103).currentValue);
		rgbSwitch.performClick();
		assertEquals("100", demoDevice(103).currentValue);
		// the floor heating's arrows step the shown temperature
		FloorHeatingView heating = StandIn.find(home, FloorHeatingView.class);
		TextView temperature = (TextView) heating.findViewById(R.id.fhview_temp);
		// Two steps up give 17.0 and one step down gives 16.0, so each arrow moves the shown value
		// by 1.0 from a start of 15.0.
		heating.findViewById(R.id.fhtempup_image).performClick();
		heating.findViewById(R.id.fhtempup_image).performClick();
		assertEquals("17.0", temperature.getText().toString().trim());
		heating.findViewById(R.id.fhtempdown_image).performClick();
		assertEquals("16.0", temperature.getText().toString().trim());
	}

	/**
	 * Points a media module at StandIn's engine by its live port, plays a file on that engine, and
	 * waits until the tile shows the title.
	 */
	@Test
	public void aDemoMediaTileShowsWhatItsEngineIsPlaying() throws Exception {
		MainDemoActivity demo = StandIn.launch(MainDemoActivity.class);
		// a 2 x 1 media tile in the free cells at the top of the first tab
		ModuleDisplay module = new ModuleDisplay(99, 1, 1, 0, 2, 1, 9, 1, "Kitchen");
		module.infoExtra = "Kitchen|127.0.0.1|" + StandIn.server.engine.port() + "|6|1";
		MainDemoActivity.devices.add(module);
		demo.findViewById(R.id.iv_Footer_Feed).performClick();
		StandIn.idle();
		final MediaItemView media = StandIn.find(demo.findViewById(R.id.pager), MediaItemView.class);
		StandIn.server.engine.openFile("/media/movies/glass_garden.mkv", 0);
		// Advances the main looper's clock by 200 ms so that work the tile posted with a delay can
		// run before the wait starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		StandIn.await(() -> ((TextView) media.findViewById(R.id.media_title)).getText().toString().equals("Glass Garden"));
	}

	/**
	 * Two added tiles share id 0. Removing one of them must still end remove mode and bring back
	 * the template header, which the test checks through the removing flag and the headTemplate
	 * visibility.
	 */
	@Test
	public void removingATileWhoseIdAnotherTileSharesEndsRemoveMode() throws Exception {
		MainDemoActivity demo = StandIn.launch(MainDemoActivity.class);
		// tiles added in the demo all keep the id 0
		MainDemoActivity.devices.add(new ModuleDisplay(0, 1, 0, 6, 1, 1, 1, 15, "Hot water 1"));
		MainDemoActivity.devices.add(new ModuleDisplay(0, 1, 1, 6, 1, 1, 1, 15, "Hot water 2"));
		demo.setMyHawesTemplates(null);
		row(demo, R.id.templateslistView, 0).findViewById(R.id.view1).performClick();
		click(R.id.btn_open_template);
		TemplateFragment template = (TemplateFragment) demo.getCurrentFragment();
		demo.findViewById(R.id.removeItemBtn).performClick();
		View tile = text(demo.findViewById(R.id.grid), "Hot water 1");
		// Climbs from the label to the tile that holds it, however deep the label is nested.
		while (!(tile instanceof DeviceView))
			tile = (View) tile.getParent();
		// In remove mode the tap goes to the same covering child as in edit mode; Save then ends
		// the mode.
		editTile((ViewGroup) tile);
		demo.findViewById(R.id.saveItemBtn).performClick();
		assertFalse(template.removing);
		assertEquals(View.VISIBLE, demo.findViewById(R.id.headTemplate).getVisibility());
	}

	/**
	 * Reaches the template through the menu, Settings and Templates. The tile count is taken
	 * before the add, so that the new tile's index equals that count.
	 */
	@Test
	public void aDemoTemplateGetsADeviceTile() throws Exception {
		MainDemoActivity demo = StandIn.launch(MainDemoActivity.class);
		demo.onMenuSelected(R.id.action_settings);
		demo.findViewById(R.id.rl_Templates).performClick();
		assertTrue(demo.getCurrentFragment() instanceof TemplatesFragment);
		row(demo, R.id.templateslistView, 0).findViewById(R.id.view1).performClick();
		click(R.id.btn_open_template);
		TemplateFragment template = (TemplateFragment) demo.getCurrentFragment();
		assertEquals("Living Room", template.template.typeName);
		int tiles = template.itemViews.size();
		demo.findViewById(R.id.addItemBtn).performClick();
		assertTrue(demo.getCurrentFragment() instanceof ModuleTypesFragment);
		// the demo adds devices only
		row(demo, R.id.moduletypelistView, 1).findViewById(R.id.rl_addmoduletype).performClick();
		assertEquals(demo.getString(R.string.demoaddmodule), ShadowToast.getTextOfLatestToast());
		row(demo, R.id.moduletypelistView, 0).findViewById(R.id.rl_addmoduletype).performClick();
		// Row 12 of the device list is Hot Water, whose deviceId 15 the saved tile later reports.
		View hotWater = row(demo, R.id.deviceslistView, 12);
		assertEquals("Hot Water", ((TextView) hotWater.findViewById(R.id.rowTextView)).getText().toString());
		hotWater.findViewById(R.id.view1).performClick();
		// a switch comes as 1 x 1 or 2 x 2
		View twoByTwo = row(demo, R.id.moduledimensionlistView, 1);
		assertEquals("2 X 2 squares", ((TextView) twoByTwo.findViewById(R.id.moduleTextView)).getText().toString());
		twoByTwo.findViewById(R.id.rl_addmodule).performClick();
		StandIn.idle();
		// Choosing a size returns to the same TemplateFragment instance, checked by identity, with
		// the chosen size in dimensionTV.
		assertTrue(demo.getCurrentFragment() == template);
		assertEquals("2 x 2", ((TextView) demo.findViewById(R.id.dimensionTV)).getText().toString());
		// a free cell (column 0, row 6) places it, Save adds it
		((GridLayout) demo.findViewById(R.id.grid)).getChildAt(6 * 5).performClick();
		demo.findViewById(R.id.saveItemBtn).performClick();
		assertEquals(tiles + 1, template.itemViews.size());
		// The new tile is appended after the old ones, so it sits at index tiles.
		DeviceController tile = (DeviceController) template.itemViews.get(tiles);
		assertEquals(15, tile.device.deviceId);
		// The saved row is the last entry of the static devices list. Its fields joined by spaces
		// give template 1, device 15, x 0 and y 6 from the tapped cell, and the chosen 2 x 2 size.
		ModuleDisplay added = MainDemoActivity.devices.get(MainDemoActivity.devices.size() - 1);
		assertEquals("1 15 0 6 2 2", added.mhdtId + " " + added.moduleInfoId + " " + added.x + " " + added.y + " " + added.width + " " + added.height);
	}

	/**
	 * Opens the second template in edit mode and chooses the weather tile's shape option. The size
	 * list offers four sizes for that type; the test picks 3 x 1 and saves.
	 */
	@Test
	public void reshapingANonDeviceModuleOffersTheSizesOfItsType() throws Exception {
		MainDemoActivity demo = StandIn.launch(MainDemoActivity.class);
		TemplateFragment template = editTemplate(demo, 1);
		editTile(StandIn.all(demo.findViewById(R.id.grid), WeatherView.class).get(0));
		click(R.id.btn_edit_shape);
		ListView sizes = (ListView) demo.findViewById(R.id.moduledimensionlistView);
		assertEquals(4, sizes.getAdapter().getCount());
		View threeByOne = row(demo, R.id.moduledimensionlistView, 2);
		assertEquals("3 X 1 squares", ((TextView) threeByOne.findViewById(R.id.moduleTextView)).getText().toString());
		threeByOne.findViewById(R.id.rl_addmodule).performClick();
		StandIn.idle();
		assertTrue(demo.getCurrentFragment() == template);
		demo.findViewById(R.id.saveItemBtn).performClick();
		// Counts the devices rows with mhdId 16 and asserts exactly one of them, with width 3.
		// This shows that the reshape changed that row in place instead of adding another.
		int found = 0;
		for (ModuleDisplay module : MainDemoActivity.devices)
			if (module.mhdId == 16) {
				assertEquals(3, module.width);
				found++;
			}
		assertEquals(1, found);
		// The laid-out width divided by getCellSize gives the width in cells, so 3 means the grid
		// applied the new size.
		assertEquals(3, StandIn.all(demo.findViewById(R.id.grid), WeatherView.class).get(0).getLayoutParams().width / template.getCellSize());
	}

	/**
	 * Renames Hood Fan in edit mode. The new name must land in entry 1 of MainDemoActivity.devices
	 * and, after the tab reloads, on the home grid.
	 */
	@Test
	public void theDemoRenamesATileInItsOwnData() throws Exception {
		MainDemoActivity demo = StandIn.launch(MainDemoActivity.class);
		TemplateFragment template = editTemplate(demo, 0);
		View hood = text(demo.findViewById(R.id.grid), "Hood Fan");
		while (!(hood instanceof DeviceView))
			hood = (View) hood.getParent();
		editTile((ViewGroup) hood);
		click(R.id.btn_edit_name);
		assertTrue(demo.getCurrentFragment() instanceof EditItemNameFragment);
		((EditText) demo.findViewById(R.id.edtNewName)).setText("Cooker hood");
		demo.findViewById(R.id.change_name).performClick();
		StandIn.idle();
		assertTrue(demo.getCurrentFragment() == template);
		assertEquals("Cooker hood", MainDemoActivity.devices.get(1).infoName);
		// Showing the Feed tab again rebuilds the grid from devices, so finding the new label
		// shows that the home reads the edited entry.
		demo.findViewById(R.id.iv_Footer_Feed).performClick();
		StandIn.idle();
		text(demo.findViewById(R.id.pager), "Cooker hood");
	}

	/**
	 * Visits each footer screen in turn and checks its demo content. The music row opens a dialog,
	 * which its cancel button closes before the test moves on.
	 */
	@Test
	public void eachFooterScreenOpensWithItsDemoContent() throws Exception {
		MainDemoActivity demo = StandIn.launch(MainDemoActivity.class);
		demo.findViewById(R.id.iv_Footer_Media).performClick();
		assertTrue(demo.getCurrentFragment() instanceof MediaFragment);
		demo.findViewById(R.id.rl_Music).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_Songs) != null);
		click(R.id.btn_cancel);

		demo.findViewById(R.id.iv_Footer_Remotes).performClick();
		assertTrue(demo.getCurrentFragment() instanceof RemotesFragment);
		View bedroom = row(demo, R.id.remoteslistView, 0);
		assertEquals("Master Bedroom", ((TextView) bedroom.findViewById(R.id.engineTextView)).getText().toString());
		bedroom.findViewById(R.id.view1).performClick();
		assertTrue(demo.getCurrentFragment() instanceof RemoteControlFragment);
		// Idles after the fragment switch so that the title and the playing item are set before
		// they are read.
		StandIn.idle();
		assertEquals("Master Bedroom", demo.getTitle().toString());
		assertEquals("The perfect Movie", ((TextView) demo.findViewById(R.id.media_title)).getText().toString());

		demo.findViewById(R.id.iv_Footer_Security).performClick();
		StandIn.idle();
		// The security screen lists 2 cameras and 4 sensors; the More screen lists 3 rows.
		assertEquals(2, ((ListView) demo.findViewById(R.id.securityCameraslistView)).getAdapter().getCount());
		assertEquals("Main Entrance", ((TextView) row(demo, R.id.securityCameraslistView, 0).findViewById(R.id.nameTextView)).getText().toString());
		assertEquals(4, ((ListView) demo.findViewById(R.id.securitySensorslistView)).getAdapter().getCount());

		demo.findViewById(R.id.iv_Footer_More).performClick();
		StandIn.idle();
		assertEquals(3, ((ListView) demo.findViewById(R.id.dblistView)).getAdapter().getCount());

		demo.onMenuSelected(R.id.action_settings);
		assertTrue(demo.getCurrentFragment() instanceof SettingsFragment);
		text(demo.findViewById(R.id.rl_Templates), "Templates");
		// back from a footer screen returns to the demo home
		demo.onBackPressed();
		StandIn.idle();
		assertTrue(demo.getCurrentFragment() instanceof DemoTabsFragment);
	}

	/**
	 * setDevices(null) shows the device list directly. Row 0 is removed through its remove cell
	 * and the positive button of the confirm dialog, and then item 1 is gone from the static items
	 * and the list is one row shorter.
	 */
	@Test
	public void aSwipedAwayDemoDeviceLeavesTheDemoList() throws Exception {
		MainDemoActivity demo = StandIn.launch(MainDemoActivity.class);
		demo.setDevices(null);
		// The count is read before the removal so that the list can be compared with count - 1.
		int count = MainDemoActivity.items.size();
		row(demo, R.id.deviceslistView, 0).findViewById(R.id.rl_Remove_Cell).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.idle();
		assertEquals(null, demoDevice(1));
		assertEquals(count - 1, ((ListView) demo.findViewById(R.id.deviceslistView)).getAdapter().getCount());
	}
}
