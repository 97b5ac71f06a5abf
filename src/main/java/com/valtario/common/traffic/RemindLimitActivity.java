/*
 * Raises the over-limit alarm from a transparent activity. It starts a repeating vibration and the
 * default alarm ringtone, then shows a dialog titled with the current time. Pressing the dialog's
 * button cancels the vibration, stops the player, dismisses the dialog and finishes the activity,
 * and onDestroy repeats that cleanup. Right after show(), reflection sets the dialog's private
 * mShowing flag to false, and each dismiss path sets it back to true first.
 */
package com.valtario.common.traffic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.WindowManager;

import com.valtario.common.ui.BaseActivity;
import com.valtario.easysales.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RemindLimitActivity extends BaseActivity {
	private MediaPlayer mp = null;
	private Vibrator vibrator = null;
	Field field = null;
	AlertDialog alertDialog = null;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		// Alpha 0 makes the activity's own window fully transparent, so only the dialog is
		// visible.
		params.alpha = 0.0f;
		getWindow().setAttributes(params);
		vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		long[] pattern = { 1000, 100, 100, 1000 }; // 停止 开启 停止 开启
		// Vibration keeps going until vibrator.cancel() in the button handler or onDestroy.
		vibrator.vibrate(pattern, 0);
 		// 重复索引 0 , 表示從頭重複震動
		try {
			mp =new MediaPlayer();
			// Errors while loading or starting the ringtone are ignored, so the vibration and the
			// dialog still appear.
			mp.setDataSource(RemindLimitActivity.this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)); //鬧鈴的鈴聲
			mp.prepare();
			mp.start();
		}catch(Exception e){}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		alertDialog = new AlertDialog.Builder(this) .setTitle(str+getString(R.string.traffic_alarm)) .setMessage(getString(R.string.traffic_exceed)) .setPositiveButton(getString(R.string.know), new DialogInterface.OnClickListener() {

            @Override public void onClick(DialogInterface dialog, int which) {
                if (vibrator != null){
                    vibrator.cancel();
                }
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                try {
                    // field is only assigned after show(), further down in onCreate. If that
                    // lookup failed, the exception here is swallowed and dismiss is skipped, but
                    // finish() still runs.
                    field.set(alertDialog, true);
                    alertDialog.dismiss();
                }catch (Exception e){
                }
                finish();
            }
        }).create();
		alertDialog.show();



		try {

			// AlertDialog's superclass is Dialog, which declares mShowing.
			field = alertDialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			// 设置mShowing值，欺骗android系统
			field.set(alertDialog, false);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	@Override protected void onDestroy() {
		if (alertDialog != null){
            try {
                field.set(alertDialog, true);
                alertDialog.dismiss();
            }catch (Exception e){
            }
        }
		if (vibrator != null){
			vibrator.cancel();
		}
		if (mp != null) {
			// stop() is guarded on its own so that release() and clearing mp still happen if the
			// player cannot be stopped.
			try {
				mp.stop();
			}catch (Exception e){
			}
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}
}
