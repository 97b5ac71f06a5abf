/*
 * Shows the serial numbers (SNs) recorded for one part of a stock inventory, and lets the user add
 * them by camera or by scanner gun or typing, and delete them when editing is allowed. initView
 * loads the part from the saved state or the intent and builds the list. Each scan goes through
 * the same gates: it must not be empty, must not already be in this part's list or in the
 * inventory-wide allList, must pass the part's serial rule, and may need a database product match
 * confirmed in a dialog. Accepted SNs are put at the top of the list. Leaving the screen always
 * goes through request(), which returns the updated part and merges its SNs into
 * SaveInventoryPartActivity.allList.
 */
package com.valtario.scm.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.bluetooth.ui.ScanActivity;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.StockScanAdapter;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.SerialRule;
import com.valtario.scm.bean.StockInventoryPart;
import com.zxing.activity.CaptureSteptActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 盘点产品序列号记录界面
 */
public class StockInventoryPartSNActivity extends ScanActivity implements ApiAsyncTask.ApiRequestListener {

	private String inventoryId;//盘点单ID
    private StockInventoryPart stockInventoryPart;//要显示的产品
    /**
     * Loaded from the database once per initView. If it is null or has no matching id,
     * getSerialRuleById finds nothing and every SN passes validation.
     */
    private List<SerialRule> serialRuleList; // 序列号校验规则
    /**
     * Decides in initView whether the scan controls, the tap-to-act dialog and the paged adapter
     * are set up; when false the list is shown read-only.
     */
    private boolean canEdit;// 能否编辑
    /**
     * Filled with the part's remark on open; its trimmed text is written back into the part in
     * request().
     */
    private EditText remarkET;
    private TextView productNameTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initView, because initView looks up every view by id in
        // this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_purchasein_part);
        initView(savedInstanceState);
    }

    /**
     * Builds the screen in three steps: the header and hidden rows, the state restored from the
     * bundle or the intent, and then controls that depend on canEdit.
     */
    private void initView(Bundle savedInstanceState) {
        moreSNTV = (TextView) findViewById(R.id.more_sn_tv);
        moreSNTV.setOnClickListener(this);
        ImageView back = (ImageView) findViewById(R.id.nav_btn_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        TextView textView = (TextView) findViewById(androidx.media.R.id.title);
        textView.setText(getString(R.string.inventory_title));

        // The planned-quantity, received-quantity and product-count rows in this layout are hidden
        // on the inventory screen.
        View view = findViewById(R.id.qtyPlan_rl);
        view.setVisibility(View.GONE);
        view = findViewById(R.id.qtyReceive_rl);
        view.setVisibility(View.GONE);
        view = findViewById(R.id.product_num_rl);
        view.setVisibility(View.GONE);

        snLV = (SubListView) findViewById(R.id.listview);
        // A non-null bundle means the activity is being recreated. Values saved in
        // onSaveInstanceState take precedence over the intent, so SNs added or deleted before the
        // recreation are kept.
        if (savedInstanceState != null) {
            snList = savedInstanceState.getStringArrayList("snList");
            canEdit = savedInstanceState.getBoolean("CanEdit", false);
            inventoryId = savedInstanceState.getString("inventoryId");
            stockInventoryPart = (StockInventoryPart) savedInstanceState.getSerializable("StockInventoryPart");

        } else {
            // On a first launch the intent must carry "StockInventoryPart", because getSnList is
            // called on it straight away. The cast expects that list to be an ArrayList or null.
            inventoryId = getIntent().getStringExtra("inventoryId");
            stockInventoryPart = (StockInventoryPart) getIntent().getSerializableExtra("StockInventoryPart");
            snList = (ArrayList<String>) stockInventoryPart.getSnList();
            canEdit = getIntent().getBooleanExtra("CanEdit", false);
        }

        // The shared list from SaveInventoryPartActivity is used so that an SN already recorded
        // under another part of the same inventory is reported as existing.
        allList = SaveInventoryPartActivity.allList;

        remarkET = (EditText) findViewById(R.id.remark_et);
        productNameTextView = (TextView) findViewById(R.id.product_name);
        productNameTextView.setText(stockInventoryPart.getPartName());
        remarkET.setText(stockInventoryPart.getRemark());

        TextView productNameNumTV = (TextView) findViewById(R.id.productNo_tv);
        productNameNumTV.setText(stockInventoryPart.getPnModel() + "/" + stockInventoryPart.getPartRecId());


        // A non-empty list shows the SN section. Otherwise an empty list is created, so later
        // contains/add calls and the adapter never see null.
        if (snList != null && snList.size() > 0) {
            findViewById(R.id.sn_ll).setVisibility(View.VISIBLE);
        } else {
            snList = new ArrayList<>();
        }

        // Only in edit mode do the title-bar button, the scan area with its camera and gun
        // buttons, and item taps get listeners.
        if (canEdit) {
            ImageView right = (ImageView) findViewById(androidx.fragment.R.id.right);
            right.setVisibility(View.VISIBLE);
            right.setOnClickListener(this);
            findViewById(R.id.scan_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.camera_rl).setOnClickListener(this);
            findViewById(R.id.guns_rl).setOnClickListener(this);
            // Long lists are paged: the adapter gets only the first pageCount entries plus the
            // total count, and the more link is shown. For example, with a pageCount of 10 and 25
            // SNs, the first 10 appear. subList is a view backed by snList.
            if (snList.size() > pageCount) {
                scanAdapter = new StockScanAdapter(getApplicationContext(), snList.subList(0, pageCount), snList.size());
                moreSNTV.setVisibility(View.VISIBLE);
            } else {
                scanAdapter = new StockScanAdapter(getApplicationContext(), snList, snList.size());
            }
            snLV.setAdapter(scanAdapter);
            snLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Tapping a row opens the prompt that newPromptDailog builds for that row
                    // position.
                    newPromptDailog(i).show();
                }
            });
        } else {
            // Read-only mode passes the whole list without a total count and sets no item
            // listener.
            scanAdapter = new StockScanAdapter(getApplicationContext(), snList);
            snLV.setAdapter(scanAdapter);
        }

        serialRuleList = DatabaseManager.getInstance().findSnStragegy();

        // Sets the inherited scan mode to "barcode", the same value passed as "resultdata" when
        // the camera scanner is relaunched below.
        resultdata = "barcode";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the same four keys that initView reads back. The keys are case-sensitive, so
        // "CanEdit" and "StockInventoryPart" must match on both sides.
        outState.putStringArrayList("snList", snList);
        outState.putBoolean("CanEdit", canEdit);
        outState.putSerializable("StockInventoryPart", stockInventoryPart);
        outState.putString("inventoryId", inventoryId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // The on-screen back arrow goes through request() like the system back key, so the result
        // is always returned. Every other id goes to the base class.
        switch (v.getId()) {
            case R.id.nav_btn_back:
                request();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void request() {
        // Builds the result for the caller. The part gets the current SN list and the trimmed
        // remark, and is returned under the lower-case key "stockInventoryPart", not the
        // "StockInventoryPart" key it was received under.
        Intent intent = new Intent();
        stockInventoryPart.setSnList(snList);
        stockInventoryPart.setRemark(remarkET.getText().toString().trim());
        intent.putExtra("stockInventoryPart", stockInventoryPart);
        // The shared list gains this part's SNs when the screen closes, so later scans on any part
        // of this inventory report them as existing. This part's SNs are removed first so each
        // appears only once.
        if (SaveInventoryPartActivity.allList != null) {
            SaveInventoryPartActivity.allList.removeAll(snList);
            SaveInventoryPartActivity.allList.addAll(snList);
        }
        // Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK, so the caller must test
        // for 1.
        setResult(1, intent);
        finish();
    }

    /**
     * 返回时执行
     */
    @Override
    public void onBackPressed() {
        // Overriding back keeps the default finish from closing the screen without a result and
        // without updating allList.
        request();
    }

    // 摄像头扫描返回后执行
    @Override
    protected void cameraScanResult(Intent data, final int resultValue) {
        // A null intent, for example from a cancelled camera scan, is ignored silently.
        if (data == null) return;
        String resultdata = data.getStringExtra("resultdata");
        String sn = resultdata;
        // Checks run in a fixed order: empty, duplicate, serial-rule format, then product match.
        // Each failure plays the error sound and stops, so an SN that is both a duplicate and
        // malformed reports only "exists".
        if (TextUtils.isEmpty(sn)) {
            soundPool.play(soundId_error, 1, 1, 0, 0, 1);
            Utils.makeEventToast(getApplicationContext(), "条形码为空", false);
        } else {
            if (snList.contains(sn) || (allList != null && allList.contains(sn))) {
                soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                Utils.makeEventToast(getApplicationContext(), getString(R.string.SN_exists), false);
            } else if (!isValidateSn(sn)) {
                soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_format_error), true);
            } else {//达到校验规则
                // When the part's goods has no partRef, the SN is accepted without looking up
                // which product it belongs to.
                if (TextUtils.isEmpty(stockInventoryPart.getGoods().getPartRef())) {
                    // 无匹配规则时不校验sn匹配产品
                    if (snList == null) {
                        snList = new ArrayList<>();
                    }
                    snList.add(0,sn);
                    refreshUI();
                } else {
                    DatabaseManager manager = DatabaseManager.getInstance();
                    // Looks up the product for this SN. There are three outcomes: no product (ask
                    // the user to confirm it is this part), a different product id (show the
                    // likely product and ask), or the same id as partRecId (accept at once).
                    final GoodsUnitModel  model = manager.getGoodsByPartRef(sn);
                    if (model == null) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        View view1 = inflater.inflate(R.layout.dialog_errinfo, null);
                        TextView tv = (TextView) view1.findViewById(R.id.tv);
                        String msg = "序列号" + sn + "无法匹配到产品，请确认是否为：<span style=\"color:#FF0000;font-weight:bold;\">" + stockInventoryPart.getPartName() + "</span>";
                        tv.setText(Html.fromHtml(msg));
                        PromptDialog.Builder builder = new PromptDialog.Builder(this);
                        builder.setTitle(getString(R.string.reject_reason));
                        builder.setPositiveButton(getString(R.string.sure),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Confirming adds the SN despite the mismatch. Cancel only
                                        // closes the dialog and leaves the list unchanged.
                                        if (snList == null) {
                                            snList = new ArrayList<>();
                                        }
                                        snList.add(0,sn);
                                        refreshUI();
                                        // When resultValue is -3, the camera scanner is reopened
                                        // 1000 ms after acceptance for the next code. It gets the
                                        // current list and request code 200, so results come back
                                        // through this activity.
                                        if (resultValue == -3){
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Intent intent = new Intent(getApplicationContext(), CaptureSteptActivity.class);
                                                    intent.putExtra("isScanSN", true);
                                                    intent.putExtra("list", snList);// 已扫描的条码
                                                    intent.putExtra("resultdata", "barcode");
                                                    startActivityForResult(intent, 200); // 回传以便回显
                                                }
                                            }, 1000);
                                        }
                                    }
                                });

                        builder.setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        builder.setContentView(view1);
                        PromptDialog deletePositionDialog = builder.create();
                        deletePositionDialog.show();
                    } else {
                        // Compares the database id of the matched product with this part's
                        // partRecId. A mismatch still lets the user keep the SN after seeing the
                        // suggested product name.
                        if(!model.getId().equals(stockInventoryPart.getPartRecId())) {
                            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            View view1 = inflater.inflate(R.layout.dialog_errinfo, null);
                            TextView tv = (TextView) view1.findViewById(R.id.tv);
                            String msg = "序列号" + sn + "可能的产品型号是：<font style=\"color:#FF0000;font-weight:bold;\">" + model.getPartName() + "</font>";
                            tv.setText(Html.fromHtml(msg));
                            PromptDialog.Builder builder = new PromptDialog.Builder(this);
                            builder.setTitle(getString(R.string.reject_reason));
                            builder.setPositiveButton(getString(R.string.sure),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if (snList == null) {
                                                snList = new ArrayList<>();
                                            }
                                            snList.add(0, sn);
                                            refreshUI();
                                            if (resultValue == -3){
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Intent intent = new Intent(getApplicationContext(), CaptureSteptActivity.class);
                                                        intent.putExtra("isScanSN", true);
                                                        intent.putExtra("list", snList);// 已扫描的条码
                                                        intent.putExtra("resultdata", "barcode");
                                                        startActivityForResult(intent, 200); // 回传以便回显
                                                    }
                                                }, 1000);
                                            }
                                        }
                                    });

                            builder.setNegativeButton(getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            builder.setContentView(view1);
                            PromptDialog deletePositionDialog = builder.create();
                            deletePositionDialog.show();
                        } else {
                            // A match with this exact part is accepted with no dialog. The same -3
                            // relaunch rule applies.
                            if (snList == null) {
                                snList = new ArrayList<>();
                            }
                            snList.add(0, sn);
                            refreshUI();
                            if (resultValue == -3) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent1 = new Intent(
                                                getApplicationContext(),
                                                CaptureSteptActivity.class);
                                        intent1.putExtra("isScanSN", true);
                                        intent1.putExtra("list", snList);// 已扫描的条码
                                        intent1.putExtra("resultdata", "barcode");
                                        startActivityForResult(intent1, 200); // 回传以便回显
                                    }
                                }, 1000);

                            }
                        }
                    }
                }
            }
        }

    }

    // 扫描或手动录入后执行
    @Override
    protected void doScanResult(String resultdata) {
        // Unlike cameraScanResult, empty input from the gun or keyboard returns without a sound or
        // toast.
        String sn = resultdata;
        if (TextUtils.isEmpty(sn)) {
            return;
        }
        // Uses the same duplicate and format gates as the camera path. A duplicate is checked both
        // in this part's list and in the shared list covering every part of the inventory.
        if (snList.contains(sn) || (allList != null && allList.contains(sn))) {
            soundPool.play(soundId_error, 1, 1, 0, 0, 1);
            Utils.makeEventToast(getApplicationContext(), getString(R.string.SN_exists), false);
        } else if (!isValidateSn(sn)) {
            soundPool.play(soundId_error, 1, 1, 0, 0, 1);
            Utils.makeEventToast(getApplicationContext(), getString(R.string.sn_format_error), true);
        } else {//达到校验规则
            if (TextUtils.isEmpty(stockInventoryPart.getGoods().getPartRef())) {
                // 无匹配规则时不校验sn匹配产品
                soundPool.play(soundId_long, 1, 1, 0, 0, 1);
                snList.add(0, sn);
                refreshUI();
            } else {
                DatabaseManager manager = DatabaseManager.getInstance();
                GoodsUnitModel  model = manager.getGoodsByPartRef(sn);
                // No product owns this SN: the error sound plays, and the SN is added only if the
                // user confirms it belongs to the displayed part.
                if (model == null) {
                    //序列号不能匹配产品
                    soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View view1 = inflater.inflate(R.layout.dialog_errinfo, null);
                    TextView tv = (TextView) view1.findViewById(R.id.tv);
                    String msg = "序列号" + sn + "无法匹配到产品，请确认是否为：<span style=\"color:#FF0000;font-weight:bold;\">" + stockInventoryPart.getPartName() + "</span>";
                    tv.setText(Html.fromHtml(msg));
                    PromptDialog.Builder builder = new PromptDialog.Builder(this);
                    builder.setTitle(getString(R.string.reject_reason));
                    builder.setPositiveButton(getString(R.string.sure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    snList.add(0, sn);
                                    refreshUI();
                                }
                            });

                    builder.setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    builder.setContentView(view1);
                    PromptDialog deletePositionDialog = builder.create();
                    deletePositionDialog.show();
                } else {//序列号可以匹配到产品
                    // The SN belongs to another product. The user sees that product's name and may
                    // still keep the SN. In this path no scanner is relaunched after confirming.
                    if (!model.getId().equals(stockInventoryPart.getPartRecId())) {
                        soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        View view1 = inflater.inflate(R.layout.dialog_errinfo, null);
                        TextView tv = (TextView) view1.findViewById(R.id.tv);
                        String msg = "序列号" + sn + "可能的产品型号是：<span style=\"color:#FF0000;font-weight:bold;\">" + model.getPartName() + "</span>";
                        tv.setText(Html.fromHtml(msg));
                        PromptDialog.Builder builder = new PromptDialog.Builder(this);
                        builder.setTitle(getString(R.string.reject_reason));
                        builder.setPositiveButton(getString(R.string.sure),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        snList.add(0, sn);
                                        refreshUI();
                                    }
                                });

                        builder.setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        builder.setContentView(view1);
                        PromptDialog deletePositionDialog = builder.create();
                        deletePositionDialog.show();
                    } else {
                        // Exact match with this part: the SN is added at index 0, so the newest
                        // scan is listed first.
                        soundPool.play(soundId_long, 1, 1, 0,
                                    0, 1);
                            snList.add(0, sn);
                            refreshUI();
                    }
                }
            }

        }

    }

    /**
     * 判断是否满足SN的校验规则
     */
    protected boolean isValidateSn(String sn) {
        Log.i("isValidate", "isValidate--" + stockInventoryPart.getGoods().getSerialRuleId());
        if (TextUtils.isEmpty(stockInventoryPart.getGoods().getSerialRuleId())) {
            return true;
        } else {
            // Carriage returns, line feeds and outer spaces are removed from the copy that is
            // checked. Gun input often ends with a line break, which would otherwise count toward
            // the length and break the endsWith test.
            sn = sn.replaceAll("\r", "").replaceAll("\n", "").trim();
            SerialRule serialRule = getSerialRuleById(stockInventoryPart.getGoods().getSerialRuleId());
            boolean bResult = true;
            if (serialRule != null) {
                if (TextUtils.isEmpty(serialRule.getEnabled()) || serialRule.getEnabled().equals("N")) {
                    return bResult;
                }
                // A length bound applies only when it is above zero. For example, with max 12 and
                // min 8, "ABC12345" (8 characters) passes, while a 13-character SN fails.
                if (serialRule.getMaxLength() > 0) {
                    if (sn.length() > serialRule.getMaxLength()) bResult = false;
                }
                if (bResult && serialRule.getMinLength() > 0) {
                    if (sn.length() < serialRule.getMinLength())
                        bResult = false;
                }
                // These three checks are plain substring tests, not regular expressions;
                // formatRegex only swaps placeholders. If a placeholder resolves to "", indexOf,
                // startsWith and endsWith all succeed, so that check passes.
                if (bResult && !TextUtils.isEmpty(serialRule.getSnContains())) {
                    if (sn.indexOf(formatRegex(serialRule.getSnContains())) == -1)
                        bResult = false;
                }
                if (bResult && !TextUtils.isEmpty(serialRule.getSnStartsWith())) {
                    if (!sn.startsWith(formatRegex(serialRule.getSnStartsWith())))
                        bResult = false;
                }
                if (bResult && !TextUtils.isEmpty(serialRule.getSnEndsWidth())) {
                    if (!sn.endsWith(formatRegex(serialRule.getSnEndsWidth())))
                        bResult = false;
                }
            }


            return bResult;
        }
    }

    /**
     * Replaces exactly "#id#", "#pnModel#" or "#goodsTypeId#" with the part's record id, model or
     * goods type id. For example, "#pnModel#" with model "X1" becomes "X1". Any other text is used
     * literally, and a null result becomes "".
     */
    private String formatRegex(String src) {
        String ret = src;
        if (src.equals("#id#")) {
            ret = stockInventoryPart.getPartRecId();
        } else if (src.equals("#pnModel#")) {
            ret = stockInventoryPart.getPnModel();
        } else if (src.equals("#goodsTypeId#")) {
            ret = stockInventoryPart.getGoodsTypeId();
        }
        return ret == null ? "" : ret;
    }

    /**
     * Linear search that returns the first rule whose id equals the given id. It returns null when
     * the list was never loaded or nothing matches, which isValidateSn treats as "no rule".
     */
    private SerialRule getSerialRuleById(String id) {
        if (serialRuleList == null) return null;
        for (SerialRule bean : serialRuleList) {
            if (bean.getId().equals(id)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * 删除列表。删除服务器上SN数据
     *
     * @param position
     */
    @Override
    public void delSn_onClick(int position) {
        // Sends the server delete with inventoryId, the SN and partRecId as a GET query. The SN is
        // read before snList.remove below, since after removal the position would point at a
        // different entry or past the end.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/stockInventoryPart/delInventorySn", "?inventoryId=" + inventoryId + "&sn=" + snList.get(position) + "&partRecId=" + stockInventoryPart.getPartRecId());
        // Removes the SN from the shared list as well, so the same code can be scanned again for
        // any part of this inventory.
        SaveInventoryPartActivity.allList.remove(snList.get(position));
        allList.remove(snList.get(position));
        snList.remove(position);
        // The SN section is hidden once the last entry is gone, matching how initView shows it
        // only for a non-empty list.
        if (snList.size() == 0) {
            findViewById(R.id.sn_ll).setVisibility(View.GONE);
        }
        // The count label may not exist in this layout, so it is updated only when present.
        if (qtyStockTV != null) qtyStockTV.setText("" + snList.size());
        // The more link stays visible while more than pageCount SNs remain.
        if (snList.size() <= pageCount) {
            if (moreSNTV.getVisibility() == View.VISIBLE) {
                moreSNTV.setVisibility(View.GONE);
            }
        } else {
            if (moreSNTV.getVisibility() == View.GONE) {
                moreSNTV.setVisibility(View.VISIBLE);
            }
        }
        scanAdapter.refresh(snList);
    }

    /**
     * The delete request's response is not processed. The local removal in delSn_onClick stands
     * whatever the server returns.
     */
    @Override
    public void onSuccess(String url, Object o) throws JSONException, Exception {

    }

    @Override
    public void onError(String url, int status, String result) {

    }
}
