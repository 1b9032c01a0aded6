// Stand-in for the BLE client library's SearchRequest (not served): a BLE device search of a given
// length in ms, set through its Builder; the stand-in search ends at once, so the length changes
// nothing.
package com.inuker.bluetooth.library.search;

public class SearchRequest {

    private SearchRequest() {
    }

    public static class Builder {

        public Builder searchBluetoothLeDevice(int durationMs) {
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest();
        }
    }
}
