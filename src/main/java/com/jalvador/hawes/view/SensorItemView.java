/*
 * Draws one sensor tile for a Device held in currentItem, placed inside a GridItemView host. The
 * constructor inflates view_sensordevice, sets the label, parses the current reading and calls
 * refresh, which only shows the category icon. bindDetails stores text from the caller, and
 * refreshLayout later writes the value and percent parts of it. refreshLayout also chooses the
 * main display text from currentValue, the category id and the notification count. checkItemChange
 * copies fresh data into currentItem for a matching device id and redraws the tile. A click goes
 * to openDevice, which sends the device to OfflineActivity or MainActivity based on the host's
 * edit mode, the notification count and the category.
 */
package com.jalvador.hawes.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.OfflineActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Sensor item control.
 *
 */
public class SensorItemView extends BaseItemView {
    private View rootView = null;
    Context context;
    /**
     * The host is read only for inEditMode, which decides between editing and opening the device.
     */
    GridItemView host;

    /**
     * Holds the last numeric reading parsed from currentValue. It stays 0.0 when the text is not a
     * number.
     */
    float value = 0.0f;
    /**
     * These text fields are set by bindDetails or the constructor. refreshLayout draws only
     * valueText, unitText and percentText.
     */
    String subtitle = "";
    String valueText = "";
    String unitText = "";
    String percentText = "";
    String label = "";
    String status = "";
    String lastSeen = "";
    String updated = "";
    String info = "";

    private TextView descriptionView;
    private TextView displayView;
    private TextView percentView;
    private TextView valueView;
    private ImageView iconView;
    ModuleDisplay item;
    RelativeLayout innerView;

