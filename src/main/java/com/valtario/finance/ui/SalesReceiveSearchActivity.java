/*
 * Lets the user edit a set of sales-receipt search filters, held in an ActivityPassValue that
 * comes in and goes back under the "activityPassValue" extra. Customer, status, business type and
 * receive type are chosen in picker screens. The status and business-type options come from paired
 * string-array resources, and the receive-type options are fetched from the server when the screen
 * opens. Each pick writes both an id and a name into paired fields, while the dates are read from
 * their text fields only on confirm, which returns result 1.
 */
package com.valtario.finance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtario.common.bean.ActivityPassValue;
import com.valtario.common.bean.DictItem;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.ui.SelectCustomerActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class SalesReceiveSearchActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    private EditText businessTypeET, receiveTypeET, customerET, statusET, startDateET, endDateET;
    /**
     * This initial object is replaced in initView by the intent extra. Its fields are read
     * straight away, so the caller must supply it.
     */
    private ActivityPassValue activityPassValue = new ActivityPassValue();
    /**
     * Option lists for SelectActivity, each entry a map with "id" and "name" keys.
     */
    private ArrayList<HashMap<String, String>> businessTypeList;
    private ArrayList<HashMap<String, String>> statusList;
    private ArrayList<HashMap<String, String>> receiveTypeList;
    /**
     * Request codes that tell onActivityResult which picker returned.
     */
    private static final int CUSTOMER_REQUEST = 200;
    private static final int BUSINESS_TYPE_REQUEST = 400;
    private static final int STATUS_REQUEST = 100;
    private static final int RECEIVE_TYPE_REQUEST = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_receive_search);
        initView();
    }

    private void initView() {
        activityPassValue = (ActivityPassValue) getIntent().getSerializableExtra("activityPassValue");
        businessTypeET = (EditText) findViewById(R.id.business_type_et);
        receiveTypeET = (EditText) findViewById(R.id.receive_type_et);
        customerET = (EditText) findViewById(R.id.customer_et);
        statusET = (EditText) findViewById(R.id.status_et);
        startDateET = (EditText) findViewById(R.id.start_date_et);
        // Date entry goes through this helper attached to the field; the chosen text is read back
        // only when the user confirms.
        new DatePickDialogUtil(this, startDateET);
        endDateET = (EditText) findViewById(R.id.end_date_et);
        new DatePickDialogUtil(this, endDateET);

        // Field pairs used throughout: et customer, et2 receive type, et3 status, et4 business
        // type, et5 and et6 start and end dates. The matching etId, etId2, etId3 and etId4 hold
        // the ids.
        receiveTypeET.setText(activityPassValue.et2);
        customerET.setText(activityPassValue.et);
        statusET.setText(activityPassValue.et3);
        startDateET.setText(activityPassValue.et5);
        endDateET.setText(activityPassValue.et6);
        businessTypeET.setText(activityPassValue.et4);
        receiveTypeET.setOnClickListener(this);
        customerET.setOnClickListener(this);
        statusET.setOnClickListener(this);
        businessTypeET.setOnClickListener(this);

        ((TextView) findViewById(R.id.title)).setText(getString(R.string.select));
        findViewById(R.id.right).setVisibility(View.VISIBLE);
        findViewById(R.id.right).setOnClickListener(this);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.clear_ll).setOnClickListener(this);

        // The id and name arrays are paired by index, so they must be in the same order. A names
        // array shorter than the ids array throws ArrayIndexOutOfBoundsException.
        String[] arrayStatusID = getResources().getStringArray(R.array.FINANCE_RECEIVE_ID);
        String[] arrayStatusName = getResources().getStringArray(R.array.FINANCE_RECEIVE);
        statusList = new ArrayList<HashMap<String, String>>();
        for (int i = 0, len = arrayStatusID.length; i < len; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", arrayStatusID[i]);
            map.put("name", arrayStatusName[i]);
            statusList.add(map);
        }
        String[] arraybusinessTypeID = getResources().getStringArray(R.array.RECEIVABLE_TYPE_ID);
        String[] arraybusinessTypeName = getResources().getStringArray(R.array.RECEIVABLE_TYPE);
        businessTypeList = new ArrayList<HashMap<String, String>>();
        for (int i = 0, len = arraybusinessTypeID.length; i < len; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", arraybusinessTypeID[i]);
            map.put("name", arraybusinessTypeName[i]);
            businessTypeList.add(map);
        }
        // The answer is handled in onSuccess; until it arrives receiveTypeList is still null, and
        // that is what the receive-type picker receives.
        MarketAPI.getRequest(getApplicationContext(), SalesReceiveSearchActivity.this, "/eidpws/system/billType/FINANCE_RECEIVE/find");
    }

    @Override
    public void onSuccess(String url, Object json) throws JSONException, Exception {
        if ("/eidpws/system/billType/FINANCE_RECEIVE/find".equals(url)) {
            // A blank entry with empty id and name is put first, so picking it sets the
            // receive-type filter to empty strings.
            List<DictItem> list = FastJsonUtils.getBeanList(json.toString(), DictItem.class);
            receiveTypeList = new ArrayList<>();
            HashMap<String, String> hashMap2 = new HashMap<String, String>();
            hashMap2.put("id", "");
            hashMap2.put("name", "");
            receiveTypeList.add(hashMap2);
            // A null parsed list leaves only the blank entry.
            if (list != null) {

                for (DictItem dictItem : list) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("id", dictItem.getId());
                    hashMap.put("name", dictItem.getText());
                    receiveTypeList.add(hashMap);
                }

            }
        }

    }

    @Override
    public void onError(String url, int errorCode, String msg) {
        // Any failure, including the receive-type load, is only toasted, and receiveTypeList keeps
        // its previous value.
        Utils.makeEventToast(getApplicationContext(), msg, false);
    }


    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.customer_et:
                intent = new Intent(getApplicationContext(), SelectCustomerActivity.class);
                startActivityForResult(intent, CUSTOMER_REQUEST);
                break;
            case R.id.status_et:
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", statusList);
                startActivityForResult(intent, STATUS_REQUEST);
                break;
            case R.id.business_type_et:
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", businessTypeList);
                startActivityForResult(intent, BUSINESS_TYPE_REQUEST);
                break;
            case R.id.receive_type_et:
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", receiveTypeList);
                startActivityForResult(intent, RECEIVE_TYPE_REQUEST);
                break;
            // The dates are copied in here because the date picker fills only the text fields and
            // never the value object.
            case R.id.right:
                activityPassValue.et5 = startDateET.getText().toString();
                activityPassValue.et6 = endDateET.getText().toString();
                intent = new Intent();
                intent.putExtra("activityPassValue", activityPassValue);
                setResult(1, intent);
                finish();
                break;
            // Leaves without setting a result, so the filters being edited are not sent back.
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.clear_ll:
                clearAll();
                break;
        }
    }

    private void clearAll() {
        // Empties the value object as well as the fields; nothing reaches the caller until the
        // user confirms.
        activityPassValue.clearAllValue();
        customerET.setText("");
        receiveTypeET.setText("");
        businessTypeET.setText("");
        statusET.setText("");
        startDateET.setText("");
        endDateET.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without returning data leaves every filter as it was.
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();

        if (requestCode == STATUS_REQUEST) {
            activityPassValue.etId3 = bundle.getString("id");
            activityPassValue.et3 = bundle.getString("name");
            statusET.setText(activityPassValue.et3);
        } else if (requestCode == CUSTOMER_REQUEST) {
            // The customer picker returns "customerId" and "customerName", unlike SelectActivity's
            // "id" and "name".
            activityPassValue.etId = bundle.getString("customerId");
            activityPassValue.et = bundle.getString("customerName");
            customerET.setText(activityPassValue.et);
        } else if (requestCode == RECEIVE_TYPE_REQUEST) {
            activityPassValue.etId2 = bundle.getString("id");
            activityPassValue.et2 = bundle.getString("name");
            receiveTypeET.setText(activityPassValue.et2);
        } else if (requestCode == BUSINESS_TYPE_REQUEST) {
            activityPassValue.etId4 = bundle.getString("id");
            activityPassValue.et4 = bundle.getString("name");
            businessTypeET.setText(activityPassValue.et4);
        }


    }


}
