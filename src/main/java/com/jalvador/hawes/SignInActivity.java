/*
 * Runs the sign-in flow, showing one of several screens picked by an integer code in
 * createFragment, where code 0 also starts a background server-discovery load whose outcome
 * finishLoading turns into the sign-in, new-server or connecting state. Login and security-hash
 * requests run through RequestTask with this activity as listener, and onResult and onError
 * dispatch on request type 1 (login) or 2 (hashes). A successful login ends in routeByLicense,
 * which opens the main or security-block activity for a result, and onActivityResult then finishes
 * this activity or restarts the connecting screen. A network receiver is registered and
 * unregistered around pause, resume and those launches, and any connectivity broadcast during
 * connecting restarts the load. The connector, loadTask and servers fields and the static
 * HawesSettings values are shared by all these paths.
 */
package com.jalvador.hawes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListAdapter;

import com.jalvador.core.fragments.AbstractFragment;
import com.jalvador.lib.ui.NavigationActivity;
import com.jalvador.imagecache.ImageLoader;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.notify.PushRegistration;
import com.jalvador.hawes.fragments2.ConnectingFragment;
import com.jalvador.hawes.fragments2.OfflineFragment;
import com.jalvador.hawes.fragments2.ServerUpdateFragment;
import com.jalvador.hawes.fragments2.ServersFragment;
import com.jalvador.hawes.fragments2.ServersFragment2;
import com.jalvador.hawes.fragments2.SetIpFragment;
import com.jalvador.hawes.fragments2.SignInFragment;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesDatabase;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.AuthCredentials;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.ServerInfo;
import com.jalvador.hawes.data.objects.UserData;
import com.jalvador.hawes.utils.ServerDiscovery;
import com.jalvador.hawes.utils.DelegatingReceiver;

import java.io.Serializable;
import java.util.ArrayList;

public class SignInActivity extends NavigationActivity implements RequestListener, DelegatingReceiver.ReceiverListener
{
    /**
     * Only initLoader writes this flag in the code here, always setting it to false.
     */
    public boolean connecting = false;
    Dialog serverDialog;
    /**
     * Server chosen through the dialog's update button, read back when createFragment builds
     * screen 3; it is null if that button was never used.
     */
    Serializable pendingServer;
    /**
     * Filled from dataStore in finishLoading, then walked in the same order by
     * refreshExpiredServers and by the hash check in onResult.
     */
    public ArrayList<ServerInfo> servers;
    public HawesDatabase dataStore;
    /**
     * A non-null value means discovery may still be running. cancelLoading, resetLoader,
     * showRetryScreen and showNewServerScreen clear it, and finishLoading and onWindowFocusChanged
     * branch on whether it is null.
     */
    public ServerDiscovery connector;
    public DelegatingReceiver networkReceiver;
    IntentFilter networkFilter;
    /**
     * Both static values are handed to PushRegistration.configure in initViews before registration
     * starts.
     */
    static int minApiLevel = 18;
    static String gcmSenderId = "YOUR_GCM_SENDER_ID";

    /**
     * Static, so it is shared by every instance. routeByLicense sets it once the main activity is
     * launched and refuses to launch again while it is true; only the constructor resets it.
     */
    static boolean mainLaunched;

    /**
     * Holds the last task built by startLoadTask so cancelLoading and resetLoader can cancel it;
     * an earlier task is not cancelled when a new one replaces it.
     */
    public AsyncTask<HawesDatabase,Void,Void> loadTask;

