/*
 * Maps parsed settings columns onto a setting's id, name, code, value, default and actual value,
 * and isActive reads the actual value as a boolean. Keys match case-insensitively, and text fields
 * pass their current value to concatOrDefault.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class SettingData extends ValueParser implements Serializable {
    public int settingsId = 0;
    public String settingsName = "";
    public String settingsCode = "";
    public String settingsValue = "";
    public String settingsDefault = "";
    public String actualValue = "";


    @Override
    public void setValue(String key, String value) {
        if(key == null) return;


        if(key.equalsIgnoreCase("settings_id")) {
            this.settingsId = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("settings_name")) {
            this.settingsName = concatOrDefault(this.settingsName, value);
            return;
        }

        if(key.equalsIgnoreCase("settings_code")) {
            this.settingsCode = concatOrDefault(this.settingsCode, value);
            return;
        }

        if(key.equalsIgnoreCase("settings_value")) {
            this.settingsValue = concatOrDefault(this.settingsValue, value);
            return;
        }

        if(key.equalsIgnoreCase("settings_default")) {
            this.settingsDefault = concatOrDefault(this.settingsDefault, value);
            return;
        }

        if(key.equalsIgnoreCase("settings_actualvalue")) {
            this.actualValue = concatOrDefault(this.actualValue, value);
            return;
        }

    }

    public boolean isActive() {
        // Only the text "1" counts as active; "0", "true" or an empty actualValue give false, and
        // settingsValue plays no part.
        return this.actualValue.equalsIgnoreCase("1") ? true : false;
    }
}
