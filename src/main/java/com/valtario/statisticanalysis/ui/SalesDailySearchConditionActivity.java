/*
 * Lets the user edit the filter set for a daily sales report and hand it back to the screen that
 * opened it. The caller's ActivityPassValue arrives as an intent extra: its display texts (et to
 * et10) prefill the fields, while picker screens started for result write the matching ids (etId
 * fields) and field texts in onActivityResult. Customer types load through an asynchronous web
 * request started in initView and land in onSuccess; sales types are built from two parallel
 * string arrays. Confirming copies every field text back into the same object and returns it with
 * result code 110, while clearing empties the fields and resets the date type to the audit-time
 * option.
 */
package com.valtario.statisticanalysis.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.ui.SelectCustomerActivity;
import com.valtario.common.ui.SelectOrgsActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.ui.SelectProductActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 销售日报筛选条件
 */
public class SalesDailySearchConditionActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {

    private EditText productTypeET; // 产品分类
    private EditText productNameET; // 产品名称
    private EditText partmentNameET; // 部门名称
    private EditText staffNameET;// 员工名称
    private EditText dateTypeET;// 日期类型
    private EditText startDateET;// 开始日期
    private EditText endTimeET; // 结束日期
    private EditText customerTypeET; // 客户类型
    private EditText salesModeET; //销售类型
    private EditText customerET; // 客户

