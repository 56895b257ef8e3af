/*
 * Holds one reference to a protocol, category or category type as an id, a name and a kind tag.
 * setValue fills it from key/value pairs: each id key sets refId and records which kind it came
 * from, while the three name keys all feed the same refName.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class DeviceRef extends ValueParser implements Serializable {

    public int refId;
    public String refName;
    public RefKind refKind;

    /**
     * UNDEFINED is the kind of a default instance until an id key arrives.
     */
    public enum RefKind {
        UNDEFINED, PROTOCOL, CATEGORY, CATEGORYTYPE;
    }

    public DeviceRef() {
        refId = 0;
        refName = "";
        refKind = RefKind.UNDEFINED;
    }

    public DeviceRef(int _refId, String _refName, RefKind _refKind) {
        refId = _refId;
        refName = _refName;
        refKind = _refKind;
    }

    @Override
    public void setValue(String _key, String _value) {
        if (_key == null) return;

        RefKind vKind;
        if (_key.equalsIgnoreCase("device_protocol_id")) {
            refId = parseInt(_value);
            vKind = RefKind.PROTOCOL;
        } else if (_key.equalsIgnoreCase("device_cat_id")) {
            refId = parseInt(_value);
            vKind = RefKind.CATEGORY;
        } else if (_key.equalsIgnoreCase("device_cat_type_id")) {
            refId = parseInt(_value);
            vKind = RefKind.CATEGORYTYPE;
        } else {
            // Name keys update refName and then return before refKind is set, so the kind comes
            // only from id keys; any other key returns with no change.
            if (_key.equalsIgnoreCase("device_protocol_name") ||
                _key.equalsIgnoreCase("device_cat_name") ||
                _key.equalsIgnoreCase("device_cat_type_name")) refName = concatOrDefault(refName, _value);
            return;
        }

        // Reached only after an id key, so the last id key wins: device_cat_id 4 followed by
        // device_protocol_id 2 leaves refId 2 and kind PROTOCOL.
        refKind = vKind;
    }
}
