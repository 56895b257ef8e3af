/*
 * Drives the media hub and its movie screens from the Media footer against StandIn.server.engine.
 * openHub starts the activity and waits for the hub to load. chooseMovies opens the movie chooser
 * and presses one of its buttons. rows and clickRow read and tap adapter rows by text, and
 * MusicTest reuses them as well. The tests cover paging, genre and year filters, favourites,
 * search and playing a movie. Playing a movie is checked on the engine's recorded calls and player
 * state, not on the screen.
 */
package com.jalvador.hawes.fragments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The media hub and the movie screens, driven from the Media footer against the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest {
	/**
	 * Assigned in openHub rather than in start, so a test can set engine options such as pageSize
	 * before the activity starts.
	 */
	MainActivity main;

	@Before
	public void start() throws Exception {
		StandIn.start();
	}

	@After
	public void stop() {
		StandIn.stop();
	}

	/** Opens the hub from the footer and waits for its engines and media servers. */
	MainMediaFragment openHub() throws Exception {
		// Any change to StandIn.server made before this call is in place when the activity first
		// loads.
		main = StandIn.main();
		main.findViewById(R.id.iv_Footer_Media).performClick();
		// Both the engines and server_present being VISIBLE are required, so the engine lookup and
		// the media-server lookup have both answered.
		StandIn.await(() -> main.getCurrentFragment() instanceof MainMediaFragment
				&& ((MainMediaFragment) main.getCurrentFragment()).engines != null
				&& main.findViewById(R.id.server_present).getVisibility() == View.VISIBLE);
		return (MainMediaFragment) main.getCurrentFragment();
	}

	/** The movie chooser (from the hub's movies, or the app's own call on other screens), then one of its buttons. */
	void chooseMovies(int button) {
		// The hub opens the chooser through its rl_Movies tile; on any other screen,
		// showMoviesDialog is called directly.
		if (main.getCurrentFragment() instanceof MainMediaFragment)
			main.findViewById(R.id.rl_Movies).performClick();
		else
			main.showMoviesDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(button).performClick();
		// The idle lets the screen change started by the button run before the caller looks up its
		// views.
		StandIn.idle();
	}

	/**
	 * Passing a null convertView builds a fresh row for each position, so the texts come back in
	 * adapter order even for rows that are not on screen.
	 */
	static List<String> rows(ListView list, int textId) {
		ArrayList<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		return texts;
	}

	/**
	 * Only the first matching row is clicked, followed by an idle; if no row matches, the
	 * AssertionError names the missing text.
	 */
	static void clickRow(ListView list, String text, int textId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(textId)).getText().toString().equals(text)) {
				row.performClick();
				StandIn.idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void hubOpensTheMovieChooser() throws Exception {
		openHub();
		main.findViewById(R.id.rl_Movies).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.btn_all_movies) != null && dialog.findViewById(R.id.btn_Genre) != null);
	}

	@Test
	public void movieListPagesThroughTheLibraryAndAGenreAndAYearFilterIt() throws Exception {
		// With pages of two, five movies arrive in three pages (2, 2, 1), so the count of 5 below
		// shows that every page was fetched.
		StandIn.server.engine.pageSize = 2;
		openHub();
		chooseMovies(R.id.btn_all_movies);
		StandIn.await(() -> main.songItems != null);
		ListView list = (ListView) main.findViewById(R.id.movieslistView);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("The Long Harbour", rows(list, R.id.title).get(0));

		chooseMovies(R.id.btn_Genre);
		final ListView genres = (ListView) main.findViewById(R.id.genreslistView);
		// The genre list loads asynchronously; five genres are expected before "Comedy" is looked
		// for.
		StandIn.await(() -> genres.getAdapter() != null && genres.getAdapter().getCount() == 5);
		clickRow(genres, "Comedy", R.id.genreTextView);
		final ListView byGenre = (ListView) main.findViewById(R.id.moviesgenrelistView);
		StandIn.await(() -> byGenre.getAdapter() != null && byGenre.getAdapter().getCount() > 0);
		assertEquals(2, byGenre.getAdapter().getCount());
		assertEquals("[Seven Small Rooms, A Quiet Summer]", rows(byGenre, R.id.title).toString());

		chooseMovies(R.id.btn_years);
		ListView years = (ListView) main.findViewById(R.id.yearslistView);
		clickRow(years, "2015", R.id.genreTextView);
		// A year pick opens the same GenreMoviesFragment and list id as a genre pick, so
		// moviesgenrelistView is looked up again.
		assertTrue(main.getCurrentFragment() instanceof GenreMoviesFragment);
		final ListView byYear = (ListView) main.findViewById(R.id.moviesgenrelistView);
		StandIn.await(() -> byYear.getAdapter() != null && byYear.getAdapter().getCount() > 0);
		assertEquals("[Night Train North, Seven Small Rooms]", rows(byYear, R.id.title).toString());
	}

	/** The heart on the row of that title. */
	static void tapHeart(ListView list, String title) {
		// Every row with that title gets its heart clicked, not just the first one, and each row
		// view is built fresh from the adapter.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(title))
				row.findViewById(R.id.favoriteBtn).performClick();
		}
	}

	@Test
	public void aFavouriteIsListedUntilItsHeartIsTappedThere() throws Exception {
		openHub();
		chooseMovies(R.id.btn_all_movies);
		StandIn.await(() -> main.songItems != null);
		tapHeart((ListView) main.findViewById(R.id.movieslistView), "Glass Garden");
		// The favourites entry reuses movieslistView, so the list is looked up again after the
		// chooser closes.
		chooseMovies(R.id.btn_favorite_movies);
		ListView favourites = (ListView) main.findViewById(R.id.movieslistView);
		assertEquals("[Glass Garden]", rows(favourites, R.id.title).toString());
		tapHeart(favourites, "Glass Garden");
		// Untapping the heart on the favourites list drops the row straight away, which leaves the
		// empty view shown.
		assertEquals(0, favourites.getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.emptyview).getVisibility());
	}

	@Test
	public void searchFindsAMovieByTitle() throws Exception {
		openHub();
		chooseMovies(R.id.btn_search_movies);
		((EditText) main.findViewById(R.id.edtSearch)).setText("garden");
		main.findViewById(R.id.searchBtn).performClick();
		final ListView list = (ListView) main.findViewById(R.id.movieslistView);
		// The search answer arrives asynchronously, so only a non-null adapter is awaited before
		// its rows are read.
		StandIn.await(() -> list.getAdapter() != null);
		assertEquals("[Glass Garden]", rows(list, R.id.title).toString());
	}

	@Test
	public void playingAMovieOpensItsFileOnTheEngine() throws Exception {
		openHub();
		chooseMovies(R.id.btn_all_movies);
		StandIn.await(() -> main.songItems != null);
		clickRow((ListView) main.findViewById(R.id.movieslistView), "Glass Garden", R.id.title);
		final MovieDetailFragment detail = (MovieDetailFragment) main.getCurrentFragment();
		assertEquals("Glass Garden", ((TextView) main.findViewById(R.id.media_title)).getText().toString());
		// The play button is pressed only after playableItems has loaded, because it needs them.
		StandIn.await(() -> detail.playableItems != null);
		main.findViewById(R.id.fab).performClick();
		// The engine picker is the latest AlertDialog; its first row must be "Living Room Kodi",
		// and its view1 is the tap target.
		ListView engines = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lstItems);
		View row = engines.getAdapter().getView(0, null, engines);
		assertEquals("Living Room Kodi", ((TextView) row.findViewById(R.id.engineTextView)).getText().toString());
		row.findViewById(R.id.view1).performClick();
		// The engine is polled without running the main looper: the reply then opens the remote
		// control screen, which is another job's.
		final KodiEngine engine = StandIn.server.engine;
		// Polls at 10 ms up to 500 times, about five seconds, for players[1] to receive an item.
		for (int i = 0; i < 500 && engine.players[1].item == null; i++)
			Thread.sleep(10);
		// If the poll runs out, item is still null; this check then shows first whether
		// Player.Open was sent at all.
		assertTrue(engine.received.contains("Player.Open"));
		assertEquals("/media/movies/glass_garden.mkv", engine.players[1].item.path("file").asText());
	}
}
