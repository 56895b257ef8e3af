/*
 * Lists the media devices of type 4 from the getProducts reply and narrows them by a name search.
 * onViewCreated reads the remote template and the new item info from the arguments, wires the
 * search field, and starts loadEngines unless a request is pending. onResult keeps the type 4
 * entries in engines and shows them. Each keystroke rebuilds filteredEngines from engines and
 * installs a new adapter, and both adapters receive remote and newItemInfo. onError only hides the
 * spinner.
 */
package com.jalvador.hawes.fragments2;

import com.jalvador.core.fragments.AbstractFragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.IrEngineAdapter;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;

import java.util.ArrayList;

public class IrEngineFragment extends AbstractFragment implements RequestListener
{
    /**
     * engines holds every type 4 entry from the last reply; filteredEngines holds the subset
     * matching the current search text.
     */
    ArrayList<MediaDevice> engines;
    ArrayList<MediaDevice> filteredEngines;
    IrEngineAdapter adapter;
    ListView listView;
    public boolean loading;
    ProgressBar progressBar;
    public ModuleType remote;
    public static String templateSelectedKey = "TEMPLATESELECTED";
	public static String newItemInfoKey = "NEWITEMINFO";
	public ModuleDisplay newItemInfo;
    private EditText searchField = null;

    /**
     * Also calls onSignInDone, which clears loading and shows the list even if the request is
     * still running.
     */
    private void applySearch(String text)
    {
        filterEngines (text);
        onSignInDone();
    }

    @Override
    public int getLayoutId ()
    {
        return R.layout.fragment_irremoteengines;
    }

    @Override
    public void onViewCreated(Bundle args, View view)
    {
        progressBar = (ProgressBar)view.findViewById(R.id.loadingIREngine);
        listView = (ListView)view.findViewById(R.id.irenginelistView);
        // Arguments must be present and hold these keys with the cast types, or the casts fail.
        remote = (ModuleType)getArguments().getSerializable(templateSelectedKey);
        newItemInfo = (ModuleDisplay)getArguments().getSerializable(newItemInfoKey);
        searchField = (EditText) view.findViewById(R.id.edtEngineSrch);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                applySearch(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // A pending request only needs its spinner restored; its reply still arrives at onResult.
        if(loading)
        {
            showLoading();
        }
        else
        {
            loadEngines();
        }
    }


    @Override
    public void prepareMenu(Menu menu)
    {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }



    @Override
    public void onResult (Object result, int reqId)
    {
        // A null result returns without onSignInDone, so loading stays true.
        if(result == null) return;

        HawesResponseHandler myResult;
        ArrayList<MediaDevice> resultList;
        switch(reqId)
        {
            case 1:
                // Only id 1, sent by loadEngines, is handled; any other id is ignored.
                myResult = (HawesResponseHandler)result;
                // getProducts answers the media engines (mediadevice items), read straight from the reply
                resultList = new ArrayList<MediaDevice>();
                if (myResult.getResponse().items != null)
                    for (ValueParser item : myResult.getResponse().items) resultList.add((MediaDevice) item);
                engines = new ArrayList<MediaDevice>();
                filteredEngines = new ArrayList<MediaDevice>();

                // only entries of type 4 are listed
                for(MediaDevice myProduct : resultList)
                {
                    if(myProduct.typeId == 4){
                        engines.add(myProduct);
                    }

                }
                // The spinner is hidden before the adapter is set, so an empty list may show
                // briefly.
                onSignInDone();
                updateList();
                break;
        }
    }

    public void filterEngines(String crp)
    {
        // Reset first, so with no engines loaded the result is empty and the current adapter is
        // left as is.
        filteredEngines = new ArrayList<MediaDevice>();
        if(engines == null) return;
        for(MediaDevice myProduct : engines)
        {
            // Case-insensitive substring match: with "tv" typed, "Living TV" matches because
            // "LIVING TV" contains "TV". An empty search matches every engine.
            if(myProduct.name.toUpperCase().contains(crp.toUpperCase()))
            {
                filteredEngines.add(myProduct);
            }
        }

        if(filteredEngines == null || getActivity() == null || getActivity().isFinishing()) return;

        adapter = new IrEngineAdapter(getActivity(), filteredEngines, remote, newItemInfo);
        listView.setAdapter(adapter);

    }

    @Override
    public int getPaneId()
    {
        return R.string.emptystring;
    }

    @Override
    public int getContentPaneId()
    {
        return R.id.contentPane;
    }

    @Override
    public void onError (int reqId)
    {
        // Hides the spinner and clears loading; no message is shown for the failed request.
        onSignInDone();
    }

    public void loadEngines()
    {
    	// Sets loading without calling showLoading, so the list stays visible while the request
    	// runs.
    	BaseRequest request = ApiRequests.getProducts();
        RequestTask rt = new RequestTask(request, this, 1, true);
        loading = true;
        rt.start("");
    }
    
    public void showLoading()
    {
        loading = true;
        if(listView != null)
        {
            listView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onSignInDone ()
    {
        loading = false;
        if(listView != null)
        {
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }
    
    @Override
    public Context getContext ()
    {
        // Returns null once the fragment is detached from its activity.
        return getActivity();
    }
    
    public void updateList()
    {
        // Shows every engine regardless of the text in the search field.
        if(engines == null || getActivity() == null || getActivity().isFinishing()) return;

        adapter = new IrEngineAdapter(getActivity(), engines, remote, newItemInfo);
        listView.setAdapter(adapter);

    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    @Override
    public void onStart ()
    {
        super.onStart();
    }
    
}
