package com.valtario.common.util;

import android.content.ContentResolver;
import android.content.Context;

/**
 * 相册帮助类，保存读取媒体库所用的 ContentResolver
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private Context context;
	private ContentResolver contentResolver;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null)
			instance = new AlbumHelper();
		return instance;
	}

	public void init(Context context) {
		if (this.context == null) {
			this.context = context.getApplicationContext();
			this.contentResolver = this.context.getContentResolver();
		}
	}
}
