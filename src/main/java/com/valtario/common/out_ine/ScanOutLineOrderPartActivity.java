/*
 * Collects serial numbers for one outbound order line, taken either from a camera capture screen
 * or from a hardware scanner, and hands the finished list back to the calling screen. Each scanned
 * code is checked for emptiness, for duplicates in this line's list or in the order-wide list
 * passed in, and for format. When the goods carry a part reference, the product is also looked up
 * in the local database. Each accepted code is written to the local database and pushed onto the
 * front of snList, which the adapter, the head display and the result builder all share. Tapping a
 * row stores its index in mPosition and opens a popup whose print and delete actions read that
 * index. Leaving the screen converts snList into order-serial objects and returns them with result
 * code 100.
 */
package com.valtario.common.out_ine;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtario.MyApplication;
import com.valtario.bluetooth.service.HuaWeiZBK;
import com.valtario.bluetooth.ui.OutScanAndBluetoothActivity;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.scm.adapter.StockScanAdapter;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.OutboundOrderPart;
import com.valtario.scm.bean.OutboundOrderSn;
import com.zxing.activity.CaptureSteptActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

//出库单扫描
public class ScanOutLineOrderPartActivity extends OutScanAndBluetoothActivity {


    private TextView productNameTextView;
    /**
     * snNo shows the newest serial, which is the head of snList because scans insert at index 0.
     * It is disabled so the user cannot type into it.
     */
    private EditText thisReceiveQtyET, snNo;

