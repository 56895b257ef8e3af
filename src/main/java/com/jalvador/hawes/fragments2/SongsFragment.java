/*
 * Shows a playlist's songs, plays them locally or on a media engine, and lets the user drag them
 * into a new order and save it. Two lists share one screen: listView shows songs through
 * SongAdapter, and editListView shows editableSongs, a copy rebuilt by buildSongIds after every
 * load. Requests are told apart by code: 1 loads playlist songs, 2 loads engine songs, 3 carries
 * playback commands, and 4 saves the order and returns the updated songs. songIds holds the
 * comma-joined order that savePlaylist sends, and editing decides which list refreshList fills and
 * which menu items prepareMenu shows.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters2.SongAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.ApiResult;
import com.jalvador.hawes.data.media.MediaObject;
import com.jalvador.hawes.data.media.Playlist;
import com.jalvador.hawes.data.media.MediaCollections.Song;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.dslv.DragSortController;
import com.jalvador.hawes.dslv.DragSortListView;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;

import java.util.ArrayList;

public class SongsFragment extends SignInFragment2 implements RequestListener {

	/**
	 * onViewCreated reads these argument keys without a null check. The arguments must therefore
	 * be present and hold a Playlist, because playlist.id is read at once; engine is dereferenced
	 * later by playSong.
	 */
	public static String KEY_PLAYLIST_SELECTED = "PLAYLISTSELECTED";
	public static String KEY_ENGINE_SELECTED = "ENGINESELECTED";
	public static String KEY_NAVIGATION_MODE = "NAVIGATIONMODE";
	
	ProgressBar loadingIndicator;
	ListView listView;
	SongAdapter songAdapter;
	
	Playlist playlist;
	String songIds;
	ArrayList<MediaObject> songs;
	public boolean loading;
	/**
	 * When true, refreshList fills the drag list and prepareMenu shows Save instead of Edit.
	 */
	public boolean editing = false;
	
	String navigationMode;
	
	//edit mode
	public DragSortListView editListView;
	ArrayAdapter<MediaObject> editAdapter;
	/**
	 * Working copy of songs in the order shown while editing; drops reorder it, and
	 * collectEditedIds turns it into songIds.
	 */
	ArrayList<MediaObject> editableSongs;
	MediaDevice engine;
	static int defaultIndex = -1;
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_songs;
	}
	
	/**
	 * Returns null only for a null result. Otherwise each response item is cast to MediaObject,
	 * which gives an empty list when the response has no items.
	 */
	public ArrayList<MediaObject> extractSongs(ApiResult result) {
		if (result != null) {
			ApiResponse response = result.getResponse();
			ArrayList<MediaObject> apiSongs = new ArrayList<MediaObject>();
			if (response.items != null) {
				for (ValueParser media : response.items) {
					apiSongs.add((MediaObject) media);
				}
			}
			return apiSongs;
		}
		return null;
	}
	
	/**
	 * Converts each MediaObject using its own source; null input gives an empty list.
	 */
	public ArrayList<Song> toSongItems(ArrayList<MediaObject> songs) {
		ArrayList<Song> items = new ArrayList<Song>();
		if (songs != null) {
			for (MediaObject rawSong : songs) {
				items.add(rawSong.toSong(rawSong.source));
			}
		}
		return items;
	}
	
	public void loadPlaylist(int playlistId) {
		showLoading();
		BaseRequest request = ApiRequests.playlistSongs(playlistId);
        RequestTask task = new RequestTask(request, this, 1, true);
        loading = true;
        task.start("");
	}
	
	/**
	 * Uses code 2, which onResult handles exactly like a playlist load.
	 */
	public void loadEngineSongs(int playlistId, int mediaId) {
		showLoading();
		BaseRequest request = ApiRequests.engineSongs(playlistId, mediaId);
        RequestTask task = new RequestTask(request, this, 2, true);
        loading = true;
        task.start("");
	}

	@Override
	public void onViewCreated(Bundle savedInstanceState, View view) {
		loadingIndicator = (ProgressBar) view.findViewById(R.id.loadingSongs);
		listView = (ListView) view.findViewById(R.id.plsongslistView);
		editListView = (DragSortListView) view.findViewById(R.id.edtplsongslistView);
		
		// A new view always starts in the read-only mode.
		editing = false;
		
		playlist = (Playlist) getArguments().getSerializable(SongsFragment.KEY_PLAYLIST_SELECTED);
		engine = (MediaDevice) getArguments().getSerializable(SongsFragment.KEY_ENGINE_SELECTED);
		navigationMode = (String)getArguments().getSerializable(SongsFragment.KEY_NAVIGATION_MODE);
		
		// A request started before the view was recreated keeps the spinner up; otherwise the
		// playlist is fetched with code 1.
		if (loading) {
			showLoading();
		} else {
			loadPlaylist(playlist.id);
		}
	}

	@Override
	public void prepareMenu(Menu menu) {
		MenuItem setItem = menu.findItem(R.id.action_settings);
		setItem.setVisible(false).setEnabled(false);
		MenuItem addItem = menu.findItem(R.id.action_add);
		addItem.setVisible(false).setEnabled(false);
		
		if (editing) {
			menu.findItem(R.id.action_save).setVisible(true).setEnabled(true);
			menu.findItem(R.id.action_edit).setVisible(false).setEnabled(false);
		} else {
			menu.findItem(R.id.action_edit).setVisible(true).setEnabled(true);
			menu.findItem(R.id.action_save).setVisible(false).setEnabled(false);
		}
	}
	
	public void startRequest(BaseRequest request) {
		// useCache is set on the request before it starts, and no spinner is shown for these
		// commands.
		request.useCache = true;
		// results of request code 3 are ignored
		RequestTask task = new RequestTask(request, this, 3, true);
        task.start("");
	}

	@Override
	public void onResult(Object result, int requestCode) {
		if (result != null) {
			// 1: playlist songs, 2: engine songs
			if (requestCode == 1 || requestCode == 2) {
				ApiResult response = (ApiResult) result;
				// On success, the song list, songIds and the editable copy are all rebuilt from
				// the reply before the list is shown.
				if (!response.hasError()) {
					songs = extractSongs(response);
					songIds = buildSongIds();
					refreshList();
					onSignInDone();
				} else {
					onSignInDone();
					if (getActivity() == null) return;
					((MainActivity)getActivity()).showErrorMessage(response.getErrorMessage());
				}
			}
			
			// 4: saved song order
			else if (requestCode == 4) {
				ApiResult response = (ApiResult) result;
				if (!response.hasError()) { //success
					// A successful save leaves edit mode: the drag list is hidden here, and
					// onSignInDone below makes the read-only list visible again.
					editing = false;
					editListView.setVisibility(ListView.GONE);
					// The menu is refreshed only while the fragment is attached.
					if (getActivity() != null) getActivity().invalidateOptionsMenu();
					songs = extractSongs(response);
					songIds = buildSongIds();
					refreshList();
					onSignInDone();
				} else {
					// On a failed save only the spinner is hidden. onSignInDone is not called, so
					// the read-only list stays hidden and the drag list with the user's order
					// remains on screen.
					loading = false;
					loadingIndicator.setVisibility(View.GONE);
					if (getActivity() == null) return;
					((MainActivity)getActivity()).showErrorMessage(response.getErrorMessage());
				}
			}
		}
	}

	@Override
	public int getPaneId() {
		return R.string.emptystring;
	}

	@Override
	public int getContentPaneId() {
		return R.id.songscontentPane;
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	@Override
	public void onError(int requestCode) {
		// Hides the spinner and shows a connection message for every request code, including
		// playback commands sent from startRequest.
		onSignInDone();
		loading = false;
		if (getActivity() == null) return;
		((MainActivity)getActivity()).showMessage(R.string.connectionerror);
	}

	public void showLoading() {
		loading = true;
		// listView is null before onViewCreated, so only the flag is set then.
		if (listView != null) {
			listView.setVisibility(View.INVISIBLE);
			loadingIndicator.setVisibility(View.VISIBLE);
		}
	}

	public void enterEditMode() {
		editing = true;
		refreshList();
	}

	@Override
	public void onSignInDone() {
		loading = false;
		if (listView != null) {
			listView.setVisibility(ListView.VISIBLE);
			loadingIndicator.setVisibility(View.GONE);
		}
	}

	/**
	 * editableSongs and songIds are not reset here. An unsaved reorder therefore shows again on
	 * the next enterEditMode, and savePlaylist would send it.
	 */
	public void exitEditMode() {
		editing = false;
		listView.setVisibility(ListView.VISIBLE);
		editListView.setVisibility(ListView.GONE);
		refreshList();
	}
	
	public void refreshList() {
		// In read-only mode, a null songs list or a detached activity leaves the current adapter
		// untouched; in edit mode the drag list is rebuilt on every call.
		if (!editing) {
			if (songs == null) return;
			if (getActivity() == null || getActivity().isFinishing()) return;
			songAdapter = new SongAdapter(getActivity(), songs, "playlisthawes");
			listView.setAdapter(songAdapter);
		} else {
			showEditList();
		}	
	}
	
	public void playSong(final int index) {
		// An engine id of 0 hands the song URL to ColorUtils.openAudioChooser. Any other engine
		// first gets its amp source value applied when ampSourceCode is non-empty, and then the
		// whole playlist is sent, starting at index.
		if (engine.id == 0) { //local
			ColorUtils.openAudioChooser(getContext(), songs.get(index).url);
		} else { //engine
			if (!engine.ampSourceCode.isEmpty())
				startRequest(ApiRequests.applyDeviceValueRequest(engine.ampSourceCode, engine.ampSourceValue));
			if (engine.typeId != 2) {
				// engine.port must hold a decimal number, since Integer.parseInt throws
				// NumberFormatException otherwise; engines with typeId 2 are addressed by name
				// instead of by address and port.
				startRequest(ApiRequests.playPlaylistRequest(engine.ipAddress, Integer.parseInt(engine.port), toSongItems(songs), index, 0, 0, 0));
			} else {
				startRequest(ApiRequests.startTracksRequest(engine.name, toSongItems(songs), index, 0, 0, 0));
			}
		}
	}
	
	//edit mode
	public String buildSongIds() {
		// Joins song ids with commas: ids 12, 5 and 9 give "12,5,9", and no songs give "". It also
		// replaces editableSongs with a fresh copy of songs, so each load discards any unsaved
		// drag order.
		String ids = "";
		editableSongs = new ArrayList<MediaObject>();
		for (MediaObject song : songs) {
			editableSongs.add(song);
			ids += song.id + ",";
		}
		if (!ids.isEmpty()) {
			ids = ids.substring(0, ids.length() - 1);
		}
		
		return ids;
	}
	
	/**
	 * Performs the same join as buildSongIds but over editableSongs in their dragged order, and
	 * changes neither list.
	 */
	public String collectEditedIds() {
		String ids = "";
		for (MediaObject song : editableSongs) {
			ids += song.id + ",";
		}
		if (!ids.isEmpty()) {
			ids = ids.substring(0, ids.length() - 1);
		}
		
		return ids;
	}
	
	public void savePlaylist() {
		// With no songs there is nothing to save, so no request is sent.
		if (songIds.isEmpty()) return;
		showLoading();
		BaseRequest request = ApiRequests.savePlaylistSongs(playlist.id, songIds);
        RequestTask task = new RequestTask(request, this, 4, true);
        loading = true;
        task.start("");
	}
	
	/**
	 * Reorders only the working copy; songs and listView keep the loaded order until a save reply
	 * arrives. For [A,B,C], a drop from 2 to 0 gives [C,A,B], and songIds follows that order.
	 */
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			MediaObject item = editableSongs.get(from);
			editableSongs.remove(from);
			editableSongs.add(to, item);
			editAdapter.notifyDataSetChanged();
			songIds = collectEditedIds();
		}
	
	};

	/**
	 * Builds a new adapter over editableSongs on every call, showing title and additionalInfo for
	 * each row. Removal is turned off, so rows can only be reordered by their drag handle, and the
	 * read-only list is hidden while this one is shown.
	 */
	public void showEditList() {
		editAdapter = new ArrayAdapter<MediaObject>(getActivity(), R.layout.listitem_edtsong, R.id.songinfoTxt, this.editableSongs) {
			  @Override
			  public View getView(int position, View convertView, ViewGroup parent) {
			    View view =super.getView(position, convertView, parent);
			    
			    MediaObject song = getItem(position);
	        	TextView songinfoTxt = (TextView)view.findViewById(R.id.songinfoTxt);
	            songinfoTxt.setText(song.title);
	            
	            TextView additionalInfo = (TextView)view.findViewById(R.id.additionalInfo);
	            additionalInfo.setText(song.additionalInfo);

			    return view;
			  }
		};
		editListView.setAdapter(editAdapter);

		editListView.setDropListener(dropListener);

		DragSortController dragController = new DragSortController(editListView);
		dragController.setDragHandleId(R.id.drag_handle);
		dragController.setRemoveEnabled(false);
		dragController.setSortEnabled(true);
		dragController.setDragInitMode(1);
		editListView.setFloatViewManager(dragController);
		editListView.setOnTouchListener(dragController);
		editListView.setDragEnabled(true);

		listView.setVisibility(ListView.GONE);
		editListView.setVisibility(ListView.VISIBLE);
	}
}
