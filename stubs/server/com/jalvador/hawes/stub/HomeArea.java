// Stand-in for the home-automation server (not the real server), for tests and local runs.
package com.jalvador.hawes.stub;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the home-automation server (not the real server): devices and their
 * values, the device editor's lists, zones, views, scenes, schedules and their items, and the
 * commands that change them.
 */
public class HomeArea extends Area {
    public final List<Row> devices = new ArrayList<Row>();
    public final List<Row> zones = new ArrayList<Row>();
    /** zone_id, device_id */
    public final List<Row> zoneDevices = new ArrayList<Row>();
    public final List<Row> scenes = new ArrayList<Row>();
    /** scene_id, device_id, value */
    public final List<Row> sceneDevices = new ArrayList<Row>();
    public final List<Row> views = new ArrayList<Row>();
    public final List<Row> schedules = new ArrayList<Row>();
    public final List<Row> scheduleItems = new ArrayList<Row>();
    final List<Row> protocols = new ArrayList<Row>();
    final List<Row> categories = new ArrayList<Row>();
    final List<Row> categoryTypes = new ArrayList<Row>();
    /** Scene ids in the order they were run. */
    public final List<Integer> scenesRun = new ArrayList<Integer>();

    HomeArea(HawesStubServer server) {
        super(server);
    }

    @Override
    protected void seed() {
        protocol(1, "KNX");
        protocol(2, "Z-Wave");
        protocol(3, "IR");
        // A category is the kind of value its devices take, as the app reads it (scene values,
        // sensor actions): 1 on/off, 2 up/down, 3 a level, 4 a measurement.
        category(1, "On/Off", new int[]{1, 2, 5, 9, 10, 11, 19, 20, 22, 23, 24, 41},
                new String[]{"Switch", "Door lock", "Socket", "Central AC", "Floor heating", "Fan",
                        "Motion sensor", "Vibration sensor", "Door sensor", "Smoke sensor", "Flood sensor", "Button"});
        category(2, "Up/Down", new int[]{14, 3}, new String[]{"Shutter", "Garage door"});
        category(3, "Level", new int[]{6, 27}, new String[]{"Dimmer", "RGB light"});
        category(4, "Measurements", new int[]{16, 17, 18, 21},
                new String[]{"Temperature sensor", "Humidity sensor", "Light sensor", "UV sensor"});
        // An amplifier's children, as the amplifier screen reads them: 36 its volume (0..100), 37 its
        // source, whose unit lists the choices as value?label entries (the value is what is sent),
        // 38 its mute switch.
        category(5, "Audio", new int[]{50, 37, 36, 38}, new String[]{"Amplifier", "Amplifier source", "Amplifier volume", "Amplifier mute"});

        device(1, 1, 1, 0, "Living room light", "1/1/1", "", "OFF");
        device(2, 1, 6, 0, "Dining dimmer", "1/1/2", "%", "40");
        device(3, 2, 27, 0, "Kitchen RGB light", "1/1/3", "", "80C255,120,0");
        device(4, 2, 2, 0, "Front door", "2/1/1", "", "OFF").put("device_requirepasscode", 1).put("device_passcode", "1234");
        device(5, 1, 14, 0, "Bedroom shutter", "2/1/2", "", "STOP");
        device(6, 2, 16, 0, "Hall temperature", "3/1/1", "C", "21.5");
        device(7, 2, 19, 0, "Hall motion", "3/1/2", "", "OFF");
        device(8, 1, 50, 0, "Amplifier", "4/1/1", "", "ON");
        device(9, 1, 37, 8, "Amplifier source", "4/1/2", "1?TV|2?Kodi|3?Radio", "1");
        device(10, 1, 36, 8, "Amplifier volume", "4/1/3", "%", "30");
        device(11, 2, 5, 0, "Coffee socket", "5/1/1", "", "OFF");
        device(12, 2, 3, 0, "Garage door", "2/1/3", "", "OFF");

        zone(1, "Living room", 1, 2, 8, 11);
        zone(2, "Kitchen", 3, 11);
        zone(3, "Entrance", 4, 6, 7, 12);
        zone(4, "Bedroom", 5);

        scene(1, "Good morning", new int[]{1, 5, 11}, new String[]{"ON", "UP", "ON"});
        scene(2, "Movie night", new int[]{1, 2, 3}, new String[]{"OFF", "20", "20C0,0,255"});
        scene(3, "Leave home", new int[]{1, 2, 3, 11}, new String[]{"OFF", "0", "OFF", "OFF"});

        views.add(new Row("viewinfo").put("view_id", 1).put("view_type", 1).put("view_name", "Security").put("view_image_path", "").put("camera_id", 1).put("childcount", 2));
        views.add(new Row("viewinfo").put("view_id", 2).put("view_type", 2).put("view_name", "Energy").put("view_image_path", "").put("camera_id", 0).put("childcount", 3));

        schedules.add(new Row("scheduledata").put("schedule_id", 101).put("schedule_name", "Morning lights").put("schedule_enabled", 1)
                .put("schedule_startdate", "2024-01-01 06:30:00").put("schedule_enddate", "2030-12-31 23:59:00"));
        schedules.add(new Row("scheduledata").put("schedule_id", 102).put("schedule_name", "Holiday lights").put("schedule_enabled", 0)
                .put("schedule_startdate", "2024-12-20 18:00:00").put("schedule_enddate", "2025-01-06 23:00:00"));
        item(1, 101, "Lights on", 1, 1, "ON", "Every day at 06:30", "D|06:30");
        item(2, 101, "Good morning", 2, 1, "", "Weekdays at 06:35", "W|1,2,3,4,5|06:35");
        item(3, 102, "Kitchen colour", 1, 3, "100C255,0,0", "Every day at 18:00", "D|18:00");
    }

