/*
 * Edits the receive quantity and remark of one inbound order line handed in as the serializable
 * "inboundOrderPart" extra. It shows the line's planned and already-received quantities, product
 * name and product number. The user can type a quantity or step it with the add and subtract
 * buttons. On save the quantity and remark are written into that same object, which goes back to
 * the caller with result code 100 and type "update". The back button just closes the screen, so no
 * result is set.
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.InboundOrderPart;

import java.math.BigDecimal;

public class AddInboundOrderPartActivity extends BaseActivity implements View.OnClickListener {
    private EditText productNumET,remarkET;
    private TextView productNameTextView;
    private InboundOrderPart inboundOrderPart;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_purchasein_part);
        // Replaces the title bar's layout params with wrap-content FrameLayout params centered in
        // the parent; the margin variable is zero, so no side margins are applied.
        RelativeLayout titleRelativeLayout = (RelativeLayout) findViewById(R.id.rl);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = 0;
        lp.setMargins(margin, 0, margin, 0);
        lp.gravity = Gravity.CENTER;
        titleRelativeLayout.setLayoutParams(lp);
        initView();
    }

    private void initView() {
        ImageView imageView = (ImageView) findViewById(R.id.nav_btn_back);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(getString(R.string.menu_rkzy));
        ImageView save_button = (ImageView) findViewById(R.id.right);
        save_button.setVisibility(View.VISIBLE);
        save_button.setOnClickListener(this);
        findViewById(R.id.remark_rl).setVisibility(View.GONE);
        productNameTextView = (TextView) findViewById(R.id.product_name);
        // The extra is required: getQtyPlan, getQtyReceive and getGoods are called on it right
        // away, so a missing extra or a null quantity or goods value throws a NullPointerException
        // here.
        inboundOrderPart = (InboundOrderPart) getIntent().getSerializableExtra("inboundOrderPart");
        ((TextView)findViewById(R.id.qtyPlan_et)).setText(Utils.doDouble(inboundOrderPart.getQtyPlan().toString()));
        ((TextView)findViewById(R.id.qtyReceive_et)).setText(Utils.doDouble(inboundOrderPart.getQtyReceive().toString()));
        productNameTextView.setText(inboundOrderPart.getGoods().getPartName());
        findViewById(R.id.add).setOnClickListener(this);
        findViewById(R.id.subtract).setOnClickListener(this);
        // With no model the product number is the goods id alone; otherwise it is model and id
        // joined by a slash, for example "AB-1/1002".
        if(TextUtils.isEmpty(inboundOrderPart.getGoods().getPnModel())){
            ((TextView) findViewById(R.id.productNo_tv)).setText(inboundOrderPart.getGoods().getId());
        }else{
            ((TextView) findViewById(R.id.productNo_tv)).setText(inboundOrderPart.getGoods().getPnModel() + "/" + inboundOrderPart.getGoods().getId());
        }
        productNumET = (EditText) findViewById(R.id.product_num_et);
        // The received quantity is prefilled only when a receive quantity for this visit is
        // already set and its formatted value is not "0". In every other case the
        // field starts at "0".
        productNumET.setText(inboundOrderPart.getThisReceiveQty()!=null&&!"0".equals(Utils.doDouble(inboundOrderPart.getThisReceiveQty().toString()))?Utils.doDouble(inboundOrderPart.getThisReceiveQty().toString()):"0");
        remarkET = (EditText) findViewById(R.id.remark_et);
        remarkET.setText(inboundOrderPart.getRemark());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.add:
                // An empty field is reset to "0" rather than stepped, so the first press after
                // clearing gives 0, not 1.
                if (!Utils.isEmpty(productNumET.getText().toString())) {
                    // The stepper reads the field as a BigDecimal, so decimal quantities step by one.
                    BigDecimal productNum = new BigDecimal(productNumET.getText().toString());
                    productNum = productNum.add(BigDecimal.ONE);
                    productNumET.setText(productNum.toPlainString());
                } else {
                    productNumET.setText("0");
                }
                break;
            case R.id.subtract:
                if (!Utils.isEmpty(productNumET.getText().toString())) {
                    BigDecimal productNum = new BigDecimal(productNumET.getText().toString());
                    // Subtract does nothing at zero or below. The max clamp keeps fractional
                    // values from going negative: 0.5 minus one is -0.5, which becomes 0.
                    if (productNum.compareTo(BigDecimal.ZERO) > 0) {
                        productNum = productNum.subtract(BigDecimal.ONE).max(BigDecimal.ZERO);
                        productNumET.setText(productNum.toPlainString());
                    }
                }
                break;
            case R.id.right:
                request();
                break;
            case R.id.nav_btn_back:
                finish();
                break;
        }
    }

    private void request() {
        // Only an empty field is rejected here; the text is then parsed as a BigDecimal, so it
        // must be a number.
        if(TextUtils.isEmpty(productNumET.getText().toString())){
            Utils.makeEventToast(getApplicationContext(),getResources().getString(R.string.thisReceiveQty_no_empty),false);
            return;
        }
            // The passed-in object is modified in place and sent back whole, so the caller gets
            // every other field of the line unchanged.
            inboundOrderPart.setThisReceiveQty(new BigDecimal(productNumET.getText().toString()));
            inboundOrderPart.setRemark(remarkET.getText().toString());
            Intent intent = new Intent();
            intent.putExtra("inboundOrderPart",inboundOrderPart);
            intent.putExtra("type","update");
            this.setResult(100,intent);

            finish();
    }
}
