/*
 * Shows a form device's value on a tile and lets the user type a new one in a dialog. The shown
 * value comes from the bound value slot when there is one, and otherwise from the device itself.
 * bindValues and checkItemChange update it from outside, while sendValue updates it at once and
 * sends it to the server. Every path ends in refreshLayout, which draws getShownValue.
 */
package com.jalvador.hawes.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.R;
import com.jalvador.hawes.data.ApiRequests;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.net.BaseRequest;
import com.jalvador.net.RequestTask;

import java.util.ArrayList;

/**
 * Tile for a form device (type 35): it shows the value of the device's value slot (its child of
 * type 36, which ItemView binds through bindValues), and a tap opens a small form to type a new
 * value. The value goes to the slot's key, or to the device's own code while no slot is bound.
 */
public class FormItemView extends BaseItemView {

    Context context;
    Fragment parentFragment;
    ItemView host;
    ModuleDisplay item;
    private View rootView = null;
    private View innerView = null;
    private TextView descriptionView;
    private TextView valueView;

    /**
     * Both stay empty until bindValues runs, and while they are empty the device's own value and
     * code are used.
     */
    String value = "";
    String valueKey = "";

    public FormItemView(Context context, Fragment parentFragment, ModuleDisplay item, Device device, ItemView host) {
        super(context);
        this.context = context;
        this.parentFragment = parentFragment;
        this.host = host;
        this.item = item;
        this.currentItem = device;

        rootView = inflate(context, R.layout.view_formdevice, null);
        descriptionView = (TextView) rootView.findViewById(R.id.formdeviceview_description);
        valueView = (TextView) rootView.findViewById(R.id.formdeviceview_value);
        innerView = rootView.findViewById(R.id.innerview);
        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_indicator)));

        if (!this.item.infoName.isEmpty()) {
            descriptionView.setText(this.item.infoName);
        } else {
            descriptionView.setText(this.currentItem.name);
        }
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

        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(rootView);

        refresh();
    }

    @Override
    protected void refresh() {
        refreshLayout();
        // The click listener is attached again on each refresh, so the tile always opens the form.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openForm();
            }
        });
    }

    /**
     * The value slot's current value and its key, from the child devices.
     */
    @Override
    public void bindValues(String value, String valueKey) {
        this.value = value;
        this.valueKey = valueKey;
        refreshLayout();
    }

    @Override
    public void checkItemChange(ArrayList<Device> devices) {
        for (Device device : devices) {
            // Only the device's own value is updated, so a bound slot value still takes priority
            // in getShownValue.
            if (device.deviceId == currentItem.deviceId) {
                currentItem.currentValue = device.currentValue;
                refreshLayout();
            }
        }
    }

    /**
     * The slot's value, or the device's own value while no slot value is known.
     */
    public String getShownValue() {
        // For example, a slot value of "21" with a device value of "20" shows "21"; an empty slot
        // value shows "20"; if both are missing, nothing is shown.
        if (value != null && !value.isEmpty())
            return value;
        return currentItem.currentValue != null ? currentItem.currentValue : "";
    }

    @Override
    public void refreshLayout() {
        valueView.setText(getShownValue());
    }

    /**
     * The form: one line holding the shown value; OK sends what was typed. Not in edit mode, and
     * not once the host screen has gone.
     */
    public void openForm() {
        // The dialog needs a live activity, so taps after the screen has gone are ignored.
        if (host.inEditMode || parentFragment.getActivity() == null || parentFragment.getActivity().isFinishing())
            return;
        final EditText input = new EditText(parentFragment.getActivity());
        input.setSingleLine(true);
        input.setText(getShownValue());
        // The cursor is placed after the current text, so typing adds to it.
        input.setSelection(input.getText().length());
        new AlertDialog.Builder(parentFragment.getActivity())
                .setTitle(descriptionView.getText())
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendValue(input.getText().toString().trim());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * An empty value sends nothing. The tile shows the new value at once; request 1 redraws when
     * the server has taken it.
     */
    public void sendValue(String newValue) {
        if (newValue.isEmpty())
            return;
        // For example, with valueKey "k1" the value is sent to "k1"; with no key it goes to the
        // device's code.
        String code = (valueKey != null && !valueKey.isEmpty()) ? valueKey : currentItem.code;
        // The local copy is updated in the same place getShownValue reads, so the tile shows the
        // new value before the reply arrives.
        if (valueKey != null && !valueKey.isEmpty())
            value = newValue;
        else
            currentItem.currentValue = newValue;
        refreshLayout();
        BaseRequest req = ApiRequests.deviceValueOfflineAwareRequest(context, code, newValue);
        req.useCache = true;
        new RequestTask(req, this, 1, true).start("");
    }

    @Override
    public void onResult(Object result, int rCode) {
        // Only request 1 triggers a redraw; the value was already set in sendValue.
        if (rCode == 1)
            refreshLayout();
    }

    @Override
    public void onError(int rCode) {
        // A failed request still redraws, and the value typed locally stays on the tile.
        refreshLayout();
    }
}