    void protocol(int id, String name) {
        protocols.add(new Row("deviceref").put("device_protocol_id", id).put("device_protocol_name", name));
    }

    void category(int id, String name, int[] typeIds, String[] typeNames) {
        categories.add(new Row("deviceref").put("device_cat_id", id).put("device_cat_name", name));
        for (int i = 0; i < typeIds.length; i++)
            categoryTypes.add(new Row("deviceref").put("device_cat_id", id).put("device_cat_type_id", typeIds[i]).put("device_cat_type_name", typeNames[i]));
    }

    Row device(int id, int protocolId, int typeId, int parentId, String name, String code, String unit, String value) {
        Row type = find(categoryTypes, "device_cat_type_id", typeId);
        Row category = find(categories, "device_cat_id", type.getInt("device_cat_id"));
        Row device = new Row("device").put("device_id", id).put("device_protocol_id", protocolId)
                .put("device_protocol_name", find(protocols, "device_protocol_id", protocolId).get("device_protocol_name"))
                .put("device_cat_id", category.get("device_cat_id")).put("device_cat_name", category.get("device_cat_name"))
                .put("device_cat_type_id", typeId).put("device_cat_type_name", type.get("device_cat_type_name"))
                .put("device_parent_id", parentId).put("device_name", name).put("device_code", code).put("device_unit", unit)
                .put("device_currentvalue", value).put("device_value", value).put("device_control_string", "")
                .put("device_image_path", "").put("device_cat_type_issensor", valueType(typeId) != 0)
                .put("device_inverted", 0).put("device_requirepasscode", 0).put("device_passcode", "").put("device_alexaintegrate", "")
                .put("type", typeId).put("device_key", "").put("device_label", category.getInt("device_cat_id") == 4 ? unit : type.get("device_cat_type_name"))
                .put("device_valuetype", valueType(typeId));
        devices.add(device);
        return device;
    }

    void zone(int id, String name, int... deviceIds) {
        zones.add(new Row("zonedata").put("zone_id", id).put("zone_name", name).put("zone_image_path", ""));
        for (int deviceId : deviceIds)
            zoneDevices.add(new Row("zonedevice").put("zone_id", id).put("device_id", deviceId));
    }

    void scene(int id, String name, int[] deviceIds, String[] values) {
        scenes.add(new Row("scenedata").put("scene_id", id).put("scene_name", name).put("scene_image_path", "").put("scene_alexaintegrate", ""));
        for (int i = 0; i < deviceIds.length; i++)
            sceneDevices.add(new Row("scenedevice").put("scene_id", id).put("device_id", deviceIds[i]).put("value", values[i]));
    }

