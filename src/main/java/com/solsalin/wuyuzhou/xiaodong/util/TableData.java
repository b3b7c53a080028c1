package com.solsalin.wuyuzhou.xiaodong.util;

import android.content.Context;

/** The gear table: each gear text "1.0" .. "4.9" is stored with its speed 0 .. 39. */
public class TableData {

    public void setData(Context context) {
        for (int speed = 0; speed < 40; speed++) {
            int tenths = speed + 10;
            SaveData.putString(context, tenths / 10 + "." + tenths % 10, String.valueOf(speed));
        }
    }
}
