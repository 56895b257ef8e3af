/*
 * Holds an mhdt type's id, name, child count and image path; setValue reads mhdt_id, mhdt_name,
 * childcount and mhdt_image_path, the same mhdt keys ModuleDisplay reads into its type fields.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class ModuleType extends ValueParser implements Serializable {

    public int typeId;
    public String typeName;
    public int childCount;
    public String imagePath;

    public ModuleType() {
        typeId = 0;
        typeName = "";
        childCount = 0;
        // imagePath is null unless given; the four-argument constructor stores its argument as is,
        // so it can hold empty text, while setValue turns an empty result into null.
        imagePath = null;
    }

    public ModuleType(int _id, String _name) {
        typeId = _id;
        typeName = _name;
        childCount = 0;
        imagePath = null;
    }

    public ModuleType(int _id, String _name, String _image, int _childCount) {
        typeId = _id;
        typeName = _name;
        childCount = _childCount;
        imagePath = _image;
    }

    @Override
    public void setValue(String _key, String _value) {
        if (_key == null) return;

        if (_key.equalsIgnoreCase("mhdt_id")) typeId = parseInt(_value);
        else if (_key.equalsIgnoreCase("mhdt_name")) typeName = concatOrDefault(typeName, _value);
        else if (_key.equalsIgnoreCase("childcount")) childCount = parseInt(_value);
        else if (_key.equalsIgnoreCase("mhdt_image_path")) {
            imagePath = concatOrDefault(imagePath, _value);
            if (imagePath.isEmpty()) imagePath = null;
        }
    }
}
