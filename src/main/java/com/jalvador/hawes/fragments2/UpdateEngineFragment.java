/*
 * Lets the user rename a media engine and send it maintenance commands: reboot, and clean or
 * rescan its music and video libraries. The engine and a navigation mode arrive as fragment
 * arguments. The mode decides whether the name field and the update menu action are shown, and an
 * engine with typeId 1 also gets the library buttons. Each command asks for confirmation, clears
 * cached lists on MainActivity, builds a JSON-RPC request to the engine's address and port, and
 * starts a RequestTask under its own id. saveEngine sends the rename through the API as id 1.
 * showLoading and onSignInDone swap the content pane and the progress bar, and busy follows that
 * state.
 */
package com.jalvador.hawes.fragments2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.ApiResult;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

public class UpdateEngineFragment extends SignInFragment2 implements RequestListener {

    /**
     * Argument keys under which the caller stores the MediaDevice and the navigation mode string;
     * onViewCreated reads both with getSerializable.
     */
    public static String engineObjectKey = "ENGINEOBJECT";
    public static String navigationModeKey = "NAVIGATIONMODE";
    Button rebootButton;
    Button cleanMusicButton;
    Button cleanVideoButton;
    Button updateMusicButton;
    Button updateVideoButton;
    LinearLayout musicLibSettings;
    LinearLayout moviesLibSettings;
    LinearLayout nameLayout;
    LinearLayout separatorLayout;
    /**
     * The engine being edited. Its id is used for the rename, its ipAddress and port (a string
     * parsed to int) address the JSON-RPC commands, and typeId 1 turns on the library sections.
     */
    MediaDevice engineInfo;
    EditText nameEdit;
    /**
     * Pane hidden while loadingProgress is shown during a request, and shown again when the
     * request finishes.
     */
    LinearLayout contentPane;
    ProgressBar loadingProgress;
    /**
     * Set by showLoading and by each send, and cleared by onSignInDone and onError.
     */
    public boolean busy;
    /**
     * Stays null when the fragment has no arguments; prepareMenu checks for that case.
     */
    String navigationMode;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_updateengine;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        contentPane = (LinearLayout) view.findViewById(R.id.contentPaneExtra);
        nameEdit = (EditText) view.findViewById(R.id.edtName);
        loadingProgress = (ProgressBar) view.findViewById(R.id.loadingNewsFeedInfo);
        rebootButton = (Button) view.findViewById(R.id.rebootengine);
        cleanMusicButton = (Button) view.findViewById(R.id.cleanmusicbtn);
        cleanVideoButton = (Button) view.findViewById(R.id.cleanvideotn);
        updateMusicButton = (Button) view.findViewById(R.id.updatemusicbtn);
        updateVideoButton = (Button) view.findViewById(R.id.updatevideobtn);
        moviesLibSettings = (LinearLayout)view.findViewById(R.id.movieslibsettings);
        musicLibSettings = (LinearLayout)view.findViewById(R.id.musiclibsettings);
        nameLayout = (LinearLayout)view.findViewById(R.id.namell);
        separatorLayout = (LinearLayout)view.findViewById(R.id.ll_sep1);
        rebootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reboot is sent only after the user confirms; cancel just closes the dialog.
                // The four library buttons below follow the same confirm-then-call pattern.
                AlertDialog.Builder builder =  new AlertDialog.Builder(getContext()).setMessage(R.string.confirmreboot).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        rebootEngine();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        cleanMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder =  new AlertDialog.Builder(getContext()).setMessage(R.string.clearmusicmessage).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearMusic();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        cleanVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder =  new AlertDialog.Builder(getContext()).setMessage(R.string.clearmoviesmessage).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearVideos();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        updateMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder =  new AlertDialog.Builder(getContext()).setMessage(R.string.updatemusicmessage).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        updateMusic();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        updateVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder =  new AlertDialog.Builder(getContext()).setMessage(R.string.updatemoviesmessage).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        updateVideos();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        // The library sections start hidden and are shown further down only for an engine with
        // typeId 1.
        musicLibSettings.setVisibility(View.GONE);
        moviesLibSettings.setVisibility(View.GONE);
        // With no arguments, engineInfo and navigationMode stay null and the name row and
        // separator keep the visibility set in the layout.
        if (getArguments() != null){
        engineInfo = (MediaDevice)getArguments().getSerializable(this.engineObjectKey);
        // The arguments are expected to include a navigation mode string, because the next line
        // calls equalsIgnoreCase on it.
        navigationMode = (String)getArguments().getSerializable(this.navigationModeKey);
        // For the remote modes the name row and separator are hidden; prepareMenu hides the update
        // action for the same two modes.
        if (navigationMode.equalsIgnoreCase("from_remote") || navigationMode.equalsIgnoreCase("from_module_and_remote")) {
            nameLayout.setVisibility(View.GONE);
            separatorLayout.setVisibility(View.GONE);
        }
        else{
            nameLayout.setVisibility(View.VISIBLE);
            // This branch expects engineInfo to be set, because it reads typeId directly.
            if (engineInfo.typeId ==1) separatorLayout.setVisibility(View.VISIBLE);
        }

        if (engineInfo != null) {

            nameEdit.setText(engineInfo.name);
            if( engineInfo.typeId == 1){
                musicLibSettings.setVisibility(View.VISIBLE);
                moviesLibSettings.setVisibility(View.VISIBLE);
            }
        }
        }
    }

    @Override
    public void prepareMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_add).setVisible(false).setEnabled(false);
        // Checks for null first, since navigationMode is unset when no arguments were given.
        if (navigationMode != null && (navigationMode.equalsIgnoreCase("from_remote") || navigationMode.equalsIgnoreCase("from_module_and_remote"))) {
            menu.findItem(R.id.action_update).setVisible(false).setEnabled(false);
        }
        else{
            menu.findItem(R.id.action_update).setVisible(true).setEnabled(true);
        }

        menu.findItem(R.id.action_save).setVisible(false).setEnabled(false);
    }

    @Override
    public void onResult(Object object, int requestId) {
        // Only request 1, the rename sent by saveEngine, is inspected. Results of command requests
        // 2 to 6 go straight to onSignInDone below, which restores the content pane.
        if (object != null && requestId == 1){
            ApiResult result = (ApiResult)object;
            if (!result.hasError()){
                onSignInDone();
                // On success the screen goes back through BackBut_Clicked and shows the saved
                // message, but only while the fragment is still attached.
                if ((MainActivity) getActivity() != null ){
                    ((MainActivity) getActivity()).BackBut_Clicked(null);
                    ((MainActivity) getActivity()).showMessage(R.string.saved);
                }
                return;
            }
            if ((MainActivity) getActivity() == null) return;
            ((MainActivity) getActivity()).showErrorMessage(result.getErrorMessage());
        }
        onSignInDone();
    }

    @Override
    public int getPaneId() {
        return R.string.emptystring;
    }

    /**
     * Any failed request, whatever its id, restores the content pane, clears busy and reports a
     * connection error.
     */
    @Override
    public void onError(int requestId) {
        onSignInDone();
        busy = false;
        if ((MainActivity) getActivity() != null ){
            ((MainActivity) getActivity()).showMessage(R.string.connectionerror);
        }
    }

    /**
     * Hides the content and shows the progress bar; the null check covers calls made before
     * onViewCreated has bound the views.
     */
    public void showLoading()
    {
        busy = true;
        if (contentPane != null){
            contentPane.setVisibility(View.INVISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null when the trimmed name is empty; for example "   " trims to "" with length 0, so
     * saveEngine reports missing data and sends nothing.
     */
    public BaseRequest buildEngineRequest()
    {
        String name = nameEdit.getText().toString().trim();
        if (name == null || name.length() <= 0) return null;
        return  ApiRequests.updateMediaEngineRequest(engineInfo.id, name);
    }

    @Override
    public void onSignInDone() {

        busy = false;
        if (contentPane != null){
            contentPane.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Sends the rename as request id 1, which onResult handles; the content pane stays hidden
     * until a result or an error arrives.
     */
    public void saveEngine(){
        BaseRequest request = buildEngineRequest();
        if (request == null){
            if ((MainActivity) getActivity() != null ) ((MainActivity) getActivity()).showMessage(R.string.missingdataerror);
            return;
        }
        showLoading();
        // The task reports back to this fragment as its listener, passing the given request id.
        RequestTask task = new RequestTask(request, this, 1, true);
        busy = true;
        task.start("");
    }


    /**
     * Clears every cached media list on MainActivity, then asks the engine to reboot with the
     * JSON-RPC method System.Reboot as request id 2.
     */
    public void rebootEngine(){

        if ((MainActivity) getActivity() != null ){
            ((MainActivity) getActivity()).selectedItems = null;
            ((MainActivity) getActivity()).artistItems = null;
            ((MainActivity) getActivity()).albumItems = null;
            ((MainActivity) getActivity()).trackItems = null;
            ((MainActivity) getActivity()).songItems = null;
        }
        BaseRequest request = null;
        // A null engineInfo also lands in the catch, because its NullPointerException is an
        // Exception too.
        try {
            request = ApiRequests.jsonRpcMethodRequest(engineInfo.ipAddress, Integer.parseInt(engineInfo.port),"System.Reboot");
        }
        catch (Exception e){
            // an invalid port leaves the request null, reported below
        }

        if (request == null){
            if ((MainActivity) getActivity() != null ) ((MainActivity) getActivity()).showMessage(R.string.missingdataerror);
            return;
        }
        showLoading();
        RequestTask task = new RequestTask(request, this, 2, true);
        busy = true;
        task.start("");
    }
    /**
     * Clears the selected, artist and album caches on MainActivity, then sends AudioLibrary.Clean
     * as request id 3.
     */
    public void clearMusic(){

        if ((MainActivity) getActivity() != null ){
            ((MainActivity) getActivity()).selectedItems = null;
            ((MainActivity) getActivity()).artistItems = null;
            ((MainActivity) getActivity()).albumItems = null;
        }
        BaseRequest request = null;
        try
        {
            request = ApiRequests.jsonRpcMethodRequest(engineInfo.ipAddress, Integer.parseInt(engineInfo.port),"AudioLibrary.Clean");

        }
        catch (Exception e){
            // an invalid port leaves the request null, reported below
        }

        if (request == null){
            if ((MainActivity) getActivity() != null ) ((MainActivity) getActivity()).showMessage(R.string.missingdataerror);
            return;
        }
        showLoading();
        RequestTask task = new RequestTask(request, this, 3, true);
        busy = true;
        task.start("");
    }

    /**
     * Clears only songItems and trackItems on MainActivity, then sends VideoLibrary.Clean as
     * request id 4.
     */
    public void clearVideos(){

        if ((MainActivity) getActivity() != null ){
            ((MainActivity) getActivity()).songItems = null;
            ((MainActivity) getActivity()).trackItems = null;
        }
        BaseRequest request = null;
        try {
            request = ApiRequests.jsonRpcMethodRequest(engineInfo.ipAddress, Integer.parseInt(engineInfo.port),"VideoLibrary.Clean");
        }
        catch (Exception e){
            // an invalid port leaves the request null, reported below
        }

        if (request == null){
            if ((MainActivity) getActivity() != null ) ((MainActivity) getActivity()).showMessage(R.string.missingdataerror);
            return;
        }
        showLoading();
        RequestTask task = new RequestTask(request, this, 4, true);
        busy = true;
        task.start("");
    }

    /**
     * Clears the same caches as clearMusic, but sends AudioLibrary.Scan as request id 5.
     */
    public void updateMusic(){

        if ((MainActivity) getActivity() != null ){
            ((MainActivity) getActivity()).selectedItems = null;
            ((MainActivity) getActivity()).artistItems = null;
            ((MainActivity) getActivity()).albumItems = null;
        }
        BaseRequest request = null;
        try {
            request = ApiRequests.jsonRpcMethodRequest(engineInfo.ipAddress, Integer.parseInt(engineInfo.port),"AudioLibrary.Scan");
        }
        catch (Exception e){
            // an invalid port leaves the request null, reported below
        }

        if (request == null){
            if ((MainActivity) getActivity() != null ) ((MainActivity) getActivity()).showMessage(R.string.missingdataerror);
            return;
        }
        showLoading();
        RequestTask task = new RequestTask(request, this, 5, true);
        busy = true;
        task.start("");
    }

    /**
     * Clears the same caches as clearVideos, but sends VideoLibrary.Scan as request id 6.
     */
    public void updateVideos(){

        if ((MainActivity) getActivity() != null ){
        ((MainActivity) getActivity()).songItems = null;
        ((MainActivity) getActivity()).trackItems = null;
            }
        BaseRequest request = null;
        try {
            request = ApiRequests.jsonRpcMethodRequest(engineInfo.ipAddress, Integer.parseInt(engineInfo.port),"VideoLibrary.Scan");
        }
        catch (Exception e){
            // an invalid port leaves the request null, reported below
        }

        if (request == null){
            if ((MainActivity) getActivity() != null ) ((MainActivity) getActivity()).showMessage(R.string.missingdataerror);
            return;
        }
        showLoading();
        RequestTask task = new RequestTask(request, this, 6, true);
        busy = true;
        task.start("");
    }

}
