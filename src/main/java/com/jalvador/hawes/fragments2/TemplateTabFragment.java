/*
 * Abstract base for template tabs: onViewCreated reads the template and engine from the arguments,
 * subclasses supply updateMenu for a given engine, and the request callbacks do nothing unless a
 * subclass overrides them.
 */
package com.jalvador.hawes.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.jalvador.core.fragments.AbstractFragment;
import com.jalvador.net.RequestListener;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.data.objects.ModuleType;

public abstract class TemplateTabFragment extends AbstractFragment implements RequestListener {
    // arguments
    public static String TEMPLATE_ARG = "TEMPLATESELECTED";
    public static String ENGINE_ARG = "ENGINEOBJECT";
    public static String POSITION_ARG = "POSITION";
    ModuleType template;
    MediaDevice engine;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_templatetab;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        // get arguments
        Bundle args = getArguments();
        // Both keys are read as serializables from the arguments, and the Bundle is used without a
        // null check, so the fragment has to be created with them.
        template = (ModuleType) args.getSerializable(TEMPLATE_ARG);
        engine = (MediaDevice) args.getSerializable(ENGINE_ARG);
    }

    public abstract void updateMenu(Menu menu, MediaDevice engine);

    @Override
    public void onResult(Object objResponse, int code) {

    }

    @Override
    public void onError(int code) {

    }

    @Override
    public Context getContext() {
        return getActivity();
    }
}
