/*
 * Drives the Bluetooth flow end to end under Robolectric. The main screen opens the scan screen,
 * and simulated LE advertisements fill its list. A tap on a row connects through FakeTrolley, and
 * later button presses or resumes are checked against the bytes written to or read from the fake's
 * characteristics. Each test starts with the adapter enabled and the main screen set up, and the
 * helpers open the scan screen from that main screen and feed scan results into the callback it
 * registered. The last test checks the hex-text parser on its own.
 */
package com.solsalin.wuyuzhou.xiaodong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.solsalin.wuyuzhou.xiaodong.bluetooth.BluetoothLeService;
import com.solsalin.wuyuzhou.xiaodong.bluetooth.Utils;
import com.solsalin.wuyuzhou.xiaodong.common.App;
import com.solsalin.wuyuzhou.xiaodong.util.SpeedControlView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    /**
     * Address of the device the tests connect to; the first scan test also advertises a second
     * address beside it.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:02";
    private final FakeTrolley trolley = new FakeTrolley();
    /**
     * Robolectric's shadowed default adapter; tests switch it on or off and read the scan
     * callbacks registered on it through shadowOf.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private ActivityController<MainActivity> main;
    private App app;

    @Before
    public void startMainScreen() {
        // Enabled before the main screen is built so setup sees Bluetooth on;
        // bluetoothOffAsksToTurnItOn turns it off again afterwards.
        shadowOf(adapter).setEnabled(true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        app = (App) main.get().getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the main screen's Bluetooth button, drains the main looper so the click is handled,
     * and builds the scan screen from the very intent that click started.
     */
    private BluetoothActivity openBluetoothScreen() {
        main.get().findViewById(R.id.main_bluetooth).performClick();
        idle();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        return Robolectric.buildActivity(BluetoothActivity.class, started).setup().get();
    }

    /**
     * Feeds one advertisement into the scan callback with a fixed signal of -50 and an empty scan
     * record, then idles so any list update queued on the main thread is applied.
     */
    private static BluetoothDevice advertise(BluetoothAdapter.LeScanCallback scan, String name, String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        scan.onLeScan(device, -50, new byte[0]);
        idle();
        return device;
    }

    @Test
    public void scanListsDevicesAndATapConnectsAndSendsFrames() {
        BluetoothActivity screen = openBluetoothScreen();
        ListView list = (ListView) screen.findViewById(R.id.bluetooth_list);
        assertEquals(0, list.getCount());
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        advertise(scan, "Trolley A", "AA:BB:CC:DD:EE:01");
        advertise(scan, "Trolley B", ADDRESS);
        // The repeat of address ...01 must not add a row: three advertisements from two distinct
        // addresses give two rows, each shown as name, newline, address.
        advertise(scan, "Trolley A", "AA:BB:CC:DD:EE:01");
        assertEquals(2, list.getCount());
        assertEquals("Trolley B\n" + ADDRESS, list.getItemAtPosition(1));

        shadowOf(list).performItemClick(1);
        idle();
        // Choosing a row stops scanning, which leaves no scan callback registered on the adapter.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // The tap started the service from the main screen; the fake runs that intent and answers
        // as the device at ADDRESS.
        trolley.connect(shadowOf(main.get()).getNextStartedService(), ADDRESS);
        // The fake offers the battery service before the config service, yet the app's list must
        // hold config at index 0 and battery at 1; assertSame checks the very service objects.
        assertSame(trolley.configService, app.getGattServiceMasterData().get(0).get("UUID"));
        assertSame(trolley.batteryService, app.getGattServiceMasterData().get(1).get("UUID"));
        assertTrue(screen.isFinishing());

        // Pausing and resuming the main screen plays the return from the closed scan screen before
        // the add button is pressed.
        main.pause().resume();
        main.get().findViewById(R.id.main_add).performClick();
        idle();
        // One add press from gear 1.0 must write exactly this frame to the connected GATT.
        assertArrayEquals(new byte[]{0x16, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x17}, trolley.written());
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() {
        shadowOf(adapter).setEnabled(false);
        BluetoothActivity screen = openBluetoothScreen();
        // With the adapter off the screen requests ACTION_REQUEST_ENABLE and registers no scan.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    /**
     * Resource id the battery ImageView's current drawable was created from, so icons are compared
     * by id rather than by bitmap.
     */
    private int batteryIcon() {
        return shadowOf(((ImageView) main.get().findViewById(R.id.main_electric)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void resumeReadsTheGearThenTheBattery() {
        app.setDeviceAddress(ADDRESS);
        // Connects directly with an explicit service intent, without going through the scan
        // screen.
        trolley.connect(new Intent(main.get(), BluetoothLeService.class), ADDRESS);
        // Values the resume path reads back: this config frame must show as gear 2.5, speed 15 and
        // right hand, and battery 60 must pick the 75 icon.
        trolley.config.setValue(new byte[]{0x32, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x32});
        trolley.battery.setValue(new byte[]{60});
        main.pause().resume();
        idle();
        SpeedControlView dial = (SpeedControlView) main.get().findViewById(R.id.speed_control);
        assertEquals("2.5", dial.getStr());
        assertEquals(15, dial.getSpeed());
        assertTrue(((CheckBox) main.get().findViewById(R.id.main_right)).isChecked());
        assertFalse(((CheckBox) main.get().findViewById(R.id.main_left)).isChecked());
        assertEquals(R.mipmap.electric_75, batteryIcon());

        // Only the battery value changes; the second resume must read it again, and level 5 falls
        // to the empty icon.
        trolley.battery.setValue(new byte[]{5});
        main.pause().resume();
        idle();
        assertEquals(R.mipmap.electric_0, batteryIcon());
    }

    @Test
    public void batteryLevelsPickTheirIcon() {
        app.setDeviceAddress(ADDRESS);
        trolley.connect(new Intent(main.get(), BluetoothLeService.class), ADDRESS);
        main.pause().resume();
        // Pairs of level and expected icon at the band edges tested: 10 empty, 11 to 25, 26 in the
        // 50 band, 51 in the 75 band, 76 and 100 full, and the out-of-range 0 and 101 also full.
        int[][] levels = {{10, R.mipmap.electric_0}, {11, R.mipmap.electric_25}, {25, R.mipmap.electric_25},
                {26, R.mipmap.electric_50}, {51, R.mipmap.electric_75}, {76, R.mipmap.electric_100},
                {100, R.mipmap.electric_100}, {0, R.mipmap.electric_100}, {101, R.mipmap.electric_100}};
        for (int[] level : levels) {
            trolley.battery.setValue(new byte[]{(byte) level[0]});
            // Calls the service's static read directly instead of resuming, then idles so
            // main-thread work from the read runs before the icon is checked.
            BluetoothLeService.readCharacteristic(trolley.battery);
            idle();
            assertEquals("level " + level[0], level[1], batteryIcon());
        }
    }

    @Test
    public void hexTextBecomesBytes() {
        // Space-separated 0x tokens parse to one byte each, in order.
        assertArrayEquals(new byte[]{0x14, 0x01, 0x00, 0x01, 0x00, 0x00, 0x00},
                Utils.convertingTobyteArray("0x14 0x01 0x00 0x01 0x00 0x00 0x00"));
        // 0xff lies above the signed byte range, so it is expected as (byte) 0xff, which is -1.
        assertArrayEquals(new byte[]{0x62, (byte) 0xff, 0x01}, Utils.convertingTobyteArray("0x62 0xff 0x01"));
    }
}
