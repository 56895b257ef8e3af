package com.jalvador.hawes.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.SignInActivity;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesDatabase;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.ServerInfo;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

public class ServerDiscovery implements RequestListener {

    /**
     * A runnable that does nothing once cancel() has been called before it runs; cancelling after
     * it starts has no effect.
     */
    public abstract class CancellableTask implements Runnable{
        private boolean cancelled = false;

        public abstract void execute();

        public final void cancel() {
            cancelled = true;
        }

        @Override
        public final void run() {
            if(!cancelled) {
                execute();
            }
        }
    }

    Context context;
    HawesDatabase store;
    ServerInfo selectedServer = null;

    public CancellableTask pendingTask = null;

    /**
     * Shared by the socket probe and the HTTP connect and read timeouts.
     */
    public static int TIMEOUT_MS = 4000;

    public Handler handler = null;

    public ServerDiscovery(Context context){
        this.context = context;
    }

    //detect device wifi ip address in octets format a.b.c.d

    public String getDeviceIp()
    {
        String result = "";

        try{
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // WifiInfo gives the IPv4 address with the first octet in the lowest byte, so
            // 0x0101A8C0 prints as 192.168.1.1.
            int ipAddress = wifiInfo.getIpAddress();

            result = String.format("%d.%d.%d.%d",
                    (ipAddress & 0xff),(ipAddress >> 8 & 0xff),(ipAddress >> 16 & 0xff),(ipAddress >> 24 & 0xff));

            //network part of the address

            String ipClass = (ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff) + "." + (ipAddress >> 16 & 0xff) + ".";
        }
        catch (Exception ex){
            // An empty string makes discoverServer schedule a retry instead of probing.
            result = "";
        }

        return result;

    }

    //sends an http request to port 80 of the ip; true if a response line arrives before the timeout, else false

    public static boolean isReachable(String targetIp)
    {
        // Blocks the calling thread for up to TIMEOUT_MS while the probe runs on its own thread.
        final HostReachabilityChecker probe = new HostReachabilityChecker(targetIp, 80, TIMEOUT_MS);

        //clear last result

        probe.result=null;

        //execute probe

        probe.run();

        //poll the result this many times within the timeout

        final int POLL_COUNT = 400;

        // 4000 / 400 gives a 10 ms poll interval; a TIMEOUT_MS below 400 would give 0 ms and a
        // busy loop.
        int pollIntervalMs = TIMEOUT_MS/POLL_COUNT;


        for(int i=0; i<POLL_COUNT; i++){
            try {
                Thread.sleep(pollIntervalMs);
            } catch (InterruptedException e) {
            }
            if(probe.result !=null){
                if(probe.result.getReachable())
                {
                    // Cancelling here only stops a start that has not happened yet; the socket
                    // thread already running is not interrupted.
                    probe.cancel();
                    return true;
                }
                else {
                    probe.cancel();
                    return false;
                }
            }
        }

        // A timeout is reported as unreachable even if the probe would succeed later.
        return  false;
    }

    /*
    get server info from the server at the given ip, the type is passed back as request code
     */

    public  void fetchServerInfo(int type,String ip) {
        //define request

        BaseRequest request = ApiRequests.discoverSystemRequest(ip);

        request.readTimeout = TIMEOUT_MS;

        request.connectTimeout = TIMEOUT_MS;

        //enable cache

        request.useCache = true;

        //define host callback

        RequestTask task = new RequestTask(request, this, type, true);

        // Request code 1 or 2 selects the branch in onResult.
        task.start("");

    }

    //search stored server list for a reachable server ip address

    private void connectToReachable(String ipClass){

        //clear app data

        DataCache.clearDevices();

        if (store == null) {
            try {
                store = HawesDatabase.getInstance(context);
            }
            catch (Exception ex) {

            }
        }

        //pull database

        ArrayList<ServerInfo> allServers = store.getAllServers();

        boolean _reachable = false;

        if (allServers != null) {
            for (ServerInfo server:allServers) {

                // Each probe blocks up to TIMEOUT_MS, so n stored servers can take n times 4 s.
                if (isReachable(server.ip)) {
                    _reachable = true;

                    selectedServer = server;

                    //fetch server info
                    fetchServerInfo(2, server.ip);

                    break;
                }
            }

            if (_reachable) {
                return;
            }

            //no server was reachable, retry while stored servers exist
            if (allServers.size() != 0) {
                // Stored servers exist but none answered, so search again instead of leaving the
                // screen.
                scheduleNextAttempt();
                return;
            }
        }


        // Reached only when there is no stored server list or it is empty.
        returnToMain();
    }