    private ArrayList<HashMap<String, String>> goodsTypeList; // 产品分类列表
    private ArrayList<HashMap<String, String>> customerTypes; // 客户类型集合
    private ArrayList<HashMap<String, String>> salesTypes; // 销售类型集合
    /**
     * Rows found for the logged-in employee; the dialog's product-type branch reads index 0 as the
     * id and index 1 as the display name.
     */
    private ArrayList<String[]> productTypeList;
    /**
     * The view that opened the selection dialog; selectCondition and its item listener branch on
     * its id, so it must be set before selectCondition is called.
     */
    private View temView;
    /**
     * Mutated in place by every pick and by submitParam, then returned whole, so ids chosen here
     * travel back together with the texts.
     */
    private ActivityPassValue activityPassValue; // 传递过来的查询条件
    /**
     * Previous product-type selection as returned by SelectActivity, passed back to it on the next
     * product-type pick.
     */
    private HashMap<String, String> selectHp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_daily_activity);
        initView();
    }

    private void initView() {
        // The caller must supply this extra: every field below is prefilled from it and every pick
        // writes into it.
        activityPassValue = (ActivityPassValue) getIntent().getSerializableExtra("activityPassValue");
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.select));
        productTypeET = (EditText) findViewById(R.id.product_type_et); // 产品分类
        productTypeET.setOnClickListener(this);
        productTypeET.setText(activityPassValue.et);
        productNameET = (EditText) findViewById(R.id.product_name_et); // 产品名称
        productNameET.setOnClickListener(this);
        productNameET.setText(activityPassValue.et2);
        partmentNameET = (EditText) findViewById(R.id.partment_name_et); // 部门名称
        partmentNameET.setOnClickListener(this);
        partmentNameET.setText(activityPassValue.et3);
        staffNameET = (EditText) findViewById(R.id.staff_name_et);// 员工名称
        staffNameET.setOnClickListener(this);
        staffNameET.setText(activityPassValue.et4);
        dateTypeET = (EditText) findViewById(R.id.date_type_et);// 日期类型
        dateTypeET.setOnClickListener(this);
        dateTypeET.setText(activityPassValue.et5);
        startDateET = (EditText) findViewById(R.id.start_date_et);// 开始日期
        // Start and end dates get no click listener here; only the date helper is given each
        // field, and the helper instance is not kept.
        new DatePickDialogUtil(this, startDateET);
        startDateET.setText(activityPassValue.et6);
        endTimeET = (EditText) findViewById(R.id.end_time_et);// 结束日期
        new DatePickDialogUtil(this, endTimeET);
        endTimeET.setText(activityPassValue.et7);
        customerTypeET = (EditText) findViewById(R.id.customer_type_et); // 客户类型
        customerTypeET.setText(activityPassValue.et8);
        customerTypeET.setOnClickListener(this);
        salesModeET = (EditText) findViewById(R.id.sales_mode_et); // 销售类型
        salesModeET.setText(activityPassValue.et9);
        salesModeET.setOnClickListener(this);
        customerET = (EditText) findViewById(R.id.customerName_et);// 客户
        customerET.setText(activityPassValue.et10);
        customerET.setOnClickListener(this);
        goodsTypeList = DatabaseManager.getInstance().findGoodsType();
        // Looked up by the logged-in employee id from preferences, with an empty string when none
        // is stored.
        productTypeList = DatabaseManager.getInstance().findGoodsTypeByLoginEmp(new String[] { sp.getString("empId", "") });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.clear_btn).setOnClickListener(this);
        // Asynchronous; customerTypes stays null until onSuccess runs, so tapping customer type
        // before then hands SelectActivity a null list.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/billType/CUSTOMER/find");
        String[] salesType = getResources().getStringArray(R.array.salesType);
        String[] salesTypeId = getResources().getStringArray(R.array.salesType_id);
        salesTypes = new ArrayList<>();
        // Pairs the i-th id with the i-th name, bounded by the id array, so the name array must be
        // at least as long; for example ids {a, b} and names {x, y} give maps {id=a, name=x} and
        // {id=b, name=y}.
        for (int i = 0, length = salesTypeId.length; i < length; i++) {
            HashMap<String, String> hp = new HashMap<>();
            hp.put("id", salesTypeId[i]);
            hp.put("name", salesType[i]);
            salesTypes.add(hp);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without returning an intent leaves the filter untouched.
        if (null != data) {
            // Only the employee and department branches require result code 0; the other branches
            // accept any result code as long as data is present.
            if (resultCode == 0 && requestCode == 200) { // 返回员工信息
                Bundle bundle = data.getExtras();
                activityPassValue.etId4 = bundle.getString("empId");
                staffNameET.setText(bundle.getString("empName"));
            } else if (resultCode == 0 && requestCode == 100) { // 返回部门信息
                Bundle bundle = data.getExtras();
                // Ids and names are joined with a trailing comma that is cut afterwards: orgs (id
                // 1, "Sales") and (id 2, "Ops") give "1,2" and "Sales,Ops".
                StringBuffer orgIds = new StringBuffer();
                StringBuffer orgNames = new StringBuffer();
                ArrayList<HashMap<String, String>> orgs = (ArrayList<HashMap<String, String>>) bundle.getSerializable("orgs");
                int size = orgs.size();
                for (int i = 0; i < size; i++) {
                    orgNames.append(orgs.get(i).get("orgName"));
                    orgNames.append(",");
                    orgIds.append(orgs.get(i).get("orgId"));
                    orgIds.append(",");
                }
                String orgId1 = orgIds.toString();
                String partmentName1 = orgNames.toString();
                // An empty org list leaves empty strings, and this check keeps substring from
                // running on them with a negative end index.
                if (!TextUtils.isEmpty(orgId1)) {
                    orgId1 = orgId1.substring(0, orgId1.length() - 1);
                }
                if (!TextUtils.isEmpty(partmentName1)) {
                    partmentName1 = partmentName1.substring(0, partmentName1.length() - 1);
                }
                activityPassValue.etId3 = orgId1;
                partmentNameET.setText(partmentName1);
            } else if (requestCode == 600) { // 返回产品信息
                Bundle bundle = data.getExtras();
                GoodsUnitModel unitModel = (GoodsUnitModel) bundle.getSerializable("goods");
                // The product filter keeps the goods id, while the field shows the part name.
                activityPassValue.etId2 = unitModel.getId();
                productNameET.setText(unitModel.getPartName());
            } else if (requestCode == 800) { // 返回客户类型
                Bundle bundle = data.getExtras();
                activityPassValue.etId6 = bundle.getString("id");
                customerTypeET.setText(bundle.getString("name"));
            } else if (requestCode == 900) { // 返回销售类型
                Bundle bundle = data.getExtras();
                activityPassValue.etId7 = bundle.getString("id");
                salesModeET.setText(bundle.getString("name"));
            } else if (requestCode == 300) { // 返回产品分类
                Bundle bundle = data.getExtras();
                activityPassValue.etId = bundle.getString("id");
                productTypeET.setText(bundle.getString("name"));
                // Kept so the next product-type pick can hand the same selection back to
                // SelectActivity.
                selectHp = (HashMap<String, String>) bundle.getSerializable("selectHp");
            } else if (requestCode == 999) { // 返回客户信息
                Bundle bundle = data.getExtras();
                activityPassValue.etId10 = bundle.getString("customerId");
                customerET.setText(bundle.getString("customerName"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The request codes used below (100, 200, 300, 600, 800, 900, 999) must stay in step with
        // the branches in onActivityResult.
        switch (v.getId()) {
            case R.id.nav_btn_back: // 点击返回按钮
                finish();
                break;
            case R.id.right: // 点击确定
                submitParam();
                break;
            case R.id.product_type_et: // 产品分类
                Intent intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", goodsTypeList);
                // Hands back the previous product-type selection; this is null until a
                // product-type pick has returned, and again after clear.
                intent.putExtra("selectHp", selectHp);
                intent.putExtra("multiSelect", true);
                startActivityForResult(intent, 300);
                break;
            case R.id.product_name_et: // 产品名称
                intent = new Intent(getApplicationContext(), SelectProductActivity.class);
                // Hands the currently chosen product-type id to the product picker; it is whatever
                // the last product-type pick or the caller left in etId.
                intent.putExtra("goodsType", activityPassValue.etId);
                startActivityForResult(intent, 600);
                break;
            case R.id.partment_name_et: // 部门
                startActivityForResult(new Intent(getApplicationContext(), SelectOrgsActivity.class), 100);
                break;
            case R.id.staff_name_et: // 选择业务员
                startActivityForResult(new Intent(getApplicationContext(), EmpListActivity.class), 200);
                break;
            case R.id.date_type_et:// 日期类型
                // Recorded first because selectCondition picks the dialog title and the item
                // handling from this view's id.
                temView = v;
                selectCondition(getResources().getStringArray(R.array.date_type_array));
                break;
            case R.id.customer_type_et: // 客户类型
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", customerTypes);
                startActivityForResult(intent, 800);
                break;
            case R.id.sales_mode_et: // 销售类型
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", salesTypes);
                startActivityForResult(intent, 900);
                break;
            case R.id.customerName_et: // 客户
                startActivityForResult(new Intent(getApplicationContext(), SelectCustomerActivity.class), 999);
                break;
            case R.id.clear_btn: // 清空
                clearSearchValue();
                break;
            default:
                break;
        }
    }

    // 选择筛选条件
    private void selectCondition(final String[] selList) {
        final Dialog genderDialog = new Dialog(this, R.style.dialog);
        genderDialog.setContentView(R.layout.show_pop_list_item_text);
        genderDialog.setCanceledOnTouchOutside(true);
        // Any failure while building the list is only printed; the dialog is still shown
        // afterwards, possibly without items.
        try {
            ListView lv = (ListView) genderDialog.findViewById(R.id.list_lv);
            // The title follows the view that opened the dialog; other ids keep the layout's
            // default title.
            if (temView.getId() == R.id.date_type_et) {

                TextView listTV = (TextView) genderDialog.findViewById(R.id.list_tv);
                listTV.setText(getString(R.string.date_type));
            } else if (temView.getId() == R.id.product_type_et) {
                TextView listTV = (TextView) genderDialog.findViewById(R.id.list_tv);
                listTV.setText(getString(R.string.product_type));
            }
            lv.setAdapter(new ArrayAdapter<String>(this, R.layout.product_filter_value_activity, selList));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The dialog closes before the pick is applied, whichever row was tapped.
                    genderDialog.dismiss();
                    if (temView.getId() == R.id.date_type_et) {
                        // Row 0 maps to orderDate and row 1 to checkTime; any later row updates
                        // the text but leaves the previous etId5 in place.
                        if (position == 0) {
                            activityPassValue.etId5 = "orderDate";
                        } else if (position == 1) {
                            activityPassValue.etId5 = "checkTime";
                        }
                        // Written here as well as in submitParam, so the chosen text is already in
                        // the shared object even if the user leaves with back.
                        activityPassValue.et5 = selList[position];
                        dateTypeET.setText(selList[position]);
                    } else if (temView.getId() == R.id.product_type_et) {
                        // Uses the tapped position to index productTypeList, so that list must be
                        // in the same order as the strings shown in the dialog.
                        activityPassValue.etId = productTypeList.get(position)[0];
                        productTypeET.setText(productTypeList.get(position)[1]);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        genderDialog.show();
    }

    /**
     * Ids were already written by each pick; this step only copies the visible texts so the caller
     * can redisplay them next time.
     */
    private void submitParam() {
        Intent intent = new Intent();
        activityPassValue.et = productTypeET.getText().toString(); // 产品分类
        activityPassValue.et2 = productNameET.getText().toString(); // 产品
        activityPassValue.et3 = partmentNameET.getText().toString(); // 部门
        activityPassValue.et4 = staffNameET.getText().toString(); // 员工
        activityPassValue.et5 = dateTypeET.getText().toString(); // 日期类型
        activityPassValue.et6 = startDateET.getText().toString(); // 开始日期
        activityPassValue.et7 = endTimeET.getText().toString(); // 结束日期
        activityPassValue.et8 = customerTypeET.getText().toString(); // 客户类型
        activityPassValue.et9 = salesModeET.getText().toString(); // 销售类型
        activityPassValue.et10 = customerET.getText().toString(); // 客户
        intent.putExtra("activityPassValue", activityPassValue);
        // Result code 110 marks a confirmed filter; finishing via back returns no such result.
        setResult(110, intent);
        finish();
    }

    private void clearSearchValue() {
        productTypeET.setText("");
        productNameET.setText("");
        partmentNameET.setText("");
        staffNameET.setText("");
        dateTypeET.setText("");
        startDateET.setText("");
        endTimeET.setText("");
        customerTypeET.setText("");
        salesModeET.setText("");
        customerET.setText("");
        // Runs after the fields are emptied so the shared object and the screen both end up blank
        // before the defaults below.
        activityPassValue.clearAllValue();
        // Dropped so the next product-type pick starts with no earlier selection.
        selectHp = null;
        // Set after clearAllValue so, whatever that call resets, a cleared filter still ends up
        // with the audit-time date type and its matching label.
        activityPassValue.etId5 = "checkTime";
        dateTypeET.setText(getString(R.string.date_audit));
    }

    @Override
    public void onSuccess(String url, Object json) throws JSONException, Exception {
        // Responses for any other URL are ignored.
        if (url.equals("/eidpws/system/billType/CUSTOMER/find")) {
            List<DictItem> list = FastJsonUtils.getBeanList(json.toString(), DictItem.class);
            ArrayList<HashMap<String, String>> dictList = new ArrayList<>();
            // A null parse result still yields an empty list, so customerTypes becomes non-null
            // after any successful response.
            if (list != null) {
                for (DictItem item : list) {
                    HashMap<String, String> hp = new HashMap<>();
                    hp.put("id", item.getId());
                    hp.put("name", item.getText());
                    dictList.add(hp);
                }
            }
            customerTypes = dictList;
        }
    }

    /**
     * A failed customer-type request leaves customerTypes as it was, null if no earlier response
     * succeeded.
     */
    @Override
    public void onError(String url, int statusCode, String error) {

    }
}
