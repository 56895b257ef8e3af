/*
 * Maps parsed zone columns onto a zone record, with a second constructor for building an enabled
 * zone by hand. setValue matches keys case-insensitively, parses the id, child count and passcode
 * flag as integers, and passes text to concatOrDefault with the current field value.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class ZoneData extends ValueParser implements Serializable{
    public int zoneId =  0;
    public int childCount =  0;
    public String zoneName =  "";
    public String zoneImagePath = null;
    /**
     * setValue never sets enabled, so zones filled only from parsed data keep false.
     */
    public boolean enabled = false;
    public boolean requirePasscode = false;
    public String passcode = "";


    public ZoneData() {}

    public ZoneData(int id, String name) {
        this.zoneId = id;
        this.childCount = 0;
        this.zoneName = name;
        this.zoneImagePath = null;
        this.enabled = true;
        // This constructor sets passcode to null, whereas the no-argument one leaves it as empty
        // text, so a later device_passcode key hands concatOrDefault a null current value.
        this.passcode = null;
    }


    @Override
    public void setValue(String key, String value) {
        if(key == null) return;


        if(key.equalsIgnoreCase("zone_id")) {
            this.zoneId = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("childcount")) {
            this.childCount = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("zone_name")) {
            this.zoneName = concatOrDefault(this.zoneName, value);
            return;
        }

        if(key.equalsIgnoreCase("zone_image_path")) {
            this.zoneImagePath = concatOrDefault(this.zoneImagePath, value);
            // An empty image path is stored as null.
            if(this.zoneImagePath.isEmpty()) this.zoneImagePath = null;
            return;
        }

        if(key.equalsIgnoreCase("device_requirepasscode")) {
            // Only a parsed 1 requires a passcode; any other value clears the flag.
            this.requirePasscode = parseInt(value) == 1;
            return;
        }

        if(key.equalsIgnoreCase("device_passcode")) {
            this.passcode = concatOrDefault(this.passcode, value);
            return;
        }

    }
}
