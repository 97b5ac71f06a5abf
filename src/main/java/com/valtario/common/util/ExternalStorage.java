/*
 * Chooses an external storage directory by API level: the shared external root below Android 10
 * (Q), otherwise the app's own external files directory of dirType.
 */
package com.valtario.common.util;

import android.os.Build;
import android.os.Environment;

import com.valtario.MyApplication;

import java.io.File;

/**
 * Android 10 外部存储访问方式
 */
public class ExternalStorage {
    public static File getExternalStorageDirectory(String dirType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return Environment.getExternalStorageDirectory();
        } else {
           // dirType is ignored on the older branch.
           return MyApplication.applicationContext.getExternalFilesDir(dirType);
        }
    }
}
