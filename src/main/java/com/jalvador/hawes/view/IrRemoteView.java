/*
 * Shows a grid tile for an IR remote. The constructor builds the tile and asks the server for the
 * media device with the module's moduleInfoId, under request code 1. onResult keeps that device
 * only when the response holds exactly one item, and then sets the label. A tap does nothing until
 * this state has loaded. After that it opens either the module screen or the media device screen
 * through MainActivity, depending on the hub version and on edit mode. The template that is passed
 * to the module screen is taken from the hosting fragment when the tile is built.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.ApiResult;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.ApiResponse;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.fragments2.TemplateFragment;
import com.jalvador.hawes.fragments2.TemplateTabFragment2;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;

import java.util.ArrayList;

public class IrRemoteView extends GridItemView implements RequestListener {

    private View rootView;

    RelativeLayout innerLayout;

    ModuleDisplay module = null;

    /**
     * Template of the hosting fragment, passed along when the module screen is opened.
     */
    ModuleType remote = null;

    TextView descriptionView = null;

    /**
     * Loaded media device. It stays null while loading and when the lookup did not give exactly
     * one item.
     */
    public MediaDevice state;

    /**
     * Copy of the module's moduleInfoId.
     */
    int deviceId;

    public IrRemoteView(Context context, Fragment fragment, ModuleDisplay item) {
        super(context, fragment, item);

        this.module = item;

        // The fragment must match the mode: a TemplateFragment in edit mode and a
        // TemplateTabFragment2 otherwise, because the cast depends on it.
        remote = inEditMode ? ((TemplateFragment) fragment).template : ((TemplateTabFragment2) fragment).template;

        rootView = RelativeLayout.inflate(context, R.layout.view_irremote, null);

        descriptionView = (TextView)rootView.findViewById(R.id.irremoteview_description);

        innerLayout = (RelativeLayout)rootView.findViewById(R.id.innerview);

        innerLayout.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_irremote)));

        deviceId = this.module.moduleInfoId;

        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openRemote();
            }
        });

        if(HawesSettings.isModuleTextBackgrounds()){
            descriptionView.setBackgroundColor(getResources().getColor(R.color.command_black));
        }
        else{
            descriptionView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        if(HawesSettings.isModuleTextBold()){
            descriptionView.setTypeface(null, Typeface.BOLD);
        }
        else{
            descriptionView.setTypeface(null, Typeface.NORMAL);
        }

        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ((RelativeLayout)contentView).addView(rootView);

        fetchState();
    }

    /**
     * Casts each response item to MediaDevice and returns it only when there is exactly one. A
     * null result, a null item list, no items or several items all give null.
     */
    public MediaDevice extractState(ApiResult result){

        if(result == null){
            return null;
        }

        ApiResponse response = result.getResponse();

        ArrayList<MediaDevice> devices = null;

        if(response.items != null){
            devices = new ArrayList<MediaDevice>();
            for(ValueParser vp : response.items){
                devices.add((MediaDevice)vp);
            }
        }

        if(devices != null){
            if(devices.size() == 1){
                return devices.get(0);
            }
        }

        return null;

    }

    public void fetchState(){
        BaseRequest req = ApiRequests.mediaEngineByIdRequest(module.moduleInfoId);
        // Redirects are allowed for this request, and code 1 routes the result to extractState.
        req.allowRedirects = true;
        new RequestTask(req, this, 1, true).start("");
    }

    /**
     * A null result leaves the previous state and label in place.
     */
    @Override
    public void onResult(Object result, int resultCode) {
        if(result != null){
            ApiResult response = (ApiResult)result;
            switch(resultCode){
                case 1:
                    state = extractState(response);
                    updateDescription();
                    break;
            }
        }
    }

    @Override
    public void onError(int resultCode) {

    }

    /**
     * Hub version 21 or later, together with a known item and template, opens the module screen,
     * in edit or normal form. Otherwise the loaded MediaDevice opens directly. Both paths need the
     * context to be a MainActivity.
     */
    public void openRemote(){
        if(state != null){
            if (HawesSettings.getHawesVersion() >= 21 && item != null && remote != null) {
                if(inEditMode)
                    ((MainActivity) context).editModule(remote, module);
                else
                    ((MainActivity) context).openModule(remote, item);
            }
            else{
                if(inEditMode)
                    ((MainActivity) context).showMediaDeviceInEditMode(state);
                else
                    ((MainActivity) context).showMediaDevice(state);
            }
        }
    }

    /**
     * infoName takes priority over the media device's name. If neither is available, the label
     * keeps its previous text.
     */
    public void updateDescription(){
        if(module!=null){
            if(!module.infoName.isEmpty()){
                descriptionView.setText(module.infoName);
            }
            else if(state != null){
                descriptionView.setText(state.name);
            }
        }
    }

    /**
     * Supplies the default item layout as the content resource; rootView is added inside that
     * content view.
     */
    @Override
    protected int getContentResourceId() {
        return R.layout.view_defaultitem;
    }
}
