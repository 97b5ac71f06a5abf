/*
 * Shows the approval-flow entries of one task type in a paged, pull-to-refresh list, and opens the
 * detail screen for the bill behind a tapped entry. request() builds the approveFlow/find query
 * from shared filter fields: page, param, the date range, empId and the task type. Every network
 * reply comes back through onSuccess or onError, keyed by the request path. A list reply fills or
 * extends the list, and a bill-lookup reply started by doApproval becomes an Intent for a detail
 * screen. The search button, the keyboard search action and the returned screen results each reset
 * page to 1 before calling request(). The path strings in doApproval and onSuccess must therefore
 * match exactly.
 */
package com.valtario.office.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.adapter.ApprovalFlowAdapter;
import com.valtario.common.bean.ApproveFlow;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.common.view.XListViewRefresh;
import com.valtario.easysales.R;
import com.valtario.finance.bean.Budget;
import com.valtario.finance.bean.BudgetDetail;
import com.valtario.finance.bean.CostReimburse;
import com.valtario.finance.ui.BudgetDetai2lActivity;
import com.valtario.finance.ui.BudgetDetailActivity;
import com.valtario.finance.ui.CostDetailActivity;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.personnel.bean.HrEntry;
import com.valtario.personnel.bean.LeaveManage;
import com.valtario.personnel.ui.EntryRecordDetailActivity;
import com.valtario.personnel.ui.LeaveRecordDetailActivity;
import com.valtario.scm.bean.OtherShip;
import com.valtario.scm.bean.PurchaseOrder;
import com.valtario.scm.bean.SalesOrder;
import com.valtario.scm.bean.TransferOrder;
import com.valtario.scm.ui.InventoryPartListActivity;
import com.valtario.scm.ui.OtherShipDetailActivity;
import com.valtario.scm.ui.PurchaseOrderDetailActivity;
import com.valtario.scm.ui.RefundDetailActivity;
import com.valtario.scm.ui.TransferDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The activity itself is the API reply listener, the click listener and the list refresh listener,
 * so it is passed as this to MarketAPI, the views and the list.
 */
