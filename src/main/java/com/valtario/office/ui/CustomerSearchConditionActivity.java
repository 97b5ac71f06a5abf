/*
 * Collects four customer filter values (customer type, area, grade and sales mode) in text fields
 * seeded from the ActivityPassValue passed in the launching intent, and returns them to the
 * caller. Area and sales mode open SelectActivity with a locally built id/name list, and the
 * choice comes back through onActivityResult. Customer type and grade are fetched from the server,
 * and onSuccess passes the parsed list to selectCondition, which shows a picker dialog. The
 * temView field is set on every click and tells the dialog and its item listener which field they
 * fill. submitParam copies the field texts back into the same ActivityPassValue and finishes with
 * it as the result.
 */
package com.valtario.office.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.bean.ActivityPassValue;
import com.valtario.common.bean.DictItem;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Serves as both the click listener for its own views and the listener for its MarketAPI requests.
 */
public class CustomerSearchConditionActivity extends BaseActivity implements View.OnClickListener ,ApiAsyncTask.ApiRequestListener{
    private EditText customerTypeET,areaNamET,customerGradeET,salesTypeET;
    /**
     * Holds id/name maps in the shape SelectActivity receives as its "list" extra; the area list
     * below uses the same shape.
     */
    private ArrayList<HashMap<String, String>> salesTypeList;
    private ArrayList<HashMap<String, String>> areaNameList;
    /**
     * Holds the last clicked view; a server reply arrives later and reads this to know which field
     * asked for it.
     */
    private View temView;
    /**
     * Arrives with the intent and is mutated and returned by submitParam, so earlier choices
     * prefill the fields when the screen is reopened.
     */
    private ActivityPassValue activityPassValue;

