/*
 * Holds the capability flags and name of one media device type, filled from named values through
 * setValue. Its keys, and the rule that a flag is true only for the value 1, match the metype_
 * handling in MediaDevice, so the same named values can fill either object.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class MediaDeviceType extends ValueParser implements Serializable {

    public int typeId;
    public String typeName;
    public boolean canPlayVideo;
    public boolean canPlayMusic;
    public boolean canServeMusic;
    public boolean canServeVideo;
    public boolean canHandleSeries;

    /**
     * Starts with type 0, an empty name and every capability false, so any flag whose key never
     * reaches setValue stays false.
     */
    public MediaDeviceType() {
        this.typeId = 0;
        this.typeName = "";
        this.canPlayVideo = false;
        this.canPlayMusic = false;
        this.canServeMusic = false;
        this.canServeVideo = false;
        this.canHandleSeries = false;
    }

    @Override
    public void setValue(final String name, final String value) {
        // A null name returns at once; other names are compared ignoring case, and unknown names
        // are skipped.
        if (name == null) return;
        if (name.equalsIgnoreCase("metype_id")) {
            this.typeId = parseInt(value);
        } else if (name.equalsIgnoreCase("metype_name")) {
            this.typeName = concatOrDefault(this.typeName, value);
        } else if (name.equalsIgnoreCase("metype_canplayvideo")) {
            // A parsed 1 makes the flag true, while 0 or 2 makes it false.
            int iValue = parseInt(value);
            if (iValue == 1) this.canPlayVideo = true; else this.canPlayVideo = false;
        } else if (name.equalsIgnoreCase("metype_canplaymusic")) {
            int iValue = parseInt(value);
            if (iValue == 1) this.canPlayMusic = true; else this.canPlayMusic = false;
        } else if (name.equalsIgnoreCase("metype_canservemusic")) {
            int iValue = parseInt(value);
            if (iValue == 1) this.canServeMusic = true; else this.canServeMusic = false;
        } else if (name.equalsIgnoreCase("metype_canservevideo")) {
            int iValue = parseInt(value);
            if (iValue == 1) this.canServeVideo = true; else this.canServeVideo = false;
        } else if (name.equalsIgnoreCase("metype_canhandleseries")) {
            int iValue = parseInt(value);
            if (iValue == 1) this.canHandleSeries = true; else this.canHandleSeries = false;
        }
    }
}
