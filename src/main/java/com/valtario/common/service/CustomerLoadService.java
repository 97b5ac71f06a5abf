/*
 * Runs a two-step download and stores each result through DatabaseManager. onStart calls
 * synCustomer, and onSuccess dispatches on the request path. Only the customer branch starts the
 * price request, so prices are never requested before the customer list has been handed to
 * insertAllCustomer. A request error at either step stops the service.
 */
package com.valtario.common.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.valtario.common.bean.Customer;
import com.valtario.common.bean.CustomerPrice;
import com.valtario.common.db.DatabaseHelper;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches customers changed since the last customer_tab sync, stores them, and then requests the
 * price list and stores it.
 */
public class CustomerLoadService extends IntentService implements ApiAsyncTask.ApiRequestListener {
    static final String TAG = "CustomerLoadService";

    SharedPreferences sp;

    public CustomerLoadService() {
        super("CustomerLoadService");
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
    }

    public void synCustomer() {
        // Utils.getlastSyncTime supplies the stored timestamp for customer_tab, so the server is
        // asked only for records changed since then; the response's own timestamp is then passed
        // to insertAllCustomer.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/customer/find", "?lastSyncTimestamp=" + Utils.getlastSyncTime("customer_tab"));
    }
    public void synPrice() {
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/priceList/findAll");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public void onSuccess(String url, final Object obj) throws JSONException, Exception {
        // The database singleton is set up on every callback so the getInstance calls below have
        // an instance even if this is the first database use in the process.
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        DatabaseManager.initializeInstance(databaseHelper, getApplicationContext());
        if ("/eidpws/base/customer/find".equals(url)) {
            // The customer response is an object whose data field holds the customer array as a
            // string and whose timestamp field is a long; a missing key throws JSONException out
            // of onSuccess.
            JSONObject jo = new JSONObject(obj.toString());
            List<Customer> customers = FastJsonUtils.getBeanList(jo.getString("data"), Customer.class);
            DatabaseManager.getInstance().insertAllCustomer((ArrayList<Customer>) customers, jo.getLong("timestamp"));
            synPrice();
        } else if ("/eidpws/base/priceList/findAll".equals(url)) {
            // The price response is one object carrying two lists, the assignments and the
            // details, saved by two separate calls in that order.
            CustomerPrice customerPrice = FastJsonUtils.getSingleBean(obj.toString(), CustomerPrice.class);
            DatabaseManager.getInstance().insertCustomerPrice((ArrayList) customerPrice.getPriceListAssign());
            DatabaseManager.getInstance().insertPrice((ArrayList) customerPrice.getPriceListDetail());
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        stopSelf();
        onDestroy();
    }
}
