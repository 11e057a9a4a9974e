/*
 * Marks a presenter with a single start hook taking no arguments.
 */
package com.dortenex.ontico.ble.ui;

public interface BasePresenter {

    void start();
}
