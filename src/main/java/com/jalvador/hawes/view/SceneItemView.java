/*
 * Shows one scene tile inside a grid cell and runs that scene when the tile is clicked. The
 * constructor inflates view_scene into the inherited contentView, styles the label from
 * HawesSettings, and looks up the SceneData for moduleItem.moduleInfoId. When the context is an
 * OfflineActivity, the scene is searched in the cached scene list for the offline default system.
 * Otherwise it is read from DataCache or, if absent, fetched by loadScene, whose reply (request
 * code 1) fills the cache in onResult. A click runs toggleState, which sends request code 2, and
 * onResult does nothing for that code.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.OfflineActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.DataCache;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestListener;
import com.jalvador.net.RequestTask;

import java.util.Iterator;
import java.util.List;

/**
 * Scene item control.
 *
 */
public class SceneItemView extends GridItemView implements RequestListener {
    /**
     * Supplies the id that joins this tile to its scene and the optional custom label that
     * updateDescription prefers.
     */
    ModuleDisplay moduleItem = null;
    /**
     * Stays null until a lookup or the fetch reply finds a scene with this tile's id.
     */
    SceneData scene;
    TextView descriptionView = null;
    Context ownerContext;
    RelativeLayout innerView;
    private View rootView;

    public SceneItemView(Context context, Fragment parent, ModuleDisplay module) {
        super(context, parent, module);

        this.moduleItem = module;
        this.ownerContext = context;

        this.rootView = inflate(context, R.layout.view_scene, null);
        descriptionView = (TextView) rootView.findViewById(R.id.sceneview_description);
        innerView = (RelativeLayout) rootView.findViewById(R.id.innerview);
        // The tile colour is the scene template colour with ColorUtils.applyAlpha applied to it.
        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_scene)));
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked();
            }
        });

        // The settings are read once, here, so a later change to these settings only shows on
        // tiles built after it.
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

        // The offline search walks the whole list without stopping. If several entries share the
        // id, the last one is kept and the label is set once per match. With no match, scene stays
        // null and the label keeps its layout text.
        if (ownerContext instanceof OfflineActivity) {
            if (DataCache.hasScenes(HawesSettings.getOfflineDefaultSysValue())) {
                List sceneList = DataCache.loadScenes(HawesSettings.getOfflineDefaultSysValue());
                Iterator i2 = sceneList.iterator();
                while (i2.hasNext()) {
                    SceneData obj = (SceneData) i2.next();
                    if (obj.sceneId == this.moduleItem.moduleInfoId) {
                        this.scene = obj;

                        this.updateDescription();
                    }
                }
            }
        } else if (DataCache.containsScene(this.moduleItem.moduleInfoId)) {
            this.scene = DataCache.getScene(this.moduleItem.moduleInfoId);

            this.updateDescription();
        } else {
            loadScene();
        }
    }

    public void loadScene() {

        BaseRequest request = ApiRequests.sceneByIdRequest(moduleItem.moduleInfoId);
        // Request code 1 routes the reply to case 1 in onResult, which stores it and refreshes the
        // label.
        RequestTask task = new RequestTask(request, this, 1,true);
        task.start("");

    }

    @Override
    public void onResult(Object result, int requestCode) {
        // Offline tiles ignore any reply, and a null result is dropped without touching the label.
        if (!(ownerContext instanceof OfflineActivity) && result != null) {
            HawesResponseHandler resp = (HawesResponseHandler) result;
        
            switch (requestCode) {
                case 1:
                    // The response is put into DataCache first, and this tile's scene is then read
                    // back from the cache by id.
                    DataCache.setScenesList(resp);


                    this.scene = DataCache.getScene(moduleItem.moduleInfoId);


                    updateDescription();
                    break;
            } 
        } 
    }

    /**
     * Both branches use request code 2, which onResult does not handle, so running a scene never
     * changes the tile.
     */
    public void toggleState() {
        if (ownerContext instanceof OfflineActivity) {
            // Offline, the scene runs as a command string, for example id 7 gives "2|7|", sent
            // with an empty second argument.
            RequestTask task = new RequestTask(ApiRequests.sendCommandRequest("2|" + this.moduleItem.moduleInfoId + "|", "", ownerContext), this, 2,true);
            task.start("");
        } else {
            BaseRequest request2 = ApiRequests.applySceneRequest(moduleItem.moduleInfoId);
            request2.useCache = true;
            RequestTask task = new RequestTask(request2, this, 2, true);
            task.start("");
        }
    }

    public void onItemClicked() {
        toggleState();
    }

    @Override
    public void onError(int requestCode) {

    }

    /**
     * A non-empty custom infoName wins over the scene's own name. Any exception falls back to a
     * blank label, for example when scene is still null or infoName is null.
     */
    public void updateDescription() {
        try {
            if (!this.moduleItem.infoName.isEmpty()) {
                this.descriptionView.setText(this.moduleItem.infoName);
            } else {
                this.descriptionView.setText(this.scene.sceneName);
            }
        } catch (Exception e) {
            this.descriptionView.setText("");
        }
    }

    /**
     * This is the cell layout id handed to GridItemView. The scene layout itself is view_scene,
     * added as a child of contentView.
     */
    @Override
    protected int getContentResourceId() {
        return R.layout.view_defaultitem;
    }
}