    public SensorItemView(Context context, ModuleDisplay module, Device dev, GridItemView host) {
        super(context);

        this.currentItem = dev;
        this.item = module;
        this.context = context;
        this.host = host;

        rootView = inflate(this.context, R.layout.view_sensordevice,null);
        innerView = (RelativeLayout) rootView.findViewById(R.id.innerview);
        innerView.setBackgroundColor(ColorUtils.applyAlpha(getResources().getColor(R.color.template_indicator)));

        descriptionView = (TextView) rootView.findViewById(R.id.sensordeviceview_description);
        displayView = (TextView) rootView.findViewById(R.id.sensordeviceview_display);
        percentView = (TextView) rootView.findViewById(R.id.sensor_percentvalue);
        valueView = (TextView) rootView.findViewById(R.id.sensor_value);
        iconView = (ImageView) rootView.findViewById(R.id.reddot);

        // A non-empty custom infoName sets the label and takes the subtitle from infoExtra.
        // Otherwise the device name and unit are used.
        if (!this.item.infoName.isEmpty()) {
            this.descriptionView.setText(item.infoName);
            this.subtitle = item.infoExtra;
        } else {
            this.subtitle =  currentItem.unit;
            this.descriptionView.setText(currentItem.name);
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
        try {
            // Float.valueOf throws for non-numeric text such as "ON" and for null, so value keeps
            // 0.0.
            value = Float.valueOf(currentItem.currentValue).floatValue();
        } catch (Exception e) {
        }

        // The value and display texts start blank and are only filled by refreshLayout. The
        // constructor does not call it, and refresh only sets the icon.
        valueView.setText("");
        displayView.setText("");

        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDevice();
            }
        });


        rootView.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        this.addView(rootView);

        refresh();
    }


    @Override
    protected void refresh() {
        // The icon is made visible before its drawable is chosen. refreshLayout may hide it again
        // for some states.
        this.iconView.setVisibility(View.VISIBLE);
        this.updateIcon();
    }

    public void handleDeviceType(Device dev) {
        // Categories 4, 8, 16, 17, 18 and 21 open the sensor details, and 19, 20, 22, 23 and 24
        // open the alert sensor screen. Offline, both groups open the device instead. In edit
        // mode, and for any other category, nothing happens. Any context that is not an
        // OfflineActivity is cast to MainActivity.
        switch (dev.categoryTypeId) {
            case 4:
            case 8:
            case 16:
            case 17:
            case 18:
            case 21:
                if (!this.host.inEditMode) {
                    if (context instanceof OfflineActivity) {
                        ((OfflineActivity)context).openDevice(this.currentItem);
                        return;
                    }
                    ((MainActivity)context).openSensorDetails(dev);
                    return;
                }
                return;
            case 19:
            case 20:
            case 22:
            case 23:
            case 24:
                if (!this.host.inEditMode) {
                    if (context instanceof OfflineActivity) {
                        ((OfflineActivity)context).openDevice(this.currentItem);
                        return;
                    }
                    ((MainActivity)context).openAlertSensor(dev);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onResult(Object result, int requestCode) {
        // Only request code 1 triggers a redraw; other codes are ignored.
        switch (requestCode) {
            case 1:
                refreshLayout();
                break;
        }
    }

    @Override
    public void checkItemChange(ArrayList<Device>  deviceList) {
        // The loop does not stop at the first match, so every Device with this id is copied in
        // turn and each copy is followed by a full redraw.
        Iterator i = deviceList.iterator();
        while (i.hasNext()) {
            Device dev = (Device) i.next();
            if (dev.deviceId == this.currentItem.deviceId) {
                this.currentItem.copyFrom(dev);
                refreshLayout();
            }
        }
    }

    public void openDevice() {
        // A positive notification count takes precedence over the category. In edit mode the
        // device is edited. Otherwise it is opened offline, or its notifications are shown online.
        // With no notifications, handleDeviceType does nothing in edit mode, so such a tile cannot
        // be edited from here.
        if (this.currentItem.notifCount > 0) {
            if (this.host.inEditMode) {
                if (context instanceof OfflineActivity) {
                    ((OfflineActivity)context).editDevice(this.currentItem);
                    return;
                }
                ((MainActivity)context).editDevice(this.currentItem);
                return;
            } else if (context instanceof OfflineActivity) {
                ((OfflineActivity)context).openDevice(this.currentItem);
                return;
            } else {
                ((MainActivity)context).openDeviceNotifications(this.currentItem);
                return;
            }
        }
        handleDeviceType(this.currentItem);
    }

    @Override
    public void bindDetails(String valueText, String unitText, String status, String percentText, String lastSeen, String label, String updated, String info) {
        this.valueText = valueText;
        this.unitText = unitText;
        this.percentText = percentText;
        this.label = label;
        this.status = status;
        this.lastSeen = lastSeen;
        this.updated = updated;
        this.info = info;
    }

    @Override
    public void refreshLayout() {
        // The whole redraw sits in a try that swallows errors, so a failure part way leaves the
        // earlier views updated and the later ones unchanged.
        if (this.currentItem != null) {
            try {
                this.valueView.setText("");
                if (!(valueText == null || (valueText.isEmpty()))) {
                    // The value and unit are joined with a leading space, for example "21.5" and
                    // "°C" give " 21.5°C".
                    this.valueView.setText(" "+valueText+ unitText);
                }
                this.percentView.setText("");
                if (this.percentText != null && !this.percentText.isEmpty()) {
                    // For example, "45" is shown as "45% ".
                    this.percentView.setText(this.percentText + "% ");
                }
                updateIcon();

                this.displayView.setText("");

                // A null currentValue makes this String switch throw, which the outer catch
                // swallows after the value, percent and icon are already updated.
                switch(this.currentItem.currentValue) {
                    // An active state hides the icon and shows an alert word for categories 19,
                    // 20, 22, 23 and 24. Any other category returns with the display left blank.
                    case "OPEN":
                    case "ON":
                        this.iconView.setVisibility(View.GONE);
                        switch (this.currentItem.categoryTypeId) {
                            case 19:
                                this.displayView.setText("MOTION !");
                                break;
                            case 20:
                                this.displayView.setText("VIBRATION !");
                                break;
                            case 22:
                                this.displayView.setText("OPEN !");
                                break;
                            case 23:
                                this.displayView.setText("SMOKE !");
                                break;
                            case 24:
                                this.displayView.setText("FLOOD !");
                                break;
                            default:
                                return;
                        }
                        break;
                    case "CLOSED":
                    case "OFF":
                        // An inactive state with notifications shows the red dot chosen by
                        // updateIcon and the count, for example 5 gives "5" and 99 or more gives
                        // "99+". Without notifications, the inner switch returns in every case, so
                        // the display stays blank.
                        if (this.currentItem.notifCount > 0) {
                            this.iconView.setVisibility(View.VISIBLE);
                            this.displayView.setText(""+this.currentItem.notifCount);

                            if (this.currentItem.notifCount >= 99) {
                                this.displayView.setText("99+");
                            }
                        } else {
                            switch (this.currentItem.categoryTypeId) {
                                case 24:
                                default: return;
                                }
                        }
                        break;
                    // Any other value is treated as a numeric reading. For example, "21.50" with
                    // unit "C" shows "21.5 C", and with a null unit it shows "21.5". Non-numeric
                    // text such as "STANDBY" throws and leaves the display blank.
                    default:
                        try {
                            // Power, temperature and humidity tiles show the number alone and hide
                            // the icon.
                            if (this.currentItem.categoryTypeId == 8 || this.currentItem.categoryTypeId == 16 || this.currentItem.categoryTypeId ==17) {
                                this.iconView.setVisibility(View.GONE);
                            }

                            if (this.currentItem.currentValue != null && !this.currentItem.currentValue.isEmpty()) {
                                this.value = Float.valueOf(this.currentItem.currentValue).floatValue();
                                this.displayView.setText(("" + this.value + " " + (this.currentItem.unit != null ? this.currentItem.unit : "")).trim());
                                return;
                            }
                            this.displayView.setText("");
                        } catch (Exception e) {
                            this.displayView.setText("");

                        }
                        break;
                }
            } catch (Exception e5) {
            }
        }
    }

    @Override
    public void onError(int requestCode) {

    }

    /**
     * Notifications always give the red dot, whatever the category. Otherwise the drawable follows
     * the category. Category 4 and any unlisted category return early, keeping whatever background
     * the icon already had.
     */
    public void updateIcon() {
        ImageView imageView;
        int resid;
        if (this.currentItem.notifCount > 0) {
            imageView = this.iconView;
            resid = R.drawable.reddot;
        } else {
            switch (this.currentItem.categoryTypeId) {
                case 8:
                    imageView = this.iconView;
                    resid = R.drawable.i_s_power;
                    break;
                case 16:
                    imageView = this.iconView;
                    resid = R.drawable.i_s_temperature;
                    break;
                case 17:
                    imageView = this.iconView;
                    resid = R.drawable.i_s_humidity;
                    break;
                case 18:
                    imageView = this.iconView;
                    resid = R.drawable.i_s_light;
                    break;
                case 19:
                    imageView = this.iconView;
                    resid = R.drawable.i_s_motion;
                    break;
                case 20:
                    imageView = this.iconView;
                    resid = R.drawable.i_s_vibration;
                    break;
                case 21:
                    imageView = this.iconView;
                    resid = R.drawable.i_s_uv;
                    break;
                case 22:
                    imageView = this.iconView;
                    resid = R.drawable.i_s_door;
                    break;
                case 23:
                    imageView = this.iconView;
                    resid = R.drawable.i_s_smoke;
                    break;
                case 24:
                    imageView = this.iconView;
                    resid = R.drawable.i_s_flood;
                    break;
                default: return;
            }
        }
        // The drawable is set as the view background, not as its image content.
        imageView.setBackgroundResource(resid);
    }

}
