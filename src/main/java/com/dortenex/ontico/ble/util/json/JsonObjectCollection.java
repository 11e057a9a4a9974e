package com.dortenex.ontico.ble.util.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON object: its items in the order added. toString gives the JSON text.
 */
public class JsonObjectCollection extends JsonObject {
    private List<JsonObject> items = new ArrayList<JsonObject>();

    public JsonObjectCollection() {
    }

    // 以 name 命名，内容为 value 的各项
    public JsonObjectCollection(String name, JsonObjectCollection value) {
        setName(name);
        items.addAll(value.items);
    }

    public void Add(JsonObject item) {
        items.add(item);
    }

    // 没有该键时返回 null
    public JsonObject getItem(String key) {
        for (JsonObject item : items) {
            if (key.equals(item.getName())) return item;
        }
        return null;
    }

    // 返回 org.json 的 JSONObject
    @Override
    public Object GetValue() {
        JSONObject obj = new JSONObject();
        try {
            for (JsonObject item : items) {
                obj.put(item.getName(), item.GetValue());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return obj;
    }

    @Override
    public String toString() {
        return GetValue().toString();
    }
}
