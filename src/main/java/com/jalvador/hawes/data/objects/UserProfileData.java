/*
 * Maps parsed user profile columns onto a profile id, owning user id, name, template info and
 * default marker. The two ids go through parseInt, and the three texts pass their current value,
 * starting from their empty defaults, to concatOrDefault. Keys match case-insensitively; null or
 * unknown keys change nothing.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class UserProfileData extends ValueParser implements Serializable {
    public int upId = 0;
    public int userId = 0;
    public String upName = "";
    public String upTemplateInfo = "";
    public String upDefault = "";


    @Override
    public void setValue(String key, String value) {
        if(key == null) return;

        if(key.equalsIgnoreCase("up_id")) {
            this.upId = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("user_id")) {
            this.userId = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("up_name")) {
            this.upName = concatOrDefault(this.upName, value);
            return;
        }

        if(key.equalsIgnoreCase("up_templateinfo")) {
            this.upTemplateInfo = concatOrDefault(this.upTemplateInfo, value);
            return;
        }

        if(key.equalsIgnoreCase("up_default")) {
            this.upDefault = concatOrDefault(this.upDefault, value);
            return;
        }
    }

}
