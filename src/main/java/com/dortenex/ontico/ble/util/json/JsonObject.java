package com.dortenex.ontico.ble.util.json;

/**
 * A named JSON value; the name is its key inside a JsonObjectCollection.
 */
public abstract class JsonObject {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public abstract Object GetValue();
}
