/*
 * Shows one outbound order passed in the intent, loads its part lines from the server, and lets
 * the user record serial numbers and quantities before confirming a full or partial outbound.
 * Serials arrive from a hardware scanner through doScanResult or from the camera activity through
 * onActivityResult. Each serial is checked locally against the part catalogue and the order's
 * lines, added to the matching line, then checked on the server, and a failed server check removes
 * it again. goodsList, snMap, bufferSn and barcode are shared by these paths. Serials can be
 * cached in the local database under the key orderId_partId and are merged back in when the lines
 * load. Outbound confirmation, serial saving and part loading all finish in onSuccess or onError,
 * which dispatch on the request path; label printing goes over Bluetooth on a worker thread.
 */
package com.valtario.scm.ui;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valtario.MyApplication;
import com.valtario.bluetooth.ui.OutScanAndBluetoothActivity;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.OutboundOrderPartListAdapter;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.OutboundOrder;
import com.valtario.scm.bean.OutboundOrderPart;
import com.valtario.scm.bean.OutboundOrderSn;
import com.valtario.scm.bean.StockPartSn;
import com.zxing.activity.CaptureSteptActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited members (mService, mBluetoothAdapter, sp, soundPool, the sound ids,
 * progressUtils, myHandler, isValidateSn) and receives hardware scans through doScanResult; it is
 * also its own listener for API replies and clicks.
 */
