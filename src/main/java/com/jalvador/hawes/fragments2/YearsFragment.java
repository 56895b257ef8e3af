/*
 * Shows year strings counted down from the current year, built locally with no network request.
 * onViewCreated either shows the spinner again when loading is set or calls loadYears, which binds
 * a YearAdapter and hides the spinner through onSignInDone.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters2.YearAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class YearsFragment extends SignInFragment2 {
    ListView yearsList;
    YearAdapter yearAdapter;
    ProgressBar loadingProgress;

    ArrayList<String> years;
    /**
     * Only showLoading sets this. loadYears finishes synchronously and clears it through
     * onSignInDone.
     */
    public boolean loading;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_years;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View rootView) {
        loadingProgress = (ProgressBar)rootView.findViewById(R.id.loadingYears);
        yearsList = (ListView) rootView.findViewById(R.id.yearslistView);
        if(loading)
            showLoading();
        else
            loadYears();
    }

    @Override
    public void prepareMenu(Menu menu){
        MenuItem settingsItem = menu.findItem(R.id.action_settings);
        settingsItem.setVisible(false).setEnabled(false);

        MenuItem addItem = menu.findItem(R.id.action_add);
        addItem.setVisible(false).setEnabled(false);
    }
    @Override
    public int getPaneId() {
        return R.string.Movies;
    }


    @Override
    public int getContentPaneId() {
        return R.id.contentPane;
    }


    public void showLoading(){
        loading = true;
        if(yearsList!=null) {
            yearsList.setVisibility(View.INVISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
        }
    }

    public void loadYears() {
        // the current year and the 99 years before it
        years = new ArrayList<String>(100);
        // The year comes from the device's default calendar and time zone, and entries are stored
        // newest first as strings.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        for(int i=0;i<100;i++){
            years.add(""+ currentYear);
            currentYear--;
        }

        // years can't be null here. The activity check skips binding when the fragment is detached
        // or its activity is finishing.
        if(years!=null && getActivity() != null && !getActivity().isFinishing()) {
            yearAdapter = new YearAdapter(getActivity(), years);
            yearsList.setAdapter(yearAdapter);
        }

        // Called directly to hide the spinner, since no asynchronous work takes place.
        onSignInDone();
    }
    @Override
    public void onSignInDone() {
        loading = false;
        if(yearsList!=null) {
            yearsList.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }


}
