/*
 * Lets the user change their password: onClick checks the three fields and sends one
 * ACTION_UPDATEPWD request through MarketAPI. The reply arrives in onSuccess or onError, and both
 * first hide the progress shown before the request. The server's msg is toasted whatever the
 * status, and only a true status closes the screen, so after a refused change the user can edit
 * and retry.
 */
package com.valtario.common.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码. With "sysPwd" "Y" (the login's forced change of a system password) a changed password
 * goes on to the main screen; otherwise the screen closes.
 */
public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
    private EditText oldPwdET, newPwdET, surePwdET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_pwd_activity);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.update_pwd));
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        oldPwdET = (EditText) findViewById(R.id.old_pwd_et);
        newPwdET = (EditText) findViewById(R.id.new_pwd_et);
        surePwdET = (EditText) findViewById(R.id.sure_pwd_et);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nav_btn_back) {
            finish();
            return;
        }
        String oldPwd = oldPwdET.getText().toString();
        String newPwd = newPwdET.getText().toString();
        // An empty old or new password stops here. The confirmation is checked only after this, by
        // exact equals, so an empty confirmation against a filled new password gives the mismatch
        // toast.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.et_pwd_hint), false);
        } else if (!newPwd.equals(surePwdET.getText().toString())) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.pwd_not_same), false);
        } else {
            progressUtils.show();
            // Both passwords are percent-encoded so characters such as & or = cannot split the
            // query string; for example, a&b is sent as a%26b.
            MarketAPI.getRequest(getApplicationContext(), this, MarketAPI.ACTION_UPDATEPWD,
                    "?empId=" + sp.getString("empId", "") + "&oldPassword=" + Uri.encode(oldPwd) + "&newPassword=" + Uri.encode(newPwd));
        }
    }

    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
        progressUtils.cancel();
        JSONObject jObject = new JSONObject(result.toString());
        Utils.makeEventToast(getApplicationContext(), jObject.getString("msg"), false);
        if (!jObject.getBoolean("status")) {
            return;
        }
        if ("Y".equals(getIntent().getStringExtra("sysPwd"))) {
            sp.edit().putString("sysPwd", "N").commit();
            startActivity(new Intent(getApplicationContext(), TabMenuActivity.class));
        }
        // Result code 1 is set only on this success path, telling the caller that the password
        // changed.
        setResult(1);
        finish();
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        progressUtils.cancel();
        Utils.makeEventToast(getApplicationContext(), error, false);
    }
}
