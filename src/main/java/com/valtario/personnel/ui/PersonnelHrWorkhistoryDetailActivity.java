/*
 * Read-only view of one work-history record, passed in through the "HrWorkhistory" intent extra.
 * It offers an edit action and a delete action. Edit opens PersonnelHrWorkhistoryAddActivity for a
 * result. When that screen returns 1, this screen finishes with result 2, which tells the list
 * fragment to reload. Delete asks for confirmation and sends a GET request to the delete path. A
 * successful status finishes this screen with result 1, which the list fragment handles by
 * dropping the row locally.
 */
package com.valtario.personnel.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.personnel.bean.HrWorkhistory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 员工工作经历详情
 *
 */
public class PersonnelHrWorkhistoryDetailActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {

    private HrWorkhistory mHrWorkhistory;
    /**
     * This request code matches the form's reply in onActivityResult with the edit launched from
     * the right-hand title button.
     */
    static final int UPDATE_REQUESTCODE = 110;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.personnel_workhistory_detail);
        initView();
    }

    private void initView() {
        // The extra is required. The setText calls below dereference it without a null check.
        mHrWorkhistory = (HrWorkhistory) getIntent().getSerializableExtra("HrWorkhistory");
        TextView barTitle = findViewById(androidx.media.R.id.title);
        barTitle.setText(getResources().getString(R.string.personnel_workhistory));
        ((EditText) findViewById(R.id.company_name_et)).setText(mHrWorkhistory.getCompany());
        ((EditText) findViewById(R.id.orgName_et)).setText(mHrWorkhistory.getOrgName());
        ((EditText) findViewById(R.id.position_et)).setText(mHrWorkhistory.getPosition());
        ((EditText) findViewById(R.id.begin_date_et)).setText(mHrWorkhistory.getStartDate());
        ((EditText) findViewById(R.id.end_date_et)).setText(mHrWorkhistory.getEndDate());
        ((EditText) findViewById(R.id.remark_et)).setText(mHrWorkhistory.getRemark());
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        // The title bar's right slot is the edit action and right1 is the delete action. Both are
        // made visible only on this screen.
        ImageView edit = findViewById(androidx.fragment.R.id.right);
        edit.setImageResource(R.drawable.editor_btn_sel);
        edit.setOnClickListener(this);
        edit.setVisibility(View.VISIBLE);
        ImageView delete = findViewById(R.id.right1);
        delete.setImageResource(R.drawable.title_delete_sel);
        delete.setOnClickListener(this);
        delete.setVisibility(View.VISIBLE);

    }

    @Override
    public void onSuccess(String url, Object object) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (object == null) {
            return;
        }
        // The listener is given the base path without the id suffix, so this string comparison
        // identifies the delete response. Only a true "status" closes the screen, with result 1.
        if ("/eidpws/hr/hrWorkhistory/".equals(url)) {
            JSONObject jsonObject = new JSONObject(object.toString());
            if (jsonObject.getBoolean("status")) {
                setResult(1, new Intent());
                finish();
            }

        }
    }

    @Override
    public void onError(String url, int errorCode, String errorMessage) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }

        if (errorCode == 1085) {
            DialogFactory.newDailogObject(this, errorMessage).show();
        } else {
            //显示操作结果
            Utils.makeEventToast(getApplicationContext(), errorMessage, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                // Unlike the form screen, back leaves immediately. No result is set here.
                finish();
                break;
            case androidx.fragment.R.id.right:
                // The same record object is passed to the form, which puts the form into edit
                // mode.
                Intent intent = new Intent(getApplicationContext(), PersonnelHrWorkhistoryAddActivity.class);
                intent.putExtra("HrWorkhistory", mHrWorkhistory);
                startActivityForResult(intent, UPDATE_REQUESTCODE);
                break;
            case R.id.right1:
                // Deletion happens only after the positive button of this confirmation dialog. The
                // negative button just dismisses it.
                new PromptDialog.Builder(this)
                        .setTitle(getString(R.string.prompt))
                        .setMessage(getString(R.string.sure_to_delete))
                        .setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                progressUtils.show();
                                // The record id and "/delete" are passed as the request parameter.
                                // For example, id 42 gives "42/delete" after the base path.
                                MarketAPI.getRequest(getApplicationContext(), PersonnelHrWorkhistoryDetailActivity.this, "/eidpws/hr/hrWorkhistory/", mHrWorkhistory.getId()+"/delete");
                            }
                        }).setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UPDATE_REQUESTCODE && resultCode == 1) {
            setResult(2, new Intent());
            finish();
        }
    }

}
