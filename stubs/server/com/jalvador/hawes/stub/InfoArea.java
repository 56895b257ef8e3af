// Stand-in for the home-automation server (not the real server), for tests and local runs.
package com.jalvador.hawes.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in for the home-automation server (not the real server): sensors' actions,
 * notifications and reading history, cameras, contacts, snippets and messages, news feeds,
 * weather and stock quotes (all from its own state, no outside service), and the Nest and
 * Legrand links.
 */
public class InfoArea extends Area {
    public final List<Row> actions = new ArrayList<Row>();
    public final List<Row> notifications = new ArrayList<Row>();
    /** da_id:user_id of users told about an action */
    final List<String> notified = new ArrayList<String>();
    /** devicevalue rows: device (code), timestamp, value and its parts */
    public final List<Row> readings = new ArrayList<Row>();
    public final List<Row> cameras = new ArrayList<Row>();
    public final List<Row> contacts = new ArrayList<Row>();
    public final List<Row> snippets = new ArrayList<Row>();
    /** sent messages: from, to, text, time */
    public final List<Row> messages = new ArrayList<Row>();
    public final List<Row> feeds = new ArrayList<Row>();
    final List<Row> feedCategories = new ArrayList<Row>();
    /** titledescription rows with an nf_id */
    public final List<Row> articles = new ArrayList<Row>();
    /** city name (lower case) to its accountresponse and 7 measurementrecord rows */
    final Map<String, List<Row>> weather = new HashMap<String, List<Row>>();
    /** symbol to {price, change %} */
    final Map<String, double[]> stocks = new LinkedHashMap<String, double[]>();
    public String nestPin = "";
    public String legrandToken = "";

    static final SimpleDateFormat STAMP = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    InfoArea(HawesStubServer server) {
        super(server);
    }

    @Override
    protected void seed() {
        action(6, "28", "1", 0);
        action(7, "1", "1", 0);
        notified.add("1:1");
        notified.add("2:1");
        notified.add("2:2");
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -120);
        for (int i = 0; i < 120; i++) {
            reading("3/1/1", day.getTime(), String.format(Locale.ENGLISH, "%.1f", 20 + 3 * Math.sin(i / 7.0) + (i % 5) / 10.0));
            reading("3/1/2", day.getTime(), i % 4 == 0 ? "ON" : "OFF");
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        notify(find(actions, "da_id", 1), "29.1", ago(1), 1);
        notify(find(actions, "da_id", 2), "1", ago(0), 0);

        // The app unlocks a camera's door only when it is of category type 3 (CameraDetailFragment).
        camera("Front camera", "api/cameraImage?camera_id=1", 12);
        camera("Garden camera", "api/cameraImage?camera_id=2", 0);

        contacts.add(new Row("contactdata").put("contact_id", 1).put("creator_id", 1).put("contact_name", "Plumber").put("contact_phone1", "555-0101")
                .put("contact_phone2", "").put("contact_email", "plumber@mail.example").put("contact_description", "Water and heating"));
        contacts.add(new Row("contactdata").put("contact_id", 2).put("creator_id", 1).put("contact_name", "Neighbour").put("contact_phone1", "555-0102")
                .put("contact_phone2", "555-0103").put("contact_email", "").put("contact_description", "Has a spare key"));
        snippets.add(new Row("snippet").put("snt_id", 1).put("snt_text", "Dinner is ready"));
        snippets.add(new Row("snippet").put("snt_id", 2).put("snt_text", "I am on my way home"));

        feedCategories.add(new Row("notificationcategory").put("nf_cat_id", 1).put("nf_cat_name", "Home"));
        feedCategories.add(new Row("notificationcategory").put("nf_cat_id", 2).put("nf_cat_name", "Technology"));
        feed("Home news", 1);
        feed("Gadgets", 2);

        city("Athens", "GR", 24);
        city("London", "GB", 14);
        city("Madrid", "ES", 22);
        stocks.put("INDEXDJX:.DJI", new double[]{38996.39, 0.35});
        stocks.put("INDEXSP:.INX", new double[]{5137.08, 0.80});
        stocks.put("INDEXNASDAQ:.IXIC", new double[]{16274.94, 1.14});
        stocks.put("INDEXFTSE:UKX", new double[]{7682.50, 0.69});
    }

