// Stand-in for the BLE client library's SearchResult (not served): a found device with its
// obfuscated members a() = name ("" when it has none), b() = MAC address and field b = rssi.
package com.inuker.bluetooth.library.search;

public class SearchResult {
    private final String name;
    private final String address;
    public int b;

    public SearchResult(String name, String address, int rssi) {
        this.name = name == null ? "" : name;
        this.address = address;
        this.b = rssi;
    }

    public String a() {
        return name;
    }

    public String b() {
        return address;
    }
}
