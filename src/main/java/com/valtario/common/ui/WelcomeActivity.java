package com.valtario.common.ui;

import android.content.Intent;
import android.os.Bundle;

/**
 * 启动页: the launcher. It opens the login screen and closes itself.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
