/*
 * Shows one purchase order for goods receipt and lets the user receive all of it, receive part of
 * it, or cancel the receipt. The order comes in as an Intent extra, and its part list is loaded
 * from the server. Each server reply arrives in onSuccess, which picks its handling by the base
 * path that was passed to MarketAPI. A successful receive or cancel sets result code 1 and closes
 * the screen. Editing a row opens a child screen, and the edited part it returns replaces that row
 * in goodsList.
 */
package com.valtario.scm.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.PurchaseOrderPartListAdapter;
import com.valtario.scm.bean.PurchaseOrder;
import com.valtario.scm.bean.PurchaseOrderPart;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采购入库详情界面
 *
 */
public class PurchaseInDetailActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    /**
     * Request code for the part-editing screens; onActivityResult also expects the child to return
     * this same value as its result code.
     */
    private static final int ADD_REQUEST = 100;

    /**
     * Values for the order field, recording which GET action on the shared purchaseOrder base path
     * is in flight.
     */
    private static final int ALL_RECEIVE = 1;
    private static final int CANCELIN = 2;

    /**
     * Order passed in by the caller; partReceive and allReceive write remark, arrive date and
     * parts back into it before sending.
     */
    private PurchaseOrder purchaseOrder;
    /**
     * Rows of the order, replaced by the server list once it loads; edited rows are written back
     * by position.
     */
    private ArrayList<PurchaseOrderPart> goodsList;
    private SubListView listView;
    private PurchaseOrderPartListAdapter adapter;
    private TextView priceSumTv;
    private EditText remarkET, arriveDateET;
    /**
     * Last requested action (ALL_RECEIVE or CANCELIN); 0 until one is chosen, in which case
     * replies on the purchaseOrder base path are ignored.
     */
    private int order = 0;
    /**
     * Index of the row last tapped, used by onActivityResult to know which row to replace; -1
     * until a row is tapped.
     */
    private int pos = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchasein_detail_activity);
        // Must be set before initView, which reads it without a null check.
        this.purchaseOrder = (PurchaseOrder) getIntent().getSerializableExtra("purchaseOrder");

        initView();

    }

    /**
     * 初始化View
     */
    private void initView() {

        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(purchaseOrder.getId());
        ((TextView) findViewById(R.id.warehouse_tv)).setText(purchaseOrder.getWarehouseName());
        ((TextView) findViewById(R.id.customer_tv)).setText(purchaseOrder.getVendorName());
        ((TextView) findViewById(R.id.orderDate_tv)).setText(Utils.getDate(purchaseOrder.getOrderDate(), "yyyy-MM-dd"));
        ((TextView) findViewById(R.id.status_tv)).setText(purchaseOrder.getStatusName());
        // Remark and arrive date start from the order and are read back when receiving, so user
        // edits go to the server.
        remarkET = (EditText) findViewById(R.id.remark_et);
        remarkET.setText(purchaseOrder.getRemark());

        arriveDateET = (EditText) findViewById(R.id.delivery_time_et);
        arriveDateET.setText(Utils.getDate(purchaseOrder.getArriveDate(), "yyyy-MM-dd"));
        // Attaches a date picker to the arrive date field so taps on it fill in a date.
        new DatePickDialogUtil(this, arriveDateET);

        //驳回原因
        TextView rejectReason_tv = (TextView) findViewById(R.id.rejectReason_tv);
        // Status "12" shows the reject reason, taken from udf3; any other status hides both the
        // reason row and its divider.
        if ("12".equals(purchaseOrder.getStatusId())) {
            findViewById(R.id.rejectReason_line).setVisibility(View.VISIBLE);
            findViewById(R.id.rejectReason_rl).setVisibility(View.VISIBLE);
            rejectReason_tv.setText(purchaseOrder.getUdf3());
        } else {
            findViewById(R.id.rejectReason_rl).setVisibility(View.GONE);
            findViewById(R.id.rejectReason_line).setVisibility(View.GONE);
        }

        priceSumTv = (TextView) findViewById(R.id.sumprice_tv);

     /*
     * 商品列表
     */

        goodsList = new ArrayList<>();
        listView = (SubListView) findViewById(R.id.list);
        // The progress indicator is closed in onSuccess or onError when the part list reply comes
        // back.
        progressUtils.show();
        // Only the base path is matched in onSuccess, so the id and "/find" suffix stay out of
        // that comparison.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/purchaseOrderPart/", purchaseOrder.getId() + "/find");

        // Statuses "20" and "45" enable the operation menu and its receive-all and receive-part
        // actions; other statuses leave them without listeners.
        if ("20".equals(purchaseOrder.getStatusId()) || "45".equals(purchaseOrder.getStatusId())) {

            ImageView titile_iv = (ImageView) findViewById(R.id.right);
            titile_iv.setImageResource(R.drawable.oprea_btn_sel);
            titile_iv.setOnClickListener(this);
            titile_iv.setVisibility(View.VISIBLE);

            findViewById(R.id.allReceive_tv).setOnClickListener(this);
            findViewById(R.id.partReceive_tv).setOnClickListener(this);

        } else if ("45".equals(purchaseOrder.getStatusId()) || "80".equals(purchaseOrder.getStatusId())) {
            // Reached only when the status is neither "20" nor "45", so here it shows the cancel
            // button for status "80".
            findViewById(R.id.cancel_btn).setVisibility(View.VISIBLE);
        }

        // The listener is always attached; whether the button can be tapped depends on its
        // visibility.
        findViewById(R.id.cancel_btn).setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.allReceive_tv:
                // The operation panel is hidden before the confirmation, so it is closed whatever
                // the user answers.
                findViewById(R.id.ll).setVisibility(View.GONE);
                Dialog dialog3 = new PromptDialog.Builder(this)
                        .setTitle(getString(R.string.prompt))
                        .setMessage(getString(R.string.sure_allReceive))
                        .setPositiveButton(getString(R.string.sure),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Runs only after the user confirms; cancelling leaves the
                                        // order untouched.
                                        allReceive();
                                    }

                                })
                        .setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }


                                }).create();
                dialog3.show();
                break;
            case R.id.partReceive_tv:
                findViewById(R.id.ll).setVisibility(View.GONE);
                partReceive();
                break;
            case R.id.right:
                // The right button toggles the operation panel between GONE and VISIBLE; an
                // INVISIBLE panel is left as is.
                if (findViewById(R.id.ll).getVisibility() == View.GONE) {
                    findViewById(R.id.ll).setVisibility(View.VISIBLE);
                } else if (findViewById(R.id.ll).getVisibility() == View.VISIBLE) {

                    findViewById(R.id.ll).setVisibility(View.GONE);
                }
                break;
            case R.id.cancel_btn:
                cancelIn();
                break;
        }
    }

    /**
     * 部分收货
     */
    private void partReceive() {
        // Collects only rows with a receive quantity above zero, so a row with "0" or no quantity
        // is left out of the request. If no row qualifies, an empty part list is still sent.
        ArrayList<PurchaseOrderPart> list = new ArrayList<>();
        for (PurchaseOrderPart part : goodsList
                ) {
            if (part.getThisReceiveQty() != null && Utils.getDouble(part.getThisReceiveQty()) > 0) {
                list.add(part);
            }
        }


        // Overwrites the order's parts with the filtered list, so the posted JSON carries only the
        // rows being received now.
        purchaseOrder.setPurchaseOrderParts(list);
        purchaseOrder.setRemark(remarkET.getText().toString());
        purchaseOrder.setArriveDate(Utils.getDate(arriveDateET.getText().toString()));

        // Uses a new progress indicator, which onSuccess or onError then cancels.
        progressUtils=new ProgressUtils(this);
        progressUtils.show();
        // The reply is matched on the full saveReceiveInfo path, so this request does not use the
        // order field.
        MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(purchaseOrder), "/eidpws/scm/purchaseOrder/saveReceiveInfo");
    }

    /**
     * 全部收货进行的确认操作
     */
    private void allReceive() {

        progressUtils.show();
        // Set before the request so onSuccess treats the reply on the shared purchaseOrder path as
        // a receive-all result.
        order = ALL_RECEIVE;
        purchaseOrder.setRemark(remarkET.getText().toString());
        purchaseOrder.setArriveDate(Utils.getDate(arriveDateET.getText().toString()));
        // Only the order id goes to the server here, as a GET to id + "/in".
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/purchaseOrder/", purchaseOrder.getId() + "/in");
    }

    /**
     * 取消入库进行的操作
     */
    private void cancelIn() {

        Dialog dialog3 = new PromptDialog.Builder(this)
                .setTitle(getString(R.string.prompt))
                .setMessage(getString(R.string.sure_cancelIn))
                .setPositiveButton(getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                progressUtils.show();
                                // Marks the pending action so the reply on the purchaseOrder base
                                // path is handled; both actions share that handling.
                                order = CANCELIN;
                                MarketAPI.getRequest(getApplicationContext(), PurchaseInDetailActivity.this, "/eidpws/scm/purchaseOrder/", purchaseOrder.getId() + "/cancelIn");
                            }

                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        dialog3.show();
    }

    /**
     * Sums unit value times planned quantity over all rows, for example 2.5 × 4 plus 3 × 2 gives
     * 16.0, shown after the total label.
     */
    private void getPriceSum() {
        Double money = 0.0;
        for (PurchaseOrderPart part : goodsList
                ) {
            // The product is turned into a double with Utils.getDouble before adding, so the sum
            // is a Double; the planned quantity is used, not the quantity received this time.
            money += Utils.getDouble(part.getUnitValue().multiply(part.getQtyPlan()));
        }
        priceSumTv.setText(getString(R.string.total_money) + money);
    }

    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
        // Every reply first closes the progress indicator, whichever request it answers.
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/scm/purchaseOrder/".equals(url)) {
            if (order == ALL_RECEIVE || order == CANCELIN) { //全部收货、取消入库

                JSONObject jsonObject = new JSONObject(result.toString());
                Utils.makeEventToast(getApplicationContext(), jsonObject.get("msg").toString(), false);
                // The server message is always toasted; only a true status sets result 1 and
                // closes the screen, otherwise the user stays to retry.
                if (jsonObject.getBoolean("status")) {
                    setResult(1, new Intent());
                    finish();
                }

            }


        } else if ("/eidpws/scm/purchaseOrderPart/".equals(url)) { //获取订单商品列表
            // Replaces the empty placeholder list with the server rows; the adapter, total and
            // click handling all use this new list.
            goodsList = (ArrayList<PurchaseOrderPart>) FastJsonUtils.getBeanList(result.toString(), PurchaseOrderPart.class);

            findViewById(R.id.goods_rl).setVisibility(View.VISIBLE);
            adapter = new PurchaseOrderPartListAdapter(getApplicationContext(), goodsList, "in");
            listView.setAdapter(adapter);

            getPriceSum();
            // Rows can be edited only for statuses "20" and "45", the same ones that enable the
            // receive actions.
            if ("20".equals(purchaseOrder.getStatusId()) || "45".equals(purchaseOrder.getStatusId())) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {
                        // Saved so the edited part returned later goes back into this row.
                        pos=position;
                        // Goods with serial numbers enabled ("Y") open the scanning screen; all
                        // others open the manual quantity screen.
                        if ("Y".equals(goodsList.get(position).getGoods().getEnableSn()
                        ))
                        {
                            Intent intent = new Intent(getApplicationContext(), ScanPurchaseInPartActivity.class);
                            intent.putExtra("purchaseOrderPart", goodsList.get(position));
                            startActivityForResult(intent,ADD_REQUEST);
                        }else
                        {
                            Intent intent = new Intent(getApplicationContext(), AddPurchaseInPartActivity.class);
                            intent.putExtra("purchaseOrderPart", goodsList.get(position));
                            startActivityForResult(intent,ADD_REQUEST);

                        }

                    }


                });
            }
        }else if ("/eidpws/scm/purchaseOrder/saveReceiveInfo".equals(url)||"/eidpws/scm/purchaseOrder/saveInAll".equals(url)) {

            // Handles replies from the saveReceiveInfo and saveInAll paths in the same way: toast
            // the message, and close with result 1 on success.
            JSONObject jsonObject = new JSONObject(result.toString());
            Utils.makeEventToast(getApplicationContext(), jsonObject.getString("msg"), false);
            if (jsonObject.getBoolean("status")) {
                setResult(1, new Intent());
                finish();
            }
        }

    }

    @Override
    public void onError(String url, int statusCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Shows the raw error text; the screen stays open and nothing is changed.
        Utils.makeEventToast(getApplicationContext(), error, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only applies when the child returned result code 100 with data; a back press or any
        // other result leaves the row unchanged.
        if (requestCode==ADD_REQUEST&&resultCode==ADD_REQUEST&&data!=null){
            PurchaseOrderPart part = (PurchaseOrderPart) data.getSerializableExtra("purchaseOrderPart");
            // Replaces the tapped row in place, which depends on pos still pointing at that row.
            goodsList.set(pos,part);
            adapter.notifyDataSetChanged();
        }
    }
}
