// Stand-in for the BLE client library's BluetoothClient (not served), backed by Android's
// BluetoothAdapter: isBluetoothOpened() and isBleSupported() come from the default adapter (none
// means unsupported); a search reports the adapter's bonded devices; no device is ever reached, so
// connect, notify, unnotify and write answer -1 (failed) and getConnectStatus(mac) reports 0x20
// (disconnected).
// State listeners hear the adapter's on/off broadcasts while registered. A test may play a packet
// from a bike through receiveForTest, which hands it to the notify callbacks still subscribed.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BluetoothClient {

    private static final int FAILED = -1;
    private static final int STATUS_DISCONNECTED = 0x20;

    private final Context context;
    private final BluetoothAdapter adapter;
    private final List<BluetoothStateListener> stateListeners = new ArrayList<>();
    private static final Map<String, BleNotifyResponse> notifyResponses = new HashMap<>();

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                for (BluetoothStateListener listener : new ArrayList<>(stateListeners)) {
                    listener.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                }
            }
        }
    };

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** Whether Bluetooth is on. */
    public boolean isBluetoothOpened() {
        return adapter != null && adapter.isEnabled();
    }

    /** Whether the device has Bluetooth at all. */
    public boolean isBleSupported() {
        return adapter != null;
    }

    /** Always 0x20: nothing is ever connected. */
    public int getConnectStatus(String mac) {
        return STATUS_DISCONNECTED;
    }

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        if (stateListeners.isEmpty()) {
            context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        stateListeners.add(listener);
    }

    public void unregisterBluetoothStateListener(BluetoothStateListener listener) {
        if (stateListeners.remove(listener) && stateListeners.isEmpty()) {
            context.unregisterReceiver(stateReceiver);
        }
    }

    /**
     * Ignores the listener. Nothing connects in this stub, so no status is ever reported, unlike
     * the library, which reports each change.
     */
    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
    }

    /** Reports, at once, the adapter's bonded devices (rssi 0) between onSearchStarted and onSearchStopped. */
    public void search(SearchRequest request, SearchResponse response) {
        response.onSearchStarted();
        if (isBluetoothOpened()) {
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            if (devices != null) {
                for (BluetoothDevice device : devices) {
                    response.onDeviceFounded(new SearchResult(device.getName(), device.getAddress(), 0));
                }
            }
        }
        response.onSearchStopped();
    }

    /**
     * Does nothing, because search() has already ended before it returns.
     */
    public void stopSearch() {
    }

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        response.onResponse(FAILED, null);
    }

    public void disconnect(String mac) {
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        response.onResponse(FAILED);
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        // Kept even though the answer is -1, so receiveForTest still reaches it. Only one callback
        // is kept per MAC, so a second notify replaces the first, across all clients.
        notifyResponses.put(mac, response);
        response.onResponse(FAILED);
    }

    public void unnotify(String mac, UUID service, UUID character, BleUnnotifyResponse response) {
        notifyResponses.remove(mac);
        response.onResponse(FAILED);
    }

    /** For tests only: a packet as a subscribed bike would send it, given to every notify callback. */
    public static void receiveForTest(UUID service, UUID character, byte[] value) {
        for (BleNotifyResponse response : new ArrayList<>(notifyResponses.values())) {
            response.onNotify(service, character, value);
        }
    }
}
