/*
 * Lists the activity's room types in a ListView through a TemplateDemoAdapter. The list is built
 * directly in onViewCreated without any request, and each resume clears the item selected in
 * DataCache.
 */
package com.jalvador.hawes.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.TemplateDemoAdapter;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.fragments2.SignInFragment2;

import java.util.ArrayList;

public class TemplatesFragment extends SignInFragment2 {
    ListView list;
    TemplateDemoAdapter adapter;
    ArrayList<ModuleType> templates;
    ProgressBar loadingBar;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_template;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View parentView) {
        loadingBar = (ProgressBar) parentView.findViewById(R.id.loadingTemplates);
        list = (ListView) parentView.findViewById(R.id.templateslistView);

        loadTemplates();
    }

    @Override
    public void prepareMenu(Menu menu) {
        // Hides the settings item and shows the add item for this pane.
        MenuItem syncItem = menu.findItem(R.id.action_settings);
        syncItem.setVisible(false);
        syncItem.setEnabled(false);
        syncItem = menu.findItem(R.id.action_add);
        syncItem.setVisible(true);
        syncItem.setEnabled(true);
    }

    @Override
    public int getPaneId() {
        return R.string.templates;
    }

    @Override
    public int getContentPaneId() {
        return R.id.templatecontentPane;
    }

    /**
     * Copies MainDemoActivity.rooms into a new list. The adapter is only built while the activity
     * is attached and not finishing.
     */
    public void loadTemplates() {
        templates = new ArrayList<ModuleType>();
        for (ModuleType moduleType : MainDemoActivity.rooms) {
            templates.add(moduleType);
        }

        if (templates == null)
            templates = new ArrayList<ModuleType>();

        if (templates == null || getActivity() == null || getActivity().isFinishing())
            return;

        adapter = new TemplateDemoAdapter(getActivity(), templates);
        list.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast to ModuleDisplay picks that overload of setSelectedItem when passing null.
        DataCache.setSelectedItem((ModuleDisplay) null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
