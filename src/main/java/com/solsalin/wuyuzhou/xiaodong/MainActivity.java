/*
 * Runs the main control screen of a Bluetooth LE device, setting its gear, hand and light and
 * showing the gear and battery level it reports. Taps and picker drags change the gear on
 * speedControlView. Each change then builds a string of seven hex byte tokens, adds an XOR
 * checksum byte in encrypt, and writes the result through writeCharaValue to the gears_level
 * characteristic. onResume registers mGattUpdateReceiver and reads gears_level; the reply goes to
 * displayHexValue, which reads battery_level, and that reply goes to displayBatteryLevel. Speed
 * 0..39 maps to gear 1.0..4.9 and to first byte (speed + 10) * 2; saved schemas are JSON strings
 * in the "memorydata" list, and one picked in MemoryActivity is applied in onActivityResult.
 */
package com.solsalin.wuyuzhou.xiaodong;

import android.app.AlertDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.qsfan.qsfutils.utils.LogUtils;
import com.qsfan.qsfutils.utils.ToastUtils;
import com.solsalin.wuyuzhou.xiaodong.bean.MemoryBean;
import com.solsalin.wuyuzhou.xiaodong.bluetooth.BluetoothLeService;
import com.solsalin.wuyuzhou.xiaodong.bluetooth.UUIDDatabase;
import com.solsalin.wuyuzhou.xiaodong.bluetooth.Utils;
import com.solsalin.wuyuzhou.xiaodong.common.App;
import com.solsalin.wuyuzhou.xiaodong.util.BitmapScrollPicker;
import com.solsalin.wuyuzhou.xiaodong.util.CustomCircleSeekBar;
import com.solsalin.wuyuzhou.xiaodong.util.SaveData;
import com.solsalin.wuyuzhou.xiaodong.util.ScrollPickerView;
import com.solsalin.wuyuzhou.xiaodong.util.SoundPlayer;
import com.solsalin.wuyuzhou.xiaodong.util.SpeedControlView;
import com.solsalin.wuyuzhou.xiaodong.util.TableData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Its callbacks keep no gear or hand state of their own: speedControlView's speed and string and
 * the three checkboxes are read back each time a frame is built.
 */
public class MainActivity extends PermissionsActivity {

