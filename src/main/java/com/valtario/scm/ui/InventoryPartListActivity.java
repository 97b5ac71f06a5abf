/*
 * Shows the part rows of one stock count, fetched from the server 20 at a time, and depending on
 * the launching intent lets the user view them, open the difference list or approval tools, or
 * enter counted quantities and serial numbers. onCreate picks the mode from intent extras; in edit
 * mode (statusId "10") it first tries a locally saved draft, and whenever no rows are loaded it
 * calls getItem, which requests the attachments and one page of parts. onSuccess and onError route
 * each response by URL into shared state, chiefly stockInventories, which the inner adapter uses
 * as its row list and which its focus listeners and onActivityResult update with edits. In edit
 * mode the rows end by being posted with request, kept as a local draft by temporary, or the whole
 * count is deleted on the server.
 */
package com.valtario.scm.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.adapter.ImageGridAdapter;
import com.valtario.common.bean.BusinessCode;
import com.valtario.common.bean.CommonAttachment;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.ShowImageActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.view.XListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.bean.StockInventory;
import com.valtario.scm.bean.StockInventoryPart;
import com.zxing.activity.CaptureSteptActivity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 盘点物料列表界面
 */
public class InventoryPartListActivity extends BaseActivity implements XListView.IXListViewListener, ApiAsyncTask.ApiRequestListener, View.OnClickListener, ImageGridAdapter.IOnItemClick {
    /**
     * Built in the attachment branch of onSuccess from pathLists; imgClick and deleteImgClick
     * receive its callbacks through this activity.
     */
    private ImageGridAdapter imgAdapter;
    private GridView gridView;
    /**
     * Assigned only when attachments arrive; onCreate uses a local variable of the same name to
     * attach the check listener that toggles the picture grid.
     */
    private CheckBox show_cb;