    static String ago(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return STAMP.format(day.getTime());
    }

    Row action(int deviceId, String value, String comparison, int sceneId) {
        Row action = new Row("actionitem").put("da_id", nextId(actions, "da_id")).put("device_id", deviceId).put("da_value", value)
                .put("da_comparisontype", comparison).put("user_id", 1).put("scene_id", sceneId);
        actions.add(action);
        return action;
    }

    Row withScene(Row row) {
        Row scene = find(server.home.scenes, "scene_id", row.get("scene_id"));
        return row.copy().put("scene_name", scene == null ? "" : scene.get("scene_name")).put("scene_image_path", scene == null ? "" : scene.get("scene_image_path"));
    }

    List<Row> actionRows(int deviceId) {
        ArrayList<Row> rows = new ArrayList<Row>();
        for (Row action : where(actions, "device_id", deviceId))
            rows.add(withScene(action));
        return rows;
    }

    void notify(Row action, String value, String when, int status) {
        notifications.add(new Row("scenenotificationdata").put("sn_id", nextId(notifications, "sn_id")).put("da_id", action.get("da_id"))
                .put("device_id", action.get("device_id")).put("device_value", value).put("da_value", action.get("da_value"))
                .put("sn_datetriggered", when).put("sn_dateread", status == 1 ? when : "").put("sn_status", status)
                .put("da_comparisontype", action.get("da_comparisontype")).put("user_id", action.get("user_id")).put("scene_id", action.get("scene_id")));
    }

    List<Row> notificationRows(int deviceId) {
        ArrayList<Row> rows = new ArrayList<Row>();
        for (Row notification : where(notifications, "device_id", deviceId))
            rows.add(withScene(notification));
        return rows;
    }

    int unreadNotifications(int deviceId) {
        int count = 0;
        for (Row notification : where(notifications, "device_id", deviceId))
            if (notification.is("sn_status", 0))
                count++;
        return count;
    }

    List<Row> timedTexts() {
        ArrayList<Row> rows = new ArrayList<Row>();
        for (Row notification : notifications) {
            Row device = server.home.device(notification.getInt("device_id"));
            String name = device == null ? "Sensor" : device.get("device_name");
            String what = notification.is("da_comparisontype", 1) ? " was above " : " was below ";
            if (device != null && device.is("device_cat_id", 1))
                what = notification.is("device_value", 0) ? " stopped detecting, " : " detected, ";
            rows.add(new Row("timedtext").put("time", notification.get("sn_datetriggered"))
                    .put("text", name + what + notification.get("da_value") + " (" + notification.get("device_value") + ")"));
        }
        return rows;
    }

    void reading(String code, Date when, String value) {
        Calendar time = Calendar.getInstance();
        time.setTime(when);
        readings.add(new Row("devicevalue").put("device", code).put("timestamp", STAMP.format(when)).put("value", value)
                .put("YEARTime", time.get(Calendar.YEAR)).put("MONTHTime", time.get(Calendar.MONTH) + 1)
                .put("DAYTime", time.get(Calendar.DAY_OF_MONTH)).put("HOURTime", time.get(Calendar.HOUR_OF_DAY)));
    }

