/*
 * Wraps one loading dialog from DialogFactory, made in the constructor with either a default or a
 * given message, so callers can show it, check it and dismiss it. Each method reads the dialog
 * through the weak reference and does nothing when it is gone.
 */
package com.valtario.common.util;

import android.app.Dialog;
import android.content.Context;

import com.valtario.easysales.R;

import java.lang.ref.WeakReference;

public class ProgressUtils {

	/**
	 * mDialog holds the dialog for the helper's life, so it is not collected before a show or
	 * between a cancel and the next show.
	 */
	private WeakReference<Dialog> mProgress;

	private Dialog mDialog;
	
	public ProgressUtils(Context context) {
		// mProgress is always null in a new instance, so the dialog is always created.
		if (mProgress == null) {
			Dialog dialog = DialogFactory.createLoadingDialog(context, context.getResources().getString(R.string.request_data));
			mProgress = new WeakReference<Dialog>(dialog);
			mDialog = dialog;
		}
	}
	
	public ProgressUtils(Context context, String message) {
		if (mProgress == null) {
			Dialog dialog = DialogFactory.createLoadingDialog(context, message);
			mProgress = new WeakReference<Dialog>(dialog);
			mDialog = dialog;
		}
	}
	
	public boolean isRunning() {
		Dialog dialog = mProgress.get();
		if (dialog == null) {
			return false;
		}
		
		return dialog.isShowing();
	}

	public void show() {
		Dialog dialog = mProgress.get();
		if (dialog == null) {
			return;
		}
		dialog.show();
	}

	public void cancel() {
		Dialog dialog = mProgress.get();
		if (dialog == null) {
			return;
		}
		// Any exception from dismiss is swallowed, so cancel never throws.
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

}
