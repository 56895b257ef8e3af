/*
 * Shows the favorite movies kept in the local HawesDatabase, or an empty view when there are none.
 * onViewCreated gets the store and calls loadFavorites, which reads every favorite at once and
 * passes the list to showFavorites. removeFavorite drops one entry from the fragment's own list
 * and rebuilds the adapter, switching to the empty view once the list is empty. No network request
 * is made here; the loading flag and spinner methods only change what is visible.
 */
package com.jalvador.hawes.fragments2;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters2.MovieAdapter;
import com.jalvador.hawes.data.HawesDatabase;
import com.jalvador.hawes.data.media.Episodes.Movie;

import java.util.ArrayList;

public class FavoritesFragment extends SignInFragment2 {

	ListView favoritesListView;
	ProgressBar loadingBar;

	public MovieAdapter adapter;
	LinearLayout emptyView;
	public boolean loading;

	/**
	 * Holds the list read from the store; when it is not empty, showFavorites replaces it with its
	 * own copy, which removeFavorite then edits.
	 */
	ArrayList<Movie> favorites; 
	
	protected static final ObjectMapper mapper = new ObjectMapper();
	
	int pageIndex;
	int pageOffset;
	TextView headerText;
	
	HawesDatabase favoritesStore;
	
	@Override
	public int getLayoutId() {return R.layout.fragment_favorites;}
		
	
	@Override
	public void onViewCreated(Bundle savedInstanceState, View thisView){

		
		
		loadingBar = (ProgressBar) thisView.findViewById(R.id.loadingInitialMovies);
		favoritesListView = (ListView) thisView.findViewById(R.id.movieslistView);
		emptyView= (LinearLayout)thisView.findViewById(R.id.emptyview);
	    headerText = (TextView)thisView.findViewById(R.id.txt_allMovies_header);
		
		// The store must be fetched before loadFavorites runs below.
		favoritesStore = HawesDatabase.getInstance(getActivity());
		
		pageIndex = 0;
		pageOffset = 0;
		
		// While loading is set, the spinner is shown instead of reading the store.
		if (loading)
		{
			showLoading();
		}
		else
		{
			loadFavorites();
		}
	}
	
	@Override
	public void prepareMenu(Menu menu) {
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
	}
	
	public void removeFavorite(Movie fav){
			// Requires showFavorites to have built an adapter first; adapter is null while the
			// list is empty. The adapter shows a copy of the list, so it is made again.
			favorites.remove(fav);
			// Rebuilt after every removal instead of being notified, e.g. removing one of three
			// movies gives a new adapter over two.
			adapter = new MovieAdapter(getActivity(), favorites, true);
			favoritesListView.setAdapter(adapter);
			
			 if (adapter.isEmpty() && emptyView != null && favoritesListView != null)
			 {
					emptyView.setVisibility(View.VISIBLE);
					favoritesListView.setVisibility(View.GONE);
			 }
	}

	public void showFavorites(ArrayList<Movie> favs){
		
		
		// favs must not be null; an empty list leaves the adapter as it was and only brings up the
		// empty view.
		if (!favs.isEmpty()) {

			// Copies the list, so removals act on the fragment's list and not on the one passed
			// in.
			favorites = new ArrayList<Movie>(favs);

			 if (favorites != null && getActivity() != null && !getActivity().isFinishing()){
					
		        	adapter = new MovieAdapter(getActivity(), favorites, true);
		
		            // Set the adapter
		            favoritesListView.setAdapter(adapter);
		        
		       		   }
			 
			 if (emptyView != null && favoritesListView != null)
			 {
	   			emptyView.setVisibility(View.GONE);
	   			favoritesListView.setVisibility(View.VISIBLE);
			 }
		
			
		}
	 else{
		 
	   	//no favorites: show the empty view
			 if (emptyView != null && favoritesListView != null)
			 {
	   			emptyView.setVisibility(View.VISIBLE);
	   			favoritesListView.setVisibility(View.GONE);
			 }
	    }
		
	}

	
	@Override
	public int getPaneId() {return R.string.favorites;}
	@Override
	public int getContentPaneId() {return R.id.contentPane;}
	

	
	/**
	 * Reads the store on the calling thread, then shows the result at once.
	 */
	public void loadFavorites(){
		
		//get from store
		favorites = favoritesStore.getAllFavorites();
		
		//show
		showFavorites(favorites);
	}
	
	
	public void showLoading(){
		loading = true;
		if (favoritesListView != null)
		{
			favoritesListView.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
		}
	}



	@Override
	public void onSignInDone() {
		loading = false;
		if (favoritesListView != null)
		{
			favoritesListView.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
	}



}
