package com.valtario.scm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.MyApplication;
import com.valtario.bluetooth.ui.InventoryScanActivity;
import com.valtario.common.adapter.ImageGridAdapter;
import com.valtario.common.bean.BusinessCode;
import com.valtario.common.bean.CommonAttachment;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.ui.SelectPhotoItemActivity;
import com.valtario.common.ui.ShowImageActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.FileManager;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.easysales.R;
import com.valtario.enums.InventoryOrderStatus;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.ProductAdapter;
import com.valtario.scm.adapter.SaveInventoryPartAdapter;
import com.valtario.scm.bean.Goods;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.SerialRule;
import com.valtario.scm.bean.StockInventory;
import com.valtario.scm.bean.StockInventoryPart;
import com.zxing.activity.CaptureSteptActivity;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存盘点产品
 */
public class SaveInventoryPartActivity extends InventoryScanActivity implements View.OnClickListener, SaveInventoryPartAdapter.InventoryOnClickListener, ApiAsyncTask.ApiRequestListener, ProductAdapter.OnProductItemClickListener, ImageGridAdapter.IOnItemClick {
    /**
     * snCountTv shows the total counted amount and typeCountTV the number of part lines;
     * getInventoryCount writes both, and initView overwrites snCountTv with the order's stored sum
     * for server-loaded orders until the list response arrives.
     */
    private TextView snCountTv,typeCountTV;
    private ClearEditText filterET,goodsFilterET; // 输入框
    private ListView partLV;
    private EditText tmpET; // 临时的
    /**
     * True when the order is edited from its local database copy instead of the server; it decides
     * where the lines come from, whether delete calls the server, and whether the stored quantity
     * sum is shown at start. It is kept across recreation by onSaveInstanceState.
     */
    private boolean isTS;
    /**
     * Request code for StockInventoryPartSNActivity; a result is merged back in onActivityResult
     * only when the result code is 1 and a "stockInventoryPart" extra comes with it.
     */
    private final static int EDIT_SN_RECODE = 10001;
    private StockInventory stockInventory;
    /**
     * SN format rules read once from the local database in initView and searched by
     * getSerialRuleById during scan validation.
     */
    private List<SerialRule> serialRuleList;
    private InputMethodManager imm;
    /**
     * Last scanned text accepted by scanResult; OnSelected adds it as an SN when whoUI is
     * "nav_btn_back3".
     */
    private String barcode;
    /**
     * Request code whose result is handled in onActivityResult when the result code equals
     * SELECTPHOTO_REQUESTCODE; the returned "goods" extra then becomes a new line appended at the
     * end of the list.
     */
    private static final int GOODS_REQUEST = 1000;
    private TextView title2;
    private ProductAdapter adapter2;
    /**
     * Attachment records from the latest server find response; deleteImgClick matches grid URLs
     * against them to get the id for the server delete call.
     */
    private List<CommonAttachment> pathNetlist;  //图片网络地址
    static final int PRODUCTTYPE_REQUESTCODE = 150;
    private static final int SELECTPHOTO_REQUESTCODE = 600;   //图片请求
    private GridView gridView;
    private String picPath = null;
    private ImageGridAdapter imgAdapter;
    /**
     * Every SN currently held by any line. It is static, so it outlives a single instance until
     * onDestroy sets it to null. scanResult refuses a scan whose text is already here, and both
     * scan paths and OnSelected append accepted SNs to it.
     */
    public static ArrayList<String> allList;
    /**
     * Picture grid model shared by reference with imgAdapter; each map holds a "type" of "local",
     * "net" or "addPicture" and a "url". Picture-adding code removes the last entry first,
     * treating it as the placeholder.
     */
    private ArrayList<HashMap<String, String>> pathLists = new ArrayList<HashMap<String, String>>();  //图片地址
    /**
     * The single placeholder map, added by reference; checks compare its "type" value rather than
     * object identity.
     */
    private HashMap<String, String> addMap;
    /**
     * Index of the picture awaiting delete confirmation, read by the dialog's positive listener
     * after deleteImgClick has returned.
     */
    private int pos = -1;
    /**
     * Pictures still to upload, keyed by file name with the local path as value; requestImage
     * fills it, and the upload response removes each key reported as uploaded.
     */
    private HashMap<String, String> imageHp = new HashMap<String, String>();
    /**
     * Working list of part lines that every edit changes; filterData passes filtered lists to the
     * adapter, while counting, saving and SN rebuilding read this list.
     */
    private ArrayList<StockInventoryPart> stockInventories = null;
    /**
     * Empty when leaving the screen and "N" after the save button; it is inserted into the save
     * URL and decides whether temporary asks before storing and whether TemporaryAsyncTask closes
     * the screen. The attachment and save branches of onSuccess also compare against it.
     */
    private String isSubmit = "";
    /**
     * callback decides what back does from the visibility of rl2, while OnSelected treats the
     * value "nav_btn_back3" as scan mode, adding the pending barcode as an SN instead of opening
     * an editor.
     */
    private String whoUI = "nav_btn_back"; //根据这个参数确定当前界面的坐标
    /**
     * Category picked in SelectProductTypeListActivity; when it is not empty, filterData2 keeps
     * only products of this category.
     */
    private String goodsTypeId = "";
    /**
     * Where the current scan came from: "device" for the hardware scanner, where sounds play, or
     * "camera", where the capture screen is reopened after a successful scan.
     */
    private String type;
    /**
     * Products shown in the picker panel, read from the local goods table for the order's category
     * and part number range.
     */
    private ArrayList<GoodsUnitModel> goodsList = new ArrayList<GoodsUnitModel>();
    private int order = 0;
    private SaveInventoryPartAdapter saveInventoryPartAdapter;
    /**
     * Shared negative-button listener that just closes its dialog; the submit confirmation uses
     * it.
     */
    private DialogInterface.OnClickListener dissmissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savelnventorypart_listview);
        // All setup lives in initView; the bundle is passed on so that a recreated screen restores
        // its lines from saved state instead of asking the server again.
        initView(savedInstanceState);
    }

    /**
     * Sets up the views, loads the order and its lines, builds the picker panel and the picture
     * grid. The order must arrive as the "stockInventory" extra or in saved state, because the
     * later steps call its getters directly.
     */
    private void initView(Bundle savedInstanceState) {
        snCountTv = (TextView) findViewById(R.id.sn_count_tv);
        typeCountTV = (TextView) findViewById(R.id.typeName_tv);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.nav_btn_back2).setOnClickListener(this);
        ((TextView) findViewById(R.id.right_tv)).setText(R.string.inventory_submit);
        findViewById(R.id.right_tv).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.add_ll).setVisibility(View.VISIBLE);
        findViewById(R.id.product_list_rl).setOnClickListener(this);
        findViewById(R.id.camera_rl).setOnClickListener(this);
        title2 = (TextView) findViewById(R.id.title2);
        partLV = (ListView) findViewById(R.id.listview);
        if (savedInstanceState == null) {
            stockInventory = (StockInventory) getIntent().getSerializableExtra("stockInventory");
            isTS = getIntent().getBooleanExtra("isTS", false);
            // A locally cached order reads its lines from the database by order id and rebuilds
            // allList right away.
            if (isTS) {
                stockInventories = DatabaseManager.getInstance().getInventoryById(new String[]{stockInventory.getId()});
                getAllSnList();
            } else {
                // A server order shows a progress dialog and requests its lines; onSuccess fills
                // the list, recounts and rebuilds allList when the response arrives.
                progressUtils = new ProgressUtils(this);
                progressUtils.show();
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/stockInventoryPart/list",
                        "?id=" + stockInventory.getId());
            }
        } else {
            // After recreation the order, the flag and the lines come from the bundle written in
            // onSaveInstanceState, so no request is sent.
            stockInventory = (StockInventory) savedInstanceState.getSerializable("stockInventory");
            isTS = savedInstanceState.getBoolean("isTS", false);
            stockInventories = (ArrayList<StockInventoryPart>) savedInstanceState.getSerializable("stockInventories");
            getAllSnList();
        }
        if (stockInventory != null) {
            // The submit action is shown only for orders whose status is the CREATED code or
            // empty.
            if (InventoryOrderStatus.CREATED.getCode().equals(stockInventory.getStatusId())
                    || Utils.isEmpty(stockInventory.getStatusId())) {
                findViewById(R.id.right_tv).setVisibility(View.VISIBLE);
            }
        }
        // Gives the adapter and getInventoryCount an empty list to work on while the server
        // response is still pending.
        if (stockInventories == null) {
            stockInventories = new ArrayList<StockInventoryPart>();
        }
        // The adapter receives the blind flag and the order's SN flag together with this list, and
        // keeps the list until refresh passes another one.
        saveInventoryPartAdapter =new SaveInventoryPartAdapter(this, stockInventories, stockInventory.isBlind(), stockInventory.getEnableSn());
        partLV.setAdapter(saveInventoryPartAdapter);
        ((TextView) findViewById(R.id.title)).setText(stockInventory.getId());
        filterET = (ClearEditText) findViewById(R.id.filter_edit);
        filterET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Builds the product picker panel, which stays hidden until product_list_rl is tapped.
        addProduct();
        getInventoryCount();
        // For server orders the first total shown is the stored qtyCountingSum, overwriting the
        // value just computed from the still empty list; the list response recounts it.
        if (!isTS) {
            snCountTv.setText(Utils.getBigDecimalToString(stockInventory.getQtyCountingSum()));
        }
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // imm is used by addProductNum to show and hide the keyboard around the quantity dialog.
        serialRuleList = DatabaseManager.getInstance().findSnStragegy();
        gridView = (GridView) findViewById(R.id.allPic);
        // Pictures stored locally for this order by an earlier save take priority; the server is
        // asked for attachments only when there are none.
        ArrayList<HashMap<String, String>> imgLocalList = DatabaseManager.getInstance().getInventoryImageById(new String[]{stockInventory.getId()});  //获取本地图片
        Log.i("pandian", "本地图片" + imgLocalList.size());

        addMap = new HashMap<String, String>();
        addMap.put("type", "addPicture");
        addMap.put("url", "addPicture");

        if (imgLocalList.size() <= 0) {
            // With no local pictures pathLists stays empty here, and the find response later adds
            // the server pictures and the placeholder.
            getRequestImage();
        } else {
            // Local pictures get the placeholder appended, and the loaded list replaces pathLists
            // before the adapter is built, so the adapter holds that same list object.
            imgLocalList.add(addMap);
            pathLists = imgLocalList;
        }
        imgAdapter = new ImageGridAdapter(this, pathLists, this,true);
        gridView.setAdapter(imgAdapter);
        ((CheckBox)findViewById(R.id.show_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    findViewById(R.id.allPic).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.allPic).setVisibility(View.GONE);
                }
            }
        });
    }

    private void getRequestImage() {
        // onSuccess recognises the find response by building exactly this path string again, so
        // both places must produce the same text.
        Log.i("pandian", "查看附件地址" + "/eidpws/office/commonAttachment/" + BusinessCode.STOCK_COUNTING + "/" + stockInventory.getId() + "/find");
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/office/commonAttachment/" + BusinessCode.STOCK_COUNTING + "/" + stockInventory.getId() + "/find");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the lines, the order and isTS survive recreation; initView reads these three keys
        // back.
        outState.putSerializable("stockInventories", stockInventories);
        outState.putSerializable("stockInventory", stockInventory);
        outState.putBoolean("isTS", isTS);
        super.onSaveInstanceState(outState);
    }

    /**
     * Matches the filter as typed and in upper case against each line's part name and part id. For
     * example "ab" keeps names containing "ab" or "AB" but not "Ab". An empty filter passes the
     * full working list itself to the adapter.
     */
    private void filterData(String filterStr) {
        if (stockInventories != null) {
            ArrayList<StockInventoryPart> filterDateList = new ArrayList<StockInventoryPart>();
            if (TextUtils.isEmpty(filterStr)) {
                filterDateList = stockInventories;
            } else {
                filterDateList.clear();
                for (StockInventoryPart stockInventoryPart : stockInventories) {
                    if (stockInventoryPart.getPartName().indexOf(filterStr) != -1 || stockInventoryPart.getPartRecId().indexOf(filterStr) != -1
                            || stockInventoryPart.getPartName().indexOf(filterStr.toUpperCase()) != -1 || stockInventoryPart.getPartRecId().indexOf(filterStr.toUpperCase()) != -1) {
                        filterDateList.add(stockInventoryPart);
                    }
                }
            }
            saveInventoryPartAdapter.refresh(filterDateList);
        }
    }

    // 获取SN列表
    private void getAllSnList(){
        // Rebuilds the static SN list used by scanResult to reject duplicates. It runs on the
        // calling thread and assigns a new empty list before filling it.
        new Thread(){
            public void run() {
                super.run();
                // A fresh list is assigned on every call, so the SNs of a line removed by a long
                // press drop out when opView calls this afterwards.
                allList = new ArrayList<String>();
                for (StockInventoryPart s:stockInventories) {
                    if(s.getSnList()!=null){
                        if(s.getSnList().size()>0){
                            allList.addAll(s.getSnList());
                        }
                    }
                }
            };
        }.run();
    }

    /**
     * Counts SN lines (not noDiff, and SN enabled on both the order and the line) by the size of
     * their SN list, and every other line by its counted quantity cut to an int. For example a
     * line with 3 SNs plus a line counted at 2.5 shows 5, and the line counter shows 2. A null
     * quantity counts as 0.
     */
    private void getInventoryCount() {
        int count = 0;
        for (StockInventoryPart s : stockInventories) {
            if (!s.isNoDiff() && stockInventory.getEnableSn().equals("Y") && s.getEnableSn().equals("Y")) {
                if (stockInventory.getEnableSn().equals("Y") && s.getEnableSn().equals("Y")) {
                    if (s.getSnList() != null) {
                        if (s.getSnList().size() > 0)
                            count = count + s.getSnList().size();
                    }
                }
            } else {
                count = count + (s.getQtyCounting() == null ? 0 : s.getQtyCounting().intValue());
            }
        }
        snCountTv.setText(count + "");
        typeCountTV.setText(stockInventories.size() + "");
    }

    private void request() {
        // The status name is cleared before the order is serialised into the request body.
        stockInventory.setStatusName(null);
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        // In blind mode a new list holding the same line objects is attached; otherwise the
        // working list itself is attached to the order.
        if (stockInventory.isBlind()) {
            ArrayList<StockInventoryPart> boxList = new ArrayList<StockInventoryPart>();
            for (StockInventoryPart s : stockInventories) {
                boxList.add(s);
            }
            stockInventory.setStockInventoryParts(boxList);
        } else {
            stockInventory.setStockInventoryParts(stockInventories);
        }
        String postData = JSON.toJSONString(stockInventory);
        Log.i("ACTION_INVENTORY", postData);
        // The delete request reports the same actionType as this save, so order tells the two
        // responses apart in onSuccess. It is set to 1 here and reset to 0 when a delete is sent.
        order = 1;
        // isSubmit becomes a path segment, so a save from the button posts to
        // "/eidpws/scm/stockInventory/N/saveResult"; onSuccess matches the response on the first
        // path argument.
        MarketAPI.postRequest(getApplicationContext(), this, postData, "/eidpws/scm/stockInventory/", isSubmit + "/saveResult");
    }

    // 提交盘点结果
    private void submit() {
        // Posts only the order id, so line edits not yet saved are not part of this request; the
        // success response shows a toast, sets result 1 and closes the screen, and a failure goes
        // to onError.
        MarketAPI.postRequest(getApplicationContext(), this, stockInventory.getId(), "/eidpws/scm/stockInventory/submitInventory");
    }

    /*****提交上去网络图片*/
    private void saveImage() {
        // Builds one attachment record for the grid pictures not yet known on the server and posts
        // it. File names and URLs are joined with commas and the trailing comma is cut, so two new
        // pictures give a name value like "n1,n2".
        getRequestImage();
        CommonAttachment aInfo = new CommonAttachment();
        aInfo.setRelNo(stockInventory.getId());
        aInfo.setRelType(BusinessCode.STOCK_COUNTING);
        aInfo.setType("");
        aInfo.setSort("0");
        List<String> images = new ArrayList<String>();
        for (int i = 0; i < hmList.size(); i++) {
            images.add(hmList.get(i).get("url"));
        }


        String fileNameS = "";
        String fileUrlS = "";
        // When server pictures are known, a grid entry is included only if its URL is not among
        // them; placeholder entries and empty URLs are skipped in both branches.
        if (hmList.size() > 0) {
            for (HashMap<String, String> map : pathLists) {
                if (!"addPicture".equals(map.get("type"))) {
                    if (!images.contains(map.get("url")) && !Utils.isEmpty(map.get("url"))) {
                        String fileName = FileManager.getFileManager().getFileName(map.get("url"));
                        String fillSuffix = FileManager.getFileManager().getFillSuffix(map.get("url"));
                        fileNameS = fileNameS + fileName + ",";
                        // Each stored URL joins "/upload/", the "tenant" value and the suffix
                        // FileManager derives from the local path.
                        fileUrlS = fileUrlS + "/upload/" + sp.getString("tenant", "") + fillSuffix + ",";
                    }
                }
            }
        } else {
            for (HashMap<String, String> map : pathLists) {
                if (!"addPicture".equals(map.get("type")))
                    if (!Utils.isEmpty(map.get("url"))) {
                        String fileName = FileManager.getFileManager().getFileName(map.get("url"));
                        String fillSuffix = FileManager.getFileManager().getFillSuffix(map.get("url"));
                        fileNameS = fileNameS + fileName + ",";
                        fileUrlS = fileUrlS + "/upload/" + sp.getString("tenant", "") + fillSuffix + ",";
                    }
            }
        }
        if (fileNameS.length() > 0) {
            fileNameS = fileNameS.substring(0, fileNameS.length() - 1);
        }
        if (fileUrlS.length() > 0) {
            fileUrlS = fileUrlS.substring(0, fileUrlS.length() - 1);
        }
        aInfo.setFileName(fileNameS);
        aInfo.setUrl(fileUrlS);
        aInfo.setRemark("");
        String rInfo = JSON.toJSONString(aInfo);
        Log.i("pandian", "图片的数据" + rInfo);
        // Both joined strings must be non-empty; otherwise no request is sent and the attachment
        // branch of onSuccess does not run for this save.
        if (!Utils.isEmpty(fileNameS) && !Utils.isEmpty(fileUrlS)) {
            MarketAPI.postRequest(getApplicationContext(), this, rInfo, "/eidpws/office/commonAttachment/save");
        }
    }

    private void imgUpload() {
        // Sends every entry of imageHp in one request; the response lists a fileKey and an
        // uploadResult per file and is handled in onSuccess.
        MarketAPI.UploadAttach(getApplicationContext(), this, imageHp, "/eidpws/core/common/upload");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_list_rl:   //添加产品
                // Opens the product picker panel; with rl2 visible, the next back press through
                // callback closes the panel instead of leaving.
                whoUI = "nav_btn_back2";
                findViewById(R.id.rl2).setVisibility(View.VISIBLE);
                break;
            case R.id.camera_rl:       //添加扫描产品SN
                // Starts the camera scanner for SNs with request code 200; onActivityResult reads
                // the "resultdata" text only when the result code is -3.
                Intent intent2 = new Intent(getApplicationContext(), CaptureSteptActivity.class);
                intent2.putExtra("isScanSN", true);
                intent2.putExtra("resultdata", "barcode");
                startActivityForResult(intent2, 200);
                break;
            case R.id.nav_btn_back:
                callback();
                break;
            case R.id.nav_btn_back2:
                callback();
                break;
            case R.id.btn_save:   //保存盘点
                // The confirmation offers only the save button; confirming marks the save with "N"
                // and starts request, whose success then uploads pictures and stores the order
                // locally.
                new PromptDialog.Builder(this).setTitle(getResources().getString(R.string.prompt)).setMessage(getResources().getString(R.string.save_inventory))
                        .setNegativeButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                isSubmit = "N";
                                request();
                            }
                        })
                        .create().show();
                break;
            case R.id.right1:  // 删除盘点单
                new PromptDialog.Builder(this).setTitle(getString(R.string.prompt))
                        .setMessage(getString(R.string.sure_to_delete))
                        .setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // A server order is deleted by a GET to its delete path; order is
                                // reset to 0 so that the shared response branch closes the screen
                                // with result 1 instead of starting the picture chain.
                                if (!isTS) {
                                    order = 0;
                                    progressUtils = new ProgressUtils(SaveInventoryPartActivity.this);
                                    progressUtils.show();
                                    MarketAPI.getRequest(getApplicationContext(), SaveInventoryPartActivity.this, "/eidpws/scm/stockInventory/",
                                            stockInventory.getId() + "/delete");
                                } else {
                                    // A locally cached order is removed from the database together
                                    // with its stored pictures, and the screen closes with result
                                    // 1 at once.
                                    DatabaseManager.getInstance().deleteInventoryData(stockInventory.getId());
                                    DatabaseManager.getInstance().deleteInventoryImageData(stockInventory.getId());
                                    setResult(1);
                                    finish();
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                break;
            case R.id.right_tv: // 提交盘点结果
                // Submitting needs confirmation; submit then posts the order id.
                new PromptDialog.Builder(this).setMessage(getResources().getString(R.string.submit_inventory_tip)).setTitle(R.string.prompt).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submit();
                    }
                }).setNegativeButton(R.string.cancel, dissmissListener).create().show();
                break;
            case R.id.title2: // 选择产品类别
                // Picks a product category; its result reloads the picker list in
                // onActivityResult.
                Intent intent = new Intent(getApplicationContext(), SelectProductTypeListActivity.class);
                startActivityForResult(intent, PRODUCTTYPE_REQUESTCODE);
                break;
        }
    }

    private void addProduct() {
        // Only orders without a fixed category let the user pick one: title2 gets a dropdown icon
        // and opens the category picker when tapped.
        if (Utils.isEmpty(stockInventory.getGoodsTypeId())) {
            Drawable drawable = getResources().getDrawable(R.drawable.action_bar_spinner_select);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            title2.setCompoundDrawables(null, null, drawable, null);
            title2.setOnClickListener(this);
        }
        ListView listview = (ListView) findViewById(R.id.listview2);
        // Products are read only when the local goods table exists, limited to the order's
        // category and part number range.
        if (DatabaseManager.getInstance().tableIsExist("goods_tab")) {
            goodsList = DatabaseManager.getInstance().getProductByTypeAndPartNo(new String[]{stockInventory.getGoodsTypeId(), stockInventory.getPartNoStart(), stockInventory.getPartNoEnd()});
        }

        if (goodsList.size() > 0) {
            adapter2 = new ProductAdapter(this, goodsList, this);
            listview.setAdapter(adapter2);
        } else {
            // With no products the info2 message shows and adapter2 stays null, which makes
            // filterData2 return early.
            findViewById(R.id.info2).setVisibility(View.VISIBLE);
        }
        goodsFilterET = (ClearEditText) findViewById(R.id.filter_edit2);
        goodsFilterET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData2(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Compares the upper-cased filter with the upper-cased part name, id and model, so matching
     * ignores case; for example "ab" keeps a product with model "XABY". With a category chosen, a
     * product must also belong to it. An empty filter restores goodsList as it is.
     */
    protected void filterData2(String filterStr) {
        if (goodsList == null || adapter2 == null) {
            return;
        }
        ArrayList<GoodsUnitModel> filterDateList = new ArrayList<GoodsUnitModel>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = goodsList;
        } else {
            filterStr = filterStr.toUpperCase();
            filterDateList.clear();
            for (GoodsUnitModel palm : goodsList) {
                String partName = palm.getPartName().toUpperCase();
                // The product id is what lines store as partRecId, so this filter and the line
                // lookups use the same key.
                String partRecid = palm.getId().toUpperCase();
                String pnModel = palm.getPnModel().toUpperCase();
                if (!TextUtils.isEmpty(goodsTypeId)) {
                    if (goodsTypeId.equals(palm.getGoodsTypeId()) && (partName.indexOf(filterStr) != -1 || partRecid.indexOf(filterStr) != -1 || pnModel.indexOf(filterStr) != -1)) {
                        filterDateList.add(palm);
                    }
                } else {
                    if (partName.indexOf(filterStr) != -1 || partRecid.indexOf(filterStr) != -1
                            || pnModel.indexOf(filterStr) != -1) {
                        filterDateList.add(palm);
                    }
                }
            }
        }
        /** 更新列表 **/
        adapter2.updateListView(filterDateList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The returned goods become a new line appended at the end of the list, with a Goods copy
        // of its key fields; no check for an existing line with the same part id runs here, unlike
        // OnSelected.
        if (requestCode == GOODS_REQUEST && resultCode == SELECTPHOTO_REQUESTCODE) {
            // 选择产品后添加产品
            GoodsUnitModel group = (GoodsUnitModel) data.getExtras().getSerializable("goods");
            StockInventoryPart productPalm = new StockInventoryPart();
            productPalm.setPartRecId(group.getId());
            productPalm.setPartName(group.getPartName());
            productPalm.setUnitId(group.getUnitId());
            productPalm.setUnitName(group.getUnitName());
            productPalm.setEnableSn(group.getEnableSn());
            productPalm.setPnModel(group.getPnModel());
            productPalm.setGoodsTypeId(group.getGoodsTypeId());
            Goods goods = new Goods();
            goods.setId(group.getId());
            goods.setPartName(group.getPartName());
            goods.setPartRef(group.getPartRef());
            goods.setSerialRuleId(group.getSerialRuleId());
            goods.setUnitId(group.getUnitId());
            goods.setUnitName(group.getUnitName());
            goods.setEnableSn(group.getEnableSn());
            productPalm.setGoods(goods);
            stockInventories.add(productPalm);
            saveInventoryPartAdapter.refresh(stockInventories);
        } else if (requestCode == PRODUCTTYPE_REQUESTCODE && data != null) {
            // 选择产品类别后
            Bundle bundle = data.getExtras();
            // The picker list is reloaded from the database for the chosen category within the
            // order's part number range, and the same id becomes the category filter used by
            // filterData2.
            goodsList = DatabaseManager.getInstance().getProductByTypeAndPartNo(new String[]{bundle.getString("id"), stockInventory.getPartNoStart(), stockInventory.getPartNoEnd()});
            if (adapter2 != null) {
                adapter2.updateListView(goodsList);
            }
            goodsTypeId = bundle.getString("id");
            if (!TextUtils.isEmpty(bundle.getString("title"))) {
                title2.setText(bundle.getString("title"));
            }
        } else if (requestCode == EDIT_SN_RECODE && 1 == resultCode && data != null) {
            // The edited line replaces each line that has the same part id; the loop runs to the
            // end rather than stopping at the first match.
            StockInventoryPart stockInventoryPart = (StockInventoryPart) data
                    .getSerializableExtra("stockInventoryPart");
            boolean isAdd = false;
            int i = 0;
            for (StockInventoryPart palm : stockInventories) {
                if (palm.getPartRecId().equals(stockInventoryPart.getPartRecId())) {
                    stockInventories.set(i, stockInventoryPart);
                    isAdd = true;
                }
                i++;
            }
            // A line that was not in the list yet is added at the top only if the editor returned
            // at least one SN; otherwise it is dropped.
            if (!isAdd) {
                if (stockInventoryPart.getSnList() == null || stockInventoryPart.getSnList().size() == 0) {
                    return;
                }
                stockInventories.add(0, stockInventoryPart);
            }
            // With filter text present the view is filtered again so it keeps the current filter;
            // the counts are recomputed from the full list either way.
            if (!TextUtils.isEmpty(filterET.getText().toString())) {
                filterData(filterET.getText().toString().trim());
            } else {
                saveInventoryPartAdapter.refresh(stockInventories);
            }
            getInventoryCount();
        }

        //扫码
        if (requestCode == 200 && -3 == resultCode) {
            if (data == null) {
                return;
            }
            String result = data.getStringExtra("resultdata");
            type = "camera";
            scanResult(result);
            return;
        }


        // Photo picker results; request codes above 600 such as 1000 and 10001 also pass this
        // test, but the grid changes only for RESULT_OK or RESULT_CANCELED with data present.
        if (requestCode >= SELECTPHOTO_REQUESTCODE) {
            String path;
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> extras = new ArrayList<>();
                    extras = data.getStringArrayListExtra("tempFiles");
                    // The last entry is removed as the placeholder before the new pictures go in.
                    // Each picked file is copied into the inventory folder under a name built from
                    // empId, the formatted date and a 1-based index, then compressed there.
                    pathLists.remove(pathLists.size() - 1);
                    for (int i = 0; i < extras.size(); i++) {
                        path = FileManager.getFileManager().createInventoryDir()
                                + sp.getString("empId", "")
                                + "_" + Utils.formatDate()
                                + "_" + (i + 1) + ".jpg";
                        Utils.copyfile(new File(extras.get(i)), new File(path), true);
                        Utils.compreeFileAndBitmap(path);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", "local");
                        map.put("url", path);
                        pathLists.add(map);
                    }
                    //添加添加图片，添加最上面已经限制为只能添加5张图片
                    if (pathLists.size() < 5) {
                        pathLists.add(addMap);
                    }
                    imgAdapter.notifyDataSetChanged();

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled picker that still returns data supplies a single "photo_path",
                    // which replaces the placeholder in the same way.
                    picPath = data.getStringExtra("photo_path");
                    pathLists.remove(pathLists.size() - 1);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "local");
                    map.put("url", picPath);
                    pathLists.add(map);
                    //添加添加图片，添加最上面已经限制为只能添加5张图片
                    if (pathLists.size() < 5) {
                        pathLists.add(addMap);
                    }
                    imgAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    // 缓存盘点
  private void temporary(){
        // With isSubmit empty, as after a back press, the user chooses whether to keep the order
        // locally: keeping an order with at least one line stores it and TemporaryAsyncTask closes
        // the screen, while keeping an empty order or declining just closes it. After a save
        // isSubmit is "N", so the order is stored without asking and the screen stays open.
        if(TextUtils.isEmpty(isSubmit)) {
            new PromptDialog.Builder(this).setTitle(getString(R.string.prompt))
                    .setMessage(getString(R.string.sure_save_inventory))
                    .setPositiveButton(getString(R.string.convery), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (stockInventories != null && stockInventories.size() != 0) {
                                stockInventory.setStockInventoryParts(stockInventories);
                                new TemporaryAsyncTask().execute();
                            } else {
                                finish();
                            }
                        }
                    }).setNegativeButton(getString(R.string.no_temporary_storage), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).create().show();
        }else{
            stockInventory.setStockInventoryParts(stockInventories);
            new TemporaryAsyncTask().execute();
        }
    }
    @Override
    public void imgClick(final int pos) {
        if ("addPicture".equals(pathLists.get(pos).get("type"))) {
            Intent intent = new Intent(getApplicationContext(), SelectPhotoItemActivity.class);
            intent.putExtra("num", pathLists.size()+1);
            startActivityForResult(intent, SELECTPHOTO_REQUESTCODE);
        } else {
            Intent intent = new Intent(getApplicationContext(), ShowImageActivity.class);
            intent.putExtra("picpath", pathLists.get(pos).get("url"));
            intent.putExtra("type", pathLists.get(pos).get("type"));
            intent.putExtra("position", pos);                                                                 //当前位置
            intent.putExtra("pathLists", pathLists);                                                            //把适配器的数据结构发过去
            startActivity(intent);
        }
    }

    @Override
    public void deleteImgClick(final int pos) {
        this.pos = pos;     //删除图片确定后需要这个参数
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setMessage(R.string.delete_image);
        builder.setTitle(R.string.prompt);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the chosen entry's URL matches a server attachment, the first match is
                // deleted on the server, and the entry then leaves the grid whether it was local
                // or from the server.
                HashMap<String, String> deleMap = pathLists.get(SaveInventoryPartActivity.this.pos);
                dialog.dismiss();
                if (pathNetlist != null) {
                    if (pathNetlist.size() > 0) {
                        for (int i = 0; i < pathNetlist.size(); i++) {
                            if (pathNetlist.get(i).getUrl().equals(deleMap.get("url"))) {
                                delectImage(pathNetlist.get(i).getId());
                                break;
                            }
                        }
                    }
                }
                pathLists.remove(SaveInventoryPartActivity.this.pos);
                // The placeholder is re-added when the grid no longer ends with one.
                if (pathLists.isEmpty() || !"addPicture".equals(pathLists.get(pathLists.size() - 1).get("type"))) {
                    pathLists.add(addMap);
                }
                imgAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void delectImage(String id) {
        Log.i("pandian", "调用删除接口：" + "/eidpws/office/commonAttachment/" + id + "/delete");

        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/office/commonAttachment/" + id + "/delete");
    }


    // 处理网络请求结果
    @Override
    public void onSuccess(String actionType, Object response) throws JSONException, Exception {
        // Dismisses any progress dialog, then handles the response in whichever of the separate
        // branches below matches its action path.
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/scm/stockInventoryPart/list".equals(actionType)) {// "盘点单单明细"
            // The server lines replace the working list; the adapter built in initView is
            // refreshed, then the counts and allList are rebuilt from the new list.
            stockInventories =  (ArrayList<StockInventoryPart>) FastJsonUtils.getBeanList(response.toString(), StockInventoryPart.class);
            if(saveInventoryPartAdapter == null){
                saveInventoryPartAdapter= new SaveInventoryPartAdapter(this, stockInventories, stockInventory.isBlind(), stockInventory.getEnableSn());
                partLV.setAdapter(saveInventoryPartAdapter);
            }else{
                saveInventoryPartAdapter.refresh(stockInventories);
            }
            getInventoryCount();
            getAllSnList();

        }
        if ("/eidpws/scm/stockInventory/".equals(actionType)) {// "保存盘点结果"
            // The server message is shown whatever the status; only a true status continues, and
            // order then chooses between the save chain and closing after a delete.
            JSONObject jsonObj = new JSONObject(response.toString());
            Utils.makeEventToast(getApplicationContext(), jsonObj.getString("msg"), false);
            if (jsonObj.getBoolean("status") == true) {
                if (order == 1) {
                    // After a save, pictures are uploaded through requestImage and the order is
                    // stored locally through temporary.
                    requestImage();
                    if(isSubmit=="Y"){
                        DatabaseManager.getInstance().deleteInventoryImageData(stockInventory.getId());
                      }
                    temporary();
                } else {
                    setResult(1);
                    finish();
                }
            }
        }
        if ("/eidpws/office/commonAttachment/save".equals(actionType)) {  //保存上传图片数据
            if(isSubmit=="Y"){
                DatabaseManager.getInstance().deleteInventoryImageData(stockInventory.getId());
                finish();
            }else if(isSubmit=="N"){
                // After a save from the button, the current grid is stored locally for this order,
                // and initView prefers these pictures over the server's on the next open.
                DatabaseManager.getInstance().insertInventoryImage(pathLists,stockInventory.getId());  //存储到本地数据库

            }
            Log.i("pandian", "保存上传数据成功" + response.toString());
        }
        if ("/eidpws/core/common/upload".equals(actionType)) {  /**上传图片成功**/
            Log.i("pandian", "上传成功" + response.toString());
            // The response is a JSON array whose objects carry "fileKey" and "uploadResult".
            JSONArray jsonArray = new JSONArray(response.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String fileKey = jsonObject.getString("fileKey");
                if (jsonObject.getBoolean("uploadResult")) {
                    imageHp.remove(fileKey);
                }
            }
            // Keys that report uploadResult true are removed. The rest are sent again on the next
            // save, and only an empty map saves the attachment record.
            if(imageHp.size()<=0){
                saveImage();
            }else{
                Utils.makeEventToast(getApplicationContext(), "图片上传失败", false);
            }

        }
        // Each find response replaces the server pictures in hmList and pathLists. The placeholder
        // is added after them when the grid has fewer than 5 entries.
        if (("/eidpws/office/commonAttachment/" + BusinessCode.STOCK_COUNTING + "/" + stockInventory.getId() + "/find").equals(actionType)) {   //获取图片数据
            // hmList is rebuilt from this response; server and placeholder entries are removed
            // from the end of pathLists so removals do not shift indexes still to visit, while
            // local entries stay.
            hmList.clear();
            for (int i = pathLists.size() - 1; i >= 0; i--) {
                if ("net".equals(pathLists.get(i).get("type")) || "addPicture".equals(pathLists.get(i).get("type"))) {
                    pathLists.remove(i);
                }
            }
            Log.i("pandian", "图片下载" + response.toString());
            pathNetlist = FastJsonUtils.getBeanList(response.toString(), CommonAttachment.class);
            if (pathNetlist.size() > 0) {
                for (int i = 0; i < pathNetlist.size(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    CommonAttachment commonAttachment = pathNetlist.get(i);
                    map.put("type", "net");
                    map.put("url", commonAttachment.getUrl());
                    hmList.add(map);
                    pathLists.add(map);
                }
            }
            if (pathLists.size() < 5) {
                pathLists.add(addMap);
            }
        }

        if ("/eidpws/scm/stockInventory/submitInventory".equals(actionType)) {// "提交盘点结果"
            Utils.makeEventToast(MyApplication.myApp, getResources().getString(R.string.inventory_submit_successful), false);
            setResult(1);
            finish();
        }
    }

    /**
     * Server picture entries ("net" maps) from the latest find response; requestImage and
     * saveImage treat any grid URL found here as already uploaded.
     */
    ArrayList<HashMap<String, String>> hmList = new ArrayList<HashMap<String, String>>();     //网址上的数据

    /**
     * Decides which grid pictures still need uploading: it clears imageHp and adds each
     * non-placeholder entry with a URL, skipping URLs already in hmList. Entries are keyed by file
     * name, so two paths with the same name keep only the later one. With something to upload it
     * calls imgUpload and saveImage waits for the upload response; otherwise saveImage runs at
     * once. An error on a single entry is printed and the loop continues.
     */
    private void requestImage() {
        getRequestImage();
        imageHp.clear();
        int size = pathLists.size();
        List<String> images = new ArrayList<String>();
        for (int i = 0; i < hmList.size(); i++) {
            images.add(hmList.get(i).get("url"));    //服务器上的数据
        }
        //剔除重复数据
        if (hmList.size() > 0) {
            for (int i = 0; i < size; i++) {
                try {
                    String paths = pathLists.get(i).get("url");
                    if (!"addPicture".equals(pathLists.get(i).get("type"))) {                                    //相同的地址不包括添加图标
                        if (!images.contains(paths)) {                                                        //如果图片地址不相同
                            if (!Utils.isEmpty(paths)) {                                                      //图片地址不能为空
                                imageHp.put(FileManager.getFileManager().getFileName(pathLists.get(i).get("url")), pathLists.get(i).get("url"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                try {
                    if (!"addPicture".equals(pathLists.get(i).get("type"))) {
                        if (!Utils.isEmpty(pathLists.get(i).get("url"))) {
                            imageHp.put(FileManager.getFileManager().getFileName(pathLists.get(i).get("url")), pathLists.get(i).get("url"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i("pandian", "图片" + imageHp.toString());
        if(imageHp !=null){
            if(imageHp.size()>0){
                imgUpload();
            }else{
                saveImage();
            }
        }else {
            saveImage();
        }
    }

    @Override
    public void onError(String requestPath, int errorCode, String message) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (!this.isFinishing()) {
            DialogFactory.errDailogShow(this, message).show();
        }
    }

    // 产品点击事件
    @Override
    public void OnSelected(GoodsUnitModel group, boolean isSelected) {
        // Handles a product picked in the panel. An existing line with the same part id is reused;
        // in scan mode ("nav_btn_back3") the pending barcode is validated, added to its SNs and
        // its quantity raised by one. A new line is built from the product and put at the top,
        // except an SN product outside scan mode, which goes to the SN editor and is added only if
        // the editor returns SNs. Afterwards the panel closes and the filter clears; an SN product
        // outside scan mode opens the SN editor, any other product the quantity dialog.
        int size = stockInventories.size();
        boolean isAdded = false;
        StockInventoryPart productPalm = null;
        for (int i = 0; i < size; i++) {
            if (group.getId().equals(stockInventories.get(i).getPartRecId())) {
                isAdded = true;
                productPalm = stockInventories.get(i);
                if ("nav_btn_back3".equals(whoUI)) {
                    if ("Y".equals(stockInventory.getEnableSn()) && "Y".equals(group.getEnableSn())) {
                        if ("nav_btn_back3".equals(whoUI)) {
                            if (barcode != null) {
                                boolean checkSNResult = isValidateSn(barcode, group);
                                if (!checkSNResult) {
                                    if ("device".equals(type)) {
                                        soundPool.play(soundId_long, 1, 1, 0, 0, 1);
                                    }
                                    Utils.makeEventToast(getApplicationContext(),  getString(R.string.sn_format_error), true);
                                    return;
                                }
                            }
                        }
                        if (productPalm.getSnList() == null) {
                            ArrayList<String> sns = new ArrayList<String>();
                            sns.add(barcode);
                            productPalm.setSnList(sns);
                        } else {
                            productPalm.getSnList().add(0, barcode);
                        }

                        allList.add(barcode);
                    }
                    // In scan mode the quantity rises by one for SN and non-SN products alike; a
                    // null quantity starts at 1.
                    if (productPalm.getQtyCounting() == null) {
                        productPalm.setQtyCounting(new BigDecimal(1));
                    } else {
                        productPalm.setQtyCounting(productPalm.getQtyCounting().add(new BigDecimal(1)));
                    }
                    saveInventoryPartAdapter.refresh(stockInventories);
                    getInventoryCount();
                }
                break;
            }
        }

        if (!isAdded) {
            if ("nav_btn_back3".equals(whoUI)) {
                if (barcode != null) {
                    boolean checkSNResult = isValidateSn(barcode, group);
                    if (!checkSNResult) {
                        if ("device".equals(type)) {
                            soundPool.play(soundId_long, 1, 1, 0, 0, 1);
                        }
                        Utils.makeEventToast(getApplicationContext(),  getString(R.string.sn_format_error), true);
                        return;
                    }
                }
            }

            productPalm = new StockInventoryPart();
            productPalm.setPartRecId(group.getId());
            productPalm.setPartName(group.getPartName());
            productPalm.setUnitId(group.getUnitId());
            productPalm.setUnitName(group.getUnitName());
            productPalm.setEnableSn(group.getEnableSn());
            productPalm.setPnModel(group.getPnModel());
            productPalm.setGoodsTypeId(group.getGoodsTypeId());
            Goods goods = new Goods();
            goods.setId(group.getId());
            goods.setPartName(group.getPartName());
            goods.setPartRef(group.getPartRef());
            goods.setSerialRuleId(group.getSerialRuleId());
            goods.setUnitId(group.getUnitId());
            goods.setUnitName(group.getUnitName());
            goods.setEnableSn(group.getEnableSn());
            productPalm.setGoods(goods);
            if ("Y".equals(stockInventory.getEnableSn()) && "Y".equals(group.getEnableSn())) {
                // 只添加SN
                if ("nav_btn_back3".equals(whoUI)) {
                    ArrayList<String> sns = new ArrayList<String>();
                    sns.add(barcode);
                    productPalm.setSnList(sns);
                    stockInventories.add(0, productPalm);
                    saveInventoryPartAdapter.refresh(stockInventories);
                    partLV.smoothScrollToPosition(0);
                    saveInventoryPartAdapter.setSelectedPosition(0);
                    allList.add(barcode);
                }
            } else   {
                    stockInventories.add(0, productPalm);
                    saveInventoryPartAdapter.refresh(stockInventories);
            }
            getInventoryCount();
        }
        findViewById(R.id.rl2).setVisibility(View.GONE);
        goodsFilterET.setText("");
        if ("Y".equals(stockInventory.getEnableSn()) && "Y".equals(group.getEnableSn())) {
            if (!"nav_btn_back3".equals(whoUI)) {
                Intent intent = new Intent(this, StockInventoryPartSNActivity.class);
                intent.putExtra("StockInventoryPart", productPalm);
                intent.putExtra("inventoryId", stockInventory.getId());
                intent.putExtra("CanEdit", true);
                startActivityForResult(intent, EDIT_SN_RECODE);
            }
        } else {
            addProductNum(productPalm);
        }
    }

    /**
     * Shows a dialog with the line's quantity and remark and raises the keyboard on the quantity
     * field. Confirming parses the text as a BigDecimal, so "2.50" is stored as entered while
     * getInventoryCount adds 2; empty text stores null, counted as 0. Text that does not parse
     * throws before any field changes, the exception is printed and this listener does not dismiss
     * the dialog.
     */
    private void addProductNum(final StockInventoryPart productPalm) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_inventory, null);
        final EditText numET = (EditText) view.findViewById(R.id.num_et);
        final EditText remarkET = (EditText) view.findViewById(R.id.remark_et);
        numET.setText(Utils.getBigDecimalToString3(productPalm.getQtyCounting()));
        remarkET.setText(productPalm.getRemark());
        numET.setFocusable(true);
        numET.setFocusableInTouchMode(true);
        numET.requestFocus();
        numET.setSelection(numET.length());
        imm.showSoftInput(getWindow().getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        new PromptDialog.Builder(this).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                imm.hideSoftInputFromWindow(numET.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(remarkET.getWindowToken(), 0);
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (!Utils.isEmpty(numET.getText().toString())) {
                        productPalm.setQtyCounting(new BigDecimal(numET.getText().toString()));
                    } else {
                        productPalm.setQtyCounting(null);
                    }
                    productPalm.setRemark(remarkET.getText().toString());
                    if (!TextUtils.isEmpty(filterET.getText().toString())) {
                        filterData(filterET.getText().toString().trim());
                    } else {
                        saveInventoryPartAdapter.refresh(stockInventories);
                    }
                    getInventoryCount();
                    imm.hideSoftInputFromWindow(numET.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(remarkET.getWindowToken(), 0);
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setContentView(view).create().show();
    }

    @Override
    public void opView(View v, String element) {
        // Row events from the adapter; the view's tag carries the line the event belongs to, and
        // element is "onClick" or "onLong" for the row itself.
        final StockInventoryPart stockInventoryPart = (StockInventoryPart) v.getTag();
        switch (v.getId()) {
            case R.id.item_rl:
                if (element.equals("onClick")) {
                    // Lines counted by SN (not noDiff, SN on for both line and order) open the SN
                    // editor; lines where either flag is "N" or empty open the quantity dialog. A
                    // noDiff line with both flags "Y" matches neither branch.
                    if (!stockInventoryPart.isNoDiff() && stockInventoryPart.getEnableSn().equals("Y") && stockInventory.getEnableSn().equals("Y")) {
                        Intent intent = new Intent(this, StockInventoryPartSNActivity.class);
                        intent.putExtra("StockInventoryPart", stockInventoryPart);
                        intent.putExtra("inventoryId", stockInventory.getId());
                        intent.putExtra("CanEdit", true);
                        startActivityForResult(intent, EDIT_SN_RECODE);
                    } else if (stockInventoryPart.getEnableSn().equals("N")
                            || TextUtils.isEmpty(stockInventoryPart.getEnableSn()) || TextUtils.isEmpty(stockInventory.getEnableSn())
                            || stockInventory.getEnableSn().equals("N")) {
                        addProductNum(stockInventoryPart);
                    }
                } else if (element.equals("onLong")) {
                    PromptDialog.Builder builder = new PromptDialog.Builder(this);
                    builder.setMessage(R.string.delete_temporary_inventory);
                    builder.setTitle(R.string.prompt);
                    builder.setPositiveButton(R.string.sure,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The line is removed by object; allList and the counters are
                                    // rebuilt afterwards, so the removed SNs can be scanned again.
                                    stockInventories.remove(stockInventoryPart);
                                    if (!TextUtils.isEmpty(filterET.getText().toString())) {
                                        filterData(filterET.getText().toString().trim());
                                    } else {
                                        saveInventoryPartAdapter.refresh(stockInventories);
                                    }
                                    getAllSnList(); //更新盘点数据里的sn列表
                                    getInventoryCount();
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton(R.string.cancel,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
                break;
            // The row's scan button opens the SN editor only for lines counted by SN.
            case R.id.scan_btn:
                if (!stockInventoryPart.isNoDiff() && stockInventoryPart.getEnableSn().equals("Y") && stockInventory.getEnableSn().equals("Y")) {
                    Intent intent = new Intent(this, StockInventoryPartSNActivity.class);
                    intent.putExtra("StockInventoryPart", stockInventoryPart);
                    intent.putExtra("inventoryId", stockInventory.getId());
                    intent.putExtra("CanEdit", true);
                    startActivityForResult(intent, EDIT_SN_RECODE);
                }
                break;
            case R.id.cb:
                // The row checkbox triggers a recount from the current list.
                getInventoryCount();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        callback();
    }

    /**
     * Back first closes the product panel if it is open; otherwise isSubmit is cleared so that
     * temporary asks whether to keep the order locally before leaving.
     */
    private void callback() {
        if (findViewById(R.id.rl2).getVisibility() == View.VISIBLE) {
            findViewById(R.id.rl2).setVisibility(View.GONE);
        } else {
            isSubmit = "";
            temporary();
        }
    }

    @Override
    protected void doScanResult(String result) {
        super.doScanResult(result);
        type = "device";
        scanResult(result);
    }

    /**
     * Turns scanned text into a counted SN. The text is refused when empty or already in allList,
     * then looked up as a product reference in the local database; the product and the order must
     * both have SN enabled and the text must pass isValidateSn. An accepted SN goes to the top of
     * the matching line's SN list, or into a new line with quantity 1 added at the top, and
     * allList records it.
     */
    private void scanResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }

        // allList is null after onDestroy. It is also replaced and refilled by getAllSnList after a
        // reload.
        if (allList != null) {
            if (allList.contains(result)) {
                if ("device".equals(type)) {
                    soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                }
                Utils.makeEventToast(getApplicationContext(), getString(R.string.SN_exists), false);
                return;
            }
        }

        if (allList == null) {
            allList = new ArrayList<String>();
        }
        barcode = result;
        // The same scanned text serves as the product lookup key and as the SN added to the line.
        GoodsUnitModel group =  DatabaseManager.getInstance().getGoodsByPartRef(result);
            if (group != null) {
                if (!"Y".equals(group.getEnableSn())) {
                    if ("device".equals(type)) {
                    soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                     }
                    Utils.makeEventToast(getApplicationContext(),  "产品没启动序列号，请联系管理员", true);
                    return;
                }
                if (!"Y".equals(stockInventory.getEnableSn())) {
                    if ("device".equals(type)) {
                    soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                     }
                    Utils.makeEventToast(getApplicationContext(),  "盘点单没启动序列号，请联系管理员", true);
                    return;

                }
                boolean checkSNResult = isValidateSn(result, group);
                if (!checkSNResult) {
                    if ("device".equals(type)) {
                    soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                     }
                    Utils.makeEventToast(getApplicationContext(),  getString(R.string.sn_format_error), true);
                    return;
                }
                if ("device".equals(type)) {
                    soundPool.play(soundId_long, 1, 1, 0, 0, 1);
                }

                boolean isAdded = false;
                StockInventoryPart productPalm = null;
                int partSize = stockInventories.size();

                for (int i = 0; i < partSize; i++) {
                    if (group.getId().equals(stockInventories.get(i).getPartRecId())) {
                        isAdded = true;
                        productPalm = stockInventories.get(i);

                        if ("Y".equals(stockInventory.getEnableSn()) && "Y".equals(group.getEnableSn())) {
                            if (productPalm.getSnList() == null) {
                                ArrayList<String> sns = new ArrayList<String>();
                                sns.add(barcode);
                                productPalm.setSnList(sns);
                            } else {
                                // New SNs are inserted at index 0, ahead of the earlier ones.
                                productPalm.getSnList().add(0, result);
                            }
                            allList.add(barcode);
                        }

                        if (productPalm.getQtyCounting() == null) {
                            productPalm.setQtyCounting(new BigDecimal(1));
                        } else {
                            productPalm.setQtyCounting(productPalm.getQtyCounting().add(new BigDecimal(1)));
                        }
                        saveInventoryPartAdapter.refresh(stockInventories);
                        getInventoryCount();

                        // An existing line is not highlighted after a scan; only a new line
                        // selects position 0.
                        saveInventoryPartAdapter.setSelectedPosition(-1);

                        if ("camera".equals(type)) {
                            // Only camera scans reopen the capture screen, one second after the
                            // line has been updated.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 启动连续扫码
                                    Intent intent2 = new Intent(getApplicationContext(), CaptureSteptActivity.class);
                                    intent2.putExtra("isScanSN", true);
                                    intent2.putExtra("resultdata", "barcode");
                                    startActivityForResult(intent2, 200);
                                }
                            }, 1000);

                        }

                        break;
                    }
                }
                if (!isAdded) {
                    productPalm = new StockInventoryPart();
                    productPalm.setPartRecId(group.getId());
                    productPalm.setPartName(group.getPartName());
                    productPalm.setUnitId(group.getUnitId());
                    productPalm.setUnitName(group.getUnitName());
                    productPalm.setEnableSn(group.getEnableSn());
                    productPalm.setPnModel(group.getPnModel());
                    productPalm.setGoodsTypeId(group.getGoodsTypeId());
                    Goods goods = new Goods();
                    goods.setId(group.getId());
                    goods.setPartName(group.getPartName());
                    goods.setPartRef(group.getPartRef());
                    goods.setSerialRuleId(group.getSerialRuleId());
                    goods.setUnitId(group.getUnitId());
                    goods.setUnitName(group.getUnitName());
                    goods.setEnableSn(group.getEnableSn());
                    productPalm.setGoods(goods);


                    // Reaching this point requires SN on both the product and the order, so a new
                    // line from a scan starts with the barcode as its only SN and a quantity of 1.
                    if ("Y".equals(stockInventory.getEnableSn()) && "Y".equals(group.getEnableSn())) {
                        ArrayList<String> sns = new ArrayList<String>();
                        sns.add(barcode);
                        productPalm.setSnList(sns);
                         productPalm.setQtyCounting(BigDecimal.ONE);
                        stockInventories.add(0,productPalm);
                        saveInventoryPartAdapter.refresh(stockInventories);
                        partLV.smoothScrollToPosition(0);
                        saveInventoryPartAdapter.setSelectedPosition(0);
                        allList.add(barcode);
                        getInventoryCount();

                        if ("camera".equals(type)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 启动连续扫码
                                    Intent intent2 = new Intent(getApplicationContext(), CaptureSteptActivity.class);
                                    intent2.putExtra("isScanSN", true);
                                    intent2.putExtra("resultdata", "barcode");
                                    startActivityForResult(intent2, 200);
                                }
                            }, 1000);
                        }

                    } else {
                        // 不需要录入SN
                        stockInventories.add(0, productPalm);
                        saveInventoryPartAdapter.refresh(stockInventories);
                        saveInventoryPartAdapter.setSelectedPosition(0);
                        addProductNum(productPalm);
                    }
                }
            } else {
                if ("device".equals(type)) {
                    soundPool.play(soundId_error, 1, 1, 0, 0, 1);
                }
                // No product matches the scanned text; the error sound plays for hardware scans
                // and a dialog reports it.
                new PromptDialog.Builder(SaveInventoryPartActivity.this).setTitle(getResources().getString(R.string.prompt)).setMessage("没有查到产品，请找管理员").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
    }

    /**
     * A product with no rule id, an unknown rule, or a rule whose enabled flag is empty or "N"
     * accepts any text. Otherwise CR, LF and outer spaces are removed, positive maximum and
     * minimum lengths are enforced, and the contains, starts-with and ends-with values are checked
     * after formatRegex. For example a rule with min 10, max 12 and starts-with "#pnModel#" for
     * model "X9" accepts "X9ABC12345" (10 characters) and refuses "X9ABC" as too short.
     */
    protected boolean isValidateSn(String sn, GoodsUnitModel group) {
        if (!TextUtils.isEmpty(group.getSerialRuleId())) {
            sn = sn.replaceAll("\r", "").replaceAll("\n", "");
            sn = sn.trim();
            SerialRule serialRule = getSerialRuleById(group.getSerialRuleId());
            if (serialRule != null && !TextUtils.isEmpty(serialRule.getEnabled()) && !serialRule.getEnabled().equals("N")) {
                if (serialRule.getMaxLength().intValue() > 0) {
                    if (sn.length() > serialRule.getMaxLength().intValue()) {
                        return false;
                    }
                }
                if (serialRule.getMinLength().intValue() > 0) {
                    if (sn.length() < serialRule.getMinLength().intValue()) {
                        return false;
                    }
                }
                if (!TextUtils.isEmpty(serialRule.getSnContains())) {
                    // The contains check is a plain substring test on the cleaned text, not a
                    // pattern match.
                    if (sn.indexOf(formatRegex(serialRule.getSnContains(), group)) == -1) {
                        return false;
                    }
                }

                if (!TextUtils.isEmpty(serialRule.getSnStartsWith())) {
                    if (!sn.startsWith(formatRegex(serialRule.getSnStartsWith(), group))) {
                        return false;
                    }
                }
                if (!TextUtils.isEmpty(serialRule.getSnEndsWidth())) {
                    if (!sn.endsWith(formatRegex(serialRule.getSnEndsWidth(), group))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * A value that is exactly "#id#", "#pnModel#" or "#goodsTypeId#" is replaced by that product
     * field; anything else is used literally. A null field becomes "", and an empty value passes
     * the contains, starts-with and ends-with checks in isValidateSn.
     */
    private String formatRegex(String formatStr, GoodsUnitModel gm) {
        if (formatStr.equals("#id#")) {
            formatStr = gm.getId();
        } else if (formatStr.equals("#pnModel#")) {
            formatStr = gm.getPnModel();
        } else if (formatStr.equals("#goodsTypeId#")) {
            formatStr = gm.getGoodsTypeId();
        }
        return formatStr == null ? "" : formatStr;
    }

    /**
     * Linear search of the rules loaded in initView; it returns null when the list is missing or
     * no rule has the id, which isValidateSn treats as having no rule.
     */
    private SerialRule getSerialRuleById(String serialRuleId) {
        if (serialRuleList == null) {
            return null;
        }
        for (SerialRule sr : serialRuleList) {
            if (sr.getId().equals(serialRuleId)) {
                return sr;
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scanner is closed and the sound pool released only when
        // MyApplication.getScanDeivice() returns a device; allList is cleared so a later instance
        // starts from null and scanResult creates a fresh list.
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
        allList = null;
    }

    @Override
    public void updateItem(GoodsUnitModel group, boolean isAdded) {

    }


    /**
     * 临时保存盘点单
     *
     */

    class TemporaryAsyncTask extends AsyncTask<String, Integer, Object> {

        /**
         * Writes the order, with the lines temporary attached just before, into the local database
         * off the main thread, with a progress dialog shown around the write.
         */
        @Override
        protected Object doInBackground(String... params) {
            DatabaseManager.getInstance().insertInventory(stockInventory);
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressUtils = new ProgressUtils(SaveInventoryPartActivity.this);
            progressUtils.show();
        }

        @Override
        protected void onPostExecute(Object result) {
            if (progressUtils != null) {
                progressUtils.cancel();
            }
          // Only a store triggered by leaving the screen, with isSubmit empty, shows the toast and
          // closes with result 1; after a save the screen stays open.
          if(TextUtils.isEmpty(isSubmit)) {
              Utils.makeEventToast(getApplicationContext(), getString(R.string.temporary_inventory),false);
              setResult(1);
              finish();
          }
        }
    }
}
