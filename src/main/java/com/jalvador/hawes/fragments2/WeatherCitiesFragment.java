/*
 * Lets the user pick a city name, either by typing it or from a filterable list built from the
 * platform's time zone IDs, and sends it for the edited ModuleDisplay item. Arguments supply the
 * item and a navigation mode. Typed text and search-view queries both feed the adapter's filter,
 * which only runs when a mode was given. submit builds the request from the trimmed input and
 * shows the spinner. On a successful code 1 result, it stores the name on the item and in
 * WeatherDetailsFragment.cityName, then goes back.
 */
package com.jalvador.hawes.fragments2;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.CityTimeAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.ModuleDisplay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

public class WeatherCitiesFragment extends SignInFragment2 implements RequestListener {

    ListView citiesList;
    ProgressBar loadingBar;
    ArrayList<String> timeZones;
    EditText cityInput;
    String mode;
    ModuleDisplay editedItem;
    CityTimeAdapter adapter;
    public static String newItemKey = "NEWITEMINFO";
    public static String navigationModeKey = "NAVIGATIONMODE";
    public boolean loading;

    /**
     * Does nothing without a mode or a bound adapter; for example, with no navigation mode
     * argument, typing never narrows the list.
     */
    private void filterCities(String query) {
        if (mode != null && adapter != null && adapter.getFilter() != null) {
            adapter.getFilter().filter(query);
            citiesList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_weathercities;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        citiesList = (ListView) view.findViewById(R.id.wclistView);
        cityInput = (EditText) view.findViewById(R.id.edtCity);

        // TimeZone.getAvailableIDs gives region IDs such as Europe/Paris, and the adapter receives
        // them as its source list.
        timeZones = new ArrayList<String>(Arrays.asList(TimeZone.getAvailableIDs()));

        //loading
        loadingBar = (ProgressBar) view.findViewById(R.id.loadingName);

        //parse data
        if (this.getArguments() != null) {
            editedItem = (ModuleDisplay)(this.getArguments().getSerializable(newItemKey));
            mode = (String)(this.getArguments().getSerializable(navigationModeKey));

            if (editedItem != null && editedItem.infoName != null) {
                cityInput.setText(editedItem.infoName);
            }
        }

        //setup city name change listener
        this.cityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                WeatherCitiesFragment.this.filterCities(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        bindCityList();
    }

    @Override
    public void prepareMenu(Menu menu) {
        // The search view is wired only when a mode was passed, matching the mode check in
        // filterCities.
        if (mode != null) {
            setupSearchView(menu);
        }
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(true).setEnabled(true);
        menu.findItem(R.id.action_search).setVisible(true).setEnabled(true);
    }

    @Override
    public void onResult(Object result, int code) {
        if (result != null) {
            HawesResponseHandler response = (HawesResponseHandler) result;
            if (response.hasError()) {
                onSignInDone();
                if (((MainActivity) getActivity()) != null) {
                    ((MainActivity) getActivity()).showErrorMessage(response.getErrorMessage());
                }
            } else {
                // Only code 1, sent by submit, is handled; other codes leave the spinner as it is.
                switch (code) {
                    case 1:
                        // Re-reads the input rather than the sent value, so text edited while the
                        // request was pending is what gets stored.
                        editedItem.infoName = this.cityInput.getText().toString().trim();
                        onSignInDone();
                        if (((MainActivity) getActivity()) != null) {
                            // A static field, so the name reaches WeatherDetailsFragment without
                            // arguments. It and the back navigation are skipped when no activity
                            // is attached, though infoName is already set by then.
                            WeatherDetailsFragment.cityName = editedItem.infoName;
                            ((MainActivity) getActivity()).BackBut_Clicked(null);
                        }
                        break;
                }
            }
        }
    }

    public void setCityText(String selectedItem) {
        cityInput.setText(selectedItem);
    }

    @Override
    public int getPaneId() { return R.string.emptystring; }

    public void setupSearchView(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView sv = (SearchView) item.getActionView();
        if (sv != null) {
            sv.setOnQueryTextListener(new SearchQueryListener());
            // Any failure in the search-service lookup is caught and ignored, which leaves the
            // query listener attached without searchable info.
            try {
                SearchManager manager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
                sv.setSearchableInfo(manager.getSearchableInfo(getActivity().getComponentName()));
            } catch (Exception e) { }
        }
    }

    @Override
    public int getContentPaneId() { return R.id.wccontentPane;  }

    @Override
    public void onError(int code) {
        onSignInDone();
        loading = false;
        if (((MainActivity) getActivity()) != null) {
            ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
        }
    }

    class SearchQueryListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submit and change both only filter, and returning true marks the event as handled by
            // this listener.
            WeatherCitiesFragment.this.filterCities(query.toString());
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            WeatherCitiesFragment.this.filterCities(query.toString());
            return true;
        }
    }

    public void bindCityList() {
        // Skipped while the activity is gone or finishing, which leaves the list without an
        // adapter, so filterCities then does nothing.
        if (timeZones != null && getActivity() != null && !getActivity().isFinishing()) {
            adapter = new CityTimeAdapter(this.getActivity(), timeZones, editedItem, true);
            citiesList.setAdapter(adapter);
        }
    }

    public void submit() {
        if (((MainActivity) getActivity()) != null) {
            ((MainActivity) getActivity()).hideKeyboard();
        }

        // A null request means blank input and produces the missing-data message without showing
        // the spinner.
        BaseRequest request = buildRequest();
        if (request == null) {
            if (((MainActivity) getActivity()) != null) {
                ((MainActivity) getActivity()).showMessage(R.string.missingdataerror);
            }
            return;
        }
        showLoading();
        RequestTask task = new RequestTask(request, this, 1, true);
        loading = true;
        task.start("");
    }

    @Override
    public void onSignInDone() {
        loading = false;
        if (this.citiesList != null) {
            this.citiesList.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    public void showLoading() {
        loading = true;
        if (citiesList != null) {
            citiesList.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    public BaseRequest buildRequest() {
        // The input is trimmed first, so "  Paris " is sent as "Paris", and input of only spaces
        // becomes empty and returns null.
        String data = cityInput.getText().toString().trim();
        if (data == null || data.length() == 0) return null;

        BaseRequest request = ApiRequests.sendNotifToUsersRequest(editedItem.mhdtId, editedItem.mhdId, data);
        return request;
    }
}