    /**
     * Index of the list row tapped last. The item click listener sets it before opening the popup,
     * and the print and delete handlers read it. It stays -1 until a row has been tapped.
     */
    private int mPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_purchasein_part);
        initView(savedInstanceState);


    }

    /**
     * Kept as a field so onClick can dismiss it from any popup button and onDestroy can dismiss it
     * on teardown. It is replaced with a new window each time showPop runs.
     */
    private PopupWindow popupWindow;

    /**
     * Loads state from the launching intent on a fresh start, or from the bundle written by
     * onSaveInstanceState after recreation. The keys are the same in both cases. It then wires the
     * header, hides the plan and received rows, fills the product fields, may restore a draft
     * serial list from the database, and sets up the list adapter.
     */
    private void initView(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            totalSnList = (ArrayList<String>) getIntent().getSerializableExtra("totalSn");
            outboundOrderPart = (OutboundOrderPart) getIntent().getSerializableExtra("outboundOrderPart");
            // On a fresh start the working list is the order part's own serial list, so serials
            // already attached to the part show up immediately.
            snList = (ArrayList<String>) outboundOrderPart.getSnList();
        } else {
            totalSnList = savedInstanceState.getStringArrayList("totalSn");
            outboundOrderPart = (OutboundOrderPart) savedInstanceState.getSerializable("outboundOrderPart");
            snList = savedInstanceState.getStringArrayList("snList");
        }
        snNo = (EditText) findViewById(R.id.remark_et);
        snNo.setTextColor(Color.parseColor("#fe4024"));
        snNo.setEnabled(false);
        // The head element is shown because new serials are always inserted at position 0, making
        // it the most recent one.
        if (snList != null && snList.size() > 0) {
            snNo.setText(snList.get(0));
        } else {
            snNo.setText("");
        }
        // An absent order-wide list becomes empty, so later duplicate checks only compare against
        // this line's serials.
        if (totalSnList == null) {
            totalSnList = new ArrayList<>();
        }
        // The shared scan device, if the application has one, is opened here so hardware scans can
        // arrive while this screen is showing.
        if (MyApplication.getScanDeivice() != null) {
            MyApplication.getScanDeivice().openScan();
        }
        ImageView nav_btn_back = (ImageView) findViewById(R.id.nav_btn_back);
        nav_btn_back.setVisibility(View.VISIBLE);
        nav_btn_back.setOnClickListener(this);
        TextView title_tv = (TextView) findViewById(R.id.title);
        title_tv.setText(getString(R.string.out_line_title));
        ImageView nav_btn_right = (ImageView) findViewById(R.id.right);
        nav_btn_right.setImageResource(R.drawable.save_btn_sel);
        nav_btn_right.setVisibility(View.VISIBLE);
        nav_btn_right.setOnClickListener(this);

        TextView qtyReceive_tv = (TextView) findViewById(R.id.qtyReceive_tv);
        qtyReceive_tv.setText(getString(R.string.already_out_num));
        TextView thisReceiveQtyTV = (TextView) findViewById(R.id.thisReceiveQty_tv);
        thisReceiveQtyTV.setText(getString(R.string.this_out_qty));
        productNameTextView = (TextView) findViewById(R.id.product_name);
        // These four views are hidden so only the product, the scan controls and the serial list
        // are visible.
        findViewById(R.id.qtyPlan_et).setVisibility(View.GONE);
        findViewById(R.id.qtyPlan_rl).setVisibility(View.GONE);
        findViewById(R.id.qtyReceive_rl).setVisibility(View.GONE);
        findViewById(R.id.qtyReceive_et).setVisibility(View.GONE);
        productNameTextView.setText(outboundOrderPart.getGoods().getPartName());
        // The product number shows the goods id alone when there is no model. Otherwise it shows
        // model and id joined by a slash, for example model "X1" and id "42" give "X1/42".
        if (TextUtils.isEmpty(outboundOrderPart.getGoods().getPnModel())) {
            ((TextView) findViewById(R.id.productNo_tv)).setText(outboundOrderPart.getGoods().getId());
        } else {
            ((TextView) findViewById(R.id.productNo_tv)).setText(outboundOrderPart.getGoods().getPnModel() + "/" + outboundOrderPart.getGoods().getId());
        }
        thisReceiveQtyET = (EditText) findViewById(R.id.thisReceiveQty_et);

        //根据产品Id查询之前保存的作业流水号
        if (snList == null || snList.size() == 0) {
            // With no serials from the intent or the bundle, a draft stored under the key ooId +
            // "_" + goods id is looked up. For example, ooId "OO7" and goods id "P3" give the key
            // "OO7_P3".
            String ooId = getIntent().getStringExtra("ooId");
            DatabaseManager databaseManager = DatabaseManager.getInstance();
            String name = databaseManager.findCustomerService(ooId + "_" + outboundOrderPart.getGoods().getId(), "OutboundOrderActivity");
            try {
                // The stored value is parsed as a JSON string list. If parsing throws, the
                // exception is printed and snList stays null, which the next check turns into an
                // empty list.
                if (!TextUtils.isEmpty(name)) {
                    snList = (ArrayList<String>) FastJsonUtils.getStringList(name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // From here on snList is never null in the shown code, so the adapter and the later
        // contains checks can use it directly.
        if (snList == null) {
            snList = new ArrayList<>();
        }
        snLV = (SubListView) findViewById(R.id.listview);
        // The adapter gets the same list instance, and every change below calls refresh with that
        // list so the rows match snList.
        scanAdapter = new StockScanAdapter(this, snList);
        snLV.setAdapter(scanAdapter);

        //扫描
        findViewById(R.id.scan_ll).setVisibility(View.VISIBLE);
        findViewById(R.id.camera_rl).setOnClickListener(this);
        findViewById(R.id.guns_rl).setOnClickListener(this);
        // The serial section starts hidden unless there is at least one serial. Adding a serial
        // shows it, and deleting the last one hides it again.
        if (snList.size() > 0) {
            findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
        }
        // The tapped position must be stored before showPop, because the popup's print and delete
        // buttons route through onClick and read mPosition.
        snLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mPosition = i;
                showPop(view);
            }
        });


        // The field gets the same "barcode" value that is passed as the "resultdata" extra when
        // the camera screen is reopened in continuous mode.
        resultdata = "barcode";
    }

    /**
     * Uses the same three keys that initView reads on recreation, so serials scanned but not yet
     * returned survive a configuration change.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList("totalSn", totalSnList);
        outState.putSerializable("outboundOrderPart", outboundOrderPart);
        outState.putStringArrayList("snList", snList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the popup's buttons are handled here. Every other id, including
        // the right-hand save button and the camera and scanner rows registered in initView, goes
        // to the superclass.
        switch (v.getId()) {
            case R.id.nav_btn_back:
                request();
                break;
            case R.id.btn_cancel:
                popupWindow.dismiss();
                break;
            case R.id.del_tv:
                // The popup is dismissed before deleting, so the delete runs against the mPosition
                // set by the tap that opened it.
                popupWindow.dismiss();
                delSn_onClick(mPosition);
                break;
            // Print leaves the popup open and goes on to the print flow for the row at mPosition.
            case R.id.print_tv:
                onScan();
                break;
            default:
                super.onClick(v);

        }
    }


    /**
     * Printing needs a print service. If its state is anything other than 3, the saved printer
     * address is read from preferences and a connect is issued to that device. The print dialog
     * opens right after the connect call, without waiting for a state change.
     */
    public void onScan() {

        // Without a service it only shows a toast and stops, so no dialog appears.
        if (null == mService) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.set_bluetooth_service), true);
            return;
        }

        // 蓝牙是否连接
        if (mService.getState() != 3) {
            // An empty saved address means no printer has been paired in settings, so the flow
            // stops with a toast and no connect is attempted.
            String address = sp.getString("device_address_print", "");
            if (TextUtils.isEmpty(address)) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.matching_bluetooth), true);
                return;
            }
            // For one particular scanner device class, scanning is closed before the Bluetooth
            // connect is started.
            if (MyApplication.getScanDeivice() instanceof HuaWeiZBK) {
                MyApplication.getScanDeivice().closeScan();
            }
            // Get the BLuetoothDevice object
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            // Attempt to connect to the device
            mService.connect(device);
        }

        // The code to print is the serial on the tapped row. An empty entry is reported and
        // nothing is printed.
        final String code = snList.get(mPosition);
        if (TextUtils.isEmpty(code)) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.code_empty), false);
            return;
        }
        printDialog(code);

    }


    /**
     * Shows a dialog for the number of copies. The print button starts a background thread that
     * calls sendMessage once per copy, so the blocking writes and pauses do not run on the UI
     * thread.
     */
    private void printDialog(final String code) {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.print_dialog_activity);
        // The save icon is hidden, so the only ways out are the back icon, touching outside the
        // dialog, or the print button.
        dialog.setCanceledOnTouchOutside(true);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(getString(R.string.print_title));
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
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int count;
                        try {
                            // An empty field means one copy. Text that is not a number ends the
                            // thread with nothing printed, and 0 or a negative count skips the
                            // loop. For example, "3" prints three copies, and with the 2-second
                            // pause in sendMessage this takes at least 6 seconds.
                            count = !TextUtils.isEmpty(countET.getText().toString()) ? Integer.parseInt(countET.getText().toString()) : 1;
                        } catch (NumberFormatException e) {
                            return;
                        }
                        for (int i = 0; i < count; i++) {
                            sendMessage(code);
                        }
                    }
                }).start();
            }
        });


        dialog.show();
    }


    /**
     * Writes one label to the print service in three steps: a fixed 3-byte command, the part name
     * as GB2312 text with a line break, and a 6-byte command followed twice by a length byte, the
     * serial bytes and a line feed. Any exception ends the current copy silently, and the caller's
     * loop still goes on to the next copy.
     */
    protected void sendMessage(String message) {
        try {
            {
                //初始化
                byte[] cmd = new byte[3];
                cmd[0] = 0x1b;
                cmd[1] = 0x55;
                cmd[2] = 0x01;
                mService.write(cmd, 0, cmd.length);
            }

            {
                // The part name is encoded as GB2312, so names with Chinese characters reach the
                // printer in that encoding.
                String string = outboundOrderPart.getGoods().getPartName() + "\r\n";
                byte[] cmd = string.getBytes("GB2312");
                mService.write(cmd, 0, cmd.length);
                mService.write(new byte[]{0x0a});
            }

            {
                // The length byte is the serial's character count cast to a byte. For example,
                // "SN0001" gives 6, which matches its byte count because the serial is ASCII.
                byte len = (byte) message.length();
                byte[] cmd = new byte[6];
                cmd[0] = 0x1E;
                cmd[1] = (byte) 0x42;
                cmd[2] = '4';
                cmd[3] = 'P';
                cmd[4] = 50;
                cmd[5] = 48;
                byte[] data = message.getBytes("GB2312");
                // The header is written once, then the length and data pair is sent twice, each
                // time followed by a line feed.
                mService.write(cmd);
                mService.write(len);
                mService.write(data);
                mService.write(new byte[]{0x0a});
                mService.write(len);
                mService.write(data);
                mService.write(new byte[]{0x0a});
                // Each copy is followed by a 2-second pause, so consecutive copies from the print
                // loop are spaced at least that far apart.
                Thread.sleep(2000);
            }
        } catch (Exception e) {

        }

    }


    /**
     * 重写按返回事件
     */
    @Override
    public void request() {
        // Builds one order-serial object per entry, in list order, which puts the newest serial
        // first.
        ArrayList<OutboundOrderSn> outboundOrderSnsList = new ArrayList<OutboundOrderSn>();
        for (String sn : snList) {
            OutboundOrderSn outboundOrderSn = new OutboundOrderSn();
            outboundOrderSn.setSn(sn);
            outboundOrderSnsList.add(outboundOrderSn);
        }


        // Both the object list and the raw string list are stored on the part, so the caller gets
        // the serials in either form.
        outboundOrderPart.setOutboundOrderSns(outboundOrderSnsList);
        outboundOrderPart.setSnList(snList);
        // The outbound quantity is simply the number of serials, for example three serials give a
        // quantity of 3. The remark is cleared each time.
        outboundOrderPart.setThisOutQty(new BigDecimal(snList.size()));
        outboundOrderPart.setRemark("");

        Intent _Intent = new Intent();
        _Intent.putExtra("outboundOrderPart", outboundOrderPart);
        _Intent.putExtra("type", "update");
        // The caller receives result code 100 with type "update" and the changed part. finish
        // follows directly, so both the back button and the system back key end here.
        setResult(100, _Intent);
        finish();
    }


    /**
     * Inflates a new bottom popup for each tap and points its print, delete and cancel buttons at
     * this activity's onClick.
     */
    private final void showPop(View view) {

        View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.common_bottom_show_pop, null);
        // The window comes from the inherited getPopWindow and is stored in the field, replacing
        // any earlier popup reference.
        popupWindow = getPopWindow(popupWindow_view);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);


        popupWindow_view.findViewById(R.id.print_tv).setOnClickListener(this);
        popupWindow_view.findViewById(R.id.del_tv).setOnClickListener(this);
        popupWindow_view.findViewById(R.id.btn_cancel).setOnClickListener(this);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup may still be showing when the activity goes away. Dismissing it keeps its
        // window from outliving the activity.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Handles a code returned by the camera screen. It rejects null data, empty codes, duplicates
     * in this line or in the order-wide list, and codes that fail format validation, playing the
     * error sound for each rejection. The accepted code then goes through the product check and is
     * stored.
     */
    @Override
    protected void cameraScanResult(Intent data, int requestCode) {
        Log.e("qing", "cameraScanResult");
        if (data == null) {
            return;
        }
        String sn = data.getStringExtra("resultdata");
        if (TextUtils.isEmpty(sn)) {
            soundPool.play(soundId_error, 1.0F, 1.0F, 0, 0, 1.0F);
            Utils.makeEventToast(getApplicationContext(), "条形码为空", false);
            return;
        }
        // A code already counted on another line of the same order is rejected through
        // totalSnList, not only codes repeated within this line.
        if (snList.contains(sn) || (totalSnList != null && totalSnList.contains(sn))) {
            soundPool.play(soundId_error, 1.0F, 1.0F, 0, 0, 1.0F);
            Utils.makeEventToast(getApplicationContext(), getString(R.string.SN_exists), false);
            return;
        }
        if (!isValidateSn(sn)) {
            soundPool.play(soundId_error, 1.0F, 1.0F, 0, 0, 1.0F);
            Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_format_error), true);
            return;
        }
        // Only goods with a non-empty part reference get the product lookup. Otherwise the code is
        // stored straight away in the final else branch.
        if (!TextUtils.isEmpty(outboundOrderPart.getGoods().getPartRef())) {
            Log.e("qing", "getPartRef");
            DatabaseManager databaseManager = DatabaseManager.getInstance();
            // The lookup key is the scanned serial itself. A null result means no product in the
            // local database matches it.
            GoodsUnitModel goodsUnitModel = databaseManager.getGoodsByPartRef(sn);
            if (goodsUnitModel == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View alert = inflater.inflate(R.layout.dialog_errinfo, null);
                String text = "序列号" + sn + "无法匹配到产品，请确认是否为：<span style=\"color:#FF0000;font-weight:bold;\">" + outboundOrderPart.getGoods().getPartName() + "</span>";
                ((TextView) alert.findViewById(R.id.tv)).setText(Html.fromHtml(text));
                // With no matching product, the user must confirm that the serial belongs to this
                // line's goods. Cancel drops the code.
                new PromptDialog.Builder(this)
                        .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                DatabaseManager databaseManager = DatabaseManager.getInstance();
                                // On confirm, the serial is added to the list only if the database
                                // insert reports success, so the list and the stored codes stay in
                                // step.
                                if (databaseManager.insertOutLineCode(getIntent().getStringExtra("parentid"), outboundOrderPart.getGoods().getId(), sn)) {
                                    if (snList == null) {
                                        snList = new ArrayList<>();
                                    }
                                    // Inserting at index 0 keeps the newest serial at the head,
                                    // where snNo reads it.
                                    snList.add(0, sn);
                                    if (qtyStockTV != null) {
                                        qtyStockTV.setText(snList.size() + "");
                                    }
                                    findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);

                                    scanAdapter.refresh(snList);
                                    if (snList != null && snList.size() > 0) {
                                        snNo.setText(snList.get(0));
                                    } else {
                                        snNo.setText("");
                                    }
                                }

                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setContentView(alert).create().show();
            } else if (!goodsUnitModel.getId().equals(outboundOrderPart.getPartRecId())) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View alert = inflater.inflate(R.layout.dialog_errinfo, null);
                String text = "序列号" + sn + "可能的产品型号是：<font style=\"color:#FF0000;font-weight:bold;\">" + goodsUnitModel.getPartName() + "</font>";
                ((TextView) alert.findViewById(R.id.tv)).setText(Html.fromHtml(text));
                new PromptDialog.Builder(this)
                        .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                DatabaseManager databaseManager = DatabaseManager.getInstance();
                                if (databaseManager.insertOutLineCode(getIntent().getStringExtra("parentid"), outboundOrderPart.getGoods().getId(), sn)) {
                                    if (snList == null) {
                                        snList = new ArrayList<>();
                                    }
                                    snList.add(0, sn);
                                    if (qtyStockTV != null) {
                                        qtyStockTV.setText(snList.size() + "");
                                    }
                                    findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);

                                    scanAdapter.refresh(snList);
                                    if (snList != null && snList.size() > 0) {
                                        snNo.setText(snList.get(0));
                                    } else {
                                        snNo.setText("");
                                    }
                                }

                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setContentView(alert).create().show();

            } else {
                // The product matches, so the serial is stored and listed without a dialog. Unlike
                // the confirm paths, the insert's return value is not checked here.
                if (snList == null) {
                    snList = new ArrayList<>();
                }
                DatabaseManager.getInstance().insertOutLineCode(getIntent().getStringExtra("parentid"), outboundOrderPart.getGoods().getId(), sn);
                snList.add(0, sn);
                if (qtyStockTV != null) {
                    qtyStockTV.setText(snList.size() + "");
                }
                findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);

                scanAdapter.refresh(snList);
                if (snList != null && snList.size() > 0) {
                    snNo.setText(snList.get(0));
                } else {
                    snNo.setText("");
                }
                // A requestCode of -3 keeps the camera looping, and only the two no-dialog paths
                // take part in it.
                if (requestCode == -3) {
                    // The loop stops once the list reaches the planned quantity minus the quantity
                    // already out. For example, with plan 10 and out 7 the limit is 3, so the
                    // camera is not reopened after the third serial.
                    if (outboundOrderPart != null && snList.size() >= outboundOrderPart.getQtyPlan().subtract(outboundOrderPart.getQtyOut()).intValue()) {
                        return;
                    }
                    // The camera screen is reopened one second later with the current lists and
                    // goods, and its result comes back under request code 200.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(getApplicationContext(), CaptureSteptActivity.class);
                            intent.putExtra("isScanSN", true);
                            intent.putExtra("allList", totalSnList);
                            intent.putExtra("list", snList);
                            intent.putExtra("goods", outboundOrderPart.getGoods());
                            intent.putExtra("resultdata", "barcode");
                            startActivityForResult(intent, 200);
                        }
                    }, 1000);
                }
            }
        } else {
            // For goods without a part reference the serial is stored without any product check,
            // with the same list update and continuous-camera handling as a product match.
            if (snList == null) {
                snList = new ArrayList<>();
            }
            DatabaseManager databaseManager = DatabaseManager.getInstance();
            databaseManager.insertOutLineCode(getIntent().getStringExtra("parentid"), outboundOrderPart.getGoods().getId(), sn);
            snList.add(0, sn);
            if (qtyStockTV != null) {
                qtyStockTV.setText(snList.size() + "");
            }
            findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
            scanAdapter.refresh(snList);
            if (snList != null && snList.size() > 0) {
                snNo.setText(snList.get(0));
            } else {
                snNo.setText("");
            }
            if (requestCode == -3) {
                if (outboundOrderPart != null && snList.size() >= outboundOrderPart.getQtyPlan().subtract(outboundOrderPart.getQtyOut()).intValue()) {
                    return;
                }
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), CaptureSteptActivity.class);
                        intent.putExtra("isScanSN", true);
                        intent.putExtra("allList", totalSnList);
                        intent.putExtra("list", snList);
                        intent.putExtra("goods", outboundOrderPart.getGoods());
                        intent.putExtra("resultdata", "barcode");
                        startActivityForResult(intent, 200);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Handles a code from the hardware scanner. It runs the same empty, duplicate and format
     * checks as the camera path and plays the success sound once those pass. Unlike the camera
     * path, it does not update qtyStockTV or reopen the camera.
     */
    @Override
    protected void doScanResult(String resultdata) {
        Log.e("qing", "doScanResult");
        if (TextUtils.isEmpty(resultdata)) {
            soundPool.play(soundId_error, 1.0F, 1.0F, 0, 0, 1.0F);
            Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_no_null), false);
            return;
        }
        // The contains call on snList relies on initView having made the list non-null.
        if (snList.contains(resultdata) || (totalSnList != null && totalSnList.contains(resultdata))) {
            soundPool.play(soundId_error, 1.0F, 1.0F, 0, 0, 1.0F);
            Utils.makeEventToast(getApplicationContext(), getString(R.string.SN_exists), false);
            return;
        }
        if (!isValidateSn(resultdata)) {
            soundPool.play(soundId_error, 1.0F, 1.0F, 0, 0, 1.0F);
            Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_format_error), true);
            return;
        }
        soundPool.play(soundId_long, 1.0F, 1.0F, 0, 0, 1.0F);
        // The product check mirrors cameraScanResult, including the two confirmation dialogs. Here
        // those dialogs also carry a title.
        if (!TextUtils.isEmpty(outboundOrderPart.getGoods().getPartRef())) {
            DatabaseManager databaseManager = DatabaseManager.getInstance();
            GoodsUnitModel goodsUnitModel = databaseManager.getGoodsByPartRef(resultdata);
            if (goodsUnitModel == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View alert = inflater.inflate(R.layout.dialog_errinfo, null);
                String text = "序列号" + resultdata + "无法匹配到产品，请确认是否为：<span style=\"color:#FF0000;font-weight:bold;\">" + outboundOrderPart.getGoods().getPartName() + "</span>";
                ((TextView) alert.findViewById(R.id.tv)).setText(Html.fromHtml(text));
                new PromptDialog.Builder(this)
                        .setTitle(getString(R.string.reject_reason))
                        .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                DatabaseManager databaseManager = DatabaseManager.getInstance();
                                // As on the camera path, a confirmed serial is listed only when
                                // the database insert succeeds.
                                if (databaseManager.insertOutLineCode(getIntent().getStringExtra("parentid"), outboundOrderPart.getGoods().getId(), resultdata)) {
                                    snList.add(0, resultdata);
                                    scanAdapter.refresh(snList);
                                    if (snList != null && snList.size() > 0) {
                                        snNo.setText(snList.get(0));
                                    } else {
                                        snNo.setText("");
                                    }
                                    findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
                                }

                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setContentView(alert).create().show();
            } else if (!goodsUnitModel.getId().equals(outboundOrderPart.getPartRecId())) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View alert = inflater.inflate(R.layout.dialog_errinfo, null);
                String text = "序列号" + resultdata + "可能的产品型号是：<span style=\"color:#FF0000;font-weight:bold;\">" + goodsUnitModel.getPartName() + "</span>";
                ((TextView) alert.findViewById(R.id.tv)).setText(Html.fromHtml(text));
                new PromptDialog.Builder(this)
                        .setTitle(getString(R.string.reject_reason))
                        .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                DatabaseManager databaseManager = DatabaseManager.getInstance();
                                if (databaseManager.insertOutLineCode(getIntent().getStringExtra("parentid"), outboundOrderPart.getGoods().getId(), resultdata)) {
                                    snList.add(0, resultdata);
                                    scanAdapter.refresh(snList);
                                    if (snList != null && snList.size() > 0) {
                                        snNo.setText(snList.get(0));
                                    } else {
                                        snNo.setText("");
                                    }
                                    findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
                                }

                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setContentView(alert).create().show();
            } else {
                // On a product match, or when no part reference exists, the serial is stored under
                // this offline order and added to the list.
                DatabaseManager.getInstance().insertOutLineCode(getIntent().getStringExtra("parentid"), outboundOrderPart.getGoods().getId(), resultdata);
                snList.add(0, resultdata);
                scanAdapter.refresh(snList);
                if (snList != null && snList.size() > 0) {
                    snNo.setText(snList.get(0));
                } else {
                    snNo.setText("");
                }
                findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
            }
        } else {
            // Goods without a part reference: the serial is stored and shown at the head of the
            // list with no lookup.
            DatabaseManager.getInstance().insertOutLineCode(getIntent().getStringExtra("parentid"), outboundOrderPart.getGoods().getId(), resultdata);
            snList.add(0, resultdata);
            scanAdapter.refresh(snList);
            if (snList != null && snList.size() > 0) {
                snNo.setText(snList.get(0));
            } else {
                snNo.setText("");
            }
            findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
        }


    }


    /**
     * request already sets the result and calls finish before the default back handling runs, so
     * the caller still receives the serial list.
     */
    @Override
    public void onBackPressed() {
        request();
        super.onBackPressed();

    }


    /**
     * Deletes the serial at the given position, database first. The list changes only after the
     * stored code has been removed.
     */
    @Override
    public void delSn_onClick(int position) {
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        // A failed database delete leaves the list and the display untouched.
        if (!databaseManager.deleOutLineCodeBycode(snList.get(position))) {
            return;
        }
        // For example, with the list [C, B, A], deleting position 0 removes C from the database
        // and the list, and snNo then shows B.
        snList.remove(position);
        // Removing the last serial hides the serial section again, matching the visibility rule
        // set up in initView.
        if (snList.size() == 0) {
            findViewById(R.id.sn_ll).setVisibility(View.GONE);
        }
        if (qtyStockTV != null) {
            qtyStockTV.setText(snList.size() + "");
        }
        scanAdapter.refresh(snList);
        if (snList != null && snList.size() > 0) {
            snNo.setText(snList.get(0));
        } else {
            snNo.setText("");
        }
    }

}
