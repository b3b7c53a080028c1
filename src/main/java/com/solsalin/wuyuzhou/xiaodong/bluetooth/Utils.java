package com.solsalin.wuyuzhou.xiaodong.bluetooth;

import android.content.IntentFilter;

public class Utils {

    /** Turns space-separated hex text such as "0x14 0x01 0x00" into its bytes. */
    public static byte[] convertingTobyteArray(String result) {
        String[] splitted = result.split(" ");
        byte[] bytes = new byte[splitted.length];
        for (int i = 0; i < splitted.length; i++) {
            bytes[i] = (byte) Integer.parseInt(splitted[i].substring(2), 16);
        }
        return bytes;
    }

    /** The broadcasts of BluetoothLeService: services discovered, and a value read. */
    public static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter filter = new IntentFilter(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        return filter;
    }
}
