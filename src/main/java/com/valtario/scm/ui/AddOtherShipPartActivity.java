/*
 * Lets the user set a quantity and an actual price for one goods item passed in under "goods",
 * shows that item's stock in the warehouse named by "warehouseId", and returns an OtherShipPart
 * built from those values. initView shows the stock carried by the item or, when it has none,
 * sends a GET whose reply reaches onSuccess and fills stockTV. The confirm button runs request(),
 * which checks the quantity against the stock text and may ask for confirmation. submit() then
 * checks the price, builds the part and finishes with result code 100.
 */
package com.valtario.scm.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.bean.Goods;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.OtherShipPart;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加其它出货货品的页面
 */
public class AddOtherShipPartActivity extends BaseActivity implements View.OnClickListener,
		ApiAsyncTask.ApiRequestListener {
	private GoodsUnitModel goods;
	private EditText productNumET;
	private EditText actualPrcieET;
	private TextView productNameTextView, stockTV;
	private OtherShipPart otherShipPart;
	private String warehouseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_transfer_goods);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
		// Adds horizontal padding of one twentieth of the inherited width field on each side.
		rl.setPadding(width / 20, 0, width / 20, 0);
		// Tapping the outer layout closes the page without a result, the same as the back button.
		findViewById(R.id.rl).setOnClickListener(this);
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
		title.setText(getString(R.string.add_product));
		View right = findViewById(androidx.fragment.R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(this);
		productNumET = (EditText) findViewById(R.id.product_num_et);
		productNameTextView = (TextView) findViewById(R.id.product_name);
		goods = (GoodsUnitModel) getIntent().getSerializableExtra("goods");
		findViewById(R.id.subtract).setOnClickListener(this);
		findViewById(androidx.appcompat.R.id.add).setOnClickListener(this);
		((TextView) findViewById(R.id.productNo_tv)).setText(goods.getPnModel() + "/" + goods.getId());
		productNameTextView.setText(goods.getPartName());
		warehouseId = getIntent().getStringExtra("warehouseId");
		stockTV = (TextView) findViewById(R.id.stock_tv);
		findViewById(R.id.actual_price_rl).setVisibility(View.VISIBLE);
		actualPrcieET = (EditText) findViewById(R.id.actual_price_et);
		// Stock comes from the model when present; otherwise it is fetched, and stockTV stays
		// empty until onSuccess fills it.
		if (goods.getStockQty() != null) {
			stockTV.setText(Utils.getBigDecimalToString(goods.getStockQty()));
		} else {
			// The buffer grows past its capacity of 4 as needed; the query becomes
			// "?partRecId=<goods id>&warehouseId=<warehouseId>".
			StringBuffer params = new StringBuffer(4);//拼接URL的参数部分
			params.append("?").append("partRecId=").append(goods.getId()).append("&").append("warehouseId=").append
					(warehouseId);
			MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/stockPart/getStock", params.toString());
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rl:
				this.finish();
				break;
			case R.id.nav_btn_back:
				this.finish();
				break;
			case androidx.fragment.R.id.right:
				request();
				break;
			//减
			case R.id.subtract:
				if (!Utils.isEmpty(productNumET.getText().toString())) {
					// Only values above 1 are decreased, so "3" becomes "2.0" and "1" stays; "1.5"
					// still becomes "0.5".
					if (Double.parseDouble(productNumET.getText().toString()) > 1) {
						productNumET.setText(Double.toString((Double.parseDouble(productNumET.getText().toString()) -
								1)));
					}
				}
				break;
			//加
			case androidx.appcompat.R.id.add:
				// An empty field starts at "1"; otherwise the value goes up by one and is shown as
				// a double, so "2" becomes "3.0".
				if (!Utils.isEmpty(productNumET.getText().toString())) {
					productNumET.setText(Double.toString((Double.parseDouble(productNumET.getText().toString()) + 1)));
				} else {
					productNumET.setText("1");
				}
				break;
		}
	}

	/**
	 * 判断数字是否合法，库存是够足够
	 */
	private void request() {
		// An empty quantity or one below 1 stops here with a toast.
		if (TextUtils.isEmpty(productNumET.getText().toString()) || Double.parseDouble(productNumET.getText()
				.toString()) < 1) {
			Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.goods_num_no_empty),
					false);
		} else if (TextUtils.isEmpty(stockTV.getText().toString()) || (Double.parseDouble(stockTV.getText()
				.toString()) < Double.parseDouble(productNumET.getText()
				.toString()))) {
			PromptDialog.Builder builder = new PromptDialog.Builder(this);
			builder.setMessage(R.string.low_stocks);
			builder.setTitle(R.string.prompt);
			builder.setPositiveButton(R.string.sure,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							submit();
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			submit();
		}
	}

	private void submit() {
		// The actual price is required even when stock and quantity pass.
		if (TextUtils.isEmpty(actualPrcieET.getText().toString())) {
			Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.autual_price_no_empty),
					false);
			return;
		} else {
			if (goods != null) {
				otherShipPart = new OtherShipPart();
				// Only the id, name, type name and model are copied into a fresh Goods for the
				// result.
				Goods g = new Goods();
				g.setId(goods.getId());
				g.setPartName(goods.getPartName());
				g.setGoodsTypeName(goods.getGoodsTypeName());
				g.setPnModel(goods.getPnModel());
				otherShipPart.setGoods(g);
				otherShipPart.setPartRecId(goods.getId());
				otherShipPart.setUnitId(goods.getUnitId());
				otherShipPart.setUnitName(goods.getUnitName());
				if (!Utils.isEmpty(actualPrcieET.getText().toString())) {
					// The price text goes through a double, so "12.5" becomes 12.5.
					otherShipPart.setUnitPrice(BigDecimal.valueOf(Double.parseDouble(actualPrcieET.getText()
							.toString())));
				}
			}
			// The planned quantity is parsed from the text as written, so "3.0" keeps one decimal
			// place.
			otherShipPart.setQtyPlan(new BigDecimal(productNumET.getText().toString()));
			Intent intent = new Intent();
			intent.putExtra("otherShipPart", otherShipPart);
			// The list activity reads "otherShipPart" from this result when the request code is
			// its add code.
			setResult(100, intent);
			finish();
		}
	}

	@Override
	public void onSuccess(String url, Object result) throws JSONException, Exception {
		JSONObject json = new JSONObject(result.toString());
		// A missing or empty qtyStock is shown as "0", so any valid quantity then leads to the
		// low-stock dialog.
		if (json.has("qtyStock") && !Utils.isEmpty(json.getString("qtyStock"))) {
			double qty = json.getDouble("qtyStock");
			stockTV.setText("" + Utils.getDecimal(qty));
		} else {
			stockTV.setText("0");
		}
	}

	@Override
	public void onError(String url, int statusCode, String error) {

	}
}