    void item(int id, int scheduleId, String name, int typeId, int infoId, String value, String recurrence, String code) {
        scheduleItems.add(new Row("scheduleitemdata").put("sitem_id", id).put("schedule_id", scheduleId).put("sitem_name", name)
                .put("sitem_type_id", typeId).put("sitem_info_id", infoId).put("sitem_info_value", value)
                .put("sitem_recurrenceinfo", recurrence).put("sitem_recurrencecode", code));
    }

    /**
     * A sensor's value type by its device type: 1 for a binary sensor, 4 for a measuring one, 0
     * for a device that is not a sensor.
     */
    static int valueType(int typeId) {
        switch (typeId) {
            case 19: case 20: case 22: case 23: case 24: case 41:
                return 1;
            case 16: case 17: case 18: case 21:
                return 4;
            default:
                return 0;
        }
    }

    public Row device(int id) {
        return find(devices, "device_id", id);
    }

    public Row deviceByCode(String code) {
        return find(devices, "device_code", code);
    }

    boolean isSensor(Row device) {
        return device.is("device_cat_type_issensor", 1);
    }

    /**
     * A device as it is sent: with its counts of children, zones and notifications.
     */
    Row out(Row device) {
        int zoneCount = where(zoneDevices, "device_id", device.get("device_id")).size();
        return device.copy().put("childcount", where(devices, "device_parent_id", device.get("device_id")).size())
                .put("zonecount", zoneCount).put("notifcount", server.info.unreadNotifications(device.getInt("device_id")));
    }

    List<Row> out(List<Row> list) {
        ArrayList<Row> rows = new ArrayList<Row>();
        for (Row device : list)
            rows.add(out(device));
        return rows;
    }

    List<Row> controllable() {
        ArrayList<Row> rows = new ArrayList<Row>();
        for (Row device : devices)
            if (!isSensor(device))
                rows.add(device);
        return rows;
    }

    List<Row> sensors() {
        ArrayList<Row> rows = new ArrayList<Row>();
        for (Row device : devices)
            if (isSensor(device))
                rows.add(device);
        return rows;
    }

    List<Row> zoneDeviceRows(int zoneId) {
        ArrayList<Row> rows = new ArrayList<Row>();
        for (Row link : where(zoneDevices, "zone_id", zoneId)) {
            Row device = device(link.getInt("device_id"));
            if (device != null)
                rows.add(out(device));
        }
        return rows;
    }

    Row zoneOut(Row zone) {
        Row row = zone.copy().put("childcount", where(zoneDevices, "zone_id", zone.get("zone_id")).size()).put("device_requirepasscode", 0).put("device_passcode", "");
        for (Row link : where(zoneDevices, "zone_id", zone.get("zone_id"))) {
            Row device = device(link.getInt("device_id"));
            if (device != null && device.is("device_requirepasscode", 1))
                row.put("device_requirepasscode", 1).put("device_passcode", device.get("device_passcode"));
        }
        return row;
    }

    List<Row> zoneRows() {
        ArrayList<Row> rows = new ArrayList<Row>();
        for (Row zone : zones)
            rows.add(zoneOut(zone));
        return rows;
    }

    Row sceneOut(Row scene) {
        return scene.copy().put("childcount", where(sceneDevices, "scene_id", scene.get("scene_id")).size());
    }

    List<Row> sceneRows() {
        ArrayList<Row> rows = new ArrayList<Row>();
        for (Row scene : scenes)
            rows.add(sceneOut(scene));
        return rows;
    }

    /**
     * The scene's devices with the value the scene gives them (device_value) and the scene id;
     * only those of a zone when zoneId is not 0.
     */
    List<Row> sceneDeviceRows(int sceneId, int zoneId) {
        ArrayList<Row> rows = new ArrayList<Row>();
        for (Row link : where(sceneDevices, "scene_id", sceneId)) {
            Row device = device(link.getInt("device_id"));
            if (device != null && (zoneId == 0 || inZone(zoneId, device)))
                rows.add(out(device).put("device_value", link.get("value")).put("scene_id", sceneId));
        }
        return rows;
    }

