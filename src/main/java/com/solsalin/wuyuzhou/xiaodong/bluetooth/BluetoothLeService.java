/*
 * Runs the GATT connection for the chosen device. Each start reads the address from App and opens
 * a new connection; once connected, the callback discovers services, stores them in App and
 * broadcasts ACTION_GATT_SERVICES_DISCOVERED. Screens then write or read characteristics through
 * the static helpers, which use the connection opened last, and read results come back as
 * ACTION_DATA_AVAILABLE broadcasts carrying the characteristic's UUID and its value.
 */
package com.solsalin.wuyuzhou.xiaodong.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;

import com.solsalin.wuyuzhou.xiaodong.common.App;

import java.util.HashMap;

/**
 * Connects to the device whose address App keeps, discovers its services and records the config
 * service and the battery service in App, in that order. Values read are broadcast.
 */
public class BluetoothLeService extends Service {
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    private static final String EXTRA = "com.solsalin.wuyuzhou.xiaodong.backgroundservices.";
    /**
     * Static so the static helpers can reach it; it is null until the first onStartCommand, and
     * each later start replaces it with a new connection.
     */
    private static BluetoothGatt mBluetoothGatt;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String address = ((App) getApplication()).getDeviceAddress();
        // autoConnect false makes a direct connection attempt instead of waiting in the background
        // for the device to appear.
        mBluetoothGatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                .connectGatt(this, false, gattCallback);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void writeCharacteristicGattDb(BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        // The value is set on the characteristic object first because writeCharacteristic sends
        // whatever value that object holds.
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    public static void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // The result arrives later in onCharacteristicRead below, not as a return value.
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Both maps are added even when empty, so after discovery entries 0 and 1 always
            // exist; a service with both characteristics counts as config only, and with several
            // matches the last one wins, since each uses the same key.
            HashMap<String, BluetoothGattService> config = new HashMap<>(), battery = new HashMap<>();
            for (BluetoothGattService service : gatt.getServices()) {
                if (service.getCharacteristic(UUIDDatabase.UUID_Config) != null) {
                    config.put("UUID", service);
                } else if (service.getCharacteristic(UUIDDatabase.UUID_BATTERY_LEVEL) != null) {
                    battery.put("UUID", service);
                }
            }
            App app = (App) getApplication();
            // Cleared first so a repeated discovery replaces the two entries instead of appending
            // more.
            app.getGattServiceMasterData().clear();
            app.getGattServiceMasterData().add(config);
            app.getGattServiceMasterData().add(battery);
            sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Intent intent = new Intent(ACTION_DATA_AVAILABLE);
            intent.putExtra(EXTRA + "EXTRA_BYTE_UUID_VALUE", characteristic.getUuid().toString());
            if (UUIDDatabase.UUID_BATTERY_LEVEL.equals(characteristic.getUuid())) {
                // One unsigned byte at offset 0, sent as text: a byte 0x64 gives "100".
                int level = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                intent.putExtra(EXTRA + "EXTRA_BTL_VALUE", String.valueOf(level));
            } else {
                intent.putExtra(EXTRA + "EXTRA_BYTE_VALUE", characteristic.getValue());
            }
            sendBroadcast(intent);
        }
    };
}
