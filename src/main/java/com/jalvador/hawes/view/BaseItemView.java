/*
 * Base for device item layouts: subclasses supply refresh and refreshLayout and override whichever
 * bindValues or bindDetails overloads they use. checkItemChange compares a fresh device list with
 * currentItem and asks the subclass to redraw.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.jalvador.net.RequestListener;
import com.jalvador.hawes.data.objects.Device;

import java.util.ArrayList;

public abstract class BaseItemView extends RelativeLayout implements RequestListener {

    /**
     * The shown device; checkItemChange reads its deviceId and currentValue.
     */
    public Device currentItem = null;

    public BaseItemView(Context context) {
        super(context);
    }

    protected abstract void refresh();

    /**
     * The bind overloads do nothing here, so a subclass that does not override one ignores those
     * values.
     */
    public void bindValues(String subValueUnit, String subValueKey, String extraValueUnit, String extraValueKey, String extraAltValueUnit, String extraAltValueKey, int secondaryCategoryId, String additionalValueUnit, String additionaValueUnitKey, String rateKey, String rateLabel, String rateValue, String totalKey, String totalValue, String valueLabelUsed) {
    }

    public void bindValues(String value, String valueKey, String valueUnit) {
    }

    public void bindValues(String valueUnit, String valueKey, String extraValueKey1, String extraValue1, String extraValueKey2, String extraValue2, String extraValueKey3, String extraValue3) {
    }

    public void bindDetails(String valueUnit, String extraValueUnit, String functionKey, String functionLabel, String extraValueKey, String extraFunctionLabel, String extraAltValueKey, String extraAltValueLabel) {
    }

    public void bindValues(String primaryLabel, String primaryValue) {

    }

    /**
     * Redraws for each same-id entry whose non-empty currentValue differs ignoring case; stored
     * "on" against "OFF" redraws, against "ON" not.
     */
    public void checkItemChange(ArrayList<Device> items) {
        for (Device item : items) {
            if (item.deviceId == currentItem.deviceId) {
                if (item.currentValue != null && !item.currentValue.isEmpty())
                    if (!currentItem.currentValue.equalsIgnoreCase(item.currentValue)) {
                        refreshLayout();
                    }
            }
        }

    }

    public abstract void refreshLayout();
}
