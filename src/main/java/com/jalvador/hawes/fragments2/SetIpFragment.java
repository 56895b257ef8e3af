/*
 * Lets the user add a server by typing an IP address or by scanning the local Wi-Fi subnet, then
 * stores it as the default. The Check button sends a discovery request with code 2. The Discover
 * button walks host numbers upward from 1 on the prefix built by loadLocalIp and sends a code-1
 * discovery request to the first reachable host. A successful reply puts the server in
 * selectedServer, and showServerForm swaps Check for Save. Any edit of the IP text calls
 * resetInput, which clears selectedServer again. Save stores the server at once, except a version
 * 20 or later server with no name, which first gets a code-3 rename request and is stored in
 * onResult.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.core.ui.BaseActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.SignInActivity;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.HawesDatabase;
import com.jalvador.hawes.data.objects.ServerInfo;
import com.jalvador.hawes.utils.HostReachabilityChecker;

import java.util.ArrayList;

public class SetIpFragment extends SignInFragment2 implements RequestListener {

    /*** CONTROLS ***/
    TextView localIpText,networkNameText,newToHawesText;
    EditText ipInput, nameInput;
    ImageView clearButton;
    Button checkButton, saveButton, discoverButton;
    ProgressBar loadingBar;
    LinearLayout contentPane, nameLayout, separatorLayout;

    /*** VARS ***/
    HawesDatabase serverDatabase;
    ServerInfo selectedServer;
    /**
     * The prefix is static, so it is shared across instances. It holds the first three octets plus
     * a dot, and scanNextIp appends scanHost to it.
     */
    static String ipPrefix = "";
    /**
     * loadLocalIp fills these octets from the Wi-Fi address. They are the source of ipPrefix.
     */
    int localAddress, octet1, octet2, octet3,scanAttempts=0;
    public boolean busy;
    boolean duplicateFound=false;
    /**
     * Holds the last octet being probed. The Discover button resets it to 1.
     */
    int scanHost = 1;
    String lastSavedHost = "";
    String lastIp = "";
    ArrayList<ServerInfo> servers=null;
    /**
     * editing is true while the found-server form is shown. saveInProgress blocks repeated Save
     * taps, and onResult and onError clear it.
     */
    boolean editing=false,hasResult=false,saveInProgress=false;

    @Override
    public int getLayoutId() {     return R.layout.fragment_set_ip; }

    /// EVENTS ///
    @Override
    public void prepareMenu(Menu menu){
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_update).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_save).setVisible(false).setEnabled(false);
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View v) {
        // Get controls
        contentPane = (LinearLayout)v.findViewById(R.id.contentPane);
        loadingBar = (ProgressBar)v.findViewById(R.id.loadingInfo);
        localIpText = (TextView)v.findViewById(R.id.localIP);
        newToHawesText = (TextView)v.findViewById(R.id.newtohawes);
        ipInput = (EditText)v.findViewById(R.id.edtIP);
        networkNameText = (TextView) v.findViewById(R.id.networkname);
        separatorLayout = (LinearLayout)v.findViewById(R.id.ll_seplast);
        nameLayout = (LinearLayout)v.findViewById(R.id.namelayout);
        nameInput = (EditText)v.findViewById(R.id.edtName);

        // Initialize controls
        saveInProgress=false;
        separatorLayout.setVisibility(View.GONE);
        nameLayout.setVisibility(View.GONE);

        // The demo link is shown only when no IP has been stored yet.
        if (com.jalvador.hawes.data.HawesSettings.getIp() == null || com.jalvador.hawes.data.HawesSettings.getIp().isEmpty()) {
            newToHawesText.setVisibility(View.VISIBLE);
        } else {
            newToHawesText.setVisibility(View.GONE);
        }
        newToHawesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDemo();
            }
        });


        // Get servers
        try {
            serverDatabase = HawesDatabase.getInstance(getActivity());
            // The Save handler walks this list to detect duplicates. If loading throws, the list
            // stays null.
            this.servers = this.serverDatabase.getAllServers();
            duplicateFound=false;
        } catch (Exception ex) {
        }

        discoverButton = (Button)v.findViewById(R.id.discoverbtn);
        discoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scan starts 500 ms after the tap, with the field cleared (which also runs
                // resetInput) and the host counter back at 1.
                Runnable mTimer1 = new Runnable() {
                    public void run() {
                        ipInput.setText("");
                        scanHost = 1;
                        scanNextIp();
                    }
                };
                Handler mHandler1 = new Handler();
                mHandler1.postDelayed(mTimer1, 500);
            }
        });
        loadLocalIp();
        // Every text change runs resetInput, including setText calls made by this class. A found
        // server is therefore dropped as soon as the text changes.
        ipInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                resetInput();
            }
        });
        checkButton = (Button) v.findViewById(R.id.checkbtn);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { checkIp(); }
        });
        saveButton = (Button) v.findViewById(R.id.savebtn);
        saveButton.setVisibility(View.GONE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a save or rename is still pending.
                if (saveInProgress) return;

                saveInProgress = true;
                duplicateFound=false;
                for (com.jalvador.hawes.data.objects.ServerInfo s : servers) {
                    // A server counts as a duplicate when the trimmed typed IP and the found value
                    // both match, ignoring case, an entry already in the database list.
                    if (ipInput.getText().toString().trim().equalsIgnoreCase(s.ip) && selectedServer.value.equalsIgnoreCase(s.value)){
                        duplicateFound=true;
                        BaseActivity activity = (BaseActivity) getActivity();
                        activity.showMessage(R.string.serveralreadypresent);
                        return; //duplicate system
                    }
                }

                // For newer than 20 version servers,
                // when name is empty, we have to update server first
                if (selectedServer!=null && selectedServer.serverName.isEmpty()){
                    String servername= nameInput.getText().toString().trim();
                    if (servername.isEmpty()) {
                        saveInProgress = false;
                        BaseActivity activity = (BaseActivity) getActivity();
                        activity.showMessage(R.string.missingdataerror);
                        return; //no name
                    }
                    else {
                        selectedServer.serverName=servername;
                        // For version 20 or later the name is first sent to the server. Saving and
                        // leaving happen later in onResult under code 3, so this handler returns
                        // here.
                        if (selectedServer.version>=20){
                            // Update server name on server
                            saveServerWithName(servername);
                            return;
                        }
                    }
                }

                // For versions below 20 or non empty names:
                if (selectedServer!=null){
                    saveServer(selectedServer);
                }

                // Return to previous screen
                if (!(getActivity() instanceof SignInActivity)){
                    com.jalvador.lib.ui.NavigationActivity m2 = (com.jalvador.lib.ui.NavigationActivity) getActivity();
                    if (m2 != null) {
                        m2.BackBut_Clicked(null);
                    }
                } else {
                    SignInActivity a2 = (SignInActivity) getActivity();
                    if (a2 != null) {
                        a2.restoreMainScreen();
                    }
                }
            }
        });
        clearButton = (ImageView) v.findViewById(R.id.iv_type_del_img);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ipInput.setText("");
                resetInput();
            }
        });
    }

    public void openDemo(){
        Intent i = new Intent(getContext(), com.jalvador.hawes.MainDemoActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Starts the demo activity with request code 110 and with no transition animation in
        // either direction.
        startActivityForResult(i,110);
        getActivity().overridePendingTransition(0, 0);
    }

    /// CORE
    public void checkIp(){
        // A null request means the text is empty or not an IP. The text is checked again: a
        // pattern mismatch clears the field with an invalid-IP message, and otherwise a
        // missing-data message is shown.
        BaseRequest req = buildIpRequest();
        if (req==null) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                if (!Patterns.IP_ADDRESS.matcher(ipInput.getText().toString().trim()).matches()) {
                    activity.showMessage(R.string.validiperror);
                    ipInput.setText("");
                }
                else {
                    activity.showMessage(R.string.missingdataerror);
                }
            }
            return;
        }
        // Code 2 sends the reply to the typed-IP branches of onResult and onError.
        RequestTask task = new RequestTask(req, this, 2,true);
        busy = true;
        task.start("");
    }

    public void scanNextIp() {
        // Any exception ends the scan: the field shows error and the busy state is cleared.
        try {
            // Run first scan
            HostReachabilityChecker r1= new HostReachabilityChecker(ipPrefix + scanHost,80,400);
            // result is cleared so the polling below sees only this check's answer.
            r1.result=null;
            r1.run();
            // The hint shows the host under test, and requestLayout makes the field redraw it.
            ipInput.setHint("... "+ipPrefix + scanHost + " ...");
            ipInput.requestLayout();
            //wait for result
            for (int i=0;i<40;i++) {
                try {
                    Thread.sleep(10);
                } catch (Exception ex){
                }
                if (r1.result!=null) {
                    // A reachable host ends the scan and gets a discovery request. An unreachable
                    // one schedules the next host after 50 ms.
                    if (r1.result.getReachable()) {
                        r1.cancel();
                        probeIp(r1.result.getHost());
                        return;
                    }
                    else {
                        r1.cancel();
                        // Tracing the bound: at 254 the test passes and 255 is scanned next. At
                        // 255 nothing more is posted and the scan stops.
                        if (scanHost <= 254){
                            Runnable mTimer1 = new Runnable() {
                                public void run() {
                                    scanHost++;
                                    scanNextIp();
                                }
                            };
                            Handler mHandler1 = new Handler();
                            mHandler1.postDelayed(mTimer1, 50);
                            return;
                        }
                    }
                }
            }

            // If failed, go to next
            if (scanHost <= 254) {
                Runnable mTimer1 = new Runnable() {
                    public void run() {
                        scanHost++;
                        scanNextIp();
                    }
                };
                Handler mHandler1 = new Handler();
                mHandler1.postDelayed(mTimer1, 50);
                return;
            }
        }
        catch (Exception ex) { ipInput.setText("error"); onSignInDone(); busy=false;}
    }

    public void probeIp(String ipResult) {
        BaseRequest req = ApiRequests.discoverSystemRequest(ipResult);
        // Discovery requests started by a scan use 5 s timeouts, and their replies arrive with
        // code 1.
        req.readTimeout=5000;
        req.connectTimeout=5000;

        RequestTask task = new RequestTask(req, this, 1,true);
        busy = true;
        task.start("");
    }

    @Override
    public void onResult(Object res, int requestCode) {
        // Any reply, successful or not, re-enables the Save button.
        saveInProgress=false;

        // A null reply is ignored without a message.
        if (res == null) {   return;    }
        HawesResponseHandler mRes = ((HawesResponseHandler) res);
        if (mRes.hasError()) {  // ERROR
            // A discovery error during a scan shows nothing to the user. onError continues the
            // scan with the next host instead.
            if (requestCode == 1) { onError(requestCode); return; }
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) activity.showErrorMessage(mRes.getErrorMessage());
            return;
        }

        // Codes 1 and 2 read only the first item of the reply. An empty or unexpected reply falls
        // into the catch and shows a connection error.
        switch (requestCode) {
            case 1:
                try {
                    // Setting the text resets the selection, so assign it afterwards
                    ServerInfo found = (ServerInfo)mRes.getResponse().items.get(0);
                    ipInput.setText(found.ip);
                    selectedServer = found;
                    showServerForm();
                    onSignInDone();
                }  catch (Exception ex) {
                    onSignInDone();
                    busy = false;
                    BaseActivity activity = (BaseActivity) getActivity();
                    if (activity != null) {
                        activity.showMessage(R.string.connectionerror);
                    }
                }
                break;
            case 2: // check typed ip
                try {
                    selectedServer = (ServerInfo)mRes.getResponse().items.get(0);
                    showServerForm();
                    onSignInDone();
                }  catch (Exception ex) {
                    onSignInDone();
                    busy = false;
                    BaseActivity activity = (BaseActivity) getActivity();
                    if (activity != null) {
                        activity.showMessage(R.string.connectionerror);
                    }
                }
                break;
            case 3: // save server name
                // Save server and exit
                saveAndExit();
                // Code 3 means the rename succeeded. The server, which already carries the typed
                // name, is stored and the screen closes.
                onSignInDone();
                break;
        }
    }

    public void saveServerWithName(String servername){
        // Sends the typed name to the server's base uri with 5 s timeouts. The flow continues in
        // onResult under code 3.
        BaseRequest req = ApiRequests.updateServerNameRequest(selectedServer.baseUri,servername);
        req.readTimeout=5000;
        req.connectTimeout=5000;

        RequestTask task = new RequestTask(req, this, 3,true);
        busy = true;
        task.start("");
    }

    /**
     * Performs the same store-and-leave steps as the Save button, used once a rename has
     * succeeded.
     */
    public void saveAndExit(){
        // Save server and exit
        if (selectedServer!=null){
            saveServer(selectedServer);
        }

        // Return to previous screen
        if (!(getActivity() instanceof SignInActivity)){
            com.jalvador.lib.ui.NavigationActivity m2 = (com.jalvador.lib.ui.NavigationActivity) getActivity();
            if (m2 != null) {
                m2.BackBut_Clicked(null);
            }
        } else {
            SignInActivity a2 = (SignInActivity) getActivity();
            if (a2 != null) {
                a2.restoreMainScreen();
            }
        }
    }

    @Override
    public int getPaneId() { return R.string.setserverip; }

    @Override
    public void onError(int requestCode) {
        saveInProgress=false;

        switch (requestCode) {
            case 1: // go to next scan if not found at discover stage
                // After a failed probe the scan resumes with the next host. At 255 the counter
                // does not move, so that host is checked once more and the scan then stops.
                if (scanHost <= 254) { scanHost++; }
                scanNextIp();
                break;
            // A typed IP whose discovery fails is reported as not a valid server.
            case 2:
                onSignInDone();
                busy = false;
                if (((BaseActivity) getActivity()) != null) {
                    ((BaseActivity) getActivity()).showMessage(R.string.notvalidservererror);
                }
                break;
            // Every other code, including the code-3 rename, ends with a connection error message.
            default:
                onSignInDone();
                busy = false;
                BaseActivity c = (BaseActivity) getActivity();
                if (c != null) {
                    c.showMessage(R.string.connectionerror);
                }
                break;
        }
    }

    public void saveServer(ServerInfo server) {
        // Copies the server into the static current and default settings and rebuilds the urls. It
        // then inserts the server and makes the new row id the database default.
        selectedServer=server;
        com.jalvador.hawes.data.HawesSettings.defaultValue = server.serverName;
        com.jalvador.hawes.data.HawesSettings.fallbackVersion = server.serverId;
        com.jalvador.hawes.data.HawesSettings.defaultName = server.value;
        com.jalvador.hawes.data.HawesSettings.setServerName(server.serverName);
        com.jalvador.hawes.data.HawesSettings.setHawesVersion(server.version);
        com.jalvador.hawes.data.HawesSettings.setDefaultServerName(server.serverName);
        com.jalvador.hawes.data.HawesSettings.setDefaultServerIp(server.ip);
        com.jalvador.hawes.data.HawesSettings.setBaseIp(server.baseUri);
        com.jalvador.hawes.data.HawesSettings.setControlIp(server.controlUri);

        // Set networks system parameters
        com.jalvador.hawes.data.HawesSettings.setSysValue(server.value);
        com.jalvador.hawes.data.HawesSettings.setDefaultSysValue(server.value);
        com.jalvador.hawes.data.HawesSettings.setIp(server.ip);

        // The offline default is written only when none is stored, so it keeps the first server
        // saved in that state.
        if (com.jalvador.hawes.data.HawesSettings.getOfflineDefaultSysValue() == null || com.jalvador.hawes.data.HawesSettings.getOfflineDefaultSysValue().isEmpty()) {
            com.jalvador.hawes.data.HawesSettings.setOfflineDefaultServerName(server.serverName);
            com.jalvador.hawes.data.HawesSettings.setOfflineDefaultSysValue(server.value);
        }

        // Every saved server is marked secure before the urls are refreshed and the row is
        // inserted.
        server.secure=true;
        // Refresh url settings
        com.jalvador.hawes.data.ApiRequests.refreshUrls();

        // If insertServer throws, id stays -1 and setDefaultServer is never reached.
        int id=-1;
        try {
            id= (int)serverDatabase.insertServer(server);
            serverDatabase.setDefaultServer(id);
        }
        catch (Exception ex) {
        }
    }

    public void showServerForm(){
        editing=true;
        checkButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);
        separatorLayout.setVisibility(View.VISIBLE);
        // The name row appears for servers below version 20 or with a null name. For newer servers
        // with a name, the name is filled in and the row is hidden. For newer servers with an
        // empty name, the row is shown.
        if (selectedServer == null || selectedServer.serverName==null || selectedServer.version <20){
            separatorLayout.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.VISIBLE);
        }
        else {
            if (!selectedServer.serverName.isEmpty()) {
                nameInput.setText(selectedServer.serverName);
                nameLayout.setVisibility(View.GONE);
                separatorLayout.setVisibility(View.GONE);
            } else {
                nameLayout.setVisibility(View.VISIBLE);
                separatorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSignInDone() {
        busy = false;
        // Before the view exists, only the busy flag is cleared.
        if (contentPane == null) return;
        loadingBar.setVisibility(View.GONE);
    }

    public BaseRequest buildIpRequest() {
        String ip = ipInput.getText().toString().trim();
        // Returns null for empty text or for text that Patterns.IP_ADDRESS rejects, such as
        // 192.168.1 with no fourth part.
        if (ip == null || ip.length() <= 0 || !Patterns.IP_ADDRESS.matcher(ip).matches()) {   return null; }
        BaseRequest req = ApiRequests.discoverSystemRequest(ip);
        return req;
    }

    public void resetInput() {
        // Returns to the check state: the found server is dropped, Check is shown, and Save and
        // the name row are hidden.
        editing=false;
        selectedServer=null;
        checkButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.GONE);
        separatorLayout.setVisibility(View.GONE);
        nameLayout.setVisibility(View.GONE);
    }

    public void loadLocalIp() {
        try {
            WifiManager mgr = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = mgr.getConnectionInfo();
            localAddress = wifiInfo.getIpAddress();
            this.octet1 = localAddress & 0xff;
            this.octet2 = (localAddress >> 8) & 0xff;
            this.octet3 = (localAddress >> 16) & 0xff;
            int octet4 = (localAddress >> 24) & 0xff;
            String lip = String.format("%d.%d.%d.%d", this.octet1, this.octet2, octet3, octet4);
            // The prefix keeps only the first three octets and a trailing dot, so the scan varies
            // just the last octet.
            ipPrefix = this.octet1 + "." + this.octet2 + "." + octet3 + "."; //192.168.0.
            localIpText.setText(lip);
            networkNameText.setText(wifiInfo.getSSID());
        } catch (Exception ex) {
        }
    }

    @Override
    public Context getContext() { return getActivity(); }

}
