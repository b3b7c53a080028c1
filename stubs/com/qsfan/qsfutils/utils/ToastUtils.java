package com.qsfan.qsfutils.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the qsfutils library's ToastUtils, which no registry serves: short toasts from a
 * string resource or a text, on the Context the application hands it once at start.
 */
public class ToastUtils {
    private static Context context;

    public static void init(Context context) {
        ToastUtils.context = context.getApplicationContext();
    }

    public static void showShortToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
