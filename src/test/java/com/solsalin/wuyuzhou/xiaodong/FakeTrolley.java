/*
 * Plays the trolley's GATT side with Robolectric's Bluetooth shadows: two characteristics, each
 * wrapped in its own primary service, are offered to the GATT connection that the app's
 * BluetoothLeService opens. connect must run before written, since connect is what sets gatt.
 */
package com.solsalin.wuyuzhou.xiaodong;

import static android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;

import com.solsalin.wuyuzhou.xiaodong.bluetooth.BluetoothLeService;
import com.solsalin.wuyuzhou.xiaodong.bluetooth.UUIDDatabase;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.UUID;

/** The trolley, played by Robolectric's Bluetooth shadows: a config service and a battery service. */
class FakeTrolley {
    /**
     * Readable and writable, so the app can both write frames to it and read current settings
     * back.
     */
    final BluetoothGattCharacteristic config = new BluetoothGattCharacteristic(
            UUIDDatabase.UUID_Config, PROPERTY_READ | PROPERTY_WRITE, PERMISSION_READ | PERMISSION_WRITE);
    /**
     * Read-only; tests set its value and let the app read it.
     */
    final BluetoothGattCharacteristic battery = new BluetoothGattCharacteristic(
            UUIDDatabase.UUID_BATTERY_LEVEL, PROPERTY_READ, PERMISSION_READ);
    final BluetoothGattService configService = service("9a304d2e-2b1c-4496-962d-3bf986540000", config);
    /**
     * 0000180f-0000-1000-8000-00805f9b34fb is the standard Bluetooth Battery Service UUID.
     */
    final BluetoothGattService batteryService = service("0000180f-0000-1000-8000-00805f9b34fb", battery);
    /**
     * The connection taken from the device in connect; null until then.
     */
    BluetoothGatt gatt;

    private static BluetoothGattService service(String uuid, BluetoothGattCharacteristic characteristic) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
        return service;
    }

    /** Runs the service MainActivity started, and answers its connection as the device at address. */
    void connect(Intent serviceIntent, String address) {
        // Creates the service from the given intent and delivers one start command with flags 0
        // and start id 1, after which the device is expected to hold its GATT connection.
        Robolectric.buildService(BluetoothLeService.class, serviceIntent).create().startCommand(0, 1);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // Takes the newest connection on the device, so a second connect in one test answers the
        // latest one.
        gatt = gatts.get(gatts.size() - 1);
        shadowOf(gatt).addDiscoverableService(batteryService);
        shadowOf(gatt).addDiscoverableService(configService);
        // Services are added before the connection is reported, so a discovery the app starts in
        // response finds both.
        shadowOf(gatt).notifyConnection(address);
        // Runs main-thread work posted by the connection callbacks before the caller checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    byte[] written() {
        // Bytes of the most recent write on this connection.
        return shadowOf(gatt).getLatestWrittenBytes();
    }
}
