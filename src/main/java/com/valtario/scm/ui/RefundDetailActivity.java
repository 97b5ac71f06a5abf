/*
 * Shows one refund order, lets the user edit it, audit or cancel its audit, and act on it as an
 * approval task (approve, reject, forward). The order comes either from the launching Intent or
 * from a findOrder request, and each path ends in initView, which fills the screen and then asks
 * for the refund's line items. All network replies return to onSuccess, which picks a branch by
 * base URL and, for the salesRefund URL, by the order field that each request sets just before it
 * is sent. Which buttons appear depends on isApproval, taskCode, the order's numeric status and
 * the permission and employee values read from sp. The outcome goes back to the caller through
 * setResult codes (1, 107, 200, 300) before the screen finishes.
 */
package com.valtario.scm.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtario.common.adapter.ImageGridAdapter;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.EmpListActivity;
import com.valtario.common.ui.ShowImageActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.office.ui.ApproveFlowActivity;
import com.valtario.scm.adapter.ProductListViewAdapter;
import com.valtario.scm.bean.SalesOrder;
import com.valtario.scm.bean.SalesOrderPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as click listener, API listener and image-grid callback, so every click, every
 * network reply and every photo tap comes back to this one object and shares its fields.
 */
public class RefundDetailActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener, ImageGridAdapter.IOnItemClick {
    /**
     * Receiver phone copied in initView; when empty the phone view is hidden and the call branch
     * in onClick does nothing.
     */
    private String tel = "";
    /**
     * Stays null until the Intent or the findOrder reply supplies it; nearly every click handler
     * reads its id or status, so those handlers depend on initView having run.
     */
    private SalesOrder salesOrder = null;
    /**
     * Filled by the refund detail reply (order 0) and handed to the edit screen; it is still null
     * if the edit screen opens before that reply arrives.
     */
    private ArrayList<SalesOrderPart> salesOrderPartList = null;
    /**
     * 0-查询退货明细,1-审核/取消审核,2-驳回
     */
    private int order = 0;
    private GridView gridView;
    /**
     * One map per photo with keys "type" and "url"; the same list object is shared with
     * imgAdapter, so any change to it must be followed by notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> pathLists = new ArrayList<HashMap<String, String>>();
    private ImageGridAdapter imgAdapter;
    /**
     * True for push launches or when the caller passes isApproval; it decides which header buttons
     * appear and what R.id.right and R.id.right1 do.
     */
    private boolean isApproval = false;
    private boolean isPush = false;		//推送过来
    private String orderNo = "";
    private String activity = "";
    /**
     * Read only by the transmit (forward) request in onActivityResult.
     */
    private String approvalId = "";
    /**
     * Keeps the last reject/approve dialog so onSuccess can dismiss it once the server reports
     * success.
     */
    private PromptDialog alertDialog;
    /**
     * Stays -1 until initView sets it; a value of 1 shows the action panel button, any other value
     * shows only the timeline button.
     */
    private int taskCode = -1;
    /**
     * Set in initView when the edit button is shown, so the header button opens the editor instead
     * of offering a cancel-audit.
     */
    private boolean edit = false;
    /**
     * Request code for the edit screen; onActivityResult expects result code 120 back for it.
     */
    private static final int UPDATE_REQUEST = 100;
    /**
     * Returned to the caller after an edit, together with the updated order, while this screen
     * stays open.
     */
    private static final int UPDATE_RESULTCODE = 200;
    /**
     * Returned to the caller after a delete, right before this screen finishes.
     */
    private static final int DELETE_RESULTCODE = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refund_detail);

        // A push launch always fetches the order by number and is always treated as an approval,
        // whatever the isApproval extra says.
        isPush = getIntent().getBooleanExtra("isPush", false);
        approvalId = getIntent().getStringExtra("approvalId");
        if (isPush){
            isApproval = true;
            orderNo = getIntent().getStringExtra("orderNo");
            if (orderNo != null){
                progressUtils = new ProgressUtils(this);
                progressUtils.show();
                // The reply arrives in onSuccess under the salesOrder URL, which parses the order
                // and calls initView.
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/salesOrder/", orderNo+"/findOrder");
            }
        } else {
            // A caller that already holds the order passes it directly, which skips the findOrder
            // round trip.
            salesOrder = (SalesOrder) getIntent().getSerializableExtra("salesOrder");
            isApproval = getIntent().getBooleanExtra("isApproval", false);
            if (salesOrder != null){
                orderNo = salesOrder.getId();
                initView(salesOrder);
            } else {
                // Fallback when no order object was passed; if the order number is also missing,
                // no request is made and the screen stays empty.
                orderNo = getIntent().getStringExtra("orderNo");
                if (orderNo != null){
                    progressUtils = new ProgressUtils(this);
                    progressUtils.show();
                    MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/salesOrder/", orderNo+"/findOrder");
                }
            }
        }
    }


    private void initView(SalesOrder salesOrder) {
        // Only a launch from the approval task list reads taskCode from the Intent; for example,
        // from_activity "ApprovalTaskListActivity" with extra 2 gives taskCode 2, so only the
        // timeline button shows, while any other launch forces taskCode to 1.
        activity = getIntent().getStringExtra("from_activity");
        if(!TextUtils.isEmpty(activity)&&"ApprovalTaskListActivity".equals(activity)){
            taskCode = getIntent().getIntExtra("ApprovalTaskListActivity", -1);
        }else{
            activity = "";
            taskCode = 1;
        }
        tel = salesOrder.getReceiverPhone();
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(salesOrder.getId());
        ((TextView) findViewById(R.id.custom_name_tv)).setText(salesOrder.getBuyerName());
        ((TextView) findViewById(R.id.contact_tv)).setText(salesOrder.getReceiverName());
        // An empty phone hides the view and registers no click listener, so no dial action can
        // start.
        if (TextUtils.isEmpty(tel)) {
            findViewById(R.id.contact_phone_tv).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.contact_phone_tv)).setText(salesOrder.getReceiverPhone());
            findViewById(R.id.contact_phone_tv).setOnClickListener(this);
        }
        ((TextView) findViewById(R.id.address)).setText((salesOrder.getReceiverAddress() != null) ? salesOrder.getReceiverAddress().replace(",", "") : "");
        ((TextView) findViewById(R.id.biling_staff_tv)).setText(salesOrder.getAssistant1());
        ((TextView) findViewById(R.id.order_time_tv)).setText(Utils.getDate(salesOrder.getOrderDate(), "yyyy-MM-dd"));
        // The price is read through toString and parsed again, so any numeric type becomes a
        // Double; for example a sum of 120 is shown as "120.0".
        Double priceSum = Double.parseDouble(salesOrder.getPriceSum().toString());
        ((TextView) findViewById(R.id.order_total_tv)).setText(priceSum.toString());
        ((TextView) findViewById(R.id.sales_shop_tv)).setText(salesOrder.getOrgName());
        ((TextView) findViewById(R.id.advance_eceiveValue_tv)).setText(salesOrder.getWarehouseName());
        // Refund type 0 gets the cash label and every other value gets the second label.
        if (salesOrder.getRefundType()==0){
            ((TextView) findViewById(R.id.refund_type_tv)).setText(getString(R.string.return_cash));
        }else {
            ((TextView) findViewById(R.id.refund_type_tv)).setText(getString(R.string.return_cdwl));
        }
        ((TextView) findViewById(R.id.note_tv)).setText(salesOrder.getRemark());
        if (TextUtils.isEmpty(salesOrder.getStatusName())) {
            findViewById(R.id.order_state_tv).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.order_state_tv)).setText(salesOrder.getStatusName());
        }
        TextView rejectTv = (TextView) findViewById(R.id.rejectReason_tv);
        // Only status "12" shows the reject-reason row and its divider; every other status hides
        // both.
        if ("12".equals(salesOrder.getStatusId())) {
            findViewById(R.id.rejectReason_line).setVisibility(View.VISIBLE);
            findViewById(R.id.rejectReason_rl).setVisibility(View.VISIBLE);
            rejectTv.setText(salesOrder.getRejectReason());
        } else {
            findViewById(R.id.rejectReason_rl).setVisibility(View.GONE);
            findViewById(R.id.rejectReason_line).setVisibility(View.GONE);
        }
        ((TextView)findViewById(R.id.billNo_tv)).setText(salesOrder.getInvoiceNo());
        ((TextView)findViewById(R.id.receiptsNo_tv)).setText(salesOrder.getTicketNo());
        ((TextView)findViewById(R.id.installNo_tv)).setText(salesOrder.getInstallNo());
        // 打印状态显示为已打印/未打印
        TextView printStatus = (TextView) findViewById(R.id.print_status);
        // Any value other than "Y", null included, shows as unprinted.
        if ("Y".equals(salesOrder.getIsPrint())){

            printStatus.setText(getString(R.string.printed));
        } else {

            printStatus.setText(getString(R.string.unprinted));
        }

        // The order has five fixed photo slots; empty or null ones are dropped, so photos 1 and 3
        // alone give a two-cell grid at positions 0 and 1.
        String [] salesOrderImg = new String [5];
        salesOrderImg[0] = salesOrder.getPhoto1();
        salesOrderImg[1] = salesOrder.getPhoto2();
        salesOrderImg[2] = salesOrder.getPhoto3();
        salesOrderImg[3] = salesOrder.getPhoto4();
        salesOrderImg[4] = salesOrder.getPhoto5();
        List<String> allPhotos = new ArrayList<>();
        //去掉空值
        for (int i=0;i<salesOrderImg.length;i++){
            if (!TextUtils.isEmpty(salesOrderImg[i])){
                allPhotos.add(salesOrderImg[i]);
            }
        }
        // Entries are appended, not replaced; when initView runs again from onActivityResult, that
        // method clears pathLists right after and refills it from the edit screen's result.
        int count = allPhotos.size();
        for (int i=0; i < count; i++) {
            String path = allPhotos.get(i);
            HashMap<String, String> tempMap = new HashMap<String, String>();
            tempMap.put("type", "net");
            tempMap.put("url", path);
            pathLists.add(tempMap);
        }
        gridView = (GridView) findViewById(R.id.allPic);
        // A fresh adapter is built on each initView call and bound to the shared pathLists; the
        // click callbacks go to imgClick.
        imgAdapter = new ImageGridAdapter(RefundDetailActivity.this, pathLists, this, false);
        gridView.setAdapter(imgAdapter);
        // The grid is hidden when the order has no photos.
        if (pathLists.size() >= 1) {
            gridView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.GONE);
        }
        // 判断是不是审批单
        if (isApproval) {
            // In approval mode both header icons are reused: for taskCode 1, R.id.right toggles
            // the action panel and R.id.right1 opens the timeline; otherwise R.id.right alone
            // opens the timeline.
            ImageView moreBtn = (ImageView) findViewById(R.id.right);
            ImageView sendBtn = (ImageView) findViewById(R.id.right1);
            if(taskCode==1){//待处理的审批
                moreBtn.setVisibility(View.VISIBLE);
                sendBtn.setVisibility(View.VISIBLE);
                moreBtn.setImageResource(R.drawable.oprea_btn_sel);
                sendBtn.setImageResource(R.drawable.track_btn_sel);
            }else {
                moreBtn.setImageResource(R.drawable.track_btn_sel);
                moreBtn.setVisibility(View.VISIBLE);
                sendBtn.setVisibility(View.GONE);
            }
            moreBtn.setOnClickListener(this);
            sendBtn.setOnClickListener(this);
            // The action-panel buttons get listeners here; onClick hides the panel before it runs
            // each action.
            findViewById(R.id.audit_tv).setOnClickListener(this);
            findViewById(R.id.reject_tv).setOnClickListener(this);
            findViewById(R.id.btn_cancel).setOnClickListener(this);
            findViewById(R.id.trans_tv).setOnClickListener(this);

        } else {
            // Outside approval mode, a status below 20 allows editing; when ORDER_UPDATE_LIMIT is
            // "Y", only the employee whose empId matches the order's assistant or creator gets the
            // edit button.
            if (Integer.parseInt(salesOrder.getStatusId()) < 20) {
                if ("Y".equals(sp.getString("ORDER_UPDATE_LIMIT", "N"))) {
                    if (sp.getString("empId", "").equals(salesOrder.getAssistantId()) || sp.getString("empId", "").equals(salesOrder.getCreateEmp())) {
                        edit = true;
                        findViewById(R.id.edit_tv).setVisibility(View.VISIBLE);
                        findViewById(R.id.edit_tv).setOnClickListener(this);
                    }
                } else {
                    // With no update limit, every user may edit an order whose status is below 20.
                    findViewById(R.id.edit_tv).setVisibility(View.VISIBLE);
                    findViewById(R.id.edit_tv).setOnClickListener(this);
                    edit = true;
                }
                // Status below 15 offers the approval-flow screen, and exactly 15 offers auditing,
                // but only to users whose authResource set holds the audit permission.
                if (Integer.parseInt(salesOrder.getStatusId()) < 15) {
                    findViewById(R.id.flow_tv).setVisibility(View.VISIBLE);
                    findViewById(R.id.flow_tv).setOnClickListener(this);
                } else if(Integer.parseInt(salesOrder.getStatusId()) == 15) {
                    if (sp.getStringSet("authResource", new HashSet<>()).contains("SalesRefundQueryActivity:audit")) {
                        findViewById(R.id.bottom_audit_tv).setVisibility(View.VISIBLE);
                        findViewById(R.id.bottom_audit_tv).setOnClickListener(this);
                    }
                }
            } else if (Integer.parseInt(salesOrder.getStatusId()) == 20) {
                if (sp.getStringSet("authResource", new HashSet<>()).contains("SalesRefundQueryActivity:audit")) {
                    findViewById(R.id.cancel_audit_tv).setVisibility(View.VISIBLE);
                    findViewById(R.id.cancel_audit_tv).setOnClickListener(this);
                }
            }
        }
        // order is reset to 0 before the detail request because onSuccess picks the parsing branch
        // from this field, not from the URL, which is shared with audit and cancel-audit.
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        order = 0;
        MarketAPI.getRequest(getApplicationContext(), RefundDetailActivity.this, "/eidpws/scm/salesRefund/", salesOrder.getId()+"/find");
        // The more-info toggle works in every mode, so its listener is set outside the branches
        // above.
        findViewById(R.id.showmore_rl).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Several branches read salesOrder directly, so they assume initView has already run.
        switch (v.getId()) {
            // Approval with taskCode 1 toggles the action panel; other approval tasks open the
            // timeline; outside approval mode it opens the editor when edit is set, or else offers
            // cancel-audit for status 20 with the audit permission.
            case R.id.right:
                if (isApproval) {//审批
                    if(taskCode == 1){
                        if (findViewById(R.id.ll).getVisibility() == View.GONE) {
                            findViewById(R.id.ll).setVisibility(View.VISIBLE);
                        } else if (findViewById(R.id.ll).getVisibility() == View.VISIBLE) {
                            findViewById(R.id.ll).setVisibility(View.GONE);
                        }
                    }else {
                        Intent includeIntent = new Intent(getApplicationContext(), OrderTimelineActivity.class);
                        includeIntent.putExtra("id", salesOrder.getId());
                        startActivity(includeIntent);
                    }
                } else {
                    if (edit) {
                        Intent intent = new Intent(getApplicationContext(), UpdateRefundActivty.class);
                        intent.putExtra("salesOrder", salesOrder);
                        intent.putExtra("salesOrderParts", salesOrderPartList);
                        startActivityForResult(intent, UPDATE_REQUEST);
                    } else {
                        if (Integer.parseInt(salesOrder.getStatusId()) == 20) {
                            if (sp.getStringSet("authResource", new HashSet<>()).contains("SalesRefundQueryActivity:audit")) {
                                cancelAudit();
                            }
                        }
                    }
                }
                break;
            // In approval mode this opens the timeline; otherwise it opens the approval flow for
            // status below 15, or an audit prompt for status 15 with permission.
            case R.id.right1:
                if (isApproval) {
                    Intent includeIntent = new Intent(getApplicationContext(), OrderTimelineActivity.class);
                    includeIntent.putExtra("id", salesOrder.getId());
                    startActivity(includeIntent);
                } else {
                    if (Integer.parseInt(salesOrder.getStatusId()) < 15) {
                        Intent intent = new Intent(getApplicationContext(), ApproveFlowActivity.class);
                        intent.putExtra("id", salesOrder.getId());
                        startActivity(intent);
                    } else if(Integer.parseInt(salesOrder.getStatusId()) == 15) {
                        if (sp.getStringSet("authResource", new HashSet<>()).contains("SalesRefundQueryActivity:audit")) {
                            audit();
                        }
                    }
                }
                break;
            // Each panel action hides the panel first, so it never stays open behind a dialog or a
            // new screen.
            case R.id.btn_cancel:
                findViewById(R.id.ll).setVisibility(View.GONE);
                break;
            case R.id.reject_tv:
                findViewById(R.id.ll).setVisibility(View.GONE);
                reject();
                break;
            case R.id.audit_tv:
                findViewById(R.id.ll).setVisibility(View.GONE);
                // Approve through the approval-task endpoint; unlike reject, an empty note is
                // allowed.
                audit_two();
                break;
            case R.id.bottom_audit_tv:
                audit();
                break;
            case R.id.flow_tv:
                Intent intent = new Intent(getApplicationContext(), ApproveFlowActivity.class);
                intent.putExtra("id", salesOrder.getId());
                startActivity(intent);
                break;
            // Same editor launch as the header button; its result comes back under UPDATE_REQUEST.
            case R.id.edit_tv:
                Intent intent1 = new Intent(getApplicationContext(), UpdateRefundActivty.class);
                intent1.putExtra("salesOrder", salesOrder);
                intent1.putExtra("salesOrderParts", salesOrderPartList);
                startActivityForResult(intent1, UPDATE_REQUEST);
                break;
            case R.id.cancel_audit_tv:
                cancelAudit();
                break;
            case R.id.nav_btn_back:
                finish();
                break;
            // ACTION_CALL dials at once instead of opening the dialer, which Android allows only
            // with the call-phone permission granted.
            case R.id.contact_phone_tv:
                if (!TextUtils.isEmpty(tel)) {
                    Intent intent_call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                    startActivity(intent_call);
                }
                break;
            // Toggles the extra-info block and swaps the arrow icon to match its new state.
            case R.id.showmore_rl:
                if (findViewById(R.id.moreInfo).getVisibility() == View.GONE) {
                    findViewById(R.id.moreInfo).setVisibility(View.VISIBLE);
                    ImageView imageView = (ImageView) findViewById(R.id.showmore_iv);
                    imageView.setImageResource(R.drawable.showmore_iv_click);
                } else if (findViewById(R.id.moreInfo).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.moreInfo).setVisibility(View.GONE);
                    ImageView imageView = (ImageView) findViewById(R.id.showmore_iv);
                    imageView.setImageResource(R.drawable.showmore_iv_normal);
                }
                break;
            // Request code 400 routes the picked employee to the forward dialog in
            // onActivityResult.
            case R.id.trans_tv:
                findViewById(R.id.ll).setVisibility(View.GONE);
                Intent transIntent = new Intent(getApplicationContext(), EmpListActivity.class);
                startActivityForResult(transIntent, 400);
                break;
            default:
                break;
        }

    }

    /**
     * Opens a dialog whose text is the reject reason; the positive button sends the request only
     * for non-blank text, otherwise it shows a hint toast and does not call dismiss itself.
     */
    private void reject() {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_reject, null);
        alertDialog = new PromptDialog.Builder(this)
                .setTitle(getString(R.string.reject_reason))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String mesReject = ((EditText) layout.findViewById(R.id.et)).getText().toString();
                    // Whitespace-only input counts as empty, so "   " is refused just like "".
                    if (mesReject != null && !mesReject.trim().equals("")) {
                        dialog.dismiss();
                        progressUtils.show();
                        order = 2;
                        // The reason is URL-encoded so spaces or '&' cannot break the query, e.g.
                        // "wrong item" becomes "wrong%20item"; this reject call sends
                        // approvalTypeId 20, while approve sends 10.
                        MarketAPI.getRequest(getApplicationContext(), RefundDetailActivity.this, "/eidpws/office/approveTask/",
                                salesOrder.getId()+"/approval?opDesc="+Uri.encode(mesReject)+"&approvalTypeId=20");
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.reject_reason), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setContentView(layout).create();
        alertDialog.show();
    }
    /**
     * Approve dialog built on the same layout as reject; the hint shows the agree text, which is
     * also sent when the field is left empty.
     */
    private void audit_two() {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_reject, null);
        final EditText editText = (EditText) layout.findViewById(R.id.et);
        editText.setHint(getString(R.string.agree));
        alertDialog = new PromptDialog.Builder(this)
                .setTitle(getString(R.string.reject_reason))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String mesReject = editText.getText().toString();
                    if (TextUtils.isEmpty(mesReject)){
                        mesReject = getString(R.string.agree);
                    }
                    dialog.dismiss();
                    progressUtils.show();
                    // The reply lands in the approveTask branch of onSuccess, which does not read
                    // order, so this call leaves that field unchanged.
                    MarketAPI.getRequest(getApplicationContext(), RefundDetailActivity.this, "/eidpws/office/approveTask/",
                            salesOrder.getId()+"/approval?opDesc="+Uri.encode(mesReject)+"&approvalTypeId=10");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setContentView(layout).create();
        alertDialog.show();
    }

    /**
     * 审核
     */
    private void audit() {
        // Asks for confirmation first; only the positive button sets order to 1 and sends the
        // audit request, and onSuccess then shows the server message.
        new PromptDialog.Builder(this)
                .setTitle(getString(R.string.prompt))
                .setMessage(getString(R.string.audit_sure))
                .setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        progressUtils = new ProgressUtils(RefundDetailActivity.this);
                        progressUtils.show();
                        order = 1;
                        MarketAPI.getRequest(getApplicationContext(), RefundDetailActivity.this, "/eidpws/scm/salesRefund/", salesOrder.getId()+"/audit");
                    }
                }).setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 取消审核
     */
    private void cancelAudit() {
        // Same confirm flow as audit, calling the cancelAudit endpoint; both share order 1 because
        // their replies are handled alike.
        new PromptDialog.Builder(this)
                .setTitle(getString(R.string.prompt))
                .setMessage(getString(R.string.cancelaudit_sure))
                .setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        progressUtils = new ProgressUtils(RefundDetailActivity.this);
                        progressUtils.show();
                        order = 1;
                        MarketAPI.getRequest(getApplicationContext(), RefundDetailActivity.this, "/eidpws/scm/salesRefund/", salesOrder.getId()+"/cancelAudit");
                    }
                }).setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create().show();
    }



    /**
     * Hides the progress indicator first, then branches on the base URL passed to the request.
     */
    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/scm/salesRefund/".equals(url)) {
            switch (order) {
                case 0:
                    // A null reply or an empty item list leaves the goods section hidden;
                    // otherwise the items are listed with the "salesRefund" adapter mode.
                    if (result != null) {
                        salesOrderPartList = (ArrayList<SalesOrderPart>) FastJsonUtils.getBeanList(result.toString(), SalesOrderPart.class);
                        if (salesOrderPartList.size() == 0) {
                            return;
                        }
                        ListView listView = (ListView) findViewById(R.id.list);
                        ProductListViewAdapter productListViewAdapter = new ProductListViewAdapter(getApplicationContext(), salesOrderPartList, false, "salesRefund");
                        listView.setAdapter(productListViewAdapter);
                        findViewById(R.id.goods_rl).setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                case 2:
                    // Audit replies must be JSON with "msg" and "status"; the message always
                    // shows, but the screen closes only when status is true.
                    JSONObject json = new JSONObject(result.toString());
                    Utils.makeEventToast(getApplicationContext(), json.get("msg").toString(), false);
                    if (json.getBoolean("status")) {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                        // Result 1 tells a regular caller to refresh; push launches set no result.
                        if(!isPush){
                            setResult(1, new Intent());
                        }
                        finish();
                    }
                    break;
            }
        } else if ("/eidpws/scm/salesOrder/".equals(url)) {
            // Handles the findOrder reply from onCreate; a reply that yields no order leaves the
            // screen empty.
            salesOrder = FastJsonUtils.getSingleBean(result.toString(), SalesOrder.class);
            if (salesOrder != null){
                initView(salesOrder);
            }
        } else if("/eidpws/office/approveTask/".equals(url)){
            // Approve, reject and forward all reply here; on success the caller gets result 107
            // and the screen closes.
            JSONObject json = new JSONObject(result.toString());
            Utils.makeEventToast(getApplicationContext(), json.get("msg").toString(), false);
            if (json.getBoolean("status")) {
                setResult(107);
                finish();
            }
        }
    }

    /**
     * Clears the progress indicator; status code 1085 gets a blocking dialog and every other error
     * gets a toast.
     */
    @Override
    public void onError(String url, int statusCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (statusCode == 1085) {
            DialogFactory.newDailogObject(this, error).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), error, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent (for example, the user backed out of the child screen) ends processing, so
        // neither branch below runs.
        if(data==null){
            return;
        }
        // The editor replies with result code 120 and a "type" of "update" or "delete"; any other
        // type is ignored.
        if (requestCode == UPDATE_REQUEST && resultCode == 120) {
            Bundle bundle = data.getExtras();
            String type = bundle.getString("type");
            if ("update".equals(type)) {
                // The edited order redraws the whole screen, and initView also fetches the line
                // items again.
                salesOrder = (SalesOrder) bundle.getSerializable("salesOrder");
                initView(salesOrder);
                ArrayList<HashMap<String, String>> temp = (ArrayList<HashMap<String, String>>) data.getSerializableExtra("pathLists");
                // Clears what initView just appended and loads the editor's photo list, so each
                // photo appears once.
                pathLists.clear();
                if (temp != null) {
                    pathLists.addAll(temp);
                }
                // Only shows the grid; initView has already hidden it when the updated order has
                // no photos.
                if (pathLists.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                }
                imgAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.putExtra("salesOrder", salesOrder);
                // The caller gets the updated order, but this screen stays open to show it.
                setResult(UPDATE_RESULTCODE, intent);
            } else if ("delete".equals(type)) {
                Intent intent = new Intent();
                intent.putExtra("type", type);
                setResult(DELETE_RESULTCODE, intent);
                finish();
            }
        }
        // The employee picker returns empRecId and empName; the forward dialog shows the name in
        // its title.
        if(requestCode ==400&& data!=null){
            Bundle bundle = data.getExtras();
            final String empRecId = bundle.getString("empRecId");
            final View layoutTrans = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_reject, null);
            TextView title = (TextView) layoutTrans.findViewById(R.id.title);
            title.setText(getString(R.string.trans_to)+bundle.getString("empName"));
            new PromptDialog.Builder(this)
                    .setTitle(getString(R.string.reject_reason))
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        String mesReject = ((EditText) layoutTrans.findViewById(R.id.et)).getText().toString();
                        dialog.dismiss();
                        progressUtils = new ProgressUtils(RefundDetailActivity.this);
                        progressUtils.show();
                        // Forwarding uses approvalId, not the order id, and sends the note even
                        // when it is empty.
                        MarketAPI.getRequest(getApplicationContext(), RefundDetailActivity.this, "/eidpws/office/approveTask/",
                                approvalId+"/transmit?opDesc="+Uri.encode(mesReject)+"&empId="+empRecId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).setContentView(layoutTrans).create().show();        }
    }



    /**
     * Opens the image viewer at the tapped position and passes the full list, so the viewer
     * receives every photo of the order.
     */
    @Override
    public void imgClick(int position) {
        Intent intent = new Intent(getApplicationContext(), ShowImageActivity.class);
        intent.putExtra("picpath", pathLists.get(position).get("url"));
        intent.putExtra("type", pathLists.get(position).get("type"));
        intent.putExtra("position", position);
        intent.putExtra("pathLists", pathLists);
        startActivity(intent);
    }

    @Override
    public void deleteImgClick(int position) {

    }
}
