/*
 * Collects a camera key by key through setValue, or takes every value at once from the demo
 * constructor; both paths leave doorName and location equal. The blank constructor sets all text
 * to "" and all numbers to 0, so a camera whose keys never arrive reads as empty rather than null.
 */
package com.jalvador.hawes.data.models;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

/**
 * A camera known to the server, read from a "cameraitem" item. Keys: camera_id, camera_name,
 * camera_ip, camera_port, camera_protocol ("http", "rtsp", "nest"...), camera_channel (the path
 * after the port, or the nest address), camera_username, camera_password, camera_realm,
 * camera_brand, camera_refreshdelay (ms), and the door the camera watches: device_id,
 * device_code and door_name. The lists show the door's name as doorName or as location, so both
 * hold it.
 */
public class CameraItem extends ValueParser implements Serializable {

    public int id;
    public String name;
    public String ip;
    public int port;
    public String protocol;
    public String channel;
    public String username;
    public String password;
    public String realm;
    public String brand;
    public int refreshDelay;
    public int deviceId;
    public String code;
    public String doorName;
    public String location;

    /**
     * A blank camera; the lists use one with id 0 as their "ALL" entry.
     */
    public CameraItem() {
        id = 0;
        port = 0;
        refreshDelay = 0;
        deviceId = 0;
        name = ip = protocol = channel = username = password = realm = brand = code = doorName = location = "";
    }

    /**
     * A camera of the built-in demo data. The width, which the demo gives as 0, is read by no
     * screen and is not kept.
     */
    public CameraItem(int id, String name, String ip, int port, String protocol, String brand, String username, String password, String channel, String realm, int width, int refreshDelay, int deviceId, String doorName, String code) {
        // The parameter order differs from the field order: brand comes right after protocol, and
        // channel after password. Callers must follow the signature, not the fields.
        this.id = id;
        this.name = name;
        this.ip = ip;
        this.port = port;
        this.protocol = protocol;
        this.brand = brand;
        this.username = username;
        this.password = password;
        this.channel = channel;
        this.realm = realm;
        this.refreshDelay = refreshDelay;
        this.deviceId = deviceId;
        this.doorName = doorName;
        this.location = doorName;
        this.code = code;
    }

    @Override
    public void setValue(String _key, String _value) {
        // Keys match ignoring case. Port, refresh delay and device id are parsed from text, while
        // every other value is kept as sent; door_name fills both door fields at once.
        if (_key == null) return;

        // Unknown keys are ignored.
        if (_key.equalsIgnoreCase("camera_id")) id = parseInt(_value);
        else if (_key.equalsIgnoreCase("camera_name")) name = _value;
        else if (_key.equalsIgnoreCase("camera_ip")) ip = _value;
        else if (_key.equalsIgnoreCase("camera_port")) port = parseInt(_value);
        else if (_key.equalsIgnoreCase("camera_protocol")) protocol = _value;
        else if (_key.equalsIgnoreCase("camera_channel")) channel = _value;
        else if (_key.equalsIgnoreCase("camera_username")) username = _value;
        else if (_key.equalsIgnoreCase("camera_password")) password = _value;
        else if (_key.equalsIgnoreCase("camera_realm")) realm = _value;
        else if (_key.equalsIgnoreCase("camera_brand")) brand = _value;
        else if (_key.equalsIgnoreCase("camera_refreshdelay")) refreshDelay = parseInt(_value);
        else if (_key.equalsIgnoreCase("device_id")) deviceId = parseInt(_value);
        else if (_key.equalsIgnoreCase("device_code")) code = _value;
        else if (_key.equalsIgnoreCase("door_name")) doorName = location = _value;
    }
}