    /**
     * This method is called when server has connected and signs the user in from the sign in screen;
     */
    private void navigateOnSuccess(){

        //enable cache

        HawesSettings.useCache = true;

        int _currentControlVersion = HawesSettings.getHawesVersion();

        HawesSettings.defaultValue = HawesSettings.getServerName();

        HawesSettings.defaultName = HawesSettings.getSysValue();


        //skip sign in when the pending retry was cancelled

        if (pendingTask != null) {

            // A pending task that was cancelled means discovery has been stopped, so no login is
            // sent.
            if (!pendingTask.cancelled) {
                sign2serv();
            }

            return;
        }

        sign2serv();

    }

    /**
     * Navigate to main screen for dialog prompt
     */
    private void returnToMain() {

        if (context instanceof MainActivity) {

            ((MainActivity)context).popToHome();

            ((MainActivity)context).logoutAndFinish();

        }


    }

    private void sign2serv() {
        if (context instanceof SignInActivity) {

            //get local data

            HawesDatabase db = HawesDatabase.getInstance(context);

            // Throws if getUsername returns null rather than an empty string.
            String _usrUid = db.getUsername(HawesSettings.defaultName);

            if( _usrUid.isEmpty()){
                ((SignInActivity)context).showErrorScreen();
                return;
            }

            int _devId = HawesSettings.getUserId();

            // Sign-in needs a server name, which saveServer or navigateOnSuccess sets.
            if((HawesSettings.defaultValue==null || HawesSettings.defaultValue.isEmpty()) )
                return;


            //send login request with stored username and password

            SignInActivity act = (SignInActivity)context;

            act.submitRequest(ApiRequests.loginRequest(db.getUsername(HawesSettings.defaultName), db.getPassword(HawesSettings.defaultName)));
        }
    }

    /**
     * Stores the given server as the current one in the settings
     * @param server
     */
    public void saveServer(ServerInfo server) {

        // Fields are set in memory first, then persisted; refreshUrls must run last so the URLs
        // are built from the new ips.
        HawesSettings.defaultValue = server.serverName;

        HawesSettings.fallbackVersion = server.serverId;

        HawesSettings.defaultName = server.value;

        //version data

        HawesSettings.setServerName(server.serverName);
        HawesSettings.setHawesVersion(server.version);
        HawesSettings.setLatestHawesVersion(server.latestVersion);
        HawesSettings.setServerUpdateStatus(server.updateStatus);

        //host ips

        HawesSettings.setBaseIp(server.baseUri);
        HawesSettings.setControlIp(server.controlUri);
        HawesSettings.setSysValue(server.value);
        HawesSettings.setIp(server.ip);

        ApiRequests.refreshUrls();

    }

    //apply server info received from the last known ip

    private void applyMatchedServer(String matchId,ServerInfo server){

        //check control value

        if (matchId.equalsIgnoreCase(HawesSettings.getSysValue())) {

            // Server names are only taken from servers reporting version 20 or later.
            if( server.version >= 20 ){
                HawesSettings.setServerName(server.serverName);
            }

            HawesSettings.setHawesVersion(server.version);

            HawesSettings.setLatestHawesVersion(server.latestVersion);

            HawesSettings.setServerUpdateStatus(server.updateStatus);

            navigateOnSuccess();

            return;
        }

        // otherwise look the server up in the stored list
        {
            DataCache.clearDevices();

            if (store == null) {
                try {
                    store = HawesDatabase.getInstance(context);
                }
                catch (Exception ex) {

                }
            }

            ArrayList<ServerInfo> allServers = store.getAllServers();

            boolean _reachable = false;

            if (allServers != null) {
                for (ServerInfo dbServer : allServers) {
                    if (matchId.equalsIgnoreCase(dbServer.value)) {
                        _reachable = true;

                        selectedServer = dbServer;

                        // Keeps the stored address record but takes version data from the live
                        // response.
                        selectedServer.version = server.version;

                        selectedServer.updateStatus = server.updateStatus;

                        selectedServer.latestVersion = server.latestVersion;

                        //store host data

                        saveServer(selectedServer);

                        navigateOnSuccess();
                        break;
                    }
                }

                if (_reachable) {
                    return;
                }

                //no matching server, retry while stored servers exist
                if (allServers.size() != 0) {
                    scheduleNextAttempt();
                    return;
                }
            }

            // no stored record go back and prompt user

            returnToMain();
        }


    }

