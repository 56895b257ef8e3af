/*
 * Shows the servers stored in the app database as a list and lets the user make one the default or
 * delete it. refreshList reads every server and binds a new adapter. onViewCreated, selectServer
 * and deleteServer update the database and the static HawesSettings values, then either rebuild
 * the list or hand control back to the sign-in screen. The database handle is fetched lazily, and
 * exceptions while choosing or deleting are caught and dropped, so the list is redrawn from
 * whatever the database holds afterwards.
 */
package com.jalvador.hawes.fragments2;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalvador.hawes.R;
import com.jalvador.hawes.SignInActivity;
import com.jalvador.hawes.adapters.ServerListAdapter;
import com.jalvador.hawes.data.HawesDatabase;
import com.jalvador.hawes.data.objects.ServerInfo;

import java.util.ArrayList;

public class ServersFragment2 extends SignInFragment2 {

    /*** VARS ***/
    HawesDatabase serverDatabase;
    ListView serversList;
    ProgressBar loadingBar;
    ArrayList<ServerInfo> servers;
    ServerListAdapter serversAdapter;
    public boolean loading;


    /**
     * While this pane is visible, the settings action is hidden and the add action is shown.
     */
    @Override
    public void prepareMenu(Menu menu){
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(true).setEnabled(true);
    }

    // EVENTS //
    @Override
    public int getLayoutId() {     return R.layout.fragment_servers; }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View v) {
        loadingBar = (ProgressBar)v.findViewById(R.id.loadingServers);
        serversList=(ListView)v.findViewById(R.id.serverslistView);
        // The handle survives view re-creation. If getInstance throws, the field stays null and
        // refreshList falls back to an empty list.
        if (serverDatabase==null){
            try {
                serverDatabase = HawesDatabase.getInstance(getActivity());
            } catch (Exception ex) { }
        }
        refreshList();
    }

    /// CORE ///
    public void selectServer(ServerInfo selected){
        // Use this server as default server
        try {
            if (serverDatabase==null){
                serverDatabase = HawesDatabase.getInstance(getActivity());
            }
            // The chosen server is marked as the default in the database. Its value, name and ip
            // are written to the default settings before the notification urls are refreshed.
            serverDatabase.setDefaultServer(selected.serverId);
            com.jalvador.hawes.data.HawesSettings.setDefaultSysValue(selected.value);
            com.jalvador.hawes.data.HawesSettings.setDefaultServerName(selected.serverName);
            com.jalvador.hawes.data.HawesSettings.setDefaultServerIp(selected.ip);
            com.jalvador.hawes.data.ApiRequests.refreshNotificationUrls();

            // On the sign-in screen the current ip also switches to the default ip stored just
            // above, before the pane is closed below.
            if (getActivity() instanceof com.jalvador.hawes.SignInActivity){
                com.jalvador.hawes.data.HawesSettings.setIp(com.jalvador.hawes.data.HawesSettings.getDefaultServerIp());
            }
        } catch (Exception ex) {
        }

        // Close server list pane
        if (getActivity() instanceof com.jalvador.hawes.SignInActivity) {
            ((com.jalvador.hawes.SignInActivity)getActivity()).restoreMainScreen();
        } else { // MainActivity
            // Outside sign-in the pane stays open and the list is rebuilt to show the new default.
            refreshList();
        }
    }

    @Override
    public int getPaneId() { return R.string.hawesservers;    }

    public void deleteServer(ServerInfo selected){
        // Delete server from db
        try {
            serverDatabase.deleteServer(selected);

            // If it was the default server, clear current network values, log me out
            if (selected.value.equalsIgnoreCase(com.jalvador.hawes.data.HawesSettings.defaultName)) {
                com.jalvador.hawes.data.HawesSettings.defaultValue="";
                com.jalvador.hawes.data.HawesSettings.defaultName="";
                com.jalvador.hawes.data.HawesSettings.fallbackVersion=0;
                com.jalvador.hawes.data.HawesSettings.setServerName("");
                com.jalvador.hawes.data.HawesSettings.setHawesVersion(0);
                com.jalvador.hawes.data.HawesSettings.setBaseIp("");
                com.jalvador.hawes.data.HawesSettings.setControlIp("");
                com.jalvador.hawes.data.HawesSettings.setSysValue("");
                // The ip is cleared and then set to the stored default server ip, which this
                // method does not change. The final ip is therefore that default ip.
                com.jalvador.hawes.data.HawesSettings.setIp("");
                com.jalvador.hawes.data.HawesSettings.setIp(com.jalvador.hawes.data.HawesSettings.getDefaultServerIp());

                // From MainActivity the user is logged out. Any other host is treated as
                // SignInActivity and returns to its main screen.
                if (getActivity() instanceof com.jalvador.hawes.MainActivity){
                    com.jalvador.hawes.MainActivity m2 = (com.jalvador.hawes.MainActivity) getActivity();
                    m2.logoutAndFinish();
                } else {
                    SignInActivity m2 = (SignInActivity) getActivity();
                    m2.restoreMainScreen();
                }
            }

        } catch (Exception ex){
        }

        // Runs whether or not the delete threw, so the list is rebuilt from the current database
        // contents.
        refreshList();
    }

    /*** INTERFACE METHODS ***/
    @Override
    public int getContentPaneId() {
        return R.id.serverscontentPane;
    }

    /*** HELPER METHODS ***/
    public void refreshList() {
        try {
            // Any exception, including one from a null database handle, gives an empty list. The
            // adapter is replaced only while the activity exists and is not finishing.
            servers = this.serverDatabase.getAllServers();
        } catch (Exception ex){
            servers=new ArrayList<ServerInfo>();
        }
        if (servers!=null && getActivity()!=null && !getActivity().isFinishing() ) {
            serversAdapter = new ServerListAdapter(getActivity(), servers);
            serversList.setAdapter(serversAdapter);
        }
    }

    @Override
    public void onSignInDone() {
        // When sign-in finishes, the loading bar is swapped for the list. The null check skips
        // this step before the view has been created.
        loading=false;
        if (serversList!=null){
            serversList.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

}
