/*
 * Shows all TV shows in a list with a horizontal letter index that filters it. If MainActivity
 * already holds trackItems, that cached list is shown directly. Otherwise loadAllShows requests
 * the shows (code 1), and loadNextPage chains further pages (code 2) while the reply's end index
 * is below its total. After the last page, the full list is stored in trackItems, the header shows
 * the count, the letter index is built from each title's first character and the adapter is
 * rebuilt. Taps on the letter views filter the list through the adapter's Filter.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters2.SeriesAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.media.Episodes.SeriesItem;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;
import java.util.List;

public class SeriesFragment2 extends SignInFragment2 implements RequestListener {

	/**
	 * Static, so one mapper serves every instance and parses each reply string into a tree.
	 */
	protected static final ObjectMapper mapper = new ObjectMapper();
	public boolean loading;
	ProgressBar loadingBar;
    ListView seriesList;
	HorizontalScrollView alphabetScroll;
	LinearLayout alphabetIndex;
	int totalCount;
	int endIndex;
	SeriesAdapter adapter;
	/**
	 * The show list given to the adapter; after the last page it is also stored in
	 * MainActivity.trackItems so a later view can show it without a request.
	 */
	ArrayList<SeriesItem> shows;
	/**
	 * Header text is set with the reported total, then with the list size once loading ends.
	 */
	TextView header;


	/**
	 * Stores limits.total and limits.end in the fields first, so a reply without "tvshows" still
	 * updates paging and yields an empty list. A missing "result" or "limits" node throws, and
	 * onResult's catch reports it as a connection error.
	 */
	public List<SeriesItem> parseShows(ObjectNode apiReply) {

        JsonNode result = apiReply.get("result");

        ArrayNode showNodes = null;

        totalCount = result.get("limits").path("total").asInt();
		endIndex = result.get("limits").path("end").asInt();

		// The cast requires "tvshows" to be a JSON array.
		if (result.has("tvshows"))
			showNodes = (ArrayNode) result.get("tvshows");

		if (showNodes == null)
			return new ArrayList<SeriesItem>(0);

        List<SeriesItem> shows = new ArrayList<SeriesItem>(showNodes.size());

        for (JsonNode showNode : showNodes) {
			SeriesItem item = new SeriesItem(showNode);
			shows.add(item);
		}

        return shows;
    }

    @Override
	public int getLayoutId() {
		return R.layout.fragment_series;
	}

	@Override
	public void onViewCreated(Bundle savedInstanceState, View view) {
		loadingBar = (ProgressBar) view.findViewById(R.id.loadingInitialSeries);
		seriesList = (ListView) view.findViewById(R.id.serieslistView);
		header = (TextView)view.findViewById(R.id.txt_Series_header);
		alphabetScroll = (HorizontalScrollView) view.findViewById(R.id.alphabetscrollView);
		alphabetIndex =(LinearLayout) view.findViewById(R.id.alphabetindex);

		// Paging restarts at zero for each new view.
		totalCount = 0;
		endIndex = 0;

		// A request in flight only restores the spinner; its reply will fill the list.
		if (loading) showLoading();
		else {
			MainActivity main = (MainActivity) getActivity();
			// A null cache means no shows have been stored in this activity yet, so they are
			// fetched; otherwise the cached list is reused with no request.
			if (main.trackItems == null)
				loadAllShows();
			else {
				ArrayList<Character> letters = new ArrayList<Character>();
				main = (MainActivity) getActivity();
				shows = main.trackItems;

				for (SeriesItem series : shows) {
					// Each title supplies its first character to the index; an empty title makes
					// charAt(0) throw.
					char temp = series.title.charAt(0);
					letters.add(temp);
				}
				header.setText("All TV Series ( "+shows.size()+ " shows )");
				buildAlphabetIndex(letters);
				refreshAdapter();
				onSignInDone();
			}

		}

	}

	@Override
	public void prepareMenu(Menu menu) {
		menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
	}

	@Override
	public int getPaneId() {
		return R.string.TVSeries;
	}

	@Override
	public int getContentPaneId() {
		return R.id.contentPane;
	}


	@Override
	public void onResult(Object result, int callbackCode) {

		if (result == null)
			return;

		switch (callbackCode) {
			// First page: onSignInDone runs after the try whether or not it succeeded, so the list
			// is visible again.
			case 1:


				try {
					ObjectNode apiReply = (ObjectNode) mapper.readTree(result.toString());
					setShows(parseShows(apiReply));
					// The header first shows the total the server reports.
					header.setText("All TV Series ( "+totalCount+ " shows )");

					// Example: end 100 and total 250 chain a request for 100..200.
					if (endIndex < totalCount)
						loadNextPage();
					else {

						// No more pages: the list is cached in the activity and the index and
						// adapter are built from it.
						MainActivity main = (MainActivity) getActivity();
						if (main != null) {
							main.trackItems = shows;
							ArrayList<Character> letters = new ArrayList<Character>();
							for (SeriesItem series : shows) {
								char temp = series.title.charAt(0);
								letters.add(temp);
							}
							header.setText("All TV Series ( "+shows.size()+ " shows )");
							buildAlphabetIndex(letters);
							refreshAdapter();

						}


					}
				} catch (Exception e) {

					if ((MainActivity) getActivity() != null)
						((MainActivity) getActivity()).showMessage(R.string.connectionerror);

				}
				onSignInDone();


				break;
			case 2:
				// Cleared before parsing, so a failed page also ends the loading state.
				loading = false;
				try {
					ObjectNode apiReply = (ObjectNode) mapper.readTree(result.toString());
                    appendShows(parseShows(apiReply));

					if (endIndex < totalCount) {
						loadNextPage();
					}
                    else {
						MainActivity main = (MainActivity) getActivity();
						if (main != null) {
							// Caches the list that the shows field references at this point.
							main.trackItems = shows;
							ArrayList<Character> letters = new ArrayList<Character>();
							for (SeriesItem series : shows) {
								char temp = series.title.charAt(0);
								letters.add(temp);
							}
							header.setText("All TV Series ( "+shows.size()+ " shows )");
							buildAlphabetIndex(letters);
							refreshAdapter();
						}

					}
				} catch (Exception e) {
					// a failed page keeps the shows loaded so far
				}

				break;


		}
	}
	  /**
	   * Passes the text to the adapter's filter; the "All" entry passes an empty string.
	   */
	  private void filterByLetter(String s){
		  if (adapter != null && adapter.getFilter()!= null){
			  adapter.getFilter().filter(s);
			  seriesList.setVisibility(View.VISIBLE);

		  }
	  }

	/**
	 * Adds an "All" entry followed by one entry per letter group to alphabetIndex, each wired to
	 * filterByLetter.
	 */
	public void buildAlphabetIndex(ArrayList<Character> alphabets)
	{
		final TextView tvLetter;

		tvLetter = new TextView(getContext());
		tvLetter.setTextSize(20);
		tvLetter.setTextColor(getResources().getColor(R.color.white));
		tvLetter.setText("All");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		tvLetter.setGravity(Gravity.CENTER);
		tvLetter.setClickable(true);


		tvLetter.setLayoutParams(params);
		// A tap resets the background of every touchable entry in the index, highlights this one
		// and clears the filter.
		tvLetter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				ArrayList<View> items = alphabetIndex.getTouchables();
				for (View item  : items) {
					item.setBackgroundColor(getResources().getColor(R.color.command_black));

				}
				tvLetter.setBackgroundColor(getResources().getColor(R.color.command_black_sel));
				filterByLetter("");

			}
		});
		alphabetIndex.addView(tvLetter);

		// one entry per run of equal first letters; non-letters are grouped under "#"
		ArrayList<String> letters = new ArrayList<String>();
		// Only adjacent repeats merge. Example: first letters A, a, B, 1, 2, C give entries A, B,
		// #, C, while A, B, A gives three entries.
		for (int i=0;i<alphabets.size();i++)
		{
			Character shortTitle = alphabets.get(i);
			// A null or non-letter character such as a digit falls under "#".
			String shortTitleStr = (shortTitle != null && !shortTitle.toString().isEmpty() && Character.isLetter(shortTitle) == true) ? shortTitle.toString() : "#";
			if (i == 0)
			{
				letters.add(shortTitleStr);
				continue;
			}

			// Compares case-insensitively with the last entry added, so "a" after "A" adds
			// nothing.
			if (!shortTitleStr.toUpperCase().equalsIgnoreCase(letters.get(letters.size()-1).toUpperCase()))
				letters.add(shortTitleStr);
		}

		for (final String letter : letters)
		{
			final TextView letterView = new TextView(getContext());
			letterView.setTextSize(20);
			letterView.setTextColor(getResources().getColor(R.color.white));
			// The label is upper-cased, but the filter receives the original letter string.
			letterView.setText(letter.toUpperCase());
			params = new LinearLayout.LayoutParams(80, LinearLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			letterView.setLayoutParams(params);
			letterView.setClickable(true);
			letterView.setGravity(Gravity.CENTER);
			letterView.setBackground(getResources().getDrawable((R.drawable.selector_focused)));

			// Highlights the tapped letter after resetting every touchable entry, then filters by
			// that letter.
			letterView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					letterView.setSelected(true);

					ArrayList<View> items = alphabetIndex.getTouchables();
					for (View item  : items) {
						item.setBackgroundColor(getResources().getColor(R.color.command_black));

					}
					letterView.setBackgroundColor(getResources().getColor(R.color.command_black_sel));
					filterByLetter(letter);

				}
			});
			alphabetIndex.addView(letterView);
		}
	}

	/**
	 * An empty page keeps the previous list; the adapter is rebuilt from this.shows only while the
	 * activity is alive.
	 */
	public void setShows(List<SeriesItem> shows) {

		if (!shows.isEmpty())
			this.shows = new ArrayList<SeriesItem>(shows);

		if (this.shows != null && getActivity() != null && !getActivity().isFinishing()) {
			adapter = new SeriesAdapter(getActivity(), this.shows);
			seriesList.setAdapter(adapter);
		}

	}

	/**
	 * Relies on the adapter that setShows created from the first page.
	 */
	public void appendShows(List<SeriesItem> shows) {
		adapter.addItems(new ArrayList<SeriesItem>(shows));
    }

	@Override
	public void onError(int callbackCode) {
		onSignInDone();
		loading = false;
		if ((MainActivity) getActivity() != null)
			((MainActivity) getActivity()).showMessage(R.string.connectionerror);
	}

	public void loadAllShows() {
		showLoading();

		// The first request covers 0 to 99999 and allows redirects.
		BaseRequest request = ApiRequests.tvShowsRequest(0, 99999);
		request.allowRedirects = true;
		RequestTask task = new RequestTask(request, this, 1/*callbackCode*/, true);
		loading = true;
		task.start("");
	}

	public void showLoading() {
		loading = true;
		if (seriesList != null) {
			seriesList.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSignInDone() {
		loading = false;
		if (seriesList != null) {
			seriesList.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	public void refreshAdapter() {
		if (shows != null && getActivity() != null && !getActivity().isFinishing()) {

			adapter = new SeriesAdapter(getActivity(), shows);
			seriesList.setAdapter(adapter);
		}
	}

    /**
     * Requests the next block of up to 100 from endIndex, capped at totalCount. Example: end 100,
     * total 250 gives 100..200, then 200..250.
     */
    public void loadNextPage() {
        int lowerRange;
        int upperRange;

        if (endIndex + 100 <= totalCount) {
            lowerRange = endIndex;
            upperRange = endIndex + 100;
        } else {
            lowerRange = endIndex;
            upperRange = totalCount;
        }

        BaseRequest request = ApiRequests.tvShowsRequest(lowerRange, upperRange);
        request.allowRedirects = true;
        RequestTask task = new RequestTask(request,
                this,
                2/*callbackCode*/,
                true);
        loading = true;
        task.start("");
    }
}
