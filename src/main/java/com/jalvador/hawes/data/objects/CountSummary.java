/*
 * Reads a device count and a scene count from parsed pairs; key matching ignores case, so
 * devicecount and DEVICECOUNT both land in deviceCount, and other keys are ignored.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class CountSummary extends ValueParser implements Serializable {
    public int deviceCount = 0;
    public int sceneCount = 0;

    @Override
    public void setValue(String key, String value) {
        if(key == null) return;

        if(key.equalsIgnoreCase("DEVICECOUNT")) {
            this.deviceCount = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("SCENECOUNT")) {
            this.sceneCount = parseInt(value);
        }
    }
}
