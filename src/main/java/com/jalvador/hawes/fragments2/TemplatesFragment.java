/*
 * Lists the cached templates in a ListView and shows a progress bar while they load. When the view
 * is created during a load, only the spinner is restored; otherwise the fragment registers itself
 * with MainActivity. loadItems binds the cached templates to the list, onSignInDone swaps the
 * spinner for the list, and each resume clears the selected item in DataCache.
 */
package com.jalvador.hawes.fragments2;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.TemplateAdapter;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ModuleType;

import java.util.ArrayList;

public class TemplatesFragment extends SignInFragment2 {

    ListView listView;
    ProgressBar progressBar;
    /**
     * While true, onViewCreated restores the spinner instead of registering with the activity.
     */
    public boolean loading;
    ArrayList<ModuleType> items;
    TemplateAdapter adapter;

    public TemplatesFragment() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_template;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {

        progressBar = (ProgressBar) view.findViewById(R.id.loadingTemplates);
        listView = (ListView) view.findViewById(R.id.templateslistView);
        if (loading) {
            showLoading();
        } else {

            ((MainActivity) getActivity()).registerTemplatesFragment(this);
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        // This screen hides the settings item and offers the add action instead.
        MenuItem gettingStarted = menu.findItem(R.id.action_settings);
        gettingStarted.setVisible(false).setEnabled(false);
        MenuItem add = menu.findItem(R.id.action_add);
        add.setVisible(true).setEnabled(true);
    }

    @Override
    public int getPaneId() {
        return R.string.templates;
    }

    @Override
    public int getContentPaneId() {
        return R.id.templatecontentPane;
    }

    public void showLoading() {
        loading = true;
        // A null listView means the view does not exist yet; only the flag is set then.
        if (listView != null) {
            listView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void loadItems() {

        // When the cache has no template items, an empty list is bound, so the list shows no rows.
        items = DataCache.hasTemplateItems() ? DataCache.getTemplates() : new ArrayList<>();


        // A detached or finishing activity gets no new adapter.
        if (items != null && getActivity() != null && !getActivity().isFinishing()) {
            adapter = new TemplateAdapter(getActivity(), items);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onSignInDone() {
        loading = false;
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume clears any selection left by a screen opened from this list.
        DataCache.setSelectedItem((ModuleDisplay) null);
    }
}
