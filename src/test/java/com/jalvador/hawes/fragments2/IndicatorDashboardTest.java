/*
 * Opens the indicator dashboard from the footer before each test and checks the device list, a
 * binary sensor's history and the month charts that are built from StandIn's server readings.
 * Setup clicks the footer's more button and then the dashboard entry, idling after each click so
 * that the fragment change has run. row builds list rows through the adapter for reading text and
 * clicking. assertChart waits for the month label and the chart, checks the item count, and lays
 * the chart out so that its first bar holds a bitmap.
 */
package com.jalvador.hawes.fragments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.StandIn;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.stub.Row;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class IndicatorDashboardTest {
	MainActivity main;

	@Before
	public void start() throws Exception {
		StandIn.start();
		main = StandIn.main();
		main.findViewById(R.id.iv_Footer_More).performClick();
		StandIn.idle();
		main.findViewById(R.id.ll_dashboard).performClick();
		StandIn.idle();
	}

	@After
	public void stop() {
		StandIn.stop();
	}

	ListView list(int id) throws Exception {
		return StandIn.list(main, id);
	}

	String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void theDashboardListsTheIndicatorDevicesWithTheirValuesAndABinarySensorsHistory() throws Exception {
		assertTrue(main.getCurrentFragment() instanceof DashboardFragment);
		ListView devices = list(R.id.dblistView);
		assertEquals(2, devices.getAdapter().getCount());
		assertEquals("Hall temperature", text(row(devices, 0), R.id.nameTextView));
		// String.format uses the default locale, so the expected decimal separator follows the
		// machine the test runs on.
		assertEquals(String.format("%.1f", 21.5), text(row(devices, 0), R.id.valueTextView));
		assertEquals("C", text(row(devices, 0), R.id.unitTextView));
		assertEquals("Hall motion", text(row(devices, 1), R.id.nameTextView));
		// A binary sensor shows a word in its value column rather than a number.
		assertEquals("A-OK", text(row(devices, 1), R.id.valueTextView)); // no motion now

		row(devices, 1).findViewById(R.id.view1).performClick();
		StandIn.idle();
		assertTrue(main.getCurrentFragment() instanceof DashboardHistoryFragment);
		ListView history = list(R.id.dbhlistView);
		// The history holds at least 28 rows, and the last one is a motion event in either state.
		assertTrue(history.getAdapter().getCount() >= 28);
		String last = text(row(history, history.getAdapter().getCount() - 1), R.id.valueTextView);
		assertTrue(last, last.equals("Motion detected!") || last.equals("Motion stopped"));
	}

	/** Readings the stand-in holds for the hall thermometer in a month. */
	int readings(int year, int month) {
		int count = 0;
		for (Row reading : StandIn.server.info.readings)
			if (reading.is("device", "3/1/1") && reading.getInt("YEARTime") == year && reading.getInt("MONTHTime") == month)
				count++;
		return count;
	}

	void assertChart(String month, int count) throws Exception {
		final RecyclerView chart = (RecyclerView) main.findViewById(R.id.recyclerView);
		final TextView label = (TextView) main.findViewById(R.id.monthlabel);
		// Waits until the label ends with the month and the chart is visible, because a tapped
		// month loads later.
		StandIn.await(() -> label.getText().toString().endsWith(month) && chart.getVisibility() == View.VISIBLE);
		assertEquals("Hall temperature for " + month, label.getText().toString());
		// The chart has one item for each reading of that month.
		assertEquals(count, chart.getAdapter().getItemCount());
		// Measuring and laying out the chart creates its children, without which getChildAt(0)
		// would be null.
		chart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 480, 400);
		ImageView bar = (ImageView) chart.getChildAt(0).findViewById(R.id.hourValue);
		assertNotNull(((BitmapDrawable) bar.getDrawable()).getBitmap());
	}

	@Test
	public void aDevicesMonthChartShowsTheReadingsOfThatMonthAndAnotherMonthLoadsOnATap() throws Exception {
		row(list(R.id.dblistView), 0).findViewById(R.id.view1).performClick();
		StandIn.idle();
		assertTrue(main.getCurrentFragment() instanceof DashboardDetailFragment);
		ListView months = list(R.id.DBvalueslistView);
		assertTrue(months.getAdapter().getCount() >= 4);
		// The English month names are indexed from 0, so a MONTHTime of 5 gives names[4], which is
		// May.
		String[] names = new DateFormatSymbols(Locale.ENGLISH).getMonths();
		Row first = StandIn.server.info.readings.get(0);
		// The first month listed is the month of the server's first reading.
		String firstMonth = names[first.getInt("MONTHTime") - 1] + " " + first.get("YEARTime");
		assertEquals(firstMonth, text(row(months, 0), R.id.nameTextView));
		assertChart(firstMonth, readings(first.getInt("YEARTime"), first.getInt("MONTHTime")));

		View other = row(months, 2);
		// Row names have the form "Month Year", so splitting on the space gives the month name and
		// then the year.
		String[] month = text(other, R.id.nameTextView).split(" ");
		other.findViewById(R.id.view1).performClick();
		// indexOf gives a 0-based month, and adding 1 turns it back into a MONTHTime value.
		assertChart(month[0] + " " + month[1], readings(Integer.parseInt(month[1]), Arrays.asList(names).indexOf(month[0]) + 1));
	}

	@Test
	public void backFromAChartOpenedInTheDashboardReturnsToTheDashboardAfterACardOpenedOne() throws Exception {
		Device thermometer = (Device) list(R.id.dblistView).getAdapter().getItem(0);
		// A chart opened first from a card puts other screens in the history, and a chart opened
		// later from the dashboard must still go back to the dashboard.
		main.openSensorDetails(thermometer);
		StandIn.idle();
		main.findViewById(R.id.iv_Footer_More).performClick();
		StandIn.idle();
		main.findViewById(R.id.ll_dashboard).performClick();
		StandIn.idle();
		row(list(R.id.dblistView), 0).findViewById(R.id.view1).performClick();
		StandIn.idle();
		assertTrue(main.getCurrentFragment() instanceof DashboardDetailFragment);
		// The back handler is called directly with a null view rather than through a click.
		main.BackBut_Clicked(null);
		StandIn.idle();
		assertTrue(main.getCurrentFragment() instanceof DashboardFragment);
	}
}
