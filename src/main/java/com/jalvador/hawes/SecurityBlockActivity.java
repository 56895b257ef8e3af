/*
 * Gates entry on per-server security hashes kept in the local database. onCreate sends a user info
 * request with code 1. Its reply caches the device list, refreshes the default server's hash when
 * needed, loads all servers, and posts a hash request with code 2 if any server's validity has
 * lapsed. The code 2 reply walks the servers against the returned credentials and updates each
 * server's validity. The screen finishes with RESULT_OK only if the default server is still valid.
 */
package com.jalvador.hawes;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.core.ui.BaseActivity;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.HawesDatabase;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.AuthCredentials;
import com.jalvador.hawes.data.objects.ServerInfo;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.utils.ColorUtils;

import java.util.ArrayList;

public class SecurityBlockActivity extends BaseActivity implements RequestListener {
    ProgressBar progressBar;
    /**
     * Filled from the database in case 1; startSync and scheduleSyncIfStale both read it.
     */
    ArrayList<ServerInfo> devices;
    HawesDatabase deviceStore;
    public SecurityBlockActivity(){
        super(R.layout.activity_securityblock, R.string.invalidserver);
    }
    @Override
    public void initViews(Bundle savedInstanceState) {
        DataCache.initCacheDir(this);
        progressBar=(ProgressBar)findViewById(R.id.loadingBlock);
    }

