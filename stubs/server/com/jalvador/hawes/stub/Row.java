// Stand-in for the home-automation server (not the real server), for tests and local runs.
package com.jalvador.hawes.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the home-automation server (not the real server): one item of its
 * in-memory state, an element name and its keys in order, and the XML that the app's
 * HawesResponseHandler parses.
 */
public class Row {
    public final String element;
    final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    public Row(String element) {
        this.element = element;
    }

    public Row put(String key, Object value) {
        values.put(key, value == null ? "" : (value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : value.toString()));
        return this;
    }

    public String get(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public int getInt(String key) {
        try {
            return Integer.parseInt(get(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean is(String key, Object value) {
        return get(key).equals(String.valueOf(value));
    }

    public Row copy() {
        return as(element);
    }

    /**
     * The same keys under another element name.
     */
    public Row as(String name) {
        Row row = new Row(name);
        row.values.putAll(values);
        return row;
    }

    /**
     * A copy holding only the given keys.
     */
    public Row only(String name, String... keys) {
        Row row = new Row(name);
        for (String key : keys)
            row.put(key, get(key));
        return row;
    }

    void write(StringBuilder out) {
        out.append('<').append(element).append('>');
        for (Map.Entry<String, String> entry : values.entrySet())
            out.append('<').append(entry.getKey()).append('>').append(escape(entry.getValue())).append("</").append(entry.getKey()).append('>');
        out.append("</").append(element).append('>');
    }

    public static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c == '<') out.append("&lt;");
            else if (c == '>') out.append("&gt;");
            else if (c == '&') out.append("&amp;");
            else out.append(c);
        }
        return out.toString();
    }

    /**
     * A success reply holding the rows (none for a plain "ok").
     */
    public static String response(List<Row> rows) {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><hawes_response>");
        for (Row row : rows)
            row.write(out);
        return out.append("</hawes_response>").toString();
    }

    public static String response(Row... rows) {
        ArrayList<Row> list = new ArrayList<Row>();
        for (Row row : rows)
            list.add(row);
        return response(list);
    }

    public static String error(String code, String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><haweserror><errorcode>" + escape(code) + "</errorcode><errormessage>"
                + escape(message) + "</errormessage></haweserror>";
    }
}
