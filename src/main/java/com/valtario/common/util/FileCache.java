/*
 * Maps each url to a file in the images folder of the app's cache directory, named by the url's
 * hashCode, with 0 used for a null url; clear deletes the files there.
 */
package com.valtario.common.util;

import android.content.Context;

import java.io.File;

/**
 * 图片文件缓存，放在应用缓存目录的 images 下，文件名取 url 的 hashCode
 */
public class FileCache {
	private final File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url == null ? 0 : url.hashCode()));
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;
		for (File f : files)
			f.delete();
	}
}