    @BindView(R.id.main_seekbar)
    CustomCircleSeekBar seekBar;
    @BindView(R.id.main_gear)
    TextView mainGear;
    @BindView(R.id.main_switch)
    Button mainSwitch;
    @BindView(R.id.main_electric)
    ImageView mainElectric;
    @BindView(R.id.main_light)
    CheckBox mainLight;
    @BindView(R.id.main_left)
    CheckBox mainLeft;
    @BindView(R.id.main_right)
    CheckBox mainRight;
    @BindView(R.id.main_memory)
    Button mainMemory;
    @BindView(R.id.main_minus)
    Button mainMinus;
    @BindView(R.id.main_add)
    Button mainAdd;
    @BindView(R.id.main_help)
    Button mainHelp;
    @BindView(R.id.main_versions)
    Button versions;
    @BindView(R.id.picker_04_horizontal)
    BitmapScrollPicker bitmapScrollPicker;
    private AnimationDrawable animaition;
    float x1 = 0, x3 = 0, y1 = 0;
    @BindView(R.id.speed_control)
    SpeedControlView speedControlView;
    @BindView(R.id.main_bluetooth)
    ImageView mainBluetooth;
    @BindView(R.id.main_trolley)
    ImageView trolley;
    /**
     * Speed captured when a picker selection begins; each later picker value is added to this base
     * rather than to the current speed.
     */
    int old_speed = 0;
    DecimalFormat df;
    SoundPlayer soundPlayer;
    Gson gson = new Gson();
    MemoryBean mb;
    private App application;
    /**
     * listdata holds the JSON strings of saved schemas and is written back whole under
     * "memorydata" on each save.
     */
    List<String> listdata, table_data;
    TableData tableData = new TableData();
    private boolean isone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Handing the handler to the App object lets code that holds App post the messages 1 to 3
        // handled further down.
        application = (App) getApplication();
        application.setHandler(handler);
        // The pattern gives one decimal place for gear strings such as "2.6". Values here are
        // always at least 1.0, so a leading digit is present. The point is fixed whatever the
        // locale, as the gear table's keys and parseFloat use it.
        df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
        mb = new MemoryBean();
        listdata = new ArrayList<>();
        table_data = new ArrayList<String>();
        table_data.add("1.0");
        // tableData.setData runs only while the "1.0" key reads back as an empty string.
        if (SaveData.getString(this, "1.0").equals("")) {
            tableData.setData(this);
        }
        // An empty stored list is overwritten with the new empty list; otherwise the stored
        // entries become listdata, and saves append to them.
        if (SaveData.getStrListValue(this, "memorydata").size() == 0) {
            SaveData.putStrListValue(this, "memorydata", listdata);
        } else {
            listdata = SaveData.getStrListValue(this, "memorydata");
        }
        soundPlayer = new SoundPlayer();
        SoundPlayer.init(this);
        initView();
    }

    /**
     * Starts the dial at speed 0 and gear "1.0", then gives the picker nine copies of the same
     * trolley bitmap and a listener whose three callbacks capture the base speed, adjust the dial
     * and send the result.
     */
    private void initView() {
        if (null != speedControlView) {
            speedControlView.setSpeed(0);
            speedControlView.setStr("1.0");
            speedControlView.setStart(true);
        }
        CopyOnWriteArrayList<Bitmap> bitmaps = new CopyOnWriteArrayList<Bitmap>();
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.mipmap.trolley));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.mipmap.trolley));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.mipmap.trolley));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.mipmap.trolley));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.mipmap.trolley));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.mipmap.trolley));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.mipmap.trolley));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.mipmap.trolley));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.mipmap.trolley));


        bitmapScrollPicker.setData(bitmaps);

        bitmapScrollPicker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            String sp;

            // Freezing the base at the start keeps offsets relative to it; adding each offset to
            // the live speed would compound them.
            @Override
            public void onSelected(ScrollPickerView scrollPickerView) {
                old_speed = speedControlView.getSpeed();
            }

            // Clamps old_speed + value to 0..39 and derives the gear as speed / 10 + 1, so
            // old_speed 12 and value 5 give speed 17 and gear "2.7". Below 0 it pins to "1.0",
            // above 39 to "4.9", each with a toast.
            @Override
            public void onSelected(ScrollPickerView scrollPickerView, final int position, boolean flag, int value) {
                soundPlayer.setSoundSt(true);
                if (old_speed != 0) {
                    if (old_speed + value < 0) {
                        mainGear.setText("1.0");
                        speedControlView.setSpeed(0);
                        speedControlView.setStr("1.0");
                        ToastUtils.showShortToast (R.string.smallest);
                    } else if (old_speed + value > 39) {
                        mainGear.setText("4.9");
                        speedControlView.setSpeed(39);
                        speedControlView.setStr("4.9");
                        ToastUtils.showShortToast (R.string.biggest);
                    } else {
                        speedControlView.setSpeed(old_speed + value);
                        speedControlView.setStr(df.format((float) (old_speed + value) / 10 + 1));
                    }

                } else {
                    if (value < 0) {
                        mainGear.setText("1.0");
                        speedControlView.setSpeed(0);
                        speedControlView.setStr("1.0");
                        ToastUtils.showShortToast("It's already the smallest gear！");
                    } else if (value > 39) {
                        mainGear.setText("4.9");
                        speedControlView.setSpeed(39);
                        speedControlView.setStr("4.9");
                        ToastUtils.showShortToast("It's already the biggest gear！");
                    } else {
                        speedControlView.setSpeed(value);
                        speedControlView.setStr(df.format((float) value / 10 + 1));
                    }
                }

                // The sleep blocks the calling thread for 100 ms before the tick sound plays.
                try {
                    Thread.sleep(100);
                    soundPlayer.playSound(R.raw.tock);
                    LogUtils.e("....");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            // Runs once the selection settles and sends the new state. The first byte is (speed +
            // 10) * 2 in hex, so speed 0 gives 0x14 and speed 39 gives 0x62. Then come 0x01, the
            // hand byte (0x00 when left is checked, otherwise 0x01), the light byte (0x01 when
            // checked) and three zero bytes.
            @Override
            public void onSelected(ScrollPickerView scrollPickerView, int position) {
                sp = "0x" + Integer.toHexString((speedControlView.getSpeed() + 10) * 2);
                soundPlayer.setSoundSt(false);
                if (mainLight.isChecked()) {
                    if (mainLeft.isChecked()) {
                        byte[] convertedBytes_m = Utils.convertingTobyteArray(sp + " 0x01 0x00 0x01 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes_m), gears_level);
                    } else {
                        byte[] convertedBytes_m = Utils.convertingTobyteArray(sp + " 0x01 0x01 0x01 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes_m), gears_level);
                    }
                } else {
                    if (mainLeft.isChecked()) {
                        byte[] convertedBytes_m = Utils.convertingTobyteArray(sp + " 0x01 0x00 0x00 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes_m), gears_level);
                    } else {
                        byte[] convertedBytes_m = Utils.convertingTobyteArray(sp + " 0x01 0x01 0x00 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes_m), gears_level);
                    }
                }

            }
        });


    }

    /**
     * True for two seconds after a first back press; the Timer thread clears it.
     */
    private boolean isExit;

    /**
     * Returns false for every key without calling super, so the activity's default key handling
     * does not run here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitByDoubleClick();
        }
        return false;
    }

    /**
     * A second back press while isExit is still true ends the app; otherwise it only arms the flag
     * and shows a toast.
     */
    private void exitByDoubleClick() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "Press the exit procedure again.", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; //取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            // The home intent is started first so the home screen comes up before the process is
            // killed.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            android.os.Process.killProcess(android.os.Process.myPid());    //获取PID
            System.exit(0);
        }
    }

    /**
     * Every button plays the tick. The light, hand and gear buttons each send a full frame built
     * from the current dial and checkbox state, not just the field that changed.
     */
    @OnClick({R.id.main_help, R.id.main_bluetooth, R.id.main_versions, R.id.main_light, R.id.main_left, R.id.main_right, R.id.main_add, R.id.main_minus, R.id.main_memory, R.id.main_switch})
    public void onClick(View view) {
        // sp is taken from the speed before any change; the light, left and right cases use it
        // because they do not touch the speed.
        String sp = "0x" + Integer.toHexString((speedControlView.getSpeed() + 10) * 2);
        soundPlayer.setSoundSt(true);
        switch (view.getId()) {
            case R.id.main_add:
                soundPlayer.playSound(R.raw.tock);
                soundPlayer.setSoundSt(false);
                // Add and minus change the gear first, so they build their own first byte from the
                // speed read after the change instead of using sp.
                addvalue();
                String sp_add = "0x" + Integer.toHexString((speedControlView.getSpeed() + 10) * 2);
                if (mainLight.isChecked()) {
                    if (mainLeft.isChecked()) {
                        byte[] convertedBytes_m = Utils.convertingTobyteArray(sp_add + " 0x01 0x00 0x01 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes_m), gears_level);
                    } else {
                        byte[] convertedBytes_m = Utils.convertingTobyteArray(sp_add + " 0x01 0x01 0x01 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes_m), gears_level);
                    }
                } else {
                    if (mainLeft.isChecked()) {
                        byte[] convertedBytes_m = Utils.convertingTobyteArray(sp_add + " 0x01 0x00 0x00 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes_m), gears_level);
                    } else {
                        byte[] convertedBytes_m = Utils.convertingTobyteArray(sp_add + " 0x01 0x01 0x00 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes_m), gears_level);
                    }
                }
                break;
            case R.id.main_bluetooth:
                soundPlayer.playSound(R.raw.tock);
                soundPlayer.setSoundSt(false);
                Intent intent_b = new Intent(this, BluetoothActivity.class);
                startActivity(intent_b);
                break;
            case R.id.main_help:
                soundPlayer.playSound(R.raw.tock);
                soundPlayer.setSoundSt(false);
                Intent intent = new Intent(this, DirectionActivity.class);
                startActivity(intent);
                break;
            case R.id.main_left:
                soundPlayer.playSound(R.raw.tock);
                soundPlayer.setSoundSt(false);
                // Both branches end with left checked and right cleared, so tapping a checked left
                // box re-checks it and the pair acts like radio buttons.
                if (mainLeft.isChecked()) {
                    mainRight.setChecked(false);
                    mainLeft.setChecked(true);
                    if (mainLight.isChecked()) {
                        byte[] convertedBytes = Utils.convertingTobyteArray(sp + " 0x01 0x00 0x01 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes), gears_level);
                    } else {
                        byte[] convertedBytes = Utils.convertingTobyteArray(sp + " 0x01 0x00 0x00 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes), gears_level);
                    }
                } else {
                    mainRight.setChecked(false);
                    mainLeft.setChecked(true);
                    if (mainLight.isChecked()) {
                        byte[] convertedBytes = Utils.convertingTobyteArray(sp + " 0x01 0x00 0x01 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes), gears_level);
                    } else {
                        byte[] convertedBytes = Utils.convertingTobyteArray(sp + " 0x01 0x00 0x00 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes), gears_level);
                    }
                }
                break;
            case R.id.main_light:
                soundPlayer.playSound(R.raw.tock);
                soundPlayer.setSoundSt(false);
                if (mainLight.isChecked()) {
                    if (mainLeft.isChecked()) {
                        byte[] convertedBytes_m = Utils.convertingTobyteArray(sp + " 0x01 0x00 0x01 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes_m), gears_level);
                    } else {
                        byte[] convertedBytes_m = Utils.convertingTobyteArray(sp + " 0x01 0x01 0x01 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes_m), gears_level);
                    }
                } else {
                    if (mainLeft.isChecked()) {
                        byte[] convertedBytes_m = Utils.convertingTobyteArray(sp + " 0x01 0x00 0x00 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes_m), gears_level);
                    } else {
                        byte[] convertedBytes_m = Utils.convertingTobyteArray(sp + " 0x01 0x01 0x00 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes_m), gears_level);
                    }
                }
                break;
            case R.id.main_minus:
                soundPlayer.playSound(R.raw.tock);
                soundPlayer.setSoundSt(false);
                minusvalue();
                String sp_minus = "0x" + Integer.toHexString((speedControlView.getSpeed() + 10) * 2);
                if (mainLight.isChecked()) {
                    if (mainLeft.isChecked()) {
                        byte[] convertedBytes_m = Utils.convertingTobyteArray(sp_minus + " 0x01 0x00 0x01 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes_m), gears_level);
                    } else {
                        byte[] convertedBytes_m = Utils.convertingTobyteArray(sp_minus + " 0x01 0x01 0x01 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes_m), gears_level);
                    }
                } else {
                    if (mainLeft.isChecked()) {
                        byte[] convertedBytes_m = Utils.convertingTobyteArray(sp_minus + " 0x01 0x00 0x00 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes_m), gears_level);
                    } else {
                        byte[] convertedBytes_m = Utils.convertingTobyteArray(sp_minus + " 0x01 0x01 0x00 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes_m), gears_level);
                    }
                }
                break;
            case R.id.main_right:
                soundPlayer.playSound(R.raw.tock);
                soundPlayer.setSoundSt(false);
                // Mirrors the left case: right always ends checked, and the hand byte is 0x01.
                if (mainRight.isChecked()) {
                    mainLeft.setChecked(false);
                    mainRight.setChecked(true);
                    if (mainLight.isChecked()) {
                        byte[] convertedBytes = Utils.convertingTobyteArray(sp + " 0x01 0x01 0x01 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes), gears_level);
                    } else {
                        byte[] convertedBytes = Utils.convertingTobyteArray(sp + " 0x01 0x01 0x00 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes), gears_level);
                    }
                } else {
                    mainLeft.setChecked(false);
                    mainRight.setChecked(true);
                    if (mainLight.isChecked()) {
                        byte[] convertedBytes = Utils.convertingTobyteArray(sp + " 0x01 0x01 0x01 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes), gears_level);
                    } else {
                        byte[] convertedBytes = Utils.convertingTobyteArray(sp + " 0x01 0x01 0x00 0x00 0x00 0x00");
                        writeCharaValue(encrypt(convertedBytes), gears_level);
                    }
                }
                break;
            case R.id.main_memory:
                soundPlayer.playSound(R.raw.tock);
                soundPlayer.setSoundSt(false);
                // The positive button opens MemoryActivity for request code 11, whose pick returns
                // to onActivityResult; the negative button saves the current state.
                new AlertDialog.Builder(MainActivity.this).setMessage("Save the current schema？")
                        .setPositiveButton("Enter memory mode", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(MainActivity.this, MemoryActivity.class);
                                startActivityForResult(intent, 11);
                            }
                        }).setNegativeButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Each save appends a new entry named "memory", even one equal to an
                        // earlier entry. Hand is stored as 0 for left and 1 otherwise, the same
                        // values as the frame's hand byte, so onActivityResult can place them
                        // straight into a frame.
                        mb.setName("memory");
                        mb.setGear(speedControlView.getStr());
                        mb.setSpeed(speedControlView.getSpeed());
                        if (mainLight.isChecked()) {
                            mb.setLight(1);
                        } else {
                            mb.setLight(0);
                        }
                        if (mainLeft.isChecked()) {
                            mb.setHand(0);
                        } else {
                            mb.setHand(1);
                        }
                        listdata.add(gson.toJson(mb));
                        SaveData.putStrListValue(MainActivity.this, "memorydata", listdata);
                            Toast.makeText(MainActivity.this, "The current schema is saved！", 3000).show();
                    }
                }).show();

                break;
            case R.id.main_versions:
                soundPlayer.playSound(R.raw.tock);
                soundPlayer.setSoundSt(false);
                Intent intent1 = new Intent(this, VersionsActivity.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Writes only when the application holds GATT service data. A NullPointerException during the
     * write is printed and swallowed, so the UI changes made before the call stay in place.
     */
    private void writeCharaValue(byte[] value, BluetoothGattCharacteristic characteristic) {
        try {
            if (application.getGattServiceMasterData().size() > 0) {
                BluetoothLeService.writeCharacteristicGattDb(characteristic, value);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both are set in onResume from the first and second entries of the application's service list
     * and stay null until a resume finds that list non-empty.
     */
    private BluetoothGattCharacteristic gears_level, battery_level;

    /**
     * Reloads listdata so later saves append to the stored list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        issec = false;
        listdata = SaveData.getStrListValue(this, "memorydata");
        // The receiver is registered before the read, so the reply broadcast finds it; that reply
        // reaches displayHexValue, which then reads battery_level.
        if (application.getGattServiceMasterData().size() > 0) {
            registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
            // Needs at least two service entries: index 0 supplies the config characteristic and
            // index 1 the battery characteristic.
            gears_level = application.getGattServiceMasterData().get(0).get("UUID").getCharacteristic(UUIDDatabase.UUID_Config);
            battery_level = application.getGattServiceMasterData().get(1).get("UUID").getCharacteristic(UUIDDatabase.UUID_BATTERY_LEVEL);
            BluetoothLeService.readCharacteristic(gears_level);
        }
    }

    DecimalFormat df1;

    /**
     * Steps the gear up by 0.1 from the shown string, not from the speed. Parsing "4.9" gives the
     * same float as 4.9f, so the equality catches the top gear. df rounds the float sum, so 2.6f +
     * 0.1f formats as "2.7". Only the string and type are set here before run() is called.
     */
    public void addvalue() {
        float gear_a = Float.parseFloat(speedControlView.getStr());
        LogUtils.v(gear_a);
        if (gear_a == 4.9f) {
            mainGear.setText("4.9");
            speedControlView.setSpeed(39);
            speedControlView.setStr("4.9");
            ToastUtils.showShortToast (R.string.biggest);
        } else if (gear_a < 4.9f) {
            gear_a = gear_a + 0.1f;
            speedControlView.setType(0);
            speedControlView.setStr(df.format(gear_a));
            speedControlView.run();
            mainGear.setText(df.format(gear_a));
        }
    }

    /**
     * Mirrors addvalue with setType(3). 1.0f equals the double 1.0 exactly, so a shown gear of
     * "1.0" pins at the bottom.
     */
    public void minusvalue() {
        float gear_m = Float.parseFloat(speedControlView.getStr());
        if (gear_m == 1.0) {
            mainGear.setText("1.0");
            speedControlView.setSpeed(0);
            speedControlView.setStr("1.0");
            ToastUtils.showShortToast (R.string.smallest);
        } else if (gear_m > 1.0f) {
            gear_m = gear_m - 0.1f;
            speedControlView.setType(3);
            speedControlView.setStr(df.format(gear_m));
            speedControlView.run();
            mainGear.setText(df.format(gear_m));
        }
    }

    /**
     * Applies any returned memory item, whatever the request or result code. Hand and light are
     * placed as "0x0" plus their value, so each must be a single digit. For example, speed 17,
     * hand 1 and light 0 give 0x36 0x01 0x01 0x00 0x00 0x00 0x00.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            MemoryBean memoryItem = (MemoryBean) data.getSerializableExtra("memory_item");
            mainGear.setText(memoryItem.getGear() + "");
            speedControlView.setSpeed(memoryItem.getSpeed());
            speedControlView.setStr(memoryItem.getGear() + "");
            String speed = "0x" + Integer.toHexString((memoryItem.getSpeed() + 10) * 2);
            byte[] convertedBytes_m = Utils.convertingTobyteArray(speed + " 0x01 0x0" + memoryItem.getHand() + " 0x0" + memoryItem.getLight() + " 0x00 0x00 0x00");
            writeCharaValue(encrypt(convertedBytes_m), gears_level);
            if (memoryItem.getHand() == 1) {
                mainRight.setChecked(true);
                mainLeft.setChecked(false);
            } else {
                mainRight.setChecked(false);
                mainLeft.setChecked(true);
            }
            mainLight.setChecked(memoryItem.getLight() == 1);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume registers the receiver again on each return. gears_level is set only there,
        // right after registering.
        if (gears_level != null) {
            unregisterReceiver(mGattUpdateReceiver);
        }
    }

    private Timer mTimer;
    private TimerTask mTask;

    /**
     * After 100 ms, and every 100 ms after that, sets the dial to speed on the timer's own thread.
     * Each call makes a new Timer and overwrites mTimer, so stopTimer cancels only the latest one.
     */
    private void animationDraw(final int speed, final boolean old) {
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                speedControlView.setSpeed(speed);
            }
        };
        mTimer.schedule(mTask, 100, 100);
    }

    /**
     * Needs animationDraw to have run first, since mTimer is only created there.
     */
    public void stopTimer() {
        mTimer.cancel();
    }

    // Copies the first seven bytes and appends their XOR checksum as the eighth byte.
    public byte[] encrypt(byte[] data) {
        // Needs at least seven input bytes, and any bytes past the seventh are dropped. For
        // example, 0x14 0x01 0x00 0x00 0x00 0x00 0x00 gets checksum 0x14 ^ 0x01 = 0x15.
        if (data == null) {
            return null;
        }
        byte[] ret = new byte[8];
        int i;
        byte temp = 0;
        for (i = 0; i < 7; i++) {
            temp = (byte) (data[i] ^ temp);
            ret[i] = data[i];
        }

        ret[7] = temp;
        return ret;
    }

    /**
     * Decodes a frame read from the device with the layout the writes use. Byte 2 is the hand: 0
     * checks left, 1 checks right, and any other value leaves the boxes alone. Byte 0 is (speed +
     * 10) * 2, so 54 gives speed 17 and gear 54 / 20.0 = "2.7"; its signed read covers the 20..98
     * range. The battery read is issued only after this reply.
     */
    void displayHexValue(byte array[]) {
        if (array[2] == 0) {
            mainLeft.setChecked(true);
            mainRight.setChecked(false);
        } else if (array[2] == 1) {
            mainLeft.setChecked(false);
            mainRight.setChecked(true);
        }
        speedControlView.setSpeed(array[0] / 2 - 10);
        speedControlView.setStr(df.format(array[0] / 20.0f));
        BluetoothLeService.readCharacteristic(battery_level);
    }

    /**
     * Maps a percentage string to one of five icons. 0, negative values and values over 100 leave
     * the icon unchanged, and a non-numeric string makes parseInt throw.
     */
    private void displayBatteryLevel(String received_btl_data) {
        int battery =Integer.parseInt(received_btl_data);
        if(battery > 0 && battery <= 10){
            mainElectric.setImageResource(R.mipmap.electric_0);
        }else if(battery > 10 && battery <= 25){
            mainElectric.setImageResource(R.mipmap.electric_25);
        }else if(battery > 25 && battery <= 50){
            mainElectric.setImageResource(R.mipmap.electric_50);
        }else if(battery > 50 && battery <= 75){
            mainElectric.setImageResource(R.mipmap.electric_75);
        }else if(battery > 75 && battery <= 100){
            mainElectric.setImageResource(R.mipmap.electric_100);
        }
    }

    /**
     * Message 1 starts BluetoothLeService; 2 and 3 restart the left or right trolley animation on
     * the trolley image's background.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Intent gattServiceIntent = new Intent(getApplicationContext(), BluetoothLeService.class);
                    MainActivity.this.startService(gattServiceIntent);
                    break;
                case 2:
                    trolley.setBackgroundResource(R.drawable.animation_left);
                    animaition = (AnimationDrawable) trolley.getBackground();
                    // If the animation is running it is stopped first, so the following start()
                    // plays it from the beginning.
                    if (animaition.isRunning()) {
                        animaition.stop();
                    }
                    trolley.invalidate();
                    animaition.start();
                    LogUtils.v(2);
                    break;
                case 3:
                    trolley.setBackgroundResource(R.drawable.animation_right);
                    animaition = (AnimationDrawable) trolley.getBackground();
                    if (animaition.isRunning()) {
                        animaition.stop();
                    }
                    trolley.invalidate();
                    animaition.start();
                    LogUtils.v(3);
                    break;

            }
        }
    };
    private boolean issec = false;
    /**
     * Handles only data-available broadcasts and picks the handler by the UUID extra; without that
     * extra receivedUUID stays empty, so neither branch runs.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                String receivedUUID = "";
                if (bundle.containsKey("com.solsalin.wuyuzhou.xiaodong.backgroundservices.EXTRA_BYTE_UUID_VALUE")) {
                    receivedUUID = intent.getStringExtra("com.solsalin.wuyuzhou.xiaodong.backgroundservices.EXTRA_BYTE_UUID_VALUE");
                }
                // 00002a19-0000-1000-8000-00805f9b34fb is the standard Bluetooth battery level
                // characteristic; its value arrives as a string extra.
                if (receivedUUID.equals("00002a19-0000-1000-8000-00805f9b34fb")) {
                    final String received_btl_data = intent.getStringExtra("com.solsalin.wuyuzhou.xiaodong.backgroundservices.EXTRA_BTL_VALUE");
                    displayBatteryLevel(received_btl_data);
                    LogUtils.v(received_btl_data);
                } else if (receivedUUID.equals("9a304d2e-2b1c-4496-962d-3bf986543464")) {
                    final byte gear_level[] = intent.getByteArrayExtra("com.solsalin.wuyuzhou.xiaodong.backgroundservices.EXTRA_BYTE_VALUE");
                    displayHexValue(gear_level);
                }


            }
        }
    };
}
