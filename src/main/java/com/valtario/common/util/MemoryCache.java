/*
 * Keeps decoded bitmaps in memory, keyed by URL, in an LRU cache measured in bytes and capped at
 * an eighth of the VM's maximum heap. Null keys or values are ignored.
 */
package com.valtario.common.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存，按 url 存取，总大小不超过可用内存的 1/8，超出时先移除最久未用的
 */
public class MemoryCache {
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	public Bitmap get(String url) {
		return url == null ? null : cache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		if (url != null && bitmap != null)
			cache.put(url, bitmap);
	}

	public void clear() {
		cache.evictAll();
	}
}
