/*
 * Holds one infrared command: its number, the id of the infrared device it belongs to, its type
 * and code, a device code, and the id, name, network address and port given by the me_ keys. A
 * default instance is filled by setValue, which maps each recognized key to one field and ignores
 * the rest.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class IrCommand extends ValueParser implements Serializable {

    public int irCommand;
    public int irdId;
    public String commandType;
    public String commandCode;
    public String deviceCode;
    public int meId;
    public String meName;
    public String meIpAddress;
    public int mePort;

    public IrCommand() {
        irCommand = 0;
        irdId = 0;
        commandType = "";
        commandCode = "";
        deviceCode = "";
        meId = 0;
        meName = "";
        meIpAddress = "";
        mePort = 0;
    }

    @Override
    public void setValue(String _key, String _value) {
        if (_key == null) return;

        // Numeric keys go through parseInt and text keys through concatOrDefault with the field's
        // current text; the key device_code fills deviceCode, and ird_id is the same key IrDevice
        // uses for its id.
        if (_key.equalsIgnoreCase("ir_command")) irCommand = parseInt(_value);
        else if (_key.equalsIgnoreCase("ird_id")) irdId = parseInt(_value);
        else if (_key.equalsIgnoreCase("ircommand_type")) commandType = concatOrDefault(commandType, _value);
        else if (_key.equalsIgnoreCase("device_code")) deviceCode = concatOrDefault(deviceCode, _value);
        else if (_key.equalsIgnoreCase("ircommand_code")) commandCode = concatOrDefault(commandCode, _value);
        else if (_key.equalsIgnoreCase("me_id")) meId = parseInt(_value);
        else if (_key.equalsIgnoreCase("me_name")) meName = concatOrDefault(meName, _value);
        else if (_key.equalsIgnoreCase("me_ipaddress")) meIpAddress = concatOrDefault(meIpAddress, _value);
        else if (_key.equalsIgnoreCase("me_port")) mePort = parseInt(_value);
    }
}
