/*
 * Groups the device's media-store images into albums. getHelper returns one shared instance, and
 * init must run before getImagesBucketList so the ContentResolver is set. The query rows become
 * album-name keys mapped to lists of image paths.
 */
package com.valtario.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.valtario.common.bean.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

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
		// Only the first init keeps its context; later calls are ignored.
		if (this.context == null) {
			this.context = context.getApplicationContext();
			this.contentResolver = this.context.getContentResolver();
		}
	}

	/**
	 * 媒体库中的图片按相册分组，相册名为键，新修改的在前
	 */
	public LinkedHashMap<String, ArrayList<ImageItem>> getImagesBucketList() {
		LinkedHashMap<String, ArrayList<ImageItem>> buckets = new LinkedHashMap<String, ArrayList<ImageItem>>();
		Cursor cur = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cur == null)
			return buckets;
		while (cur.moveToNext()) {
			// Rows arrive newest-modified first, so insertion order puts the album holding the
			// latest image first and keeps each list newest first.
			ArrayList<ImageItem> images = buckets.get(cur.getString(1));
			if (images == null) {
				images = new ArrayList<ImageItem>();
				buckets.put(cur.getString(1), images);
			}
			ImageItem item = new ImageItem();
			item.setImagePath(cur.getString(0));
			images.add(item);
		}
		cur.close();
		return buckets;
	}
}
