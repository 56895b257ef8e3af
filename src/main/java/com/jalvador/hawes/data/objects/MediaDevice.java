/*
 * Holds one media device record: connection fields, a type name and capability flags, linked
 * scenes, amplifier settings, and a MAC address, broadcast address and input number. A record can
 * be built from explicit constructor arguments or from a pipe separated description whose type
 * number selects the capability flags. It can also be filled by calling setValue once per named
 * value, starting from the zero and empty defaults of the no-argument constructor. Keys starting
 * with me_ fill device fields, metype_ keys fill the same type fields that MediaDeviceType reads,
 * and the remaining keys fill scene and amplifier fields.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Extends ValueParser so setValue can use its parseInt and concatOrDefault helpers, and implements
 * Serializable; every field here is a primitive or a String.
 */
public class MediaDevice extends ValueParser implements Serializable {

    public int id;
    public String name;
    public String ipAddress;
    public String port;
    public int typeId;
    public String extraInfo;
    public boolean isDefaultVideoServer;
    public boolean isDefaultMusicServer;
    public String typeName;
    public boolean canPlayVideo;
    public boolean canPlayMusic;
    public boolean canServeMusic;
    public boolean canServeVideo;
    public boolean canHandleSeries;
    public boolean isEnabled;

    /**
     * Scene fields: every constructor resets them to 0 or empty strings, and only setValue changes
     * them afterwards.
     */
    public int playSceneId;
    public int stopSceneId;
    public String playSceneName;
    public String stopSceneName;

    /**
     * Amplifier fields, reset the same way as the scene fields and filled from the amp_ keys in
     * setValue.
     */
    public int ampVolumeDeviceId;
    public int ampSourceDeviceId;
    public String ampSourceValue;
    public String ampSourceCode;
    public String ampVolumeCode;
    public String ampVolumeDeviceName;
    /**
     * These three fields have initializers, which run before every constructor body, so each
     * constructor starts them as empty strings and 0; only setValue changes them.
     */
    public String macAddress = "";
    public String broadcastAddress = "";
    public int inputId = 0;

    /**
     * Starts every field at 0, false or an empty string, so setValue always receives non-null
     * current strings.
     */
    public MediaDevice() {
        this.id = 0;
        this.name = "";
        this.ipAddress = "";
        this.port = "";
        this.typeId = 0;
        this.extraInfo = "";
        this.isDefaultVideoServer = false;
        this.isDefaultMusicServer = false;
        this.typeName = "";
        this.canPlayVideo = false;
        this.canPlayMusic = false;
        this.canServeMusic = false;
        this.canServeVideo = false;
        this.canHandleSeries = false;
        this.isEnabled = false;

        this.playSceneId = 0;
        this.stopSceneId = 0;
        this.playSceneName = "";
        this.stopSceneName = "";

        this.ampVolumeDeviceId = 0;
        this.ampSourceDeviceId = 0;
        this.ampSourceValue = "";
        this.ampSourceCode = "";
        this.ampVolumeCode = "";
        this.ampVolumeDeviceName = "";
    }

    /**
     * Sets only the id, name, scene and amplifier fields; ipAddress, port, typeName and extraInfo
     * keep the Java default of null, and the flags stay false.
     */
    public MediaDevice(int id, String name) {
        this.id = id;
        this.name = name;

        this.playSceneId = 0;
        this.stopSceneId = 0;
        this.playSceneName = "";
        this.stopSceneName = "";

        this.ampVolumeDeviceId = 0;
        this.ampSourceDeviceId = 0;
        this.ampSourceValue = "";
        this.ampSourceCode = "";
        this.ampVolumeCode = "";
        this.ampVolumeDeviceName = "";
    }

    /**
     * Same as the two-argument form, but also stores value as decimal text in extraInfo, so 42
     * becomes "42".
     */
    public MediaDevice(int id, String name, int value) {
        this.id = id;
        this.name = name;
        this.extraInfo = "" + value;

        this.playSceneId = 0;
        this.stopSceneId = 0;
        this.playSceneName = "";
        this.stopSceneName = "";

        this.ampVolumeDeviceId = 0;
        this.ampSourceDeviceId = 0;
        this.ampSourceValue = "";
        this.ampSourceCode = "";
        this.ampVolumeCode = "";
        this.ampVolumeDeviceName = "";
    }

    /**
     * Takes the connection and default-server settings directly. The type name starts empty, and
     * every capability flag and isEnabled start false, because nothing here derives them from
     * typeId.
     */
    public MediaDevice(int id, String name, String ipAddress, String port, int typeId, String extraInfo, boolean isDefaultVideoServer, boolean isDefaultMusicServer) {
        this.id = id;
        this.name = name;
        this.ipAddress = ipAddress;
        this.port = port;
        this.typeId = typeId;
        this.extraInfo = extraInfo;
        this.isDefaultVideoServer = isDefaultVideoServer;
        this.isDefaultMusicServer = isDefaultMusicServer;
        this.typeName = "";
        this.canPlayVideo = false;
        this.canPlayMusic = false;
        this.canServeMusic = false;
        this.canServeVideo = false;
        this.canHandleSeries = false;
        this.isEnabled = false;

        this.playSceneId = 0;
        this.stopSceneId = 0;
        this.playSceneName = "";
        this.stopSceneName = "";

        this.ampVolumeDeviceId = 0;
        this.ampSourceDeviceId = 0;
        this.ampSourceValue = "";
        this.ampSourceCode = "";
        this.ampVolumeCode = "";
        this.ampVolumeDeviceName = "";
    }

