/*
 * Edits the server base address. It shows the saved value, or MarketAPI.API_BASE_URL when none is
 * saved, and on save stores it and updates MarketAPI at once.
 */
package com.valtario.common.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.MarketAPI;

/**
 * 服务器地址设置: saves the server address as "address" in passwordFile, which every request reads.
 */
public class SettingIPActivity extends BaseActivity implements View.OnClickListener {
    private EditText addressET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_ip_activity);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.setting_ip_title));
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        addressET = (EditText) findViewById(R.id.address_et);
        addressET.setText(sp.getString("address", MarketAPI.API_BASE_URL));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_btn) {
            String address = addressET.getText().toString().trim();
            // A blank entry is refused with a hint and the screen stays open, since return skips
            // finish.
            if (TextUtils.isEmpty(address)) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.setting_ip_hint), false);
                return;
            }
            sp.edit().putString("address", address).commit();
            // MarketAPI is updated as well as the stored value.
            MarketAPI.setAPI_BASE_URL(address);
            Utils.makeEventToast(getApplicationContext(), getString(R.string.save_success), false);
        }
        // Reached after a save and for any other click, such as back, which leaves without saving.
        finish();
    }
}
