// Stands in for the Bluetooth stimulator device (a BLE peripheral) that the BluetoothKit stand-in talks to.
package stubs.bluetoothkit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth stimulator (a BLE peripheral), reached through the BluetoothKit stand-in's BluetoothClient.
 * It advertises under NAME at ADDRESS and holds the GATT table the app uses:
 * battery 0x180F/0x2A19 (read: one byte, 80); service 0xFFF0 with FFB8 intensity, FFB9 total minutes,
 * FFBA run state (01 start, 00 stop; notifies) and FFBB minutes done, each written with one byte and read back as last written.
 * Tests read the device state through get(), and start from a fresh device with reset().
 */
public class StandInStimulator {
    public static final String NAME = "ESONG-STIM";
    public static final String ADDRESS = "C8:FD:19:3A:5B:01";
    public static final int RSSI = -58;

    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID STIM_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID FFB8 = UUID.fromString("0000ffb8-0000-1000-8000-00805f9b34fb");
    public static final UUID FFB9 = UUID.fromString("0000ffb9-0000-1000-8000-00805f9b34fb");
    public static final UUID FFBA = UUID.fromString("0000ffba-0000-1000-8000-00805f9b34fb");
    public static final UUID FFBB = UUID.fromString("0000ffbb-0000-1000-8000-00805f9b34fb");

    private static StandInStimulator instance = new StandInStimulator();

    private final Map<UUID, byte[]> values = new HashMap<>();
    private boolean connected;
    private final int battery = 80;

    private StandInStimulator() {
        values.put(FFB8, new byte[]{0x00});
        values.put(FFB9, new byte[]{30});
        values.put(FFBA, new byte[]{0x00});
        values.put(FFBB, new byte[]{0x00});
    }

    public static synchronized StandInStimulator get() {
        return instance;
    }

    /** A fresh device: not connected, FFB8 = 0, FFB9 = 30, FFBA = 0 (stopped), FFBB = 0, battery 80. */
    public static synchronized void reset() {
        instance = new StandInStimulator();
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    /** The services and characteristics, as service discovery finds them. */
    public Map<UUID, List<UUID>> services() {
        Map<UUID, List<UUID>> services = new LinkedHashMap<>();
        services.put(BATTERY_SERVICE, Arrays.asList(BATTERY_LEVEL));
        services.put(STIM_SERVICE, Arrays.asList(FFB8, FFB9, FFBA, FFBB));
        return services;
    }

    /** The value a GATT read returns, or null if there is no such readable characteristic. */
    public synchronized byte[] read(UUID service, UUID character) {
        if (BATTERY_SERVICE.equals(service) && BATTERY_LEVEL.equals(character)) {
            return new byte[]{(byte) battery};
        }
        return STIM_SERVICE.equals(service) ? value(character) : null;
    }

    /** A GATT write; false if there is no such writable characteristic or the value is empty. */
    public synchronized boolean write(UUID service, UUID character, byte[] value) {
        if (!STIM_SERVICE.equals(service) || !values.containsKey(character) || value == null || value.length == 0) {
            return false;
        }
        values.put(character, value.clone());
        return true;
    }

    public boolean canNotify(UUID service, UUID character) {
        return STIM_SERVICE.equals(service) && FFBA.equals(character);
    }

    /** The last value of a characteristic of service 0xFFF0 (FFB8..FFBB), or null. */
    public synchronized byte[] value(UUID character) {
        byte[] value = values.get(character);
        return value == null ? null : value.clone();
    }
}
