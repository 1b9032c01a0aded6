// Stand-in for the BLE client library's SearchRequest (not served): a device search of a given length
// in ms, set through its obfuscated Builder `a`; the stand-in search ends at once, so the length
// changes nothing.
package com.inuker.bluetooth.library.search;

public class SearchRequest {

    private SearchRequest() {
    }

    /** The Builder: a(ms) sets the search length, a() builds. */
    public static class a {

        public a a(int durationMs) {
            return this;
        }

        public SearchRequest a() {
            return new SearchRequest();
        }
    }
}
