/*
 * Shows a grid tile labelled with the name of a view record that is identified by the module's
 * moduleInfoId. The constructor builds the label and then either reads the record from DataCache
 * or fetches it with request code 1. onResult stores the whole response in DataCache and then
 * reads the record back. Later tiles with the same id therefore skip the request. Taps call
 * onItemClick, which has no effect here, and errors are ignored.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ViewInfo;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

public class HawesDeviceView extends GridItemView implements RequestListener {

    private View rootView;

    /**
     * Module settings for this tile; its moduleInfoId is the key for both the cache lookup and the
     * request.
     */
    ModuleDisplay module = null;

    TextView descriptionView = null;

    /**
     * View record from the cache, used for its viewName. It is null until it has been loaded.
     */
    ViewInfo device;

    public HawesDeviceView(Context context, Fragment fragment, ModuleDisplay item) {
        super(context, fragment, item);

        this.module = item;

        rootView = RelativeLayout.inflate(context, R.layout.view_hawesview, null);

        descriptionView = (TextView)rootView.findViewById(R.id.hawesviewview_description);

        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick();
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
        addView(rootView);

        // A cache hit fills the label immediately, while a miss leaves it blank until the request
        // returns.
        if(!DataCache.containsModule(module.moduleInfoId)){
            loadState();
        }
        else{
            device = DataCache.getModule(module.moduleInfoId);
            updateDescription();
        }
    }

    /**
     * The request uses code 1, the only code that onResult acts on.
     */
    public void loadState(){
        BaseRequest req = ApiRequests.viewByIdRequest(module.moduleInfoId);
        new RequestTask(req, this, 1, true).start("");
    }

    @Override
    public void onResult(Object result, int resultCode) {
        if(result != null){
            HawesResponseHandler response = (HawesResponseHandler)result;
            if(resultCode == 1){
                // The whole response is cached, not just this module, so the record is read back
                // from DataCache afterwards.
                DataCache.setModules(response);
                // Becomes null if the response does not include this module; the description then
                // stays blank unless infoName is set.
                device = DataCache.getModule(module.moduleInfoId);
                updateDescription();
            }
        }
    }

    @Override
    public void onError(int resultCode) {

    }

    public void onItemClick(){
    }

    /**
     * infoName takes priority over the record's viewName. If both are missing, the label keeps its
     * previous text.
     */
    public void updateDescription(){
        if(!module.infoName.isEmpty()){
            descriptionView.setText(module.infoName);
        }
        else if(device != null){
            descriptionView.setText(device.viewName);
        }
    }

    /**
     * Supplies the default item layout as this tile's content resource to the GridItemView base.
     */
    @Override
    protected int getContentResourceId() {
        return R.layout.view_defaultitem;
    }
}
