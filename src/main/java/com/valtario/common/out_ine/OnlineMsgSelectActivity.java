/*
 * Shows a read-only list of goods handed in by the caller and returns the position of the tapped
 * row. The "data" extra must hold an ArrayList of GoodsUnitModel, which goes straight into
 * OutLineMsgAdapter. A tap reports back through onItemClick and closes the screen. The back button
 * closes it without setting a result.
 */
package com.valtario.common.out_ine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtario.common.out_ine.adapter.OutLineMsgAdapter;
import com.valtario.common.ui.BaseActivity;
import com.valtario.easysales.R;
import com.valtario.scm.bean.GoodsUnitModel;

import java.util.ArrayList;
import java.util.List;

public class OnlineMsgSelectActivity extends BaseActivity implements View.OnClickListener ,OutLineMsgAdapter.recyclerviewListener{
    private RecyclerView mRecyclerView;
    private OutLineMsgAdapter adapter;
    private List<GoodsUnitModel> data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.out_line_work_mianlayout);
        findView();
    }

    private void findView() {
        ((TextView) findViewById(R.id.setting_post)).setVisibility(View.GONE);
        ((TextView) findViewById(androidx.media.R.id.title)).setText("绑定");
        findViewById(R.id.add_post_btn).setVisibility(View.GONE);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        mRecyclerView= (RecyclerView) findViewById(R.id.out_line_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The cast throws ClassCastException if the extra is a Serializable of another type, and a
        // missing extra yields null.
        data=(ArrayList<GoodsUnitModel>)getIntent().getSerializableExtra("data");
        adapter=new OutLineMsgAdapter(data,this);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nav_btn_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(View itemView, int position) {
        Intent mintent=new Intent();
        // Result code 5 carries the tapped index as "p_id" and returns the caller's own
        // "set_posion" extra unchanged, or 0 when the caller did not set it.
        mintent.putExtra("p_id",position);
        mintent.putExtra("set_posion",getIntent().getIntExtra("set_posion",0));
        setResult(5,mintent);
        finish();
    }
}