    /**
     * A sensor's new value: kept in its history; an action whose condition it meets notifies and
     * runs its scene.
     */
    void record(Row device, String value) {
        reading(device.get("device_code"), new Date(), value);
        double reading;
        try {
            reading = Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return;
        }
        for (Row action : where(actions, "device_id", device.get("device_id"))) {
            double limit;
            try {
                limit = Double.parseDouble(action.get("da_value").trim());
            } catch (NumberFormatException e) {
                continue;
            }
            boolean binary = device.is("device_cat_id", 1);
            boolean met = binary ? reading == limit : action.is("da_comparisontype", 1) ? reading > limit : reading < limit;
            if (met) {
                notify(action, value, STAMP.format(new Date()), 0);
                if (action.getInt("scene_id") != 0)
                    server.home.applyScene(action.getInt("scene_id"));
            }
        }
    }

    List<Row> readings(String code, String from, String to) {
        ArrayList<Row> rows = new ArrayList<Row>();
        // the discrete history sends yyyy-MM-ddTHH:mm
        from = from.replace('T', ' ');
        to = to.replace('T', ' ');
        for (Row reading : where(readings, "device", code)) {
            String stamp = reading.get("timestamp");
            if ((from.isEmpty() || stamp.compareTo(from) >= 0) && (to.isEmpty() || to.compareTo(from) <= 0 || stamp.compareTo(to) < 0))
                rows.add(reading);
        }
        return rows;
    }

    /**
     * One average per month of the device's history.
     */
    List<Row> averages(String code) {
        LinkedHashMap<String, double[]> months = new LinkedHashMap<String, double[]>();
        for (Row reading : where(readings, "device", code)) {
            String month = reading.get("YEARTime") + "-" + reading.get("MONTHTime");
            double[] sum = months.get(month);
            if (sum == null)
                months.put(month, sum = new double[2]);
            try {
                sum[0] += Double.parseDouble(reading.get("value"));
                sum[1]++;
            } catch (NumberFormatException e) {
                // not a number
            }
        }
        ArrayList<Row> rows = new ArrayList<Row>();
        for (Map.Entry<String, double[]> month : months.entrySet()) {
            String[] parts = month.getKey().split("-");
            double average = month.getValue()[1] == 0 ? 0 : month.getValue()[0] / month.getValue()[1];
            rows.add(new Row("deviceaverage").put("device", code).put("timestamp", String.format("%s-%02d-01 00:00:00", parts[0], Integer.parseInt(parts[1])))
                    .put("value", String.format(Locale.ENGLISH, "%.2f", average)).put("YEARTime", parts[0]).put("MONTHTime", parts[1])
                    .put("DAYTime", 1).put("HOURTime", 0));
        }
        return rows;
    }

    List<Row> usersFor(int actionId) {
        ArrayList<Row> rows = new ArrayList<Row>();
        for (Row user : server.session.users)
            rows.add(user.copy().put("enabled", notified.contains(actionId + ":" + user.get("user_id"))));
        return rows;
    }

    Row camera(String name, String channel, int doorId) {
        Row door = server.home.device(doorId);
        Row camera = new Row("cameraitem").put("camera_id", nextId(cameras, "camera_id")).put("camera_name", name).put("camera_ip", "127.0.0.1")
                .put("camera_port", server.apiPort()).put("camera_protocol", "http").put("camera_channel", channel).put("camera_username", "viewer")
                .put("camera_password", "viewer").put("camera_realm", "").put("camera_brand", "Stand-in").put("camera_refreshdelay", 1000);
        cameras.add(camera);
        setDoor(camera, door);
        return camera;
    }

    void setDoor(Row camera, Row door) {
        camera.put("device_id", door == null ? 0 : door.get("device_id")).put("device_code", door == null ? "" : door.get("device_code"))
                .put("door_name", door == null ? "" : door.get("device_name"));
    }

    Reply saveCamera(Row camera, Call call) {
        for (String key : new String[]{"camera_name", "camera_ip", "camera_port", "camera_protocol", "camera_realm", "camera_username", "camera_password", "camera_channel"})
            if (call.has(key))
                camera.put(key, call.get(key));
        if (call.has("camera_width"))
            camera.put("camera_refreshdelay", call.getInt("camera_width"));
        return list(cameras);
    }

