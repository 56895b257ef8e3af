/*
 * Maps parsed columns of a device action onto fields, together with the id, name and image path of
 * its scene. Keys match case-insensitively and the first match returns, so each call sets at most
 * one field; null or unknown keys change nothing.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class SceneDeviceAction extends ValueParser implements Serializable {
    public int daId = 0;
    public int deviceId = 0;
    /**
     * daValue and daComparisonType hold -1 until their keys arrive, which keeps an unset value
     * apart from a parsed 0.
     */
    public int daValue = -1;
    public int daComparisonType = -1;
    public int sceneId = 0;
    public String sceneName = "";
    public int userId = 0;
    public String sceneImagePath = null;


    @Override
    public void setValue(String key, String value) {
        if(key == null) return;


        if(key.equalsIgnoreCase("da_id")) {
            this.daId = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("device_id")) {
            this.deviceId = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("da_value")) {
            this.daValue = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("da_comparisontype")) {
            this.daComparisonType = parseInt(value);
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
            // An empty image path is stored as null, so this field is either null or non-empty
            // text.
            this.sceneImagePath = concatOrDefault(this.sceneImagePath, value);
            if(this.sceneImagePath.isEmpty()) this.sceneImagePath = null;
            return;
        }

    }
}
