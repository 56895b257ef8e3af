/*
 * Lists the views held in DataCache, with an edit_template mode that also passes a ModuleDisplay
 * item to the adapter. Fetching is handed to MainActivity.fetchViews, and loadViews binds whatever
 * DataCache then holds. showLoading and onSignInDone switch between the spinner and the list.
 */
package com.jalvador.hawes.fragments2;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.DeviceViewAdapter;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ViewInfo;

import java.util.ArrayList;

public class ViewsFragment extends SignInFragment2 {

    String mode;
    DeviceViewAdapter adapter;
    ArrayList<ViewInfo> views;
    ListView viewsList;
    ProgressBar loadingBar;
    ModuleDisplay newItemInfo;

    public static String navigationModeKey = "NAVIGATIONMODE";
    public static String newItemKey = "NEWITEMINFO";
    public boolean loading;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_views;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        //controls
        viewsList = (ListView) view.findViewById(R.id.viewslistView);

        //loading
        loadingBar = (ProgressBar) view.findViewById(R.id.loadingViews);

        //parse data
        mode = (String)(this.getArguments().getSerializable(navigationModeKey));
        newItemInfo = null;
        // Only edit_template mode, compared case-insensitively, reads the new item. In any other
        // mode newItemInfo stays null and the add action is shown.
        if (mode.equalsIgnoreCase("edit_template")) {
            newItemInfo = (ModuleDisplay) (this.getArguments().getSerializable(newItemKey));
        }

        //show loading only after controls are found
        if (loading) {
            showLoading();
        } else {
            ((MainActivity)this.getActivity()).fetchViews(this);
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        // mode is null until onViewCreated has parsed the arguments, so a menu prepared earlier
        // shows the add action.
        if (mode != null && mode.equalsIgnoreCase("edit_template")) {
            menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
        } else {
            menu.findItem(R.id.action_add).setVisible(true).setEnabled(true);
        }
    }

    @Override
    public int getPaneId() { return R.string.views; }

    @Override
    public int getContentPaneId() { return R.id.viewcontentPane;  }

    public void showLoading() {
        loading = true;
        if (viewsList != null) {
            viewsList.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    public void loadViews() {
        // When the cache is empty, views keeps its previous value, and if it was never set,
        // nothing is bound.
        if (DataCache.hasHawesModules()) {
            views = DataCache.getHawesModules();
        }

        //bind views list
        if (views != null) {
            adapter = new DeviceViewAdapter(this.getActivity(), views, mode, newItemInfo);
            viewsList.setAdapter(adapter);
        }
    }

    @Override
    public void onSignInDone() {
        loading = false;
        if (viewsList != null) {
            viewsList.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }
}
