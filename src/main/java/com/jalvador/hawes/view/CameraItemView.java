/*
 * Shows a camera tile on the grid and opens the camera's live view when tapped. The constructor
 * builds the views, shows the module's name and then asks the server for the camera list. onResult
 * picks the camera whose id equals the module's moduleInfoId and updates the label. Until that
 * reply arrives, camera is null and taps do nothing.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.ApiResult;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.models.CameraItem;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;
import com.jalvador.net.ValueParser;

/**
 * Camera item control: the module's moduleInfoId is the camera's id. The camera is looked up in
 * the server's camera list, and a tap opens its live view.
 */
public class CameraItemView extends GridItemView implements RequestListener {
    ModuleDisplay moduleItem = null;
    /**
     * Null until the camera list reply holds a matching id; it stays null if the request fails or
     * no camera matches.
     */
    public CameraItem camera;
    TextView descriptionView = null;
    RelativeLayout innerView;
    private View rootView;

    public CameraItemView(Context context, Fragment parent, ModuleDisplay module) {
        super(context, parent, module);

        this.moduleItem = module;

        rootView = inflate(context, R.layout.view_camera, null);
        descriptionView = (TextView) rootView.findViewById(R.id.cameraview_description);
        innerView = (RelativeLayout) rootView.findViewById(R.id.innerview);
        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_door)));
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        if (HawesSettings.isModuleTextBackgrounds()) {
            descriptionView.setBackgroundColor(getResources().getColor(R.color.command_black));
        } else {
            descriptionView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        if (HawesSettings.isModuleTextBold()) {
            descriptionView.setTypeface(null, Typeface.BOLD);
        } else {
            descriptionView.setTypeface(null, Typeface.NORMAL);
        }

        rootView.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        ((RelativeLayout) contentView).addView(rootView);

        // The label is set once now from the module name, then again in onResult once the camera
        // name may be known.
        updateDescription();
        loadCamera();
    }

    /**
     * Request 1 asks for the camera list; onResult keeps the one with this module's id.
     */
    public void loadCamera() {
        BaseRequest request = ApiRequests.camerasRequest();
        request.silent = true;
        new RequestTask(request, this, 1, true).start("");
    }

    @Override
    public void onResult(Object result, int requestCode) {
        // Only request 1 is handled; any other code is ignored.
        if (result == null || requestCode != 1)
            return;
        ApiResult response = (ApiResult) result;
        if (response.hasError() || response.getResponse().items == null)
            return;
        for (ValueParser value : response.getResponse().items) {
            // The first camera with a matching id wins.
            if (value instanceof CameraItem && ((CameraItem) value).id == moduleItem.moduleInfoId) {
                camera = (CameraItem) value;
                break;
            }
        }
        updateDescription();
    }

    @Override
    public void onError(int requestCode) {

    }

    /**
     * Opens the camera's live view; nothing happens in edit mode or before the camera is known.
     */
    public void openCamera() {
        // A tap before the list arrives is dropped, not queued.
        if (inEditMode || camera == null)
            return;
        ((MainActivity) context).showCamera(camera);
    }

    /**
     * The module's own name takes priority over the camera's name.
     */
    public void updateDescription() {
        // A non-empty module name is used even after the camera is found, so the camera's name
        // shows only when the module has none.
        if (!moduleItem.infoName.isEmpty()) {
            descriptionView.setText(moduleItem.infoName);
        } else if (camera != null) {
            descriptionView.setText(camera.name);
        } else {
            descriptionView.setText("");
        }
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.view_defaultitem;
    }
}
