// Stand-in for the BLE client library's BleWriteResponse (not served): code 0 written, -1 failed.
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}
