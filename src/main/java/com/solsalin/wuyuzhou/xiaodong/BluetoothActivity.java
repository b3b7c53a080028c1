/*
 * Lets the user pick the BLE device to drive. onCreate registers a receiver for the service's
 * broadcasts, then scans at once, or asks the system to turn Bluetooth on and scans once the user
 * agrees. Scan results fill two lists in step, the devices and their labels. A tap hands the
 * address on through App, and onDestroy stops the scan and unregisters the receiver.
 */
package com.solsalin.wuyuzhou.xiaodong;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solsalin.wuyuzhou.xiaodong.bluetooth.BluetoothLeService;
import com.solsalin.wuyuzhou.xiaodong.bluetooth.Utils;
import com.solsalin.wuyuzhou.xiaodong.common.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for BLE devices and lists them. A tap on one keeps its address in App and has
 * MainActivity start BluetoothLeService (App's handler message 1); the screen closes once the
 * service has discovered the device's services.
 */
public class BluetoothActivity extends Activity {
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Kept in step with names: both grow only together in the scan callback, so the tapped row's
     * position is the device's index here.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> names;
    private BluetoothAdapter bluetoothAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.bluetooth_list);
        list.setAdapter(names);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The scan is stopped before the hand-off, so no more rows are added while the
                // connection is made.
                bluetoothAdapter.stopLeScan(scanCallback);
                App app = (App) getApplication();
                app.setDeviceAddress(devices.get(position).getAddress());
                app.getHandler().sendEmptyMessage(1);
            }
        });
        // Registered before any scan can start, so the discovery broadcast cannot be missed;
        // onDestroy unregisters it.
        registerReceiver(servicesReceiver, Utils.makeGattUpdateIntentFilter());
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.startLeScan(scanCallback);
        } else {
            // If the user refuses, onActivityResult starts no scan and the list stays empty.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            bluetoothAdapter.startLeScan(scanCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bluetoothAdapter.stopLeScan(scanCallback);
        unregisterReceiver(servicesReceiver);
    }

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The scan callback may run off the main thread; the lists and the adapter are touched
            // only on the UI thread, where the ListView reads them.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A device advertises again and again; it is listed once.
                    if (!devices.contains(device)) {
                        devices.add(device);
                        // A device with no name shows as "null" above its address, by string
                        // concatenation.
                        names.add(device.getName() + "\n" + device.getAddress());
                    }
                }
            });
        }
    };

    private final BroadcastReceiver servicesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(intent.getAction())) {
                // Any services-discovered broadcast closes the screen; the data-available action
                // the filter also matches is ignored.
                finish();
            }
        }
    };
}
