/*
 * Generic view contract that receives its presenter through one setter.
 */
package com.dortenex.ontico.ble.ui;

public interface BaseView<T> {

    void setPresenter(T presenter);
}
