/*
 * Filter form for the entry record list. It opens with the caller's current applicationDate,
 * position, cardId, orgId and orgName, lets the user edit them, and returns all five as extras
 * with result code 1 when the right button is pressed. The organisation field is not typed into;
 * clicking it opens OrgActivity, whose result sets orgId and the shown name. Nothing is returned
 * on back, so the caller keeps its previous filters.
 */
package com.valtario.personnel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.OrgActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.easysales.R;

public class EntryRecordListSearchActivity extends BaseActivity implements View.OnClickListener {

    private String applicationDate = "";
    private String position = "";
    private String cardId = "";
    /**
     * The only filter kept in a field after setup, because the org edit text shows the name while
     * the id must be returned separately.
     */
    private String orgId = "";
    private String orgName = "";

    private EditText activity_applicationdate_et;
    private EditText activity_position_et;
    private EditText activity_cardno_et;
    private EditText activity_orgname_et;
    private static final int ORG_REQUEST = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personnel_entry_record_search);
        initView();
    }

    private void initView() {
        // These extras come from the list screen, and each one is shown in its edit text below.
        applicationDate = getIntent().getStringExtra("applicationDate");
        position = getIntent().getStringExtra("position");
        cardId = getIntent().getStringExtra("cardId");
        orgId = getIntent().getStringExtra("orgId");
        orgName = getIntent().getStringExtra("orgName");

        activity_applicationdate_et = (EditText) findViewById(R.id.activity_applicationdate_et);
        activity_applicationdate_et.setText(applicationDate);
        new DatePickDialogUtil(this, activity_applicationdate_et);

        activity_position_et = (EditText) findViewById(R.id.activity_position_et);
        activity_position_et.setText(position);

        activity_cardno_et = (EditText) findViewById(R.id.activity_cardno_et);
        activity_cardno_et.setText(cardId);

        activity_orgname_et = (EditText) findViewById(R.id.activity_orgname_et);
        activity_orgname_et.setText(orgName);
        // Clicking the org field goes through onClick, which opens the organisation picker.
        activity_orgname_et.setOnClickListener(this);

        ((TextView) findViewById(R.id.title)).setText(getString(R.string.select));
        findViewById(R.id.right).setVisibility(View.VISIBLE);
        findViewById(R.id.right).setOnClickListener(this);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.clear_ll).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.clear_ll:
                // Clearing only empties the form. The caller keeps its old filters until the right
                // button returns these empty values.
                activity_applicationdate_et.setText("");
                activity_position_et.setText("");
                activity_cardno_et.setText("");
                activity_orgname_et.setText("");
                orgId = "";
                break;
            case R.id.right:
                intent = new Intent();
                // Values are read from the edit texts rather than from the fields filled at
                // start-up, so the edits made here are what gets returned.
                intent.putExtra("applicationDate", activity_applicationdate_et.getText().toString());
                intent.putExtra("position", activity_position_et.getText().toString());
                intent.putExtra("cardId", activity_cardno_et.getText().toString());
                intent.putExtra("orgId", orgId);
                intent.putExtra("orgName", activity_orgname_et.getText().toString());
                // Result code 1 is what EntryRecordListActivity checks before applying the
                // filters.
                setResult(1, intent);
                finish();

                break;
            case R.id.activity_orgname_et:
                intent = new Intent(getApplicationContext(), OrgActivity.class);
                startActivityForResult(intent, ORG_REQUEST);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closing the picker without a result intent leaves orgId and the shown name unchanged.
        if (data == null) {
            return;
        }
        if (requestCode == ORG_REQUEST) {
            Bundle bundle = data.getExtras();
            orgId = bundle.getString("orgId");
            activity_orgname_et.setText(bundle.getString("orgName"));

        }
    }

}
