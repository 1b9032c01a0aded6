// Stand-in for the BLE client library's SearchResult (not served): a found device with its name
// ("" when it has none), MAC address and rssi.
package com.inuker.bluetooth.library.search;

public class SearchResult {
    private final String name;
    private final String address;
    public int rssi;

    public SearchResult(String name, String address, int rssi) {
        this.name = name == null ? "" : name;
        this.address = address;
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
