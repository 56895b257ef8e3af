/*
 * Holds a uid and hash read through setValue; each matching key passes the field's current value
 * and the new value to concatOrDefault, and other keys are ignored.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class AuthCredentials extends ValueParser implements Serializable {
    public String uid = "";
    public String hash = "";


    @Override
    public void setValue(String key, String value) {
        if(key == null) return;

        if(key.equalsIgnoreCase("uid")) {
            this.uid = concatOrDefault(this.uid, value);
            return;
        }

        if(key.equalsIgnoreCase("hash")) {
            this.hash = concatOrDefault(this.hash, value);
            return;
        }

    }

}
