/*
 * Turns an image tap in a web page into a native image viewer. The page script passes the image
 * address, which is shortened when it points at the API server, and the result is handed to
 * ShowWebImageActivity as a network picture.
 */
package com.valtario.common.util;

import android.content.Context;
import android.content.Intent;

import com.valtario.common.ui.ShowWebImageActivity;
import com.valtario.net.MarketAPI;

/**
 * 网页中的脚本以 "imagelistner" 调用：点击网页图片时用图片查看界面打开该图片
 */
public class JavascriptInterface {
	private final Context context;

	public JavascriptInterface(Context context) {
		this.context = context;
	}

	/**
	 * img 为图片地址；服务器上的图片换成相对路径，与其它打开 ShowWebImageActivity 的地方一致（type 为 net）
	 */
	@android.webkit.JavascriptInterface
	public void openImage(String img) {
		String path = img;
		if (path != null && path.startsWith(MarketAPI.API_BASE_URL)) {
			path = path.substring(MarketAPI.API_BASE_URL.length());
		}
		Intent intent = new Intent(context, ShowWebImageActivity.class);
		intent.putExtra("picpath", path);
		intent.putExtra("type", "net");
		// A context that is not an Activity can only start an activity when the new-task flag is
		// set.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
