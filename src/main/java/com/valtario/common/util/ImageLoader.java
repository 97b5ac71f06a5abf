/*
 * Loads a bitmap from a url into an ImageView through three layers: a static memory cache, a
 * FileCache file, and a download written into that file. Misses run on a shared three-thread pool,
 * and the result is posted back to the main thread. There the view's tag is checked before the
 * rounded bitmap is set.
 */
package com.valtario.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载头像：先查内存缓存，再查文件缓存，最后下载到文件缓存。加载完成时只有 ImageView 的 Tag
 * 仍等于 tag 才显示（圆形），防止列表复用的 view 显示错图。
 */
public class ImageLoader {
	/**
	 * These are static, so every instance shares the memory cache, the pool and the main-thread
	 * handler.
	 */
	private static final MemoryCache memoryCache = new MemoryCache();
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private final FileCache fileCache;

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	public void DisplayImage(final String url, final ImageView imageView, final String tag) {
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			show(imageView, bitmap, tag);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap result = getBitmap(url);
				// A failed load leaves the view's current image as it was.
				if (result == null)
					return;
				memoryCache.put(url, result);
				handler.post(new Runnable() {
					@Override
					public void run() {
						show(imageView, result, tag);
					}
				});
			}
		});
	}

	private void show(ImageView imageView, Bitmap bitmap, String tag) {
		// A null tag never displays anything. A view reused for another row carries a new tag, so
		// a late result for the old url is dropped.
		if (tag != null && tag.equals(imageView.getTag())) {
			imageView.setImageBitmap(Utils.toRoundBitmap(bitmap));
		}
	}

	private Bitmap getBitmap(String url) {
		File file = fileCache.getFile(url);
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null)
				return bitmap;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			is = conn.getInputStream();
			// The download streams straight into the cache file. On failure that file is deleted,
			// so a later call will not decode a partial file.
			os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();
			conn.disconnect();
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (Exception e) {
			Utils.W("load image failed: " + url);
			file.delete();
			return null;
		} finally {
			try {
				if (os != null)
					os.close();
			} catch (Exception ignored) {
			}
			try {
				if (is != null)
					is.close();
			} catch (Exception ignored) {
			}
			if (conn != null)
				conn.disconnect();
		}
	}
}
