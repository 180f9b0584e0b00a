// Stands in for BluetoothKit's com.inuker.bluetooth.library.BluetoothClient (written from the app's callers).
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubs.bluetoothkit.StandInStimulator;

/**
 * Stand-in for BluetoothKit's BluetoothClient: scan, connect, read, write and notify on BLE devices.
 * The only device in range is the stand-in stimulator (stubs.bluetoothkit.StandInStimulator). Every answer comes
 * through a main-looper Handler, in call order; a request to an unknown or unconnected device answers REQUEST_FAILED.
 */
public class BluetoothClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BleConnectStatusListener> mStatusListeners = new ArrayList<>();
    private final Map<UUID, BleNotifyResponse> mNotifies = new HashMap<>();
    private StandInStimulator mDevice;
    private Runnable mSearchFound;
    private Runnable mSearchStop;

    /**
     * The context is ignored here; BluetoothKit's constructor uses it to set up its shared client.
     */
    public BluetoothClient(Context context) {
    }

    /** The stand-in device if it has this address (a reset device drops the client's listeners of the old one). */
    private synchronized StandInStimulator device(String mac) {
        StandInStimulator device = StandInStimulator.get();
        if (device != mDevice) {
            mDevice = device;
            mStatusListeners.clear();
            mNotifies.clear();
        }
        return StandInStimulator.ADDRESS.equalsIgnoreCase(mac) ? device : null;
    }

    private StandInStimulator connected(String mac) {
        StandInStimulator device = device(mac);
        return device != null && device.isConnected() ? device : null;
    }

    public int getConnectStatus(String mac) {
        return connected(mac) != null ? Constants.STATUS_DEVICE_CONNECTED : Constants.STATUS_DEVICE_DISCONNECTED;
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        if (device(mac) == null) {
            return;
        }
        synchronized (this) {
            if (!mStatusListeners.contains(listener)) {
                mStatusListeners.add(listener);
            }
        }
    }

    public void connect(final String mac, BleConnectOptions options, final BleConnectResponse response) {
        mHandler.post(() -> {
            StandInStimulator device = device(mac);
            if (device == null) {
                response.onResponse(Constants.REQUEST_FAILED, null);
                return;
            }
            if (!device.isConnected()) {
                device.setConnected(true);
                List<BleConnectStatusListener> listeners;
                synchronized (this) {
                    listeners = new ArrayList<>(mStatusListeners);
                }
                for (BleConnectStatusListener listener : listeners) {
                    listener.onConnectStatusChanged(mac, Constants.STATUS_DEVICE_CONNECTED);
                }
            }
            response.onResponse(Constants.REQUEST_SUCCESS, new BleGattProfile(device.services()));
        });
    }

    public void read(final String mac, final UUID service, final UUID character, final BleReadResponse response) {
        mHandler.post(() -> {
            StandInStimulator device = connected(mac);
            byte[] data = device == null ? null : device.read(service, character);
            response.onResponse(data != null ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED,
                    data != null ? data : new byte[0]);
        });
    }

    public void write(final String mac, final UUID service, final UUID character, byte[] value, final BleWriteResponse response) {
        final byte[] sent = value == null ? null : value.clone();
        mHandler.post(() -> {
            StandInStimulator device = connected(mac);
            boolean ok = device != null && device.write(service, character, sent);
            response.onResponse(ok ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED);
            BleNotifyResponse notify;
            synchronized (this) {
                notify = ok ? mNotifies.get(character) : null;
            }
            // Here a successful write at once notifies the characteristic's listener with the
            // value read back; in BluetoothKit a notification comes only when the device itself
            // sends one.
            if (notify != null && device.canNotify(service, character)) {
                notify.onNotify(service, character, device.read(service, character));
            }
        });
    }

    public void notify(final String mac, final UUID service, final UUID character, final BleNotifyResponse response) {
        mHandler.post(() -> {
            StandInStimulator device = connected(mac);
            boolean ok = device != null && device.canNotify(service, character);
            if (ok) {
                synchronized (this) {
                    mNotifies.put(character, response);
                }
            }
            response.onResponse(ok ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED);
        });
    }

    public void unnotify(final String mac, final UUID service, final UUID character, final BleUnnotifyResponse response) {
        mHandler.post(() -> {
            StandInStimulator device = connected(mac);
            boolean ok = device != null && device.canNotify(service, character);
            if (ok) {
                synchronized (this) {
                    mNotifies.remove(character);
                }
            }
            response.onResponse(ok ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED);
        });
    }

    /** Scans for the request's duration: the stand-in stimulator is found at once, then the scan stops. */
    public void search(SearchRequest request, final SearchResponse response) {
        stopSearch();
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        mSearchFound = () -> {
            if (adapter != null) {
                BluetoothDevice device = adapter.getRemoteDevice(StandInStimulator.ADDRESS);
                learnName(device, StandInStimulator.NAME);
                response.onDeviceFounded(new SearchResult(device, StandInStimulator.RSSI));
            }
        };
        mSearchStop = () -> {
            mSearchStop = null;
            response.onSearchStopped();
        };
        mHandler.post(mSearchFound);
        mHandler.postDelayed(mSearchStop, request.getDuration());
    }

    /** A scan makes the advertised name known to the platform; on Robolectric (the Android host here) that is the device's shadow. */
    private static void learnName(BluetoothDevice device, String name) {
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, device);
            shadow.getClass().getMethod("setName", String.class).invoke(shadow, name);
        } catch (ReflectiveOperationException e) {
            // on a phone the system learns the name from the advertisement itself
        }
    }

    public void stopSearch() {
        mHandler.removeCallbacks(mSearchFound);
        mHandler.removeCallbacks(mSearchStop);
        mSearchFound = null;
        mSearchStop = null;
    }
}