public class OutboundDetailActivity extends OutScanAndBluetoothActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    public static final String TAG = "OutboundDetailActivity";
    /**
     * Serves both as the request code and as the result code the part editors must return, because
     * onActivityResult acts only when both equal 100.
     */
    private static final int ADD_REQUEST = 100;
    /**
     * Request code for viewing the serials of an issued line; onActivityResult has no branch for
     * it, so that result is ignored.
     */
    private static final int FIND_SN_REQUEST = 101;
    /**
     * Read from the intent in onCreate before initView, which dereferences it at once; its id keys
     * every request path and every local cache row.
     */
    private OutboundOrder outboundOrder;
    /**
     * Replaced wholesale by the server list in onSuccess, so code that holds the old reference
     * sees stale data; the adapter is handed the new list through refresh.
     */
    private ArrayList<OutboundOrderPart> goodsList;
    private ListView listView;
    private OutboundOrderPartListAdapter adapter;
    private EditText remarkET, arriveDateET;
    /**
     * Maps a part line id to that line's serial list. When filled from localCheckSN, onSuccess or
     * onActivityResult, the value is the same list object the line holds, so removing a serial
     * from a map entry also removes it from the line.
     */
    private Map<String, List<String>> snMap = new HashMap<>();
    private TextView totalTV;
    private Dialog dialog;
    /**
     * Serials whose server check has been sent since the last clear; used to block a second check
     * of the same code, and cleared when returning from the part editor or the camera.
     */
    private List<String> bufferSn = new ArrayList<>();
    private boolean isRepeatSn = false;
    /**
     * The most recent serial sent for a server check; removeSN and onError act on whatever code it
     * holds when the reply arrives.
     */
    private String barcode;
    private boolean isRunning = false;
    /**
     * Index of the last line that received a scanned serial; it is kept between scans and drives
     * the list selection.
     */
    private int mpos = 0;
    /**
     * Set to "Y" or "N" by the two outbound buttons; it chooses the checks in sureReceiver and
     * becomes a path segment of the outbound request.
     */
    private String isAll = "";
    private ArrayList<String> allList;
    /**
     * Either "camera" or "device"; only "device" plays sounds, and only "camera" reopens the
     * scanner after a successful match.
     */
    private String type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outbound_detail_activity);
        outboundOrder = (OutboundOrder) getIntent().getSerializableExtra("outboundOrder");
        //初始化商品列表
        initListView();
        //初始化界面
        initView();

    }

    /**
     * 初始化商品列表
     */
    private void initListView() {
        goodsList = new ArrayList<OutboundOrderPart>();
        listView = (ListView) findViewById(R.id.list);
        // The header occupies list position 0, which is why the item click handler subtracts one
        // to reach goodsList.
        View header = LayoutInflater.from(getApplication()).inflate(R.layout.outbound_top, null);
        listView.addHeaderView(header);
        // Bound to an empty list here; the lines appear only after the server reply calls refresh.
        adapter = new OutboundOrderPartListAdapter(this, goodsList, "out");
        listView.setAdapter(adapter);

    }

    /**
     * 初始化界面
     */
    private void initView() {
        totalTV = (TextView) findViewById(R.id.sn_count_tv);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(outboundOrder.getId());
        ((TextView) findViewById(R.id.order_type_tv)).setText(outboundOrder.getOrderType());
        ((TextView) findViewById(R.id.order_no_tv)).setText(outboundOrder.getFromOrderNo());
        ((TextView) findViewById(R.id.warehouse_tv)).setText(outboundOrder.getWarehouseName());
        ((TextView) findViewById(R.id.dept_tv)).setText(outboundOrder.getOrgName());
        ((TextView) findViewById(R.id.orderDate_tv)).setText(Utils.getDate(outboundOrder.getOrderDate(), "yyyy-MM-dd"));
        ((TextView) findViewById(R.id.delivery_time_et)).setText(Utils.getDate(outboundOrder.getRequireArriveDate(), "yyyy-MM-dd"));
        ((TextView) findViewById(R.id.status_tv)).setText(outboundOrder.getStatusName());
        ((TextView) findViewById(R.id.customer_tv)).setText(outboundOrder.getBuyerName());
        ((TextView) findViewById(R.id.logistics_tv)).setText(outboundOrder.getLineName());
        ((TextView) findViewById(R.id.receipt_contact_tv)).setText(outboundOrder.getReceiverName() + "/" + outboundOrder.getReceiverPhone() +
                "\n\n" + outboundOrder.getReceiverAddress());


        remarkET = (EditText) findViewById(R.id.remark_et);
        remarkET.setText(outboundOrder.getRemark());

        arriveDateET = (EditText) findViewById(R.id.delivery_time_et);
        arriveDateET.setText(Utils.getDate(outboundOrder.getRequireArriveDate(), "yyyy-MM-dd"));
        new DatePickDialogUtil(this, arriveDateET);
        // Shown until onSuccess or onError cancels it; the request below loads the part lines,
        // handled in the outboundOrderPart branch of onSuccess.
        progressUtils.show();
        //获取商品列表
        MarketAPI.getRequest(getApplicationContext(), this,
                "/eidpws/scm/outboundOrderPart/", outboundOrder.getId() + "/find");

        // Partial outbound is offered only for these three order types; the status checks below
        // can still hide the button.
        if (outboundOrder.getOrderTypeId().equals("SO") || outboundOrder.getOrderTypeId().equals("PT") || outboundOrder.getOrderTypeId().equals("TO")) {
            //部分出库
            findViewById(R.id.partReceive_tv).setVisibility(View.VISIBLE);
        } else {
            //不支持部分出库
            findViewById(R.id.partReceive_tv).setVisibility(View.GONE);
        }
        // For statuses 20 and 45 the menu, both outbound buttons, printing and the serial save
        // button are wired. Status 80 hides both outbound buttons and wires printing only. Any
        // other status wires none of them, so the menu keeps its layout default.
        if ("20".equals(outboundOrder.getStatusId()) || "45".equals(outboundOrder.getStatusId())) {    //待出库：全部出库、部分出库
            findViewById(R.id.menu_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.allReceive_tv).setOnClickListener(this);
            findViewById(R.id.partReceive_tv).setOnClickListener(this);
            findViewById(R.id.print_iv).setOnClickListener(this);
            ImageView submitSn = (ImageView) findViewById(R.id.right);
            submitSn.setOnClickListener(this);
            submitSn.setVisibility(View.VISIBLE);
            submitSn.setImageResource(R.drawable.submit_sn_btn);
        } else if ("80".equals(outboundOrder.getStatusId())) {//已出库：打印
            findViewById(R.id.allReceive_tv).setVisibility(View.GONE);
            findViewById(R.id.partReceive_tv).setVisibility(View.GONE);
            findViewById(R.id.menu_ll).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.print_iv)).setOnClickListener(this);
        }

        //显示详情checkbox
        ((CheckBox) findViewById(R.id.show_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.basic_info_ll).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.basic_info_ll).setVisibility(View.GONE);
                }
            }
        });
        // The camera scan entry is shown and wired for every status.
        findViewById(R.id.scan_ll).setVisibility(View.VISIBLE);
        findViewById(R.id.camera_rl).setOnClickListener(this);
    }

    @Override
    public void request() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                backSaveDate();
                break;
            case R.id.right:
                saveSn();
                break;
            case R.id.allReceive_tv:
                isAll = "Y";
                sureReceiver();
                break;
            case R.id.partReceive_tv:
                isAll = "N";
                sureReceiver();
                break;
            case R.id.print_iv:
                // Printing needs the inherited Bluetooth service; without it the user is told to
                // set it up and no dialog opens.
                if (mService == null) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.set_bluetooth_service), true);
                    return;
                }
                // 3：已连接
                if (mService.getState() != 3) {
                    // When the service is not connected, a reconnect starts to the address stored
                    // under "device_address_print"; the print dialog then opens without waiting
                    // for that connection to finish.
                    String address = sp.getString("device_address_print", "");
                    if (TextUtils.isEmpty(address)){
                        Utils.makeEventToast(getApplicationContext(), getString(R.string.matching_bluetooth), true);
                        return;
                    }
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                    mService.connect(device);//重新连接
                }
                printDialog();
                break;
            case R.id.camera_rl:
                Intent intent = new Intent(getApplicationContext(), CaptureSteptActivity.class);
                intent.putExtra("isScanSN", true);
                intent.putExtra("resultdata", "barcode");
                // Request code 200 is matched in onActivityResult, which accepts only result code
                // -3 as a scan.
                startActivityForResult(intent, 200);
                break;
        }
    }

    /**
     * The loop stops at the first serial-enabled line that has any serials, so it only tests
     * whether one exists. The whole goodsList is then attached to the order and posted, and the
     * saveOutSns branch of onSuccess just shows the returned message.
     */
    public void saveSn() {
        ArrayList<OutboundOrderPart> list = new ArrayList<OutboundOrderPart>();
        for (OutboundOrderPart part : goodsList) {
            if (part.getEnableSn().equals("Y") && part.getSnList().size() > 0) {
                list.add(part);
                break;
            }
        }
        if (list.size() == 0) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.no_sn_save), false);
            return;
        }
        // A fresh ProgressUtils replaces the inherited one, and the reply handlers cancel
        // whichever instance is current.
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        outboundOrder.setOutboundOrderParts(goodsList);
        MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(outboundOrder), "/eidpws/scm/outboundOrder/saveOutSns");
    }

    /**
     * 返回保存数据
     */
    public void backSaveDate() {
        //先检查是否有SN 如果不为空，则缓存SN 并返回数据
        boolean isHasSN = false;
        // If any serial-enabled line holds at least one serial, promptUser asks and finishes the
        // activity. Otherwise the cached rows of serial-enabled lines with a non-null list are
        // deleted and the activity finishes here.
        for (OutboundOrderPart p : goodsList) {
            if ("Y".equals(p.getEnableSn())) {
                if (p.getSnList() != null && p.getSnList().size() > 0) {
                    isHasSN = true;
                    break;
                }
            }
        }
        if (isHasSN) {
            //提示保存
            promptUser(outboundOrder.getId(), goodsList);
            return;
        } else {
            //清除之前SN
            for (OutboundOrderPart p : goodsList) {
                if ("Y".equals(p.getEnableSn())) {
                    if (p.getSnList() != null) {
                        // The key orderId_partId with the tag "OutboundOrderActivity" matches the
                        // rows written in promptUser and read back in onSuccess.
                        DatabaseManager.getInstance().deleteCustomerService((outboundOrder.getId() + "_" + p.getId()), "OutboundOrderActivity");
                    }
                }
            }
        }
        finish();
    }

    /**
     * 确认出库
     */
    private void sureReceiver() {
        //得到所有数据、 设置部分提示
        BigDecimal totalNum = BigDecimal.ZERO;
        // Only lines with an entered quantity are posted. In full outbound, lines without one add
        // just their remaining quantity to the displayed total.
        ArrayList<OutboundOrderPart> outboundOrderParts = new ArrayList<>();
        String tipsMsg = "";
        if (isAll.equals("Y")) {//全部出库  校验序列号出库
            for (OutboundOrderPart p : goodsList) {
                // Fully issued lines are skipped in both modes; for example plan 5 and out 5.
                if (p.getQtyPlan().doubleValue() == p.getQtyOut().doubleValue()) {
                    continue;
                }
                // A serial-enabled line needs at least its planned count of serials, not just the
                // remainder. For example, plan 3 with 2 serials blocks full outbound.
                if ("Y".equals(p.getEnableSn()) && (p.getSnList() == null || p.getSnList().size() < p.getQtyPlan().doubleValue())) {
                    Utils.makeEventToast(getApplicationContext(), p.getGoods().getPartName() + getString(R.string.cannot_all_out), false);
                    return;
                }
                // compareTo returning -1 means plan < this-out + already-out, so the line would be
                // over-issued. A line with no quantity entered is checked below.
                if (p.getThisOutQty() != null && p.getQtyPlan().compareTo(p.getThisOutQty().add(p.getQtyOut())) == -1) {
                    Toast.makeText(this,R.string.cannot_all_out_num,Toast.LENGTH_SHORT).show();
                    return;
                }
                // Example: plan 10, out 4 and no quantity entered adds 6 to the total.
                if (p.getThisOutQty() == null || Utils.getDouble(p.getThisOutQty()) <= 0) {
                    if (p.getQtyOut() != null) {//已经出库一部分，只计算剩余数量
                        totalNum = totalNum.add(p.getQtyPlan().subtract(p.getQtyOut()));
                    } else {
                        totalNum = totalNum.add(p.getQtyPlan());
                    }
                } else {
                    outboundOrderParts.add(p);
                    totalNum = totalNum.add(p.getThisOutQty());
                }
            }
            tipsMsg = getString(R.string.sure_out_all);
        } else {//部分出库，计算大于零的
            for (OutboundOrderPart p : goodsList) {
                if (p.getQtyPlan().doubleValue() == p.getQtyOut().doubleValue()) {
                    continue;
                }
                // Partial outbound keeps only lines whose entered quantity is above zero; if none
                // qualify, nothing is sent.
                if (p.getThisOutQty() != null && Utils.getDouble(p.getThisOutQty()) > 0) {
                    outboundOrderParts.add(p);
                    totalNum = totalNum.add(p.getThisOutQty());
                }
            }
            if (outboundOrderParts.size() == 0) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.pleas_write_out_num), true);
                return;
            }
            tipsMsg = getString(R.string.sure_out_part);
        }
        // The confirm dialog shows the summed quantity, the serial count across all lines from
        // getAllSn, and the mode message.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_inbound_activity,
                null);
        ((TextView) layout.findViewById(R.id.title)).setText(getString(R.string.outbound_title));
        ((TextView) layout.findViewById(R.id.sing_count)).setText(getString(R.string.thisOutSumQty));
        ((TextView) layout.findViewById(R.id.thisReceiveSumQty_tv)).setText(Utils.getBigDecimalToString2(totalNum));
        ((TextView) layout.findViewById(R.id.sn_sum_tv)).setText(getAllSn().size() + "");
        ((TextView) layout.findViewById(R.id.msg_tv)).setText(tipsMsg);
        // The negative button is labelled confirm and sends the request, while the positive button
        // is labelled cancel and only dismisses.
        new PromptDialog.Builder(this)
                .setTitle(getString(R.string.reject_reason))
                .setNegativeButton(getString(R.string.sure), new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        progressUtils = new ProgressUtils(OutboundDetailActivity.this);
                        progressUtils.show();
                        // Posts to outboundOrder/{id}/{isAll}/out; the reply is handled in the
                        // outboundOrder branch of onSuccess.
                        MarketAPI.postRequest(getApplicationContext(), OutboundDetailActivity.this, JSON.toJSONString(outboundOrderParts),
                                "/eidpws/scm/outboundOrder/",
                                outboundOrder.getId() + "/" + isAll + "/out");
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setContentView(layout).create().show();
    }

    //调用打印设备
    private void printDialog() {
        // The dialog field is reassigned on each open, and the button listeners reach the dialog
        // through that field.
        dialog = new Dialog(OutboundDetailActivity.this, R.style.dialog);
        dialog.setContentView(R.layout.print_dialog_activity);
        dialog.setCanceledOnTouchOutside(true);
        ((TextView) dialog.findViewById(R.id.title)).setText(getString(R.string.print_title));
        final EditText countET = (EditText) dialog.findViewById(R.id.print_num_et);
        dialog.findViewById(R.id.save_iv).setVisibility(View.GONE);
        dialog.findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.print_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                //打印
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //循环打印
                        int count = 1;
                        // An empty field prints one copy. Non-numeric text ends the thread without
                        // printing anything. Zero or a negative number skips the loop.
                        if (!TextUtils.isEmpty(countET.getText().toString())) {
                            try {
                                count = Integer.parseInt(countET.getText().toString());
                            } catch (NumberFormatException e) {
                                return;
                            }
                        }
                        // Runs off the UI thread because each copy sleeps two seconds in
                        // sendMessage; for example, three copies take about six seconds.
                        for (int i = 0; i < count; i++) {
                            sendMessage();
                        }
                    }
                }).start();
            }
        });
        dialog.show();
    }

    /**
     * 发送打印串
     */
    protected void sendMessage() {
        // Writes two fixed printer control sequences, then the receiver name, phone and address,
        // each ending in CRLF and encoded as GB2312. Any exception, including a null service or an
        // unsupported encoding, is printed and ends only that copy. The closing sleep spaces out
        // consecutive copies.
        try {
            // 打印中文
            byte[] bt2 = {0x1b, 0x66, 0x01, 0x01};
            String text = "客户：" + outboundOrder.getReceiverName() + "\r\n";
            byte[] bt = text.getBytes("GB2312");
            String text1 = "电话：" + outboundOrder.getReceiverPhone() + "\r\n";
            byte[] bt1 = text1.getBytes("GB2312");
            String text2 = "地址：" + outboundOrder.getReceiverAddress() + "\r\n";
            byte[] bt3 = text2.getBytes("GB2312");
            byte[] btalign = {0x1b, 0x55, 01};
            mService.write(bt2);
            mService.write(btalign, 0, btalign.length);
            mService.write(bt, 0, bt.length);
            mService.write(bt1, 0, bt1.length);
            mService.write(bt3, 0, bt3.length);
            Thread.sleep(2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Branches on url, matching the path strings passed as the third argument of the MarketAPI
     * calls in this class. The progress indicator is cancelled first for every reply.
     */
    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/scm/purchaseOrder/".equals(url)) {
            JSONObject obj = new JSONObject(result.toString());
            Utils.makeEventToast(getApplicationContext(), obj.get("msg").toString(), false);
            if (obj.getBoolean("status")) {
                setResult(1, new Intent());
                finish();
            }
        } else if ("/eidpws/scm/outboundOrderPart/".equals(url)) {
            // The new list replaces the field. The item click listener reads the field, so it sees
            // this list, and the adapter receives it at refresh below.
            goodsList = (ArrayList<OutboundOrderPart>) FastJsonUtils.getBeanList(result.toString(), OutboundOrderPart.class);
            findViewById(R.id.goods_rl).setVisibility(View.VISIBLE);
            // Cached serials are merged only for the two statuses that still allow outbound.
            if ("20".equals(outboundOrder.getStatusId()) || "45".equals(outboundOrder.getStatusId())) {
                //处理SN
                try {
                    int sum = 0;
                    for (OutboundOrderPart part : goodsList) {
                        if ("Y".equals(part.getEnableSn())) {
                            String sns = DatabaseManager.getInstance().findCustomerService((outboundOrder.getId() + "_" + part.getId()), "OutboundOrderActivity");
                            List list = part.getSnList();
                            // Lines with neither cached nor server serials are skipped, so they
                            // get no snMap entry and keep their server quantity.
                            if (TextUtils.isEmpty(sns) && (list == null || list.size() == 0)) {
                                continue;
                            }
                            ArrayList<String> snList = null;
                            if (TextUtils.isEmpty(sns)) {//本地SN为空
                                snList = new ArrayList<>();
                            } else {
                                snList = (ArrayList<String>) FastJsonUtils.getBeanList(sns, String.class);
                            }
                            // Example: cache [A,B] and server [B,C] are joined and deduplicated
                            // through a HashSet to {A,B,C}. The set does not keep the original
                            // order.
                            if (list != null && snList.size() == 0) {
                                snList.addAll(list);
                            } else if (list != null) {
                                //合并本地与服务端SN并去重
                                snList.addAll(list);
                                Set<String> set = new HashSet<>();
                                set.addAll(snList);
                                snList.clear();
                                snList.addAll(set);
                            }
                            // This-out quantity becomes the serial count and overwrites any value
                            // from the server; for example, three serials give 3.
                            part.setThisOutQty(BigDecimal.valueOf(Double.parseDouble(snList.size() + "")));
                            part.setSnList(snList);
                            sum += snList.size();
                            // The same list object goes into both the line and snMap.
                            snMap.put(part.getId(), snList);
                        }
                    }
                    // This serial count is shown only briefly, because the quantity total replaces
                    // it below.
                    totalTV.setText(sum + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            adapter.refresh(goodsList);

            totalTV.setText(getThisReceiveQtyTotle() + "");
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The header occupies position 0, so position 1 is goodsList index 0.
                    OutboundOrderPart op = goodsList.get(position - 1);
                    // Status is read from the line's parent object, not from outboundOrder. Serial
                    // lines open the scan editor and other lines open the quantity editor; both
                    // return through ADD_REQUEST.
                    if ("20".equals(op.getParentObj().getStatusId()) || "45".equals(op.getParentObj().getStatusId())) {//待出库状态：分为数字出库，序列号出库
                        if ("Y".equals(op.getEnableSn())) {//序列号出库
                            Intent intent = new Intent(getApplicationContext(), ScanOutOrderPartActivity.class);
                            intent.putExtra("outboundOrderPart", op);
                            intent.putExtra("ooId", outboundOrder.getId());
                            // Passes the serials of every line to the scan editor.
                            intent.putExtra("totalSn", getAllSn());
                            startActivityForResult(intent, ADD_REQUEST);
                        }else{//非序列号出库
                            Intent intent = new Intent(getApplicationContext(), AddOutboundOrderPartActivity.class);
                            intent.putExtra("outboundOrderPart", op);
                            startActivityForResult(intent, ADD_REQUEST);
                        }
                    } else {// 已出库的
                        //查看出过库的序列号
                        if ("Y".equals(op.getEnableSn())) {
                            Intent intent = new Intent(OutboundDetailActivity.this, SnViewActivity.class);
                            intent.putExtra("TAG", "OutboundDetailActivity");
                            intent.putExtra("outboundOrderPart", op);
                            startActivityForResult(intent, FIND_SN_REQUEST);
                        }
                    }

                }
            });
        } else if ("/eidpws/scm/outboundOrder/".equals(url)) {
            // On a true status, cached serials are deleted, result 1 is set and the screen closes;
            // otherwise only the message is shown.
            JSONObject obj = new JSONObject(result.toString());
            Utils.makeEventToast(getApplicationContext(), obj.getString("msg"), false);
            if (obj.getBoolean("status")) {
                deleteLocalSn();
                setResult(1, new Intent());
                finish();
            }
        } else if ("/eidpws/scm/outboundOrder/saveOutSns".equals(url)) {
            JSONObject obj = new JSONObject(result.toString());
            Utils.makeEventToast(getApplicationContext(), obj.getString("msg"), false);
        }
        //扫码返回
        if ("/eidpws/scm/stockPartSn/findStockSnBySn".equals(url)) {
            Log.i("snCheck", "成功结束");
            StockPartSn stockPartSn = FastJsonUtils.getSingleBean(result.toString(), StockPartSn.class);
            if (TextUtils.isEmpty(stockPartSn.getWarehouseId())) {//无此序列号
                if ("device".equals(type)) {
                    soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                }
                Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_no_exist_database), false);
                removeSN();
            } else if (!outboundOrder.getWarehouseId().equals(stockPartSn.getWarehouseId())) {//不是本仓库的序列号
                if ("device".equals(type)) {
                    soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                }
                Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_no_own_warehouse), false);
                removeSN();
            }
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/scm/stockPartSn/findStockSnBySn".equals(url)) {
            //删除可以后序的扫描判断
            bufferSn.remove(barcode);
        } else {
            Utils.makeEventToast(getApplicationContext(), error, false);
        }
    }

    /**
     * Removes the code held in barcode from every snMap list that contains it. Each matching
     * line's this-out quantity drops by one (for example 3 becomes 2), and the matching
     * OutboundOrderSn entries are removed. Because the map lists are shared with the lines, the
     * serial disappears from the line's list as well.
     */
    private void removeSN() {
        bufferSn.remove(barcode);
        for (Map.Entry<String, List<String>> entry : snMap.entrySet()) {
            if (entry.getValue() != null && entry.getValue().contains(barcode)) {
                entry.getValue().remove(barcode);
                for (OutboundOrderPart op : goodsList) {
                    if (op.getId().equals(entry.getKey())) {
                        op.setThisOutQty(op.getThisOutQty().subtract(BigDecimal.ONE));
                        if (op.getOutboundOrderSns() != null) {
                            op.getOutboundOrderSns().removeIf(sn -> barcode.equals(sn.getSn()));
                        }
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        totalTV.setText(getThisReceiveQtyTotle() + "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The hardware scanner is closed on every returning result, whatever the request.
        if (MyApplication.getScanDeivice() != null) {
            MyApplication.getScanDeivice().closeScan();
        }
        //添加或修改返回
        if (requestCode == ADD_REQUEST && resultCode == ADD_REQUEST) {
            if (data == null) return;
            OutboundOrderPart part = (OutboundOrderPart) data.getSerializableExtra("outboundOrderPart");
            // Cleared after a valid return, so codes already checked can be sent for checking
            // again.
            bufferSn.clear();
            if (part == null) return;
            // The returned part is a deserialized copy, so it replaces the old line found by id.
            // If no id matches, the list is unchanged but snMap still gets the entry.
            for (int i = 0; i < goodsList.size(); i++) {
                if (goodsList.get(i).getId().equals(part.getId())) {
                    goodsList.set(i, part);
                    break;
                }
            }

            if (snMap.containsKey(part.getId())) {
                snMap.remove(part.getId());
            }
            // Keeps snMap pointing at the returned line's own serial list, so later removals stay
            // in step with the line.
            snMap.put(part.getId(), part.getSnList());
            adapter.notifyDataSetChanged();
            totalTV.setText(getThisReceiveQtyTotle() + "");
        }
        // 处理二维码扫描结果
        if (requestCode == 200) {
            //处理扫描结果（在界面上显示）
            if (-3 == resultCode) {
                // Only result code -3 is treated as a scan; the buffer is cleared before the data
                // is read.
                bufferSn.clear();//清空缓存
                if (data == null) {
                    return;
                }
                String strResult = data.getStringExtra("resultdata");
                if (TextUtils.isEmpty(strResult)) {
                    return;
                }
                // Marks the scan as from the camera: no sounds play, and the scanner reopens after
                // a match.
                type = "camera";
                scanResult(strResult.trim());
            }
        }
    }

    /**
     * Left empty because camera results are read in onActivityResult under request code 200.
     */
    @Override
    protected void cameraScanResult(Intent intent, int resultCode) {
        // 摄像头扫描结果在onActivityResult中按条码处理
    }

    @Override
    protected void doScanResult(String barcode) {
        if (TextUtils.isEmpty(barcode))
            return;
        type = "device";
        scanResult(barcode.trim());
    }

    private void scanResult(String barcodeStr) {
        Log.i("barcodeStr", barcodeStr);
        localCheckSN(barcodeStr);
    }

    /**
     * Checks run in order: blank code, already scanned on any line, catalogue lookup by barcode,
     * the serial rule for that product, then a matching order line. Each failure shows a message,
     * beeps for device scans and returns before any server check.
     */
    private void localCheckSN(String barcodeStr) {
        allList = getAllSn();
        if (TextUtils.isEmpty(barcodeStr)) {
            if ("device".equals(type)) {
                soundPool.play(soundId_error, 1, 1, 0, 0, 1);
            }
            Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_no_null), false);
            return;
        }
        //判断SN是否已扫描
        if (allList != null && allList.contains(barcodeStr)) {
            if ("device".equals(type)) {
                soundPool.play(soundId_error, 1, 1, 0, 0, 1);
            }
            Utils.makeEventToast(getApplicationContext(), getString(R.string.SN_exists), false);
            return;
        }
        //校验序列号规则
        GoodsUnitModel gum = DatabaseManager.getInstance().getGoodsByPartRef(barcodeStr);
        if (gum == null) {
            if ("device".equals(type)) {
                soundPool.play(soundId_error, 1, 1, 0, 0, 1);
            }
            Utils.makeEventToast(getApplicationContext(), "未匹配到产品,请手动选择产品或手动同步数据", false);
            return;
        }
        //校验当前序列号规则
        if (!isValidateSn(barcodeStr, gum)) {
            if ("device".equals(type)) {
                soundPool.play(soundId_error, 1, 1, 0, 0, 1);
            }
            Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_format_error), true);
            return;
        }
        //选中行数
        boolean isFind = false;
        // Only the first line whose part record id matches the catalogue entry is used.
        for (int i = 0, len = goodsList.size(); i < len; i++) {
            if (gum.getId().equals(goodsList.get(i).getPartRecId())) {//判断当前产品是否在出库单中
                OutboundOrderPart p = goodsList.get(i);
                // A matched line without serial tracking adds nothing, yet it still counts as
                // found, so the server check runs.
                if ("Y".equals(p.getEnableSn())) {
                    //添加SN到列表
                    OutboundOrderSn outboundOrderSn = new OutboundOrderSn();
                    outboundOrderSn.setOrderPartNo(outboundOrder.getId());
                    outboundOrderSn.setSn(barcodeStr);
                    outboundOrderSn.setParentObj(p);

                    // The limit is the remainder, plan minus out. Example: plan 10, out 6 and four
                    // serials already means a fifth is rejected.
                    if (p.getSnList() != null && p.getSnList().size() >= p.getQtyPlan().subtract(p.getQtyOut()).doubleValue()) {
                        if ("device".equals(type)) {
                            soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                        }
                        Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_more_count), false);
                        return;
                    }
                    if (p.getSnList() == null) {
                        ArrayList<String> sns = new ArrayList<>();
                        sns.add(barcodeStr);
                        p.setSnList(sns);
                        ArrayList<OutboundOrderSn> outboundOrderSns = new ArrayList<OutboundOrderSn>();
                        outboundOrderSns.add(outboundOrderSn);
                        p.setOutboundOrderSns(outboundOrderSns);
                    } else {
                        // New codes go to the front of the serial list but to the end of the
                        // OutboundOrderSn list.
                        p.getSnList().add(0, barcodeStr);
                        p.getOutboundOrderSns().add(outboundOrderSn);
                    }
                    mpos = i;
                    // allList is a separate copy from getAllSn, so this insert does not change
                    // snMap.
                    allList.add(0, barcodeStr);
                    snMap.put(p.getId(), p.getSnList());
                    //本次出库数量递增
                    if (p.getThisOutQty() == null) {
                        p.setThisOutQty(new BigDecimal(1));
                    } else {
                        // Example: plan 10, out 6 and this-out 5 gives 11, which is above plan, so
                        // the count is not raised.
                        if (p.getQtyPlan().compareTo(p.getThisOutQty().add(p.getQtyOut())) < 0) {//手工录入保存的数量超过出库数量
                            if ("device".equals(type)) {
                                soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                            }
                            Utils.makeEventToast(getApplicationContext(), getString(R.string.more_count), false);
                            return;
                        } else {
                            p.setThisOutQty(p.getThisOutQty().add(new BigDecimal(1)));
                        }
                    }
                    totalTV.setText(getThisReceiveQtyTotle() + "");
                }
                isFind = true;
                if ("camera".equals(type)) {
                    // After a one-second delay the camera reopens so the user can keep scanning.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getApplicationContext(), CaptureSteptActivity.class);
                            intent.putExtra("isScanSN", true);
                            intent.putExtra("resultdata", "barcode");
                            startActivityForResult(intent, 200);
                        }
                    }, 1000);
                }
                break;
            }
        }
        // If nothing matched, mpos still holds the previous index, so the earlier selection is
        // shown again.
        adapter.setSelectedPosition(mpos);
        listView.setSelection(mpos);
        if (!isFind) {
            Utils.makeEventToast(getApplicationContext(), "出库单中未匹配到该产品", false);
            if ("device".equals(type)) {
                soundPool.play(soundId_error, 1, 1, 0, 0, 1);
            }
            return;
        }
        //联网校验序列号
        netCheckSN(barcodeStr);
    }

    private void netCheckSN(String s) {
        // Stored for removeSN and onError, which act on the latest code when a reply arrives.
        barcode = s;
        if (bufferSn.contains(barcode)) {
            if ("device".equals(type)) {
                soundPool.play(soundId_error, 1, 1, 0, 0, 1);
            }
            Utils.makeEventToast(getApplicationContext(), getString(R.string.SN_exists), false);
            return;
        }
        // Recorded before the request, so a repeat scan of the same code is refused while its
        // check is pending.
        bufferSn.add(0, barcode);
        if ("device".equals(type)) {
            soundPool.play(soundId_long, 1, 1, 0, 0, 1);
        }
        //获取商品序列号信息
        isRepeatSn = true;
        // The code is percent-encoded with Uri.encode before going into the query string.
        MarketAPI.getRequest(getApplicationContext(), this,
                "/eidpws/scm/stockPartSn/findStockSnBySn", "?sn=" + Uri.encode(barcode));
    }

    /**
     * Both buttons finish the activity. Confirm first replaces each serial-enabled line's cached
     * row with a JSON array of its serials; an empty list only deletes the old row.
     */
    private void promptUser(final String id, final ArrayList<OutboundOrderPart> outbounParts) {
        PromptDialog.Builder builder = new PromptDialog.Builder(OutboundDetailActivity.this);
        builder.setTitle(getString(R.string.prompt)).setMessage(getString(R.string.is_sn_save_local))
                .setPositiveButton(getString(R.string.sure), new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        for (OutboundOrderPart p : outbounParts) {
                            if ("Y".equals(p.getEnableSn())) {
                                if (p.getSnList() != null) {
                                    //先删除原sn数据
                                    DatabaseManager.getInstance().deleteCustomerService((id + "_" + p.getId()), "OutboundOrderActivity");
                                    if (p.getSnList().size() > 0) {
                                        DatabaseManager.getInstance().insertCustomerService((id + "_" + p.getId()),
                                                "OutboundOrderActivity", (JSON.toJSONString(p.getSnList())));
                                    }

                                }
                            }
                        }

                        dialog.dismiss();
                        OutboundDetailActivity.this.finish();
                    }
                }).setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                OutboundDetailActivity.this.finish();
            }
        });
        builder.create().show();
    }


    /**
     * Builds a new flat list from every snMap value, in HashMap order; changes to the returned
     * list do not affect snMap.
     */
    protected ArrayList<String> getAllSn() {
        Iterator<Map.Entry<String, List<String>>> iterator = snMap.entrySet().iterator();
        ArrayList<String> sns = new ArrayList<>();
        while (iterator.hasNext()) {
            sns.addAll(iterator.next().getValue());
        }
        return sns;
    }

    /**
     * 出库成功后清除本地缓存的序列号数据
     */
    private void deleteLocalSn() {
        for (OutboundOrderPart p : goodsList) {
            if ("Y".equals(p.getEnableSn())) {
                if (p.getSnList() == null) {
                    continue;
                }
                if (p.getSnList().size() > 0) {
                    DatabaseManager.getInstance().deleteCustomerService((outboundOrder.getId() + "_" + p.getId()), "OutboundOrderActivity");
                }

            }
        }
    }

    /**
     *功能:计算总出数量
     **/
    public int getThisReceiveQtyTotle() {
        int totle = 0;
        for (OutboundOrderPart outboundOrderPart : goodsList) {
            totle += outboundOrderPart.getThisOutQty() == null ? BigDecimal.ZERO.intValue() : outboundOrderPart.getThisOutQty().intValue();
        }

        return totle;
    }

    public Map<String, List<String>> getCurrentSN() {
        if (snMap != null || snMap.size() > 0) {
            return snMap;
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // The sound pool is released only when a scan device exists; the handler reference is
        // cleared either way.
        super.onDestroy();
        if (MyApplication.getScanDeivice() != null) {
            MyApplication.getScanDeivice().closeScan();
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
        }
        if (myHandler != null) {
            myHandler = null;
        }
    }

    @Override
    public void onBackPressed() {
        backSaveDate();
    }
}
