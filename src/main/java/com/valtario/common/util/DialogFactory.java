/*
 * Builds ready-made dialogs without showing them, so each caller must call show. The prompt, error
 * and unsaved-exit dialogs come from PromptDialog.Builder, and the loading dialog comes from a
 * layout.
 */
package com.valtario.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valtario.easysales.R;

/**
 * 常用对话框：加载中、消息提示、错误提示、未保存退出确认。
 */
public class DialogFactory {

	/**
	 * One stateless listener, shared by every button that only closes its dialog.
	 */
	private static final DialogInterface.OnClickListener DISMISS = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * 加载中对话框，显示 msg
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		((TextView) v.findViewById(R.id.tipTextView)).setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// Touches outside are ignored, so the loading dialog stays up until code dismisses it.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(v);
		return loadingDialog;
	}

	/**
	 * 消息提示框，确定后关闭
	 */
	public static Dialog newDailogObject(Context context, String msg) {
		return new PromptDialog.Builder(context).setTitle(R.string.dialog_prompt).setMessage(msg)
				.setPositiveButton(R.string.dialog_ok, DISMISS).create();
	}

	/**
	 * 错误提示框，确定后关闭
	 */
	public static Dialog errDailogShow(Context context, String msg) {
		return new PromptDialog.Builder(context).setTitle(R.string.dialog_error).setMessage(msg)
				.setPositiveButton(R.string.dialog_ok, DISMISS).create();
	}

	/**
	 * 数据未保存时的退出确认，确定后关闭 activity
	 */
	public static Dialog newPromptDailog(final Activity activity) {
		// The negative button only closes the dialog. The positive one closes it and then finishes
		// the activity, discarding whatever was unsaved.
		return new PromptDialog.Builder(activity).setTitle(R.string.dialog_prompt).setMessage(R.string.dialog_exit_unsaved)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				}).setNegativeButton(R.string.dialog_cancel, DISMISS).create();
	}
}
