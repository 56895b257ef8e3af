/*
 * Opens the weather card's details, goes to the city picker, types a city, picks the single match
 * and adds it. It then checks that the server's design rows and the details screen both carry the
 * new city name. StandIn.start and StandIn.stop bracket the test. Each step waits on StandIn.await
 * or StandIn.idle before touching views that the previous step creates.
 */
package com.jalvador.hawes.fragments2;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.StandIn;
import com.jalvador.hawes.stub.Row;
import com.jalvador.hawes.view.WeatherView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The info modules' settings.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoModulesTest {
	@Before
	public void start() throws Exception {
		StandIn.start();
	}

	@After
	public void stop() {
		StandIn.stop();
	}

	@Test
	public void aWeatherModulesCityIsSaved() throws Exception {
		final MainActivity main = StandIn.main();
		final View root = main.getWindow().getDecorView();
		// The weather card appears asynchronously, so the lookup is polled until it finds one
		// before openDetails is called on it.
		StandIn.await(() -> StandIn.find(root, WeatherView.class) != null);
		StandIn.find(root, WeatherView.class).openDetails();
		StandIn.idle();
		main.onMenuSelected(R.id.action_cities);
		StandIn.idle();
		((EditText) main.findViewById(R.id.edtCity)).setText("Paris");
		final ListView cities = (ListView) main.findViewById(R.id.wclistView);
		// Waiting for both the adapter count and the child count to reach one means the row is
		// laid out, so getChildAt(0) below returns it.
		StandIn.await(() -> cities.getAdapter().getCount() == 1 && cities.getChildCount() == 1);
		cities.getChildAt(0).performClick(); // Europe/Paris
		main.onMenuSelected(R.id.action_add);
		StandIn.await(() -> main.getCurrentFragment() instanceof WeatherDetailsFragment);
		Row weather = null;
		// Every design row is scanned and the last one with module_type_id 6 is kept.
		for (Row item : StandIn.server.design.items)
			if (item.getInt("module_type_id") == 6)
				weather = item;
		assertEquals("Paris", weather.get("module_info_name"));
		assertEquals("Paris", ((TextView) main.findViewById(R.id.cityname)).getText().toString());
	}
}