    /**
     * The constructor runs before onCreate, so it only passes layout and drawer ids and toolbar
     * settings to the superclass; the 500 ms animation duration is reused as the delay in
     * reopenServerForm.
     */
    public SignInActivity() {
        super(com.jalvador.hawes.R.layout.activity_signin, com.jalvador.hawes.R.id.drawer_layout, com.jalvador.hawes.R.id.left_drawer, com.jalvador.hawes.R.id.content_frame, null);
        this.setupDrawer(com.jalvador.hawes.R.drawable.drawer_shadow, com.jalvador.hawes.R.string.drawer_open, com.jalvador.hawes.R.string.drawer_close);
        this.setMenuResource(com.jalvador.hawes.R.menu.menu_main);
        this.setTitleResource(com.jalvador.hawes.R.string.app_name);
        this.setAnimationDuration(500);
        mainLaunched = false;
        loadTask = null;
    }

    public void popFragmentStack() {
        try {
            // A null name with flag 1 (POP_BACK_STACK_INCLUSIVE) pops every back-stack entry. Any
            // exception, for example when state was already saved, is swallowed and leaves the
            // stack as it was.
            this.getSupportFragmentManager().popBackStackImmediate((String) null, 1);
        } catch (Exception e) {

        }

    }

    @Override
    public void BackBut_Clicked(View view) {
        // The fragment is captured before the superclass handles back, so the checks below test
        // the screen being left, not the one that appears.
        AbstractFragment frag = this.getCurrentFragment();
        this.getSupportFragmentManager();

        try{

            // Cancelling sits in try/finally so the superclass back handling and the checks below
            // still run if cancelling throws.
            cancelLoading();

        }finally {

            super.BackBut_Clicked(view);

            // && binds tighter than ||, so the empty-IP test applies only to SetIpFragment;
            // leaving the sign-in or connecting screen always finishes the activity.
            if (frag instanceof SignInFragment || frag instanceof ConnectingFragment || frag instanceof SetIpFragment && (HawesSettings.getIp() == null || HawesSettings.getIp().isEmpty())) {

                this.finish();
            }

            // Leaving the server list clears the chosen default server and restarts the connecting
            // screen, which starts a new discovery load.
            if(frag instanceof ServersFragment2){

                HawesSettings.defaultValue = null;
                HawesSettings.defaultName = null;

                restoreMainScreen();

            }

        }

    }

    @Override
    public AbstractFragment createFragment(int signInType) {
        this.getCurrentFragment();

        switch(signInType) {

            case 0:
                // This is the only place a load starts, so every showFragment(0, ...) begins a new
                // discovery run; callers call resetLoader first so the previous task is cancelled.
                startLoadTask();
                showActionBarDelayed();
                return new ConnectingFragment();
            case 1:
                hideActionBarDelayed();
                return new SignInFragment();
            case 2:
                return new ServersFragment2();
            case 3:

                ServerUpdateFragment fragment = new ServerUpdateFragment();
                Bundle args = new Bundle();
                args.putSerializable(ServerUpdateFragment.serverInfoKey,pendingServer);
                fragment.setArguments(args);

                return fragment;

            case 4:
                return new SetIpFragment();
            case 5:

                if(HawesSettings.getHawesVersion() >= 18 && HawesSettings.notified){

                    return new ServersFragment();

                }else {

                    return new OfflineFragment();

                }

            case 6:
                return new ServersFragment();
            case 7:
                return new ConnectingFragment();
            default:
                return null;
        }

    }

    @Override
    public void onIntentReceived(Context ctx, Intent intent) {

        // Network broadcasts are acted on only while the connecting screen is shown and the
        // activity is not finishing; other screens ignore them.
        if(this.getCurrentFragment() instanceof ConnectingFragment && ctx != null && !this.isFinishing()){

            // The order matters: clear the stack, cancel the old task and drop the connector, then
            // show screen 0, which starts a fresh load.
            popFragmentStack();

            resetLoader();


            showFragment(0,true);

        }

    }

    @Override
    public void initViews(Bundle bundle) {

        // configure must come before initialize and register because it supplies the sender id and
        // minimum API level they use.
        PushRegistration.configure(gcmSenderId, minApiLevel);

        PushRegistration.initialize(this);

        PushRegistration.register();

        ImageLoader.initInstance(this).enableDiskCache();

        DataCache.initCacheDir(this);

        // The launching intent goes through the same handler as later intents.
        this.onNewIntent(this.getIntent());

        refreshToolbar();

        // Any earlier receiver is unregistered and replaced rather than registered twice.
        registerNetworkReceiver();

    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
    }

