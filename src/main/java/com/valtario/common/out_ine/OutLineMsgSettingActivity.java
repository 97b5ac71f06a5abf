/*
 * Shows one offline post's goods read-only and passes the whole list on to
 * OutLineboundOrderActivity. The post id comes from the "id" extra, and the rows are loaded from
 * the local database by that id. The add button is hidden, while the setting_post button is shown
 * and opens the next screen.
 */
package com.valtario.common.out_ine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtario.common.db.DatabaseManager;
import com.valtario.common.out_ine.adapter.OutLineMsgAdapter;
import com.valtario.common.ui.BaseActivity;
import com.valtario.easysales.R;
import com.valtario.scm.bean.GoodsUnitModel;

import java.io.Serializable;
import java.util.List;

public class OutLineMsgSettingActivity extends BaseActivity implements View.OnClickListener ,OutLineMsgAdapter.recyclerviewListener{
    private RecyclerView mRecyclerView;
    private OutLineMsgAdapter adapter;
    private List<GoodsUnitModel> data;
    private String id;
    private int total_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.out_line_work_mianlayout);
        findView();
    }

    private void findView() {
        id = getIntent().getExtras().getString("id");
           TextView push= (TextView) findViewById(R.id.setting_post);
              push.setVisibility(View.VISIBLE);
              push.setOnClickListener(this);
         // Integer.parseInt throws NumberFormatException if the "num" extra is null or not a
         // decimal integer.
         total_num=Integer.parseInt(getIntent().getExtras().getString("num"));

       ((TextView) findViewById(androidx.media.R.id.title)).setText(id);
        findViewById(R.id.add_post_btn).setVisibility(View.GONE);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        mRecyclerView= (RecyclerView) findViewById(R.id.out_line_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
         data= DatabaseManager.getInstance().gettOutLineMsg(id);
        adapter=new OutLineMsgAdapter(data,this);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.setting_post) {
            Intent mintent=new Intent(OutLineMsgSettingActivity.this,OutLineboundOrderActivity.class);
            mintent.putExtra("post_num",id);
            Bundle bundle=new Bundle();
            // The goods list goes as the "data" extra and the post id as "post_num". The cast
            // throws ClassCastException if the list's class does not implement Serializable.
            bundle.putSerializable("data",(Serializable)data);
            mintent.putExtras(bundle);
            // This is started without requesting a result, so this screen does not reload its list
            // on return.
            startActivity(mintent);
        } else if (viewId == R.id.nav_btn_back) {
            finish();
        }
    }


    @Override
    public void onItemClick(View itemView, int position) {

    }

}
