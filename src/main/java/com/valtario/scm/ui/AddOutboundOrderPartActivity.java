/*
 * Edits the quantity shipped this time for one outbound order line passed in as
 * "outboundOrderPart". It shows the planned and already-shipped quantities and lets the user step
 * or type the new quantity. The result is returned only when shipped plus this quantity stays
 * within the plan. The purchase-in layout is reused with relabelled fields and a hidden remark
 * row, and the result carries the updated part, type "update" and code 100.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.OutboundOrderPart;

import java.math.BigDecimal;

/**
 * 出库列表跳转到也页面
 */
public class AddOutboundOrderPartActivity extends BaseActivity implements View.OnClickListener {

	private EditText productNumET;
	private EditText remarkET;
	private TextView productNameTextView;
	private OutboundOrderPart outboundOrderPart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_purchasein_part);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl);
		// Resizes the outer layout to wrap its content and centres it in its parent.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		params.gravity = Gravity.CENTER;
		layout.setLayoutParams(params);
		initView();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		ImageView back = (ImageView) findViewById(R.id.nav_btn_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(androidx.media.R.id.title);
		title.setText(getString(R.string.menu_ckzy));
		ImageView right = (ImageView) findViewById(androidx.fragment.R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(this);
		//隐藏备注
		findViewById(R.id.remark_rl).setVisibility(View.GONE);
		((TextView)findViewById(R.id.qtyReceive_tv)).setText(getString(R.string.already_out_num));
		((TextView)findViewById(R.id.thisReceiveQty_tv)).setText(getString(R.string.this_out_qty));
		productNameTextView = (TextView) findViewById(R.id.product_name);
		outboundOrderPart = (OutboundOrderPart) getIntent().getSerializableExtra("outboundOrderPart");
		((TextView)findViewById(R.id.qtyPlan_et)).setText(Utils.doDouble(outboundOrderPart.getQtyPlan().toString()));
		((TextView)findViewById(R.id.qtyReceive_et)).setText(Utils.doDouble(outboundOrderPart.getQtyOut().toString()));
		productNameTextView.setText(outboundOrderPart.getGoods().getPartName());
		((TextView) findViewById(R.id.productNo_tv)).setText(outboundOrderPart.getGoods().getId());
		productNumET = (EditText) findViewById(R.id.product_num_et);
		findViewById(androidx.appcompat.R.id.add).setOnClickListener(this);
		findViewById(R.id.subtract).setOnClickListener(this);
		// Starts from the already-shipped quantity when thisOutQty is set and that quantity isn't
		// "0", otherwise "0". The next check replaces this with thisOutQty whenever that converts
		// to non-empty text.
		productNumET.setText(outboundOrderPart.getThisOutQty() != null && !"0".equals(Utils.doDouble(outboundOrderPart.getQtyOut().toString()) )? Utils.doDouble(outboundOrderPart.getQtyOut().toString()) : "0");
		if (!TextUtils.isEmpty(Utils.getBigDecimalToString(outboundOrderPart.getThisOutQty()))) {
			productNumET.setText(Utils.getBigDecimalToString(outboundOrderPart.getThisOutQty()));
		}
		remarkET = (EditText) findViewById(R.id.remark_et);
		// The remark is still loaded and written back even though its row is hidden.
		remarkET.setText(outboundOrderPart.getRemark());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.nav_btn_back:
				this.finish();
				break;
			case androidx.fragment.R.id.right:
				request();
				break;
			//减
			case R.id.subtract:
				if (!Utils.isEmpty(productNumET.getText().toString())) {
					// Only positive values are decreased, and the result is floored at zero, so
					// "3" becomes "2" and "0.5" becomes "0".
					if (new BigDecimal(productNumET.getText().toString()).compareTo(BigDecimal.ZERO) > 0) {
						productNumET.setText(new BigDecimal(productNumET.getText().toString()).subtract(BigDecimal.ONE).max(BigDecimal.ZERO).toPlainString());
					}
				}
				break;
			//加
			case androidx.appcompat.R.id.add:
				if (!Utils.isEmpty(productNumET.getText().toString())) {
					// BigDecimal keeps the typed scale, so "2.5" becomes "3.5".
					productNumET.setText(new BigDecimal(productNumET.getText()
							.toString()).add(BigDecimal.ONE).toPlainString());
				} else {
					productNumET.setText("0");
				}
				break;
		}
	}

	/**
	 * 出库数量不填或者超出计划数量时提示，否则返回本次出库数量
	 */
	private void request() {
		if (TextUtils.isEmpty(productNumET.getText().toString())) {
			Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.thisoutQty_no_empty),
					false);
		} else if (new BigDecimal(productNumET.getText().toString()).add(outboundOrderPart.getQtyOut()).compareTo(outboundOrderPart
				.getQtyPlan()) == 1) {
			// Reached when this quantity plus the shipped quantity exceeds the plan: with plan 10
			// and 4 shipped, 7 gives 11 and is refused, while 6 gives exactly 10 and is accepted.
			Toast.makeText(this, R.string.cannot_all_out_num, Toast.LENGTH_SHORT).show();
		} else {
			// The passed-in part is changed and sent back whole, together with the remark text.
			outboundOrderPart.setThisOutQty(new BigDecimal(productNumET.getText().toString()));
			outboundOrderPart.setRemark(remarkET.getText().toString());
			Intent intent = new Intent();
			intent.putExtra("outboundOrderPart", outboundOrderPart);
			intent.putExtra("type", "update");
			setResult(100, intent);
			finish();
		}
	}
}
