// Stand-in for the BLE client library's Bluetooth on/off listener (obfuscated name `b`, not served).
package com.inuker.bluetooth.library.connect.listener;

public abstract class b {
    public abstract void onBluetoothStateChanged(boolean openOrClosed);
}
