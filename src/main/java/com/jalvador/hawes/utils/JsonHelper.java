/*
 * Null-tolerant readers for fields of a Jackson JsonNode. Each first checks for a null parent and
 * a missing key, falling back to a default, and only then converts the child with Jackson's
 * coercing accessors. The list readers accept either a JSON array or a single value, and they
 * return a new ArrayList, empty when the parent or key is absent.
 */
package com.jalvador.hawes.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.ArrayList;
import java.util.List;

public class JsonHelper {
    public static double getDouble(final JsonNode node, final String key, final double valueIfNotFound) {
        if(node == null)
            return valueIfNotFound;

        final JsonNode childNode = node.get(key);

        // Only an absent key reaches the default; a key present with JSON null yields a NullNode,
        // which asDouble turns into 0.0.
        if(childNode == null)
            return valueIfNotFound;

        return childNode.asDouble();
    }

    public static int getIntOr(final JsonNode node, final String key, final int valueIfNotFound) {
        if(node == null)
            return valueIfNotFound;

        final JsonNode childNode = node.get(key);

        if(childNode == null)
            return valueIfNotFound;

        return childNode.asInt();
    }

    public static String getString(final JsonNode node, final String key) {
        if(node == null)
            return null;

        final JsonNode childNode = node.get(key);

        if(childNode == null)
            return null;

        // textValue returns null for any non-text node, so {"id": 7} gives null rather than "7".
        return childNode.textValue();
    }

    public static String getStringOr(final JsonNode node, final String key, final String valueIfNotFound) {
        if(node == null)
            return valueIfNotFound;

        final JsonNode childNode = node.get(key);

        if(childNode == null)
            return valueIfNotFound;

        // The default covers only a missing key; a present but non-text value, such as a number,
        // still returns null.
        return childNode.textValue();
    }

    public static boolean getBooleanOr(final JsonNode node, final String key, final boolean valueIfNotFound) {
        if(node == null)
            return valueIfNotFound;

        final JsonNode childNode = node.get(key);

        if(childNode == null)
            return valueIfNotFound;

        return childNode.asBoolean();
    }

    /**
     * A missing parent or key returns 0, the same as a stored 0, so callers can't tell the two
     * apart.
     */
    public static int getInt(final JsonNode node, final String key) {
        if(node == null)
            return 0;

        final JsonNode childNode = node.get(key);

        if(childNode == null)
            return 0;

        return childNode.asInt();
    }

    public static List<String> getStringList(final JsonNode node, final String key) {
        if(node == null)
            return new ArrayList<>(0);

        final JsonNode childNode = node.get(key);

        if(childNode == null)
            return new ArrayList<>(0);

        final ArrayList<String> result;

        if(childNode.isArray()) {
            final ArrayNode array = (ArrayNode)childNode;

            result = new ArrayList<>(array.size());

            for(JsonNode subNode : array) {
                result.add(subNode.textValue());
            }
        } else {
            // A scalar value is wrapped in a one-element list, e.g. {"tags":"a"} gives ["a"].
            result = new ArrayList<>(1);

            result.add(childNode.textValue());
        }

        return result;
    }

    public static List<Integer> getIntegerList(final JsonNode node, final String key) {
        if(node == null)
            return new ArrayList<>(0);

        final JsonNode childNode = node.get(key);

        if(childNode == null)
            return new ArrayList<>(0);

        final ArrayList<Integer> result;

        if(childNode.isArray()) {
            final ArrayNode array = (ArrayNode)childNode;

            result = new ArrayList<>(array.size());

            for(JsonNode subNode : array) {
                // asInt parses numeric text and yields 0 for values it can't convert, so
                // [3,"4","x"] becomes [3,4,0].
                result.add(subNode.asInt());
            }
        } else {
            result = new ArrayList<>(1);

            result.add(childNode.asInt());
        }

        return result;
    }
}