    @Override
    public void onResult(Object response, int requestCode) {
        // Both request codes reply with a HawesResponseHandler, and an error reply stops before
        // either case runs.
        HawesResponseHandler res = (HawesResponseHandler)response;
        ArrayList<AuthCredentials> creds;
        if(res.hasError()){
            showErrorScreen(res.getErrorMessage());
            return;
        }
        switch (requestCode){
            case 1:
                DataCache.setDevices(res);
                recordSyncTime(DataCache.getDevices());
                devices=deviceStore.getAllServers();
                scheduleSyncIfStale();
                break;
            case 2:
                if(res.getResponse().items!=null){
                    creds=DataCache.getScreenList(res);
                    // credIn is a cursor into the credentials that moves only on a uid match, so
                    // credentials must arrive in server order. Example: servers A, B, C and
                    // credentials A, C: A matches and the cursor moves to C, B does not match C
                    // and is invalidated, then C matches.
                    int credIn=0;
                    for(int x=0;x<devices.size();x++){
                        try {
                            // A matching hash extends validity by ten days: 24*3600*1000 is
                            // 86,400,000 ms, one day, and times 10 is 864,000,000 ms, which still
                            // fits in int before it is added to the long time.
                            if(creds.get(credIn).uid.equalsIgnoreCase(devices.get(x).value)){
                                //Found server, check hash
                                if(creds.get(credIn).hash.equalsIgnoreCase(deviceStore.getSecurityHash(devices.get(x).value))){
                                    //update the date
                                    deviceStore.updateSecurityHashValidity(devices.get(x).value,creds.get(credIn).hash,true,System.currentTimeMillis()+(24*3600*1000)*10);
                                }else{
                                    //Failed to verify, check the validity date
                                    long date = deviceStore.getValidityDate(creds.get(credIn).uid);
                                    // On a hash mismatch, only a stored date that is non-zero and
                                    // still ahead gets one grace day; otherwise the record is left
                                    // as it was.
                                    if(date!=0 && date>System.currentTimeMillis()){
                                        //Passed validity, set grace day
                                        deviceStore.updateSecurityHashValidity(creds.get(credIn).uid,devices.get(x).port,false,System.currentTimeMillis()+(24*3600*1000));
                                    }
                                }
                                credIn++;
                            }else{
                                // A server that does not match the current credential is marked
                                // invalid with date 0.
                                deviceStore.updateSecurityHashValidity(devices.get(x).value,devices.get(x).port,false,0L);
                            }
                        }catch (Exception ignored){
                            // Once the credentials run out, get throws, and each remaining server
                            // is marked invalid here.
                            deviceStore.updateSecurityHashValidity(devices.get(x).value,devices.get(x).port,false,0L);
                        }

                    }
                }
                // The decision rests only on the default server, which counts as valid up to and
                // including the current millisecond.
                long valid=deviceStore.getValidityDate(HawesSettings.defaultName);
                if(valid!=0 && valid>=System.currentTimeMillis()){
                    setResult(RESULT_OK);
                    finish();
                }else {
                    // When blocked and started from SignInActivity, this cancels its loading task
                    // and sets its flags; this screen stays open.
                    if(getParent() instanceof SignInActivity && ((SignInActivity)getParent()).loadTask!=null){
                        ((SignInActivity)getParent()).loadTask.cancel(true);
                        ((SignInActivity)getParent()).loadTask=null;
                        ((SignInActivity)getParent()).connecting=true;
                        SignInActivity.mainLaunched=true;

                    }
                }
                break;
        }

    }
    /**
     * Recomputes the default server's hash from the cached devices when none exists yet, when it
     * is over a day old, or when it is marked invalid. An empty or null list leaves it untouched.
     */
    public void recordSyncTime(ArrayList<Device> devices){
        Long date=deviceStore.getHashCreated(HawesSettings.defaultName);
        if(devices==null||devices.isEmpty())return;
        if(deviceStore!=null && (date==0 || (System.currentTimeMillis()-date)>(24*3600*1000) || !deviceStore.isHashValid(HawesSettings.defaultName))){
            //Create Hash Here
            date=System.currentTimeMillis();
            deviceStore.updateSecurityHash(HawesSettings.defaultName,ColorUtils.computeListHash(DataCache.getDevices()),date);
        }
    }
    @Override
    public boolean onMenuSelected(int featureId) {
        if(featureId==android.R.id.home){
            setResult(RESULT_CANCELED);
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Failures of either request change nothing on screen and set no result.
     */
    @Override
    public void onError(int requestCode) {
    }

    /**
     * A reply with an error ends the check: the spinner stops and the server's message is shown,
     * and the screen stays blocked.
     */
    public void showErrorScreen(String message){
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }
    /**
     * Looks for the first server whose validity has lapsed and, if there is one, posts one sync
     * for the whole list.
     */
    public void scheduleSyncIfStale(){

        for(ServerInfo s:devices){
            // connectTimeout is the validity date in ms, so any value in the past counts as stale. One
            // sync is posted for the whole list, then the loop stops.
            if(s.connectTimeout==0||s.connectTimeout<System.currentTimeMillis()){
                Runnable runSyncService = new Runnable() {
                    @Override
                    public void run() {
                        startSync();
                    }
                };
                // Handler() binds to the calling thread's looper, so startSync runs after the
                // current callback returns.
                Handler handler=new Handler();
                handler.post(runSyncService);
                break;
            }
        }
    }
    @Override
    public Context getContext() {
        return SecurityBlockActivity.this;
    }
    /**
     * Sends every server to the hash request; its reply arrives as code 2.
     */
    public void startSync(){
        final BaseRequest api = ApiRequests.hashesRequest(devices);
        // Both timeouts are 3500 ms so a slow server cannot hold the gate for long.
        api.readTimeout=3500;
        api.connectTimeout=3500;
        RequestTask thiz=new RequestTask(api, SecurityBlockActivity.this,2,true);
        thiz.start("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        HawesSettings.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        setupToolbar();
        getIntent();
        // The database must be set before any reply arrives, since both cases use it.
        deviceStore=HawesDatabase.getInstance(getContext());
        try{
            // If building or starting the request throws, the exception is swallowed and no
            // request is sent, leaving the screen waiting.
            final BaseRequest api = ApiRequests.userInfoRequest(HawesSettings.getUserType());
            api.allowRedirects=true;
            RequestTask thiz=new RequestTask(api, this,1,true);
            thiz.start("");
        }catch (Exception ex){}

    }
}
