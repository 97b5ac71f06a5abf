/*
 * Downloads the base data a session needs and stores each set through DatabaseManager: customers,
 * allow-limit records, regions, goods types, goods, warehouses, vendors, optionally prices,
 * organizations and serial rules. onStart sends three independent requests: customers,
 * allow-limits and serial rules. Each response arrives in onSuccess, which dispatches on the
 * request path and, for some paths, sends the next request. Incremental requests carry the last
 * sync time of their table, and any request error stops the service.
 */
package com.valtario.common.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.valtario.common.bean.AllowLimitSales;
import com.valtario.common.bean.Customer;
import com.valtario.common.bean.CustomerPrice;
import com.valtario.common.bean.GoodsType;
import com.valtario.common.bean.Organization;
import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.bean.Vendor;
import com.valtario.common.db.DatabaseHelper;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.bean.GoodsUnitModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataLoadService extends IntentService implements ApiAsyncTask.ApiRequestListener {
    static final String TAG = "DataLoadService";

    /**
     * Assigned in onStart before the first request is sent, which the vendor and serial-rule
     * branches of onSuccess depend on.
     */
    SharedPreferences sp;

    public DataLoadService() {
        super("DataLoadService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    @Deprecated
    public void onStart(final Intent intent, int startId) {
        super.onStart(intent, startId);
        sp = getSharedPreferences("passwordFile",Context.MODE_MULTI_PROCESS);
        Log.i(TAG, "onStart");
        synCustomer();
        // Sent without waiting for the customer chain, so its response is handled independently of
        // how far that chain has got.
        synSn();
    }

    public void synCustomer() {
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/customer/find", "?lastSyncTimestamp=" + Utils.getlastSyncTime("customer_tab"));
        // The allow-limit step ends here: its branch in onSuccess stores the result and sends no
        // further request.
        MarketAPI.getRequest(getApplicationContext(),this,"/eidpws/base/customer/findAllowLimit","?customerId=");
    }
    public void synArea() {
        // Called only from the customer branch of onSuccess, so regions are requested after
        // customers have been stored.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/regionArea/find", "?lastSyncTimestamp=" + Utils.getlastSyncTime("RegionArea_tab"));
    }

    public void synPrice() {
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/priceList/findAll");
    }

    public void synGoods() {
        // Both requests go out together; only the goods response continues the chain to
        // warehouses, while the goods-type response just stores its list.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/goodsType/find", "?lastSyncTimestamp=" + Utils.getlastSyncTime("goodsType_tab"));
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/goods/findAllGoods", "?lastSyncTimestamp=" + Utils.getlastSyncTime("goods_tab"));
    }

    private void synOrg() {
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/organization/find", "?lastSyncTimestamp=" + Utils.getlastSyncTime("org_tab"));
    }

    private void synSn() {
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/serialRule/find");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public void onSuccess(String url, final Object obj) throws JSONException, Exception {
        // Any exception (bad JSON, a missing key, a database error) is logged. The chain ends
        // at that step and the service is not stopped.
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
            DatabaseManager.initializeInstance(databaseHelper, getApplicationContext());
            // Full chain when tenant_udf5 is Y: customer/find, regionArea, goodsType and
            // findAllGoods, warehouse, vendor, priceList, organization. With any other value,
            // vendor leads straight to organization. Paths with no branch here are ignored.
            if ("/eidpws/base/customer/find".equals(url)) {
                JSONObject jo = new JSONObject(obj.toString());
                List<Customer> customers = FastJsonUtils.getBeanList(jo.getString("data"), Customer.class);
                DatabaseManager.getInstance().insertAllCustomer((ArrayList<Customer>) customers, jo.getLong("timestamp"));
                synArea();
            }else if("/eidpws/base/customer/findAllowLimit".equals(url)){
                List<AllowLimitSales> allowLimitSales=FastJsonUtils.getBeanList(obj.toString(),AllowLimitSales.class);
                DatabaseManager.getInstance().insertCustomerAllowLimit((ArrayList<AllowLimitSales>) allowLimitSales);
            }else if ("/eidpws/base/warehouse/findAll".equals(url)) {
                JSONObject jo = new JSONObject(obj.toString());
                List<SimpleWarehouse> wareHouses = FastJsonUtils.getBeanList(jo.getString("data"), SimpleWarehouse.class);
                DatabaseManager.getInstance().insertWarehouse((ArrayList<SimpleWarehouse>) wareHouses, jo.getLong("timestamp"));
                MarketAPI.getRequest(getApplicationContext(),this,"/eidpws/base/vendor/find","?lastSyncTimestamp=" + Utils.getlastSyncTime("vendor_tab"));
            } else if ("/eidpws/base/goods/findAllGoods".equals(url)) {
                JSONObject jo = new JSONObject(obj.toString());
                List<GoodsUnitModel> goods = FastJsonUtils.getBeanList(jo.getString("data"), GoodsUnitModel.class);
                DatabaseManager.getInstance().insertGoods((ArrayList<GoodsUnitModel>) goods, jo.getLong("timestamp"));
                MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/warehouse/findAll", "?lastSyncTimestamp=" + Utils.getlastSyncTime("warehouse_tab"));
            } else if ("/eidpws/base/goodsType/find".equals(url)) {
                JSONObject jo = new JSONObject(obj.toString());
                List<GoodsType> goodsTypes = FastJsonUtils.getBeanList(jo.getString("data"), GoodsType.class);
                DatabaseManager.getInstance().insertGoodsType((ArrayList<GoodsType>) goodsTypes, jo.getLong("timestamp"));
            } else if ("/eidpws/base/regionArea/find".equals(url)) {
                JSONObject jo = new JSONObject(obj.toString());
                // Region data is not parsed into beans: the raw data string goes to createTab with
                // the table name and a CREATE TABLE IF NOT EXISTS statement, so repeated syncs do
                // not fail on an existing table.
                DatabaseManager.getInstance().createTab(jo.getString("data"), "RegionArea_tab", "CREATE TABLE IF NOT EXISTS RegionArea_tab (jsonData TEXT,loginEmpId TEXT,sysTime TEXT)");
                synGoods();
            } else if ("/eidpws/base/priceList/findAll".equals(url)) {
                CustomerPrice customerPrice = FastJsonUtils.getSingleBean(obj.toString(), CustomerPrice.class);
                DatabaseManager.getInstance().insertCustomerPrice((ArrayList) customerPrice.getPriceListAssign());
                DatabaseManager.getInstance().insertPrice((ArrayList) customerPrice.getPriceListDetail());
                synOrg();
            } else if ("/eidpws/base/vendor/find".equals(url)){
                JSONObject jo = new JSONObject(obj.toString());
                List<Vendor> vendorses = FastJsonUtils.getBeanList(jo.getString("data"), Vendor.class);
                DatabaseManager.getInstance().insertAllVendor((ArrayList<Vendor>) vendorses, jo.getLong("timestamp"));
                // tenant_udf5 defaults to N when absent, so the price list is fetched only when
                // the stored value is exactly Y; either way the chain ends with organizations.
                if("Y".equals(sp.getString("tenant_udf5","N"))){
                    synPrice();
                }else {
                    synOrg();
                }
            }else if ("/eidpws/base/serialRule/find".equals(url)) {
                // The serial-rule body is stored even when empty; is_register_gt is set true only
                // for a non-empty body and is not cleared here.
                DatabaseManager.getInstance().insertSnStragegy(obj.toString());
                if(!TextUtils.isEmpty(obj.toString())){
                    sp.edit().putBoolean("is_register_gt",true).commit();
                }
            } else if ("/eidpws/system/organization/find".equals(url)) {
                JSONObject jo = new JSONObject(obj.toString());
                List<Organization> organizations = FastJsonUtils.getBeanList(jo.getString("data"), Organization.class);
                DatabaseManager.getInstance().insertAllOrg((ArrayList<Organization>) organizations, jo.getLong("timestamp"));
            }

        } catch (Exception e) {
            Log.e(TAG, "onSuccess " + url, e);
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        stopSelf();
        onDestroy();
    }

    public class PinyinComparator implements Comparator<GoodsType> {
        @Override
        public int compare(GoodsType o1, GoodsType o2) {
            String sortLetters1 = o1.getShortName().substring(0, 1);
            String sortLetters2 = o2.getShortName().substring(0, 1);
            if (sortLetters1.equals("@")|| sortLetters2.equals("#")) {
                return -1;
            } else if (sortLetters1.equals("#")||sortLetters2.equals("@")) {
                return 1;
            } else {
                return sortLetters1.compareTo(sortLetters2);
            }
        }
    }
}
