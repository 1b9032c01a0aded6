// Stand-in for the BLE client library's BleNotifyResponse (not served): onResponse tells whether the
// subscription took (0) or failed (-1); onNotify brings each packet the device sends.
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