    @Override
    //return server data from host
    public void onResult(Object o, int _reqCode) {

        //update host with server information

        if(_reqCode == 2 || _reqCode == 1 ){

            if(o!=null){
                HawesResponseHandler _res = (HawesResponseHandler)o;

                // An error reply is dropped without any retry.
                if(_res.hasError())
                    return;

                // Only the first entry is used; an empty reply counts as no server.
                ServerInfo subscription = _res.getResponse().items == null || _res.getResponse().items.isEmpty() ? null : (ServerInfo)_res.getResponse().items.get(0);

                switch (_reqCode) {

                    case 1:

                        if (subscription != null) {
                            applyMatchedServer(subscription.value,subscription);
                        }
                        else{

                            scheduleNextAttempt();

                        }

                        break;

                    case 2:

                        if (subscription != null) {

                            {
                                // selectedServer was set by connectToReachable before request code
                                // 2 was sent.
                                selectedServer.version = subscription.version;
                                selectedServer.updateStatus = subscription.updateStatus;
                                selectedServer.latestVersion = subscription.latestVersion;
                                //store host data

                                saveServer(selectedServer);

                            }

                            navigateOnSuccess();
                        }
                        else{

                            scheduleNextAttempt();

                        }
                        break;
                }


            }
        }
    }

    //search ip for server being hosted within ip range

    public void discoverServer()
    {
        pendingTask = null;

        String _curIp = getDeviceIp();

        // Discovery starts with caching off and empty server identity until a server is confirmed.
        HawesSettings.useCache = false;

        HawesSettings.defaultValue  = "";

        HawesSettings.defaultName = "";

        if (_curIp != null && !_curIp.isEmpty()) {
            //remove last segment

            String ipClass = _curIp.substring(0, _curIp.lastIndexOf("."));


            //use stored ip address if exists

            String selectedIp = HawesSettings.getIp();

            if (selectedIp != null && !selectedIp.isEmpty()) {

                boolean sameClass = selectedIp.startsWith(ipClass);

                // isReachable blocks, so this call must not run where blocking is not allowed.
                if (sameClass && isReachable(selectedIp)) {
                    fetchServerInfo(1, selectedIp);
                }
                else {
                    connectToReachable(ipClass);
                }
            }
            else {
                returnToMain();
            }
        }
        else {
            scheduleNextAttempt();
        }
    }

    //schedule a delayed retry activity for server search.
    public void scheduleNextAttempt() {
        // No retry when neither activity can show the search: MainActivity is suppressed or
        // finishing, and SignInActivity is connecting or finishing, or the context is neither
        // type.
        if (this == null || (!(context instanceof MainActivity) || ((MainActivity)context).suppressBack || ((MainActivity)context).isFinishing())
                && (!(context instanceof SignInActivity) || ((SignInActivity)context).connecting || ((SignInActivity)context).isFinishing())) {
            if (pendingTask != null) {
                // Stops any earlier retry that has not run yet from firing.
                pendingTask.cancel();

                pendingTask = null;
            }
            return;

        }
        pendingTask = new CancellableTask() {
            @Override
            public void execute() {
                discoverServer();
            }
        };

        //  execute search after 500 ms
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        // Posts on the calling thread's looper; preparing a looper without looping it means the
        // retry never runs on a plain worker thread.
        new Handler().postDelayed(pendingTask, 500);

    }

    @Override
    public void onError(int _reqCode) {
        // Only failures of request code 2 are retried; code 1 errors end silently.
        switch (_reqCode) {
            case 2:

                scheduleNextAttempt();

        }
    }

    @Override
    public Context getContext() {
        return this.context;
    }


}
