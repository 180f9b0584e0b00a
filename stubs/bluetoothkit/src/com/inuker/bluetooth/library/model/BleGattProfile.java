// Stands in for BluetoothKit's com.inuker.bluetooth.library.model.BleGattProfile (written from the app's callers).
package com.inuker.bluetooth.library.model;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for BluetoothKit's BleGattProfile: the services and characteristics found on a connected device.
 */
public class BleGattProfile {
    private final Map<UUID, List<UUID>> services;

    public BleGattProfile(Map<UUID, List<UUID>> services) {
        this.services = services;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<UUID, List<UUID>> service : services.entrySet()) {
            text.append("Service: ").append(service.getKey()).append('\n');
            for (UUID character : service.getValue()) {
                text.append("  Character: ").append(character).append('\n');
            }
        }
        return text.toString();
    }
}
