/*
 * Maps parsed user columns onto a user record: the ids, permission and enabled as integers via
 * parseInt, and the user name, type name and image path as text through concatOrDefault with the
 * current field value. A null or unknown key changes nothing, and the first match returns.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class UserData extends ValueParser implements Serializable {
    public int userId =  0;
    public int userTypeId =  0;
    public String userName =  "";
    public String userTypeName = "";
    public String userImagePath = null;
    public int permission =  0;
    /**
     * enabled stays the raw parsed integer, and locked is never set by setValue.
     */
    public int enabled =  0;
    public boolean locked =  false;


    @Override
    public void setValue(String key, String value) {
        if(key == null) return;


        if(key.equalsIgnoreCase("user_id")) {
            this.userId = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("user_type_id")) {
            this.userTypeId = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("permission")) {
            this.permission = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("enabled")) {
            this.enabled = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("user_name")) {
            this.userName = concatOrDefault(this.userName, value);
            return;
        }

        if(key.equalsIgnoreCase("user_type_name")) {
            this.userTypeName = concatOrDefault(this.userTypeName, value);
            return;
        }

        if(key.equalsIgnoreCase("user_image_path")) {
            // userImagePath starts null; an empty result is stored as null, so the field is either
            // null or non-empty.
            this.userImagePath = concatOrDefault(this.userImagePath, value);
            if(this.userImagePath.isEmpty()) this.userImagePath = null;
            return;
        }

    }
}
