/*
 * Shows and edits one sales order line. The constructor inflates addgoodspack_item, looks up its
 * text views and edit texts, and sets some visibility from the part and the edit flag. It then
 * fills every field from a SalesOrderPart. update refills the same fields from another part
 * without touching visibility. The view fields are public so callers can read what the user typed
 * and change the labels directly.
 */
package com.valtario.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.SalesOrderPart;

/**
 * 商品
 *
 */
public class GoodsPackLayout extends LinearLayout {
	/**
	 * Kept so update can resolve the label strings later.
	 */
	Context context;
	public TextView nameTextView;
	public TextView idTextView;
	public TextView stardardPriceTextView;
	public TextView lowestPriceTextView;
	public EditText priceET;
	public EditText promptET;
	public EditText extResourceET;
	public EditText comResourceET;
	public EditText voucherNoET;
	public EditText verificationCodeET;
	public EditText blNoET;
	public TextView numTV;
	public TextView stockTV;
	/**
	 * salesOrderPart and its goods must be non-null, since both are dereferenced without checks.
	 */
	public GoodsPackLayout(Context context, AttributeSet attrs,SalesOrderPart salesOrderPart,boolean isEdit) {
		super(context, attrs);
		this.context = context;
        LayoutInflater.from(context).inflate(R.layout.addgoodspack_item, this, true);
        nameTextView = (TextView) findViewById(R.id.product_name);
        idTextView= (TextView) findViewById(R.id.productNo_tv);
        stardardPriceTextView= (TextView) findViewById(R.id.stardard_price_tv);
        lowestPriceTextView = (TextView) findViewById(R.id.lowestPrice_tv);
        priceET= (EditText) findViewById(R.id.actual_price_et);
        promptET= (EditText) findViewById(R.id.promotionValue_et);
        extResourceET= (EditText) findViewById(R.id.externalValue_et);
        comResourceET= (EditText) findViewById(R.id.commonValue_et);
        voucherNoET= (EditText) findViewById(R.id.voucherNo_et);
        verificationCodeET= (EditText) findViewById(R.id.verificationCode_et);
        blNoET= (EditText) findViewById(R.id.DorderNo_et);
        numTV= (TextView) findViewById(R.id.num_tv);
        stockTV= (TextView) findViewById(R.id.stock_tv);
		// The arrow is shown only when canReplace is exactly "Y"; null, "N" or lowercase "y" all
		// hide it.
		if("Y".equals(salesOrderPart.getCanReplace())) {
			findViewById(R.id.arrow_right).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.arrow_right).setVisibility(View.GONE);
		}
		// This only turns the price rows on; when isEdit is false their visibility stays as the
		// layout file declares it.
		if(isEdit){
			findViewById(R.id.price_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.stardard_price_rl).setVisibility(View.VISIBLE);
		}
		nameTextView.setText(salesOrderPart.getGoods().getPartName());
		// Model and id are joined by a slash, for example model "A100" with id 57 shows "A100/57".
		idTextView.setText(salesOrderPart.getGoods().getPnModel() + "/" + salesOrderPart.getGoods().getId());
		// Read-only figures are shown as the localized label, a colon and the formatted value,
		// while editable prices go into their edit texts as bare values so the user can change
		// them.
		stardardPriceTextView.setText(context.getString(R.string.standard_price) + ":" + Utils.getBigDecimalToString(salesOrderPart.getStdPrice()));
		lowestPriceTextView.setText(context.getString(R.string.lowest_price) + ":" + Utils.getBigDecimalToString(salesOrderPart.getLowestPrice()));
		priceET.setText(Utils.getBigDecimalToString(salesOrderPart.getUnitPrice()));
		promptET.setText(Utils.getBigDecimalToString(salesOrderPart.getPromotionValue()));
		extResourceET.setText(Utils.getBigDecimalToString(salesOrderPart.getExtResourcePrice()));
		comResourceET.setText(Utils.getBigDecimalToString(salesOrderPart.getPubResourcePrice()));
		voucherNoET.setText(salesOrderPart.getVoucherNo());
		verificationCodeET.setText(salesOrderPart.getVerificationCode());
		blNoET.setText(salesOrderPart.getBlNo());
		numTV.setText(context.getString(R.string.num) + ":" + Utils.getBigDecimalToString(salesOrderPart.getQtyPlan()));
		stockTV.setText(context.getString(R.string.stock) + ":" + Utils.getBigDecimalToString(salesOrderPart.getStockQty()));
	}

	/**
	 * Rewrites the same fields in the same format as the constructor, overwriting anything the
	 * user typed; the arrow and price-row visibility set at construction are left as they were.
	 */
	public void update(SalesOrderPart part) {
		nameTextView.setText(part.getGoods().getPartName());
		idTextView.setText(part.getGoods().getPnModel() + "/" + part.getGoods().getId());
		stardardPriceTextView.setText(context.getString(R.string.standard_price) + ":" + Utils.getBigDecimalToString(part.getStdPrice()));
		lowestPriceTextView.setText(context.getString(R.string.lowest_price) + ":" + Utils.getBigDecimalToString(part.getLowestPrice()));
		priceET.setText(Utils.getBigDecimalToString(part.getUnitPrice()));
		promptET.setText(Utils.getBigDecimalToString(part.getPromotionValue()));
		extResourceET.setText(Utils.getBigDecimalToString(part.getExtResourcePrice()));
		comResourceET.setText(Utils.getBigDecimalToString(part.getPubResourcePrice()));
		voucherNoET.setText(part.getVoucherNo());
		verificationCodeET.setText(part.getVerificationCode());
		blNoET.setText(part.getBlNo());
		numTV.setText(context.getString(R.string.num) + ":" + Utils.getBigDecimalToString(part.getQtyPlan()));
		stockTV.setText(context.getString(R.string.stock) + ":" + Utils.getBigDecimalToString(part.getStockQty()));
	}

}
