// Stand-in for the home-automation server (not the real server), for tests and local runs.
package com.jalvador.hawes.stub;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Part of the stand-in for the home-automation server (not the real server): the server itself
 * (discovery, name, version, reboot, update, server-lock hashes) and its users, their passwords
 * and their template permissions.
 */
public class SessionArea extends Area {
    public final List<Row> users = new ArrayList<Row>();
    final HashMap<Integer, String> passwords = new HashMap<Integer, String>();
    /**
     * Template permissions of users who are not administrators, as "mhdt_id:user_id".
     */
    final List<String> permissions = new ArrayList<String>();
    public int reboots = 0;
    public int updateStatus = 0;

    SessionArea(HawesStubServer server) {
        super(server);
    }

    @Override
    protected void seed() {
        addUser("admin", "admin", 1);
        addUser("maria", "maria1", 2);
        addUser("guest", "guest", 3);
        permissions.add("3:2");
        permissions.add("7:2");
        permissions.add("3:3");
    }

    Row addUser(String name, String password, int type) {
        Row user = new Row("userdata").put("user_id", nextId(users, "user_id")).put("user_name", name).put("user_type_id", type)
                .put("user_type_name", type == 1 ? "Administrator" : type == 2 ? "User" : "Guest").put("user_image_path", "")
                .put("permission", 1).put("enabled", 1);
        users.add(user);
        passwords.put(user.getInt("user_id"), password);
        return user;
    }

    /**
     * The user with that name and password, or null.
     */
    Row signIn(String name, String password) {
        for (Row user : users)
            if (user.get("user_name").equalsIgnoreCase(name) && password.equals(passwords.get(user.getInt("user_id"))))
                return user;
        return null;
    }

    public boolean isAdmin(Row user) {
        return user != null && user.getInt("user_type_id") == 1;
    }

    public boolean mayUseTemplate(Row user, int templateId) {
        return isAdmin(user) || (user != null && permissions.contains(templateId + ":" + user.getInt("user_id")));
    }

    Row serverInfo() {
        return new Row("serverinfo").put("value", server.uid).put("IP", "127.0.0.1").put("baseURI", server.baseUri())
                .put("controlURI", server.controlUri()).put("mediaURI", server.engine.url()).put("musicURI", server.engine.url())
                .put("version", HawesStubServer.VERSION).put("latestversion", server.latestVersion).put("updatestatus", updateStatus)
                .put("displayedcams", "1").put("servername", server.serverName).put("delayonline", 1).put("delayoffline", 5);
    }

    /**
     * A hash of the server's own, which never equals the app's (an upper-case hex digest).
     */
    String hash(String uid) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            StringBuilder out = new StringBuilder("STANDIN-");
            for (byte b : sha.digest((uid + server.serverName).getBytes("UTF-8")))
                out.append(String.format("%02x", b));
            return out.toString();
        } catch (Exception e) {
            return "STANDIN";
        }
    }

    List<Row> templateUsers(int templateId) {
        ArrayList<Row> rows = new ArrayList<Row>();
        for (Row user : users)
            rows.add(user.copy().put("permission", mayUseTemplate(user, templateId)));
        return rows;
    }

    @Override
    protected Reply handle(String action, Call call) {
        if (action.equals("discoverSystem"))
            return one(serverInfo());
        if (action.equals("login")) {
            Row user = signIn(call.get("username"), call.get("password"));
            return user == null ? error("ERR_INVALID_LOGIN", "ERR_INVALID_LOGIN") : one(user);
        }
        if (action.equals("updateServerName")) {
            if (!call.get("servername").trim().isEmpty())
                server.serverName = call.get("servername").trim();
            return one(serverInfo());
        }
        if (action.equals("hashes")) {
            ArrayList<Row> rows = new ArrayList<Row>();
            for (String uid : call.all("uid"))
                if (uid.equalsIgnoreCase(server.uid))
                    rows.add(new Row("authcredentials").put("uid", uid).put("hash", hash(uid)));
            return list(rows);
        }
        if (action.equals("createReboot")) {
            reboots++;
            return ok();
        }
        if (action.equals("startAutoUpdate")) {
            if (updateStatus != 0)
                return error("ERR_UPDATE_RUNNING", "An update is already running");
            updateStatus = 1;
            return one(serverInfo());
        }
        if (action.equals("users"))
            return list(users);
        if (action.equals("deleteUser")) {
            if (!isAdmin(call.user))
                return error("ERR_NOT_ALLOWED", "Only an administrator can remove users");
            if (call.getInt("user_id") == call.userId())
                return error("ERR_NOT_ALLOWED", "You cannot remove yourself");
            removeWhere(users, "user_id", call.getInt("user_id"));
            return list(users);
        }
        if (action.equals("saveUser")) {
            String name = call.get("user_name").trim();
            for (Row user : users)
                if (user.get("user_name").equalsIgnoreCase(name))
                    return error("ERR_USER_EXISTS", "A user named " + name + " exists");
            Row user = addUser(name, call.get("user_password"), call.getInt("user_type_id"));
            if (call.upload != null)
                user.put("user_image_path", server.keepImage(call.upload));
            int source = call.getInt("user_id");
            if (call.flag("duplicate") && source > 0) {
                for (String permission : new ArrayList<String>(permissions))
                    if (permission.endsWith(":" + source))
                        permissions.add(permission.substring(0, permission.indexOf(':') + 1) + user.getInt("user_id"));
                server.design.copyProfiles(source, user.getInt("user_id"));
            }
            return list(users);
        }
        if (action.equals("updateUser") || action.equals("updateUserImage")) {
            Row user = find(users, "user_id", call.getInt("user_id"));
            if (user == null)
                return error("ERR_NOT_FOUND", "No such user");
            if (call.has("user_name") && !call.get("user_name").trim().isEmpty())
                user.put("user_name", call.get("user_name").trim());
            if (call.has("user_type_id") && call.getInt("user_type_id") > 0)
                user.put("user_type_id", call.getInt("user_type_id"));
            if (!call.get("user_password").isEmpty())
                passwords.put(user.getInt("user_id"), call.get("user_password"));
            if (call.flag("imagedeleted"))
                user.put("user_image_path", "");
            if (call.upload != null)
                user.put("user_image_path", server.keepImage(call.upload));
            return list(users);
        }
        if (action.equals("changePassword")) {
            int userId = call.getInt("user_id");
            if (!call.get("oldpassword").equals(passwords.get(userId)))
                return error("ERR_INVALID_PASSWORD", "The old password is wrong");
            passwords.put(userId, call.get("newpassword"));
            return one(find(users, "user_id", userId));
        }
        if (action.equals("usersWithTemplatePermissions"))
            return list(templateUsers(call.getInt("mhdt_id")));
        if (action.equals("saveUserTemplatePermission")) {
            String permission = call.getInt("mhdt_id") + ":" + call.getInt("user_id");
            permissions.remove(permission);
            if (call.flag("permission"))
                permissions.add(permission);
            return list(templateUsers(call.getInt("mhdt_id")));
        }
        if (action.equals("userInfo"))
            return list(server.home.devices);
        if (action.equals("offlineValues"))
            return list(server.home.offlineValues());
        return null;
    }
}
