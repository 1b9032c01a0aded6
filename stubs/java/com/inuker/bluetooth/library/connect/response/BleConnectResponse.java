// Stand-in for the BLE client library's BleConnectResponse (not served): code 0 connected, -1 failed.
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile data);
}
