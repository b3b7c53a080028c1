package com.solsalin.wuyuzhou.xiaodong.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/** The folder on external storage that holds the photos of saved settings, and the camera call. */
public class FileUtils {
    private static File fileDir;

    public static void init() {
        fileDir = new File(Environment.getExternalStorageDirectory(), "xiaodong");
    }

    public static File getFileDir() {
        return fileDir;
    }

    /** Has the camera write its picture into the given file. */
    public static void startActionCapture(Activity activity, File file, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
    }
}
