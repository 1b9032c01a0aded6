// Stand-in for the BLE client library's BleConnectOptions (not served): retry counts and timeouts
// set through its obfuscated Builder `a`; the stand-in client never connects, so they are only kept.
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {
    private final int connectRetry;
    private final int serviceDiscoverRetry;
    private final int connectTimeout;
    private final int serviceDiscoverTimeout;

    private BleConnectOptions(a builder) {
        this.connectRetry = builder.connectRetry;
        this.serviceDiscoverRetry = builder.serviceDiscoverRetry;
        this.connectTimeout = builder.connectTimeout;
        this.serviceDiscoverTimeout = builder.serviceDiscoverTimeout;
    }

    /** The Builder: a(n) connect retries, b(n) service-discovery retries, c(ms) and d(ms) timeouts, a() builds. */
    public static class a {
        private int connectRetry;
        private int serviceDiscoverRetry;
        private int connectTimeout;
        private int serviceDiscoverTimeout;

        public a a(int retry) {
            this.connectRetry = retry;
            return this;
        }

        public a b(int retry) {
            this.serviceDiscoverRetry = retry;
            return this;
        }

        public a c(int timeoutMs) {
            this.connectTimeout = timeoutMs;
            return this;
        }

        public a d(int timeoutMs) {
            this.serviceDiscoverTimeout = timeoutMs;
            return this;
        }

        public BleConnectOptions a() {
            return new BleConnectOptions(this);
        }
    }
}
