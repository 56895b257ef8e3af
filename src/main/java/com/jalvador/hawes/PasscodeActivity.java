/*
 * Runs a four-digit passcode gate that another screen starts with a case type, the expected
 * passcode and case-specific extras. A hidden main input holds the typed digits while four boxes
 * show stars, and reaching four characters triggers the check. A correct code either hands the
 * chosen scene, zone or a plain OK back to the caller, or sends a device command request and
 * closes when its reply arrives. onCreate reads the extras, initViews wires the input, and
 * onResult and onError handle the single request, code 1, that the check sends.
 */
package com.jalvador.hawes;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.core.ui.BaseActivity;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.hawes.data.objects.ZoneData;

public class PasscodeActivity extends BaseActivity implements RequestListener {
    /**
     * The four boxes are display-only; the real digits live in mainInput.
     */
    EditText firstDigit,secondDigit,thirdDigit,fourthDigit,mainInput;
    /**
     * caseType decides what a correct passcode does; command and deviceCode are read only for the
     * cases other than the two scene cases, so they stay empty there.
     */
    public String caseType="",command="",deviceCode="",passcode="";
    LinearLayout settingLayout;
    SceneData scene;
    ZoneData zone;
    ProgressBar loadingProgress;
    /**
     * offlineMode becomes true only when the context extra equals OFFLINEACTIVITY, ignoring case;
     * it changes how device commands are sent.
     */
    public boolean loading,offlineMode=false;
    public static String EXTRA_CASE="CASE",EXTRA_COMMAND="COMMAND",
    EXTRA_SCENE="SCENE", EXTRA_ZONE="ZONE",EXTRA_PASSCODE="PASSCODE",
    EXTRA_CONTEXT = "CONTEXT", EXTRA_DEVICE_CODE="DEVICECODE";
    // The door, engine and fan tiles name the same extras by these names.
    public static String EXTRA_TYPE=EXTRA_CASE,EXTRA_CODE=EXTRA_DEVICE_CODE,EXTRA_VALUE=EXTRA_COMMAND,EXTRA_SOURCE=EXTRA_CONTEXT;
    public PasscodeActivity(){
        super(R.layout.activity_passcode, R.string.enterpasscode);
    }
    @Override
    public void initViews(Bundle savedInstanceState) {
        DataCache.initCacheDir(this);
        loadingProgress=(ProgressBar)findViewById(R.id.loadingPasscode);
        firstDigit = (EditText)findViewById(R.id.first);
        secondDigit = (EditText)findViewById(R.id.second);
        thirdDigit = (EditText)findViewById(R.id.third);
        fourthDigit = (EditText)findViewById(R.id.forth);
        mainInput = (EditText)findViewById(R.id.main);
        settingLayout = (LinearLayout)findViewById(R.id.passcode_setting);
        // Start from empty boxes and input, then focus the hidden input and raise the keyboard so
        // typing goes straight into it.
        clearDigits();
        mainInput.setText("");
        mainInput.requestFocus();
        showKeyboard();

        // Tapping any box restarts entry from scratch rather than editing one digit.
        View.OnClickListener fieldListener=new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearDigits();
                mainInput.setText("");
                showKeyboard();
                mainInput.requestFocus();
            }
        };
        firstDigit.setOnClickListener(fieldListener);
        secondDigit.setOnClickListener(fieldListener);
        thirdDigit.setOnClickListener(fieldListener);
        fourthDigit.setOnClickListener(fieldListener);
        mainInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {


            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @SuppressWarnings("ConstantConditions")
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Lengths are counted after trimming. At four characters checkPasscode clears the
                // input, which fires this watcher again with empty text and blanks the first three
                // boxes, so the fourth box is never starred. Example: after typing two digits the
                // first two boxes show a star and the third is blank.
                if(mainInput.getText().toString().trim().length()==4){
                    //Full passcode entered, verify it
                    checkPasscode();
                }else if(mainInput.getText().toString().trim().length()==3){
                    firstDigit.setText("*");
                    secondDigit.setText("*");
                    thirdDigit.setText("*");
                }else if(mainInput.getText().toString().trim().length()==2){
                    firstDigit.setText("*");
                    secondDigit.setText("*");
                    thirdDigit.setText("");
                }
                else if(mainInput.getText().toString().trim().length()==1){
                    firstDigit.setText("*");
                    secondDigit.setText("");
                    thirdDigit.setText("");
                }
                else if(mainInput.getText().toString().trim().isEmpty()){
                    firstDigit.setText("");
                    secondDigit.setText("");
                    thirdDigit.setText("");
                }
            }
        });
    }

    /**
     * Only request code 1 is ever sent. A reply hides the keyboard and closes without setResult,
     * so the caller gets the default cancelled result.
     */
    @Override
    public void onResult(Object response, int requestCode) {
        switch (requestCode){
            case 1:
                hideKeyboard();
                finish();
                break;
        }

    }

    @Override
    public boolean onMenuSelected(int featureId) {
        if(featureId==android.R.id.home){
            hideKeyboard();
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * On failure, stop the spinner and clear the boxes so the user can type again; checkPasscode
     * has already emptied the input.
     */
    @Override
    public void onError(int requestCode) {
        hideKeyboard();
        clearDigits();
        hideProgress();
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    public void hideProgress(){
        loading=false;
        // The null check covers calls made before initViews has looked up the views.
        if(settingLayout!=null) {
            settingLayout.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return PasscodeActivity.this;
    }

    public void showProgress(){
        loading=true;
        if(settingLayout!=null) {
            // INVISIBLE keeps the digit area's space in the layout while the spinner shows in its
            // place.
            settingLayout.setVisibility(View.INVISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads and clears the input first, so a wrong code just leaves empty boxes for a retry with
     * no message.
     */
    public void checkPasscode(){
        String tmpPswrd = mainInput.getText().toString().trim();
        mainInput.setText("");
        // If the passcode extra was missing, equalsIgnoreCase(null) returns false and no entry can
        // match.
        if(tmpPswrd.equalsIgnoreCase(passcode)){
            // The two scene cases return the scene, and for zones also the zone, to the caller
            // with RESULT_OK and send no request.
            if(caseType.equalsIgnoreCase("from_add_zone_devices_to_scene")){
                Intent i=new Intent();
                i.putExtra(EXTRA_SCENE,scene);
                i.putExtra(EXTRA_ZONE,zone);
                setResult(RESULT_OK, i);
                finish();
                return;
            }
            if(caseType.equalsIgnoreCase("from_add_all_devices_to_scene")){
                Intent i=new Intent();
                i.putExtra(EXTRA_SCENE,scene);
                setResult(RESULT_OK, i);
                finish();
                return;
            }
            // These cases only need the passcode confirmed, so they return a bare RESULT_OK.
            if(caseType.equalsIgnoreCase("from_scheduler_or_task")||caseType.equalsIgnoreCase("from_add_scene_device")){
                setResult(RESULT_OK);
                finish();
                return;
            }
            showProgress();
            BaseRequest api=null;
            // Device cases send a device command online. Offline, they join a leading 1, the
            // device code and the command with pipes, for example 1|D7|ON, and send that as a raw
            // command.
            if(caseType.equalsIgnoreCase("split")||caseType.equalsIgnoreCase("door")||caseType.equalsIgnoreCase("shutter")||caseType.equalsIgnoreCase("switch")
                        ||caseType.equalsIgnoreCase("socket")||caseType.equalsIgnoreCase("fan")||caseType.equalsIgnoreCase("waterpump")
                || caseType.equalsIgnoreCase("waterheating")||caseType.equalsIgnoreCase("floorheater")||caseType.equalsIgnoreCase("hvac")||caseType.equalsIgnoreCase("engine")||caseType.equalsIgnoreCase("scenario")) {
                if(!offlineMode){
                    api= ApiRequests.deviceCommandRequest(getContext(),deviceCode,command,passcode);
                }else{
                    api = ApiRequests.commandRequest("1|" + deviceCode + "|" + command, passcode, getContext());
                }
            }
            // The offline case passes the command extra through unchanged.
            if(caseType.equalsIgnoreCase("offline")){
                api=ApiRequests.commandRequest(command,passcode,getContext());
            }

            api.useCache=true;
            // Request code 1 routes the reply to case 1 of onResult and failures to onError.
            RequestTask thiz=new RequestTask(api, this,1,true);
            loading=true;
            hideKeyboard();
            thiz.start("");
            return;
        }
    }

    public void hideKeyboard() {
        // Keyboard failures are swallowed so the result handling that follows still runs.
        try {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mainInput.getWindowToken(), 0);
        }catch (Exception e){}
    }
    public void clearDigits(){
        firstDigit.setText("");
        secondDigit.setText("");
        thirdDigit.setText("");
        fourthDigit.setText("");
    }
    @SuppressWarnings("ALL")
    public void showKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard up even though focus is on an input the user never
            // tapped.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Settings are initialized before super.onCreate runs.
        HawesSettings.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        // Portrait is requested only below SDK 26; newer versions keep the default orientation.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setupToolbar();
        //Grab data from here
        Intent startedWith = getIntent();
        // Every branch below calls equalsIgnoreCase on caseType, so the case extra must be
        // present.
        caseType=startedWith.getStringExtra(EXTRA_CASE);
        passcode=startedWith.getStringExtra(EXTRA_PASSCODE);
        offlineMode=false;
        // Scene cases read the scene and zone as Serializable extras and show a bypass notice
        // instead of reading command data.
        if(caseType.equalsIgnoreCase("from_add_zone_devices_to_scene")){
            scene = (SceneData) startedWith.getSerializableExtra(EXTRA_SCENE);
            zone = (ZoneData) startedWith.getSerializableExtra(EXTRA_ZONE);
            showMessage(R.string.bypassalldevice);

        }else if(caseType.equalsIgnoreCase("from_add_all_devices_to_scene")){
            scene = (SceneData) startedWith.getSerializableExtra(EXTRA_SCENE);
            showMessage(R.string.bypasszonedevice);

        }else{
            command=startedWith.getStringExtra(EXTRA_COMMAND);
            deviceCode = startedWith.getStringExtra(EXTRA_DEVICE_CODE);
            if(caseType.equalsIgnoreCase("from_scheduler_or_task")||caseType.equalsIgnoreCase("from_add_scene_device")){
                showMessage(R.string.bypassdevice);
            }
        }
        // A missing context extra throws inside the try and leaves offlineMode false.
        try{offlineMode=(startedWith.getStringExtra(EXTRA_CONTEXT).equalsIgnoreCase("OFFLINEACTIVITY"));
        }catch (Exception ex){}
    }



}
