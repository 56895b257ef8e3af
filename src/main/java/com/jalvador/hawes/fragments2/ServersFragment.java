/*
 * Lists the saved servers read from HawesDatabase. onViewCreated gets the database once per
 * fragment instance and then rebuilds the adapter through loadServers each time the view is
 * created. No request is sent, so loading and onSignInDone only switch the list and progress bar
 * visibility.
 */
package com.jalvador.hawes.fragments2;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.R;
import com.jalvador.hawes.adapters.ServersAdapter;
import com.jalvador.hawes.data.HawesDatabase;
import com.jalvador.hawes.data.objects.ServerInfo;

import java.util.ArrayList;

public class ServersFragment extends SignInFragment2 {
    ListView serversList;
    ProgressBar loadingBar;
    ServersAdapter adapter;
    public boolean loading;
    ArrayList<ServerInfo> servers;
    HawesDatabase serverStore;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_servers;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        loadingBar = (ProgressBar) view.findViewById(R.id.loadingServers);
        serversList = (ListView)view.findViewById(R.id.serverslistView);
        // The store is kept across view rebuilds; if getInstance throws, serverStore stays null
        // and loadServers falls back to an empty list, because calling a method on null throws
        // inside its try.
        if(serverStore == null){
            try{
                serverStore = HawesDatabase.getInstance(getActivity());
            }catch (Exception ex){

            }
        }
        loadServers();
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
    }

    @Override
    public int getPaneId() {
        return R.string.hawesservers;
    }

    @Override
    public int getContentPaneId() {
        return R.id.serverscontentPane;
    }

    public void loadServers(){
        try {
            // Any exception, including a NullPointerException from a null store, gives an empty
            // list; a null return leaves the adapter unchanged.
            servers = serverStore.getAllServers();
        } catch (Exception ioEx) {
            servers = new ArrayList<>();
        }
        if (servers != null) {
            if(getActivity() != null) {
                if (!getActivity().isFinishing()) {
                    adapter = new ServersAdapter(getActivity(), servers);
                    serversList.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    public void onSignInDone() {
        // Clears the flag and shows the list; the views exist only after onViewCreated, so before
        // then only the flag changes.
        loading = false;
        if(serversList != null){
            serversList.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }
}
