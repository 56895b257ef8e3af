/*
 * Holds an infrared device's id, name and notes, filled by setValue from the keys ird_id, ird_name
 * and ird_notes; any other key is ignored.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class IrDevice extends ValueParser implements Serializable {

    public int irdId;
    public String irdName;
    public String irdNotes;

    public IrDevice() {
        irdId = 0;
        irdName = "";
        irdNotes = "";
    }

    @Override
    public void setValue(String _key, String _value) {
        if (_key == null) return;

        if (_key.equalsIgnoreCase("ird_id")) irdId = parseInt(_value);
        else if (_key.equalsIgnoreCase("ird_name")) irdName = concatOrDefault(irdName, _value);
        else if (_key.equalsIgnoreCase("ird_notes")) irdNotes = concatOrDefault(irdNotes, _value);
    }
}
