/*
 * Edits one outbound part line passed in the launching intent, showing its name, model/id, planned
 * quantity and unit price, and asks the stock service how much of the part the given warehouse
 * holds. The answer arrives in onSuccess and is written into stockTV. request() later compares the
 * entered quantity with that figure before submit() returns the part. Both submit() and the delete
 * button finish with result code 100 and the part under "otherShipPart", told apart by the "type"
 * extra ("update" or "delete"). Of the edited fields, only the quantity is copied back into the
 * part.
 */
package com.valtario.scm.ui;

import android.content.DialogInterface;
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
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.bean.OtherShipPart;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateOtherShipPartActivity extends BaseActivity implements
		View.OnClickListener, ApiAsyncTask.ApiRequestListener {
	private TextView productNameTextView;
	private OtherShipPart otherShipPart;
	private EditText productNumET;
	private EditText actualPrcieET;
	private TextView stockTV;
	private String warehouseId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_transfer_goods);
		// Replaces the container's layout params so it wraps its content, has no margins and is
		// centred.
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
		rl.setLayoutParams(params);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ImageView backImg = (ImageView) findViewById(R.id.nav_btn_back);
		backImg.setVisibility(View.VISIBLE);
		backImg.setOnClickListener(this);
		// 设置标题
		TextView titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText(getString(R.string.update_product));
		findViewById(R.id.right).setVisibility(View.VISIBLE);
		findViewById(R.id.right).setOnClickListener(this);
		productNumET = (EditText) findViewById(R.id.product_num_et);
		// 商品名称
		productNameTextView = (TextView) findViewById(R.id.product_name);
		// The part must be present in the intent, since the lines below dereference it and its
		// goods without null checks.
		otherShipPart = (OtherShipPart) getIntent().getSerializableExtra(
				"otherShipPart");
		warehouseId = getIntent().getStringExtra("warehouseId");

		// 展示数量.
		productNumET.setText(Utils.getBigDecimalToString(otherShipPart.getQtyPlan()));
		findViewById(R.id.subtract).setOnClickListener(this);
		findViewById(R.id.add).setOnClickListener(this);
		productNameTextView.setText(otherShipPart.getGoods().getPartName());
		((TextView) findViewById(R.id.productNo_tv)).setText(otherShipPart
				.getGoods().getPnModel() +"/" + otherShipPart.getGoods().getId());

		findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
		findViewById(R.id.delete_btn).setOnClickListener(this);
		stockTV = (TextView) findViewById(R.id.stock_tv);

		findViewById(R.id.actual_price_rl).setVisibility(View.VISIBLE);
		actualPrcieET = (EditText) findViewById(R.id.actual_price_et);
		actualPrcieET.setText(Utils.getBigDecimalToString(otherShipPart.getUnitPrice()));
		// A null flag counts as a new line, so it only sends part and warehouse; an existing order
		// line also sends the order number, its own id and order type "ck".
		if (otherShipPart.getIsNewAdd() ==null ||otherShipPart.getIsNewAdd()== true) {
			// 获取库存
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("?partRecId=")
					.append(otherShipPart.getGoods().getId())
					.append("&warehouseId=").append(warehouseId);

			MarketAPI.getRequest(getApplicationContext(), this,
					"/eidpws/scm/stockPart/getStock", stringBuffer.toString());
		} else {
			String orderNo = getIntent().getStringExtra("orderNo");
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("?partRecId=")
					.append(otherShipPart.getGoods().getId())
					.append("&warehouseId=").append(warehouseId).append("&orderNo=").
					append(orderNo).append("&orderPartNo=").
					append(otherShipPart.getId()).append("&orderType=").
					append("ck");
			MarketAPI.getRequest(getApplicationContext(), this,
					"/eidpws/scm/stockPart/getStock", stringBuffer.toString());
		}

	}

	/**
	 * 各个控件点击处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_btn_back:
			finish();
			break;
		case R.id.right:
			request();
			break;
		case R.id.subtract:
			// Decrements only while the value is above 1, so the button never takes it below 1;
			// Double.toString turns "3" into "2.0".
			if ((!Utils.isEmpty(productNumET.getText().toString()))
					&& Double.parseDouble(productNumET.getText().toString()) > 1) {
				productNumET
						.setText(Double.toString(Double.parseDouble(productNumET
								.getText().toString()) - 1));

			}
			break;
		case R.id.add:
			// An empty field becomes "1"; otherwise "2" becomes "3.0".
			if (!Utils.isEmpty(productNumET.getText().toString())) {
				productNumET
						.setText(Double.toString(Double.parseDouble(productNumET
								.getText().toString()) + 1));
			} else {
				productNumET.setText("1");
			}
			break;
		// Hands the unchanged part back so the caller can remove it; the "type" extra is the only
		// difference from an update.
		case R.id.delete_btn:
			Intent intent = new Intent();
			intent.putExtra("otherShipPart", otherShipPart);
			intent.putExtra("type", "delete");
			setResult(100, intent);
			finish();
			break;
		}
	}

	// 判断数量是否够并提交
	private void request() {
		// The quantity must be non-empty and at least 1, else a toast is shown. If the stock text
		// is empty or below the quantity (stock 5, quantity 6), a dialog lets the user submit
		// anyway; with quantity 5 it submits at once.
		if (!TextUtils.isEmpty(productNumET.getText().toString())
				&& !(Double.parseDouble(productNumET.getText().toString()) < 1)
				) {
			if (!TextUtils.isEmpty(stockTV.getText().toString())
					&& !(Double.parseDouble(stockTV.getText().toString()) < Double
							.parseDouble(productNumET.getText().toString()))) {
				submit();
			} else {
				PromptDialog.Builder builder = new PromptDialog.Builder(
						UpdateOtherShipPartActivity.this);
				builder.setMessage(R.string.low_stocks);
				builder.setTitle(R.string.prompt);
				builder.setPositiveButton(R.string.sure,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								submit();
							}
						});

				builder.setNegativeButton(R.string.cancel,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		} else {
			Utils.makeEventToast(getApplicationContext(), getResources()
					.getString(R.string.goods_num_no_empty), false);
		}

	}

	private void submit() {
		// The BigDecimal keeps the text's scale, so "2.0" is stored as 2.0, not 2.
		otherShipPart.setQtyPlan(new BigDecimal(productNumET.getText()
				.toString()));
		Intent intent = new Intent();
		intent.putExtra("otherShipPart", otherShipPart);
		intent.putExtra("type", "update");
		setResult(100, intent);
		finish();
	}

	@Override
	public void onSuccess(String methodName, Object resultObj)
			throws JSONException, Exception {
		// A missing or empty qtyStock shows "0", so any valid quantity then triggers the low-stock
		// dialog.
		JSONObject object = new JSONObject(resultObj.toString());
		if (object.has("qtyStock")
				&& !Utils.isEmpty(object.getString("qtyStock"))) {
			double stockNum = object.getDouble("qtyStock");
			stockTV.setText(Utils.getDecimal(stockNum) + "");
		} else {
			stockTV.setText("0");
		}

	}

	@Override
	public void onError(String methodName, int statusCode, String desc) {
	}
}
