// Stand-in for the BLE client library's BleConnectOptions (not served): retry counts and timeouts
// set through its Builder; the stand-in client never connects, so they change nothing.
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {

    private BleConnectOptions() {
    }

    public static class Builder {

        public Builder setConnectRetry(int retry) {
            return this;
        }

        public Builder setServiceDiscoverRetry(int retry) {
            return this;
        }

        public Builder setConnectTimeout(int timeoutMs) {
            return this;
        }

        public Builder setServiceDiscoverTimeout(int timeoutMs) {
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions();
        }
    }
}
