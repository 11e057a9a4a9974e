/*
 * Generic view contract whose one method hands the view its presenter of type T.
 */
package com.dortenex.ontico.ble.view;

public interface BaseView<T> {

    //传入逻辑控制器
    void setPresenter(T presenter);
}
