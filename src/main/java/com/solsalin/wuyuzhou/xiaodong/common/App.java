package com.solsalin.wuyuzhou.xiaodong.common;

import android.app.Application;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;

import com.qsfan.qsfutils.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds what the screens and the BLE service share: MainActivity's handler, the address of the
 * chosen device, and the discovered GATT services (entry 0 the config service, entry 1 the
 * battery service, each under the key "UUID").
 */
public class App extends Application {
    private Handler handler;
    private String deviceAddress;
    private final List<HashMap<String, BluetoothGattService>> gattServiceMasterData = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtils.init(this);
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public List<HashMap<String, BluetoothGattService>> getGattServiceMasterData() {
        return gattServiceMasterData;
    }
}
