/*
 * Holds one reading for a device: the device text, a timestamp, the reading both as received text
 * and as a number, and year, month, day and hour fields. A default instance is filled by setValue
 * one key/value pair at a time; keys it does not recognize leave the object unchanged.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class DeviceReading extends ValueParser implements Serializable {

    public String device;
    public String timestamp;
    public int year;
    public int month;
    public String valueText;
    public double value;
    public int day;
    public int hour;

    public DeviceReading() {
        device = "";
        timestamp = "";
        year = 0;
        month = 0;
        valueText = "";
        value = 0.0;
        day = 0;
        hour = 0;
    }

    @Override
    public void setValue(String _key, String _value) {
        if (_key == null) return;

        if (_key.equalsIgnoreCase("device")) device = concatOrDefault(device, _value);
        else if (_key.equalsIgnoreCase("timestamp")) timestamp = concatOrDefault(timestamp, _value);
        else if (_key.equalsIgnoreCase("value") || _key.equalsIgnoreCase("Value")) {
            // The number is parsed from the whole updated valueText, not from _value alone; "21.5"
            // gives 21.5.
            valueText = concatOrDefault(valueText, _value);
            try {
                value = Double.parseDouble(valueText);
            } catch (Exception ex) {
                // Any parse exception, as for "n/a", sets value to 0 while valueText keeps the
                // text, so value alone cannot tell a failed parse from a real zero.
                value = 0;
            }
        }
        else if (_key.equalsIgnoreCase("MONTHTime")) month = parseInt(_value);
        else if (_key.equalsIgnoreCase("YEARTime")) year = parseInt(_value);
        else if (_key.equalsIgnoreCase("DAYTime")) day = parseInt(_value);
        else if (_key.equalsIgnoreCase("HOURTime")) hour = parseInt(_value);
    }
}
