/*
 * Offers an app update and, once it is accepted, downloads the package and opens the system
 * installer. checkUpdateInfo shows the release notes, and its confirm button starts downloadApk.
 * downloadApk shows a progress dialog that cannot be cancelled and runs download on a worker
 * thread. Progress and the final result are posted to a main-thread Handler, which dismisses the
 * dialog and then either installs the file or shows a failure toast.
 */
package com.valtario.common.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.valtario.easysales.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本升级：提示新版本说明，用户确认后下载安装包并打开安装界面
 */
public class UpgradeManager {
	private final Context mContext;
	private final String apkUrl;
	private final String updateMsg;
	/**
	 * Bound to the main looper, because the progress dialog must be changed on the UI thread while
	 * the download runs on another thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressDialog progressDialog;

	public UpgradeManager(Context context, String apkUrl, String updateMsg) {
		this.mContext = context;
		this.apkUrl = apkUrl;
		this.updateMsg = updateMsg;
	}

	/**
	 * 弹框提示用户更新概要
	 */
	public void checkUpdateInfo() {
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.upgrade_title))
				.setMessage(updateMsg == null ? "" : updateMsg)
				.setPositiveButton(mContext.getString(R.string.upgrade_now), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadApk();
					}
				})
				.setNegativeButton(mContext.getString(R.string.upgrade_later), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	private void downloadApk() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(mContext.getString(R.string.upgrade_downloading));
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				final File apk = download();
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (apk == null) {
							Utils.makeEventToast(mContext, mContext.getString(R.string.upgrade_failed), false);
						} else {
							installApk(apk);
						}
					}
				});
			}
		}.start();
	}

	private File download() {
		try {
			// Prefers the app's external Downloads folder and falls back to the internal cache
			// when getExternalFilesDir returns null.
			File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (dir == null)
				dir = mContext.getCacheDir();
			if (!dir.exists())
				dir.mkdirs();
			// The file name is fixed, so each download overwrites the previous package.
			File apk = new File(dir, "easysales.apk");
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				// getContentLength is -1 when the server sends no length; then no progress is
				// posted and the bar stays at 0.
				final int length = conn.getContentLength();
				is = conn.getInputStream();
				fos = new FileOutputStream(apk);
				byte[] buffer = new byte[8192];
				long count = 0;
				int len;
				while ((len = is.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
					count += len;
					if (length > 0) {
						// count is a long, so count * 100 does not overflow. For example,
						// 3,000,000 of 6,000,000 bytes gives 50.
						final int progress = (int) (count * 100 / length);
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.setProgress(progress);
							}
						});
					}
				}
			} finally {
				// The nested finally blocks still run the inner closes and the disconnect even if
				// an outer close throws.
				try {
					if (fos != null)
						fos.close();
				} finally {
					try {
						if (is != null)
							is.close();
					} finally {
						conn.disconnect();
					}
				}
			}
			return apk;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, from the network or the file, ends as null, which the UI turns into a
			// failure toast.
			return null;
		}
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
