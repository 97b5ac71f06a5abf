/*
 * Lists stock inventory records by merging records stored in the local database with pages fetched
 * from the server list endpoint. request() builds the query from pageNo, warehouse, date range and
 * filter text. On page 1, onSuccess rebuilds the list with the local records first, filtered by
 * the text when there is any, and then appends the server rows. A server row is skipped when it
 * has status "10" and its id is also held locally. Refresh, load-more, the search button, the
 * keyboard action, clearing the filter and results from the query and add screens all reset or
 * advance pageNo before calling request(). isDownFresh gates pull-to-refresh, and count, the size
 * of the last page, decides whether more pages exist. Tapping a row routes by status, and the
 * delete button offers server or local deletion.
 */
package com.valtario.scm.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.adapter.ListItemClickHelp;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.view.XListViewRefresh;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.InventoryListAdapter;
import com.valtario.scm.bean.StockInventory;
import com.valtario.scm.bean.StockInventoryPart;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InventoryListActivity extends BaseActivity implements XListViewRefresh.IXListViewListener, ApiAsyncTask.ApiRequestListener, View.OnClickListener, ListItemClickHelp {
    private XListViewRefresh listview;
    private int pageNo = 1;
    private ArrayList<StockInventory> stockInventories = new ArrayList<StockInventory>();
    private InventoryListAdapter adapter;
    /**
     * Row count of the last server page. Anything below the page size of 20 means there is no
     * further page. It starts at 0, so load-more stays blocked until a full page has arrived.
     */
    private int count = 0;
    /**
     * True when a pull-to-refresh may start. Every reload path sets it false, and only the list
     * branch of onSuccess and onError set it back to true.
     */
    private boolean isDownFresh = true;
    private String startDate;
    private String endDate;
    private EditText filterCet;
    private String warehouseName;
    private String warehouseId;
    private static final int ADD_INVENTORY_REQUEST = 100;
    private static final int SEARCH_REQUEST = 200;
    /**
     * Position of the row whose server delete is pending. onSuccess removes that row when the
     * delete response reports success.
     */
    private int pos = -1;
    /**
     * Local records with their summed counted quantities, filled by getDBInventory and prepended
     * to page 1.
     */
    private ArrayList<StockInventory> dbstockInventories = new ArrayList<>();
    /**
     * Local records keyed by id. It is used to drop server rows that duplicate a local record in
     * status "10".
     */
    private HashMap<String, StockInventory> stockInventoryHashMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_delivery_activity);
        initView();
        setLisener();
    }

    private void initView() {
        startDate = "";
        endDate = "";
        warehouseId = "";
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.inventory));
        filterCet = (EditText) findViewById(R.id.filter_cet);
        filterCet.setHint(R.string.inventory_query_con);
        findViewById(R.id.search_btn).setOnClickListener(this);
        ImageView rightBtn = (ImageView) findViewById(R.id.right);
        rightBtn.setImageResource(R.drawable.filter_btn_sel);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
        // The local table may not exist yet. In that case the local list stays empty and only
        // server rows appear.
        if (DatabaseManager.getInstance().tableIsExist("inventory_tab")) {
            getDBInventory();
        }
        listview = (XListViewRefresh) findViewById(R.id.order_lv);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        adapter = new InventoryListAdapter(this, stockInventories, width, this);
        listview.setAdapter(adapter);
        // The footer stays hidden until showPage learns whether the first page was full.
        findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        request();
    }

    private void setLisener() {
        filterCet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only clearing the text triggers a reload. Typing does not, so a new query needs
                // the search button or a keyboard action.
                if (Utils.isEmpty(editable.toString())) {
                    isDownFresh = false;
                    pageNo = 1;
                    if (progressUtils == null)
                        progressUtils = new ProgressUtils(InventoryListActivity.this);
                    progressUtils.show();
                    request();
                }
            }
        });
        filterCet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search and done actions are consumed by returning true. The reload runs 1000
                // ms later on the main thread with the same page-1 reset as the search button.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isDownFresh = false;
                            pageNo = 1;
                            if (progressUtils == null)
                                progressUtils = new ProgressUtils(InventoryListActivity.this);
                            progressUtils.show();
                            request();
                        }
                    }, 1000);
                    return true;
                }
                return false;
            }
        });
    }

    private void request() {
        StringBuffer sb = new StringBuffer(8);
        // The page size of 20 here must match the threshold of 20 in onLoadMore and showPage. For
        // example, with pageNo 2 and no filters the query is
        // "?rows=20&page=2&warehouseId=&startDate=&endDate=&query=". Only the filter text is
        // URI-encoded.
        sb.append("?rows=20&page=").append(pageNo);
        sb.append("&warehouseId=").append(warehouseId);
        sb.append("&startDate=").append(startDate);
        sb.append("&endDate=").append(endDate);
        sb.append("&query=").append(Uri.encode(filterCet.getText().toString()));
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/stockInventory/list", sb.toString());
    }

    @Override
    public void onRefresh() {
        // A refresh is ignored while a reload started elsewhere has not yet answered, which
        // prevents overlapping page-1 requests.
        if (!isDownFresh)
            return;
        isDownFresh = false;
        findViewById(R.id.info).setVisibility(View.GONE);
        pageNo = 1;
        request();
        // The refresh indicator stops as soon as the request is sent, not when the response
        // arrives.
        listview.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // A short last page ends paging. For example, pages of 20, 20 and 7 allow two load-more
        // calls, and the third page sets count to 7, which blocks further calls.
        if (count < 20)
            return;
        pageNo++;
        request();
        listview.stopLoadMore();
    }

    @Override
    public void onSuccess(String url, Object object) throws JSONException {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        try {
            if ("/eidpws/scm/stockInventory/list".equals(url)) {
                isDownFresh = true;
                // The response body is parsed into StockInventory beans, and its size becomes
                // count for the paging decisions.
                ArrayList<StockInventory> stockInventorys = (ArrayList<StockInventory>) FastJsonUtils.getBeanList(object.toString(), StockInventory.class);
                count = stockInventorys.size();
                // With no server rows on page 1, only local records are shown. A record matches
                // the trimmed filter when its id or warehouse name contains it as a case-sensitive
                // substring; for example, "A1" matches id "XA12".
                if (pageNo == 1 && count == 0) {
                    stockInventories.clear();
                    if (TextUtils.isEmpty(filterCet.getText().toString())) {
                        stockInventories.addAll(dbstockInventories);
                    } else {
                        for (StockInventory stockInventory : dbstockInventories) {
                            if (stockInventory.getId().contains(filterCet.getText().toString().trim())
                                    || stockInventory.getWarehouseName().contains(filterCet.getText().toString().trim()))
                                stockInventories.add(stockInventory);
                        }
                    }
                    if (stockInventories.size() == 0) {
                        findViewById(R.id.info).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.info).setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                } else if (count == 0) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.no_data), true);
                } else {
                    findViewById(R.id.info).setVisibility(View.GONE);
                    // Page 1 with data rebuilds the list with local records first. Later pages
                    // skip this block and only append.
                    if (pageNo == 1) {
                        stockInventories.clear();
                        if (TextUtils.isEmpty(filterCet.getText().toString())) {
                            stockInventories.addAll(dbstockInventories);
                        } else {
                            for (StockInventory stockInventory : dbstockInventories) {
                                if (stockInventory.getId().contains(filterCet.getText().toString().trim())
                                        || stockInventory.getWarehouseName().contains(filterCet.getText().toString().trim()))
                                    stockInventories.add(stockInventory);
                            }
                        }
                    }
                    ArrayList<StockInventory> tempStockInventories = new ArrayList<>();
                    for (StockInventory stockInventory : stockInventorys) {
                        // A server row in status "10" is replaced by the local record with the
                        // same id. Rows in any other status are appended even when the id is also
                        // held locally.
                        if (stockInventoryHashMap.containsKey(stockInventory.getId())
                                && "10".equals(stockInventory.getStatusId()))
                            continue;
                        tempStockInventories.add(stockInventory);
                    }
                    stockInventories.addAll(tempStockInventories);
                    adapter.notifyDataSetChanged();
                }
                showPage();
            } else {
                // Any other URL here is the server-delete response, a JSON object with msg and
                // status. A true status removes the row at pos.
                JSONObject json = new JSONObject(object.toString());
                Utils.makeEventToast(getApplicationContext(), json.getString("msg"), false);
                if (json.getBoolean("status")) {
                    stockInventories.remove(pos);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!isFinishing()) {
                DialogFactory.errDailogShow(this, e.toString()).show();
            }
        }

    }

    /**
     * The footer appears only after a full page of 20, which is the same rule onLoadMore uses to
     * allow another page.
     */
    private void showPage() {
        listview.stopRefresh();
        if (count < 20) {
            findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
        } else {
            findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onError(String url, int statusCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Clearing the flag here re-enables pull-to-refresh after a failed request of any kind.
        isDownFresh = true;
        listview.stopLoadMore();
        // A failed load-more gives its page back, so the next pull-up asks for it again.
        if (pageNo > 1 && "/eidpws/scm/stockInventory/list".equals(url)) {
            pageNo--;
        }
        if (!isFinishing()) {
            DialogFactory.errDailogShow(this, error).show();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.right1:
                intent = new Intent(getApplicationContext(), AddInventoryActivity.class);
                startActivityForResult(intent, ADD_INVENTORY_REQUEST);
                break;
            // Same page-1 reload as the keyboard action, but without the 1000 ms delay.
            case R.id.search_btn:
                isDownFresh = false;
                pageNo = 1;
                if (progressUtils == null)
                    progressUtils = new ProgressUtils(this);
                progressUtils.show();
                request();
                break;
            case R.id.right:
                // The current filters are passed along so the query screen can show them. Its
                // answer returns through onActivityResult under SEARCH_REQUEST.
                intent = new Intent(getApplicationContext(), InventoryQueryActivity.class);
                intent.putExtra("startDate", startDate);
                intent.putExtra("warehouseId", warehouseId);
                intent.putExtra("endDate", endDate);
                intent.putExtra("warehouseName", warehouseName);
                startActivityForResult(intent, SEARCH_REQUEST);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The query result is applied only when the screen returned data. The returned values
        // replace all four filters before a page-1 request is sent.
        if (data != null) {
            if (requestCode == SEARCH_REQUEST) {
                isDownFresh = false;
                warehouseName = data.getStringExtra("warehouseName");
                warehouseId = data.getStringExtra("warehouseId");
                startDate = data.getStringExtra("startDate");
                endDate = data.getStringExtra("endDate");
                pageNo = 1;
                progressUtils.show();
                request();
            }
        }
        // ADD_INVENTORY_REQUEST is also used when rows are opened for editing, so returning from
        // the editor with any result other than cancel reloads the local data and clears the
        // filter before requesting page 1.
        if (requestCode == ADD_INVENTORY_REQUEST && resultCode != RESULT_CANCELED) {
            isDownFresh = false;
            pageNo = 1;
            getDBInventory();
            progressUtils = new ProgressUtils(this);
            progressUtils.show();
            filterCet.setText("");
            request();
        }
    }

    /*
         * 获取几盘的盘点项列表 相加
         * */
    private void getDBInventory() {
        // Computes a counted total for each local record. For a serial-enabled record, each
        // serial-enabled part that is not marked no-diff adds the size of its serial list; every
        // other part adds qtyCounting when that is non-null. For example, a part with 3 serials
        // plus a non-serial part counting 5 gives 8.
        dbstockInventories = DatabaseManager.getInstance().getInventoryByLoginEmp();
        BigDecimal b = BigDecimal.ZERO;
        for (StockInventory stockInventory : dbstockInventories) {
            ArrayList<StockInventoryPart> stockInventoryParts = DatabaseManager.getInstance().getInventoryById(new String[]{stockInventory.getId()});
            BigDecimal sum = BigDecimal.ZERO;
            for (StockInventoryPart stockInventoryPart : stockInventoryParts) {
                if (stockInventory.getEnableSn().equals("Y") && !stockInventoryPart.isNoDiff()
                        && stockInventoryPart.getEnableSn().equals("Y")) {
                    ArrayList<String> snList = (ArrayList<String>) stockInventoryPart.getSnList();
                    if (snList != null && snList.size() > 0) {
                        sum = sum.add(BigDecimal.valueOf(snList.size()));
                    }
                } else {
                    if (stockInventoryPart.getQtyCounting() != null)
                        sum = sum.add(stockInventoryPart.getQtyCounting());
                }
            }
            stockInventory.setQtyCountingSum(sum);
        }
        if (dbstockInventories == null) {
            dbstockInventories = new ArrayList<>();
        } else {
            // The id map is rebuilt from the freshly loaded list, so duplicate filtering always
            // uses the current local data.
            stockInventoryHashMap.clear();
            for (StockInventory stockInventory : dbstockInventories) {
                stockInventoryHashMap.put(stockInventory.getId(), stockInventory);
            }
        }
    }

    @Override
    public void onClick(int pos, int id) {
    }

    @Override
    public void onClick(View v, View parentV, final int position, int values) {
        // Only button1 starts a delete. The position is saved because the server-delete response
        // arrives later in onSuccess.
        if (values == R.id.button1) {
            pos = position;
            showDeletDialog(position, stockInventories.get(position));
        }
    }

    private void showDeletDialog(final int position, final StockInventory stockInventory) {
        // Blind records offer a server delete on the positive button and a local delete on the
        // negative one. Other records offer only a local delete or cancel.
        if (stockInventory.isBlind()) {
            new PromptDialog.Builder(this)
                    .setTitle(getString(R.string.prompt))
                    .setMessage(getString(R.string.sure_to_delete_service))
                    .setPositiveButton(getString(R.string.ok_btn),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    progressUtils = new ProgressUtils(InventoryListActivity.this);
                                    progressUtils.show();
                                    // The request path is the base path plus the id plus
                                    // "/delete", and the response is handled in the non-list
                                    // branch of onSuccess.
                                    MarketAPI.getRequest(getApplicationContext(), InventoryListActivity.this, "/eidpws/scm/stockInventory/", stockInventory.getId() + "/delete");
                                }
                            })
                    .setNegativeButton(getString(R.string.local_delete),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    DatabaseManager.getInstance().deleteInventoryData(stockInventory.getId());
                                    // The local delete removes the row right away, then reloads
                                    // the local data and requests the server list again from page 1.
                                    stockInventories.remove(position);
                                    adapter.notifyDataSetChanged();
                                    pageNo = 1;
                                    if (DatabaseManager.getInstance().tableIsExist("inventory_tab")) {
                                        getDBInventory();
                                    }
                                    request();
                                }

                            }).create().show();
        } else {
            new PromptDialog.Builder(this)
                    .setTitle(getString(R.string.prompt))
                    .setMessage(getString(R.string.sure_to_delete))
                    .setPositiveButton(getString(R.string.local_delete),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    DatabaseManager.getInstance().deleteInventoryData(stockInventory.getId());
                                    // Same local delete and reload as the blind case.
                                    stockInventories.remove(position);
                                    adapter.notifyDataSetChanged();
                                    pageNo = 1;
                                    if (DatabaseManager.getInstance().tableIsExist("inventory_tab")) {
                                        getDBInventory();
                                    }
                                    request();
                                }

                            })
                    .setNegativeButton(getString(R.string.cancel_btn),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }

                            }).create().show();
        }
    }

    @Override
    public void onClick(View v, int position) {
        final StockInventory stockInventory = stockInventories.get(position);
        // Statuses "10" and "12" open the editor directly with isTS false. A status name equal to
        // the temporary_storage string first asks for confirmation and then opens the editor with
        // isTS true. Every other record opens the part list, passing its id and status.
        if ("10".equals(stockInventory.getStatusId()) || "12".equals(stockInventory.getStatusId())) {
            Intent intent = new Intent(getApplicationContext(), SaveInventoryPartActivity.class);
            intent.putExtra("stockInventory", stockInventory);
            intent.putExtra("isTS", false);
            startActivityForResult(intent, ADD_INVENTORY_REQUEST);
        } else if (getString(R.string.temporary_storage).equals(stockInventory.getStatusName())) {
            new PromptDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.prompt))
                    .setMessage("本单是APP备份副本,以防止主盘点单丢失.您确定要使用副本?")
                    .setPositiveButton("确定",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(getApplicationContext(), SaveInventoryPartActivity.class);
                                    intent.putExtra("stockInventory", stockInventory);
                                    intent.putExtra("isTS", true);
                                    startActivityForResult(intent, ADD_INVENTORY_REQUEST);
                                }
                            })
                    .setNegativeButton("取消",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();

        } else {
            Intent intent = new Intent(getApplicationContext(), InventoryPartListActivity.class);
            intent.putExtra("inventoryId", stockInventory.getId());
            intent.putExtra("statusId", stockInventory.getStatusId());
            startActivity(intent);
        }
    }
}
