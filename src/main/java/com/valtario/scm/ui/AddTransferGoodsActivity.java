/*
 * Captures the quantity of one product for a transfer order. On opening, it shows the product
 * passed in the intent and asks the server for that product's stock in the given warehouse,
 * writing the answer into stockTV. The plus and minus buttons step the quantity by one. The
 * confirm button checks that the quantity is at least 1, warns when stock is lower or not yet
 * known, and then returns a TransferOrderPart to the caller with result code 100.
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
import com.valtario.scm.bean.TransferOrderPart;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTransferGoodsActivity extends BaseActivity implements View.OnClickListener,ApiAsyncTask.ApiRequestListener{

    private EditText productNumET;
    private GoodsUnitModel goods;
    private TextView productNameTextView;
    private TransferOrderPart transferOrderPart;
    private TextView stockTV;
    private String warehouseId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_transfer_goods);
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl);
        // Side padding is a twentieth of the width from BaseActivity; a width of 1080 gives 54 on
        // each side.
        rl.setPadding(width/20,0,width/20,0);
        findViewById(R.id.rl).setOnClickListener(this);
        initView();

    }

//设置标题  itemname
    private void initView(){
        ImageView back = (ImageView) findViewById(R.id.nav_btn_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.add_product));
        findViewById(R.id.right).setVisibility(View.VISIBLE);
        findViewById(R.id.right).setOnClickListener(this);
        productNumET = (EditText) findViewById(R.id.product_num_et);
        productNameTextView = (TextView) findViewById(R.id.product_name);
        // The caller must pass goods, because its id, model and name fill the header and the stock
        // query.
        goods = (GoodsUnitModel) getIntent().getSerializableExtra("goods");
        findViewById(R.id.subtract).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        TextView productNoTV = (TextView) findViewById(R.id.productNo_tv);
        productNoTV.setText(goods.getPnModel()+"/"+goods.getId());
        productNameTextView.setText(goods.getPartName());

        warehouseId = getIntent().getStringExtra("warehouseId");
        stockTV = (TextView) findViewById(R.id.stock_tv);
        StringBuffer sb = new StringBuffer(4);
        // The query string carries partRecId and warehouseId; onSuccess fills the stock label when
        // the reply arrives.
        sb.append("?partRecId=").append(goods.getId()).append("&warehouseId=").append(warehouseId);
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/stockPart/getStock", sb.toString());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right:
                request();
                break;
            case R.id.subtract:
                if(!Utils.isEmpty(productNumET.getText().toString())){

                    // Decrements only values above 1, so 1.0 stays 1.0 while 3.0 becomes 2.0.
                    if(Double.parseDouble(productNumET.getText().toString())>1){
                        productNumET.setText(Double.toString(Double.parseDouble(productNumET.getText().toString())-1));
                    }
                }
                break;
            case R.id.add:
                // Empty text starts at 1.0; otherwise one is added and shown through
                // Double.toString, so 2 becomes 3.0.
                if(!Utils.isEmpty(productNumET.getText().toString())){
                    productNumET.setText(Double.toString(Double.parseDouble(productNumET.getText().toString())+1));
                }else{
                    productNumET.setText("1.0");
                }
                break;

        }

    }


    private  void request(){
        // A blank quantity or one below 1 is refused with a toast before any stock check.
        if(TextUtils.isEmpty(productNumET.getText().toString())||Double.parseDouble(productNumET.getText().toString())<1){
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.goods_num_no_empty), false);
            return;
        }
        // Empty stock text, as before the stock reply arrives, counts as too little stock. With
        // stock 5.0 and quantity 6 the dialog appears, and only its confirm button submits.
        if (TextUtils.isEmpty(stockTV.getText().toString()) || Double.parseDouble(stockTV.getText().toString()) < Double.parseDouble(productNumET.getText().toString())){
            PromptDialog.Builder builder = new PromptDialog.Builder(this);
            builder.setMessage(R.string.low_stocks);
            builder.setTitle(R.string.prompt);
            builder.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    submit();
                }
            });
            builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }else {
            submit();
        }

    }

    private void submit(){
        if(goods!= null) {
            // Copies only id, name, model and type name into a new Goods, then sets the part id
            // and unit from the selected product.
            transferOrderPart = new TransferOrderPart();
            Goods goods1 = new Goods();
            goods1.setId(goods.getId());
            goods1.setPartName(goods.getPartName());
            goods1.setPnModel(goods.getPnModel());
            goods1.setGoodsTypeName(goods.getGoodsTypeName());
            transferOrderPart.setGoods(goods1);
            transferOrderPart.setPartRecordId(goods.getId());
            transferOrderPart.setUnitId(goods.getUnitId());
            transferOrderPart.setUnitName(goods.getUnitName());
        }
        // The quantity text becomes a BigDecimal as typed, so 2.0 keeps its scale of one.
        transferOrderPart.setQtyPlan(new BigDecimal(productNumET.getText().toString()));
        Intent intent = new Intent();
        intent.putExtra("transferOrderPart", transferOrderPart);
        // Result code 100 is used instead of RESULT_OK, so the caller has to compare against 100.
        setResult(100, intent);
        finish();
    }

    @Override
    public void onSuccess(String url, Object response) throws JSONException, Exception {
        // Only the stock reply is handled. A missing or empty qtyStock shows 0.0, so any valid
        // quantity then triggers the low-stock dialog.
        if ("/eidpws/scm/stockPart/getStock".equals(url)){
            JSONObject jsonObject = new JSONObject(response.toString());
            if (jsonObject.has("qtyStock") && !Utils.isEmpty(jsonObject.getString("qtyStock"))){
                double qty = jsonObject.getDouble("qtyStock");
                stockTV.setText("" + Utils.getDecimal(qty));
            }else {
                stockTV.setText("0.0");
            }
        }
    }

    @Override
    public void onError(String url, int errorCode, String ex) {

    }
}
