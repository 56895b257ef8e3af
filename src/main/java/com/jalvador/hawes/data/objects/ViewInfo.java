/*
 * Holds one view's id, child count, type, camera id, name and image path, filled by setValue from
 * view_id, childcount, view_type, camera_id, view_name and view_image_path; other keys are
 * ignored.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class ViewInfo extends ValueParser implements Serializable {

    public int viewId;
    public int childCount;
    public int viewType;
    public int cameraId;
    public String viewName;
    public String imagePath;

    public ViewInfo() {
        viewId = 0;
        childCount = 0;
        viewType = 0;
        cameraId = 0;
        viewName = "";
        // Starts null, and setValue turns an empty result back into null, so imagePath is either
        // null or non-empty.
        imagePath = null;
    }

    @Override
    public void setValue(String _key, String _value) {
        if (_key == null) return;

        if (_key.equalsIgnoreCase("view_id")) viewId = parseInt(_value);
        else if (_key.equalsIgnoreCase("childcount")) childCount = parseInt(_value);
        else if (_key.equalsIgnoreCase("view_type")) viewType = parseInt(_value);
        else if (_key.equalsIgnoreCase("camera_id")) cameraId = parseInt(_value);
        else if (_key.equalsIgnoreCase("view_name")) viewName = concatOrDefault(viewName, _value);
        else if (_key.equalsIgnoreCase("view_image_path")) {
            imagePath = concatOrDefault(imagePath, _value);
            if (imagePath.isEmpty()) imagePath = null;
        }
    }
}
