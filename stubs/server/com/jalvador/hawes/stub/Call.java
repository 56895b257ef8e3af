// Stand-in for the home-automation server (not the real server), for tests and local runs.
package com.jalvador.hawes.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Part of the stand-in for the home-automation server (not the real server): one request as the
 * areas see it, its parameters (query string and form body), an uploaded file and the signed-in
 * user.
 */
public class Call {
    public final String action;
    final LinkedHashMap<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    /**
     * The multipart part "file" of an upload, or null.
     */
    public byte[] upload;
    /**
     * The user named by username/password, or null.
     */
    public Row user;

    public Call(String action) {
        this.action = action;
    }

    public Call add(String name, String value) {
        List<String> values = params.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            params.put(name, values);
        }
        values.add(value);
        return this;
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    public String get(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    public int getInt(String name) {
        try {
            return Integer.parseInt(get(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean flag(String name) {
        String value = get(name);
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    public List<String> all(String name) {
        List<String> values = params.get(name);
        return values == null ? new ArrayList<String>() : values;
    }

    public int userId() {
        return user == null ? 0 : user.getInt("user_id");
    }
}