    /**
     * Every device a scene may set (or those of a zone), with the scene's value where it has one.
     */
    List<Row> sceneCandidates(int sceneId, int zoneId) {
        ArrayList<Row> rows = new ArrayList<Row>();
        for (Row device : controllable()) {
            if (zoneId != 0 && !inZone(zoneId, device))
                continue;
            Row link = sceneLink(sceneId, device.getInt("device_id"));
            rows.add(out(device).put("device_value", link != null ? link.get("value") : device.get("device_currentvalue")).put("scene_id", link != null ? sceneId : 0));
        }
        return rows;
    }

    boolean inZone(int zoneId, Row device) {
        for (Row link : where(zoneDevices, "zone_id", zoneId))
            if (link.is("device_id", device.get("device_id")))
                return true;
        return false;
    }

    Row sceneLink(int sceneId, int deviceId) {
        for (Row link : where(sceneDevices, "scene_id", sceneId))
            if (link.getInt("device_id") == deviceId)
                return link;
        return null;
    }

    List<Row> scheduleRows() {
        ArrayList<Row> rows = new ArrayList<Row>();
        for (Row schedule : schedules)
            rows.add(schedule.copy().put("childcount", where(scheduleItems, "schedule_id", schedule.get("schedule_id")).size()));
        return rows;
    }

    /**
     * The values the offline screens poll: each device's current value, and each schedule as a
     * row of type 1 whose value is "1" when it is enabled.
     */
    List<Row> offlineValues() {
        ArrayList<Row> rows = new ArrayList<Row>();
        for (Row device : devices)
            rows.add(device.only("device", "device_id", "device_code", "device_currentvalue", "type"));
        for (Row schedule : schedules)
            rows.add(new Row("device").put("device_id", schedule.get("schedule_id")).put("device_currentvalue", schedule.get("schedule_enabled")).put("type", 1));
        return rows;
    }

    /**
     * Sets a device's value; an IR command's code is sent to its engine.
     */
    public Row setValue(String code, String value) {
        Row device = deviceByCode(code);
        if (device == null)
            return server.media.sendIrCode(code) ? new Row("device").put("device_code", code).put("device_currentvalue", value) : null;
        // An amplifier source may be sent as value?label, as an engine's settings keep it.
        if (device.getInt("device_cat_type_id") == 37 && value.contains("?"))
            value = value.substring(0, value.indexOf('?'));
        device.put("device_currentvalue", value).put("device_value", value);
        if (isSensor(device))
            server.info.record(device, value);
        return out(device);
    }

    public void applyScene(int sceneId) {
        for (Row link : where(sceneDevices, "scene_id", sceneId)) {
            Row device = device(link.getInt("device_id"));
            if (device != null)
                setValue(device.get("device_code"), link.get("value"));
        }
        scenesRun.add(sceneId);
    }

    Reply enableSchedule(int scheduleId, boolean enabled) {
        Row schedule = find(schedules, "schedule_id", scheduleId);
        if (schedule == null)
            return error("ERR_NOT_FOUND", "No such schedule");
        schedule.put("schedule_enabled", enabled);
        return list(scheduleRows());
    }

    /**
     * A command string: "1|code|value", "2|sceneId|" or "3|scheduleId|0 or 1".
     */
    Reply command(String query, String passcode) {
        String[] parts = (query + "|").split("\\|", -1);
        if (parts[0].equals("1")) {
            Row device = deviceByCode(parts[1]);
            if (device != null && device.is("device_requirepasscode", 1) && !device.get("device_passcode").equals(passcode))
                return error("ERR_INVALID_PASSCODE", "Wrong passcode");
            Row changed = setValue(parts[1], parts[2]);
            return changed == null ? error("ERR_NOT_FOUND", "No device with code " + parts[1]) : one(changed);
        }
        if (parts[0].equals("2")) {
            int sceneId = Integer.parseInt(parts[1].trim());
            if (find(scenes, "scene_id", sceneId) == null)
                return error("ERR_NOT_FOUND", "No such scene");
            applyScene(sceneId);
            return one(sceneOut(find(scenes, "scene_id", sceneId)));
        }
        if (parts[0].equals("3"))
            return enableSchedule(Integer.parseInt(parts[1].trim()), parts[2].trim().equals("1"));
        return error("ERR_BAD_COMMAND", "Unknown command " + query);
    }

