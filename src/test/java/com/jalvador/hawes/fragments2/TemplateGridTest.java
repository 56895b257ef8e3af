/*
 * Drives the template grid editor in TemplateFragment and checks the server's design items.
 * openHome opens the template list, taps the first template and its dialog's open button, and
 * loaded returns the fragment once it has stopped loading and holds visibleItems. edit builds on
 * openHome to reach a tile's edit dialog by the tile's server mhd_id. named looks items up by
 * module_info_name, and sizes reads the list of sizes offered for a tile.
 */
package com.jalvador.hawes.fragments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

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

/**
 * The grid editor of a template (5 columns of cells, the template's tiles over them).
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateGridTest {
	@Before
	public void start() throws Exception {
		StandIn.start();
	}

	@After
	public void stop() {
		StandIn.stop();
	}

	/** Opens the first template (Home) from the template list's dialog. */
	static TemplateFragment openHome(MainActivity main) throws Exception {
		main.setMyHawesTemplates(null);
		final ListView list = (ListView) main.findViewById(R.id.templateslistView);
		// The check uses the child count because the tap goes to the on-screen child, not to a row
		// built by the adapter.
		StandIn.await(() -> list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.view1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_open_template).performClick();
		return loaded(main);
	}

	static TemplateFragment loaded(MainActivity main) throws Exception {
		StandIn.idle();
		final TemplateFragment grid = (TemplateFragment) main.getCurrentFragment();
		// Both conditions are needed: visibleItems may still be null while loading is already
		// false.
		StandIn.await(() -> !grid.loading && grid.visibleItems != null);
		return grid;
	}

	static View row(ListView list, int position) {
		// setSelection scrolls the position into view. The child index is the position minus the
		// first visible position, so position 7 with row 3 first visible gives child 4.
		list.setSelection(position);
		StandIn.idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void aTileAddedToTheGridIsSaved() throws Exception {
		final MainActivity main = StandIn.main();
		openHome(main);
		main.findViewById(R.id.addItemBtn).performClick();
		StandIn.idle();
		final ListView types = (ListView) main.findViewById(R.id.moduletypelistView);
		StandIn.await(() -> types.getChildCount() > 0);
		row(types, 7).findViewById(R.id.rl_addmoduletype).performClick(); // Simple Text
		StandIn.idle();
		((EditText) main.findViewById(R.id.edtSimpleText)).setText("Hello");
		main.onMenuSelected(R.id.action_add);
		StandIn.idle();
		StandIn.await(() -> main.getCurrentFragment() instanceof TemplateFragment); // its one size, 5 X 1, is taken at once
		final TemplateFragment grid = loaded(main);
		// The item count and the grid's child count are taken before saving, so the checks below
		// can look for exactly one more of each.
		final int before = StandIn.server.design.items.size();
		final int tiles = grid.getGrid().getChildCount();
		grid.getGrid().getChildAt(10 * 5).performClick(); // the cell at column 0, row 10
		main.findViewById(R.id.saveItemBtn).performClick();
		StandIn.await(() -> StandIn.server.design.items.size() == before + 1);
		Row saved = StandIn.server.design.items.get(before);
		// Expects module type 11 on template 3 with the text Hello, placed at column 0, row 10,
		// and 5 wide by 1 high.
		assertEquals("11 3 Hello 0,10 5x1", saved.get("module_type_id") + " " + saved.get("mhdt_id") + " "
				+ saved.get("module_info_extra") + " " + saved.get("mhd_X") + "," + saved.get("mhd_Y") + " "
				+ saved.get("mhd_W") + "x" + saved.get("mhd_H"));
		StandIn.await(() -> !grid.loading && grid.getGrid().getChildCount() == tiles + 1);

		// Remove, then Save with no tile picked, removes nothing and leaves the grid usable.
		main.findViewById(R.id.removeItemBtn).performClick();
		main.findViewById(R.id.saveItemBtn).performClick();
		StandIn.idle();
		// With no tile picked, the save must not leave the fragment loading or remove any item.
		assertFalse(grid.loading);
		assertEquals(before + 1, StandIn.server.design.items.size());
	}

	static Row named(String name) {
		// Returns the first item with that name, or null if there is none.
		for (Row item : StandIn.server.design.items)
			if (item.get("module_info_name").equals(name))
				return item;
		return null;
	}

	/** Opens Home in edit mode, taps the edit overlay of the tile of that name and the dialog's button. */
	static void edit(MainActivity main, String name, int button) throws Exception {
		TemplateFragment grid = openHome(main);
		int index = 0;
		// A linear search for the visible item with the server item's mhd_id. If the name is
		// missing, named returns null and this line throws.
		while (grid.visibleItems.get(index).mhdId != named(name).getInt("mhd_id"))
			index++;
		main.findViewById(R.id.editItemBtn).performClick();
		// itemViews is indexed like visibleItems, so the same index gives that tile's view.
		ViewGroup tile = grid.itemViews.get(index);
		tile.getChildAt(tile.getChildCount() - 1).performClick(); // the edit overlay
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void renamingATileRenamesItsDeviceNotAnotherTile() throws Exception {
		final MainActivity main = StandIn.main();
		Row kitchen = named("Kitchen RGB light");
		Row hall = named("Hall temperature");
		// kitchen and hall are the server's own list entries, taken before the edit, so the checks
		// below read whatever the rename left in them.
		edit(main, "Kitchen RGB light", R.id.btn_edit_name);
		StandIn.idle();
		((EditText) main.findViewById(R.id.edtNewName)).setText("Worktop light");
		main.findViewById(R.id.change_name).performClick();
		StandIn.await(() -> main.getCurrentFragment() instanceof TemplateFragment);
		// The renamed tile's device takes the new name while the other tile keeps its own.
		assertEquals("Worktop light", kitchen.get("module_info_name"));
		assertEquals("Hall temperature", hall.get("module_info_name"));
	}

	/** The sizes the grid editor offers to reshape the Home tile of that name. */
	static String sizes(MainActivity main, String name) throws Exception {
		edit(main, name, R.id.btn_edit_shape);
		// The list's rows are read through MoviesTest.rows, which gives the bracketed form
		// compared below.
		return MoviesTest.rows(StandIn.list(main, R.id.moduledimensionlistView), R.id.moduleTextView).toString();
	}

	@Test
	public void aDeviceTileAndAWeatherTileAreOfferedTheSizesOfTheirKind() throws Exception {
		MainActivity main = StandIn.main();
		// MainDemoActivity's table, by the device's category type: a dimmer (6) and a weather module
		assertEquals("[3 X 1 squares, 2 X 1 squares, 1 X 1 square]", sizes(main, "Dining dimmer"));
		assertEquals("[5 X 1 squares, 4 X 1 squares, 3 X 1 squares, 2 X 1 squares]", sizes(main, "Athens"));
	}
}
