/*
 * Displays one outbound shipment order with its part lines and drives the edit, audit,
 * cancel-audit, approve, reject and transfer actions on it. onCreate either takes the order from
 * the launching intent or, for a push launch, fetches it by order number. initView then fills the
 * header, requests the part lines, and sets up the three title-bar icons from isApproval,
 * taskCode, statusId and stored permissions. Clicks and dialog buttons send requests through
 * MarketAPI with this activity as listener. onSuccess routes each reply by its base path plus the
 * shared order field, which a sender on the scm order path must set before sending. Results from
 * the edit screen and the employee picker arrive in onActivityResult.
 */
package com.valtario.scm.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.office.ui.ApproveFlowActivity;
import com.valtario.scm.adapter.OtherShipPartListAdapter;
import com.valtario.scm.bean.OtherShip;
import com.valtario.scm.bean.OtherShipPart;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他出库单
 */
public class OtherShipDetailActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    /**
     * The order being shown. It is set from the intent, from the fetch reply when pushed, or from
     * the edit screen's result, and most methods read it. It must be non-null before initView
     * runs.
     */
    private OtherShip otherShip;
    /**
     * In approval mode the title icons switch to approval actions, and the right icon opens the
     * audit/reject/transfer panel or the timeline instead of editing.
     */
    private boolean isApproval = false;//是否是审核流程
    /**
     * Set when launched with only an order number. The order is then fetched first and isApproval
     * is forced true. A successful audit or scm reject on such a screen finishes without setting a
     * result.
     */
    private boolean isPush = false;
    private SubListView listView;
    private OtherShipPartListAdapter adapter;
    /**
     * Part lines of the order. They are replaced when the part reply arrives, handed to the edit
     * screen, and summed by getPriceSum.
     */
    private ArrayList<OtherShipPart> goodsList;
    //参考费用，成交费用合计
    private TextView priceSumTv;
    //标识调哪一个接口
    private int order = 0;
    /**
     * Request code for the edit screen. onActivityResult reads result 100 as an edited order to
     * redisplay and result 200 as a signal to close.
     */
    private static final int UPDATE_REQUEST = 200;
    //show reject reason dialog
    private PromptDialog alertDialog;
    /**
     * Name of the launching screen. initView keeps it only when it is ApprovalTaskListActivity,
     * and that value sends approve and reject through the approveTask endpoint instead of the scm
     * one.
     */
    private String activity = ""; //标识Activity
    /**
     * Approval record id from the intent. It is used only as the path segment of the transmit
     * request; approve and reject use the order id instead.
     */
    private String approvalId = "";
    /**
     * A value of 1 gives the operate/track/flow icon set in approval mode; any other value gives
     * track and flow. Outside ApprovalTaskListActivity, initView forces it to 1; from that screen
     * it comes from the intent, defaulting to -1.
     */
    private int taskCode = -1;

    /**
     * A push launch carries no OtherShip extra, so the view is built only after the findOrder
     * reply reaches onSuccess with order 0. A normal launch builds it at once from the serialized
     * extra.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.othership_detail_activity);
        isPush = getIntent().getBooleanExtra("isPush", false);
        approvalId = getIntent().getStringExtra("approvalId");
        if(isPush){
            isApproval = true;
            String orderNo = getIntent().getStringExtra("orderNo");
            // Without an orderNo, a push launch fetches nothing and initView never runs, so the
            // layout stays unfilled.
            if(orderNo != null){
                progressUtils = new ProgressUtils(this);
                progressUtils.show();
                // order 0 tells onSuccess that the scm reply is the order itself, to be parsed and
                // displayed.
                order = 0;
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/otherShip/", orderNo + "/findOrder");
            }
        }else {
            otherShip = (OtherShip) getIntent().getSerializableExtra("otherShip");
            isApproval = getIntent().getBooleanExtra("isApproval", false);//是否是审核流程
            initView();
        }

    }

    /**
     * 初始化点击事件
     */
    private void initView() {
        // initView can run more than once, after the push fetch and after an edit. It therefore
        // rereads the launch extras each time and rebuilds everything from otherShip.
        activity = getIntent().getStringExtra("from_activity");
        if(!TextUtils.isEmpty(activity) &&  activity.equals("ApprovalTaskListActivity")) {
			taskCode = getIntent().getIntExtra("ApprovalTaskListActivity", -1);
        }else {
        	activity = "";
        	taskCode = 1;
        }
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(otherShip.getId());
        ((TextView) findViewById(R.id.warehouse_tv)).setText(otherShip.getWarehouseName());
        ((TextView) findViewById(R.id.customer_tv)).setText(otherShip.getBuyerName());
        ((TextView) findViewById(R.id.orderDate_tv)).setText(Utils.getDate(otherShip.getOrderDate(), "yyyy-MM-dd"));
        ((TextView) findViewById(R.id.status_tv)).setText(otherShip.getStatusName());
        ((TextView) findViewById(R.id.delivery_area_tv)).setText(otherShip.getReceiveArea());
        ((TextView) findViewById(R.id.receipt_contact_tv)).setText(otherShip.getReceiverName());
        ((TextView) findViewById(R.id.receipt_phone_tv)).setText(otherShip.getReceiverPhone());
        ((TextView) findViewById(R.id.receipt_address_tv)).setText(otherShip.getReceiverAddress() != null ? otherShip.getReceiverAddress().replace(",", "") : "");
        ((TextView) findViewById(R.id.remark_tv)).setText(otherShip.getRemark());
        ((EditText) findViewById(R.id.business_typer_et)).setText(otherShip.getBusinessType());
        // Trader type codes 10 and 20 map to the two fixed labels; any other value leaves the
        // field as it was.
        if (!Utils.isEmpty(otherShip.getTraderType()) && otherShip.getTraderType().equals("10")){
            ((EditText) findViewById(R.id.unit_type_et)).setText("经销商");
        }else if (!Utils.isEmpty(otherShip.getTraderType()) && otherShip.getTraderType().equals("20")){
            ((EditText) findViewById(R.id.unit_type_et)).setText("客户");
        }
        ((TextView) findViewById(R.id.unit_et)).setText(otherShip.getBuyerName());
        ((EditText) findViewById(R.id.assistant_et)).setText(otherShip.getAssistant1());
        ((EditText) findViewById(R.id.org_et)).setText(otherShip.getOrgName());
        ((EditText) findViewById(R.id.delivery_time_et)).setText(Utils.getDate(otherShip.getRequireArriveDate(), "yyyy-MM-dd"));
        TextView rejectReasonTv = (TextView) findViewById(R.id.rejectReason_tv);
        // Status 12 shows the rejection row, with the reason taken from udf3; every other status
        // hides the row.
        if (!Utils.isEmpty(otherShip.getStatusId()) && "12".equals(otherShip.getStatusId())) {
            findViewById(R.id.rejectReason_line).setVisibility(View.VISIBLE);
            findViewById(R.id.rejectReason_rl).setVisibility(View.VISIBLE);
            rejectReasonTv.setText(otherShip.getUdf3());
        } else {
            findViewById(R.id.rejectReason_rl).setVisibility(View.GONE);
            findViewById(R.id.rejectReason_line).setVisibility(View.GONE);
        }
        priceSumTv = (TextView) findViewById(R.id.sumprice_tv);
        // The list is reset to empty until the otherShipPart reply replaces it in onSuccess.
        goodsList = new ArrayList<OtherShipPart>();
        listView = (SubListView) findViewById(R.id.list);
        progressUtils.show();
        // Fetches the part lines. onSuccess matches this path alone, so no order value is needed.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/otherShipPart/",
                otherShip.getId() + "/find");

        ImageView iv_right = (ImageView) findViewById(R.id.right);
        ImageView iv_right1 = (ImageView) findViewById(R.id.right1);
        iv_right1.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        ImageView iv_right2 = (ImageView) findViewById(R.id.right2);
        iv_right2.setOnClickListener(this);
        // With taskCode 1, right is the operate icon that toggles the action panel, right1 is
        // track, and right2 is flow while status is below 15. Otherwise right is track and right1
        // is flow below 15. statusId must be a numeric string, since Integer.parseInt throws on
        // anything else.
        if (isApproval) {//审核流程
            if (taskCode == 1) {
                iv_right.setVisibility(View.VISIBLE);
                iv_right1.setVisibility(View.VISIBLE);
                iv_right.setImageResource(R.drawable.oprea_btn_sel);
                iv_right1.setImageResource(R.drawable.track_btn_sel);
                if (Integer.parseInt(otherShip.getStatusId()) < 15) {//流程审核
                    iv_right2.setImageResource(R.drawable.flow_btn_sel);
                    iv_right2.setVisibility(View.VISIBLE);
                } else {
                    iv_right2.setVisibility(View.GONE);
                }
            }else{
                iv_right.setImageResource(R.drawable.track_btn_sel);
                iv_right.setVisibility(View.VISIBLE);
                if (Integer.parseInt(otherShip.getStatusId()) < 15) {//流程审核
                    iv_right1.setImageResource(R.drawable.flow_btn_sel);
                    iv_right1.setVisibility(View.VISIBLE);
                } else {
                    iv_right1.setVisibility(View.GONE);
                }
            }
            // The action panel buttons are wired only in approval mode.
            findViewById(R.id.audit_tv).setOnClickListener(this);
            findViewById(R.id.reject_tv).setOnClickListener(this);
            findViewById(R.id.btn_cancel).setOnClickListener(this);
            findViewById(R.id.trans_tv).setOnClickListener(this);
        } else {
            // Below 20, the right icon edits; when ORDER_UPDATE_LIMIT is Y it is made visible only
            // for the assistant, matched by id or name. right1 shows flow below 15, or the audit
            // icon at exactly 15 for users holding OtherShipListActivity:audit. At status 20, such
            // users get a cancel-audit icon; without that permission, neither icon is changed.
            if (Integer.parseInt(otherShip.getStatusId()) < 20) {//未审核单据
                iv_right.setImageResource(R.drawable.editor_btn_sel);
                iv_right.setOnClickListener(this);
                if ("Y".equals(sp.getString("ORDER_UPDATE_LIMIT", "N"))) {
                    if (sp.getString("empId", "").equals(otherShip.getAssistantId()) || sp.getString("empName", "").equals(otherShip.getAssistant1())) {
                        iv_right.setVisibility(View.VISIBLE);
                    }
                } else {
                    iv_right.setVisibility(View.VISIBLE);
                }
                if (Integer.parseInt(otherShip.getStatusId()) < 15) {//流程审核
                    iv_right1.setImageResource(R.drawable.flow_btn_sel);
                    iv_right1.setVisibility(View.VISIBLE);
                } else if (Integer.parseInt(otherShip.getStatusId()) == 15 && sp.getStringSet("authResource", new HashSet<String>()).contains("OtherShipListActivity:audit")) {//流程审核
                    iv_right1.setImageResource(R.drawable.title_audit_sel);
                    iv_right1.setVisibility(View.VISIBLE);
                }
            } else if (Integer.parseInt(otherShip.getStatusId()) == 20 && sp.getStringSet("authResource", new HashSet<String>()).contains("OtherShipListActivity:audit")) {//已审核单据
                iv_right.setImageResource(R.drawable.cancel_audit_sel);
                iv_right.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each panel button hides the ll panel before acting, and the title icons branch on the same
     * mode and status tests used in initView.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:{//返回
                finish();
                break;
            }
            case R.id.audit_tv:{//审核
                findViewById(R.id.ll).setVisibility(View.GONE);
                // From ApprovalTaskListActivity, approval goes through audit_two with an opinion
                // dialog; otherwise it goes through the plain confirm-and-audit call.
                if("ApprovalTaskListActivity".equals(activity)){
                    audit_two();
                }else {
                    audit();
                }
                break;
            }
            case R.id.reject_tv:{//驳回
                findViewById(R.id.ll).setVisibility(View.GONE);
                reject();
                break;
            }
            case R.id.trans_tv:{//转审
                findViewById(R.id.ll).setVisibility(View.GONE);
                Intent intent = new Intent(getApplicationContext(), EmpListActivity.class);
                // Request code 400 returns the chosen employee to onActivityResult, which opens
                // the transfer dialog.
                startActivityForResult(intent, 400);
                break;
            }
            case R.id.btn_cancel:{
                findViewById(R.id.ll).setVisibility(View.GONE);
                break;

            }
            // Meaning follows the icon set in initView: in approval mode it toggles the panel or
            // opens the timeline; at status 20 it cancels the audit; otherwise it edits.
            case R.id.right: {
                if (isApproval) {//审核流程跟踪记录
                    if (taskCode == 1) {
                        if (findViewById(R.id.ll).getVisibility() == View.GONE){
                            findViewById(R.id.ll).setVisibility(View.VISIBLE);
                        } else if (findViewById(R.id.ll).getVisibility() == View.VISIBLE){
                            findViewById(R.id.ll).setVisibility(View.GONE);
                        }
                    }else {
                        Intent intent = new Intent(getApplicationContext(), OrderTimelineActivity.class);
                        intent.putExtra("id", otherShip.getId());
                        startActivity(intent);
                    }
                } else if (Integer.parseInt(otherShip.getStatusId()) == 20) {//已审核单据撤销审核
                    cancelAudit();
                } else {//编辑
                    Intent intent = new Intent(getApplicationContext(), UpdateOtherShipActivity.class);
                    intent.putExtra("otherShip", otherShip);
                    intent.putExtra("goodsList", goodsList);
                    // The edit screen receives the order and its current part lines and answers
                    // under UPDATE_REQUEST.
                    startActivityForResult(intent, UPDATE_REQUEST);
                }
                break;
            }
            case R.id.right1: {
                // This follows the icons: a pending approval (taskCode 1) has the track icon and
                // opens the timeline. Otherwise below 15 opens the approval flow, exactly 15
                // audits, and anything higher opens the timeline.
                if (isApproval && taskCode == 1) {
                    Intent intent = new Intent(getApplicationContext(), OrderTimelineActivity.class);
                    intent.putExtra("id", otherShip.getId());
                    startActivity(intent);
                } else if (Integer.parseInt(otherShip.getStatusId()) < 15) {//流程审核
                    Intent intent = new Intent(getApplicationContext(), ApproveFlowActivity.class);
                    intent.putExtra("id", otherShip.getId());
                    startActivity(intent);
                } else if (Integer.parseInt(otherShip.getStatusId()) == 15) {
                    audit();
                } else {//审核跟踪
                    Intent intent = new Intent(getApplicationContext(), OrderTimelineActivity.class);
                    intent.putExtra("id", otherShip.getId());
                    startActivity(intent);
                }
                break;
            }
            case R.id.right2: {
                // right2 is shown only in approval mode with taskCode 1 and status below 15. The
                // status check is repeated here, so a tap at a higher status does nothing.
                if (Integer.parseInt(otherShip.getStatusId()) < 15) {//流程审核
                    Intent intent = new Intent(getApplicationContext(), ApproveFlowActivity.class);
                    intent.putExtra("id", otherShip.getId());
                    startActivity(intent);
                }
                break;
            }
        }
    }

    /**
     * reject reason
     */
    private void reject() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The dialog wraps dialog_reject, whose EditText holds the reason. Confirm needs non-blank
        // text; otherwise it shows a toast and does not dismiss the dialog itself.
        final View layout = inflater.inflate(R.layout.dialog_reject, null);

        alertDialog = new PromptDialog.Builder(this)
                .setTitle(getString(R.string.reject_reason))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    String opDesc = ((EditText) layout.findViewById(R.id.et)).getText().toString();
                                    if (opDesc != null && !opDesc.trim().equals("")) {
                                        dialog.dismiss();
                                        progressUtils.show();
                                        // order 2 routes the scm reject reply to the status branch
                                        // of onSuccess. The approveTask reply is matched by URL
                                        // and ignores order.
                                        order = 2;
                                        // From the approval task list, rejecting is an approval
                                        // with approvalTypeId 20 against the order id; otherwise
                                        // the scm reject endpoint takes the reason as
                                        // rejectReason. The text is URL-encoded in both cases.
                                        if ("ApprovalTaskListActivity".equals(activity)){
                                            MarketAPI.getRequest(getApplicationContext(), OtherShipDetailActivity.this, "/eidpws/office/approveTask/",
                                                    otherShip.getId() + "/approval?opDesc=" + Uri.encode(opDesc) + "&approvalTypeId=20");
                                        }else {
                                            MarketAPI.getRequest(getApplicationContext(), OtherShipDetailActivity.this, "/eidpws/scm/otherShip/",
                                                otherShip.getId() + "/reject?rejectReason=" + Uri.encode(opDesc));
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), getString(R.string.reject_reason), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }).setContentView(layout).create();

        alertDialog.show();
    }

    /**
     * approve with opinion (defaults to "agree" when empty)
     */
    private void audit_two() {
        // Reuses the reject layout with the agree string as hint. An empty entry sends that agree
        // string as opDesc, and any other text is sent as typed, with approvalTypeId 10.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_reject, null);
        final EditText opDesc = ((EditText) layout.findViewById(R.id.et));
        opDesc.setHint(getString(R.string.agree));
        alertDialog = new PromptDialog.Builder(this)
                .setTitle(getString(R.string.reject_reason))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    String  str = opDesc.getText().toString();
                                    String msg =TextUtils.isEmpty(str) ?getString(R.string.agree):str;
                                    dialog.dismiss();
                                    progressUtils.show();
                                    // No order value is set here because the approveTask reply is
                                    // matched by URL; on success it sets result 107 and closes.
                                    MarketAPI.getRequest(getApplicationContext(), OtherShipDetailActivity.this, "/eidpws/office/approveTask/",
                                            otherShip.getId() + "/approval?opDesc=" + Uri.encode(msg) + "&approvalTypeId=10");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }).setContentView(layout).create();
        alertDialog.show();
    }

    /**
     * audit
     */
    private void audit() {
        // After confirmation, it calls the scm audit endpoint with order 1. onSuccess then toasts
        // the reply message and closes the screen when status is true.
        new PromptDialog.Builder(this)
                .setTitle(getString(R.string.prompt))
                .setMessage(getString(R.string.audit_sure))
                .setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A fresh ProgressUtils is made for each request; onSuccess and onError
                        // cancel whichever one is current.
                        progressUtils = new ProgressUtils(OtherShipDetailActivity.this);
                        progressUtils.show();
                        order = 1;
                        MarketAPI.getRequest(getApplicationContext(), OtherShipDetailActivity.this, "/eidpws/scm/otherShip/", otherShip.getId() + "/audit");
                    }
                })
                .setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * cancel audit
     */
    private void cancelAudit() {
        // Same flow as audit, but against cancelAudit. It shares order 1, so both replies are
        // handled the same way.
        new PromptDialog.Builder(this)
                .setTitle(getString(R.string.prompt))
                .setMessage(getString(R.string.cancelaudit_sure))
                .setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        progressUtils = new ProgressUtils(OtherShipDetailActivity.this);
                        progressUtils.show();
                        order = 1;
                        MarketAPI.getRequest(getApplicationContext(), OtherShipDetailActivity.this, "/eidpws/scm/otherShip/", otherShip.getId() + "/cancelAudit");
                    }
                })
                .setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * 统计
     */
    private void getPriceSum() {
        // Sums unitPrice × qtyPlan over every line with BigDecimal. For example, lines of 12.50 ×
        // 4 and 3.00 × 2 give 56.00. Every line must carry a price and a planned quantity.
        BigDecimal sum1 = BigDecimal.ZERO;
        for (OtherShipPart otherShipPart : goodsList) {
            sum1 = sum1.add(otherShipPart.getUnitPrice().multiply(otherShipPart.getQtyPlan()));
        }
        priceSumTv.setText(getString(R.string.total_money) + Utils.getBigDecimalToString(sum1));
    }


    /**
     * 请求onSuccess
     *
     * @param requestUrl
     * @param object
     * @throws JSONException
     * @throws Exception
     */
    public void onSuccess(String requestUrl, Object object) throws JSONException, Exception {
        // Replies are told apart first by the base path passed to MarketAPI, then, for the scm
        // order path, by the order field set just before sending.
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/scm/otherShip/".equals(requestUrl)) {
            if (order == 0) {
                // order 0 is the push fetch. Parsing the order and running initView builds the
                // screen that onCreate skipped.
                otherShip = FastJsonUtils.getSingleBean(object.toString(), OtherShip.class);
                initView();
            } else if ( order == 1|| order == 2) {
                JSONObject json = new JSONObject(object.toString());
                Utils.makeEventToast(getApplicationContext(), json.get("msg").toString(), false);
                if (json.getBoolean("status")) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    if (!isPush) {
                        setResult(1, new Intent());
                    }
                    finish();
                }
            }else if (order == 3 || order ==4){
                JSONObject json = new JSONObject(object.toString());
                Utils.makeEventToast(getApplicationContext(), json.get("msg").toString(), false);
                if (json.getBoolean("status")) {
                    setResult(1, new Intent());
                    finish();
                }
            }
        } else if ("/eidpws/scm/otherShipPart/".equals(requestUrl)) {
            // The parts reply replaces goodsList, reveals the goods section, builds a new adapter
            // and recomputes the total.
            goodsList = (ArrayList<OtherShipPart>)FastJsonUtils.getBeanList(object.toString(), OtherShipPart.class);
            findViewById(R.id.goods_rl).setVisibility(View.VISIBLE);
            adapter = new OtherShipPartListAdapter(getApplicationContext(), goodsList);
            listView.setAdapter(adapter);
            getPriceSum();
        } else if ("/eidpws/office/approveTask/".equals(requestUrl)) {
            JSONObject json = new JSONObject(object.toString());
            Utils.makeEventToast(getApplicationContext(), json.get("msg").toString(), false);
            if (json.getBoolean("status")) {
                setResult(107);
                finish();
            }
        }
    }

    /**
     * 请求onError
     *
     * @param requestUrl
     * @param statusCode
     * @param error
     */
    public void onError(String requestUrl, int statusCode, String error) {
        // A failed request hides the spinner and shows the error text; order and the screen are
        // left as they were.
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        Utils.makeEventToast(getApplicationContext(), error, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 100 carries the edited order. The screen is rebuilt, which also refetches the
        // parts, and result 2 with the new order is set for the caller, while this screen stays
        // open.
        if (requestCode == UPDATE_REQUEST && resultCode == 100) {//编辑
            if (data != null) {//返回需要的物料信息
                otherShip = (OtherShip) data.getSerializableExtra("otherShip");
                initView();
                //返回刷新列表中的数据
                Intent intent = new Intent();
                intent.putExtra("otherShip", otherShip);
                setResult(2, intent);
            }
        } else if (requestCode == UPDATE_REQUEST && resultCode == 200) {
            setResult(1);
            finish();
        }

        //转审
        if (requestCode == 400) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                final String empRecId = bundle.getString("empRecId");
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                final View layout = inflater.inflate(R.layout.dialog_reject, null);
                TextView title = (TextView) layout.findViewById(R.id.title);
                title.setText(getString(R.string.trans_to) + bundle.getString("empName"));
                new PromptDialog.Builder(this)
                        .setTitle(getString(R.string.reject_reason))
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.sure),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            String opDesc = ((EditText) layout.findViewById(R.id.et)).getText().toString();
                                            dialog.dismiss();
                                            progressUtils = new ProgressUtils(OtherShipDetailActivity.this);
                                            progressUtils.show();
                                            MarketAPI.getRequest(getApplicationContext(), OtherShipDetailActivity.this, "/eidpws/office/approveTask/", approvalId + "/transmit?opDesc=" + Uri.encode(opDesc) + "&empId=" + empRecId);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }).setContentView(layout).create().show();
            }
        }
    }

}
