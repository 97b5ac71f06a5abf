/*
 * Loads a bitmap for one ImageView off the UI thread, given a URL through execute. The constructor
 * shows a placeholder drawable first. doInBackground then tries a memory cache, a file cache and
 * finally a network download. onPostExecute, back on the UI thread, puts the result into the view,
 * rounded when a tag was given. clearCache empties both caches.
 */
package com.valtario.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.valtario.easysales.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 异步获取图片
 *
 */
public class DownLoadImage extends AsyncTask<String, Void, Bitmap> {
	MemoryCache memoryCache = new MemoryCache();//内存内存
	FileCache fileCache;//文件内存
	ImageView imageView;//待填充图片的ImageView引用
	String tag;//标识ImageView用作设置头像
	int stubId = R.drawable.empty_photo;//默认对象图片
	/**
	 * Keys are weak, but the imageView field also holds the view strongly, so its entry lasts as
	 * long as the task does.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());//为了重复使用view对象
	public DownLoadImage(Context context, ImageView imageView) {
		this.imageView = imageView;
		fileCache = new FileCache(context);
		imageView.setImageResource(stubId);
	}
	
	//带标签，主要应用于头像
	public DownLoadImage(Context context, ImageView imageView, String tag) {
		this.imageView = imageView;
		fileCache = new FileCache(context);
		stubId = R.drawable.man;
		this.tag = tag;
		imageView.setImageResource(stubId);
	}
	/**
	 * 参数是图片的url
	 */
	@Override
	protected Bitmap doInBackground(String... params) {
		String url = params[0];
		// The URL is recorded before the check. Because this task's own map was filled just here,
		// the check skips loading only when url is null.
		imageViews.put(imageView, url);
		if (imageViewReused(url))// 判断是否是被再次使用过的view，是则不进行加载
			return null;
		// 判断map中是否包含图片资源
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null)
			return bitmap;
		// 否则从文件缓存读取图片
        bitmap = decodeFile(fileCache.getFile(url));
        if(bitmap != null)
            return bitmap;
		InputStream is = null;
		try {
			// 尝试重新下载
			is = new URL(url).openStream();
			bitmap = BitmapFactory.decodeStream(is);
			// 在加载到内存中
			memoryCache.put(url, bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("test",e.getMessage());
		} finally {
			closeQuietly(is);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// A null result, from a failed download or decode, leaves the placeholder set by the
		// constructor.
		if(result == null)
       	 return;
        // 如果是头像
        if (tag != null) {
        	// ImageView的Tag中包含请求id，就说明在联系人窗口用作联系人头像
        	if (imageView.getTag() != null && imageView.getTag().equals(tag)) {
        		// This runs only while the view's tag still equals this task's tag. A view
        		// re-tagged for another request in the meantime keeps its current image.
        		imageView.setImageBitmap(Utils.toRoundBitmap(result));
        	}
        } else {
      	   imageView.setImageBitmap(result);//用作本部头像
        }
	}
	
	
    boolean imageViewReused(String url){
        String tag = imageViews.get(imageView);
        if(tag == null || !tag.equals(url))
            return true;
        return false;
    }
    
  //decodes image from the cache file
    private Bitmap decodeFile(File f){
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the width and height into o, without allocating pixels.
            // That stream is closed and the file reopened for the real decode.
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(in,null,o);
            } finally {
                closeQuietly(in);
            }
          
            final int REQUIRED_SIZE=100;//设置生成图片高和宽的值
            int width_tmp=o.outWidth, height_tmp=o.outHeight;
            int scale=1;
            // Halves both sides while each half stays at least 100, e.g. 800×600 → 400×300 →
            // 200×150, and decodes with that scale (4 here).
            while(true){
                if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
                    break;
                width_tmp/=2;
                height_tmp/=2;
                scale*=2;
            }
           
            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize=scale;
            FileInputStream in2 = new FileInputStream(f);
            try {
                return BitmapFactory.decodeStream(in2, null, o2);
            } finally {
                closeQuietly(in2);
            }
        } catch (FileNotFoundException e) {}
        return null;
    }

    /**
     * Close errors are ignored, and a null stream, as when openStream fails, is skipped.
     */
    private static void closeQuietly(InputStream in) {
        if (in == null)
            return;
        try {
            in.close();
        } catch (IOException e) {}
    }

    /**
     * 清理内存
     */
    public void clearCache() {
        memoryCache.clear();
        fileCache.clear();
    }
}
