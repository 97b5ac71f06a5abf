/*
 * Home tab fragment that shows the tenant name, today's sales totals and the receivable, payable
 * and stock warning counts, with links to the matching lists. On creation it writes the default
 * section set if none is stored, then requests each section the set enables. onSuccess tells the
 * replies apart by action URL, fills the section and makes it visible. The back-arrow slot opens
 * the side menu and the right button opens notifications.
 */
package com.valtario.common.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtario.common.bean.WarningInfo;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.finance.ui.PayableWarningActivity;
import com.valtario.finance.ui.ReceivableWarningActivity;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.ui.StockWarningActivity;
import com.valtario.statisticanalysis.bean.SalesDaily;

import org.json.JSONException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 首页: today's sales and the warnings, each shown while the "customizedMenu" set holds it
 * (SALES_DATA, WARNING). Both are in it at first; AddCustomizedMenuActivity takes them out.
 */
public class TabHomeFragment extends Fragment implements ApiAsyncTask.ApiRequestListener, View.OnClickListener {
    private View rootView;
    /**
     * The same passwordFile preferences the activities use, read here for the tenant, organisation
     * and section set.
     */
    private SharedPreferences sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_home_fragment, container, false);
        sp = getActivity().getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
        rootView.findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((ImageView) rootView.findViewById(R.id.nav_btn_back)).setImageResource(R.drawable.oprea_btn_sel);
        ((TextView) rootView.findViewById(R.id.title)).setText(sp.getString("tenantName", ""));
        ImageView rightIV = (ImageView) rootView.findViewById(R.id.right);
        rightIV.setOnClickListener(this);
        rightIV.setImageResource(R.drawable.task_reminder_btn_sel);
        rootView.findViewById(R.id.receive_tv).setOnClickListener(this);
        rootView.findViewById(R.id.payment_tv).setOnClickListener(this);
        rootView.findViewById(R.id.stock_tv).setOnClickListener(this);
        // Written only when the key is absent, so a set the user has emptied stays empty. This
        // must run before the two requests, or shown() would find an empty set on first launch and
        // hide both sections.
        if (!sp.contains("customizedMenu")) {
            sp.edit().putStringSet("customizedMenu", new HashSet<String>(Arrays.asList("SALES_DATA", "WARNING"))).commit();
        }
        requestDailySalesData();
        requestWarningInfo();
        return rootView;
    }

    /** Whether the "customizedMenu" set holds the item; an item taken out of it is hidden. */
    private boolean shown(String item, int viewId) {
        // Read on each call, so changes made elsewhere apply the next time a request is made.
        Set<String> set = sp.getStringSet("customizedMenu", new HashSet<String>());
        if (!set.contains(item))
            rootView.findViewById(viewId).setVisibility(View.GONE);
        return set.contains(item);
    }

    /** Today's sales of the logged-in user's organisation. */
    public void requestDailySalesData() {
        if (!shown("SALES_DATA", R.id.sales_data_ll))
            return;
        // The same date is sent as start and end, so the query covers only today.
        String today = Utils.getTodayDate();
        MarketAPI.getRequest(getActivity().getApplicationContext(), this, MarketAPI.ACTION_DAILY_SALES,
                "?orgId=" + sp.getString("orgId", "") + "&startDate=" + today + "&endDate=" + today);
    }

    public void requestWarningInfo() {
        if (!shown("WARNING", R.id.warning_ll))
            return;
        // This overload sends no query parameters.
        MarketAPI.getRequest(getActivity().getApplicationContext(), this, MarketAPI.ACTION_WARNING_INFO);
    }

    @Override
    public void onSuccess(String url, Object result) throws JSONException, Exception {
        // url is the action constant the request was made with, so it identifies which section the
        // reply belongs to.
        if (MarketAPI.ACTION_DAILY_SALES.equals(url)) {
            // The reply text is parsed as one bean, and price and quantity are formatted by
            // different Utils helpers.
            SalesDaily daily = FastJsonUtils.getSingleBean(result.toString(), SalesDaily.class);
            ((TextView) rootView.findViewById(R.id.sales_price_tv)).setText(Utils.getBigDecimalToString(daily.getSalesPrice()));
            ((TextView) rootView.findViewById(R.id.sales_qty_tv)).setText(Utils.getBigDecimalToString2(daily.getSalesQty()));
            // The section is made visible only after its numbers are set.
            rootView.findViewById(R.id.sales_data_ll).setVisibility(View.VISIBLE);
        } else if (MarketAPI.ACTION_WARNING_INFO.equals(url)) {
            // Receivable and payable show count / sum after their labels, such as "3 / 1200",
            // while stock shows only its count.
            WarningInfo info = FastJsonUtils.getSingleBean(result.toString(), WarningInfo.class);
            ((TextView) rootView.findViewById(R.id.receive_tv)).setText(getString(R.string.home_receive) + info.getReceiveSize() + " / " + info.getReceiveSum());
            ((TextView) rootView.findViewById(R.id.payment_tv)).setText(getString(R.string.home_payment) + info.getPaymentSize() + " / " + info.getPaymentSum());
            ((TextView) rootView.findViewById(R.id.stock_tv)).setText(getString(R.string.home_stock) + info.getStockSize());
            rootView.findViewById(R.id.warning_ll).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        // Errors from either request are shown as a toast, and the section keeps whatever state it
        // had.
        Utils.makeEventToast(getActivity().getApplicationContext(), error, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nav_btn_back) {
            // The side menu is reached through a static field on TabMenuActivity, so this fragment
            // must be open inside it.
            TabMenuActivity.menuLayout.open();
        } else if (v.getId() == R.id.right) {
            startActivity(new Intent(getActivity().getApplicationContext(), NotificationListActivity.class));
        } else if (v.getId() == R.id.receive_tv) {
            startActivity(new Intent(getActivity(), ReceivableWarningActivity.class));
        } else if (v.getId() == R.id.payment_tv) {
            startActivity(new Intent(getActivity(), PayableWarningActivity.class));
        } else if (v.getId() == R.id.stock_tv) {
            startActivity(new Intent(getActivity(), StockWarningActivity.class));
        }
    }
}
