/*
 * Declares the single start hook that a presenter exposes to begin its work.
 */
package com.dortenex.ontico.ble.view;

public interface BasePresenter {

    void start();
}
