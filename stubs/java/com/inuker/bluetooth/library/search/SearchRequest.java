// Stand-in for the BLE client library's SearchRequest (not served): a device search of a given length
// in ms, set through its obfuscated Builder `a`.
package com.inuker.bluetooth.library.search;

public class SearchRequest {
    private final int duration;

    private SearchRequest(int duration) {
        this.duration = duration;
    }

    /** The Builder: a(ms) sets the search length, a() builds. */
    public static class a {
        private int duration;

        public a a(int durationMs) {
            this.duration = durationMs;
            return this;
        }

        public SearchRequest a() {
            return new SearchRequest(duration);
        }
    }
}
