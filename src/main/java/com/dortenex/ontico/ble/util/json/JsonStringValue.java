/*
 * Leaf JSON value that holds a name and its text; GetValue returns that string unchanged.
 */
package com.dortenex.ontico.ble.util.json;

public class JsonStringValue extends JsonObject {
    private String value;

    public JsonStringValue(String name, String value) {
        setName(name);
        this.value = value;
    }

    @Override
    public Object GetValue() {
        return value;
    }
}