    public void submitRequest(BaseRequest req) {
        // Request type 1 makes onResult treat the reply as a login response and onError show the
        // sign-in form.
        req.useCache = true;
        (new RequestTask(req, this, 1, true)).start((Object)"");
    }

    /**
     * Runs on the AsyncTask worker thread, so discoverServer is called off the main thread. The
     * parameter is not used, and an existing connector is reused instead of being rebuilt.
     */
    public void initLoader(HawesDatabase param){

            if(this != null) {

                this.connecting = false;

                if (this.connector == null)
                    this.connector = new ServerDiscovery(this);

                this.connector.discoverServer();
            }

    }

    /**
     * Builds a new dialog on every call. The server is captured by the three button handlers, and
     * each handler cancels the dialog first.
     */
    public void showServerDialog(final ServerInfo server) {

        this.serverDialog = new Dialog(this);
        this.serverDialog.setContentView(com.jalvador.hawes.R.layout.dialog_server);
        this.serverDialog.setTitle(com.jalvador.hawes.R.string.app_name);
        
        ((Button)this.serverDialog.findViewById(com.jalvador.hawes.R.id.btn_cancel)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
               serverDialog.cancel();
            }
        });
        
        ((Button)this.serverDialog.findViewById(com.jalvador.hawes.R.id.btn_update_info)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                serverDialog.cancel();

                // This must be stored before showFragment(3), because createFragment reads it when
                // it builds the update form.
                pendingServer = server;

                showFragment(3, false);
            }
        });
        
        ((Button)this.serverDialog.findViewById(com.jalvador.hawes.R.id.btn_connect_server)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                serverDialog.cancel();

                // The choice is forwarded only if the server list is still on screen; otherwise
                // the click only closes the dialog.
                if(getCurrentFragment() instanceof ServersFragment2) {

                    ((ServersFragment2) getCurrentFragment()).selectServer(server);

                }
                
            }
        });
        
        this.serverDialog.show();
    }

    @Override
    public void onResult(Object response, int requestType) {
        if(response != null) {

            // Every non-null response is expected to be this handler type; any other type would
            // throw ClassCastException here.
            com.jalvador.hawes.data.HawesResponseHandler rsp = (com.jalvador.hawes.data.HawesResponseHandler)response;
            
            if(rsp.hasError()) {
                
                // Only this error text wipes the stored credentials; other errors keep them for a
                // later retry.
                if(rsp.getErrorMessage().equalsIgnoreCase("ERR_INVALID_LOGIN")) {
                    HawesSettings.clearCredentials();
                }

                // A refused login is shown on the sign-in form, which is opened if not on screen.
                if(requestType == 1) {
                    if(!(getCurrentFragment() instanceof SignInFragment))
                        showErrorScreen();
                    // The current fragment is read again after showErrorScreen, so the error is
                    // also passed to a sign-in form that showErrorScreen has just put in place.
                    if(getCurrentFragment() instanceof SignInFragment)
                        ((SignInFragment) getCurrentFragment()).showError(rsp.getErrorResId());
                }

            }
            else {

                switch(requestType) {
                    case 1:

                        ApiResponse data = rsp.getResponse();

                        if(data.items != null) {
                            
                            HawesDatabase db;
                            
                            try {

                                db = HawesDatabase.getInstance(this.getContext());
                                // The password comes from the database under the default server
                                // name, and the first item is taken as the user. An empty item
                                // list throws in get(0), which the catch turns into the sign-in
                                // form.
                                String pass = db.getPassword(HawesSettings.defaultName);
                                UserData user = (UserData)data.items.get(0);

                                HawesSettings.saveCredentials(user, pass);
                                db.updateCredentials(HawesSettings.defaultName, user.userName, pass);
                                // URLs are refreshed only after the new credentials are saved, and
                                // any failure in these steps shows the error screen and returns
                                // before routing.
                                ApiRequests.refreshUrls();

                            }catch (Exception e){

                                this.showErrorScreen();

                                return;

                            }

                            try {

                                // routeByLicense sits in finally so it runs even if cancelling the
                                // load throws.
                                this.cancelLoading();

                            }finally {

                                this.routeByLicense();

                            }
                            
                        } else {
                            this.showErrorScreen();
                        }

                        return;
                    case 2:

                        ApiResponse apiRsp = rsp.getResponse();

                        if(apiRsp.items != null){

                            // This is a two-pointer walk that expects auths in the same order as
                            // servers, with h moving only on a uid match. For servers [A,B,C] and
                            // auths [A,C]: A matches (h=1), B differs from C and is marked invalid
                            // with expiry 0, then C matches (h=2). Once h passes the end, get
                            // throws and the catch marks that server invalid.
                            ArrayList<AuthCredentials> auths = DataCache.getScreenList(rsp);
                            int h = 0;

                            for(int i = 0; i < this.servers.size(); ++i) {
                                try {
                                    if(auths.get(h).uid.equalsIgnoreCase(this.servers.get(i).value)) {
                                        if(auths.get(h).hash.equalsIgnoreCase(this.dataStore.getSecurityHash((this.servers.get(i)).value))) {

                                            // 864000000 ms is 10 days, so a matching hash is
                                            // stored as valid for ten days from now.
                                            long d = System.currentTimeMillis() + 864000000L;
                                            dataStore.updateSecurityHashValidity(this.servers.get(i).value, (auths.get(h)).hash, true, d);

                                        }
                                        else {

                                                // When the hash differs, an existing unexpired
                                                // validity is cut to one day from now (86400000 ms)
                                                // and flagged invalid. An expiry of 0 or one already
                                                // past is left untouched.
                                                long hval = dataStore.getValidityDate(auths.get(h).uid);
                                                if(hval != 0 && hval > System.currentTimeMillis()){

                                                    long d = System.currentTimeMillis() + 86400000L;
                                                    dataStore.updateSecurityHashValidity(auths.get(h).uid, servers.get(i).port, false, d);

                                            }

                                        }
                                        ++h;
                                    } else {
                                        // No auth entry for this uid at this position, so the
                                        // server is flagged invalid with expiry 0 and h stays put.
                                        dataStore.updateSecurityHashValidity(servers.get(i).value, servers.get(i).port, false, 0L);
                                    }
                                }catch (Exception ex){
                                    dataStore.updateSecurityHashValidity(servers.get(i).value, servers.get(i).port, false, 0L);
                                }
                            }
                        }
                        return;
                    default:
                        return;
                }
            }
            
        }
    }

    /**
     * Called with true from onPostExecute. A null connector means the load was cancelled or reset,
     * so nothing happens.
     */
    public void finishLoading(boolean isFirstLoadTask){


            if(this.connector == null) {

                return;

            }

            // With a stored IP, the saved servers are loaded and checked for expiry. Without one,
            // the flow goes straight to the set-IP screen.
            if(HawesSettings.getIp() != null && !HawesSettings.getIp().isEmpty()) {

                ((SignInActivity)this.getContext()).servers = ((SignInActivity)this.getContext()).dataStore.getAllServers();
                ((SignInActivity)this.getContext()).refreshExpiredServers();

                // When a non-empty default value is set and the default name equals the fixed
                // identifier, enabled is set, which lets routeByLicense skip the expiry check.
                if( HawesSettings.defaultValue != null &&
                        ((HawesSettings.defaultValue == null) || (!HawesSettings.defaultValue.isEmpty())) && HawesSettings.defaultName.equalsIgnoreCase("AB5BA1F5-6DCB-5A52-BC1A-29F3E14B90FF") ){

                    HawesSettings.enabled = true;

                }

                // With no stored user id or name, the sign-in form is shown and discovery is
                // dropped via showRetryScreen.
                if(HawesSettings.getUserId() == -1 || HawesSettings.getUsername() == null) {

                    ((SignInActivity) this.getContext()).hideActionBarDelayed();
                    ((SignInActivity) this.getContext()).showRetryScreen();

                    return;

                }
                else {
                    // A call with false stops here and leaves discovery running.
                    if(!isFirstLoadTask){
                        return;
                    }
                }
            } else {

                ((SignInActivity)this.getContext()).hideActionBarDelayed();
                ((SignInActivity)this.getContext()).showNewServerScreen();

                return;

            }

            // On the first call with a stored user, pending discovery is cancelled and the
            // connector dropped; the screen itself is not changed here.
            if(isFirstLoadTask && connector != null && connector.pendingTask != null){

                connector.pendingTask.cancel();

                connector.pendingTask = null;

                connector = null;

            }

    }

    /**
     * Starts the offline activity with the server as an extra. The no-animation flag and
     * overridePendingTransition(0,0) together suppress both transitions.
     */
    public void openOfflineActivity(ServerInfo serverInfo) {
        Intent intent = new Intent(getContext(), OfflineActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(OfflineActivity.SELECTED_SERVER_KEY, serverInfo);
        startActivity(intent);
        ((SignInActivity)getContext()).overridePendingTransition(0,0);
    }

    @Override
    public boolean onMenuSelected(int id) {
        int screen;


        // Screen code 5 picks the servers or offline screen by server version, while code 6 always
        // opens servers.
        switch(id) {
            case com.jalvador.hawes.R.id.action_update:
                this.onUpdate();
                break;
            case com.jalvador.hawes.R.id.action_add:
                this.addServer();
                break;
            case com.jalvador.hawes.R.id.action_save:
                this.save();
                break;
            case com.jalvador.hawes.R.id.action_offline:
                screen = 5;
                showFragment(screen,false);
                break;
            case com.jalvador.hawes.R.id.action_server:
                screen = 6;
                showFragment(screen,false);
                break;
            default:
                return false;
        }

        // The menu is rebuilt only for handled ids so it matches the new screen; unknown ids
        // return false without touching it.
        this.invalidateOptionsMenu();
            return true;

    }

    @Override
    public void onError(int requestType) {

        // Failures of the type 2 hash refresh stay silent. Every other request type shows the
        // sign-in form and a connection error message.
        if(requestType != 2) {

            showErrorScreen();
            showMessage(com.jalvador.hawes.R.string.connectionerror);
        }
    }

    public void onUpdate() {
    }

    /**
     * Only forwards to the update form when it is the current screen; on any other screen this
     * does nothing.
     */
    public void save() {
        AbstractFragment fragment = this.getCurrentFragment();
        if(fragment instanceof ServerUpdateFragment) {
            ((ServerUpdateFragment)fragment).onSaveClicked();
        }

    }

    public void reopenServerForm(ServerInfo serverInfo){

        // The view passed to the superclass back handler is null. Going back runs first, and after
        // 500 ms (the same as the animation duration) the offline lists are refreshed only if the
        // offline screen is current by then.
        BackBut_Clicked(null);

        Runnable r = new Runnable() {
            @Override
            public void run() {

                AbstractFragment f = SignInActivity.this.getCurrentFragment();

                if(f instanceof OfflineFragment){

                    ((OfflineFragment)f).refreshLists();

                }

            }
        };

        new Handler().postDelayed(r,500);

    }

    public void addServer() {

        // A server can be added only from the server list, where code 4 opens the set-IP form.
        if(this.getCurrentFragment() instanceof ServersFragment2) {
            showFragment(4, false);
        }

    }

    @Override
    public int getToolbarId() {
        return com.jalvador.hawes.R.id.toolbar;
    }

    public AbstractFragment getCurrentFragment(){

        return super.getCurrentFragment();

    }

    @Override
    public Context getContext(){

        return this;

    }

    public void hideKeyboard(){

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view, getCurrentFocus() returns null and the call throws, which the
            // catch turns into a no-op.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }catch (Exception e){

        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        Bundle bd = intent.getExtras();
        // getExtras() is null for an intent without extras, hence the null check before reading
        // the key.
        if(bd != null && bd.containsKey("GCMNOTIF_CUSTOM")) {
            String cf = bd.getString("GCMNOTIF_CUSTOM");
            cf.split(",");
        }

    }

    /**
     * The first server whose timeout is 0 or in the past triggers a single refresh covering all
     * servers, and the break stops further posts. For timeouts [future, 0, past], the post happens
     * at index 1 and the loop ends.
     */
    public void refreshExpiredServers(){

        for (ServerInfo info : servers){

            if(info.connectTimeout == 0 || info.connectTimeout < System.currentTimeMillis()){

                Runnable r = new Runnable() {
                    @Override
                    public void run() {

                        refreshServers();

                    }
                };

                // Posting defers the request until the current call into finishLoading has
                // returned, on the same thread's looper.
                new Handler().post(r);

                break;
            }
        }

    }

    public void refreshServers(){

        // The request covers every server in list order, which the two-pointer walk in onResult
        // relies on. Type 2 routes the reply to the hash branch, and onError ignores its failures.
        BaseRequest reg = ApiRequests.hashesRequest(servers);
        reg.readTimeout = 3500;
        reg.connectTimeout = 3500;
        RequestTask task = new RequestTask(reg,SignInActivity.this,2,true);
        task.start("");

    }

    /**
     * Proceeds only when the main activity is not yet launched, the activity is not finishing, and
     * the default name is non-null and non-empty; otherwise it returns quietly.
     */
    public void routeByLicense(){
        if(!mainLaunched && this != null && !this.isFinishing() && HawesSettings.defaultName != null){
            if(HawesSettings.defaultName.isEmpty()){
                return;
            }
        }else{
            return;
        }
        try {

            // The receiver may already be unregistered, and the IllegalArgumentException that
            // causes is swallowed.
            unregisterReceiver(networkReceiver);

        }catch (Exception e){

        }
        try{

            cancelLoading();

        }finally {

            // Expiry stored for the default server; 0 means none was recorded.
            long expDate = dataStore.getValidityDate(HawesSettings.defaultName);

            if( HawesSettings.defaultName != null && HawesSettings.defaultName.equalsIgnoreCase("AB5BA1F5-6DCB-5A52-BC1A-29F3E14B90FF") ){

                HawesSettings.enabled = true;

            }

            // Unless enabled, an expiry of 0 or already past opens the security block (request
            // 106); for example, now minus one ms is blocked. Otherwise the main activity opens
            // with request 105 and mainLaunched is set.
            if( ! HawesSettings.enabled && (expDate == 0 || expDate < System.currentTimeMillis())){

                Intent intent = new Intent(this,SecurityBlockActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                startActivityForResult(intent, 106);

                overridePendingTransition(0, 0);

            }else{

                Intent intent = new Intent(this, MainActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                startActivityForResult(intent, 105);

                overridePendingTransition(0,0);

                mainLaunched = true;
            }

        }
    }


    /**
     * Cancels the task with interruption. The connector is dropped only when it had a pending
     * task, while resetLoader always drops it but never cancels that pending task. A task
     * cancelled before it finishes skips onPostExecute, so finishLoading(true) is not called.
     */
    public void cancelLoading(){

        if(loadTask != null){

            loadTask.cancel(true);

        }

        if(connector != null && connector.pendingTask != null){

            connector.pendingTask.cancel();

            connector.pendingTask = null;

            connector = null;

        }

    }

    public void resetLoader(){

        connector = null;

        if(loadTask != null){

            loadTask.cancel(true);

        }

    }
    /**
     * Shows the server list (code 2).
     */
    public void showScreenTwo(){

        showFragment(2,false);

    }
    /**
     * Cancels loading, then shows the sign-in form (code 1) unless finishing; any exception from
     * either step is swallowed.
     */
    public void showErrorScreen(){

        try {

            cancelLoading();

            if(this != null && !this.isFinishing()) {

                showFragment(1,false);

            }

        }catch (Exception e){

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 105) {
            if (resultCode == RESULT_OK) {
                try {
                    try{
                        unregisterReceiver(networkReceiver);
                    }catch (Exception e){

                    }

                    cancelLoading();

                } finally {

                    finish();

                }
            } else {

                registerNetworkReceiver();

                if (HawesSettings.getUserId() == -1 || HawesSettings.getUsername() == null) {
                    showErrorScreen();
                } else {
                    restoreMainScreen();
                }
            }
        }

        if(requestCode == 106) {

            if(resultCode == RESULT_OK){

                try {
                    unregisterReceiver(networkReceiver);
                }catch (Exception e){

                }

                Intent intent = new Intent(this, MainActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                startActivityForResult(intent, 105);

                overridePendingTransition(0, 0);

                // mainLaunched stays true from here on, so later routeByLicense calls in this
                // process return early until a new instance is constructed.
                mainLaunched = true;
            }else{

                registerNetworkReceiver();

                HawesSettings.clearCredentials();

                showErrorScreen();
            }

        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        this.getApplicationContext();
        // Settings are initialised from the application context before super.onCreate, ahead of
        // every other step in this method.
        HawesSettings.initialize(this.getApplicationContext());

        super.onCreate(savedInstanceState);
        refreshToolbar();
        this.getActionBarHelper().setHomeEnabled(false);
        this.getActionBarHelper().setTitleEnabled(false);
        this.getActionBarHelper().show();


        if(this.drawerLayout != null) {
            // Mode 1 is DrawerLayout.LOCK_MODE_LOCKED_CLOSED, so the drawer cannot be opened on
            // these screens.
            this.drawerLayout.setDrawerLockMode(1);
        }

        // startLoadTask passes dataStore to its task and finishLoading reads servers from it, so
        // both depend on this assignment.
        dataStore = HawesDatabase.getInstance(getContext());

    }

    @Override
    public void onPause() {
        try {

            // Unregistering an absent receiver throws, which is ignored; onResume registers it
            // again.
            unregisterReceiver(networkReceiver);

        }catch (Exception e){

        }

        super.onPause();
    }

    @Override
    public void onResume() {

        // The existing receiver and filter are reused when both exist, otherwise new ones are
        // built.
        if(networkReceiver != null && networkFilter != null){

            registerReceiver(networkReceiver,networkFilter);

        }else{

            registerNetworkReceiver();

        }

        super.onResume();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){

        if(connector != null)
        {

            // While a connector exists, gaining focus on a form or list screen changes nothing; on
            // any other screen it restarts the load. The early return keeps the superclass from
            // being called twice.
            if(getCurrentFragment() instanceof ServersFragment2 || getCurrentFragment() instanceof ServerUpdateFragment || getCurrentFragment() instanceof SetIpFragment || getCurrentFragment() instanceof OfflineFragment || getCurrentFragment() instanceof ServersFragment2 || getCurrentFragment() instanceof ServersFragment ) {

                super.onWindowFocusChanged(hasFocus);

                return;

            }

            if(hasFocus) {

                try {

                    popFragmentStack();
                    resetLoader();
                    showFragment(0,true);

                } catch (Exception e) {

                }
            }

        }else{

            // With no connector, a load is restarted on focus only when the connecting screen is
            // shown.
            if(hasFocus  && getCurrentFragment() instanceof ConnectingFragment){

                try {

                    popFragmentStack();
                    resetLoader();
                    showFragment(0,true);

                }catch (Exception e){

                }

            }

        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Re-registers the network receiver, then restarts the connecting screen and its load. When
     * called off the main thread, the restart is posted with runOnUiThread.
     */
    public void restoreMainScreen(){

        if(networkReceiver != null && networkFilter != null){

            registerReceiver(networkReceiver,networkFilter);

        }else{

            registerNetworkReceiver();

        }

        if(getMainLooper() == Looper.myLooper()){

            if(this != null && !this.isFinishing()){

                resetLoader();
                showFragment(0,true);

            }

        }else{

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The posted branch restarts only when getParent() is non-null and not
                    // finishing; otherwise nothing is shown.
                    if(getParent() != null && !getParent().isFinishing()){

                        resetLoader();
                        showFragment(0,true);

                    }

                }
            });
        }

    }

    @Override
    public ListAdapter getDrawerAdapter() {
        return null;
    }

    public void registerNetworkReceiver(){
        try{

            // The old receiver is unregistered first so two receivers are never registered
            // together; finally still builds the new one if that throws.
            if(networkReceiver != null)
                unregisterReceiver(networkReceiver);

        }catch (Exception e){

        }finally {
            if(this != null && !this.isFinishing()) {
                networkReceiver = new DelegatingReceiver();
                networkReceiver.attach(this);
                networkFilter = new IntentFilter();
                // Wi-Fi state, network state and connectivity changes all reach onIntentReceived
                // through the attached listener.
                networkFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                networkFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(networkReceiver, networkFilter);
            }
        }

    }

    public void showRetryScreen(){

        // Dropping the connector makes finishLoading and onWindowFocusChanged treat loading as
        // stopped, then the sign-in form is shown unless finishing.
        connector = null;

        if(this != null){
            try {
                if(!this.isFinishing()) {
                    showFragment(1, false);
                }
            }catch (Exception e){


            }
        }

    }
    public void showNewServerScreen(){

        // Drops the connector and opens the set-IP form (code 4) without checking whether the
        // activity is finishing.
        connector = null;

        showFragment(4,false);

    }

    public void showWelcomeScreen(){

            // Unlike showRetryScreen, this resets the loader and passes true to showFragment.
            if(this != null && !this.isFinishing()) {
                resetLoader();
                showFragment(1, true);
            }

    }

    public void hideActionBarDelayed(){

        Runnable r = new Runnable() {
            @Override
            public void run() {

                getActionBarHelper().hide();

            }
        };

        // The 25 ms delay runs on the calling thread's looper, so the change lands after the
        // current fragment switch completes.
        new Handler().postDelayed(r,25);

    }
    public void showActionBarDelayed(){

        Runnable r = new Runnable() {
            @Override
            public void run() {

                getActionBarHelper().show();

            }
        };

        new Handler().postDelayed(r,25);

    }

    public void startLoadTask(){

        // The task runs on the shared thread pool rather than the serial executor, so it does not
        // queue behind other AsyncTasks; dataStore is its only parameter.
        loadTask =  (new AsyncTask<HawesDatabase, Void, Void>() {
            @Override
            protected Void doInBackground(HawesDatabase... params) {

                initLoader(params[0]);

                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                super.onPostExecute(param);

                // onPostExecute runs on the main thread, so finishLoading(true) can change
                // screens; it is skipped while the activity is finishing.
                if (getContext() != null && getContext() instanceof SignInActivity && !((SignInActivity) getContext()).isFinishing()){
                    finishLoading(true);
                }
            }

            @Override
            protected void onProgressUpdate(Void[] values) {
                super.onProgressUpdate(values);

                // onProgressUpdate runs only after publishProgress, which this task never calls.
                if (getContext() != null && getContext() instanceof SignInActivity && !((SignInActivity) getContext()).isFinishing()){
                    finishLoading(false);
                }

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataStore);

    }

}
