/*
 * Looks up the trace history of one serial number and shows it as a timeline under a product
 * header. A lookup starts from the keyboard's Done or Search action, the search button, a camera
 * scan returned to onActivityResult, or a scan result the parent class passes to doScanResult;
 * every path ends in getItem. getItem reads the serial from the edit field, shows a progress
 * dialog and sends a GET request. onSuccess or onError then closes the dialog. onSuccess shows
 * either the product header, customer label and timeline, or only the info view when nothing is
 * found. progressUtils, soundPool and soundId_long are inherited fields.
 */
package com.valtario.scm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.bluetooth.ui.InventoryScanActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.bean.StockTracingLog;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * SN追溯实现类
 */
public class SnTracingLogActivity extends InventoryScanActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
    /**
     * Gets a new TimelineAdapter after each lookup that returns entries.
     */
    private ListView listView;
    private ClearEditText clearEditText;
    /**
     * Holds the last serial sent; getItem always re-reads it from the edit field before the
     * request.
     */
    private String sn;
    /**
     * Request code that lets onActivityResult tell the camera scan result apart from other
     * results.
     */
    private static final int SCAN_REQUEST = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sn_trace_activity);
        // Runs after setContentView, because every findViewById in initView needs the inflated
        // layout.
        initView();
    }

    private void initView() {
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(getString(R.string.sn_trace));
        listView = (ListView) findViewById(R.id.listview);
        findViewById(R.id.scann_btn).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        clearEditText = (ClearEditText) findViewById(R.id.filter_cet);
        clearEditText.setHint(getString(R.string.SN_tilte));
        // Done or Search on the soft keyboard starts a lookup. Returning true consumes the action,
        // and any other action falls through to the default handling.
        clearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    getItem();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * A new ProgressUtils replaces the field on every call and is shown before the request. The
     * serial becomes part of the path, so "ABC1" sends "ABC1/findBySn" under the stockTracingLog
     * base path. An empty field still sends a request with just "/findBySn". The reply reaches
     * onSuccess or onError.
     */
    private void getItem() {
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        sn = clearEditText.getText().toString();
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/stockTracingLog/", sn + "/findBySn");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.scann_btn:
                // The camera scanner is started for a result, and its answer is handled in
                // onActivityResult under SCAN_REQUEST.
                Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
                startActivityForResult(intent, SCAN_REQUEST);
                break;
            case R.id.search_btn:
                getItem();
                break;
        }
    }

    @Override
    public void onSuccess(String method, Object result) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        // Parses the whole reply into log entries; a null or empty list takes the not-found branch
        // below.
        ArrayList<StockTracingLog> list = (ArrayList<StockTracingLog>) FastJsonUtils.getBeanList(result.toString(), StockTracingLog.class);
        if (list != null && list.size() > 0) {
            TimelineAdapter adapter = new TimelineAdapter(this, list);
            listView.setAdapter(adapter);
            // Hides the info view and shows the header, list and divider. The header is then
            // filled from the first entry only: the part name, and a number built as pnModel + "/"
            // + id, so model "X1" with id "P01" reads "X1/P01".
            findViewById(androidx.media.R.id.info).setVisibility(View.GONE);
            findViewById(R.id.goods_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.listview).setVisibility(View.VISIBLE);
            findViewById(R.id.line).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.product_name)).setText(list.get(0).getGoods().getPartName());
            ((TextView) findViewById(R.id.productNo_tv)).setText(list.get(0).getGoods().getPnModel() + "/" + list.get(0).getGoods().getId());
            // The first entry whose customer name is neither null nor the empty string sets the
            // label. If no entry has one, the label is left empty.
            ((TextView) findViewById(R.id.customerName_tv)).setText("");
            for (StockTracingLog log : list) {
                if (log.getCustomerName() != null && !"".equals(log.getCustomerName())) {
                    ((TextView) findViewById(R.id.customerName_tv)).setText("客户名称：".concat(log.getCustomerName()));
                    // Stops at the first match, so later entries never replace the label.
                    break;
                }
            }
        } else {
            // Nothing found: only the info view stays visible, and the previous adapter stays on
            // the hidden list.
            findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
            findViewById(R.id.goods_rl).setVisibility(View.GONE);
            findViewById(R.id.listview).setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(String method, int statusCode, String error) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_REQUEST) {
            // the scanner reports its result with code -2
            if (-2 == resultCode) {
                // The "result" extra is read only for result code -2. It is copied into the edit
                // field, which getItem then reads back.
                sn = data.getStringExtra("result");
                clearEditText.setText(sn);
                getItem();
            }
        }
    }

    @Override
    protected void doScanResult(String strResult) {
        super.doScanResult(strResult);
        //扫码响起音效
        soundPool.play(soundId_long, 1, 1, 0, 0, 1);
        clearEditText.setText(strResult);
        getItem();
    }

    /**
     * Shows one row per log entry, in the order the server returned them.
     */
    class TimelineAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<StockTracingLog> statusList;

        /**
         * Keeps the caller's list reference; the context argument is not stored.
         */
        public TimelineAdapter(Context context, List<StockTracingLog> statuses) {
            this.statusList = statuses;
        }

        @Override
        public int getCount() {
            return statusList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the log entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a newly inflated row runs the findViewById lookups; a recycled row takes its
            // cached ViewHolder from the tag.
            if (convertView == null) {
                inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.listview_item, null);
                holder = new ViewHolder();
                holder.statusTV = (TextView) convertView.findViewById(R.id.status);
                holder.detailTV = (TextView) convertView.findViewById(R.id.dec);
                holder.modifyEmpTV = (TextView) convertView.findViewById(R.id.auditMan);
                holder.timeTV = (TextView) convertView.findViewById(androidx.media.R.id.time);
                holder.dayTV = (TextView) convertView.findViewById(R.id.day);
                holder.dateTV = (TextView) convertView.findViewById(R.id.date);
                holder.lineTV = (TextView) convertView.findViewById(R.id.view_2);
                holder.imageTV = (TextView) convertView.findViewById(R.id.image);
                holder.opeTV = (TextView) convertView.findViewById(R.id.ope_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 设置数据
            holder.statusTV.setVisibility(View.GONE);
            holder.opeTV.setVisibility(View.VISIBLE);
            Date tradeTime = statusList.get(position).getTradeTime();
            holder.opeTV.setText(statusList.get(position).getTradeTypeName());
            holder.modifyEmpTV.setText(getResources().getString(R.string.opeMan) + ":" + statusList.get(position).getEmpName());
            holder.timeTV.setText(Utils.getDate(tradeTime, "HH:mm"));
            holder.dayTV.setText(Utils.getDate(tradeTime, "dd"));
            holder.dateTV.setText(Utils.getDate(tradeTime, "yyyy-MM"));
            holder.detailTV.setText(getResources().getString(R.string.from_no) + ":" + statusList.get(position).getFromNo());

            return convertView;
        }

        /**
         * Caches the row's views so that binding a recycled row needs no lookups.
         */
        class ViewHolder {
            // 状态
            public TextView statusTV;
            // 详情
            public TextView detailTV;
            // 操作人
            public TextView modifyEmpTV;
            // 时间
            public TextView timeTV;
            // 日期
            public TextView dayTV;
            // 年月
            public TextView dateTV;
            // 背景
            public TextView lineTV;
            // 图标
            public TextView imageTV;
            //操作类型
            public TextView opeTV;
        }
    }
}
