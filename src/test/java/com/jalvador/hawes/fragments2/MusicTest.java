/*
 * Covers music from the media hub. openMusic starts the activity, optionally switches the engine
 * by name, and returns the music chooser dialog. openAlbums, openAlbum, addSong, openPlaylist and
 * playlistSongs each move one screen further and wait for that screen's adapter. A song played on
 * an engine is checked against its player and playlist state. A song played in a room is checked
 * against the room's queue. Playing locally must start an outside player on an engine file address
 * that answers a GET. A new playlist is filled, reordered by dragging, saved and trimmed.
 */
package com.jalvador.hawes.fragments2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.StandIn;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.stub.KodiEngine;
import com.jalvador.hawes.stub.Row;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Music from the media hub: albums and an album's songs, playing a song on an engine or a room,
 * and a new playlist that is filled, reordered and saved.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	/**
	 * Set by openMusic; every helper after it reads the current fragment and views through this
	 * activity.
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

	/** Opens the hub, picks the engine of that name (null keeps "Local") and opens the music chooser. */
	Dialog openMusic(String engine) throws Exception {
		main = StandIn.main();
		main.findViewById(R.id.iv_Footer_Media).performClick();
		// selectedEngine must be set before the engine is switched, because the default engine
		// loads asynchronously.
		StandIn.await(() -> main.getCurrentFragment() instanceof MainMediaFragment
				&& ((MainMediaFragment) main.getCurrentFragment()).selectedEngine != null
				&& main.findViewById(R.id.server_present).getVisibility() == View.VISIBLE);
		if (engine != null) {
			// remoteimage opens the engine picker; every row whose name matches gets its view1
			// clicked.
			main.findViewById(R.id.remoteimage).performClick();
			ListView engines = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lstItems);
			for (int i = 0; i < engines.getAdapter().getCount(); i++) {
				View row = engines.getAdapter().getView(i, null, engines);
				if (((TextView) row.findViewById(R.id.engineTextView)).getText().toString().equals(engine))
					row.findViewById(R.id.view1).performClick();
			}
			// The footer label confirms that the choice took effect before the chooser is opened.
			assertEquals("playing on: " + engine, ((TextView) main.findViewById(R.id.txt_selectengine)).getText().toString());
		}
		main.findViewById(R.id.rl_Music).performClick();
		// The music tile's dialog is the latest one and is returned to the caller.
		return ShadowDialog.getLatestDialog();
	}

	/** From the music chooser to the album list. */
	GridView openAlbums(Dialog chooser) throws Exception {
		// The idle runs the switch to the album screen so that gridview exists; the await then
		// waits for its adapter.
		chooser.findViewById(R.id.btn_Album).performClick();
		StandIn.idle();
		final GridView albums = (GridView) main.findViewById(R.id.gridview);
		StandIn.await(() -> albums.getAdapter() != null);
		return albums;
	}

	/** From the album list to the album's song list. */
	ListView openAlbum(GridView albums, String album) throws Exception {
		// Cells are built fresh from the adapter, and every cell with a matching label is clicked.
		for (int i = 0; i < albums.getAdapter().getCount(); i++) {
			View cell = albums.getAdapter().getView(i, null, albums);
			if (((TextView) cell.findViewById(R.id.label)).getText().toString().equals(album))
				cell.performClick();
		}
		StandIn.idle();
		// The song list lives on the album screen that the click opened, so it is looked up only
		// after the idle.
		final ListView songs = (ListView) main.findViewById(R.id.mlsongslistView);
		StandIn.await(() -> songs.getAdapter() != null);
		return songs;
	}

	@Test
	public void albumsListAndAnAlbumsSongs() throws Exception {
		GridView albums = openAlbums(openMusic(null));
		// Two albums are expected, with "City Lines" at index 1; "Morning Light" is then opened by
		// name.
		assertEquals(2, albums.getAdapter().getCount());
		assertEquals("City Lines", ((TextView) albums.getAdapter().getView(1, null, albums).findViewById(R.id.label)).getText().toString());
		ListView songs = openAlbum(albums, "Morning Light");
		assertEquals("[Sunrise, Coffee Steam, Open Window]", MoviesTest.rows(songs, R.id.songinfoTxt).toString());
		assertEquals("Morning Light", ((TextView) main.findViewById(R.id.media_title)).getText().toString());
	}

	@Test
	public void aSongPlayedOnAnEngineReachesIt() throws Exception {
		ListView songs = openAlbum(openAlbums(openMusic("Living Room Kodi")), "City Lines");
		MoviesTest.clickRow(songs, "Rush Hour", R.id.songinfoTxt);
		final KodiEngine engine = StandIn.server.engine;
		// The engine receives the play request off the main thread, so its player state is polled.
		StandIn.await(() -> engine.players[0].item != null);
		assertEquals("Rush Hour", engine.players[0].item.path("title").asText());
		// Position 2 in a four-item playlist shows that the whole album was queued and play
		// started at "Rush Hour", the clicked song's index.
		assertEquals(2, engine.players[0].position);
		assertEquals(4, engine.playlists.get(0).size());
	}

	@Test
	public void aSongPlayedInARoomReachesItByName() throws Exception {
		ListView songs = openAlbum(openAlbums(openMusic("Kitchen Sonos")), "Morning Light");
		MoviesTest.clickRow(songs, "Coffee Steam", R.id.songinfoTxt);
		// The room is keyed by the lower-cased engine name "kitchen sonos", and its state is
		// polled until it is "PLAYING".
		StandIn.await(() -> StandIn.server.media.rooms.containsKey("kitchen sonos")
				&& StandIn.server.media.rooms.get("kitchen sonos").state.equals("PLAYING"));
		// The queue entry at index 1 and the room index 1 both point at "Coffee Steam", so the
		// full album was queued and play started at the clicked song.
		assertEquals("Coffee Steam", StandIn.server.media.rooms.get("kitchen sonos").queue.get(1).get("title"));
		assertEquals(1, StandIn.server.media.rooms.get("kitchen sonos").index);
	}

	/** Taps the add button of the album's song row, then the playlist of that name in the chooser that opens. */
	void addSong(String title, String playlist) throws Exception {
		// Looked up again on each call, because after the first addSong the album screen has been
		// left and returned to.
		final ListView songs = (ListView) main.findViewById(R.id.mlsongslistView);
		StandIn.await(() -> songs.getAdapter() != null);
		for (int i = 0; i < songs.getAdapter().getCount(); i++) {
			View row = songs.getAdapter().getView(i, null, songs);
			if (((TextView) row.findViewById(R.id.songinfoTxt)).getText().toString().equals(title))
				row.findViewById(R.id.add_to_playlist).performClick();
		}
		StandIn.idle();
		// The add button opens a PlaylistsFragment as a chooser; picking a playlist there leads to
		// MediaSongsFragment, which is awaited before returning.
		final PlaylistsFragment chooser = (PlaylistsFragment) main.getCurrentFragment();
		StandIn.await(() -> chooser.adapter != null);
		openPlaylist(chooser, playlist);
		StandIn.await(() -> main.getCurrentFragment() instanceof MediaSongsFragment);
	}

	/** Taps the surface of the playlist's row (a swipe row). */
	static void openPlaylist(PlaylistsFragment playlists, String name) {
		// Each row is rebuilt from the adapter, and view1 on every row whose name matches is
		// clicked.
		ListView list = playlists.playlistView;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.plnameTextView)).getText().toString().equals(name))
				row.findViewById(R.id.view1).performClick();
		}
		StandIn.idle();
	}

	/** From the music chooser to the songs of the playlist of that name. */
	SongsFragment playlistSongs(MediaDevice engine, String name) throws Exception {
		// Opens the chooser through the activity for that engine, so it works from any screen.
		main.openMusic(engine);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_playlist).performClick();
		StandIn.idle();
		final PlaylistsFragment lists = (PlaylistsFragment) main.getCurrentFragment();
		StandIn.await(() -> lists.adapter != null);
		openPlaylist(lists, name);
		// Cast straight after the idle in openPlaylist, since the playlist screen is expected to
		// be current by then.
		final SongsFragment playlist = (SongsFragment) main.getCurrentFragment();
		StandIn.await(() -> playlist.songAdapter != null);
		return playlist;
	}

	@Test
	public void aNewPlaylistGetsTwoSongsReorderedAndSaved() throws Exception {
		Dialog chooser = openMusic(null);
		// Captured so the later main.openMusic calls use the same engine that the hub selected.
		final MediaDevice engine = ((MainMediaFragment) main.getCurrentFragment()).selectedEngine;
		chooser.findViewById(R.id.btn_playlist).performClick();
		StandIn.idle();
		final PlaylistsFragment playlists = (PlaylistsFragment) main.getCurrentFragment();
		StandIn.await(() -> playlists.adapter != null);
		((EditText) main.findViewById(R.id.edtplName)).setText("Road Trip");
		main.findViewById(R.id.addbtn).performClick();
		// The count rising to 2 shows that "Road Trip" was added next to the one existing
		// playlist.
		StandIn.await(() -> playlists.adapter.getCount() == 2);

		// Reopens the music chooser for the albums; both songs come from "City Lines".
		main.openMusic(engine);
		openAlbum(openAlbums(ShadowDialog.getLatestDialog()), "City Lines");
		addSong("Line Four", "Road Trip");
		addSong("Last Stop", "Road Trip");

		final SongsFragment playlist = playlistSongs(engine, "Road Trip");
		assertEquals("[Line Four, Last Stop]", MoviesTest.rows(playlist.listView, R.id.songinfoTxt).toString());

		main.onMenuSelected(R.id.action_edit);
		StandIn.idle();
		// The first two rows are taken before editing starts, and their tops give the touch
		// coordinates.
		View first = playlist.editListView.getChildAt(0);
		View second = playlist.editListView.getChildAt(1);
		// Press 10 px inside the first row, move 30 px to start the drag, then move to 20 px
		// inside the second row and release there. "Line Four" should end up below "Last Stop".
		StandIn.touch(playlist.editListView, MotionEvent.ACTION_DOWN, 10, first.getTop() + 10);
		StandIn.touch(playlist.editListView, MotionEvent.ACTION_MOVE, 10, first.getTop() + 40);
		StandIn.touch(playlist.editListView, MotionEvent.ACTION_MOVE, 10, second.getTop() + 20);
		StandIn.touch(playlist.editListView, MotionEvent.ACTION_UP, 10, second.getTop() + 20);
		main.onMenuSelected(R.id.action_save);
		// Saving is asynchronous, so the await needs edit mode closed and the rebuilt adapter to
		// start with "Last Stop".
		StandIn.await(() -> !playlist.editing && playlist.songAdapter != null && "Last Stop".equals(playlist.songAdapter.getItem(0).title));
		assertEquals("[Last Stop, Line Four]", MoviesTest.rows(playlist.listView, R.id.songinfoTxt).toString());
		List<String> saved = new ArrayList<String>();
		// Only rows with playlist_id 2 are collected, in the server's stored order, which must
		// match the new order.
		for (Row item : StandIn.server.media.playlistItems)
			if (item.getInt("playlist_id") == 2)
				saved.add(item.get("media_title"));
		assertEquals("[Last Stop, Line Four]", saved.toString());

		// The remove cell of a row takes the song out.
		playlist.listView.getAdapter().getView(1, null, playlist.listView).findViewById(R.id.rl_Remove_Cell).performClick();
		StandIn.await(() -> playlist.songAdapter.getCount() == 1);
		assertEquals("[Last Stop]", MoviesTest.rows(playlist.listView, R.id.songinfoTxt).toString());
	}

	/** The address the player chooser was started on; a GET on it must return the song's file from the engine. */
	void assertPlaysSunrise() throws Exception {
		// getNextStartedActivity takes the next started intent, so each call checks a new start.
		// The started intent wraps the VIEW intent in EXTRA_INTENT, as a chooser does.
		Intent view = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The file path follows /vfs/ on the engine's address, with each slash encoded as %2F.
		assertEquals(StandIn.server.engine.url() + "/vfs/%2Fmedia%2Fmusic%2Fana_soler%2Fmorning_light%2F1_sunrise.mp3", view.getDataString());
		HttpURLConnection http = (HttpURLConnection) new URL(view.getDataString()).openConnection();
		assertEquals(200, http.getResponseCode());
		// The "\\A" delimiter makes next() return the whole response body as one token.
		assertEquals("stand-in media /media/music/ana_soler/morning_light/1_sunrise.mp3", new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	@Test
	public void aSongPlayedLocallyFromSongsOrAPlaylistOpensTheEnginesFile() throws Exception {
		Dialog chooser = openMusic(null);
		final MediaDevice engine = ((MainMediaFragment) main.getCurrentFragment()).selectedEngine;
		chooser.findViewById(R.id.btn_Songs).performClick();
		StandIn.idle();
		// The songs screen's list is taken from mllistView, and "Sunrise" is played from there.
		MoviesTest.clickRow(StandIn.list(main, R.id.mllistView), "Sunrise", R.id.songinfoTxt);
		assertPlaysSunrise();

		SongsFragment playlist = playlistSongs(engine, "Favourites");
		// The row's text view is clicked, not the whole row; this must also start the same engine
		// file.
		StandIn.row(playlist.listView, R.id.songinfoTxt, "Sunrise").findViewById(R.id.songinfoTxt).performClick();
		assertPlaysSunrise();
	}
}
