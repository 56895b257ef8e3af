/*
 * Lists the user's playlists and lets them be created, deleted or given media items. Each action
 * starts a request with this fragment as listener and a fixed id: 1 loads, 2 deletes, 3 creates
 * and 4 adds items. onResult reads the replies to 1, 2 and 3 as the full playlist list and
 * rebuilds the adapter. A successful add clears the pending items and goes back through
 * MainActivity. Engine, pending items and navigation mode arrive in the arguments bundle and are
 * only handed on to PlaylistAdapter, and the loading flag lets onViewCreated avoid a second load.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters2.PlaylistAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.ApiResult;
import com.jalvador.hawes.data.media.MediaObject;
import com.jalvador.hawes.data.media.Playlist;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;

import java.util.ArrayList;

public class PlaylistsFragment extends SignInFragment2 implements RequestListener {
	
	ArrayList<Playlist> playlists;
	PlaylistAdapter adapter;
	ListView playlistView;
	ProgressBar progressBar;
	Button addButton;
	EditText nameInput;
	/**
	 * True from the start of a request until onSignInDone or onError clears it.
	 */
	public boolean loading;
	/**
	 * Set from the arguments in onViewCreated and passed unchanged to each new PlaylistAdapter.
	 */
	MediaDevice engine;
	/**
	 * Media items waiting to be added to a playlist; set to null after a successful add.
	 */
	ArrayList<MediaObject> playlistItems;
	String navigationMode;
	
	/**
	 * Argument keys read in onViewCreated; all three values are read back as Serializable.
	 */
	public static String ENGINE_KEY = "ENGINEOBJECT";
	public static String PLAYLIST_ITEMS_KEY = "PLAYLISTITEMS";
	public static String NAVIGATION_MODE_KEY = "NAVIGATIONMODE";
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_playlists;
	}
	
	/**
	 * Casts every parsed item to Playlist. Returns null for null data or a response without items,
	 * and updateAdapter turns that into an empty list.
	 */
	public ArrayList<Playlist> toPlaylists(ApiResult data) {
		if (data != null) {
			ArrayList<Playlist> dl = null;
			ApiResponse d = data.getResponse();
			if (d.items != null) {
				dl = new ArrayList<>();
				for (ValueParser obj : d.items) {
					dl.add((Playlist) obj);
				}
			}
			return dl;
		} else {
			return null;
		}
	}
	
	public void addItemsToPlaylist(int playlistId, ArrayList<MediaObject> items) {
		showLoading();
		BaseRequest request;
		// With exactly one item the request gets a fresh one-element list rather than the caller's
		// list; with zero or several items the given list is passed as is.
		if (items.size() == 1) {
			MediaObject item = items.get(0);
			ArrayList<MediaObject> selectedItem = new ArrayList<>();
			selectedItem.add(item);
			request = ApiRequests.addToPlaylistRequest(playlistId, selectedItem);
		} else {
			request = ApiRequests.addToPlaylistRequest(playlistId, items);
		}
		RequestTask task = new RequestTask(request, this, 4, true);
		loading = true;
		task.start("");
	}
	
	@Override
	public void onViewCreated(Bundle savedInstanceState, View view) {
		progressBar = (ProgressBar) view.findViewById(R.id.loadingPL);
		playlistView = (ListView) view.findViewById(R.id.playlistlistView);
		addButton = (Button) view.findViewById(R.id.addbtn);
		nameInput = (EditText) view.findViewById(R.id.edtplName);
		
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createPlaylist();
			}
		});
		
		// Without arguments the three fields stay null and are passed to the adapter that way.
		if (getArguments() != null) {
			engine = (MediaDevice) getArguments().getSerializable(ENGINE_KEY);
			playlistItems = (ArrayList<MediaObject>) getArguments().getSerializable(PLAYLIST_ITEMS_KEY);
			navigationMode = (String) getArguments().getSerializable(NAVIGATION_MODE_KEY);
		}
		
		if (loading) {
			showLoading();
		} else {
			loadPlaylists();
		}
	}
	
	@Override
	public void prepareMenu(Menu menu) {
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
	}
	
	public void deletePlaylist(Playlist p) {
		showLoading();
		BaseRequest request = ApiRequests.deletePlaylistRequest(p.id);
		RequestTask task = new RequestTask(request, this, 2, true);
		loading = true;
		task.start("");
	}
	
	@Override
	public void onResult(Object data, int requestId) {
		if (data == null)
			return;
		ApiResult result = (ApiResult) data;
		// On a server error the message is shown and the shared onSignInDone at the end still
		// hides the spinner, unless there is no activity.
		if (result.hasError()) {
			if (getActivity() == null)
				return;
			((MainActivity) getActivity()).showErrorMessage(result.getErrorMessage());
		} else {
			switch (requestId) {
				case 1:
					playlists = toPlaylists(result);
					if (nameInput != null) {
						nameInput.setText("");
					}
					updateAdapter();
					break;
				// Hides the spinner here and returns, so the shared onSignInDone below is not
				// reached, then leaves this screen.
				case 4:
					onSignInDone();
					playlistItems = null;
					if (getActivity() != null) {
						((MainActivity) getActivity()).BackBut_Clicked(null);
					}
					return;
				// The delete reply is read as the remaining playlists; onSignInDone is called here
				// because this case returns early.
				case 2:
					playlists = toPlaylists(result);
					updateAdapter();
					onSignInDone();
					if (getActivity() != null) {
						((MainActivity) getActivity()).showMessage(R.string.deleted);
					}
					return;
				// A successful create clears the name box, so a second tap does not submit the
				// same name again.
				case 3:
					playlists = toPlaylists(result);
					if (nameInput != null) {
						nameInput.setText("");
					}
					updateAdapter();
					break;
				default:
					// Any other id returns without touching the loading state.
					return;
			}
		}
		onSignInDone();
	}
	
	@Override
	public int getPaneId() {
		return R.string.myhawesplaylist;
	}
	
	@Override
	public int getContentPaneId() {
		return R.id.playlistcontentPane;
	}
	
	@Override
	public void onError(int requestId) {
		// The view is reset before the activity check, so the spinner is hidden even when no
		// message can be shown.
		onSignInDone();
		loading = false;
		if (getActivity() == null)
			return;
		((MainActivity) getActivity()).showMessage(R.string.connectionerror);
	}
	
	public void createPlaylist() {
		String name = nameInput.getText().toString();
		// The emptiness test uses the raw text while the request uses the trimmed text, so "  Road
		// trip " is sent as "Road trip".
		if (name.isEmpty())
			return;
		showLoading();
		BaseRequest request = ApiRequests.createPlaylistRequest(nameInput.getText().toString().trim());
		RequestTask task = new RequestTask(request, this, 3, true);
		loading = true;
		task.start("");
	}
	
	public void loadPlaylists() {
		showLoading();
		BaseRequest request = ApiRequests.getPlaylistsRequest();
		RequestTask task = new RequestTask(request, this, 1, true);
		loading = true;
		task.start("");
	}
	
	@Override
	public void onSignInDone() {
		loading = false;
		if (playlistView != null) {
			playlistView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	}
	
	public void showLoading() {
		loading = true;
		if (playlistView != null) {
			playlistView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public Context getContext() {
		return getActivity();
	}
	
	/**
	 * Builds a new adapter on every result, carrying the engine, pending items and navigation
	 * mode. Nothing is built while the activity is missing or finishing.
	 */
	public void updateAdapter() {
		if (playlists == null) {
			playlists = new ArrayList<Playlist>();
		}
		if (playlists != null) {
			if (getActivity() != null) {
				if (!getActivity().isFinishing()) {
					adapter = new PlaylistAdapter(getActivity(), playlists, engine, playlistItems, navigationMode);
					playlistView.setAdapter(adapter);
				}
			}
		}
	}
}
