/*
 * Shows one ship order passed in as the shipOrder extra, loads its part lines from the server, and
 * lets the user cancel the order's outbound. onCreate must set shipOrder before initView, which
 * fills the header fields from it and then requests the parts. onSuccess tells the replies apart
 * by action path and installs the parts adapter. A confirmed cancel sends cancelOut, and a reply
 * with status true sets result code 1 and closes the screen, which makes the history screen reload
 * its first page.
 */
package com.valtario.scm.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.ShipOrderPartListAdapter;
import com.valtario.scm.bean.ShipOrder;
import com.valtario.scm.bean.ShipOrderPart;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售出库单详情
 */
public class ShipOrderHistoryDetailActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {

    public static final String TAG = "ShipOrderHistoryDetailActivity";
    private static final int ADD_REQUEST = 100;
    private static final int FIND_SN_REQUEST = 101;
    /**
     * 确认
     */
    private static final int ALL_RECEIVE = 1;
    /**
     * 取消入库
     */
    private static final int CANCELIN = 2;


    private SubListView listView;
    private ShipOrderPartListAdapter adapter;
    /**
     * Part lines of the order; an empty list until the parts reply replaces it with the parsed
     * list.
     */
    private ArrayList<ShipOrderPart> goodsList;

    private int order = 0;
    private ShipOrder shipOrder;
    private EditText remarkET;
    private int pos=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shiporder_detail_activity);
        // Must be read before initView, which dereferences it for every header field.
        shipOrder = (ShipOrder) getIntent().getSerializableExtra("shipOrder");
        initView();
    }
    /**
     * 加载页面
     */
    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(shipOrder.getRelNo());
        ((TextView)findViewById(R.id.order_type_tv)).setText(shipOrder.getStartOrderTypeName());
        ((TextView)findViewById(R.id.order_no_tv)).setText(shipOrder.getStartOrderNo());
        ((TextView)findViewById(R.id.warehouse_tv)).setText(shipOrder.getWarehouseName());
        ((TextView)findViewById(R.id.orderDate_tv)).setText(Utils.getDate(shipOrder.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
        ((TextView)findViewById(R.id.dept_tv)).setText(shipOrder.getBuyerName());
        ((TextView)findViewById(R.id.logistics_tv)).setText(shipOrder.getLineName());
        ((TextView)findViewById(R.id.receipt_contact_tv)).setText(shipOrder.getReceiverName());
        ((TextView)findViewById(R.id.receipt_phone_tv)).setText(shipOrder.getReceiverPhone());
        ((TextView)findViewById(R.id.receipt_address_tv)).setText(shipOrder.getReceiverAddress());
        remarkET = findViewById(R.id.remark_et);
        remarkET.setText(shipOrder.getRemark());
        goodsList = new ArrayList<ShipOrderPart>();
        listView = findViewById(R.id.list);
        progressUtils.show();
        // The order id goes in the second argument, so the request ends with <id>/find, while
        // onSuccess matches this reply on the first argument alone.
        MarketAPI.getRequest(this.getApplicationContext(), this,  "/eidpws/scm/shipOrderPart/",shipOrder.getId() + "/find");
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        listView.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only goods whose enableSn equals Y open the serial-number view, which receives
                // the tapped part and this class's TAG under the key TAG.
                String enableSn = goodsList.get(position).getGoods().getEnableSn();
                if(!Utils.isEmpty(enableSn)&&enableSn.equals("Y")) {
                    Intent intent = new Intent(ShipOrderHistoryDetailActivity.this, SnViewActivity.class);
                    intent.putExtra("TAG", TAG);
                    intent.putExtra("shipOrderPart", (Serializable) goodsList.get(position));
                    startActivityForResult(intent, FIND_SN_REQUEST);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.cancel_btn:
                // The cancel request is sent only after the user confirms in the prompt; the
                // negative button just closes it.
                new PromptDialog.Builder(this)
                        .setTitle(getString(R.string.prompt))
                        .setMessage(getString(R.string.sure_cancelOut)).setPositiveButton(
                        getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Same split as the parts request: the id and cancelOut go in the
                                // second argument, and the reply is matched on
                                // /eidpws/scm/shipOrder/.
                                MarketAPI.getRequest(getApplicationContext(), ShipOrderHistoryDetailActivity.this, "/eidpws/scm/shipOrder/",shipOrder.getId()+"/cancelOut");

                            }
                        }).setNegativeButton(getString(R.string.cancel),

                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create().show();

                break;
            default:
                break;
        }
    }



    @Override
    public void onSuccess(String action, Object resultObj) throws JSONException,Exception {
        if (progressUtils != null)
            progressUtils.cancel();
        // Replies for purchaseOrder act only when order is ALL_RECEIVE or CANCELIN: msg is
        // toasted, and a true status returns result code 1 and closes the screen.
        if ("/eidpws/scm/purchaseOrder/".equals(action)) {
            if(order == ALL_RECEIVE || order == CANCELIN) {
                JSONObject jsonObject = new JSONObject(resultObj.toString());
                Utils.makeEventToast(getApplicationContext(), jsonObject.get("msg").toString(),
                        false);
                if (jsonObject.getBoolean("status")) {
                    // 成功退出
                    setResult(1, new Intent());
                    finish();
                }
            }
        } else if("/eidpws/scm/shipOrderPart/".equals(action)){
            // The parts reply replaces goodsList, and a new adapter is built over it in "in" mode;
            // the goods section stays hidden until this point.
            goodsList = (ArrayList<ShipOrderPart>) FastJsonUtils.getBeanList(resultObj.toString(),ShipOrderPart.class);
            findViewById(R.id.goods_rl).setVisibility(View.VISIBLE);
            adapter = new ShipOrderPartListAdapter(getApplicationContext(),goodsList,"in");
            listView.setAdapter(adapter);
        }  else if("/eidpws/scm/shipOrder/".equals(action)) {
            // msg is toasted whatever the outcome; only a true status returns result code 1 and
            // closes, which the history screen handles by reloading page 1.
            JSONObject jsonObject = new JSONObject(resultObj.toString());
            Utils.makeEventToast(getApplicationContext(), jsonObject.getString("msg"), false);
            if (jsonObject.getBoolean("status")) {
                setResult(1, new Intent());
                finish();
            }
        }
    }

    @Override
    public void onError(String action, int errorCode, String errorMessage) {
        if (progressUtils != null)
            progressUtils.cancel();
        // Errors only show a toast; the screen stays open and keeps whatever parts were already
        // loaded.
        Utils.makeEventToast(getApplicationContext(), errorMessage, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100 with a part from the ADD_REQUEST screen replaces the row at pos and
        // redraws the list.
        if(requestCode == ADD_REQUEST&&resultCode==100&&data!=null){
            ShipOrderPart temp=(ShipOrderPart)data.getSerializableExtra("shipOrderPart");
            goodsList.set(pos,temp);
            adapter.notifyDataSetChanged();
        }
    }
}
