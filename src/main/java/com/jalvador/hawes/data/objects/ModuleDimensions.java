/*
 * Holds a width and height together with a dctmm id, a module type id and a module category id,
 * set either by the five-argument constructor or by setValue from matching keys.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class ModuleDimensions extends ValueParser implements Serializable {

    public int dctmmId;
    public int moduleTypeId;
    public int moduleCategoryId;
    public int width;
    public int height;

    public ModuleDimensions() {
        dctmmId = 0;
        moduleTypeId = 0;
        moduleCategoryId = 0;
        width = 0;
        height = 0;
    }

    public ModuleDimensions(int _dctmmId, int _mtId, int _mcId, int _mWidth, int _mHeight) {
        dctmmId = _dctmmId;
        moduleTypeId = _mtId;
        moduleCategoryId = _mcId;
        width = _mWidth;
        height = _mHeight;
    }

    @Override
    public void setValue(String _key, String _value) {
        if (_key == null) return;

        // Case is ignored, so dctmm_W and dctmm_w both set width; unknown keys leave the object
        // unchanged, and a default instance reads 0 for every field.
        if (_key.equalsIgnoreCase("dctmm_id")) dctmmId = parseInt(_value);
        else if (_key.equalsIgnoreCase("module_type_id")) moduleTypeId = parseInt(_value);
        else if (_key.equalsIgnoreCase("module_category_id")) moduleCategoryId = parseInt(_value);
        else if (_key.equalsIgnoreCase("dctmm_W")) width = parseInt(_value);
        else if (_key.equalsIgnoreCase("dctmm_H")) height = parseInt(_value);
    }
}
