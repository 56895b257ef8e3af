/*
 * Maps parsed scene columns onto a scene record; setValue matches keys case-insensitively, parses
 * the id and child count with parseInt, and passes text values with the current field to
 * concatOrDefault. The two-argument constructor builds a scene by hand with zero children, no
 * image path and an empty alexaIntegrate value.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class SceneData extends ValueParser implements Serializable {
    public int sceneId =  0;
    public int childCount =  0;
    public String sceneName = "";
    public String sceneImagePath = null;
    public String alexaIntegrate = "";

    public SceneData() {}

    public SceneData(int id, String name) {
        this.sceneId = id;
        this.childCount = 0;
        this.sceneName = name;
        this.sceneImagePath = null;
        this.alexaIntegrate = "";
    }


    @Override
    public void setValue(String key, String value) {
        if(key == null) return;


        if(key.equalsIgnoreCase("scene_id")) {
            this.sceneId = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("childcount")) {
            this.childCount = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("scene_name")) {
            this.sceneName = concatOrDefault(this.sceneName, value);
            return;
        }

        if(key.equalsIgnoreCase("scene_image_path")) {
            // sceneImagePath starts null, so the first concatOrDefault call gets null as the
            // current value; an empty result is turned back into null, so the path is either null
            // or non-empty text.
            this.sceneImagePath = concatOrDefault(this.sceneImagePath, value);
            if(this.sceneImagePath.isEmpty()) this.sceneImagePath = null;
            return;
        }

        if(key.equalsIgnoreCase("scene_alexaintegrate")) {
            this.alexaIntegrate = concatOrDefault(this.alexaIntegrate, value);
            return;
        }

    }
}
