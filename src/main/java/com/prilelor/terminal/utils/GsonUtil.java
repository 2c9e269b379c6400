/*
 * Wraps one Gson instance for turning objects into JSON and JSON into objects, and checks whether
 * text is a JSON container.
 */
package com.prilelor.terminal.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static String GsonString(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T GsonToBean(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    /**
     * True only for a JSON object or array.
     */
    public static boolean isJson(String json) {
        if (json == null) {
            return false;
        }
        try {
            // Numbers, strings and JSON null parse but give false; malformed text throws
            // JsonParseException, which also gives false.
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() || element.isJsonArray();
        } catch (JsonParseException e) {
            return false;
        }
    }
}