    /**
     * Parses a description of the form "name|ipAddress|port|id|typeId".
     *
     * @param deviceDescription pipe separated device description
     */
    public MediaDevice(String deviceDescription) {
        // StringTokenizer treats consecutive pipes as one delimiter, so an empty field shifts the
        // later ones. Fewer than five tokens throws NoSuchElementException, and a non-numeric id
        // or type throws NumberFormatException.
        StringTokenizer deviceTokenizer = new StringTokenizer(deviceDescription, "|");
        this.name = deviceTokenizer.nextToken();
        this.ipAddress = deviceTokenizer.nextToken();
        this.port = deviceTokenizer.nextToken();
        // The id is the fourth token: "Den|host|9090|3|2" gives id 3 and typeId 2.
        this.id = Integer.parseInt(deviceTokenizer.nextToken());
        this.typeId = Integer.parseInt(deviceTokenizer.nextToken());
        this.extraInfo = "";
        this.isDefaultVideoServer = false;
        this.isDefaultMusicServer = false;

        this.playSceneId = 0;
        this.stopSceneId = 0;
        this.playSceneName = "";
        this.stopSceneName = "";

        this.ampVolumeDeviceId = 0;
        this.ampSourceDeviceId = 0;
        this.ampSourceValue = "";
        this.ampSourceCode = "";
        this.ampVolumeCode = "";
        this.ampVolumeDeviceName = "";

        // Type 1 gets XBMC-KODI and can play video and music and handle series. Type 2 gets SONOS
        // and can play music only. Any other number leaves the name empty and every capability
        // false; in the example above, typeId 2 selects SONOS.
        if (this.typeId == 1) {
            this.typeName = "XBMC-KODI";
            this.canPlayVideo = true;
            this.canPlayMusic = true;
            this.canServeMusic = false;
            this.canServeVideo = false;
            this.canHandleSeries = true;
        } else if (this.typeId == 2) {
            this.typeName = "SONOS";
            this.canPlayVideo = false;
            this.canPlayMusic = true;

            this.canServeMusic = false;
            this.canServeVideo = false;
            this.canHandleSeries = false;
        } else {
            this.typeName = "";
            this.canPlayVideo = false;
            this.canPlayMusic = false;

            this.canServeMusic = false;
            this.canServeVideo = false;
            this.canHandleSeries = false;
        }
    }

    /**
     * A null name returns at once, keys are matched ignoring case, and an unrecognised key changes
     * nothing.
     */
    @Override
    public void setValue(final String name, final String value) {
        if (name == null) return;
        if (name.equalsIgnoreCase("me_id")) {
            // Numeric fields are replaced by the parsed value. String fields below pass their
            // current value to concatOrDefault along with the new one, so the result of a repeated
            // key depends on that helper.
            this.id = parseInt(value);
        } else if (name.equalsIgnoreCase("me_name")) {
            this.name = concatOrDefault(this.name, value);
        } else if (name.equalsIgnoreCase("me_ipaddress")) {
            this.ipAddress = concatOrDefault(this.ipAddress, value);
        } else if (name.equalsIgnoreCase("me_port")) {
            this.port = concatOrDefault(this.port, value);
        } else if (name.equalsIgnoreCase("metype_id")) {
            this.typeId = parseInt(value);
        } else if (name.equalsIgnoreCase("me_extrainfo")) {
            this.extraInfo = concatOrDefault(this.extraInfo, value);
        } else if (name.equalsIgnoreCase("me_macaddress")) {
            this.macAddress = concatOrDefault(this.macAddress, value);
        } else if (name.equalsIgnoreCase("me_broadcastaddress")) {
            this.broadcastAddress = concatOrDefault(this.broadcastAddress, value);
        } else if (name.equalsIgnoreCase("me_inputid")) {
            this.inputId = parseInt(value);
        } else if (name.equalsIgnoreCase("me_isdefaultvideoserver")) {
            // A flag becomes true only when the parsed number is exactly 1; 0, 2 or any other
            // number gives false.
            int iValue = parseInt(value);
            if (iValue == 1) this.isDefaultVideoServer = true; else this.isDefaultVideoServer = false;
        } else if (name.equalsIgnoreCase("me_isdefaultmusicserver")) {
            int iValue = parseInt(value);
            if (iValue == 1) this.isDefaultMusicServer = true; else this.isDefaultMusicServer = false;
        } else if (name.equalsIgnoreCase("metype_name")) {
            this.typeName = concatOrDefault(this.typeName, value);
        } else if (name.equalsIgnoreCase("metype_canplayvideo")) {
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
        } else if (name.equalsIgnoreCase("play_scene_id")) {
            this.playSceneId = parseInt(value);
        } else if (name.equalsIgnoreCase("play_scene_name")) {
            this.playSceneName = concatOrDefault(this.playSceneName, value);
        } else if (name.equalsIgnoreCase("stop_scene_id")) {
            this.stopSceneId = parseInt(value);
        } else if (name.equalsIgnoreCase("stop_scene_name")) {
            this.stopSceneName = concatOrDefault(this.stopSceneName, value);
        } else if (name.equalsIgnoreCase("amp_volume_device_id")) {
            this.ampVolumeDeviceId = parseInt(value);
        } else if (name.equalsIgnoreCase("amp_source_device_id")) {
            this.ampSourceDeviceId = parseInt(value);
        } else if (name.equalsIgnoreCase("amp_source_value")) {
            this.ampSourceValue = concatOrDefault(this.ampSourceValue, value);
        } else if (name.equalsIgnoreCase("amp_source_code")) {
            this.ampSourceCode = concatOrDefault(this.ampSourceCode, value);
        } else if (name.equalsIgnoreCase("amp_volume_code")) {
            this.ampVolumeCode = concatOrDefault(this.ampVolumeCode, value);
        } else if (name.equalsIgnoreCase("amp_volume_device_name")) {
            this.ampVolumeDeviceName = concatOrDefault(this.ampVolumeDeviceName, value);
        }
    }
}
