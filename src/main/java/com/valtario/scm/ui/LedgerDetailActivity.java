/*
 * Shows one sales-order line read-only, together with header data from its parent order. Both
 * arrive through the serializable "salesOrderPart" extra. initView fills the text views and
 * derives the total price. It also picks the print-status text and decides whether the reject row
 * is visible, then builds a photo grid from the order's five photo fields. pathLists is shared
 * between the grid adapter and imgClick, which opens ShowImageActivity at the tapped position with
 * the whole list.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valtario.common.adapter.ImageGridAdapter;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.ShowImageActivity;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.SalesOrder;
import com.valtario.scm.bean.SalesOrderPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能描述：消费者销售流水详情值
 */
public class LedgerDetailActivity extends BaseActivity implements View.OnClickListener,
        ImageGridAdapter.IOnItemClick {

    /**
     * Set once in initView from the intent; a missing extra makes the getParentObj call throw.
     */
    private SalesOrderPart salesOrderPart = null;
    private GridView gridView;
    /**
     * Each entry holds "type" and "url" keys. The same list backs the grid adapter and is passed
     * whole to the image viewer, so grid positions match list indices.
     */
    private ArrayList<HashMap<String, String>> pathLists = new ArrayList<HashMap<String, String>>();
    private ImageGridAdapter imgAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_ledger_detail);
        initView();
    }

    private void initView() {
        salesOrderPart = (SalesOrderPart) getIntent().getSerializableExtra("salesOrderPart");
        // Header fields come from the parent order and line fields from the part. The total shown
        // is unit price times planned quantity; for example 12.50 × 4 gives 50.00. Lowest price
        // shows "0.0" when it is null, and commas are stripped from the address.
        final SalesOrder salesOrder = salesOrderPart.getParentObj();
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(salesOrder.getId());
//        找到tv控件
        ((TextView) findViewById(R.id.custom_name_tv)).setText(salesOrder.getBuyerName());
        ((TextView) findViewById(R.id.contact_tv)).setText(salesOrder.getReceiverName());
        ((TextView) findViewById(R.id.contact_phone_tv)).setText(salesOrder.getReceiverPhone());
        ((TextView) findViewById(R.id.address)).setText(salesOrder.getReceiverAddress() != null ? salesOrder.getReceiverAddress().replace(",", "") : "");
        ((TextView) findViewById(R.id.biling_staff_tv)).setText(salesOrder.getAssistant1());    //经办人
        ((TextView) findViewById(R.id.sales_shop_tv)).setText(salesOrder.getOrgName());
        ((TextView) findViewById(R.id.note_tv)).setText(salesOrder.getRemark());
        ((TextView) findViewById(R.id.order_time_tv)).setText(Utils.getDate(salesOrder.getOrderDate(), "yyyy-MM-dd"));
        ((TextView) findViewById(R.id.total_price)).setText(Utils.getBigDecimalToString(salesOrderPart.getUnitPrice().multiply(salesOrderPart.getQtyPlan())));
        ((TextView) findViewById(R.id.status)).setText(salesOrder.getStatusName());

        ((TextView) findViewById(R.id.advance_eceiveValue_tv)).setText(salesOrder.getWarehouseName());
        ((TextView) findViewById(R.id.product_name_tv)).setText(salesOrderPart.getGoods().getPartName());
        ((TextView) findViewById(R.id.specification_tv)).setText(salesOrderPart.getGoods().getPnModel());
        ((TextView) findViewById(R.id.unit_price_tv)).setText(Utils.getBigDecimalToString(salesOrderPart.getUnitPrice()));
        ((TextView) findViewById(R.id.lowest_price)).setText(salesOrderPart.getLowestPrice() == null ? "0.0" : Utils.getBigDecimalToString(salesOrderPart.getLowestPrice()));
        ((TextView) findViewById(R.id.tax_price)).setText(Utils.getBigDecimalToString(salesOrderPart.getTaxPrice()));
        ((TextView) findViewById(R.id.prompt_tv)).setText(Utils.getBigDecimalToString(salesOrderPart.getPromotionValue()));//促销

        // Only the flag "Y" counts as printed; any other value, including null, shows the
        // unprinted text.
        TextView printStatusTV = (TextView) findViewById(R.id.print_status);
//        根据打印标志显示打印状态
        if ("Y".equals(salesOrder.getIsPrint())) {
            printStatusTV.setText(getString(R.string.printed));
        } else {
            printStatusTV.setText(getString(R.string.unprinted));
        }
        //驳回原由
        if ("12".equals(salesOrder.getStatusId())) {
            // The reject row and its divider appear only when the status id is "12"; otherwise
            // both are hidden so no empty row remains.
            TextView rejectReason = (TextView) findViewById(R.id.return_reason);
            findViewById(R.id.return_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.return_line).setVisibility(View.VISIBLE);
            rejectReason.setText(salesOrder.getRejectReason());
        } else {
            findViewById(R.id.return_rl).setVisibility(View.GONE);
            findViewById(R.id.return_line).setVisibility(View.GONE);
        }

        // Null or empty photo slots are dropped and the order is kept. For example, if only photo1
        // and photo3 are set, the result is [photo1, photo3] at positions 0 and 1.
        String[] photo = new String[]{salesOrder.getPhoto1(), salesOrder.getPhoto2(), salesOrder.getPhoto3(), salesOrder.getPhoto4(), salesOrder.getPhoto5()};
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < photo.length; i++) {
            if (!TextUtils.isEmpty(photo[i]))
                result.add(photo[i]);
        }
        int iSize = result.size();
        // With no photos, both the label and the grid are hidden, and gridView and imgAdapter stay
        // null.
        if (iSize <= 0) {
            findViewById(R.id.photo).setVisibility(View.GONE);
            findViewById(R.id.allPic).setVisibility(View.GONE);
        } else {
            for (int i = 0; i < iSize; i++) {
                String path = result.get(i);
                HashMap<String, String> map = new HashMap<String, String>();
                // Every photo is tagged "net", and this tag is forwarded to the viewer as "type".
                map.put("type", "net");
                map.put("url", path);
                pathLists.add(map);
            }
            gridView = (GridView) findViewById(R.id.allPic);
            // The activity itself is passed as the item-click callback, so grid taps arrive in
            // imgClick.
            imgAdapter = new ImageGridAdapter(this, pathLists, this, false);
            gridView.setAdapter(imgAdapter);
        }
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        // Only the back button is handled.
        switch (v.getId()) {
            // 返回按钮
            case R.id.nav_btn_back:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void imgClick(int position) {
        // The position indexes pathLists directly, because the adapter was built from that same
        // list.
        Intent intent = new Intent(getApplicationContext(),
                ShowImageActivity.class);
        intent.putExtra("picpath", pathLists.get(position).get("url"));
        intent.putExtra("type", pathLists.get(position).get("type"));
        intent.putExtra("position", position);
        intent.putExtra("pathLists", pathLists);
        startActivity(intent);
    }

    /**
     * Required by IOnItemClick; does nothing on this screen.
     */
    @Override
    public void deleteImgClick(int position) {

    }
}
