/*
 * Gives garage devices the door tile unchanged: the constructor only passes the context, module
 * layout and device to DoorDeviceView, so all tap and passcode handling comes from there.
 */
package com.jalvador.hawes.view;

import android.content.Context;

import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.ModuleDisplay;

/**
 * Tile for a garage door. Its opener works like a door lock: each tap sends one "ON" pulse, which
 * starts the door moving, at once or through the passcode screen (as a door) when the device
 * requires one.
 */
public class GarageDeviceView extends DoorDeviceView {

    public GarageDeviceView(Context ctx, ModuleDisplay moduleConfig, Device dev) {
        super(ctx, moduleConfig, dev);
    }
}