    Row feed(String name, int categoryId) {
        int id = nextId(feeds, "nf_id");
        Row feed = new Row("newsfeed").put("nf_id", id).put("nf_name", name).put("nf_cat_id", categoryId)
                .put("nf_feed_link", itemsAddress(id));
        feeds.add(feed);
        String[] titles = {"Spring maintenance", "New scenes to try", "Saving energy at night", "Your home this week"};
        for (int i = 0; i < titles.length; i++)
            articles.add(new Row("titledescription").put("nf_id", id).put("title", name + ": " + titles[i])
                    .put("description", "Item " + (i + 1) + " of the " + name + " feed."));
        return feed;
    }

    /**
     * Where the stand-in serves a feed's items, whatever link the feed was given (it reads no
     * outside feed): the address a news card's module_info_extra names.
     */
    public String itemsAddress(int feedId) {
        return server.baseUri() + "/api/newsFeed?nf_id=" + feedId;
    }

    List<Row> feedRows() {
        ArrayList<Row> rows = new ArrayList<Row>();
        for (Row feed : feeds) {
            Row category = find(feedCategories, "nf_cat_id", feed.get("nf_cat_id"));
            rows.add(feed.copy().put("nf_cat_name", category == null ? "" : category.get("nf_cat_name")));
        }
        return rows;
    }

