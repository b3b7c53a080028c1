/*
 * Exercises the main control screen under Robolectric: gear buttons, the speed dial, the drag
 * picker, the light and hand checkboxes, saving a memory entry and the double back press to exit.
 * Each test gets a freshly set-up MainActivity. Tests that check Bluetooth output first call
 * connect, which goes through the App handler and FakeTrolley and then resumes the screen;
 * afterwards they compare trolley.written() with the expected frame. Gear and speed move together:
 * speed 0 shows 1.0 and each step adds 0.1, so speed 15 is 2.5 and the cap of 39 is 4.9.
 */
package com.solsalin.wuyuzhou.xiaodong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solsalin.wuyuzhou.xiaodong.bean.MemoryBean;
import com.solsalin.wuyuzhou.xiaodong.common.App;
import com.solsalin.wuyuzhou.xiaodong.util.SaveData;
import com.solsalin.wuyuzhou.xiaodong.util.SpeedControlView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainActivityTest {
    /**
     * Device address stored in App before the handler message is sent.
     */
    static final String ADDRESS = "00:11:22:33:44:55";
    private final FakeTrolley trolley = new FakeTrolley();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SpeedControlView dial;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dial = (SpeedControlView) activity.findViewById(R.id.speed_control);
    }

    /** Connects as the Bluetooth screen does (App's handler message 1), then comes back. */
    private void connect() {
        ((App) activity.getApplication()).setDeviceAddress(ADDRESS);
        ((App) activity.getApplication()).getHandler().sendEmptyMessage(1);
        // Lets the handler message run so the service start it causes is recorded on the activity.
        idle();
        // Hands that recorded service intent to the fake, which runs it and reports the
        // connection.
        trolley.connect(shadowOf(activity).getNextStartedService(), ADDRESS);
        // Resumes after connecting, as when returning from the Bluetooth screen.
        controller.pause().resume();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the view the given number of times, idling after each click so it is handled before
     * the next.
     */
    private void tap(int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
            idle();
        }
    }

    private String gear() {
        return ((TextView) activity.findViewById(R.id.main_gear)).getText().toString();
    }

    private boolean checked(int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    /** Drags the trolley picker by whole steps (right positive) and lets go. */
    private void drag(int steps) {
        View picker = activity.findViewById(R.id.picker_04_horizontal);
        // Each step is a fifth of the picker's width, and the extra half step in the drag's
        // direction puts the release midway into the target step; e.g. width 500 and steps 3 give
        // x 250 and to 250 + 3.5 * 100 = 600, while steps 0 gives no movement since signum is 0.
        float x = picker.getWidth() / 2f, to = x + (steps + Math.signum(steps) / 2) * picker.getWidth() / 5f;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, 10, 0));
        // Idles between move and release so work triggered by the move runs first.
        idle();
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 10, 0));
        idle();
    }

    private int trolleyAnimation() {
        // Resource id of the trolley image's background, the animation drawable chosen by drag
        // direction.
        return shadowOf(((ImageView) activity.findViewById(R.id.main_trolley)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void startShowsGearOneStoresTheTableAndAsksPermissions() {
        assertEquals("1.0", gear());
        assertEquals("1.0", dial.getStr());
        // The gear-to-speed table is stored on start, keyed by gear text: 1.0 holds 0, 2.5 holds
        // 15 and 4.9 holds 39.
        assertEquals("0", SaveData.getString(activity, "1.0"));
        assertEquals("15", SaveData.getString(activity, "2.5"));
        assertEquals("39", SaveData.getString(activity, "4.9"));
        // No saved entries yet, so the stored list is an empty JSON array.
        assertEquals("[]", SaveData.getString(activity, "memorydata"));
        // Permissions of the last request the activity made; both must be among them.
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertTrue(asked.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    @Config(qualifiers = "+de") // a decimal comma locale: gears still show and parse with a point
    public void gearPlusAndMinusSendTheFrame() {
        connect();
        // 15 steps from 1.0 give 2.5, and one more gives 2.6 with speed 16.
        tap(R.id.main_add, 15);
        assertEquals("2.5", gear());
        tap(R.id.main_add, 1);
        assertEquals("2.6", gear());
        assertEquals(16, dial.getSpeed());
        assertArrayEquals(new byte[]{0x34, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x35}, trolley.written());
        // The written frame must also be the value left on the config characteristic.
        assertArrayEquals(trolley.written(), trolley.config.getValue());
        tap(R.id.main_minus, 1);
        assertEquals("2.5", gear());
        assertArrayEquals(new byte[]{0x32, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x33}, trolley.written());
    }

    @Test
    public void gearStopsAtBothEndsWithAToast() {
        // Below 1.0 the gear stays and the smallest toast shows.
        tap(R.id.main_minus, 1);
        assertEquals("1.0", gear());
        assertEquals(activity.getString(R.string.smallest), ShadowToast.getTextOfLatestToast());
        // 40 taps are one more than the 39 steps from 1.0 to 4.9, so the last one hits the cap and
        // shows the biggest toast.
        tap(R.id.main_add, 40);
        assertEquals("4.9", gear());
        assertEquals(39, dial.getSpeed());
        assertEquals(activity.getString(R.string.biggest), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickerDragMovesTheSpeedAndSendsOnRelease() {
        connect();
        // From speed 10 (gear 2.0) a three-step right drag lands on 13, shown as 2.3, plays the
        // rightward animation and writes its frame on release.
        tap(R.id.main_add, 10);
        drag(3);
        assertEquals(13, dial.getSpeed());
        assertEquals("2.3", dial.getStr());
        assertEquals(R.drawable.animation_right, trolleyAnimation());
        assertArrayEquals(new byte[]{0x2e, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x2f}, trolley.written());
    }

    @Test
    public void pickerDragClampsAtBothEnds() {
        tap(R.id.main_add, 10);
        // Twelve steps left from 10 would pass 0; the speed clamps at 0 with the smallest toast
        // and the leftward animation.
        drag(-12);
        assertEquals(0, dial.getSpeed());
        assertEquals("1.0", gear());
        assertEquals(activity.getString(R.string.smallest), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.animation_left, trolleyAnimation());
        // From speed 0 the drag's offset is the speed itself.
        drag(45);
        // 45 steps from 0 clamp at 39.
        assertEquals(39, dial.getSpeed());
        assertEquals("4.9", gear());
        assertEquals(activity.getString(R.string.biggest), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lightSendsItsByte() {
        connect();
        // Each tap toggles the light, so the two taps must write different frames.
        tap(R.id.main_light, 1);
        assertArrayEquals(new byte[]{0x14, 0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x14}, trolley.written());
        tap(R.id.main_light, 1);
        assertArrayEquals(new byte[]{0x14, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x15}, trolley.written());
    }

    @Test
    public void leftAndRightActAsRadioButtons() {
        connect();
        // Right then left: checking one unchecks the other, and each sends its frame.
        tap(R.id.main_right, 1);
        assertTrue(checked(R.id.main_right));
        assertFalse(checked(R.id.main_left));
        assertArrayEquals(new byte[]{0x14, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x14}, trolley.written());
        tap(R.id.main_left, 1);
        assertTrue(checked(R.id.main_left));
        assertFalse(checked(R.id.main_right));
        assertArrayEquals(new byte[]{0x14, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x15}, trolley.written());
        // Tapping the already checked left box must leave it checked.
        tap(R.id.main_left, 1);
        assertTrue(checked(R.id.main_left));
    }

    private void save() {
        // The memory button opens a dialog whose negative button saves the current state.
        tap(R.id.main_memory, 1);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void saveStoresOneEntryEachTime() {
        // Five steps give gear 1.5 and speed 5, with light and hand at their defaults.
        tap(R.id.main_add, 5);
        save();
        // Light on and right hand for the second save; the first entry must keep its old values.
        tap(R.id.main_light, 1);
        tap(R.id.main_right, 1);
        save();
        List<String> saved = SaveData.getStrListValue(activity, "memorydata");
        assertEquals(2, saved.size());
        // Entries are stored as JSON strings and read back with Gson.
        MemoryBean first = new Gson().fromJson(saved.get(0), MemoryBean.class);
        MemoryBean second = new Gson().fromJson(saved.get(1), MemoryBean.class);
        assertEquals("1.5", first.getGear());
        assertEquals(5, first.getSpeed());
        assertEquals(0, first.getLight());
        assertEquals(0, first.getHand());
        assertEquals(1, second.getLight());
        assertEquals(1, second.getHand());
    }

    @Test
    public void backTwiceLeaves() {
        // The first back press only warns; the process is not killed yet.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("Press the exit procedure again.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // Installs a security manager that throws on System.exit so the second back press cannot
        // stop the test JVM; the empty checkPermission override allows every other check.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            // Reaching here means no exit was attempted.
            fail("no exit");
        } catch (SecurityException exit) {
            // Before exiting, the activity must have started the home screen and killed its
            // process.
            assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory("android.intent.category.HOME"));
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            // Removes the manager even when an assertion fails, so later tests run without it.
            System.setSecurityManager(null);
        }
    }
}
