/*
 * Holds one device's record: numeric ids for the device, its protocol, category, category type,
 * parent and scene, plus names, code, readings, unit, flags and passcode settings. An instance
 * comes from one of the constructors, or from a default instance filled through setValue. setValue
 * receives one key/value pair per call, maps each recognized key to one field and ignores the
 * rest. copyFrom overwrites this instance's fields from another device, so a held reference can be
 * refreshed in place without replacing the object.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class Device extends ValueParser implements Serializable {

    public int deviceId;
    public int protocolId;
    public int categoryId;
    public int categoryTypeId;
    public int parentId;
    public int childCount;
    public int sceneId;
    public String name;
    /**
     * Starts null in every constructor, and setValue turns an empty result back into null, so
     * readers should test for null rather than empty text.
     */
    public String imagePath;
    public String code;
    public String protocolName;
    public String categoryName;
    public String categoryTypeName;
    public String currentValue;
    public String value;
    public int zoneCount;
    public String unit;
    public Boolean isSensor;
    public Boolean inverted;
    public Boolean requirePasscode;
    public String passcode;
    public int notifCount;
    public String controlString;
    public String alexaIntegrate;
    public int sensorType;
    /**
     * key, label and valueType get their starting values here and no constructor touches them, so
     * every constructor leaves them at empty text and 0 until setValue or copyFrom sets them.
     */
    public String key = "";
    public String label = "";
    public int valueType = 0;

    /**
     * Starts every field at zero, empty text or false, except imagePath, which is null; this is
     * the state setValue starts filling from.
     */
    public Device() {
        deviceId = 0;
        protocolId = 0;
        categoryId = 0;
        categoryTypeId = 0;
        parentId = 0;
        childCount = 0;
        sceneId = 0;
        name = "";
        imagePath = null;
        code = "";
        protocolName = "";
        categoryName = "";
        categoryTypeName = "";
        currentValue = "";
        value = "";
        zoneCount = 0;
        unit = "";
        isSensor = false;
        inverted = false;
        requirePasscode = false;
        passcode = "";
        notifCount = 0;
        controlString = "";
        alexaIntegrate = "";
        sensorType = 0;
    }

    /**
     * Builds a device from the main ids and text fields; the protocol, category and category-type
     * names stay empty, childCount and sceneId start at 0, and all three flags start false.
     */
    public Device(int _deviceId, int _protocolId, int _categoryId, int _categoryTypeId,
                  int _parentId, String _name, String _code, String _currentValue, int _zoneCount,
                  String _unit, String _controlString, int _notifCount) {
        deviceId = _deviceId;
        protocolId = _protocolId;
        categoryId = _categoryId;
        categoryTypeId = _categoryTypeId;
        parentId = _parentId;
        childCount = 0;
        sceneId = 0;
        name = _name;
        imagePath = null;
        code = _code;
        protocolName = "";
        categoryName = "";
        categoryTypeName = "";
        currentValue = _currentValue;
        // value starts as the same text as currentValue, so both read alike until setValue changes
        // one of them.
        value = currentValue;
        zoneCount = 0;
        unit = _unit;
        isSensor = false;
        inverted = false;
        requirePasscode = false;
        passcode = "";
        notifCount = _notifCount;
        controlString = _controlString;
        sensorType = 0;
    }

    /**
     * Adds protocol, category and category-type names, a sensor flag passed as an int, and a child
     * count to the twelve-argument form.
     */
    public Device(int _deviceId, int _protocolId, int _categoryId, int _categoryTypeId,
                  int _parentId, String _name, String _code, String _currentValue, int _zoneCount,
                  String _unit, String _controlString, int _notifCount, int _pId, String _pName,
                  int _cId, String _cName, int _ctId, String _ctName, int _isSensor,
                  int _childCount) {
        deviceId = _deviceId;
        protocolId = _protocolId;
        categoryId = _categoryId;
        categoryTypeId = _categoryTypeId;
        parentId = _parentId;
        childCount = 0;
        sceneId = 0;
        name = _name;
        imagePath = null;
        code = _code;
        protocolName = "";
        categoryName = "";
        categoryTypeName = "";
        currentValue = _currentValue;
        value = currentValue;
        zoneCount = 0;
        unit = _unit;
        isSensor = false;
        inverted = false;
        requirePasscode = false;
        passcode = "";
        notifCount = _notifCount;
        controlString = _controlString;

        // These assignments replace the ids set above, so the second group of ids is what the
        // object keeps; for example _protocolId 3 with _pId 5 leaves protocolId 5.
        protocolId = _pId;
        protocolName = _pName;
        categoryId = _cId;
        categoryName = _cName;
        categoryTypeId = _ctId;
        categoryTypeName = _ctName;
        // Only exactly 1 sets isSensor; 0, 2 or -1 all give false.
        isSensor = _isSensor == 1;
        childCount = _childCount;
        sensorType = 0;
    }

    /**
     * Builds a device known only by id and name, with every other field at the same defaults as
     * the no-arg constructor.
     */
    public Device(int _deviceId, String _name) {
        deviceId = _deviceId;
        protocolId = 0;
        categoryId = 0;
        categoryTypeId = 0;
        parentId = 0;
        childCount = 0;
        sceneId = 0;
        name = _name;
        imagePath = null;
        code = "";
        protocolName = "";
        categoryName = "";
        categoryTypeName = "";
        currentValue = "";
        value = "";
        zoneCount = 0;
        unit = "";
        isSensor = false;
        inverted = false;
        requirePasscode = false;
        passcode = "";
        notifCount = 0;
        controlString = "";
        alexaIntegrate = "";
        sensorType = 0;
    }

    /**
     * Assigns each listed field from the given device, including key, label and valueType. Strings
     * and Booleans are immutable, so later changes to one device's fields do not show in the
     * other. A null argument fails on the first field read.
     */
    public void copyFrom(Device _newDeviceData) {
        deviceId = _newDeviceData.deviceId;
        protocolId = _newDeviceData.protocolId;
        categoryId = _newDeviceData.categoryId;
        categoryTypeId = _newDeviceData.categoryTypeId;
        parentId = _newDeviceData.parentId;
        childCount = _newDeviceData.childCount;
        sceneId = _newDeviceData.sceneId;
        name = _newDeviceData.name;
        imagePath = _newDeviceData.imagePath;
        code = _newDeviceData.code;
        protocolName = _newDeviceData.protocolName;
        categoryName = _newDeviceData.categoryName;
        categoryTypeName = _newDeviceData.categoryTypeName;
        currentValue = _newDeviceData.currentValue;
        value = _newDeviceData.value;
        zoneCount = _newDeviceData.zoneCount;
        unit = _newDeviceData.unit;
        isSensor = _newDeviceData.isSensor;
        inverted = _newDeviceData.inverted;
        requirePasscode = _newDeviceData.requirePasscode;
        passcode = _newDeviceData.passcode;
        notifCount = _newDeviceData.notifCount;
        controlString = _newDeviceData.controlString;
        sensorType = _newDeviceData.sensorType;
        key = _newDeviceData.key;
        label = _newDeviceData.label;
        valueType = _newDeviceData.valueType;
    }

    @Override
    public void setValue(String _key, String _value) {
        // A null key is ignored; every comparison below ignores case, so "DEVICE_ID" and
        // "device_id" reach the same field.
        if (_key == null) return;

        // Integer fields go through the inherited parseInt; the keys in this chain are all
        // distinct, so at most one branch runs per call.
        if (_key.equalsIgnoreCase("device_id")) deviceId = parseInt(_value);
        else if (_key.equalsIgnoreCase("device_protocol_id")) protocolId = parseInt(_value);
        else if (_key.equalsIgnoreCase("device_cat_id")) categoryId = parseInt(_value);
        else if (_key.equalsIgnoreCase("device_cat_type_id")) categoryTypeId = parseInt(_value);
        else if (_key.equalsIgnoreCase("device_parent_id")) parentId = parseInt(_value);
        else if (_key.equalsIgnoreCase("childcount")) childCount = parseInt(_value);
        else if (_key.equalsIgnoreCase("zonecount")) zoneCount = parseInt(_value);

        // scene_id sits in its own if rather than the chains; since no other key equals it, the
        // effect is the same as one more else-if.
        if (_key.equalsIgnoreCase("scene_id")) sceneId = parseInt(_value);

        if (_key.equalsIgnoreCase("notifcount")) {
            notifCount = parseInt(_value);
        } else if (_key.equalsIgnoreCase("device_name")) {
            // Text fields pass their current contents to concatOrDefault along with the new text,
            // so the result can depend on what the field already holds, such as text from an
            // earlier call with the same key.
            name = concatOrDefault(name, _value);
        } else if (_key.equalsIgnoreCase("device_code")) {
            code = concatOrDefault(code, _value);
        } else if (_key.equalsIgnoreCase("type")) {
            // The plain key "type" fills sensorType.
            sensorType = parseInt(_value);
        } else if (_key.equalsIgnoreCase("device_key")) {
            key = concatOrDefault(key, _value);
        } else if (_key.equalsIgnoreCase("device_label")) {
            label = concatOrDefault(label, _value);
        } else if (_key.equalsIgnoreCase("device_valuetype")) {
            valueType = parseInt(_value);
        } else if (_key.equalsIgnoreCase("device_protocol_name")) {
            protocolName = concatOrDefault(protocolName, _value);
        } else if (_key.equalsIgnoreCase("device_cat_name")) {
            categoryName = concatOrDefault(categoryName, _value);
        } else if (_key.equalsIgnoreCase("device_cat_type_name")) {
            categoryTypeName = concatOrDefault(categoryTypeName, _value);
        } else if (_key.equalsIgnoreCase("device_unit")) {
            unit = concatOrDefault(unit, _value);
        } else if (_key.equalsIgnoreCase("device_currentvalue")) {
            currentValue = concatOrDefault(currentValue, _value);
        } else if (_key.equalsIgnoreCase("device_value")) {
            value = concatOrDefault(value, _value);
        } else if (_key.equalsIgnoreCase("device_control_string")) {
            controlString = concatOrDefault(controlString, _value);
        } else if (_key.equalsIgnoreCase("device_image_path")) {
            imagePath = concatOrDefault(imagePath, _value);
            // An empty result is stored as null, so after this key imagePath is either null or
            // non-empty, matching its constructor default.
            if (imagePath.isEmpty()) imagePath = null;
        } else if (_key.equalsIgnoreCase("device_cat_type_issensor")) {
            // Flag keys compare the parsed number to 1, so "1" gives true and "0" or "2" gives
            // false.
            isSensor = parseInt(_value) == 1;
        } else if (_key.equalsIgnoreCase("device_inverted")) {
            inverted = parseInt(_value) == 1;
        } else if (_key.equalsIgnoreCase("device_requirepasscode")) {
            requirePasscode = parseInt(_value) == 1;
        } else if (_key.equalsIgnoreCase("device_passcode")) {
            passcode = concatOrDefault(passcode, _value);
        } else if (_key.equalsIgnoreCase("device_alexaintegrate")) {
            alexaIntegrate = concatOrDefault(alexaIntegrate, _value);
        }
    }
}
