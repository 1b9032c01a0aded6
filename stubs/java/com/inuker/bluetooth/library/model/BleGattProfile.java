// Stand-in for the BLE client library's BleGattProfile (not served): the connected device's services;
// the callers only pass it along, so it holds nothing.
package com.inuker.bluetooth.library.model;

public class BleGattProfile {
}
