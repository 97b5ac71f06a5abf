/*
 * Edits the receive quantity and remark of one purchase order part passed in as the
 * "purchaseOrderPart" extra. initView shows its planned and already received quantities read-only,
 * and request writes the edits back into the same object. The edited part is then returned with
 * type "update" and result code 100.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.PurchaseOrderPart;

import java.math.BigDecimal;

public class AddPurchaseInPartActivity extends BaseActivity implements View.OnClickListener {
    private TextView productNameTextView;
    private PurchaseOrderPart purchaseOrderPart;
    private EditText thisReceiveQtyET, remarkET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_purchasein_part);
        // Replaces the root's layout parameters with wrap-content size, no margins and centred
        // gravity, so the form sits in the middle of the window.
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, 0, 0, 0);
        param.gravity = Gravity.CENTER;
        rl.setLayoutParams(param);
        initView();
    }

    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.nav_btn_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(getString(R.string.menu_cgrc));
        ImageView save = (ImageView) findViewById(R.id.right);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);
        productNameTextView = (TextView) findViewById(R.id.product_name);
        // The part must be supplied by the caller; every field shown below is read from it.
        purchaseOrderPart = (PurchaseOrderPart) getIntent().getSerializableExtra("purchaseOrderPart");
        TextView qtyPlanET = ((TextView) findViewById(R.id.qtyPlan_et));
        qtyPlanET.setText(Utils.doDouble(purchaseOrderPart.getQtyPlan().toString()));

        TextView qtyReceiveET = ((TextView) findViewById(R.id.qtyReceive_et));
        qtyReceiveET.setText(Utils.doDouble(purchaseOrderPart.getQtyReceive().toString()));

        productNameTextView.setText(purchaseOrderPart.getGoods().getPartName());
        TextView productNoTV = (TextView) findViewById(R.id.productNo_tv);
        // Shows the model and id separated by "/".
        productNoTV.setText(purchaseOrderPart.getGoods().getPnModel() + "/" + purchaseOrderPart.getGoods().getId());
        thisReceiveQtyET = (EditText) findViewById(R.id.thisReceiveQty_et);
        // Prefilled with this receipt's quantity, but only when it is set and not "0". Otherwise
        // the field is left empty.
        thisReceiveQtyET.setText(purchaseOrderPart.getThisReceiveQty() != null && !"0".equals(Utils.doDouble(purchaseOrderPart
                .getThisReceiveQty().toString())) ? Utils.doDouble(purchaseOrderPart
                .getThisReceiveQty().toString()) : "");
        remarkET = (EditText) findViewById(R.id.remark_et);
        remarkET.setText(purchaseOrderPart.getRemark());
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow, which leaves without a result, and the right icon, which saves, are
        // handled.
        switch (view.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:
                request();
                break;
        }
    }

    private void request() {
        // An empty quantity blocks saving with a toast. Any other text is parsed with new
        // BigDecimal, which throws NumberFormatException for text that is not a number.
        if (TextUtils.isEmpty(thisReceiveQtyET.getText().toString())) {
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.thisReceiveQty_no_empty), false);
            return;
        }
        purchaseOrderPart.setThisReceiveQty(new BigDecimal(thisReceiveQtyET.getText().toString()));
        purchaseOrderPart.setRemark(remarkET.getText().toString());
        Intent intent = new Intent();
        intent.putExtra("purchaseOrderPart", purchaseOrderPart);
        // The "update" type tells the caller to replace its copy of this part rather than remove
        // it.
        intent.putExtra("type", "update");
        setResult(100, intent);
        finish();
    }
}
