/*
 * Edits the sales ledger filter set as a form that opens prefilled from the extras
 * SalesLedgerActivity sends. Tapping a field opens a picker activity, and the right title button
 * returns the whole set. Ids are kept in fields and names in the edit texts; each picker result
 * writes both through onActivityResult, keyed by request code. The two dates are typed or picked
 * straight into their edit texts and read only at submission. The back button finishes without a
 * result, which the calling screen sees as a null intent and ignores.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.db.DatabaseManager;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.ui.OrgActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.scm.bean.GoodsUnitModel;

import java.util.ArrayList;
import java.util.HashMap;

public class SalesLedgerQueryActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, android.view.View.OnClickListener {
    /**
     * Result code set on submission; SalesLedgerActivity does not check it and relies only on the
     * returned intent being non-null.
     */
    private static final int RESULT_CODE = 999;
    private EditText statusTextView;
    private EditText productNameTextView;
    private EditText status_gteText;
    private EditText startDateET;
    private EditText endDateET;
    private EditText orgEditText;// 所属销售区域
    private EditText empEditText;//客户经理
    private EditText goodsTypeText;//品类

    /**
     * Request codes telling onActivityResult which picker answered; each must be distinct.
     */
    private static final int STATUS_REQUEST = 100;
    private static final int STATUS_GTE_REQUEST = 200;
    private static final int GOODTYPE_REQUEST = 300;
    private static final int PARTNAME_REQUEST = 400;
    private static final int EMP_REQUEST = 500;
    private static final int ORG_REQUEST = 600;
    /**
     * Selected ids sent back in the result; they change only through picker results or the clear
     * action, never by typing in the fields.
     */
    private String statusId_gte;    //单据状态大于等于
    private String statusId; //单据状态
    private String orgId;    // 组织ID
    private String partRecordId;//物料id
    private String empId;//客户经理id
    private String goodsTypeId;//品类ID
    /**
     * Choice lists handed to SelectActivity: typeList for goods types and itemList for order
     * statuses.
     */
    private ArrayList<HashMap<String, String>> typeList;
    private ArrayList<HashMap<String, String>> itemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ledger_query);
        initView();
    }

    private void initView() {
        ((ImageView) findViewById(R.id.nav_btn_back)).setOnClickListener(this);
        TextView label = (TextView) findViewById(androidx.media.R.id.title);
        label.setText(getString(R.string.select));
        ImageView queryBtn = (ImageView) findViewById(androidx.fragment.R.id.right);
        queryBtn.setVisibility(View.VISIBLE);
        queryBtn.setOnClickListener(this);
        String[] statusItems = getResources().getStringArray(R.array.salesOrderStatus);
        String[] statusValues = getResources().getStringArray(R.array.salesOrderStatus_id);

        itemList = new ArrayList<HashMap<String, String>>();
        // Pairs status ids and names by index; the loop runs over statusValues, so
        // salesOrderStatus must have at least as many entries as salesOrderStatus_id.
        for (int i = 0, size = statusValues.length; i < size; i++) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("id", statusValues[i]);
            item.put("name", statusItems[i]);
            itemList.add(item);
        }

        // Ids are restored from the caller's extras, and the matching names go into the fields
        // below; a missing extra leaves the id null.
        statusId = getIntent().getStringExtra("statusId");// 单据状态
        orgId = getIntent().getStringExtra("orgId");
        partRecordId = getIntent().getStringExtra("partRecordId");//物料id
        empId = getIntent().getStringExtra("empId");
        goodsTypeId = getIntent().getStringExtra("goodsTypeId");
        statusId_gte = getIntent().getStringExtra("statusId_gte");

        startDateET = (EditText) findViewById(R.id.startdate);// 单据开始日期
        startDateET.setText(getIntent().getStringExtra("orderDate_start"));
        endDateET = (EditText) findViewById(R.id.enddate);// 单据结束日期
        endDateET.setText(getIntent().getStringExtra("orderDate_end"));

        orgEditText = (EditText) findViewById(R.id.orgName_et);//组织名称
        orgEditText.setText(getIntent().getStringExtra("orgName"));
        statusTextView = (EditText) findViewById(R.id.status_et);//单据状态
        statusTextView.setText(getIntent().getStringExtra("statusName"));
        empEditText = (EditText) findViewById(R.id.emp_et);//客户经理
        empEditText.setText(getIntent().getStringExtra("empName"));
        status_gteText = (EditText) findViewById(R.id.status_greater_et);//单据状态大于等于
        status_gteText.setText(getIntent().getStringExtra("statusGteName"));
        goodsTypeText = (EditText) findViewById(R.id.type_et);//品类
        goodsTypeText.setText(getIntent().getStringExtra("goodsType"));
        productNameTextView = (EditText) findViewById(R.id.product_name_et);//商品名称
        productNameTextView.setText(getIntent().getStringExtra("productName"));

        statusTextView.setOnClickListener(this);
        orgEditText.setOnClickListener(this);
        empEditText.setOnClickListener(this);
        status_gteText.setOnClickListener(this);
        goodsTypeText.setOnClickListener(this);
        productNameTextView.setOnClickListener(this);
        // Attaches date pickers to the two date fields; a chosen date ends up only in the field's
        // text.
        new DatePickDialogUtil(this, startDateET);
        new DatePickDialogUtil(this, endDateET);
        // Goods types come from the local database rather than from the server.
        typeList = DatabaseManager.getInstance().findGoodsType();   //查询品类
        findViewById(R.id.clear_ll).setOnClickListener(this);
    }

    /**
     * Left empty; this screen sends no request of its own.
     */
    @Override
    public void onSuccess(String requestUrl, Object object) throws Exception {
    }

    @Override
    public void onError(String requestUrl, int statusCode, String desc) {
        if (progressUtils != null)
            progressUtils.cancel();
        if (statusCode == 1085) {
            DialogFactory.newDailogObject(this, desc).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), desc, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击返回按钮退出
            case R.id.nav_btn_back:
                this.finish();
                break;
            case androidx.fragment.R.id.right:// 查询列表

                // Names are read from the visible field text while ids come from fields, so a name
                // and its id match only when both were set by a picker, restored together or
                // cleared together.
                Intent intent = new Intent();
                intent.putExtra("orderDate_start", startDateET.getText().toString());
                intent.putExtra("orderDate_end", endDateET.getText().toString());
                intent.putExtra("statusId", statusId);
                intent.putExtra("orgId", orgId);
                intent.putExtra("partRecordId", partRecordId);
                intent.putExtra("empId", empId);
                intent.putExtra("goodsTypeId", goodsTypeId);
                intent.putExtra("statusId_gte", statusId_gte);
                intent.putExtra("orgName", orgEditText.getText().toString());
                intent.putExtra("productName", productNameTextView.getText().toString());
                intent.putExtra("empName", empEditText.getText().toString());
                intent.putExtra("goodsType", goodsTypeText.getText().toString());
                intent.putExtra("statusGteName", status_gteText.getText().toString());
                intent.putExtra("statusName", statusTextView.getText().toString());
                // The result is set before finish so that it is delivered to the caller.
                this.setResult(RESULT_CODE, intent);
                finish();
                break;
            case R.id.orgName_et:
                intent = new Intent(getApplicationContext(), OrgActivity.class);
                startActivityForResult(intent, ORG_REQUEST);
                break;
            case R.id.status_et:// 单据状态
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                // Both status fields share itemList; only the request code tells which field an
                // answer is for.
                intent.putExtra("list", itemList);
                startActivityForResult(intent, STATUS_REQUEST);
                break;
            case R.id.emp_et:
                intent = new Intent(getApplicationContext(), EmpListActivity.class);
                startActivityForResult(intent, EMP_REQUEST);
                break;
            case R.id.status_greater_et: //单据状态大于等于
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", itemList);
                startActivityForResult(intent, STATUS_GTE_REQUEST);
                break;
            case R.id.type_et: //品类
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", typeList);
                startActivityForResult(intent, GOODTYPE_REQUEST);
                break;
            case R.id.product_name_et: //商品名称
                intent = new Intent(getApplicationContext(), SelectProductActivity.class);
                // The goods type name, not its id, is passed to the product picker, and only when
                // a type is shown.
                if (!Utils.isEmpty(goodsTypeText.getText().toString())) {
                    intent.putExtra("goodsType", goodsTypeText.getText().toString());//品类
                }
                startActivityForResult(intent, PARTNAME_REQUEST);
                break;
            case R.id.clear_ll:
                // Clearing empties every filter, including statusId_gte, which SalesLedgerActivity
                // starts at "10"; nothing is returned until the user submits.
                orgId = "";
                partRecordId = "";
                empId = "";
                statusId = "";
                goodsTypeId = "";
                statusId_gte = "";
                orgEditText.setText("");
                statusTextView.setText("");
                startDateET.setText("");
                endDateET.setText("");
                empEditText.setText("");
                goodsTypeText.setText("");
                productNameTextView.setText("");
                status_gteText.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that returns no intent leaves the current choice in place.
        if (data == null) {
            return;
        }
        if (requestCode == STATUS_REQUEST) {
            Bundle bundle = data.getExtras();
            // Status and goods type pickers answer with the keys "id" and "name"; the organisation
            // and employee pickers below use their own keys.
            statusId = bundle.getString("id");
            statusTextView.setText(bundle.getString("name"));
        } else if (requestCode == STATUS_GTE_REQUEST) {//单据状态大于等于
            Bundle bundle = data.getExtras();
            statusId_gte = bundle.getString("id");
            status_gteText.setText(bundle.getString("name"));
        } else if (requestCode == ORG_REQUEST) {
            Bundle bundle = data.getExtras();
            orgId = bundle.getString("orgId");
            orgEditText.setText(bundle.getString("orgName"));
        } else if (requestCode == EMP_REQUEST) {
            Bundle bundle = data.getExtras();
            empId = bundle.getString("empId");
            empEditText.setText(bundle.getString("empName"));
        } else if (requestCode == GOODTYPE_REQUEST) { //品类
            Bundle bundle = data.getExtras();
            goodsTypeId = bundle.getString("id");
            goodsTypeText.setText(bundle.getString("name"));
        } else if (requestCode == PARTNAME_REQUEST) { //商品名称
            Bundle bundle = data.getExtras();
            // The product picker returns a serializable GoodsUnitModel under "goods", which
            // supplies both the id and the part name shown.
            GoodsUnitModel parent = (GoodsUnitModel) bundle.getSerializable("goods");
            partRecordId = parent.getId();
            productNameTextView.setText(parent.getPartName());
        }

    }

}
