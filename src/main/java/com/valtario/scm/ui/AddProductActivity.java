/*
 * Hosts two fragment panes for building a list of sales order parts: a product catalog on the left
 * and the currently selected parts on the right. Intent extras are copied into fields once in
 * onCreate, then forwarded to the fragments and to every AddGoodsActivity or UpdateGoodsActivity
 * launch. Each returning screen is handled in onActivityResult, which edits the shared
 * salesOrderParts list, rebuilds the right-hand fragment from it, refreshes the count on the
 * catalog's selected-products button and updates ProductAdapter.isSelected. A scanned barcode is
 * looked up in the local database first; if nothing is found, the server is asked, and a hit is
 * cached locally before the add screen opens. The finished list goes back to the caller under
 * result code 100.
 */
package com.valtario.scm.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.valtario.common.db.DatabaseManager;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.ProductAdapter;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.SalesOrderPart;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 选择产品
 */
public class AddProductActivity extends BaseActivity implements AllProductFragment.IOnProductSelectedListener, ProductListFragment.IOnSaveProductsListener, ApiAsyncTask.ApiRequestListener {
    /**
     * Left pane; onActivityResult reads its parentView and adapter directly, so it must exist
     * before any result arrives.
     */
    private AllProductFragment allProductFragment;
    /**
     * Right pane; it stays null while nothing is selected, and showSeletedProduct and next use
     * that null as their "no products" check.
     */
    private ProductListFragment productListFragment;

    private FragmentManager fragmentManager;
    FragmentTransaction transaction;

    /**
     * Must be non-null before scanning is allowed; see scanProduct.
     */
    private String customerId;
    private String warehouseTypeId;
    private String warehouseId;
    static final int UPDATEGOODS_REQUESTCODE = 300;
    static final int ADDGOODS_REQUESTCODE = 100;
    static final int SCANGOODS_REQUESTCODE = 200;
    /**
     * The selection this screen builds up; it is null when the caller passed none and is created
     * on the first add.
     */
    private ArrayList<SalesOrderPart> salesOrderParts;
    /**
     * When true, the catalog is told not to show stock (showStock is its negation).
     */
    private Boolean isRefund = false;
    private String orderDate;

