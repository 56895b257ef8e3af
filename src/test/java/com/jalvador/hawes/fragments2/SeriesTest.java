/*
 * Follows the media tab from its series entry down to playing one episode, comparing each list's
 * titles with MoviesTest's rows and clickRow helpers. The show list is read once main.trackItems
 * is set. The seasons and episodes lists are looked up again under serieslistView each time,
 * because each fragment brings its own list under that id. Playback is checked on the server's
 * KodiEngine and media record instead of on screen.
 */
package com.jalvador.hawes.fragments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.StandIn;
import com.jalvador.hawes.stub.KodiEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * TV shows from the media hub: a show's seasons and a season's episodes list, and an episode
 * plays on the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SeriesTest {
	@Before
	public void start() throws Exception {
		StandIn.start();
	}

	@After
	public void stop() {
		StandIn.stop();
	}

	@Test
	public void aShowsSeasonsAndEpisodesListAndAnEpisodePlays() throws Exception {
		final MainActivity main = StandIn.main();
		main.findViewById(R.id.iv_Footer_Media).performClick();
		// The null check comes first, because server_present is absent until the media fragment's
		// layout is in place.
		StandIn.await(() -> main.findViewById(R.id.server_present) != null
				&& main.findViewById(R.id.server_present).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.rl_Series).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The series tap opens a dialog, and its btn_all_series button lists every show.
		dialog.findViewById(R.id.btn_all_series).performClick();
		StandIn.await(() -> main.trackItems != null);
		final ListView shows = (ListView) main.findViewById(R.id.serieslistView);
		assertEquals("[Home Builders, Station Twelve]", MoviesTest.rows(shows, R.id.title).toString());

		MoviesTest.clickRow(shows, "Home Builders", R.id.title);
		assertTrue(main.getCurrentFragment() instanceof SeriesInfoFragment);
		final ListView seasons = (ListView) main.findViewById(R.id.serieslistView);
		StandIn.await(() -> seasons.getAdapter() != null);
		assertEquals("[Season 1, Season 2]", MoviesTest.rows(seasons, R.id.title).toString());

		MoviesTest.clickRow(seasons, "Season 2", R.id.title);
		final SeriesInfoFragment2 season = (SeriesInfoFragment2) main.getCurrentFragment();
		final ListView episodes = (ListView) main.findViewById(R.id.serieslistView);
		// The wait also covers season.playTargets, so that the episode tap can offer a dialog of
		// play targets.
		StandIn.await(() -> episodes.getAdapter() != null && season.playTargets != null);
		assertEquals("[Part 1, Part 2]", MoviesTest.rows(episodes, R.id.title).toString());

		MoviesTest.clickRow(episodes, "Part 2", R.id.title);
		// Row 0 of the latest alert dialog's target list is the Living Room Kodi engine, and its
		// view1 starts playback there.
		ListView targets = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lstItems);
		View kodi = targets.getAdapter().getView(0, null, targets);
		assertEquals("Living Room Kodi", ((TextView) kodi.findViewById(R.id.engineTextView)).getText().toString());
		kodi.findViewById(R.id.view1).performClick();
		// The engine is polled without running the main looper: the reply opens the remote
		// control screen, which is another job's.
		KodiEngine engine = StandIn.server.engine;
		// Polls at most 500 times, 10 ms apart, which is about five seconds. It stops early once
		// player 1 holds an item and "input 2" has been sent.
		for (int i = 0; i < 500 && (engine.players[1].item == null || !StandIn.server.media.sent.contains("input 2")); i++)
			Thread.sleep(10);
		assertEquals("/media/tv/home_builders/s2e2.mkv", engine.players[1].item.path("file").asText());
		// Asserted again because the loop above can also end by running out of tries.
		assertTrue(StandIn.server.media.sent.contains("input 2"));
	}
}
