// Stand-in for the BLE client library's BleUnnotifyResponse (not served): code 0 done, -1 failed.
package com.inuker.bluetooth.library.connect.response;

public interface BleUnnotifyResponse {
    void onResponse(int code);
}