    /**
     * These request codes tell onActivityResult which field a SelectActivity result belongs to.
     */
    static final int AREA_REQUESTCODE = 700;
    static final int SALES_TYPE_REQUESTCODE = 800;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_query_activity);
        initView();
    }

    private void initView() {
        activityPassValue = (ActivityPassValue) getIntent().getSerializableExtra("activityPassValue");
        ((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.screening_customer));
        customerTypeET = ((EditText) findViewById(R.id.customerType_et));
        // Each field starts with the matching value from the passed object: customer type from et,
        // area from et2, grade from et4 and sales mode from et3.
        customerTypeET.setText(activityPassValue.et);
        areaNamET = ((EditText) findViewById(R.id.areaName_et));
        areaNamET.setText(activityPassValue.et2);
        customerGradeET = ((EditText) findViewById(R.id.customerGrade_et));
        customerGradeET.setText(activityPassValue.et4);
        salesTypeET = ((EditText) findViewById(R.id.sales_mode_et));
        salesTypeET.setOnClickListener(this);
        salesTypeET.setText(activityPassValue.et3);

        findViewById(R.id.clear_btn).setOnClickListener(this);
        customerTypeET.setOnClickListener(this);
        areaNamET.setOnClickListener(this);
        customerGradeET.setOnClickListener(this);
        ImageView submitBtn = (ImageView) findViewById(R.id.right);
        submitBtn.setVisibility(View.VISIBLE);
        submitBtn.setOnClickListener(this);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);

        ///////////////区域数组 id,name////////////////////////
        areaNameList = new ArrayList<HashMap<String, String>>();
        // The area table is queried only if it exists; otherwise areaNameList stays empty and the
        // area picker gets an empty list.
        if (DatabaseManager.getInstance().tableIsExist("RegionArea_tab")) {
            List<String> receiveAreas = DatabaseManager.getInstance().findAllReceiveArea();
            for (String str : receiveAreas) {
                HashMap<String, String> map = new HashMap<String, String>();
                // Only area strings are stored, so the same string serves as both id and name.
                map.put("id", str);
                map.put("name", str);
                areaNameList.add(map);
            }
        }

        String[] name = getResources().getStringArray(R.array.salesType);
        String[] id = getResources().getStringArray(R.array.salesType_id);
        salesTypeList = new ArrayList<HashMap<String, String>>();
        // The two resource arrays are paired by index and the loop runs over the id array's
        // length, so the name array needs at least that many entries.
        int len = id.length;
        for (int i = 0; i < len; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", id[i]);
            map.put("name", name[i]);
            salesTypeList.add(map);
        }

        // Created here because onClick shows it before each server request.
        progressUtils = new ProgressUtils(this);
    }

    /**
     * Builds a one-shot dialog listing dicItemList; the header text and the property shown
     * (getText for customer type, getItemName otherwise) are chosen by the id of temView.
     */
    private void selectCondition(final List<DictItem> dicItemList) {
        final Dialog selectCondition = new Dialog(CustomerSearchConditionActivity.this,R.style.dialog);
        selectCondition.setContentView(R.layout.show_pop_list_item_text);
        selectCondition.setCanceledOnTouchOutside(true);
        try {
            ListView customerTypeLV = (ListView) selectCondition.findViewById(R.id.list_lv);
            if(temView.getId()==R.id.customerType_et){
                TextView text = (TextView) selectCondition.findViewById(R.id.list_tv);
                text.setText(getString(R.string.customer_type));
            }else if(temView.getId()==R.id.customerGrade_et){
                ((TextView)selectCondition.findViewById(R.id.list_tv)).setText(getString(R.string.customer_grade));
            }else if(temView.getId()==R.id.sales_mode_et){
                ((TextView)selectCondition.findViewById(R.id.list_tv)).setText(getString(R.string.sales_mode));
            }
            // Built in the same order as dicItemList, so a row's position indexes straight back
            // into dicItemList in the item listener.
            List<String> list = new ArrayList<>();
            //客户类型显示 text，其余显示 itemName
            if (temView.getId() == R.id.customerType_et) {
                for (DictItem d : dicItemList) {
                    list.add(d.getText());
                }
            }else {
                for (DictItem d : dicItemList) {
                    list.add(d.getItemName());
                }
            }

            ArrayAdapter<String> customerTypeAdapter = new ArrayAdapter<String>(this, R.layout.product_filter_value_activity, list);

            customerTypeLV.setAdapter(customerTypeAdapter);

             customerTypeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectCondition.dismiss();
                    // The selected item writes the same property that was displayed into the field
                    // that opened the dialog.
                    DictItem dictItem = dicItemList.get(position);
                    if (temView.getId() == R.id.customerType_et) {
                        customerTypeET.setText(dictItem.getText());
                    } else if (temView.getId() == R.id.customerGrade_et) {
                        customerGradeET.setText(dictItem.getItemName());
                    }else if (temView.getId() == R.id.sales_mode_et) {
                        salesTypeET.setText(dictItem.getItemName());
                    }

                }
            });
        } catch (Exception e) {
            // Setup errors are only logged; the dialog is still shown below, possibly without its
            // list.
            e.printStackTrace();
        }
        selectCondition.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AREA_REQUESTCODE) {
            // A null data intent means no choice came back, so the area field keeps its text.
            if(data==null){
                return;
            }
            Bundle extras = data.getExtras();
            areaNamET.setText(extras.getString("name"));
        }
        if (requestCode == SALES_TYPE_REQUESTCODE) {
            if(data==null){
                return;
            }
            Bundle extras = data.getExtras();
            salesTypeET.setText(extras.getString("name"));
            // Only sales mode keeps the chosen id, in etId3; the area result keeps just the name.
            activityPassValue.etId3 = extras.getString("id");
        }
    }


    @Override
    public void onClick(View view) {
        // Recorded before dispatch so the server reply handled in onSuccess can tell which field
        // triggered the request.
        temView = view;
        switch (view.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:
                submitParam();
                break;
            case R.id.clear_btn:
                clearSearchValue();
                break;
            case R.id.areaName_et:
                Intent intent2 = new Intent(getApplicationContext(),
                        SelectActivity.class);
                intent2.putExtra("list", areaNameList);
                startActivityForResult(intent2, AREA_REQUESTCODE);
                break;
            case R.id.sales_mode_et:
                Intent intent3 = new Intent(getApplicationContext(),
                        SelectActivity.class);
                intent3.putExtra("list", salesTypeList);
                startActivityForResult(intent3, SALES_TYPE_REQUESTCODE);
                break;
            case R.id.customerType_et:
                // The progress indicator is shown only if not already running; onSuccess or
                // onError cancels it.
                if (!progressUtils.isRunning()) {
                    progressUtils.show();
                }
                // onSuccess dispatches on this exact path string, so the two must stay identical.
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/billType/CUSTOMER/find");

                break;
            case R.id.customerGrade_et:
                if (!progressUtils.isRunning()) {
                    progressUtils.show();
                }
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/dict/CUSTOMER_LEVEL/detail");

                break;

        }
    }

    /**
     * 把选择的过滤参数返回给调用页面
     */
    private void submitParam() {
        Intent intent = new Intent();
        // All four field texts are written back, including values typed or cleared by hand, before
        // the object is returned.
        activityPassValue.et = customerTypeET.getText().toString();
        activityPassValue.et2 = areaNamET.getText().toString();
        activityPassValue.et3 = salesTypeET.getText().toString();
        activityPassValue.et4 = customerGradeET.getText().toString();
        intent.putExtra("activityPassValue",activityPassValue);
        // The caller receives the updated object under "activityPassValue" with result code 110.
        setResult(110, intent);
        finish();
    }

    private void clearSearchValue() {
        // Resets the passed object as well as the visible fields; the screen stays open until
        // submit or back.
        activityPassValue.clearAllValue();
        customerTypeET.setText(""); areaNamET.setText("");
        customerGradeET.setText("");
        salesTypeET.setText("");

    }

    @Override
    public void onSuccess(String requestUrl, Object result) throws JSONException, Exception {
        // The progress indicator is cancelled first, so it clears even when the reply is empty or
        // fails to parse.
        if (progressUtils != null && progressUtils.isRunning()) {
            progressUtils.cancel();
        }

            try {
                if(requestUrl.equals("/eidpws/system/billType/CUSTOMER/find")){
                    List<DictItem> beanList =FastJsonUtils.getBeanList(result.toString(), DictItem.class);
                    // A null or empty list shows a toast naming what is missing, and no dialog
                    // opens.
                    if (beanList == null || beanList.size() == 0) {
                        Utils.makeEventToast(getApplicationContext(),getString(R.string.no_customer_type),true);
                        return;
                    }
                    selectCondition(beanList);
                }else if(requestUrl.equals("/eidpws/system/dict/CUSTOMER_LEVEL/detail")){
                    List<DictItem> beanList =FastJsonUtils.getBeanList(result.toString(), DictItem.class);
                    if (beanList == null || beanList.size() == 0) {
                        Utils.makeEventToast(getApplicationContext(),getString(R.string.no_customer_grade),true);
                        return;
                    }
                    selectCondition(beanList);
                }
            } catch (Exception e) {
                // Parse errors are only logged, so the user sees neither a dialog nor a message.
                e.printStackTrace();

            }
    }

    @Override
    public void onError(String requestUrl, int errorCode, String errorMsg) {
        if (progressUtils != null && progressUtils.isRunning()) {
            progressUtils.cancel();
        }
        // Any request error is shown to the user as the server's message in a toast.
        Utils.makeEventToast(getApplicationContext(), errorMsg, false);
    }
}
