/*
 * Shows one sales order with its header fields, photos and part lines, and offers only the actions
 * that the order's status and the user's stored settings and permissions allow. onCreate takes the
 * order from the intent, or fetches it by number and fills the page once the reply arrives;
 * initView then fills the views and requests the part lines. Audit, cancel audit, reject and
 * deposit requests all use the same base path, so the field order is set just before each request
 * and onSuccess uses it to tell the replies apart. Edit, copy, booking and account screens report
 * back through onActivityResult, which refreshes or closes the page and passes a result on to the
 * caller.
 */
package com.valtario.scm.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtario.common.adapter.ImageGridAdapter;
import com.valtario.common.bean.DictItem;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.ui.ShowImageActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.office.ui.ApproveFlowActivity;
import com.valtario.scm.adapter.ProductListViewAdapter;
import com.valtario.scm.bean.SalesOrder;
import com.valtario.scm.bean.SalesOrderPart;
import com.valtario.scm.bean.SalesOrderSn;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener, ImageGridAdapter.IOnItemClick {

    /**
     * Receiver mobile number taken from the order; when it is empty the phone row is hidden, and a
     * click on the row dials it.
     */
    private String tel = "";
    /**
     * The caller receives this value after an edit or a delete.
     */
    static final int UPDATE_RESULTCODE = 200;
    /**
     * The edit screen is expected to answer with result code 120 and a "type" extra of "update" or
     * "delete"; other answers are ignored.
     */
    private static final int UPDATE_REQUEST = 100;
    /**
     * The copy screen is expected to answer with result code 1, which closes this page as well.
     */
    static final int COPY_REQUEST = 300;
    /**
     * The booking screen is expected to answer with result code 200 and a non-null intent before
     * the page switches to the booking state.
     */
    private static final int BOOK_REQUEST = 400;
    /**
     * Used only from the account field of the receipt dialog, so account_et already exists when
     * this result arrives.
     */
    private static final int ACCOUNT_REQUEST = 500;
    private static final int SHARE_ORDER = 600;
    private static final int INSTALLTYPE_REQUEST = 700;
    /**
     * Tells onSuccess which reply is coming back on the shared salesOrder path: 0 part lines, 1
     * audit, 2 cancel audit, 3 full order, 4 deposit, 5 reject. Each request sets it just before
     * it is sent, so a second request started before the first reply arrives changes how that
     * first reply is read.
     */
    private int order = 0;
    private ProductListViewAdapter productListViewAdapter;
    /**
     * Null until it comes from the intent or from the findOrder reply; every action handler reads
     * it, so no handler is wired up until initView has run.
     */
    private SalesOrder salesOrder = null;
    /**
     * Each entry holds a "type" ("net" for stored photos) and a "url"; the whole list goes to the
     * image viewer so it can page through all the photos.
     */
    private ArrayList<HashMap<String, String>> pathLists = new ArrayList<HashMap<String, String>>();//显示image
    private GridView gridView;
    private SimpleDateFormat simpleDate;
    /**
     * Replaced by the part-line reply (case 0) and passed as-is to the edit and copy screens, so
     * it is empty if those screens open before the reply arrives.
     */
    private ArrayList<SalesOrderPart> salesOrderPartList = new ArrayList<SalesOrderPart>();
    /**
     * Built from the findAccount reply as id/name maps and handed to the selection screen from the
     * receipt dialog.
     */
    private ArrayList<HashMap<String, String>> accountList;
    private ArrayList<HashMap<String, String>> installTypeList;
    private SubListView listView;
    /**
     * Caller tag from the intent, never null here; it is only passed on to the edit and copy
     * screens.
     */
    private String activity;
    /**
     * Both fields belong to the receipt dialog layout and are reassigned each time that dialog is
     * built.
     */
    private EditText account_et;
    private EditText price_et;
    /**
     * Account sent with a deposit; it comes either from the order itself or from the selection
     * screen result.
     */
    private String accountId;
    private CheckBox needInstallCB;
    private CheckBox subscribeDispatchCB;
    private ImageGridAdapter imgAdapter;
    /**
     * Inverted when passed to the part-line adapter, so refund views build it with false.
     */
    private boolean isRefund = false;
    private String orderNo = "";

    /**
     * Sends only the order number, which makes onCreate take the fetch branch instead of reading a
     * serialized order.
     */
    public static void start(Context context, String orderNo) {
        Intent intent = new Intent();
        intent.putExtra("orderNo", orderNo);
        intent.setClass(context, OrderDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_activity);
        // All extras are optional; a missing from_activity becomes "" so it can be forwarded
        // without null checks.
        isRefund = getIntent().getBooleanExtra("isRefund", false);
        salesOrder = (SalesOrder) getIntent().getSerializableExtra("salesOrder");
        activity = getIntent().getStringExtra("from_activity");
        if (TextUtils.isEmpty(activity)) {
            activity = "";
        }
        // A serialized order fills the page at once; otherwise the order is fetched by number and
        // the page is filled in onSuccess case 3. When neither extra is present, nothing is
        // fetched and the views stay empty.
        if (salesOrder != null) {
            orderNo = salesOrder.getId();
            initView(salesOrder);
        } else {
            orderNo = getIntent().getStringExtra("orderNo");
            if (orderNo != null) {
                progressUtils = new ProgressUtils(this);
                progressUtils.show();
                // Must be set before the request so that the reply is parsed as a full order
                // rather than as part lines.
                order = 3;
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/salesOrder/", orderNo + "/findOrder");
            }

        }

    }


    /**
     * Fills every view from the given order, rebuilds the photo grid, starts the part-line
     * request, and then shows or hides each action button by status. Called again after an edit
     * and after a fetched order arrives, so it also resets order to 0 each time.
     */
    private void initView(SalesOrder salesOrder) {
        tel = salesOrder.getReceiverPhone();
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.title);


        titleTv.setText(salesOrder.getId());
        TextView returnReason = (TextView) findViewById(R.id.return_reason);
        // The return reason row shows for status "12" or for book status "R", and is hidden
        // otherwise.
        if ("12".equals(salesOrder.getStatusId()) || "R".equals(salesOrder.getBookStatus())) {
            findViewById(R.id.return_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.return_line).setVisibility(View.VISIBLE);
            returnReason.setText(salesOrder.getRejectReason());
        } else {
            findViewById(R.id.return_rl).setVisibility(View.GONE);
            findViewById(R.id.return_line).setVisibility(View.GONE);
        }
        // Book status "E" and "R" replace the order type text with fixed labels; any other value
        // shows the order type name.
        if ("E".equals(salesOrder.getBookStatus())) {
            ((TextView) findViewById(R.id.orderType_et)).setText(getString(R.string.booking));
        } else if ("R".equals(salesOrder.getBookStatus())) {
            ((TextView) findViewById(R.id.orderType_et)).setText(getString(R.string.book_back));
        } else {
            ((TextView) findViewById(R.id.orderType_et)).setText(salesOrder.getOrderType());
        }
        ((TextView) findViewById(R.id.paymentType_et)).setText(salesOrder.getReceiveTypeName());
        ((TextView) findViewById(R.id.custom_name_tv)).setText(salesOrder.getBuyerName());
        ((TextView) findViewById(R.id.delivery_area_et)).setText(salesOrder.getReceiveArea());
        findViewById(R.id.installStatusName_rl).setOnClickListener(this);
        ((TextView) findViewById(R.id.contact_tv)).setText(salesOrder.getReceiverName());
        // Visibility depends only on the mobile number, so a landline without a mobile is never
        // shown.
        if (TextUtils.isEmpty(tel)) {
            findViewById(R.id.contact_phone_tv).setVisibility(View.GONE);
        } else {
            String mobile = salesOrder.getReceiverPhone();
            String phone = salesOrder.getReceiverTel();
            // With mobile "A" and landline "B" the row shows "A/B"; with no landline it shows just
            // "A".
            String showPhone = TextUtils.isEmpty(phone) ? mobile : (mobile + "/" + phone);
            ((TextView) findViewById(R.id.contact_phone_tv)).setText(showPhone);
            findViewById(R.id.contact_phone_tv).setOnClickListener(this);
        }
        ((TextView) findViewById(R.id.address)).setText(salesOrder.getReceiverAddress() != null ? salesOrder
                .getReceiverAddress().replace(",", "") : "");
        ((TextView) findViewById(R.id.biling_staff_tv)).setText(salesOrder.getAssistant1());

        ((TextView) findViewById(R.id.order_time_tv)).setText(Utils.getDate(salesOrder.getOrderDate(), "yyyy-MM-dd"));
        ((TextView) findViewById(R.id.order_total_tv)).setText(Utils.getBigDecimalToString(salesOrder.getPriceSum()));
        ((TextView) findViewById(R.id.sales_shop_tv)).setText(salesOrder.getOrgName());
        //中转仓库仅在订单类型50时显示
        if ("50".equals(salesOrder.getOrderTypeId())) {
            findViewById(R.id.transitWarehouse_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.transitWarehouse_line).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.transitWarehouse_tv)).setText(salesOrder.getTransitWarehouseName());

        }
        ((TextView) findViewById(R.id.deliveryType_et)).setText(salesOrder.getDeliveryTypeName());
        ((TextView) findViewById(R.id.advance_eceiveValue_tv)).setText(salesOrder.getWarehouseName());
        ((TextView) findViewById(R.id.note_tv)).setText(salesOrder.getRemark());
        // An empty status name hides the state view instead of showing blank text.
        if (!TextUtils.isEmpty(salesOrder.getStatusName())) {
            ((TextView) findViewById(R.id.order_state_tv)).setText(salesOrder.getStatusName());
        } else {
            findViewById(R.id.order_state_tv).setVisibility(View.GONE);
        }
        //安装状态
        if (!TextUtils.isEmpty(salesOrder.getInstallStatusName())) {
            ((TextView) findViewById(R.id.installStatusName)).setText(salesOrder.getInstallStatusName());
            // Install statuses "10" and "90" leave no extra listener here, but the row already got
            // one in the contact block above, so its click handling applies in every case.
            if (!"10".equals(salesOrder.getInstallStatus()) && !"90".equals(salesOrder.getInstallStatus())) {
                findViewById(R.id.installStatusName_rl).setOnClickListener(this);
            }
        } else {
            findViewById(R.id.installStatusName).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(salesOrder.getDispatchStatusName())) {
            ((TextView) findViewById(R.id.dispatchStatusName)).setText(salesOrder.getDispatchStatusName());
            if (!"10".equals(salesOrder.getDispatchStatus()) && !"90".equals(salesOrder.getDispatchStatus())) {
                findViewById(R.id.dispatchStatusName_rl).setOnClickListener(this);
            }
        } else {
            findViewById(R.id.dispatchStatusName).setVisibility(View.GONE);
        }
        // These rows become visible whatever the status, even where the name text inside them was
        // hidden above.
        findViewById(R.id.installStatusName_rl).setVisibility(View.VISIBLE);
        findViewById(R.id.installStatusName_line).setVisibility(View.VISIBLE);
        findViewById(R.id.dispatchStatusName_rl).setVisibility(View.VISIBLE);
        findViewById(R.id.dispatchStatusName_line).setVisibility(View.VISIBLE);
        needInstallCB = (CheckBox) findViewById(R.id.needInstall_cb);
        subscribeDispatchCB = (CheckBox) findViewById(R.id.subscribeDispatch_cb);
        // The two check boxes only mirror the "Y" flags and are disabled, so the user cannot
        // change them on this page.
        if ("Y".equals(salesOrder.getNeedInstall())) {
            needInstallCB.setChecked(true);
        } else {
            needInstallCB.setChecked(false);
        }
        needInstallCB.setEnabled(false);

        if ("Y".equals(salesOrder.getSubscribeDispatch())) {
            subscribeDispatchCB.setChecked(true);
        } else {
            subscribeDispatchCB.setChecked(false);
        }
        subscribeDispatchCB.setEnabled(false);
        ((EditText) findViewById(R.id.advanceReceiveValue_et)).setText(Utils.getBigDecimalToString(salesOrder.getAdvanceReceiveValue()));
        //运费
        ((EditText) findViewById(R.id.amount_receivable_et)).setText(Utils.getBigDecimalToString(salesOrder.getFreight()));
        ((EditText) findViewById(R.id.account_et)).setText(salesOrder.getAccountName());
        ((TextView) findViewById(R.id.collect_balance_tv)).setText(Utils.getBigDecimalToString(salesOrder.getBuyerDebt()));
        ((TextView) findViewById(R.id.billNo_tv)).setText(salesOrder.getInvoiceNo());
        ((TextView) findViewById(R.id.receiptsNo_tv)).setText(salesOrder.getTicketNo());
        ((TextView) findViewById(R.id.installNo_tv)).setText(salesOrder.getInstallNo());
        //打印状态
        TextView tv2 = (TextView) findViewById(R.id.print_status);

        // A print count above zero means printed; a null or zero count shows the unprinted label
        // in red.
        if (salesOrder.getPrintNum() != null && salesOrder.getPrintNum().compareTo(BigDecimal.ZERO) > 0) {
            tv2.setText(getString(R.string.printed));
        } else {
            tv2.setText(getString(R.string.unprinted));
            tv2.setTextColor(getResources().getColor(R.color.red));
        }
        // With no required arrival date the field is cleared, so an old value does not stay after
        // initView runs again.
        if (salesOrder.getRequireArriveDate() != null) {
            simpleDate = new SimpleDateFormat("yyyy-MM-dd");
            ((TextView) findViewById(R.id.delivery_time_tv)).setText(simpleDate.format(salesOrder.getRequireArriveDate()));
        } else {
            ((TextView) findViewById(R.id.delivery_time_tv)).setText("");
        }
        //图片
        String pictureArr[] = {salesOrder.getPhoto1(), salesOrder.getPhoto2(), salesOrder.getPhoto3(), salesOrder.getPhoto4(), salesOrder.getPhoto5()};
        // Only non-empty photo fields are kept: with photo1 and photo3 set, two "net" entries are
        // added and the grid is shown.
        List<String> pictureList = new ArrayList<String>();
        for (int i = 0; i < pictureArr.length; i++) {
            if (!TextUtils.isEmpty(pictureArr[i])) {
                pictureList.add(pictureArr[i]);
            }
        }
        int size = pictureList.size();
        // Entries are appended to pathLists rather than replacing it; after an edit,
        // onActivityResult clears and refills the list from the returned extra.
        for (int i = 0; i < size; i++) {
            String picturePath = pictureList.get(i);
            HashMap<String, String> imageMap = new HashMap<String, String>();
            imageMap.put("type", "net");
            imageMap.put("url", picturePath);
            pathLists.add(imageMap);

        }
        gridView = (GridView) findViewById(R.id.allPic);

        imgAdapter = new ImageGridAdapter(this, pathLists, this, false);
        gridView.setAdapter(imgAdapter);
        if (pathLists.size() >= 1) {
            gridView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.GONE);
        }
        //配件、序列号
        listView = (SubListView) findViewById(R.id.list);
        listView.setVisibility(View.VISIBLE);
        findViewById(R.id.line).setVisibility(View.VISIBLE);
        // Starts with whatever list is held now; the part-line reply later refreshes it.
        productListViewAdapter = new ProductListViewAdapter(getApplicationContext(), salesOrderPartList, !isRefund, "salesOrder");
        listView.setAdapter(productListViewAdapter);
        // Resets the discriminator so that the /find reply below goes to case 0, including when
        // initView runs from case 3 of an earlier reply.
        this.order = 0;
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/salesOrder/", salesOrder.getId() + "/find");

        findViewById(R.id.showmore_rl).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.bottom_menu).setVisibility(View.VISIBLE);
        findViewById(R.id.copy_tv).setOnClickListener(this);
        findViewById(R.id.track_tv).setOnClickListener(this);
        // With no status id, none of the status-dependent buttons below is configured.
        if (salesOrder.getStatusId() == null) {
            return;
        }
        // Integer.parseInt throws on a non-numeric id. Status up to 80 allows editing; with
        // ORDER_UPDATE_LIMIT "Y" only the stored empId matching the assistant or creator sees it,
        // and status 18 hides it anyway. Example: status 18 under the limit hides edit even for
        // the creator, while status 18 without the limit shows it.
        if (Integer.parseInt(salesOrder.getStatusId()) <= 80) {
            if ("Y".equals(sp.getString("ORDER_UPDATE_LIMIT", "N"))) {
                if (sp.getString("empId", "").equals(salesOrder.getAssistantId()) || sp.getString("empId", "").equals(salesOrder.getCreateEmp())) {//仅下单人、分销人才能编辑
                    findViewById(R.id.edit_tv).setVisibility(View.VISIBLE);
                    findViewById(R.id.edit_tv).setOnClickListener(this);
                } else {
                    findViewById(R.id.edit_tv).setVisibility(View.GONE);
                }
                if (Integer.parseInt(salesOrder.getStatusId()) == 18) {
                    findViewById(R.id.edit_tv).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.edit_tv).setVisibility(View.VISIBLE);
                findViewById(R.id.edit_tv).setOnClickListener(this);
            }

        } else {
            findViewById(R.id.edit_tv).setVisibility(View.GONE);
        }

        // The approval-flow entry shows only below status 15.
        if (Integer.parseInt(salesOrder.getStatusId()) < 15) {
            findViewById(R.id.flow_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.flow_tv).setOnClickListener(this);
        } else {
            findViewById(R.id.flow_tv).setVisibility(View.GONE);
        }
        //订货单不能进行收款操作
        if (Integer.parseInt(salesOrder.getStatusId()) >= 20 && Integer.parseInt(salesOrder.getStatusId()) <= 50
                && !"E".equals(salesOrder.getBookStatus()) && !"R".equals(salesOrder.getBookStatus())) {
            //收款
            findViewById(R.id.receipt_tv).setVisibility(View.VISIBLE);
            // Reached for status 20 to 50 on orders that are not bookings: status 30 with book
            // status "N" shows receipt, while status 60 or book status "E" hides it.
            findViewById(R.id.receipt_tv).setOnClickListener(this);
        } else {
            findViewById(R.id.receipt_tv).setVisibility(View.GONE);
        }
        //估算账期
        if (Integer.parseInt(salesOrder.getStatusId()) >= 20 && Integer.parseInt(salesOrder.getStatusId()) < 90
                && "N".equals(salesOrder.getBookStatus())) {
            //估算账期
            findViewById(R.id.estimated_account_tv).setVisibility(View.VISIBLE);
            // Status 20 to 89 with book status exactly "N" offers a new estimate; a null book
            // status takes neither of the first two branches and hides the button.
            findViewById(R.id.estimated_account_tv).setOnClickListener(this);
        } else if ("E".equals(salesOrder.getBookStatus()) || "R".equals(salesOrder.getBookStatus())) {
            //修改预估账期
            findViewById(R.id.estimated_account_tv).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.estimated_account_tv)).setText(getString(R.string.book_edit));
            // Booking orders ("E" or "R") keep the button at any status, relabeled for editing an
            // existing estimate.
            findViewById(R.id.estimated_account_tv).setOnClickListener(this);
        } else {
            findViewById(R.id.estimated_account_tv).setVisibility(View.GONE);
        }
        //关于订单的权限
        if ("15".equals(salesOrder.getStatusId()) && sp.getStringSet("authResource", new HashSet<String>()).contains("OrderInquiryActivity:audit")) {//待审核 OrderInquiryActivity:audit
            findViewById(R.id.bottom_audit_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_audit_tv).setOnClickListener(this);
        } else {
            findViewById(R.id.bottom_audit_tv).setVisibility(View.GONE);
        }
        if ("15".equals(salesOrder.getStatusId()) && sp.getStringSet("authResource", new HashSet<String>()).contains("OrderInquiryActivity:audit")) {//待审核 OrderInquiryActivity:audit
            findViewById(R.id.bottom_reject_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_reject_tv).setOnClickListener(this);
        } else {
            findViewById(R.id.bottom_reject_tv).setVisibility(View.GONE);
        }
        // Cancelling an audit needs status "20" and the same audit resource.
        if ("20".equals(salesOrder.getStatusId()) && sp.getStringSet("authResource", new HashSet<String>()).contains("OrderInquiryActivity:audit")) {//已审核 OrderInquiryActivity:audit
            findViewById(R.id.cancel_audit_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.cancel_audit_tv).setOnClickListener(this);
        } else {
            findViewById(R.id.cancel_audit_tv).setVisibility(View.GONE);
        }

        //安装方式
        installTypeList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map0 = new HashMap<String, String>();
        map0.put("id", "");
        map0.put("name", "");
        installTypeList.add(map0);
        HashMap<String, String> map1 = new HashMap<String, String>();
        map1.put("id", "10");
        map1.put("name", "安装");
        installTypeList.add(map1);
        HashMap<String, String> map2 = new HashMap<String, String>();
        map2.put("id", "20");
        map2.put("name", "带货安装");
        installTypeList.add(map2);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Only views that were given this listener arrive here; buttons hidden by initView never got
     * one unless an earlier initView call set it.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.nav_btn_back:
                this.finish();
                break;
            case R.id.edit_tv:
                // The edit screen gets the current order, parts and status; its result is handled
                // under UPDATE_REQUEST.
                intent = new Intent(getApplicationContext(), UpdateSalesOrderActivty.class);
                intent.putExtra("salesOrder", salesOrder);
                intent.putExtra("salesOrderParts", salesOrderPartList);
                intent.putExtra("from_activity", activity);
                intent.putExtra("statusId", salesOrder.getStatusId());
                this.startActivityForResult(intent, UPDATE_REQUEST);
                break;
            case R.id.contact_phone_tv:
                if (!TextUtils.isEmpty(tel)) {
                    // ACTION_CALL places the call directly instead of opening the dialer, which
                    // needs the call-phone permission at run time.
                    Intent intent1 = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + tel));
                    startActivity(intent1);
                }
                break;
            case R.id.track_tv:
                intent = new Intent(getApplicationContext(), OrderTimelineActivity.class);
                intent.putExtra("id", salesOrder.getId());
                startActivity(intent);
                break;
            case R.id.showmore_rl:
                // Toggles the extra-info block and swaps the arrow icon to match; any other
                // visibility state is left alone.
                if (findViewById(R.id.moreInfo).getVisibility() == View.GONE) {
                    findViewById(R.id.moreInfo).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.showmore_iv)).setImageResource(R.drawable.showmore_iv_click);
                } else if (findViewById(R.id.moreInfo).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.moreInfo).setVisibility(View.GONE);
                    ((ImageView ) findViewById(R.id.showmore_iv)).setImageResource(R.drawable.showmore_iv_normal);
                }
                break;
            case R.id.copy_tv:
                // A successful copy returns result 1, which also closes this page.
                intent = new Intent(getApplicationContext(), CopySalesOrderActivty.class);
                intent.putExtra("salesOrder", salesOrder);
                intent.putExtra("salesOrderParts", salesOrderPartList);
                intent.putExtra("from_activity", activity);
                startActivityForResult(intent, COPY_REQUEST);
                break;
            case R.id.bottom_audit_tv://审核
                audit();

                break;

            case R.id.bottom_reject_tv://驳回
                reject();
                break;

            case R.id.cancel_audit_tv://取消审核
                cancelAudit();
                break;

            case R.id.flow_tv:
                intent = new Intent(getApplicationContext(), ApproveFlowActivity.class);
                intent.putExtra("id", salesOrder.getId());
                startActivity(intent);
                break;
            case R.id.receipt_tv:
                // Leaves order unchanged; the reply is matched by its own path and then opens the
                // receipt dialog.
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/capitalAccount/findAccount");
                break;
            case R.id.estimated_account_tv:
                // Result 200 from the booking screen switches this page to the booking state
                // without refetching.
                intent = new Intent(getApplicationContext(), SalesOrderBookActivty.class);
                intent.putExtra("orderNo", salesOrder.getId());
                startActivityForResult(intent, BOOK_REQUEST);
                break;
            case R.id.account_et:
                // accountList is null until the findAccount reply has arrived, and this click is
                // only wired inside the receipt dialog, which opens after it.
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("list", accountList);
                startActivityForResult(intent, ACCOUNT_REQUEST);
                break;
            case R.id.installStatusName_rl:
                if (salesOrder == null) {
                    return;
                }
                String status = salesOrder.getStatusId();
                // Cloud service orders are looked up only from status 20 upward; below that, or
                // with a null status, a toast is shown instead.
                if (status != null && Integer.parseInt(status) >= 20) {
                    intent = new Intent(this, CloudServiceOrderListActivity.class);
                    intent.putExtra("orderNo", salesOrder.getId());
                    startActivity(intent);
                } else {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.not_find_cloud_service_order), false);

                }

                break;
        }
    }

    /**
     * Asks for confirmation, then sends the audit request with order set to 1; the reply is
     * handled with the other status changes in onSuccess.
     */
    private void audit() {
        String title = getString(R.string.prompt);
        String content = getString(R.string.audit_sure);
        String okButton = getString(R.string.ok_btn);
        String cancel = getString(R.string.cancel_btn);
        Dialog dialog = new PromptDialog.Builder(OrderDetailActivity.this).setTitle(title)
                .setMessage(content)
                .setPositiveButton(okButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A new progress indicator replaces the field so that onSuccess or onError
                        // closes this one.
                        progressUtils = new ProgressUtils(OrderDetailActivity.this);
                        progressUtils.show();
                        OrderDetailActivity.this.order = 1;
                        MarketAPI.getRequest(getApplicationContext(), OrderDetailActivity.this, "/eidpws/scm/salesOrder/", salesOrder
                                .getId() + "/audit");
                    }

                }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).create();
        dialog.show();
    }

    /**
     * Same confirmation flow as audit, but it sends cancelAudit with order set to 2.
     */
    private void cancelAudit() {
        String title = getString(R.string.prompt);
        String content = getString(R.string.cancelaudit_sure);
        String okButton = getString(R.string.ok_btn);
        String cancel = getString(R.string.cancel_btn);
        Dialog dialog = new PromptDialog.Builder(OrderDetailActivity.this).setTitle(title)
                .setMessage(content)
                .setPositiveButton(okButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        progressUtils = new ProgressUtils(OrderDetailActivity.this);
                        progressUtils.show();
                        OrderDetailActivity.this.order = 2;
                        MarketAPI.getRequest(getApplicationContext(), OrderDetailActivity.this, "/eidpws/scm/salesOrder/",
                                salesOrder
                                        .getId() + "/cancelAudit");
                    }

                }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).create();
        dialog.show();
    }

    /**
     * Shows a dialog with a reason field; a non-empty reason is sent with order set to 5.
     */
    private void reject() {
        final View layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_reject, null);
        Dialog dialog = new PromptDialog.Builder(OrderDetailActivity.this).setTitle(
                getString(R.string.reject_reason))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String rejectReason = ((EditText) layout.findViewById(R.id
                                    .et)).getText().toString();
                            // An empty reason only shows a toast; the dialog is not dismissed here
                            // and no request is sent.
                            if (Utils.isEmpty(rejectReason)) {
                                Toast.makeText(getApplicationContext(), getString(R.string
                                        .reject_reason), Toast.LENGTH_SHORT).show();
                            } else {
                                dialog.dismiss();
                                progressUtils = new ProgressUtils(OrderDetailActivity.this);
                                progressUtils.show();
                                OrderDetailActivity.this.order = 5;
                                // The reason is URL-encoded because it is placed into the query
                                // string.
                                MarketAPI.getRequest(getApplicationContext(), OrderDetailActivity.this,
                                        "/eidpws/scm/salesOrder/", salesOrder.getId() + "/reject?rejectReason=" +
                                                Uri.encode(rejectReason));


                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                }).setContentView(layout).create();
        dialog.show();


    }

    /**
     * The progress indicator is closed first for every reply. salesOrder-path replies are read
     * according to order, and the findAccount reply builds the account list and opens the receipt
     * dialog.
     */
    @Override
    public void onSuccess(String path, final Object responseBody) throws JSONException, Exception {

        if (progressUtils != null) {
            progressUtils.cancel();
        }


        if ("/eidpws/scm/salesOrder/".equals(path)) {
            switch (order) {


                // Part lines: each part's plain serial strings are wrapped into SalesOrderSn
                // objects before the adapter is refreshed.
                case 0:
                    if (responseBody != null) {
                        salesOrderPartList = (ArrayList<SalesOrderPart>) FastJsonUtils.getBeanList(responseBody.toString(), SalesOrderPart.class);
                        // A null or empty reply returns early, so the adapter keeps its previous
                        // lines.
                        if (salesOrderPartList == null || salesOrderPartList.size() == 0) {
                            return;
                        }
                        for (SalesOrderPart salesOrderPart : salesOrderPartList) {
                            // Parts with no serial numbers keep whatever SalesOrderSn list they
                            // already had.
                            if (salesOrderPart.getSnList() != null && salesOrderPart.getSnList().size() > 0) {
                                List<SalesOrderSn> salesOrderSnList = new ArrayList<SalesOrderSn>();
                                for (String sn : salesOrderPart.getSnList()) {
                                    SalesOrderSn salesOrderSn = new SalesOrderSn(sn);
                                    salesOrderSnList.add(salesOrderSn);
                                }
                                salesOrderPart.setSalesOrderSns(salesOrderSnList);
                            }
                        }
                        productListViewAdapter.refresh(salesOrderPartList);
                    }
                    break;
                // Status-change replies carry "msg" and "status"; the message is always shown, and
                // a true status closes the page with result 1 so that the caller can reload.
                case 1://订单审核
                case 2://订单取消审核
                case 4://保存收款
                case 5://订单驳回
                    JSONObject res = new JSONObject(responseBody.toString());
                    Utils.makeEventToast(getApplicationContext(), res.get("msg").toString(), false);
                    if (res.getBoolean("status")) {
                        setResult(1, new Intent());
                        finish();

                    }
                    break;
                case 3:
                    // A full order from the number-only launch; a parse result of null leaves the
                    // page empty.
                    salesOrder = FastJsonUtils.getSingleBean(responseBody.toString(), SalesOrder.class);
                    if (salesOrder != null) {
                        initView(salesOrder);
                    }

            }
        }

        // Each DictItem becomes an id/name map for the selection screen, then the receipt dialog
        // opens; its amount and account are sent with order set to 4.
        if ("/eidpws/base/capitalAccount/findAccount".equals(path)) {//收款账号
            List<DictItem> accountDictItemList = FastJsonUtils.getBeanList(responseBody.toString(), DictItem.class);
            accountList = new ArrayList<HashMap<String, String>>();
            for (DictItem d : accountDictItemList) {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", d.getId());
                map.put("name", d.getText());
                accountList.add(map);
            }
            receipt();
        }

    }


    /**
     * Closes the progress indicator, then shows status code 1085 in a dialog and any other error
     * as a toast.
     */
    @Override
    public void onError(String path, int statusCode, String errorString) {

        if (progressUtils != null) {
            progressUtils.cancel();
        }

        if (statusCode == 1085) {
            DialogFactory.newDailogObject(OrderDetailActivity.this, errorString).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), errorString, false);
        }
    }

    /**
     * Opens the viewer at the tapped photo, passing the full list so the viewer can move between
     * the photos.
     */
    @Override
    public void imgClick(int position) {
        // 查看图片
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

    /**
     * Request codes are checked one after another, not exclusively; each branch acts only on its
     * own code together with the expected result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A copied order closes this page too and reports 1 to the caller.
        if (requestCode == COPY_REQUEST && resultCode == 1) {//复制成功直接返回上一页
            setResult(1);
            finish();

        }

        // "update" reloads the page from the returned order and photo list and reports
        // UPDATE_RESULTCODE with the new order; "delete" reports the same code with only the type
        // and closes the page.
        if (requestCode == UPDATE_REQUEST && resultCode == 120 && data != null) {//更新成功刷新页面
            Bundle bundle = data.getExtras();
            String updateType = bundle.getString("type");
            if ("update".equals(updateType)) {
                this.salesOrder = (SalesOrder) bundle.getSerializable("salesOrder");
                initView(salesOrder);
                ArrayList<HashMap<String, String>> pathLists = (ArrayList<HashMap<String, String>>) data.getSerializableExtra(
                        "pathLists");
                // Clearing before adding replaces the photos that initView has just appended, so
                // the grid shows only the returned list; a null list leaves it empty.
                this.pathLists.clear();
                if (pathLists != null) {
                    this.pathLists.addAll(pathLists);
                }
                imgAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("type", updateType);
                intent.putExtra("salesOrder", salesOrder);
                OrderDetailActivity.this.setResult(UPDATE_RESULTCODE, intent);
            } else if ("delete".equals(updateType)) {
                // No order is passed for a delete, only the type, so the caller can tell the two
                // cases apart.
                Intent intent = new Intent();
                intent.putExtra("type", updateType);
                OrderDetailActivity.this.setResult(UPDATE_RESULTCODE, intent);
                finish();

            }
        }

        // Updates the local order and views as if the book status were "E": the estimate button is
        // relabeled and receipt is hidden, with no new request.
        if (requestCode == BOOK_REQUEST && resultCode == 200 && data != null) {//估算帐期
            //估算账期后刷新页面
            salesOrder.setBookStatus("E");
            ((TextView) findViewById(R.id.orderType_et)).setText(getString(R.string.booking));
            findViewById(R.id.estimated_account_tv).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.estimated_account_tv)).setText(getString(R.string.book_edit));
            findViewById(R.id.estimated_account_tv).setOnClickListener(this);
            findViewById(R.id.receipt_tv).setVisibility(View.GONE);


        }


        // Fills the receipt dialog's account field and the id sent with the deposit; a cancelled
        // selection returns no data and changes nothing.
        if (requestCode == ACCOUNT_REQUEST && data != null) {//收款账户
            accountId = data.getStringExtra("id");
            account_et.setText(data.getStringExtra("name"));
        }


    }

    /**
     * 收款
     */
    private void receipt() {
        // Builds a new dialog view each time and rebinds account_et and price_et to it.
        View layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_receipt, null);
        account_et = ((EditText) layout.findViewById(R.id.account_et));
        // An order without an account lets the user pick one; an order with an account pre-fills
        // it and leaves the field without a click handler.
        if (TextUtils.isEmpty(salesOrder.getAccountId())) {
            account_et.setOnClickListener(this);
        } else {
            account_et.setText(salesOrder.getAccountName());
            accountId = salesOrder.getAccountId();
        }
        price_et = ((EditText) layout.findViewById(R.id.price_et));
        Dialog dialog = new PromptDialog.Builder(OrderDetailActivity.this).setTitle(
                getString(R.string.choose_auditor))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.sure), new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Amount and account text must both be non-empty; otherwise a toast is
                        // shown and the dialog stays.
                        if (Utils.isEmpty(price_et.getText().toString()) || Utils.isEmpty(account_et
                                .getText
                                        ().toString())) {
                            Utils.makeEventToast(getApplicationContext(), getString(R.string.choose_account), false);

                        } else {
                            dialog.dismiss();
                            progressUtils = new ProgressUtils(OrderDetailActivity.this);
                            progressUtils.show();
                            OrderDetailActivity.this.order = 4;
                            // The amount text is appended to the query as typed, and accountId
                            // comes from the order or from the selection screen.
                            MarketAPI.getRequest(getApplicationContext(), OrderDetailActivity.this,
                                    "/eidpws/scm/salesOrder/", salesOrder.getId() + "/saveDeposit?accountId="
                                            + accountId
                                            + "&amount=" + price_et.getText().toString());

                        }


                    }

                }).setContentView(layout).create();
        dialog.show();
    }
}
