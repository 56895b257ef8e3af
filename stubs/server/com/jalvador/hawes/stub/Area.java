// Stand-in for the home-automation server (not the real server), for tests and local runs.
package com.jalvador.hawes.stub;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the home-automation server (not the real server): one area of its
 * state and the actions that read or change it. An area answers null for actions that are not
 * its own.
 */
public abstract class Area {
    protected final HawesStubServer server;

    protected Area(HawesStubServer server) {
        this.server = server;
    }

    /**
     * Fills the area's state with the small home the server starts with.
     */
    protected abstract void seed();

    protected abstract Reply handle(String action, Call call);

    protected static Row find(List<Row> rows, String key, Object value) {
        for (Row row : rows)
            if (row.is(key, value))
                return row;
        return null;
    }

    protected static List<Row> where(List<Row> rows, String key, Object value) {
        ArrayList<Row> found = new ArrayList<Row>();
        for (Row row : rows)
            if (row.is(key, value))
                found.add(row);
        return found;
    }

    protected static void removeWhere(List<Row> rows, String key, Object value) {
        for (int i = rows.size() - 1; i >= 0; i--)
            if (rows.get(i).is(key, value))
                rows.remove(i);
    }

    protected static int nextId(List<Row> rows, String key) {
        int max = 0;
        for (Row row : rows)
            max = Math.max(max, row.getInt(key));
        return max + 1;
    }

    protected static Reply list(List<Row> rows) {
        return Reply.xml(Row.response(rows));
    }

    protected static Reply one(Row row) {
        return row == null ? Reply.xml(Row.response()) : Reply.xml(Row.response(row));
    }

    protected static Reply ok() {
        return Reply.xml(Row.response());
    }

    protected static Reply error(String code, String message) {
        return Reply.xml(Row.error(code, message));
    }

    /**
     * Ids given as one string, separated by commas, dashes or bars ("1,2", "3-7-12").
     */
    protected static List<Integer> ids(String text) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (String part : text.split("[,|\\-; ]")) {
            try {
                if (!part.trim().isEmpty())
                    ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        return ids;
    }
}
