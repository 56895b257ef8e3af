/*
 * Fetches the design templates from the server and shows them in a list through an
 * AddProfileTemplateAdapter. loadData shows the spinner and sends the request with code 1.
 * onResult stores the response in DataCache, and populateList then reads the templates back from
 * DataCache into a new adapter. The loading flag outlives view recreation, so a request that is
 * still pending only restores the spinner.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.AddProfileTemplateAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class AddProfileTemplatesFragment extends SignInFragment2 implements RequestListener {
    ListView list;
    AddProfileTemplateAdapter adapter;
    ArrayList<ModuleType> items;
    ProgressBar loadingBar;
    /**
     * onViewCreated reads this flag to choose between restoring the spinner and starting a new
     * load.
     */
    public boolean loading;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_addprofiletemplate;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View parentView) {
        loadingBar = (ProgressBar) parentView.findViewById(R.id.loadingaddprofileTemplates);
        list = (ListView) parentView.findViewById(R.id.addprofiletemplateslistView);
        if (loading) {
            showLoading();
        } else {
            loadData();
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        // Both the settings item and the add item are hidden on this pane.
        MenuItem syncItem = menu.findItem(R.id.action_settings);
        syncItem.setVisible(false);
        syncItem.setEnabled(false);
        syncItem = menu.findItem(R.id.action_add);
        syncItem.setVisible(false);
        syncItem.setEnabled(false);
    }

    @Override
    public void onResult(Object result, int requestCode) {
        // A null result or an error response still ends the loading state. An error's message is
        // shown only when the fragment is attached.
        if (result == null) {
            onSignInDone();
            return;
        }

        HawesResponseHandler response = (HawesResponseHandler) result;

        if (response.hasError()) {
            onSignInDone();
            if ((MainActivity) getActivity() != null)
                ((MainActivity) getActivity()).showMessage(response.getErrorMessage());

            return;
        }

        switch (requestCode) {
            case 1:
                // The response goes through DataCache, so the list shows whatever the cache holds
                // after this update.
                DataCache.setTemplates(response);
                populateList();
                onSignInDone();
                return;

        }
    }

    @Override
    public int getPaneId() {
        return R.string.templates;
    }

    @Override
    public int getContentPaneId() {
        return R.id.addprofiletemplatecontentPane;
    }

    @Override
    public void onError(int requestCode) {
        onSignInDone();
        loading = false;
        if ((MainActivity) getActivity() != null)
            ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
    }

    public void loadData() {
        showLoading();

        BaseRequest request = ApiRequests.designTemplatesRequest();

        // Code 1 is the only code that onResult acts on.
        RequestTask requestTask = new RequestTask(request, this, 1, true);
        loading = true;
        requestTask.start("");
    }

    /**
     * INVISIBLE keeps the list's layout space while the spinner is shown.
     */
    public void showLoading() {
        loading = true;
        if (list != null) {
            list.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSignInDone() {
        loading = false;
        if (list != null) {
            list.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    public void populateList() {
        // If the cache has no template items, items keeps its earlier value; when that is still
        // null, nothing is shown.
        if (DataCache.hasTemplateItems())
            items = DataCache.getTemplates();

        if (items == null || getActivity() == null || getActivity().isFinishing())
            return;

        adapter = new AddProfileTemplateAdapter(getActivity(), items);
        list.setAdapter(adapter);
    }
}
