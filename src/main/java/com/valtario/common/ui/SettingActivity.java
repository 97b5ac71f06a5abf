/*
 * Opens the traffic monitor, or logs the user out after confirmation. Logging out tells the server
 * the employee is offline, marks the saved login as logged out, closes every activity and starts
 * the login screen.
 */
package com.valtario.common.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtario.MyApplication;
import com.valtario.common.traffic.ShowTrafficMain;
import com.valtario.common.util.PromptDialog;
import com.valtario.easysales.R;
import com.valtario.net.MarketAPI;

/**
 * 设置 (the side menu's settings): the traffic monitor, and logging out back to the login screen.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.setting));
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.traffic_tv).setOnClickListener(this);
        findViewById(R.id.logout_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.traffic_tv:
                startActivity(new Intent(getApplicationContext(), ShowTrafficMain.class));
                break;
            case R.id.logout_btn:
                PromptDialog.Builder builder = new PromptDialog.Builder(this);
                builder.setTitle(getString(R.string.prompt));
                builder.setMessage(getString(R.string.exit));
                builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Sent with no listener, so the reply is not handled here. The employee id
                        // comes from the saved login and is empty if none was stored.
                        MarketAPI.getRequest(getApplicationContext(), null, "/eidpws/system/onlineUser/offline", "?empId=" + sp.getString("empId", ""));
                        // commit writes the flag at once, before the activities are closed.
                        sp.edit().putBoolean("userStatus", false).commit();
                        MyApplication.myApp.finishAll();
                        // NEW_TASK is added because the intent is started from the application
                        // context and the previous activities have just been finished.
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                });
                // Cancel only closes the dialog.
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Nothing happens until a button is chosen.
                builder.create().show();
                break;
            default:
                break;
        }
    }
}