    /**
     * A city's forecast, made once from its name and then kept.
     */
    List<Row> city(String name, String country, int warmest) {
        List<Row> rows = weather.get(name.toLowerCase());
        if (rows != null)
            return rows;
        rows = new ArrayList<Row>();
        rows.add(new Row("accountresponse").put("name", name).put("country", country));
        String[] icons = {"01d", "02d", "03d", "04d", "09d", "10d", "11d", "13d", "50d"};
        String[] winds = {"N 8 km/h", "NE 12 km/h", "W 15 km/h", "SW 6 km/h", "S 10 km/h"};
        Calendar day = Calendar.getInstance();
        int seed = Math.abs(name.toLowerCase().hashCode());
        for (int i = 0; i < 7; i++) {
            int icon = (seed / (i + 1)) % 5;
            rows.add(new Row("measurementrecord").put("date", DAY.format(day.getTime())).put("amount", warmest - (seed + i) % 4)
                    .put("level", warmest - 8 - (seed + 2 * i) % 3).put("label", icons[icon]).put("tag", name)
                    .put("key", icon < 2 ? "clear" : icon < 4 ? "cloudy" : "rain").put("code", winds[(seed + i) % winds.length]).put("count", i));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        weather.put(name.toLowerCase(), rows);
        return rows;
    }

    double[] stock(String symbol) {
        double[] quote = stocks.get(symbol);
        if (quote == null) {
            int seed = Math.abs(symbol.hashCode());
            quote = new double[]{10 + seed % 500 + (seed % 100) / 100.0, ((seed % 400) - 200) / 100.0};
            stocks.put(symbol, quote);
        }
        return quote;
    }

    @Override
    protected Reply handle(String action, Call call) {
        if (action.equals("sensorActions"))
            return list(actionRows(call.getInt("device_id")));
        if (action.equals("addSensorAction")) {
            if (server.home.device(call.getInt("device_id")) == null)
                return error("ERR_NOT_FOUND", "No such sensor");
            Row added = action(call.getInt("device_id"), call.get("da_value"), call.get("da_comparisontype"), call.getInt("scene_id"));
            added.put("user_id", call.userId());
            notified.add(added.get("da_id") + ":" + call.userId());
            return list(actionRows(call.getInt("device_id")));
        }
        if (action.equals("deleteSensorAction")) {
            removeWhere(actions, "da_id", call.getInt("da_id"));
            return list(actionRows(call.getInt("device_id")));
        }
        if (action.equals("sensorNotifications")) {
            List<Row> rows = notificationRows(call.getInt("device_id"));
            for (Row notification : where(notifications, "device_id", call.getInt("device_id")))
                if (notification.is("sn_status", 0))
                    notification.put("sn_status", 1).put("sn_dateread", STAMP.format(new Date()));
            return list(rows);
        }
        if (action.equals("deleteSensorNotification")) {
            removeWhere(notifications, "sn_id", call.getInt("sn_id"));
            return list(notificationRows(call.getInt("device_id")));
        }
        if (action.equals("deleteDeviceNotifications")) {
            removeWhere(notifications, "device_id", call.getInt("device_id"));
            return list(notificationRows(call.getInt("device_id")));
        }
        // notificationsToken clears the notification history (the offline history's clear).
        if (action.equals("notificationsToken"))
            notifications.clear();
        if (action.equals("notifications") || action.equals("notificationsToken"))
            return list(timedTexts());
        if (action.equals("usersWithNotification"))
            return list(usersFor(call.getInt("da_id")));
        if (action.equals("saveUserNotificationEnabled")) {
            String pair = call.getInt("da_id") + ":" + call.getInt("user_id");
            notified.remove(pair);
            if (call.flag("enabled"))
                notified.add(pair);
            return list(usersFor(call.getInt("da_id")));
        }
        if (action.equals("deviceAverages"))
            return list(averages(call.get("device_code")));
        if (action.equals("deviceValues") || action.equals("discreteDeviceValues"))
            return list(readings(call.get("device_code"), call.get("from"), call.get("to")));

        if (action.equals("cameras"))
            return list(cameras);
        if (action.equals("cameraImage"))
            return Reply.picture("camera" + call.get("camera_id") + "-" + System.currentTimeMillis() / 1000);
        if (action.equals("deleteCamera")) {
            removeWhere(cameras, "camera_id", call.getInt("camera_id"));
            return list(cameras);
        }
        if (action.equals("setDoorForCamera")) {
            Row camera = find(cameras, "camera_id", call.getInt("camera_id"));
            if (camera == null)
                return error("ERR_NOT_FOUND", "No such camera");
            setDoor(camera, server.home.device(call.getInt("device_id")));
            return list(cameras);
        }
        if (action.equals("saveCamera"))
            return saveCamera(camera(call.get("camera_name"), call.get("camera_channel"), 0), call);
        if (action.equals("updateCamera")) {
            Row camera = find(cameras, "camera_id", call.getInt("camera_id"));
            return camera == null ? error("ERR_NOT_FOUND", "No such camera") : saveCamera(camera, call);
        }

        if (action.equals("contacts"))
            return list(contacts);
        if (action.equals("deleteContact")) {
            removeWhere(contacts, "contact_id", call.getInt("contact_id"));
            return list(contacts);
        }
        if (action.equals("saveContact") || action.equals("updateContact")) {
            Row contact = action.equals("saveContact") ? null : find(contacts, "contact_id", call.getInt("contact_id"));
            if (contact == null) {
                if (action.equals("updateContact"))
                    return error("ERR_NOT_FOUND", "No such contact");
                contact = new Row("contactdata").put("contact_id", nextId(contacts, "contact_id")).put("creator_id", call.userId()).put("contact_phone2", "");
                contacts.add(contact);
            }
            for (String key : new String[]{"contact_name", "contact_phone1", "contact_phone2", "contact_email", "contact_description"})
                if (call.has(key))
                    contact.put(key, call.get(key));
            return list(contacts);
        }
        if (action.equals("listSnippets"))
            return list(snippets);
        if (action.equals("deleteSnippet")) {
            removeWhere(snippets, "snt_id", call.getInt("snt_id"));
            return list(snippets);
        }
        if (action.equals("sendMessage")) {
            List<Integer> recipients = ids(call.get("user_ids"));
            if (call.get("text").trim().isEmpty() || recipients.isEmpty())
                return error("ERR_EMPTY_MESSAGE", "A message needs text and a recipient");
            for (int userId : recipients)
                messages.add(new Row("message").put("from", call.userId()).put("to", userId).put("text", call.get("text")).put("time", STAMP.format(new Date())));
            if (call.flag("save"))
                snippets.add(new Row("snippet").put("snt_id", nextId(snippets, "snt_id")).put("snt_text", call.get("text")));
            return list(snippets);
        }

        if (action.equals("newsFeeds"))
            return list(feedRows());
        if (action.equals("newsFeedCategories"))
            return list(feedCategories);
        if (action.equals("newsFeed")) {
            ArrayList<Row> rows = new ArrayList<Row>();
            for (Row article : where(articles, "nf_id", call.getInt("nf_id")))
                rows.add(article.only("titledescription", "title", "description"));
            return list(rows);
        }
        if (action.equals("deleteNewsFeed")) {
            removeWhere(feeds, "nf_id", call.getInt("nf_id"));
            removeWhere(articles, "nf_id", call.getInt("nf_id"));
            return list(feedRows());
        }
        if (action.equals("saveNewsFeed")) {
            Row feed = feed(call.get("nf_name"), call.getInt("nf_cat_id"));
            if (!call.get("nf_feed_link").isEmpty())
                feed.put("nf_feed_link", call.get("nf_feed_link"));
            return list(feedRows());
        }
        if (action.equals("updateNewsFeed")) {
            Row feed = find(feeds, "nf_id", call.getInt("nf_id"));
            if (feed == null)
                return error("ERR_NOT_FOUND", "No such feed");
            feed.put("nf_name", call.get("nf_name")).put("nf_cat_id", call.getInt("nf_cat_id"));
            if (!call.get("nf_feed_link").isEmpty())
                feed.put("nf_feed_link", call.get("nf_feed_link"));
            return list(feedRows());
        }

        if (action.equals("weatherForecast")) {
            String name = call.get("city").trim();
            if (name.isEmpty())
                return error("ERR_NO_CITY", "No place given");
            return list(city(name.substring(0, 1).toUpperCase() + name.substring(1), "XX", 12 + Math.abs(name.toLowerCase().hashCode()) % 18));
        }
        if (action.equals("stockQuote")) {
            String symbol = call.get("q").trim();
            double[] quote = stock(symbol);
            return Reply.text(String.format(Locale.ENGLISH, "// [ {\"id\":\"%d\",\"t\":\"%s\",\"l\":\"%,.2f\",\"c\":\"%+.2f\",\"cp\":\"%.2f\"} ]",
                    Math.abs(symbol.hashCode()), symbol.replace("\"", ""), quote[0], quote[0] * quote[1] / 100, quote[1]));
        }

        if (action.equals("saveNestPinCode")) {
            nestPin = call.get("pin");
            return ok();
        }
        if (action.equals("saveLegrandSmartherCode")) {
            legrandToken = call.get("code").isEmpty() ? "" : "token-" + call.get("code");
            return ok();
        }
        if (action.equals("legrandSmartherConfig")) {
            if (!legrandToken.isEmpty())
                return one(new Row("settingdata").put("settings_id", 1).put("settings_name", "Legrand Smarther").put("settings_code", "smarther_refreshtoken")
                        .put("settings_value", legrandToken).put("settings_default", "").put("settings_actualvalue", legrandToken));
            return list(java.util.Arrays.asList(
                    new Row("settingdata").put("settings_id", 2).put("settings_name", "Legrand Smarther").put("settings_code", "smarther_errorcode")
                            .put("settings_value", "").put("settings_default", "").put("settings_actualvalue", "NOT_LINKED"),
                    new Row("settingdata").put("settings_id", 3).put("settings_name", "Legrand Smarther").put("settings_code", "smarther_errormessage")
                            .put("settings_value", "").put("settings_default", "").put("settings_actualvalue", "No Legrand account is linked")));
        }
        return null;
    }
}
