/*
 * Parse hands the text to org.json's JSONObject, and toCollection walks its keys recursively, so
 * nested objects become nested collections named by their key.
 */
package com.dortenex.ontico.ble.util.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Parses JSON text with org.json: objects become JsonObjectCollection, every other value a
 * JsonStringValue holding its text.
 */
public class JsonTextParser {

    public JsonObject Parse(String json) throws JSONException {
        return toCollection(new JSONObject(json));
    }

    private JsonObjectCollection toCollection(JSONObject obj) throws JSONException {
        JsonObjectCollection coll = new JsonObjectCollection();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = obj.get(key);
            JsonObject item;
            if (value instanceof JSONObject) {
                item = toCollection((JSONObject) value);
                // toCollection returns an unnamed collection, so the key is set here after the
                // recursion.
                item.setName(key);
            } else {
                // Numbers, booleans, arrays and JSONObject.NULL become text, so 5 gives "5", [1,2]
                // gives "[1,2]" and null gives "null".
                item = new JsonStringValue(key, String.valueOf(value));
            }
            coll.Add(item);
        }
        return coll;
    }
}