public class ApprovalListActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, XListViewRefresh.IXListViewListener {
    private ApprovalFlowAdapter approvalFlowAdapter;
    private List<ApproveFlow> approvalTaskList;
    private String approvalTaskTypeId;
    /**
     * Holds the number of entries in the last approveFlow reply. A value below 10 hides the
     * load-more footer in showPage and turns onLoadMore into a no-op.
     */
    private int count;
    private String empId;
    private String empName;
    private ClearEditText filterCET;
    private TextView infoTV;
    private XListViewRefresh orderLv;
    private String orderType;
    /**
     * Holds the free-text query sent as query=. It is filled from filterCET by the search button
     * or the keyboard search action, and request() passes it through Utils.RemoveNull before use.
     */
    private String param;
    /**
     * The date range and the employee filter come back from ApprovalListSearchActivity. They are
     * empty by default and emptied again by the search button and by a result code of 107.
     */
    private String orderDate_start = "";
    private String orderDate_end = "";
    /**
     * Holds the 1-based page number sent with rows=20. Each fresh search sets it to 1, and
     * onLoadMore increments it so the reply is appended.
     */
    private int page = 1;
    /**
     * Pull-to-refresh is ignored while this is false. It is cleared when a reload starts and set
     * again only after the approveFlow list request succeeds or fails.
     */
    private boolean isDownFresh = true;
    /**
     * Holds the id of the last tapped entry, which onSuccess forwards to the detail screen as the
     * extra approvalId.
     */
    private String approvalId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These start empty because StringBuffer.append writes the text null for a null String,
        // and request() appends them as they are. approvalTaskTypeId is then replaced from the
        // Intent in initView.
        this.empId = "";
        this.approvalTaskTypeId = "";
        this.orderType = "";
        this.param = "";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_delivery_activity);
        initView();
    }

    private void initView() {
        this.infoTV = (TextView) findViewById(R.id.info);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        // The task type index is sent as typeId and parsed with Integer.parseInt in onSuccess.
        // ApprovalTaskListActivity passes the tapped row position as a string, such as "1".
        this.approvalTaskTypeId = getIntent().getStringExtra("approvalTaskTypeId");
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        ImageView iv_filter = (ImageView) findViewById(R.id.right);
        iv_filter.setImageResource(R.drawable.filter_btn_sel);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        this.filterCET = (ClearEditText) findViewById(R.id.filter_cet);
        this.filterCET.setHint(getString(R.string.approval_task_hint));
        this.orderLv = (XListViewRefresh) findViewById(R.id.order_lv);
        this.orderLv.setXListViewListener(this);
        this.orderLv.setPullLoadEnable(true);
        this.orderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                ApprovalListActivity.this.doApproval(ApprovalListActivity.this.approvalTaskList.get(position - 1));
            }
        });
        // onSuccess clears this same list in place or adds to it, then passes it to the adapter's
        // refresh.
        this.approvalTaskList = new ArrayList();
        this.approvalFlowAdapter = new ApprovalFlowAdapter(this, this.approvalTaskList);
        this.orderLv.setAdapter(this.approvalFlowAdapter);
        // The footer stays hidden until showPage sees a reply with at least 10 entries.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        this.progressUtils = new ProgressUtils(this);
        // The progress indicator is shown before the first load and dismissed by onSuccess or
        // onError.
        this.progressUtils.show();
        request();
        this.filterCET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME actions DONE and SEARCH start a search. Returning false lets
                // the system handle any other action.
                if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                // The search runs one second after the action and reads the field text at that
                // moment. page is reset so the results replace the list instead of being appended.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ApprovalListActivity.this.param = ApprovalListActivity.this.filterCET.getText().toString();
                        ApprovalListActivity.this.page = 1;
                        ApprovalListActivity.this.request();
                    }
                }, 1000L);
                return true;
            }
        });
    }

    /**
     * Fetches the full bill for a tapped entry, and the bill type code picks the endpoint. The
     * base path passed to MarketAPI is the method string that later picks the branch in onSuccess.
     * IV opens the inventory part list with no request, and an unlisted type only shows a toast.
     */
    private void doApproval(ApproveFlow approveFlow) {
        if (this.progressUtils == null) {
            this.progressUtils = new ProgressUtils(this);
        }
        this.progressUtils.show();
        this.orderType = approveFlow.getBillTypeId();
        this.approvalId = approveFlow.getId();
        // This query searches by bill number for one row of page 1; bill PO123 gives
        // ?rows=1&page=1&query=PO123. PO, YS, EQ and LQ use it, while the other types put the bill
        // number in the path.
        StringBuffer params = new StringBuffer();
        params.append("?rows=1&page=1");
        params.append("&query=");
        params.append(approveFlow.getBillNo());
        // SO and TH use the same salesOrder endpoint. onSuccess tells them apart by whether the
        // returned order id starts with TH.
        if ("SO".equals(this.orderType)) {
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/salesOrder/", approveFlow.getBillNo() + "/findOrder");
        } else if ("TH".equals(this.orderType)) {
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/salesOrder/", approveFlow.getBillNo() + "/findOrder");
        } else if ("PO".equals(this.orderType)) {
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/purchaseOrder/find", params.toString());
        } else if ("TO".equals(this.orderType)) {
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/transfer/order/", "view/" + approveFlow.getBillNo());
        } else if ("CK".equals(this.orderType)) {
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/otherShip/", approveFlow.getBillNo() + "/findOrder");
        } else if ("IV".equals(this.orderType)) {
            // No request is made for IV, so the indicator shown above must be dismissed here.
            this.progressUtils.cancel();
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), InventoryPartListActivity.class);
            intent.putExtra("inventoryId", approveFlow.getBillNo());
            intent.putExtra("statusId", "");
            startActivityForResult(intent, 107);
        } else if ("YS".equals(this.orderType)) {
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/budget/budget/find", params.toString());
        } else if ("YZ".equals(this.orderType)) {
            // YZ and YT share the budgetDetail endpoint. onSuccess forwards orderType so the
            // detail screen knows which of the two it got.
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/budget/budgetDetail/", approveFlow.getBillNo() + "/findDetail");
        } else if ("YT".equals(this.orderType)) {
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/budget/budgetDetail/", approveFlow.getBillNo() + "/findDetail");
        } else if ("BX".equals(this.orderType)) {
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/budget/costReimburse/", approveFlow.getBillNo() + "/findApply");
        } else if ("EQ".equals(this.orderType)) {
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/hr/hrEntry/find", params.toString());
        } else if ("LQ".equals(this.orderType)) {
            MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/hr/leaveManage/list", params.toString());
        } else {
            this.progressUtils.cancel();
            Utils.makeEventToast(getApplicationContext(), getString(R.string.approvall_msg), true);
        }
    }

    /**
     * Loads one page of 20 approval entries with every current filter. Page 2, query abc, type 1
     * and no dates give ?rows=20&page=2&query=abc&typeId=1&orderDate_start=&orderDate_end=&empId=.
     * Callers set page and the filters first, and onSuccess handles the reply under the
     * approveFlow/find path.
     */
    private void request() {
        this.param = Utils.RemoveNull(this.param);
        StringBuffer params = new StringBuffer();
        params.append("?rows=20");
        params.append("&page=").append(this.page);
        params.append("&query=").append(this.param);
        params.append("&typeId=").append(this.approvalTaskTypeId);
        params.append("&orderDate_start=").append(this.orderDate_start);
        params.append("&orderDate_end=").append(this.orderDate_end);
        params.append("&empId=").append(this.empId);
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/office/approveFlow/find", params.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                return;
            case R.id.right:
                // The filter screen is prefilled with the current values and returns new ones with
                // result code 99, which onActivityResult reads.
                Intent intent = new Intent(getApplicationContext(), (Class<?>) ApprovalListSearchActivity.class);
                intent.putExtra("startDate", this.orderDate_start);
                intent.putExtra("endDate", this.orderDate_end);
                intent.putExtra("empId", this.empId);
                intent.putExtra("empName", this.empName);
                startActivityForResult(intent, 99);
                return;
            case R.id.search_btn:
                // A text search drops the date and employee filters and keeps only the typed text.
                // Clearing isDownFresh blocks pull refresh until the reply or error arrives.
                this.isDownFresh = false;
                this.page = 1;
                this.orderDate_start = "";
                this.orderDate_end = "";
                this.empId = "";
                this.empName = "";
                this.param = this.filterCET.getText().toString();
                if (this.progressUtils == null) {
                    this.progressUtils = new ProgressUtils(this);
                }
                this.progressUtils.show();
                request();
                return;
            default:
                return;
        }
    }

    public void desc_onClick(View v) {
        // Shows the remark stored as the clicked view's tag in a dialog. The dialog closes on the
        // save icon or on a touch outside it.
        String desc = v.getTag().toString();
        final Dialog d = new Dialog(this, R.style.dialog);
        d.setContentView(R.layout.approval_remark_activity);
        d.setCanceledOnTouchOutside(true);
        d.findViewById(R.id.back_iv).setVisibility(View.GONE);
        ((TextView) d.findViewById(R.id.title)).setText(getString(R.string.approval_remark));
        ((TextView) d.findViewById(R.id.refuse_desc_tv)).setText(desc);
        d.findViewById(R.id.save_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                d.dismiss();
            }
        });
        d.show();
    }

    @Override
    public void onRefresh() {
        // This guard stops a second pull refresh from starting while an approveFlow reply is still
        // pending.
        if (!this.isDownFresh) {
            return;
        }
        this.isDownFresh = false;
        this.infoTV.setVisibility(View.GONE);
        this.page = 1;
        request();
        // stopRefresh runs as soon as the request is issued, before any reply. showPage calls it
        // again once the reply is handled.
        this.orderLv.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // Fewer than 10 entries in the last reply counts as the end of the list. Otherwise the
        // next page is requested, and onSuccess appends it.
        if (this.count < 10) {
            return;
        }
        this.page++;
        request();
        this.orderLv.stopLoadMore();
    }

    @Override
    public void onSuccess(String method, Object object) throws JSONException, Exception {
        if (this.progressUtils != null) {
            this.progressUtils.cancel();
        }
        // These extras are shared by every detail screen: the origin marker, the numeric task type
        // and the tapped entry id. approvalTaskTypeId must hold a decimal integer for parseInt,
        // even on a list reply.
        Intent intent = new Intent();
        intent.putExtra("from_activity", "ApprovalTaskListActivity");
        intent.putExtra("ApprovalTaskListActivity", Integer.parseInt(this.approvalTaskTypeId));
        intent.putExtra("approvalId", this.approvalId);
        if (method.equals("/eidpws/office/approveFlow/find")) {
            List<ApproveFlow> result = FastJsonUtils.getBeanList(object.toString(), ApproveFlow.class);
            this.count = result.size();
            // An empty first page clears the old rows and shows the empty-state text. An empty
            // later page only shows a toast and keeps the loaded rows. Otherwise page 1 replaces
            // the rows and later pages append; 20 rows plus a page 2 of 5 gives 25.
            if (this.page == 1 && this.count == 0) {
                if (this.approvalTaskList != null && this.approvalTaskList.size() > 0) {
                    this.approvalTaskList.clear();
                    this.approvalFlowAdapter.refresh(this.approvalTaskList);
                }
                this.infoTV.setVisibility(View.VISIBLE);
            } else if (this.count == 0) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.no_data), true);
            } else {
                if (this.page == 1 && this.approvalTaskList != null && this.approvalTaskList.size() > 0) {
                    this.approvalTaskList.clear();
                    this.approvalFlowAdapter.refresh(this.approvalTaskList);
                }
                this.infoTV.setVisibility(View.GONE);
                this.approvalTaskList.addAll(result);
                this.approvalFlowAdapter.refresh(this.approvalTaskList);
            }
            showPage();
            // Pull refresh is re-enabled only after the list reply has been fully applied.
            this.isDownFresh = true;
            return;
        }
        if ("/eidpws/scm/salesOrder/".equals(method)) {
            SalesOrder mainMode = FastJsonUtils.getSingleBean(object.toString(), SalesOrder.class);
            if (mainMode == null) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.main_form_empty), false);
                return;
            }
            // Only an id starting with TH opens the refund screen in approval mode. Every other
            // sales order goes to ApprovalDetailActivity.
            if (mainMode.getId().startsWith("TH")) {
                intent.setClass(getApplicationContext(), RefundDetailActivity.class);
                intent.putExtra("isApproval", true);
            } else {
                intent.setClass(getApplicationContext(), ApprovalDetailActivity.class);
            }
            intent.putExtra("salesOrder", mainMode);
        } else if ("/eidpws/hr/leaveManage/list".equals(method)) {
            List<LeaveManage> result2 = FastJsonUtils.getBeanList(object.toString(), LeaveManage.class);
            if (result2 == null || result2.size() == 0) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.main_form_empty), false);
                return;
            }
            intent.setClass(getApplicationContext(), LeaveRecordDetailActivity.class);
            intent.putExtra("LeaveManage", result2.get(0));
            intent.putExtra("isAudit", true);
        } else if ("/eidpws/hr/hrEntry/find".equals(method)) {
            List<HrEntry> result3 = FastJsonUtils.getBeanList(object.toString(), HrEntry.class);
            if (result3 == null || result3.size() == 0) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.main_form_empty), false);
                return;
            }
            intent.setClass(getApplicationContext(), EntryRecordDetailActivity.class);
            intent.putExtra("HrEntry", result3.get(0));
            intent.putExtra("isAudit", true);
        } else if ("/eidpws/scm/otherShip/".equals(method)) {
            OtherShip mainMode2 = FastJsonUtils.getSingleBean(object.toString(), OtherShip.class);
            intent.setClass(getApplicationContext(), OtherShipDetailActivity.class);
            // The bean goes to the outbound shipment screen with the approval and outbound flags
            // set.
            intent.putExtra("otherShip", mainMode2);
            intent.putExtra("isApproval", true);
            intent.putExtra("isOut", true);
        } else if ("/eidpws/scm/transfer/order/".equals(method)) {
            TransferOrder mainMode3 = FastJsonUtils.getSingleBean(object.toString(), TransferOrder.class);
            if (mainMode3 == null) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.main_form_empty), false);
                return;
            }
            intent.setClass(getApplicationContext(), TransferDetailActivity.class);
            intent.putExtra("transferOrder", mainMode3);
        } else if ("/eidpws/budget/budget/find".equals(method)) {
            List<Budget> result4 = FastJsonUtils.getBeanList(object.toString(), Budget.class);
            if (result4 == null || result4.size() == 0) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.main_form_empty), false);
                return;
            }
            intent.setClass(getApplicationContext(), BudgetDetailActivity.class);
            intent.putExtra("budget", result4.get(0));
        } else if ("/eidpws/budget/costReimburse/".equals(method)) {
            CostReimburse mainMode4 = FastJsonUtils.getSingleBean(object.toString(), CostReimburse.class);
            if (mainMode4 == null) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.main_form_empty), false);
                return;
            }
            intent.setClass(getApplicationContext(), CostDetailActivity.class);
            intent.putExtra("costReimburse", mainMode4);
            intent.putExtra("type", "audit");
        } else if ("/eidpws/scm/purchaseOrder/find".equals(method)) {
            List<PurchaseOrder> result5 = FastJsonUtils.getBeanList(object.toString(), PurchaseOrder.class);
            if (result5 == null || result5.size() == 0) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.main_form_empty), false);
                return;
            }
            intent.setClass(getApplicationContext(), PurchaseOrderDetailActivity.class);
            intent.putExtra("purchaseOrder", result5.get(0));
            intent.putExtra("isApproval", true);
        } else if ("/eidpws/budget/budgetDetail/".equals(method)) {
            // The whole BudgetDetail list is passed as an ArrayList extra. orderType tells the
            // screen whether the bill was YZ or YT.
            ArrayList<BudgetDetail> result6 = (ArrayList) FastJsonUtils.getBeanList(object.toString(), BudgetDetail.class);
            if (result6 == null || result6.size() == 0) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.main_form_empty), false);
                return;
            } else {
                intent.setClass(getApplicationContext(), BudgetDetai2lActivity.class);
                intent.putExtra("budgetList", result6);
                intent.putExtra("orderType", this.orderType);
            }
        }
        // Each lookup branch that has not returned opens its detail screen with request code 107.
        startActivityForResult(intent, 107);
    }

    /**
     * The footer shows only when the last reply held at least 10 entries; 20 makes it visible and
     * 7 hides it.
     */
    private void showPage() {
        this.orderLv.stopRefresh();
        if (this.count < 10) {
            findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        } else {
            findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(String method, int statusCode, String errString) {
        if (this.progressUtils != null) {
            this.progressUtils.cancel();
        }
        Utils.makeEventToast(getApplicationContext(), errString, true);
        if ("/eidpws/office/approveFlow/find".equals(method)) {
            this.isDownFresh = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 is Activity.RESULT_CANCELED, which returns without a reload, as when
        // the filter screen is left with its back button.
        if (resultCode == 0) {
            return;
        }
        // This method branches on resultCode, not requestCode. A result code of 107 clears every
        // filter and reloads page 1 with pull refresh blocked until the reply arrives.
        if (107 == resultCode) {
            this.orderDate_start = "";
            this.orderDate_end = "";
            this.empId = "";
            this.empName = "";
            this.param = "";
            this.isDownFresh = false;
            this.page = 1;
            if (this.progressUtils == null) {
                this.progressUtils = new ProgressUtils(this);
            }
            this.progressUtils.show();
            request();
            return;
        }
        if (99 == resultCode) {
            // ApprovalListSearchActivity returns 99 together with an Intent carrying these four
            // extras. The text query in param is kept and combined with them.
            this.orderDate_start = data.getStringExtra("startDate");
            this.orderDate_end = data.getStringExtra("endDate");
            this.empId = data.getStringExtra("empId");
            this.empName = data.getStringExtra("empName");
            this.page = 1;
            if (this.progressUtils == null) {
                this.progressUtils = new ProgressUtils(this);
            }
            this.progressUtils.show();
            request();
        }
    }
}
