// Stand-in for the BLE client library's BleConnectOptions (not served): retry counts and timeouts
// set through its obfuscated Builder `a`; the stand-in client never connects, so they change nothing.
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {

    private BleConnectOptions() {
    }

    /** The Builder: a(n) connect retries, b(n) service-discovery retries, c(ms) and d(ms) timeouts, a() builds. */
    public static class a {

        public a a(int retry) {
            return this;
        }

        public a b(int retry) {
            return this;
        }

        public a c(int timeoutMs) {
            return this;
        }

        public a d(int timeoutMs) {
            return this;
        }

        public BleConnectOptions a() {
            return new BleConnectOptions();
        }
    }
}
