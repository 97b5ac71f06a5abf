/*
 * Shows a read-only list of serial numbers for one receive line passed in the "receivePart" extra.
 * It reuses the scan layout with the planned and received quantity, product number, remark and
 * scan controls hidden. The list goes straight into SNListAdapter, with this activity as its item
 * callback; deleteImgClick is empty, so delete taps from the adapter have no effect.
 */
package com.valtario.scm.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.ui.BaseActivity;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.scm.adapter.SNListAdapter;
import com.valtario.scm.bean.ReceivePart;

import java.util.ArrayList;

/**
 * Function：商品SN
 */
public class ReceivePartSNActivity extends BaseActivity implements View.OnClickListener,
        SNListAdapter.IOnItemClick {
    /**
     * Replaced in initView by the line's own serial list.
     */
    private ArrayList<String> list = new ArrayList<String>();
    private SNListAdapter adapter;
    private TextView productNameTextView;
    private ReceivePart receivePart;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_purchasein_part);
        initView();
    }

    private void initView() {
        ImageView cancelImageView = (ImageView) findViewById(R.id.nav_btn_back);
        cancelImageView.setVisibility(View.VISIBLE);
        cancelImageView.setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.menu_rkqd));
        // These rows belong to the scanning layout and are hidden because this screen only
        // displays.
        findViewById(R.id.qtyPlan_rl).setVisibility(View.GONE);
        findViewById(R.id.qtyReceive_rl).setVisibility(View.GONE);
        findViewById(R.id.product_num_rl).setVisibility(View.GONE);
        findViewById(R.id.remark_rl).setVisibility(View.GONE);
        findViewById(R.id.scan_iv).setVisibility(View.GONE);
        productNameTextView = (TextView) findViewById(R.id.product_name);
        // The extra must be present, since its goods are read on the next line without a check.
        receivePart = (ReceivePart) getIntent().getSerializableExtra("receivePart");
        productNameTextView.setText(receivePart.getGoods().getPartName());
        ((TextView) findViewById(R.id.productNo_tv)).setText(receivePart.getGoods().getId());
        SubListView listView = (SubListView) findViewById(R.id.listview);
        // The cast needs getSnList to return an ArrayList at runtime.
        list = (ArrayList<String>) receivePart.getSnList();
        adapter = new SNListAdapter(getApplicationContext(), list, false, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Left empty, so the displayed serial list cannot be changed from this screen.
     */
    @Override
    public void deleteImgClick(int position) {

    }
}