    /**
     * Normalised to "" in onCreate so it is never null when forwarded.
     */
    private String activity = "";
    /**
     * Request codes 100, 120 and 200 all stay below UPDATEGOODS_REQUESTCODE, so the range test
     * used for updates does not swallow them.
     */
    private static final int GOODSPACK_REQUESTCODE = 120;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addproduct);
        customerId = getIntent().getStringExtra("customerId");
        warehouseTypeId = getIntent().getStringExtra("warehouseTypeId");
        isRefund = getIntent().getBooleanExtra("isRefund", false);
        warehouseId = getIntent().getStringExtra("warehouseId");
        type = getIntent().getStringExtra("type");
        orderDate = getIntent().getStringExtra("orderDate");
        // A missing order date falls back to today, so the fragments and the add screens always
        // receive a date.
        if (orderDate == null){
            orderDate = Utils.getCurrentDate();
        }
        activity = getIntent().getStringExtra("from_activity");
        if(TextUtils.isEmpty(activity)) {
            activity = "";
        }
        salesOrderParts = (ArrayList<SalesOrderPart>) getIntent().getSerializableExtra("salesOrderParts");
        fragmentManager = getFragmentManager();
        // With no incoming selection, only the catalog is added. Otherwise the same bundle, which
        // includes the existing parts, is also given to a ProductListFragment placed in the right
        // container.
        if (salesOrderParts == null || salesOrderParts.size() < 1) {
            transaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putBoolean("addGoodsPack", getIntent().getBooleanExtra("addGoodsPack", false));
            bundle.putString("warehouseId", warehouseId);
            bundle.putString("customerId", customerId);
            bundle.putString("orderDate", orderDate);
            bundle.putBoolean("showStock", !isRefund);
            bundle.putString("type", type);
            bundle.putBoolean("allowLimit", true);
            allProductFragment = new AllProductFragment();
            allProductFragment.setArguments(bundle);
            transaction.add(R.id.left_fragment, allProductFragment);
            transaction.commit();
        } else {
            transaction = fragmentManager.beginTransaction();
            Bundle bundle=new Bundle();
            bundle.putSerializable("salesOrderParts", salesOrderParts);
            bundle.putBoolean("addGoodsPack", getIntent().getBooleanExtra("addGoodsPack", false));
            bundle.putString("warehouseId", warehouseId);
            bundle.putString("customerId", customerId);
            bundle.putString("orderDate", orderDate);
            bundle.putString("type", type);
            bundle.putBoolean("showStock", !isRefund);
            bundle.putBoolean("allowLimit", true);
            allProductFragment = new AllProductFragment();
            transaction.add(R.id.left_fragment, allProductFragment);
            // Arguments are attached before commit, so the fragment has them when it is created.
            allProductFragment.setArguments(bundle);

            productListFragment = new ProductListFragment();
            productListFragment.setArguments(bundle);
            transaction.replace(R.id.right_fragment, productListFragment);
            transaction.commit();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public void onSelected(GoodsUnitModel gUModel, boolean allowLimit) {
        // Opens the add screen with this order's context. Its result comes back as
        // ADDGOODS_REQUESTCODE and appends one new part.
        Intent intent = new Intent(getApplicationContext(),
                AddGoodsActivity.class);
        intent.putExtra("goods", gUModel);
        intent.putExtra("customerId", customerId);
        intent.putExtra("warehouseId", warehouseId);
        intent.putExtra("warehouseTypeId", warehouseTypeId);
        intent.putExtra("orderDate", orderDate);
        intent.putExtra("empId", getIntent().getStringExtra("empId"));
        intent.putExtra("isRefund", isRefund);
        intent.putExtra("from_activity", activity);
        intent.putExtra("type", type);
        startActivityForResult(intent, ADDGOODS_REQUESTCODE);
    }
    @Override
    public void updateItem(GoodsUnitModel gUModel, boolean allowLimit) {
        // Launches exactly the same screen and request code as onSelected, so the returned part is
        // appended rather than replacing an existing entry.
        Intent intent = new Intent(getApplicationContext(),
                AddGoodsActivity.class);
        intent.putExtra("goods", gUModel);
        intent.putExtra("customerId", customerId);
        intent.putExtra("warehouseId", warehouseId);
        intent.putExtra("warehouseTypeId", warehouseTypeId);
        intent.putExtra("orderDate", orderDate);
        intent.putExtra("empId", getIntent().getStringExtra("empId"));
        intent.putExtra("isRefund", isRefund);
        intent.putExtra("from_activity", activity);
        intent.putExtra("type", type);
        startActivityForResult(intent, ADDGOODS_REQUESTCODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that comes back without an Intent is ignored, whatever the request code.
        if (data == null) {
            return;
        }

        // Category picker result: the chosen id becomes the catalog filter, filterData("") re-runs
        // the list with it, and the title is changed only when one is supplied.
        if(requestCode == AllProductFragment.PRODUCTTYPE_REQUESTCODE) {
            Bundle bundle = data.getExtras();
            allProductFragment.goodsTypeId = bundle.getString("id");
            allProductFragment.filterData("");
            if (!TextUtils.isEmpty(bundle.getString("title"))) {
                allProductFragment.mTitle.setText(bundle.getString("title"));
            }

        } else if (requestCode == ADDGOODS_REQUESTCODE) {//添加商品
            // The part built on the add screen is appended to the end of the list.
            SalesOrderPart part = (SalesOrderPart) data.getSerializableExtra("salesOrderPart");
            if (salesOrderParts == null) {
                salesOrderParts = new ArrayList<SalesOrderPart>();
            }
            salesOrderParts.add(part);
            int count = salesOrderParts.size();
            if (salesOrderParts != null && count >= 1) {
                // Relabels the button with the new size in red, for example three parts shows the
                // label followed by (3).
                Button button = (Button) allProductFragment.parentView.findViewById(R.id.selected_product_btn);
                button.setText(Html.fromHtml(getString(R.string.choosed_products) + "(" + "<font color='red' size='18'>" + salesOrderParts.size() + "</font>)"));
            }
            // A new ProductListFragment is created from the whole list on every change rather than
            // the existing one being updated.
            productListFragment = new ProductListFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("salesOrderParts", salesOrderParts);
            bundle.putString("from_activity", activity);
            productListFragment.setArguments(bundle);
            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.right_fragment, productListFragment);
            transaction.commit();
            // The key is partRecId and unitId joined by "_", for example "12_3". It flags that
            // pair as selected in the catalog adapter's shared map before the list is redrawn.
            String key = part.getPartRecId() + "_" + part.getUnitId();
            ProductAdapter.isSelected.put(key, true);
            allProductFragment.adapter.updateListView();
        } else if (requestCode == SCANGOODS_REQUESTCODE && -2 == resultCode) { //扫描返回
            String barCode = data.getStringExtra("result");
            String[] params = {barCode};
            GoodsUnitModel gUModel = DatabaseManager.getInstance().getGoodsByBarCode(params);
            if (gUModel != null) {
                Intent intent = new Intent(getApplicationContext(),
                        AddGoodsActivity.class);
                intent.putExtra("goods", gUModel);
                intent.putExtra("customerId", customerId);
                intent.putExtra("warehouseId", warehouseId);
                intent.putExtra("warehouseTypeId", warehouseTypeId);
                intent.putExtra("empId", getIntent().getStringExtra("empId"));
                intent.putExtra("isRefund", isRefund);
                intent.putExtra("orderDate", orderDate);
                intent.putExtra("from_activity", activity);
                intent.putExtra("type", type);
                startActivityForResult(intent, ADDGOODS_REQUESTCODE);
            } else {
                progressUtils.show();
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/findGoodsByBarcode", "?barcode=" + barCode);
            }
        } else if (requestCode >= UPDATEGOODS_REQUESTCODE) {//修改商品
            SalesOrderPart part = (SalesOrderPart) data.getSerializableExtra("salesOrderPart");
            if ("update".equals(data.getStringExtra("type"))) {
                salesOrderParts.set(requestCode - UPDATEGOODS_REQUESTCODE, part);
            } else {
                salesOrderParts.remove(requestCode - UPDATEGOODS_REQUESTCODE);
                String key = part.getPartRecId() + "_" + part.getUnitId();
                ProductAdapter.isSelected.put(key, false);
                allProductFragment.adapter.updateListView();
            }
            int count = salesOrderParts.size();
            if (salesOrderParts != null && count >= 0) {
                Button button = (Button) allProductFragment.parentView.findViewById(R.id.selected_product_btn);
                button.setText(Html.fromHtml(getString(R.string.choosed_products) + "(" + "<font color='red' size='18'>" + salesOrderParts.size() + "</font>)"));
            }
            // Once the last part is removed, the right fragment is dropped and nulled and the
            // catalog is shown again. Later calls to showSeletedProduct or next then show the
            // empty-selection toast.
            if (salesOrderParts == null || salesOrderParts.size() < 1) {
                transaction = fragmentManager.beginTransaction();
                transaction.remove(productListFragment);
                transaction.commit();
                productListFragment = null;
                showAllProduct();
            } else {
                productListFragment = new ProductListFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("salesOrderParts", salesOrderParts);
                bundle.putString("from_activity", activity);
                productListFragment.setArguments(bundle);
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.right_fragment, productListFragment);
                transaction.commit();
            }
        } else if (requestCode == GOODSPACK_REQUESTCODE && resultCode == 1 && data != null) {//添加商品组
            // Goods-pack result, accepted only with result code 1. All returned parts are appended
            // in the order given before the right pane is rebuilt.
            ArrayList<SalesOrderPart> parts = (ArrayList<SalesOrderPart>) data.getSerializableExtra("salesOrderParts");
            if (salesOrderParts == null) {
                salesOrderParts = new ArrayList<>();
            }
            salesOrderParts.addAll(parts);
            int count = salesOrderParts.size();
            if (salesOrderParts != null && count >= 1) {
                Button button = (Button) allProductFragment.parentView.findViewById(R.id.selected_product_btn);
                button.setText(Html.fromHtml(getString(R.string.choosed_products) + "(" + "<font color='red' size='18'>" + salesOrderParts.size() + "</font>)"));
            }

            productListFragment = new ProductListFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("salesOrderParts", salesOrderParts);
            bundle.putString("from_activity", activity);
            productListFragment.setArguments(bundle);
            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.right_fragment, productListFragment);
            transaction.commit();
            allProductFragment.adapter.updateListView();
        }
    }


    /* (non-Javadoc)
     * Interface IOnSaveProductsListener
     * @see com.valtario.scm.ui.ProductListFragment.IOnSaveProductsListener#SaveProducts(java.util.ArrayList)
     */
    @Override
    public void SaveProducts(ArrayList<SalesOrderPart> parts) {
        // Returns the fragment's list with result code 100, the same code that next uses.
        Intent intent = new Intent();
        intent.putExtra("salesOrderParts", parts);
        setResult(100, intent);
        finish();
    }


    /* (non-Javadoc)
     * Interface IOnProductSelectedListener
     * @see com.valtario.scm.ui.AllProductFragment.IOnProductSelectedListener#finishAllProduct()
     */
    @Override
    public void finishAllProduct() {
        this.finish();
    }

    //修改商品
    @Override
    public void UpdateProduct(int position) {
        // Sends the row's current part. The request code UPDATEGOODS_REQUESTCODE + position lets
        // onActivityResult find the row again without storing it.
        Intent intent = new Intent(getApplicationContext(), UpdateGoodsActivity.class);
        intent.putExtra("customerId", customerId);
        intent.putExtra("warehouseTypeId", warehouseTypeId);
        intent.putExtra("warehouseId", warehouseId);
        intent.putExtra("isRefund", isRefund);
        SalesOrderPart part = salesOrderParts.get(position);
        intent.putExtra("salesOrderPart", part);
        intent.putExtra("orderDate", orderDate);
        intent.putExtra("from_activity", activity);
        intent.putExtra("type", type);
        startActivityForResult(intent, UPDATEGOODS_REQUESTCODE + position);
    }

    @Override
    public void scanProduct() {
        // Scanning is refused until a customer is set.
        if (customerId == null) {
            Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.customer_name_empty), false);
            return;
        }
        Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
        startActivityForResult(intent, SCANGOODS_REQUESTCODE);
    }

    /**
     * 扫描商品服务器端请求
     */
    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
        // Parses the server's single-item response. A hit is stored in the local database so the
        // next scan of the same barcode is answered locally, and then the add screen opens as for
        // a local match.
        GoodsUnitModel goodsUnitModel = FastJsonUtils.getSingleBean(result.toString(), GoodsUnitModel.class);
        if (goodsUnitModel != null) {
            DatabaseManager.getInstance().insertGoods(goodsUnitModel);

            Intent intent = new Intent(getApplicationContext(), AddGoodsActivity.class);
            intent.putExtra("empId", getIntent().getStringExtra("empId"));
            intent.putExtra("goods", goodsUnitModel);
            intent.putExtra("customerId", customerId);
            intent.putExtra("warehouseId", warehouseId);
            intent.putExtra("warehouseTypeId", warehouseTypeId);
            intent.putExtra("isRefund", isRefund);
            intent.putExtra("orderDate", orderDate);
            intent.putExtra("type", type);
            intent.putExtra("from_activity", activity);
            startActivityForResult(intent, ADDGOODS_REQUESTCODE);
        } else {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.no_product), false);
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        // Shows the server's message, or the generic no-product text when the message is empty.
        progressUtils.cancel();
        Utils.makeEventToast(getApplicationContext(), TextUtils.isEmpty(error) ? getString(R.string.no_product) : error, false);
    }

    /**
     * 显示全部商品
     */
    @Override
    public void showAllProduct() {
        // Switches the visible pane by hiding one container and showing the other; the fragments
        // stay in place.
        findViewById(R.id.right_fragment).setVisibility(View.GONE);
        findViewById(R.id.left_fragment).setVisibility(View.VISIBLE);
    }

    /**
     * 显示已选商品
     */
    @Override
    public void showSeletedProduct() {
        // The selected pane is shown only if a ProductListFragment exists, which is the case only
        // when there is at least one part.
        if (productListFragment != null) {
            findViewById(R.id.right_fragment).setVisibility(View.VISIBLE);
            findViewById(R.id.left_fragment).setVisibility(View.GONE);
        } else {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.product_notNUll), false);
        }
    }

    /**
     * 下一步
     */
    @Override
    public void next() {
        // Uses the absence of the right fragment as the test for an empty selection. Otherwise the
        // activity's own list is returned with code 100.
        if(productListFragment == null){
            Utils.makeEventToast(getApplicationContext(), getString(R.string.product_notNUll), false);
            return ;
        }
        Intent intent = new Intent();
        intent.putExtra("salesOrderParts", salesOrderParts);
        setResult(100, intent);
        finish();
    }

}
