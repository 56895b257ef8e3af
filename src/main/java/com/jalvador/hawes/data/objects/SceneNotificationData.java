/*
 * Maps one parsed notification row onto fields for the sensor node, device action, device, trigger
 * and read times, status, action value and comparison type, and the related scene. Numeric keys go
 * through parseInt; text keys pass the current field value to concatOrDefault. Keys match
 * case-insensitively and the first match returns, so a null or unknown key changes nothing.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class SceneNotificationData extends ValueParser implements Serializable {
    public int sensorNodeId = 0;
    public int deviceActionId = 0;
    public int deviceId = 0;
    public String deviceValue = "";
    public String dateTriggered = "";
    public String dateRead = "";
    public int status = 0;
    /**
     * Unlike SceneDeviceAction, da_value is kept here as text, and da_comparisontype goes into
     * condition, which stays -1 until that key arrives.
     */
    public String daValue = "";
    public int condition = -1;
    public int sceneId = 0;
    public String sceneName = "";
    public int userId = 0;
    public String sceneImagePath = null;


    @Override
    public void setValue(String key, String value) {
        if(key == null) return;


        // da_id fills deviceActionId and sn_id fills sensorNodeId; the field names do not follow
        // the key prefixes, so check this mapping when adding keys.
        if(key.equalsIgnoreCase("da_id")) {
            this.deviceActionId = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("sn_id")) {
            this.sensorNodeId = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("device_id")) {
            this.deviceId = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("device_value")) {
            this.deviceValue = concatOrDefault(this.deviceValue, value);
            return;
        }

        if(key.equalsIgnoreCase("da_value")) {
            this.daValue = concatOrDefault(this.daValue, value);
            return;
        }

        if(key.equalsIgnoreCase("sn_datetriggered")) {
            this.dateTriggered = concatOrDefault(this.dateTriggered, value);
            return;
        }

        if(key.equalsIgnoreCase("sn_dateread")) {
            this.dateRead = concatOrDefault(this.dateRead, value);
            return;
        }

        if(key.equalsIgnoreCase("sn_status")) {
            this.status = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("da_comparisontype")) {
            this.condition = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("user_id")) {
            this.userId = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("scene_id")) {
            this.sceneId = parseInt(value);
            return;
        }



        if(key.equalsIgnoreCase("scene_name")) {
            this.sceneName = concatOrDefault(this.sceneName, value);
            return;
        }

        if(key.equalsIgnoreCase("scene_image_path")) {
            // An empty result is stored as null, so the image path is either null or non-empty.
            this.sceneImagePath = concatOrDefault(this.sceneImagePath, value);
            if(this.sceneImagePath.isEmpty()) this.sceneImagePath = null;
            return;
        }

    }
}
