/*
 * Holds one placed module: mhd and mhdt ids, a position and size, the module type and info ids,
 * info text fields, a user id, and mhdt type fields including an image path. An instance comes
 * from the no-arg constructor filled by setValue, from the nine-argument constructor that sets
 * layout and info, or as a copy of another display.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class ModuleDisplay extends ValueParser implements Serializable {

    public int mhdId;
    public int mhdtId;
    public int x;
    public int y;
    public int width;
    public int height;
    public int moduleTypeId;
    public int moduleInfoId;
    public String infoExtra;
    public String infoName;
    public int userId;
    public String typeImagePath;
    public String infoAction;
    public String typeName;
    public String typeAction;
    public int typeExtra;

    public ModuleDisplay() {
        mhdId = 0;
        mhdtId = 0;
        // x and y start at -1 rather than 0, so a display never given mhd_X or mhd_Y reads -1
        // while a parsed 0 reads 0.
        x = -1;
        y = -1;
        width = 0;
        height = 0;
        moduleTypeId = 0;
        moduleInfoId = 0;
        infoExtra = "";
        infoName = "";
        userId = 0;
        // Starts null in every constructor, and setValue keeps it null or non-empty.
        typeImagePath = null;
        infoAction = "";
        typeName = "";
        typeAction = "";
        typeExtra = 0;
    }

    /**
     * Sets the ids, layout, type, info id and info name; every other field takes the no-arg
     * defaults, with x and y taken from the arguments instead of -1.
     */
    public ModuleDisplay(int _mhdId, int _mhdtId, int _x, int _y, int _w, int _h,
            int _mType, int _mInfoId, String _mInfoName) {
        mhdId = _mhdId;
        mhdtId = _mhdtId;
        x = _x;
        y = _y;
        width = _w;
        height = _h;
        moduleTypeId = _mType;
        moduleInfoId = _mInfoId;
        infoExtra = "";
        infoName = _mInfoName;
        userId = 0;
        typeImagePath = null;
        infoAction = "";
        typeName = "";
        typeAction = "";
        typeExtra = 0;
    }

    /**
     * Copies each field from the source; all are ints or immutable Strings, so later changes to
     * either object do not reach the other. A null source throws on the first read.
     */
    public ModuleDisplay(ModuleDisplay _moduleDisplay) {
        mhdId = _moduleDisplay.mhdId;
        mhdtId = _moduleDisplay.mhdtId;
        x = _moduleDisplay.x;
        y = _moduleDisplay.y;
        width = _moduleDisplay.width;
        height = _moduleDisplay.height;
        moduleTypeId = _moduleDisplay.moduleTypeId;
        moduleInfoId = _moduleDisplay.moduleInfoId;
        infoExtra = _moduleDisplay.infoExtra;
        infoName = _moduleDisplay.infoName;
        userId = _moduleDisplay.userId;
        typeImagePath = _moduleDisplay.typeImagePath;
        infoAction = _moduleDisplay.infoAction;
        typeName = _moduleDisplay.typeName;
        typeAction = _moduleDisplay.typeAction;
        typeExtra = _moduleDisplay.typeExtra;
    }

    @Override
    public void setValue(String _key, String _value) {
        if (_key == null) return;

        // mhd_X, mhd_Y, mhd_W and mhd_H give position and size; module_info_extra is kept as text
        // while mhdt_extra is parsed as an int into typeExtra.
        if (_key.equalsIgnoreCase("mhd_id")) mhdId = parseInt(_value);
        else if (_key.equalsIgnoreCase("mhdt_id")) mhdtId = parseInt(_value);
        else if (_key.equalsIgnoreCase("mhd_X")) x = parseInt(_value);
        else if (_key.equalsIgnoreCase("mhd_Y")) y = parseInt(_value);
        else if (_key.equalsIgnoreCase("mhd_W")) width = parseInt(_value);
        else if (_key.equalsIgnoreCase("mhd_H")) height = parseInt(_value);
        else if (_key.equalsIgnoreCase("module_type_id")) moduleTypeId = parseInt(_value);
        else if (_key.equalsIgnoreCase("module_info_id")) moduleInfoId = parseInt(_value);
        else if (_key.equalsIgnoreCase("module_info_extra")) infoExtra = concatOrDefault(infoExtra, _value);
        else if (_key.equalsIgnoreCase("module_info_name")) infoName = concatOrDefault(infoName, _value);
        else if (_key.equalsIgnoreCase("user_id")) userId = parseInt(_value);
        else if (_key.equalsIgnoreCase("mhdt_image_path")) {
            typeImagePath = concatOrDefault(typeImagePath, _value);
            // An empty path becomes null, matching the constructor default.
            if (typeImagePath.isEmpty()) typeImagePath = null;
        } else if (_key.equalsIgnoreCase("module_info_action")) infoAction = concatOrDefault(infoAction, _value);
        else if (_key.equalsIgnoreCase("mhdt_name")) typeName = concatOrDefault(typeName, _value);
        else if (_key.equalsIgnoreCase("mhdt_action")) typeAction = concatOrDefault(typeAction, _value);
        else if (_key.equalsIgnoreCase("mhdt_extra")) typeExtra = parseInt(_value);
    }
}
