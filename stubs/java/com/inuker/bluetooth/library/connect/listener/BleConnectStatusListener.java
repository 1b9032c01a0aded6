// Stand-in for the BLE client library's connection-status listener (not served): told a device's status, 0x10 connected and 0x20 disconnected.
package com.inuker.bluetooth.library.connect.listener;

public abstract class BleConnectStatusListener {
    public abstract void onConnectStatusChanged(String mac, int status);
}
