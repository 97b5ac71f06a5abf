/*
 * Lets the user change the planned quantity of one transfer-order line, received as the
 * "transferOrderPart" extra, or delete it, and hands the line back to the caller with result code
 * 100 and a "type" extra of "update" or "delete". On start it asks the server for the part's stock
 * in the warehouse from the "warehouseId" extra, and onSuccess writes the answer into the stock
 * label. The plus and minus buttons edit the quantity text. The confirm button checks that text
 * against the stock before submit stores it in the line and closes the screen.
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
import com.valtario.scm.bean.TransferOrderPart;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTransferGoodsActivity extends BaseActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
    /**
     * Quantity text that add, subtract, request and submit all read, so it is the only source of
     * the value that ends up in the line.
     */
    private EditText productNumET;
    /**
     * Line being edited, read from the intent in initView; it is modified in place by submit and
     * returned in the result intent.
     */
    private TransferOrderPart transferOrderPart;
    private TextView productNameTextView;
    /**
     * Stays empty until the stock reply arrives, and request treats an empty label the same as too
     * little stock.
     */
    private TextView stockTV;
    private String warehouseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_transfer_goods);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
        // Side padding is one twentieth of the inherited width on each side, e.g. width 1080 gives
        // 54 on the left and right.
        rl.setPadding(width / 20, 0, width / 20, 0);
        findViewById(R.id.rl).setOnClickListener(this);
        initView();
    }

    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.nav_btn_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(getString(R.string.update_product));
        findViewById(androidx.fragment.R.id.right).setVisibility(View.VISIBLE);
        findViewById(androidx.fragment.R.id.right).setOnClickListener(this);
        productNumET = (EditText) findViewById(R.id.product_num_et);
        productNameTextView = (TextView) findViewById(R.id.product_name);
        // Must be read before the lines below, which all dereference it to fill the quantity, name
        // and product number views.
        transferOrderPart = (TransferOrderPart) this.getIntent().getSerializableExtra("transferOrderPart");
        productNumET.setText(Utils.getBigDecimalToString(transferOrderPart.getQtyPlan()));
        findViewById(R.id.subtract).setOnClickListener(this);
        findViewById(androidx.appcompat.R.id.add).setOnClickListener(this);
        productNameTextView.setText(transferOrderPart.getGoods().getPartName());
        TextView productNo = (TextView) findViewById(R.id.productNo_tv);
        // Shows the model and the part id joined by a slash, e.g. "M10/123".
        productNo.setText(transferOrderPart.getGoods().getPnModel() + "/" + transferOrderPart.getGoods().getId());
        findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.delete_btn).setOnClickListener(this);
        //根据商品的编码和所属仓库得到库存
        warehouseId = this.getIntent().getStringExtra("warehouseId");
        stockTV = (TextView) findViewById(R.id.stock_tv);
        // A null or true isNewAdd sends only the part and warehouse; a line already saved also
        // sends the order number from the "orderNo" extra, its own line id and orderType=to. The
        // StringBuffer sizes are only starting capacities and grow as text is appended.
        if(transferOrderPart.getIsNewAdd()==null||transferOrderPart.getIsNewAdd()){
            StringBuffer param = new StringBuffer(4);
            param.append("?partRecId=").append(transferOrderPart.getGoods().getId()).append("&warehouseId=")
                    .append(warehouseId);
            MarketAPI.getRequest(this.getApplicationContext(), this, "/eidpws/scm/stockPart/getStock", param.toString());
        }else {
            String orderNo = this.getIntent().getStringExtra("orderNo");
            StringBuffer param = new StringBuffer(9);
            param.append("?partRecId=").append(transferOrderPart.getGoods().getId()).append("&warehouseId=")
                    .append(warehouseId).append("&orderNo=").append(orderNo)
                    .append("&orderPartNo=").append(transferOrderPart.getId()).append("&orderType=to");
            MarketAPI.getRequest(this.getApplicationContext(), this, "/eidpws/scm/stockPart/getStock", param.toString());
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case androidx.fragment.R.id.right:
                request();
                break;
            case androidx.appcompat.R.id.add:
                if (!Utils.isEmpty(productNumET.getText().toString())) {
                    // Text that is not a number is left as it is. The result is written with
                    // Double.toString, so "2" becomes "3.0".
                    double num;
                    try {
                        num = Double.parseDouble(productNumET.getText().toString());
                    } catch (NumberFormatException e) {
                        break;
                    }
                    productNumET.setText(Double.toString(num + 1));
                } else {
                    // An empty field goes straight to 1.0, the smallest quantity request accepts.
                    productNumET.setText("1.0");
                }
                break;
            case R.id.subtract:
                if (!Utils.isEmpty(productNumET.getText().toString())) {
                    double num;
                    try {
                        num = Double.parseDouble(productNumET.getText().toString());
                    } catch (NumberFormatException e) {
                        break;
                    }
                    // Values at or below 1 are left as they are, and a value above 1 drops by a
                    // whole unit but not below 1, in decimal, so 1.5 becomes 1.0 and 2.2 becomes 1.2.
                    if (num > 1) {
                        productNumET.setText(BigDecimal.valueOf(num).subtract(BigDecimal.ONE).max(BigDecimal.valueOf(1.0)).toString());
                    }
                }
                break;
            // Delete returns the line unchanged under the same result code 100, so the caller
            // tells the two outcomes apart only by the "type" extra.
            case R.id.delete_btn:
                Intent intent6 = new Intent();
                intent6.putExtra("transferOrderPart", transferOrderPart);
                intent6.putExtra("type", "delete"); //delete
                setResult(100, intent6);
                finish();
                break;
        }
    }

    /**
     * A quantity that is empty, below 1 or not a number is refused with a toast. If the stock
     * label is filled in and is at least the quantity, the code falls through to submit. Otherwise
     * a dialog warns of low stock: confirming submits anyway, and cancelling keeps the screen
     * open. Example: stock "5" with quantity "7" shows the dialog, while quantity "5" submits at
     * once.
     */
    private void request() {
        if (!TextUtils.isEmpty(productNumET.getText().toString())
                && !isBelowOne(productNumET.getText().toString())) {
            if (!TextUtils.isEmpty(stockTV.getText().toString())
                    && !(Double.parseDouble(stockTV.getText().toString()) < Double.parseDouble(productNumET.getText().toString()))) {

            } else {
                PromptDialog.Builder builder = new PromptDialog.Builder(this);
                builder.setMessage(R.string.low_stocks);
                builder.setTitle(R.string.prompt);
                builder.setPositiveButton(R.string.sure, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submit();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return;
            }
        } else {
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.goods_num_no_empty), false);
            return;
        }
        submit();

    }

    /**
     * Text that does not parse counts as below one, so "abc" and "0.5" return true and "2" returns
     * false.
     */
    private static boolean isBelowOne(String text) {
        try {
            return Double.parseDouble(text) < 1.0;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private void submit() {
        // The text is parsed again as a BigDecimal, so "3.0" from the plus button is stored with
        // one decimal place.
        transferOrderPart.setQtyPlan(new BigDecimal(productNumET.getText().toString()));
        Intent intent6 = new Intent();
        intent6.putExtra("transferOrderPart", transferOrderPart);
        intent6.putExtra("type", "update");
        setResult(100, intent6);
        finish();
    }

    @Override
    public void onSuccess(String action, Object object) throws JSONException, Exception {
        if ("/eidpws/scm/stockPart/getStock".equals(action)) {
            JSONObject json = new JSONObject(object.toString());
            // A missing or empty qtyStock shows "0", so any accepted quantity of at least 1 then
            // exceeds the stock and opens the dialog.
            if (json.has("qtyStock") && !Utils.isEmpty(json.getString("qtyStock"))) {
                double stock = json.getDouble("qtyStock");
                stockTV.setText("" + Utils.getDecimal(stock));
            } else {
                stockTV.setText("0");
            }
        }
    }

    /**
     * On failure the stock label stays empty, and confirming therefore always goes through the
     * low-stock dialog.
     */
    @Override
    public void onError(String action, int errorCode, String errorMessage) {

    }
}