    Row saveDevice(Row device, Call call) {
        for (String key : new String[]{"device_name", "device_code", "device_unit", "device_inverted", "device_parent_id"})
            if (call.has(key))
                device.put(key, call.get(key));
        if (call.getInt("device_protocol_id") > 0) {
            Row protocol = find(protocols, "device_protocol_id", call.getInt("device_protocol_id"));
            device.put("device_protocol_id", call.getInt("device_protocol_id")).put("device_protocol_name", protocol == null ? "" : protocol.get("device_protocol_name"));
        }
        if (call.getInt("device_cat_type_id") > 0) {
            Row type = find(categoryTypes, "device_cat_type_id", call.getInt("device_cat_type_id"));
            if (type != null) {
                Row category = find(categories, "device_cat_id", type.getInt("device_cat_id"));
                device.put("device_cat_type_id", type.get("device_cat_type_id")).put("device_cat_type_name", type.get("device_cat_type_name"))
                        .put("device_cat_id", category.get("device_cat_id")).put("device_cat_name", category.get("device_cat_name"))
                        .put("device_cat_type_issensor", valueType(type.getInt("device_cat_type_id")) != 0)
                        .put("type", type.get("device_cat_type_id"))
                        .put("device_valuetype", valueType(type.getInt("device_cat_type_id")));
            }
        }
        if (call.flag("imagedeleted"))
            device.put("device_image_path", "");
        if (call.upload != null)
            device.put("device_image_path", server.keepImage(call.upload));
        return device;
    }

