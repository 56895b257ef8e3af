/*
 * Robolectric tests that tap the dashboard's tiles in MainActivity and check the result in
 * StandIn.server's state, in the intents the activity starts, or in the views. Tiles are found by
 * their item's infoName anywhere in the window. Device tiles are ItemViews whose card is filled in
 * later, so tile waits for both and card returns that card.
 */
package com.jalvador.hawes.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.PasscodeActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.StandIn;
import com.jalvador.hawes.fragments2.SensorHistoryFragment;
import com.jalvador.hawes.fragments2.WeatherDetailsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The dashboard's cards against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
	MainActivity main;

	@Before
	public void start() throws Exception {
		StandIn.start();
		main = StandIn.main();
	}

	@After
	public void stop() {
		StandIn.stop();
	}

	/**
	 * Returns the first tile in the view tree whose item has that infoName, or null, which keeps
	 * the wait in tile going.
	 */
	static GridItemView find(View view, String name) {
		for (GridItemView tile : StandIn.all(view, GridItemView.class))
			if (name.equals(tile.item.infoName))
				return tile;
		return null;
	}

	/** The tile of that name once its tab has loaded it (and, for a device, its card). */
	GridItemView tile(final String name) throws Exception {
		StandIn.await(() -> {
			GridItemView tile = find(main.getWindow().getDecorView(), name);
			return tile != null && (!(tile instanceof ItemView) || ((ItemView) tile).itemView != null);
		});
		// Searches again because the value found inside the wait cannot be passed out of it.
		return find(main.getWindow().getDecorView(), name);
	}

	BaseItemView card(String name) throws Exception {
		return (BaseItemView) ((ItemView) tile(name)).itemView;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * The value the server holds for a device, which changes once a command has arrived.
	 */
	static String deviceValue(int id) {
		return StandIn.server.home.device(id).get("device_currentvalue");
	}

	@Test
	public void aSwitchCardTurnsItsDeviceOn() throws Exception {
		// Child 0 of a card is the part that takes the tap.
		card("Living room light").getChildAt(0).performClick();
		StandIn.await(() -> deviceValue(1).equals("ON"));
	}

	@Test
	public void aDimmerCardSetsALevel() throws Exception {
		SeekBar bar = (SeekBar) card("Dining dimmer").findViewById(R.id.seekBar);
		bar.setProgress(65);
		// Calls the bar's own listener as the end of a drag would, then waits for device 2 to hold
		// the new level.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		StandIn.await(() -> deviceValue(2).equals("65"));
	}

	@Test
	public void aProtectedDeviceAsksForThePasscode() throws Exception {
		card("Front door").getChildAt(0).performClick();
		// The protected device is not switched. The tap starts PasscodeActivity with the command
		// and the expected passcode, and device 4 stays OFF.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PasscodeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("door", intent.getStringExtra(PasscodeActivity.EXTRA_CASE));
		assertEquals("2/1/1", intent.getStringExtra(PasscodeActivity.EXTRA_DEVICE_CODE));
		assertEquals("ON", intent.getStringExtra(PasscodeActivity.EXTRA_COMMAND));
		assertEquals("1234", intent.getStringExtra(PasscodeActivity.EXTRA_PASSCODE));
		assertEquals("MAINACTIVITY", intent.getStringExtra(PasscodeActivity.EXTRA_CONTEXT));
		assertEquals("OFF", deviceValue(4));
	}

	@Test
	public void aSceneCardRunsItsScene() throws Exception {
		((ViewGroup) tile("Good morning").contentView).getChildAt(0).performClick();
		// Besides recording scene 1 as run, the server must show the scene's effect by setting
		// device 5 to UP.
		StandIn.await(() -> StandIn.server.home.scenesRun.contains(1));
		assertEquals("UP", deviceValue(5));
	}

	@Test
	public void theInfoCardsShowTheStandInsValues() throws Exception {
		final GridItemView weather = tile("Athens");
		StandIn.await(() -> text(weather, R.id.day0_temp).endsWith("°C"));
		WeatherView forecast = (WeatherView) weather;
		assertEquals(forecast.forecast.items.get(0).amountText + "°C", text(weather, R.id.day0_temp));
		assertEquals("Athens", text(weather, R.id.location_desc));
		// The first day's icon must come from a resource named w plus that day's label; 0 would
		// mean the drawable was not built from a resource.
		int icon = shadowOf(((ImageView) weather.findViewById(R.id.weather_image0)).getDrawable()).getCreatedFromResId();
		assertNotEquals(0, icon);
		assertEquals("w" + forecast.forecast.items.get(0).label, main.getResources().getResourceEntryName(icon));

		final GridItemView stock = tile("Dow Jones");
		StandIn.await(() -> text(stock, R.id.stockview_value).equals("38996.39"));
		assertEquals("0.35%", text(stock, R.id.stockchangeview));

		((ViewGroup) tile("Plumber").contentView).getChildAt(0).performClick();
		// The contact tile dials its number through a tel: data string.
		assertEquals("tel:555-0101", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void theWeatherCardOpensItsDetails() throws Exception {
		((ViewGroup) tile("Athens").contentView).getChildAt(0).performClick();
		StandIn.await(() -> main.getCurrentFragment() instanceof WeatherDetailsFragment);
		final View screen = main.getCurrentFragment().getView();
		StandIn.await(() -> text(screen, R.id.day_temp).endsWith("°C"));
		assertEquals("Athens", text(screen, R.id.cityname));
		assertTrue(text(screen, R.id.day5_cloudwinddesc).contains(" and "));

		// Opened again, the cached forecast shows without the spinner.
		main.onBackPressed();
		StandIn.idle();
		((ViewGroup) tile("Athens").contentView).getChildAt(0).performClick();
		StandIn.idle();
		assertEquals("Athens", text(main.getCurrentFragment().getView(), R.id.cityname));
		assertEquals(View.GONE, main.getCurrentFragment().getView().findViewById(R.id.loadingWeatherDetails).getVisibility());
	}

	@Test
	public void aSensorCardWithUnreadAlertsOpensThem() throws Exception {
		card("Hall motion").getChildAt(0).performClick();
		StandIn.await(() -> main.getCurrentFragment() instanceof SensorHistoryFragment);
		// Opening the history must also set the second notification's sn_status to 1 on the
		// server.
		StandIn.await(() -> StandIn.server.info.notifications.get(1).is("sn_status", 1));
	}

	@Test
	public void aShortcutCardOpensItsApp() throws Exception {
		GridItemView shortcut = tile("Facebook");
		((ViewGroup) shortcut.contentView).getChildAt(0).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=com.facebook.katana", intent.getDataString());
	}

	@Test
	public void theMediaCardShowsWhatItsEngineIsPlaying() throws Exception {
		final GridItemView media = tile("Living Room Kodi");
		StandIn.server.engine.openFile("/media/movies/glass_garden.mkv", 0);
		// idleFor moves the main looper's clock on by 200 ms, so work posted with a delay runs;
		// idle alone would leave it waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		StandIn.await(() -> text(media, R.id.media_title).equals("Glass Garden"));
	}
}
