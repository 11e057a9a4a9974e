/*
 * Empty class with no fields, methods or behaviour of its own.
 */
package com.dortenex.ontico.ble.util;

public class BleLockEventCallback {
}