    @Override
    protected Reply handle(String action, Call call) {
        if (action.equals("devices"))
            return list(out(devices));
        if (action.equals("deviceById")) {
            Row device = device(call.getInt("device_id"));
            return device == null ? error("ERR_NOT_FOUND", "No such device") : one(out(device));
        }
        if (action.equals("devicesByParent"))
            return list(out(where(devices, "device_parent_id", call.getInt("device_parent_id"))));
        if (action.equals("indicatorDevices"))
            return list(out(sensors()));
        // every device the user may see, sensors included: the dashboard's and offline mode's device
        // list, which the offline quick list and older servers' dashboard ask for as devicesToAddForScene
        // with no scene (0)
        if (action.equals("devicesWithUserCheck") || action.equals("devicesToAddForScene") && call.getInt("scene_id") == 0)
            return list(out(devices));
        if (action.equals("devicesToAddForScene")) {
            int sceneId = call.getInt("scene_id");
            ArrayList<Row> rows = new ArrayList<Row>();
            for (Row device : controllable())
                if (sceneLink(sceneId, device.getInt("device_id")) == null)
                    rows.add(out(device));
            return list(rows);
        }
        if (action.equals("devicesWithAlexaSupport") || action.equals("getPasscodeDevices"))
            return list(out(controllable()));
        if (action.equals("setAlexaStatusForDevice")) {
            boolean isScene = call.getInt("kind") == 2;
            Row row = isScene ? find(scenes, "scene_id", call.getInt("id")) : device(call.getInt("id"));
            if (row == null)
                return error("ERR_NOT_FOUND", "No such item");
            row.put(isScene ? "scene_alexaintegrate" : "device_alexaintegrate", call.get("name"));
            return isScene ? list(sceneRows()) : list(out(controllable()));
        }
        if (action.equals("deleteDevice")) {
            Row device = device(call.getInt("device_id"));
            if (device == null)
                return error("ERR_NOT_FOUND", "No such device");
            boolean sensor = isSensor(device);
            int id = device.getInt("device_id");
            devices.remove(device);
            removeWhere(devices, "device_parent_id", id);
            removeWhere(zoneDevices, "device_id", id);
            removeWhere(sceneDevices, "device_id", id);
            return list(out(sensor ? sensors() : devices));
        }
        if (action.equals("setPasscode")) {
            if (!call.get("device_passcode").matches("[0-9]{4}"))
                return error("ERR_INVALID_PASSCODE", "A passcode has 4 digits");
            for (Row device : devices)
                device.put("device_passcode", call.get("device_passcode"));
            return list(out(controllable()));
        }
        if (action.equals("setPasscodeRequired")) {
            Row device = device(call.getInt("device_id"));
            if (device == null)
                return error("ERR_NOT_FOUND", "No such device");
            device.put("device_requirepasscode", call.flag("device_requirepasscode"));
            if (call.flag("device_requirepasscode") && device.get("device_passcode").isEmpty())
                device.put("device_passcode", "0000");
            return list(out(controllable()));
        }
        if (action.equals("createDevice")) {
            for (Row other : devices)
                if (other.is("device_code", call.get("device_code")))
                    return error("ERR_CODE_EXISTS", "A device uses code " + call.get("device_code"));
            int typeId = call.getInt("device_cat_type_id") > 0 ? call.getInt("device_cat_type_id") : 1;
            if (find(categoryTypes, "device_cat_type_id", typeId) == null)
                typeId = 1;
            int protocolId = find(protocols, "device_protocol_id", call.getInt("device_protocol_id")) != null ? call.getInt("device_protocol_id") : 1;
            Row device = device(nextId(devices, "device_id"), protocolId, typeId, call.getInt("device_parent_id"),
                    call.get("device_name"), call.get("device_code"), call.get("device_unit"), "OFF");
            return one(out(saveDevice(device, call)));
        }
        if (action.equals("updateDevice")) {
            Row device = device(call.getInt("device_id"));
            if (device == null)
                return error("ERR_NOT_FOUND", "No such device");
            saveDevice(device, call);
            // The app keeps the reply as its device list (MainActivity, request 10).
            return list(out(devices));
        }
        if (action.equals("protocols"))
            return list(protocols);
        if (action.equals("categories")) {
            ArrayList<Row> rows = new ArrayList<Row>();
            for (Row category : categories)
                rows.add(new Row("deviceref").put("device_protocol_id", call.getInt("device_protocol_id")).put("device_cat_id", category.get("device_cat_id"))
                        .put("device_cat_name", category.get("device_cat_name")));
            return list(rows);
        }
        if (action.equals("categoryTypes"))
            return list(call.getInt("device_cat_id") == 0 ? categoryTypes : where(categoryTypes, "device_cat_id", call.getInt("device_cat_id")));
        if (action.equals("getDoors")) {
            ArrayList<Row> rows = new ArrayList<Row>();
            for (Row device : devices)
                if (device.getInt("type") == 2 || device.getInt("type") == 3)
                    rows.add(out(device));
            return list(rows);
        }
        if (action.equals("amplifierDevices"))
            return list(out(where(devices, "type", 50)));

        if (action.equals("applyDeviceValue") || action.equals("useLineIn")) {
            Row changed = setValue(call.get("device_code"), call.get("value"));
            return changed == null ? error("ERR_NOT_FOUND", "No device with code " + call.get("device_code")) : one(changed);
        }
        if (action.equals("command"))
            return command(call.get("query"), call.get("passcode"));

        if (action.equals("zones"))
            return list(zoneRows());
        if (action.equals("zoneById")) {
            Row zone = find(zones, "zone_id", call.getInt("zone_id"));
            return zone == null ? error("ERR_NOT_FOUND", "No such zone") : one(zoneOut(zone));
        }
        if (action.equals("saveZone")) {
            Row zone = new Row("zonedata").put("zone_id", nextId(zones, "zone_id")).put("zone_name", call.get("zone_name"))
                    .put("zone_image_path", call.upload == null ? "" : server.keepImage(call.upload));
            zones.add(zone);
            return list(zoneRows());
        }
        if (action.equals("updateZone")) {
            Row zone = find(zones, "zone_id", call.getInt("zone_id"));
            if (zone == null)
                return error("ERR_NOT_FOUND", "No such zone");
            if (!call.get("zone_name").isEmpty())
                zone.put("zone_name", call.get("zone_name"));
            if (call.flag("imagedeleted"))
                zone.put("zone_image_path", "");
            if (call.upload != null)
                zone.put("zone_image_path", server.keepImage(call.upload));
            return list(zoneRows());
        }
        if (action.equals("removeZone")) {
            removeWhere(zones, "zone_id", call.getInt("zone_id"));
            removeWhere(zoneDevices, "zone_id", call.getInt("zone_id"));
            return list(zoneRows());
        }
        if (action.equals("zoneDevices"))
            return list(zoneDeviceRows(call.getInt("zone_id")));
        if (action.equals("devicesToAddForZone")) {
            ArrayList<Row> rows = new ArrayList<Row>();
            for (Row device : devices)
                if (!inZone(call.getInt("zone_id"), device))
                    rows.add(out(device));
            return list(rows);
        }
        if (action.equals("addDevicesToZone")) {
            int zoneId = call.getInt("zone_id");
            if (find(zones, "zone_id", zoneId) == null)
                return error("ERR_NOT_FOUND", "No such zone");
            for (int deviceId : ids(call.get("device_ids"))) {
                Row device = device(deviceId);
                if (device != null && !inZone(zoneId, device))
                    zoneDevices.add(new Row("zonedevice").put("zone_id", zoneId).put("device_id", deviceId));
            }
            return list(zoneDeviceRows(zoneId));
        }
        if (action.equals("removeDeviceFromZone")) {
            for (int i = zoneDevices.size() - 1; i >= 0; i--)
                if (zoneDevices.get(i).is("zone_id", call.getInt("zone_id")) && zoneDevices.get(i).is("device_id", call.getInt("device_id")))
                    zoneDevices.remove(i);
            return list(zoneDeviceRows(call.getInt("zone_id")));
        }
        if (action.equals("views"))
            return list(views);
        if (action.equals("viewById")) {
            Row view = find(views, "view_id", call.getInt("view_id"));
            return view == null ? error("ERR_NOT_FOUND", "No such view") : one(view);
        }

        if (action.equals("scenes"))
            return list(sceneRows());
        if (action.equals("sceneById")) {
            Row scene = find(scenes, "scene_id", call.getInt("scene_id"));
            return scene == null ? error("ERR_NOT_FOUND", "No such scene") : one(sceneOut(scene));
        }
        if (action.equals("applyScene")) {
            Row scene = find(scenes, "scene_id", call.getInt("scene_id"));
            if (scene == null)
                return error("ERR_NOT_FOUND", "No such scene");
            applyScene(call.getInt("scene_id"));
            return one(sceneOut(scene));
        }
        if (action.equals("saveScene")) {
            scenes.add(new Row("scenedata").put("scene_id", nextId(scenes, "scene_id")).put("scene_name", call.get("scene_name"))
                    .put("scene_image_path", call.upload == null ? "" : server.keepImage(call.upload)).put("scene_alexaintegrate", ""));
            return list(sceneRows());
        }
        if (action.equals("updateScene")) {
            Row scene = find(scenes, "scene_id", call.getInt("scene_id"));
            if (scene == null)
                return error("ERR_NOT_FOUND", "No such scene");
            if (!call.get("scene_name").isEmpty())
                scene.put("scene_name", call.get("scene_name"));
            if (call.flag("imagedeleted"))
                scene.put("scene_image_path", "");
            if (call.upload != null)
                scene.put("scene_image_path", server.keepImage(call.upload));
            return list(sceneRows());
        }
        if (action.equals("removeScene")) {
            removeWhere(scenes, "scene_id", call.getInt("scene_id"));
            removeWhere(sceneDevices, "scene_id", call.getInt("scene_id"));
            return list(sceneRows());
        }
        if (action.equals("sceneDevices"))
            return list(sceneDeviceRows(call.getInt("scene_id"), 0));
        if (action.equals("addDeviceToScene")) {
            int sceneId = call.getInt("scene_id");
            if (find(scenes, "scene_id", sceneId) == null || device(call.getInt("device_id")) == null)
                return error("ERR_NOT_FOUND", "No such scene or device");
            Row link = sceneLink(sceneId, call.getInt("device_id"));
            if (link == null) {
                link = new Row("scenedevice").put("scene_id", sceneId).put("device_id", call.getInt("device_id"));
                sceneDevices.add(link);
            }
            link.put("value", call.get("device_value"));
            return list(sceneDeviceRows(sceneId, call.getInt("zone_id")));
        }
        if (action.equals("removeDeviceFromScene")) {
            Row link = sceneLink(call.getInt("scene_id"), call.getInt("device_id"));
            if (link != null)
                sceneDevices.remove(link);
            return list(sceneDeviceRows(call.getInt("scene_id"), 0));
        }
        if (action.equals("initSceneAllDevices") || action.equals("initSceneZoneDevices")) {
            // Adds every device (or every device of the zone) that the scene lacks, at its value now.
            int sceneId = call.getInt("scene_id");
            if (find(scenes, "scene_id", sceneId) == null)
                return error("ERR_NOT_FOUND", "No such scene");
            for (Row candidate : sceneCandidates(sceneId, action.equals("initSceneZoneDevices") ? call.getInt("zone_id") : 0))
                if (sceneLink(sceneId, candidate.getInt("device_id")) == null)
                    sceneDevices.add(new Row("scenedevice").put("scene_id", sceneId).put("device_id", candidate.get("device_id"))
                            .put("value", candidate.get("device_value")));
            return list(sceneDeviceRows(sceneId, 0));
        }

        if (action.equals("schedules"))
            return list(scheduleRows());
        if (action.equals("enableSchedule"))
            return enableSchedule(call.getInt("schedule_id"), call.flag("schedule_enabled"));
        if (action.equals("deleteSchedule")) {
            removeWhere(schedules, "schedule_id", call.getInt("schedule_id"));
            removeWhere(scheduleItems, "schedule_id", call.getInt("schedule_id"));
            return list(scheduleRows());
        }
        if (action.equals("saveSchedule") || action.equals("updateSchedule")) {
            Row schedule = action.equals("saveSchedule") ? new Row("scheduledata").put("schedule_id", nextId(schedules, "schedule_id"))
                    : find(schedules, "schedule_id", call.getInt("schedule_id"));
            if (schedule == null)
                return error("ERR_NOT_FOUND", "No such schedule");
            if (call.get("schedule_name").trim().isEmpty())
                return error("ERR_MISSING_DATA", "A schedule needs a name");
            schedule.put("schedule_name", call.get("schedule_name")).put("schedule_enabled", call.flag("schedule_enabled"))
                    .put("schedule_startdate", call.get("schedule_startdate")).put("schedule_enddate", call.get("schedule_enddate"));
            if (action.equals("saveSchedule"))
                schedules.add(schedule);
            return list(scheduleRows());
        }
        if (action.equals("saveScheduleItems")) {
            int scheduleId = call.getInt("schedule_id");
            if (scheduleId != 0 && find(schedules, "schedule_id", scheduleId) == null)
                return error("ERR_NOT_FOUND", "No such schedule");
            for (int i = 0; i < call.all("sitem_type_id").size(); i++)
                item(nextId(scheduleItems, "sitem_id"), scheduleId, call.all("sitem_name").get(i), Integer.parseInt(call.all("sitem_type_id").get(i).trim()),
                        Integer.parseInt(call.all("sitem_info_id").get(i).trim()), call.all("sitem_info_value").get(i),
                        call.all("sitem_recurrenceinfo").get(i), call.all("sitem_recurrencecode").get(i));
            return list(where(scheduleItems, "schedule_id", scheduleId));
        }
        if (action.equals("scheduleItems"))
            return list(where(scheduleItems, "schedule_id", call.getInt("schedule_id")));
        if (action.equals("deleteScheduleItem")) {
            for (int i = scheduleItems.size() - 1; i >= 0; i--)
                if (scheduleItems.get(i).is("sitem_id", call.getInt("sitem_id")) && scheduleItems.get(i).is("schedule_id", call.getInt("schedule_id")))
                    scheduleItems.remove(i);
            return list(where(scheduleItems, "schedule_id", call.getInt("schedule_id")));
        }
        return null;
    }
}
