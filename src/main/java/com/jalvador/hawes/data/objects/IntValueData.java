/*
 * Holds one integer read through parseInt from the key "value" in any case; it stays 0 until that
 * key arrives.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class IntValueData extends ValueParser implements Serializable {
    public int value = 0;

    @Override
    public void setValue(String key, String value) {
        if(key == null) return;

        if(key.equalsIgnoreCase("value")) {
            this.value = parseInt(value);
            return;
        }
    }
}
