/*
 * Checks ColorUtils.computeListHash for four devices against a fixed hash.
 */
package com.jalvador.hawes.utils;

import static org.junit.Assert.assertEquals;

import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.objects.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The server-lock hash of a device list: SHA-1 of ids and control strings, then SHA-1 of
 * protocol, category and code, skipping protocol 7 and (from version 21) protocol 9 devices.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

    /**
     * Builds a device with only the fields the hash reads; the name plays no part in it.
     */
    static Device device(int id, String control, int protocol, int category, String code) {
        Device d = new Device(id, "d" + id);
        d.controlString = control;
        d.protocolId = protocol;
        d.categoryId = category;
        d.code = code;
        return d;
    }

    @Test
    public void listHashCoversKeptDevicesInOrder() {
        HawesSettings.initialize(RuntimeEnvironment.getApplication());
        // Version 21 turns on the protocol 9 skip. Device 9 therefore drops out along with device
        // 5 (protocol 7), leaving devices 3 and 8 in list order.
        HawesSettings.setHawesVersion(21);
        ArrayList<Device> devices = new ArrayList<Device>();
        devices.add(device(3, "ON", 1, 2, "C1"));
        devices.add(device(5, "Z", 7, 1, "S"));
        devices.add(device(8, "OFF", 2, 4, "K"));
        devices.add(device(9, "W", 9, 3, "A"));

        // SHA-1("3ON8OFF") + SHA-1("12C124K"), upper case
        assertEquals("4374DA34399AC2532CBB24F254C97120680BF3C5"
                + "40BCBD0318EF8269E147F24B1D84034635BAE1B6", ColorUtils.computeListHash(devices));
    }
}
