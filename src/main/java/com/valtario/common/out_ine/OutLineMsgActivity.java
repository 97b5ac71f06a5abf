/*
 * Shows the goods attached to one offline post and keeps the post's total code count in step with
 * each row's count. The post id and starting total come from the "id" and "num" extras, and the
 * rows are loaded from the local database by that id. The add button picks a product through
 * OutLineProductListActivity under request 5. Tapping a row opens ScanOutLineOrderPartActivity
 * under request 300 with that row's stored codes, and point records which row the 300 result
 * applies to. Both results are written to the database before the list and adapter change.
 */
package com.valtario.common.out_ine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtario.common.db.DatabaseManager;
import com.valtario.common.out_ine.adapter.OutLineMsgAdapter;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.PromptDialog;
import com.valtario.easysales.R;
import com.valtario.scm.bean.Goods;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.OutboundOrderPart;

import java.util.ArrayList;
import java.util.List;

//离线单商品列表
public class OutLineMsgActivity extends BaseActivity implements View.OnClickListener, OutLineMsgAdapter.recyclerviewListener {
    private RecyclerView mRecyclerView;
    private OutLineMsgAdapter adapter;
    private List<GoodsUnitModel> data;
    /**
     * Request code for product picking. OutLineProductListActivity answers with result code 5,
     * which is not RESULT_CANCELED.
     */
    private final int RESQUEST_CODE = 5;
    private String id;
    /**
     * Running total of codes across all rows of this post. It starts from the "num" extra and
     * changes only after the database write succeeds.
     */
    private int total_num;
    /**
     * Index of the last tapped row. onItemClick sets it, and the request-300 branch of
     * onActivityResult reads it.
     */
    private int point = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.out_line_work_mianlayout);
        findView();
    }

    private void findView() {
        id = getIntent().getExtras().getString("id");
        // Integer.parseInt throws NumberFormatException if "num" is null or not a decimal integer.
        total_num = Integer.parseInt(getIntent().getExtras().getString("num"));
        ((TextView) findViewById(androidx.media.R.id.title)).setText(id);
        findViewById(R.id.add_post_btn).setOnClickListener(this);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.out_line_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        data = DatabaseManager.getInstance().gettOutLineMsg(id);
        adapter = new OutLineMsgAdapter(data, this);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.add_post_btn) {
            Intent mintent = new Intent(getApplicationContext(), OutLineProductListActivity.class);
            startActivityForResult(mintent, RESQUEST_CODE);
        } else if (viewId == R.id.nav_btn_back) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled result skips every branch, including the super call.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == RESQUEST_CODE) {
            if (intent == null) {
                return;
            }
            GoodsUnitModel goodsUnitModel = (GoodsUnitModel) intent.getSerializableExtra("goodsUnitModel");
            // Goods are unique per post by id. Picking a product already listed shows the warning
            // dialog and stores nothing.
            for (GoodsUnitModel model : data) {
                if (model.getId().equals(goodsUnitModel.getId())) {
                    mydialog();
                    return;
                }
            }
            // A newly added product starts with zero codes, so the post total stays unchanged.
            goodsUnitModel.setNumber("0");
            DatabaseManager.getInstance().insertOutLineMsg(goodsUnitModel, id);
            data.add(goodsUnitModel);
            adapter.notifyDataSetChanged();
        } else if (requestCode == 200) {

        } else if (requestCode == 300) {
            if (intent == null) {
                return;
            }
            OutboundOrderPart outboundOrderPart = (OutboundOrderPart) intent.getSerializableExtra("outboundOrderPart");
            GoodsUnitModel model = data.get(point);
            // The total is adjusted by the change in this row's count, giving total_num + msg_num
            // - no_p_num. For example, with a total of 10 and the row at 3, returning 5 codes
            // gives 12, and returning 1 code gives 8.
            int no_p_num = Integer.valueOf(model.getNumber());
            int msg_num = outboundOrderPart.getSnList().size();
            int new_total = total_num;
            if (msg_num < no_p_num) {
                new_total -= (no_p_num - msg_num);
            } else {
                new_total += (msg_num - no_p_num);
            }

            // The row count and post total are saved in one call. If it returns false, total_num,
            // the row and the list all stay as they were.
            if (DatabaseManager.getInstance().insertOutLineCodeWithCount(model.getId(), String.valueOf(msg_num), id, String.valueOf(new_total))) {
                total_num = new_total;
                model.setNumber(String.valueOf(msg_num));
                adapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onItemClick(View itemView, int point) {
        // The parameter shadows the field, so it is copied into this.point for use when request
        // 300 returns.
        this.point = point;
        OutboundOrderPart outboundOrderPart = new OutboundOrderPart();
        Goods goods = new Goods();
        goods.setId(data.get(point).getId());
        goods.setPnModel(data.get(point).getPnModel());
        goods.setPartName(data.get(point).getPartName());
        goods.setPartRef(data.get(point).getPartRef());
        // Codes already stored for this goods id under this post are preloaded as the part's SN
        // list.
        List<String> sn_data = DatabaseManager.getInstance().getOutLineCodeById(goods.getId(),id);
        outboundOrderPart.setGoods(goods);
        outboundOrderPart.setPartRecId(goods.getId());
        outboundOrderPart.setSnList(sn_data);
        Intent intent = new Intent(this, ScanOutLineOrderPartActivity.class);
        intent.putExtra("outboundOrderPart", outboundOrderPart);
        intent.putExtra("ooId", "");
        // The scan screen also receives the current post total and this row's count, the latter
        // parsed from the row's number string, which throws if that string is not numeric.
        intent.putExtra("parent_count", total_num);
        intent.putExtra("msg_count", Integer.valueOf(data.get(point).getNumber()));
        intent.putExtra("parentid", id);
        intent.putExtra("totalSn", new ArrayList<String>());
        startActivityForResult(intent, 300);

    }

    public void mydialog() {
        final PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setMessage(R.string.out_line_woring);
        builder.setPositiveButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

}
