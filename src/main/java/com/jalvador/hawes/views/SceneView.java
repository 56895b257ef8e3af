/*
 * Shows a scene tile: a fixed scene-colored background with a title, added into the content
 * container that DeviceView provides. Tapping the tile goes through onClicked to refresh, which
 * only shows the demo scene message through the hosting MainDemoActivity. The title comes from the
 * module's infoName, or from the scene's name when infoName is empty and a scene is set.
 */
package com.jalvador.hawes.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesResponseHandler;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.RequestListener;

public class SceneView  extends DeviceView implements RequestListener {

    ModuleDisplay item = null;

    TextView descriptionView = null;
    SceneData scene;
    private View rootView;
    RelativeLayout innerView;

    public SceneView(Context con, Fragment fragment, ModuleDisplay item)
    {
        super(con, fragment, item);
        this.item = item;

        rootView = inflate(con, R.layout.view_scene, null);
        descriptionView = (TextView)rootView.findViewById(R.id.sceneview_description);
        innerView = (RelativeLayout) rootView.findViewById(R.id.innerview);
        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_scene)));

        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked();
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        ((RelativeLayout)contentView).addView(rootView);

        // scene is never set in this class, so an empty infoName leaves the description blank.
        refreshLayout();
    }

    public void refresh()
    {

        ((MainDemoActivity)getContext()).showMessage(R.string.demoscene);
    }


    // result que bij requests wordt teruggestuurd
    @Override
    public void onResult(Object result, int action)
    {
        HawesResponseHandler res;

        // A non-null result must be a HawesResponseHandler, or the cast throws.
        if(result != null)
            res = (HawesResponseHandler)result;
    }

    @Override
    public void onError(int action)
    {
    }


    public void onClicked() {
        refresh();
    }

    public void refreshLayout(){
        if (!item.infoName.isEmpty())
            descriptionView.setText(item.infoName);
        else if (scene != null)
            descriptionView.setText(scene.sceneName);
    }

    @Override
    protected int getContentResourceId()
    {
        // Overrides the base class hook with the shared default item layout; the scene layout is
        // inflated separately in the constructor.
        return R.layout.view_defaultitem;
    }
}