    private XListView listview;
    /**
     * One-based page index sent as the page parameter; each page holds 20 rows, so load-more
     * increments it and a failed load-more in onError decrements it.
     */
    private int pageNo = 1;
    /**
     * The row list for the screen; in every adapter built here it is passed in as the adapter's
     * own listItems, so edits made through the adapter land here too.
     */
    private ArrayList<StockInventoryPart> stockInventories = new ArrayList<StockInventoryPart>();
    private SaveInventoryAdapter adapter;
    private String inventoryId;
    private static final int DIFF_REQUEST = 100;
    /**
     * Turned off only when a later page comes back empty, after which onLoadMore sends no more
     * requests.
     */
    private boolean isLoadMore = true;
    /**
     * True only in edit mode (statusId "10"); it switches the adapter to editable rows and makes
     * back, the right button and right1 act on stockInventory.
     */
    private boolean unBlind = false;
    /**
     * The count header taken from the intent in edit mode; request, temporary and the delete call
     * read it, so those paths need it to be non-null.
     */
    private StockInventory stockInventory;
    private String activity = "";
    /**
     * Set to 1 for every caller other than the approval list, so only approval launches can carry
     * a different value from the intent.
     */
    private  int taskCode = -1;//判断和待办的类型
    private static final int EDIT_SN_RECODE = 10001;
    /**
     * One map per attachment with keys "type" (always "net" here) and "url"; it is rebuilt on each
     * attachment response and passed whole to ShowImageActivity.
     */
    private ArrayList<HashMap<String,String>> pathLists = new ArrayList<HashMap<String,String>>();
    /**
     * Position of the row whose serial-number screen was opened last; onActivityResult writes the
     * returned serial list into stockInventories at this index.
     */
    private int mPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlistview);
        // The count id used in every request path and passed on to the screens this one opens.
        inventoryId = getIntent().getStringExtra("inventoryId");
        activity = getIntent().getStringExtra("from_activity");
        // Only an intent from the approval list keeps the activity name; any other value is
        // cleared to "" so later checks against it fail.
        if (!TextUtils.isEmpty(activity) && "ApprovalTaskListActivity".equals(activity))
            taskCode = getIntent().getIntExtra("ApprovalTaskListActivity", -1);
        else {
            activity = "";
            taskCode = 1;
        }
        findViewById(R.id.search_rl).setVisibility(View.GONE);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        // Three exclusive modes follow: approval (one or two header buttons), statusId "20"
        // (difference button), and statusId "10" (save and delete buttons, editable rows); any
        // other statusId shows no header buttons.
        if ("ApprovalTaskListActivity".equals(activity)) {
            ImageView right = (ImageView) findViewById(androidx.fragment.R.id.right);
            ImageView right1 = (ImageView) findViewById(R.id.right1);
            // With taskCode 1, right toggles the panel ll and right1 opens the timeline; otherwise
            // right alone opens the timeline.
            if (taskCode == 1) {
                right.setVisibility(View.VISIBLE);
                right1.setVisibility(View.VISIBLE);
                right.setImageResource(R.drawable.oprea_btn_sel);
                right1.setImageResource(R.drawable.track_btn_sel);
            } else {
                right.setImageResource(R.drawable.track_btn_sel);
                right.setVisibility(View.VISIBLE);
                right1.setVisibility(View.GONE);
            }
            right1.setOnClickListener(this);
            right.setOnClickListener(this);
        } else if ("20".equals(getIntent().getStringExtra("statusId"))) {
            ImageView right2 = (ImageView) findViewById(androidx.fragment.R.id.right);
            right2.setImageResource(R.drawable.difference_iv_sel);
            right2.setVisibility(View.VISIBLE);
            right2.setOnClickListener(this);
        } else if ("10".equals(getIntent().getStringExtra("statusId"))) {
            // Edit mode: a draft saved earlier by temporary for this count is loaded when the
            // local table exists, so unsaved counts survive leaving the screen.
            unBlind = true;
            stockInventory = (StockInventory) getIntent().getSerializableExtra("stockInventory");
            if (DatabaseManager.getInstance().tableIsExist("inventory_tab"))
                stockInventories = DatabaseManager.getInstance().getInventoryById(new String[]{inventoryId});
            ImageView right2 = (ImageView) findViewById(androidx.fragment.R.id.right);
            right2.setImageResource(R.drawable.save_btn_sel);
            right2.setVisibility(View.VISIBLE);
            right2.setOnClickListener(this);
            ImageView right1 = (ImageView) findViewById(R.id.right1);
            right1.setImageResource(R.drawable.title_delete_sel);
            right1.setVisibility(View.VISIBLE);
            right1.setOnClickListener(this);

        }
        // The search bar is hidden above, so the list shows every row of the count without
        // filtering.
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(getString(R.string.inventory_part));
        listview = (XListView) findViewById(R.id.listview);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        if (stockInventories != null && stockInventories.size() > 0) {
            // A draft is shown directly with no server request; for example, 40 draft rows give
            // pageNo (40 + 19) / 20 = 2, so the first pull-up asks for page 3.
            adapter = new SaveInventoryAdapter(getApplicationContext(), stockInventories);
            // The draft already holds the pages loaded before, so load-more goes on after them.
            pageNo = (stockInventories.size() + 19) / 20;
            listview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Fewer than 20 rows cannot fill one page, so the load-more footer is hidden.
            if (stockInventories.size() < 20) {
                findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
            }
        } else {
            // No draft rows, or not in edit mode: the spinner stays until onSuccess or onError
            // cancels it.
            progressUtils = new ProgressUtils(this);
            progressUtils.show();
            getItem();
        }
        CheckBox show_cb = (CheckBox) findViewById(R.id.show_cb);
        // The picture grid starts hidden; checking the box reveals it and unchecking hides it
        // again.
        show_cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.allPic).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.allPic).setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Sends two independent requests whose responses come back through onSuccess or onError in any
     * order; the attachment request is repeated on every page load, and the parts request uses the
     * current pageNo.
     */
    private void getItem() {
        //获取图片地址
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/office/commonAttachment/", BusinessCode.STOCK_COUNTING + "/" + inventoryId + "/find");
        //获取数据
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/stockInventoryPart/list", "?rows=20" + "&page=" + pageNo+ "&id=" + inventoryId);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // pageNo is raised before the request so onSuccess can tell a first page (replace rows)
        // from a later one (append rows).
        if (isLoadMore) {
            pageNo++;
            getItem();
        }
        // The footer's loading state is stopped at once here instead of waiting for the response.
        if (pageNo > 1) {
           listview.stopLoadMore();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.nav_btn_back:
                // In edit mode leaving always stores a draft, so typed counts are not lost; other
                // modes simply close.
                if (unBlind) {
                    temporary();
                } else {
                    finish();
                }
                break;
            case androidx.fragment.R.id.right:
                if (unBlind) {
                    // Edit mode asks whether to submit the count (request) or only keep it locally
                    // (temporary).
                    new PromptDialog.Builder(InventoryPartListActivity.this)
                            .setTitle(getResources().getString(R.string.prompt))
                            .setMessage(getResources().getString(R.string.save_inventory))
                            .setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    request();
                                }
                            }).setNegativeButton(getResources().getString(R.string.temporary_storage), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            temporary();
                        }
                    }).create().show();

                } else {
                    // Not editing: approval mode toggles the panel or opens the timeline according
                    // to taskCode, and statusId "20" opens the difference list expecting a result
                    // back under DIFF_REQUEST.
                    if ("ApprovalTaskListActivity".equals(activity)) {
                        if (taskCode == 1) {
                            if (findViewById(R.id.ll).getVisibility() == View.GONE) {
                                findViewById(R.id.ll).setVisibility(View.VISIBLE);
                            } else if (findViewById(R.id.ll).getVisibility() == View.VISIBLE) {
                                findViewById(R.id.ll).setVisibility(View.GONE);
                            }
                        } else {
                            intent = new Intent(getApplicationContext(), OrderTimelineActivity.class);
                            intent.putExtra("id", inventoryId);
                            startActivity(intent);
                        }
                    } else {
                        intent = new Intent(getApplicationContext(), InventoryDiffListActivity.class);
                        intent.putExtra("inventoryId", inventoryId);
                        startActivityForResult(intent, DIFF_REQUEST);
                    }
                }
                break;
            case R.id.right1:
                // In edit mode right1 deletes the whole count on the server after confirmation;
                // the response arrives in onSuccess under the "/eidpws/scm/stockInventory/" URL
                // and is handled like a save.
                if (unBlind) {
                    new PromptDialog.Builder(InventoryPartListActivity.this).setTitle(getString(R.string.prompt)).setMessage(getString(R.string.sure_to_delete)).setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            progressUtils = new ProgressUtils(InventoryPartListActivity.this);
                            progressUtils.show();
                            // The delete uses the header id from the intent's stockInventory,
                            // which in edit mode is the same count the rows belong to.
                            MarketAPI.getRequest(getApplicationContext(), InventoryPartListActivity.this, "/eidpws/scm/stockInventory/", stockInventory.getId() + "/delete");
                        }
                    }).setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                } else {
                    intent = new Intent(getApplicationContext(), OrderTimelineActivity.class);
                    intent.putExtra("id", inventoryId);
                    startActivity(intent);
                }

                break;
        }
    }


    /**
     * Submits the counted rows of this count; the activity closes only after onSuccess sees a true
     * status.
     */
    private void request() {
        // Clearing focus makes the focused EditText lose focus, so its focus listener writes the
        // last typed count or remark into the row before the rows are read below.
        listview.clearFocus();
        // With a null status name the field is left out of the JSON, since fastjson skips null
        // fields by default.
        stockInventory.setStatusName(null);
        stockInventory.setInventoryTime(stockInventory.getInventoryTime());
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        ArrayList<StockInventoryPart> list = new ArrayList<StockInventoryPart>();
        // Only rows with a counted quantity are submitted, so an uncounted row is left out of the
        // result rather than sent as zero. A serial-number row counts its scanned serials.
        for (StockInventoryPart stockInventoryPart : stockInventories) {
            // For example, a serial-numbered row with 3 scanned serials is sent with a count of 3,
            // whatever number was typed.
            if ("Y".equals(stockInventoryPart.getEnableSn()) && stockInventoryPart.getSnList() != null && stockInventoryPart.getSnList().size() > 0)
                stockInventoryPart.setQtyCounting(new BigDecimal(stockInventoryPart.getSnList().size()));
            if (stockInventoryPart.getQtyCounting() != null)
                list.add(stockInventoryPart);
        }
        stockInventory.setStockInventoryParts(list);
        String json = JSON.toJSONString(stockInventory);
        // The response is matched in onSuccess by this URL.
        MarketAPI.postRequest(getApplicationContext(), InventoryPartListActivity.this, json, "/eidpws/scm/stockInventory/saveResult");
    }


    /**
     * Saves the current rows as a local draft and closes with result 1; unlike request, it keeps
     * every row, counted or not, and stamps the header with the current time.
     */
    private void temporary() {
        // Clears focus first for the same reason as in request: the last edit is written to its
        // row before the rows are stored.
        listview.clearFocus();
        stockInventory.setStockInventoryParts(stockInventories);
        stockInventory.setInventoryTime(Utils.getDateTime(Utils.getCurrentDateTime()));
        DatabaseManager.getInstance().insertInventory(stockInventory);
        Utils.makeEventToast(getApplicationContext(), getString(R.string.temporary_inventory), false);
        setResult(1);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Hardware back follows the same rule as the title-bar back button.
        if (unBlind) {
            temporary();
        } else {
            finish();
        }
    }

    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
        // The spinner is shared by all requests, so any response cancels it.
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Responses are routed by the base path given to MarketAPI, without the id or query
        // suffix.
        if ("/eidpws/scm/stockInventoryPart/list".equals(url)) {
            List<StockInventoryPart> inventoryParts = FastJsonUtils.getBeanList(result.toString(), StockInventoryPart.class);
            ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
            if (inventoryParts.size() > 0) {
                isLoadMore = true;
                for (int i = 0; i < inventoryParts.size(); i++) {
                    HashMap<String, String> item = new HashMap<String, String>();
                    item.put("partName", inventoryParts.get(i).getPartName());
                    if (inventoryParts.get(i).getQtyCounting() != null)
                        item.put("num", Utils.getBigDecimalToString(inventoryParts.get(i).getQtyCounting()));
                    else
                        item.put("num", null);
                    item.put("unitName", inventoryParts.get(i).getUnitName());
                    item.put("remark", inventoryParts.get(i).getRemark());
                    data.add(item);
                }
                // A first page, whether initial, reloaded after the difference screen, or only
                // one, replaces all rows and builds a new adapter: editable rows in edit mode,
                // read-only "Detail" rows otherwise.
                if (pageNo == 1) {
                    stockInventories.clear();
                    stockInventories.addAll(inventoryParts);
                    if (unBlind) {
                        adapter = new SaveInventoryAdapter(InventoryPartListActivity.this, stockInventories);
                        listview.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new SaveInventoryAdapter(InventoryPartListActivity.this, stockInventories, "Detail");
                        listview.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Later pages are appended to the same list the adapter already holds, so a
                    // refresh is enough.
                    stockInventories.addAll(inventoryParts);
                    if (unBlind) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Only the total is checked, so the footer is hidden only when all rows fit on one
                // short first page.
                if (stockInventories.size() < 20) {
                    findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                }

            } else {
                // An empty first page shows the empty-state view; an empty later page ends paging
                // for this screen.
                if (pageNo == 1) {
                    findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
                } else if (pageNo > 1) {
                    isLoadMore = false;
                    listview.stopLoadMore();
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.noMoreData), false);
                }
                findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
            }
        } else if ("/eidpws/scm/stockInventory/saveResult".equals(url) || "/eidpws/scm/stockInventory/".equals(url)) {
            // Save and delete replies are read as JSON with a "msg" shown to the user and a
            // boolean "status".
            JSONObject object = new JSONObject(result.toString());
            Utils.makeEventToast(getApplicationContext(), object.getString("msg"), false);
            if (object.getBoolean("status")) {
                // After a successful save or delete, any local draft for this count is removed so
                // it is not reopened later; the list read here is local and leaves the field
                // untouched.
                if (DatabaseManager.getInstance().tableIsExist("inventory_tab")) {
                    ArrayList<StockInventoryPart> stockInventories = DatabaseManager.getInstance().getInventoryById(new String[]{stockInventory.getId()});
                    if (stockInventories.size() > 0)
                        DatabaseManager.getInstance().deleteInventoryData(this.stockInventory.getId());
                }
                // Result 1 tells the caller the count changed.
                setResult(1);
                finish();
            }

        }else if ("/eidpws/office/commonAttachment/".equals(url)) {
            Log.i("pandian", "图片下载"+result.toString());
            List<CommonAttachment> commonAttachments = FastJsonUtils.getBeanList(result.toString(), CommonAttachment.class);
            // With no attachments the check box stays hidden and the grid never appears.
            if (commonAttachments.size() > 0) {
                show_cb = (CheckBox) findViewById(R.id.show_cb);
                show_cb.setVisibility(View.VISIBLE);
                show_cb.setOnClickListener(InventoryPartListActivity.this);
                gridView = (GridView) findViewById(R.id.allPic);
                // The grid starts hidden; the check listener set in onCreate shows it.
                gridView.setVisibility(View.GONE);
                pathLists.clear();
                for (int i = 0; i < commonAttachments.size(); i++) {
                    HashMap<String, String> imageMap = new HashMap<String, String>();
                    CommonAttachment commonAttachment = commonAttachments.get(i);
                    imageMap.put("type", "net");
                    imageMap.put("url", commonAttachment.getUrl());
                    pathLists.add(imageMap);
                }
                        imgAdapter = new ImageGridAdapter(InventoryPartListActivity.this,pathLists, InventoryPartListActivity.this, false);
                        gridView.setAdapter(imgAdapter);
            }
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        // The spinner is cancelled for every failed request, the attachment request included.
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Any failure while pageNo is above 1 stops the footer, but only the parts request returns
        // its page; for example, a failed page 3 leaves pageNo at 2, so the next pull-up asks for
        // page 3 again.
        if (pageNo > 1) {
          listview.stopLoadMore();
          // A failed load-more gives its page back, so the next pull-up asks for it again.
          if ("/eidpws/scm/stockInventoryPart/list".equals(url)) {
              pageNo--;
          }
        }
        // The server or network error text is shown as is.
        Utils.makeEventToast(getApplicationContext(), error, false);
    }

    /**
     * Binds StockInventoryPart rows in two layouts: editable rows when tag is "", or read-only
     * rows when tag is "Detail".
     */
    class SaveInventoryAdapter extends BaseAdapter {
        private LayoutInflater listContainer;           //视图容器
        private List<StockInventoryPart> listItems;
        /**
         * Either "" for editable rows or "Detail" for read-only rows; getView compares against
         * both values.
         */
        private String tag = "";

        public SaveInventoryAdapter(Context context, List<StockInventoryPart> list) {
            this.listContainer = LayoutInflater.from(context);
            listItems = list;
            tag = "";
        }

        public SaveInventoryAdapter(Context context, List<StockInventoryPart> list, String tag) {
            this.listContainer = LayoutInflater.from(context);
            listItems = list;
            this.tag = tag;
        }
        /**
         * After this call listItems may no longer be stockInventories, which is why the focus
         * listeners also copy edits into stockInventories by part and unit.
         */
        public void updateListView(List<StockInventoryPart> list) {
            listItems = list;
            notifyDataSetChanged();
        }

        public int getCount() {
            return listItems.size();
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ListItemView listItemView = null;

            // Captured when the row is bound; the write-back loops below scan only this many rows
            // of stockInventories.
            final int size = stockInventories.size();
            // A recycled view keeps its holder; the holder fields filled depend on the layout, so
            // only the fields of the current tag's layout may be used.
            if (convertView == null) {
                listItemView = new ListItemView();
                if (tag.equals("Detail")) {
                    convertView = listContainer.inflate(R.layout.inventory_part_item, null);
                    listItemView.partNameTextView = (TextView) convertView.findViewById(R.id.partName);
                    listItemView.partNoTV = (TextView) convertView.findViewById(R.id.partNo);
                    listItemView.num_tv = (TextView) convertView.findViewById(R.id.num);
                    listItemView.unitName_tv = (TextView) convertView.findViewById(R.id.unitName);
                    listItemView.remark_tv = (TextView) convertView.findViewById(R.id.remark);
                    listItemView.sn_iv = (ImageView) convertView.findViewById(R.id.sn_iv);
                } else {
                    convertView = listContainer.inflate(R.layout.inventory_edit_item, null);
                    listItemView.partNameTextView = (TextView) convertView.findViewById(R.id.partName);
                    listItemView.numEditText = (EditText) convertView.findViewById(R.id.num);
                    listItemView.partNoTV = (TextView) convertView.findViewById(R.id.partNo);
                    listItemView.unitName_tv = (TextView) convertView.findViewById(R.id.unitName);
                    listItemView.remark_et = (EditText) convertView.findViewById(R.id.remark);
                    listItemView.stock_tv = (TextView) convertView.findViewById(R.id.stock_tv);
                    listItemView.stock= (TextView) convertView.findViewById(R.id.stock);
                    listItemView.sn_iv = (ImageView) convertView.findViewById(R.id.sn_iv);
                    listItemView.item_rl = (RelativeLayout) convertView.findViewById(R.id.item_rl);
                }
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            // Editable rows: serial-numbered parts show a scan icon and take their count from the
            // serial list, and other parts take a typed count.
            if (TextUtils.isEmpty(tag)) {
                if (!TextUtils.isEmpty(listItems.get(position).getEnableSn()) && listItems.get(position).getEnableSn().equals("Y")){

                // Captured when the row is bound and handed to the scanner, so scanning continues
                // from the serials already on this row.
                final ArrayList<String> lists = (ArrayList<String>) listItems.get(position).getSnList();
                   listItemView.sn_iv.setVisibility(View.VISIBLE);
                    listItemView.sn_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // mPos tells onActivityResult which row the scanner result belongs to,
                            // under request code 200.
                            mPos = position;
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), CaptureSteptActivity.class);
                            intent.putExtra("isScanSN", true);// 判断是否扫描SN
                            intent.putExtra("list", lists);
                            startActivityForResult(intent, 200);


                        }

                    });
                    // For a serial-numbered row the count field shows the number of serials, e.g.
                    // 4 scans show "4", and is empty when none are scanned.
                    if (lists != null && lists.size() > 0) {
                        int size1 = lists.size();
                        listItemView.numEditText.setText(size1 + "");
                    } else {
                        listItemView.numEditText.setText("");
                    }
                    // Tapping the row opens the editable serial list screen; its result comes back
                    // under EDIT_SN_RECODE for the row at mPos.
                    listItemView.item_rl.setClickable(true);
                    listItemView.item_rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPos = position;
                            Intent intent = new Intent(InventoryPartListActivity.this,StockInventoryPartSNActivity.class);
                            intent.putExtra("StockInventoryPart",(Serializable) listItems.get(position));
                            intent.putExtra("CanEdit",true);
                            intent.putExtra("inventoryId",inventoryId);
                            startActivityForResult(intent,EDIT_SN_RECODE);
                        }
                    });


                } else {
                    // Recycled views may come from serial rows, so the click and icon are reset
                    // here for non-serial rows.
                    listItemView.item_rl.setClickable(false);
                    listItemView.sn_iv.setVisibility(View.GONE);
                    // A missing count shows an empty field rather than zero.
                    String qtyCounting = listItems.get(position).getQtyCounting() != null ? Utils.getBigDecimalToString(listItems.get(position).getQtyCounting()) : null;
                    listItemView.numEditText.setText(qtyCounting);

                }
                String qty = listItems.get(position).getQtyCounting() != null ? Utils.getBigDecimalToString(listItems.get(position).getQtyStock()) : "";
                listItemView.stock.setText(qty);
                listItemView.partNameTextView.setText(listItems.get(position).getPartName());
                // Shown as model and part id joined by a slash, e.g. "M1/P7".
                listItemView.partNoTV.setText(listItems.get(position).getPnModel() + "/" + listItems.get(position).getPartRecId());
                listItemView.unitName_tv.setText(listItems.get(position).getUnitName());
                listItemView.remark_et.setText(listItems.get(position).getRemark());

                // Counts are stored only when the field loses focus, by tapping another field or
                // by clearFocus in request or temporary.
                listItemView.numEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            String str = ((EditText) v).getText().toString();
                            // Any text BigDecimal can parse is accepted, e.g. "12.5" or "-2".
                            if (!Utils.isEmpty(str) && isDecimal(str)) {
                                // An empty field, or text that is no decimal number such as ".",
                                // clears the count to null, so the row is left out of the final save.
                                listItems.get(position).setQtyCounting(new BigDecimal(str));
                                // Copies the count to every row whose part id plus unit id
                                // matches, e.g. "P7" and "U2" give the key "P7U2"; when listItems
                                // is stockInventories this includes the edited row itself.
                                for (int i = 0; i < size; i++) {
                                    if ((listItems.get(position).getPartRecId() + listItems.get(position).getUnitId()).equals(stockInventories.get(i).getPartRecId() + stockInventories.get(i).getUnitId())) {
                                        stockInventories.get(i).setQtyCounting(new BigDecimal(str));
                                        notifyDataSetChanged();
                                    }
                                }
                            } else {
                                listItems.get(position).setQtyCounting(null);

                            }
                        }
                    }
                });

                // Remarks follow the same rule as counts: written on focus loss and copied to all
                // rows with the same part and unit key.
                listItemView.remark_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            listItems.get(position).setRemark(((EditText) v).getText().toString());
                            for (int i = 0; i < size; i++) {
                                if ((listItems.get(position).getPartRecId() + listItems.get(position).getUnitId()).equals(stockInventories.get(i).getPartRecId() + stockInventories.get(i).getUnitId())) {
                                    stockInventories.get(i).setRemark(((EditText) v).getText().toString());
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });

                // Tapping the field takes focus explicitly so that leaving another field fires its
                // focus listener; returning false lets normal touch handling go on.
                listItemView.numEditText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.requestFocus();
                        return false;
                    }
                });
                listItemView.remark_et.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.requestFocus();
                        return false;
                    }
                });
            } else {
                // Read-only rows only display values; serial-numbered parts get an icon that opens
                // the serial list without edit rights and without expecting a result.
                listItemView.partNameTextView.setText(listItems.get(position).getPartName());
                listItemView.partNoTV.setText(listItems.get(position).getPnModel() + "/" + listItems.get(position).getPartRecId());
                listItemView.num_tv.setText(Utils.getBigDecimalToString(listItems.get(position).getQtyCounting()));
                listItemView.unitName_tv.setText(listItems.get(position).getUnitName());
                listItemView.remark_tv.setText(listItems.get(position).getRemark());
                if (!TextUtils.isEmpty(listItems.get(position).getEnableSn()) && listItems.get(position).getEnableSn().equals("Y")){
                    listItemView.sn_iv.setVisibility(View.VISIBLE);
                    listItemView.sn_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(InventoryPartListActivity.this,StockInventoryPartSNActivity.class);
                            intent.putExtra("StockInventoryPart",(Serializable) listItems.get(position));
                            intent.putExtra("inventoryId",inventoryId);
                            startActivity(intent);
                        }
                    });

                }else{
                    listItemView.sn_iv.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /**
         * View holder kept in each row's tag; editable rows fill numEditText, remark_et, stock_tv,
         * stock and item_rl, and read-only rows fill num_tv and remark_tv.
         */
        class ListItemView {
            TextView partNameTextView;
            EditText numEditText;
            TextView unitName_tv;
            EditText remark_et;
            TextView partNoTV;
            TextView num_tv;
            TextView remark_tv;
            TextView stock_tv;
            TextView stock;
            ImageView sn_iv;
            RelativeLayout item_rl;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from the difference screen reloads the first page, which replaces all rows.
        if (requestCode == DIFF_REQUEST && resultCode == 1) {
            progressUtils = new ProgressUtils(this);
            progressUtils.show();
            pageNo = 1;
            getItem();
        }else if (requestCode == 200 && -2 == resultCode) {// 扫描SN返回数据
            ArrayList<String> snList = data.getStringArrayListExtra("list");
            stockInventories.get(mPos).setSnList(snList);
            adapter.notifyDataSetChanged();
        }else if (requestCode == 200 && -3 == resultCode) {// 保存SN后重新打开扫描
            final ArrayList<String> snList = data.getStringArrayListExtra("list");
            stockInventories.get(mPos).setSnList(snList);
            adapter.notifyDataSetChanged();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), CaptureSteptActivity.class);
                    intent.putExtra("isScanSN", true);// 判断是否扫描SN
                    intent.putExtra("list", snList);
                    startActivityForResult(intent, 200);

                }
            }, 300);
        }else if (requestCode == EDIT_SN_RECODE && 1 == resultCode){
            ArrayList<String> snList = data.getStringArrayListExtra("list");
            stockInventories.get(mPos).setSnList(snList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void imgClick(int position) {
        Intent i = null;
        i = new Intent(getApplicationContext(), ShowImageActivity.class);
        i.putExtra("picpath", pathLists.get(position).get("url"));
        i.putExtra("type", pathLists.get(position).get("type"));
        i.putExtra("position", position);
        i.putExtra("pathLists", pathLists);
        startActivity(i);
    }

    /**
     * Uses BigDecimal parsing as the test, so the accepted forms match the constructor the focus
     * listener calls next; e.g. "3" passes and "abc" fails.
     */
    private static boolean isDecimal(String str) {
        try {
            new BigDecimal(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void deleteImgClick(int position) {

    }
}
