/*
 * Lists the offline posts stored in the local database and lets the user add a post or open one to
 * edit its goods. setdata loads the rows into OutLineAdapter; each row is a map read through its
 * "id" and "number" keys. Adding a post and tapping a row both start OutLineMsgActivity for a
 * result. Whatever that screen returns, onActivityResult reloads every post, so counts changed
 * there appear here. finView must run before setdata, because setdata attaches the adapter to
 * mRecyclerView.
 */
package com.valtario.common.out_ine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtario.common.db.DatabaseManager;
import com.valtario.common.out_ine.adapter.OutLineAdapter;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.PromptDialog;
import com.valtario.easysales.R;

import java.util.List;
import java.util.Map;

public class OutLineMainActivity extends BaseActivity implements View.OnClickListener ,OutLineAdapter.recyclerviewListener{
    private RecyclerView mRecyclerView;
    private OutLineAdapter adapter;
    /**
     * Rows from getOutLinePost. onActivityResult later refills this same list object.
     */
    private List<Map<String, String>> data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.out_line_work_mianlayout);
        finView();
        setlistener();
        setdata();

    }
    private void finView(){
        ((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.out_line_title));
        mRecyclerView= (RecyclerView) findViewById(R.id.out_line_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void setdata() {
        data= DatabaseManager.getInstance().getOutLinePost();
        adapter=new OutLineAdapter(data,this);
        mRecyclerView.setAdapter(adapter);
    }

    private void setlistener(){
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.add_post_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.add_post_btn) {
            add();
        } else if (viewId == R.id.nav_btn_back) {
            finish();
        }
    }

    public void add(){
        final PromptDialog.Builder builder = new PromptDialog.Builder(this);
        View layout =getLayoutInflater().inflate(R.layout.out_line_dailog, null);
        final TextView t=(TextView) layout.findViewById(R.id.add_out_linedata);
        builder.setContentView(layout);
        builder.setPositiveButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The typed text is compared by exact, case-sensitive equality against each
                // existing post's "id". A match shows a toast naming it and returns, so nothing is
                // inserted and no screen opens.
                String tem=t.getText().toString();
                for (Map<String,String> map:data){
                    if(tem.equals(map.get("id"))){
                        Toast.makeText(OutLineMainActivity.this, tem + "已存在", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // A new post has no goods yet, so it is opened with the count "0", which
                // OutLineMsgActivity parses as an int.
                DatabaseManager.getInstance().insertOutLinePost(tem);
                Intent mintent = new Intent(OutLineMainActivity.this, OutLineMsgActivity.class);
                mintent.putExtra("id", t.getText().toString());
                mintent.putExtra("num","0");
                startActivityForResult(mintent, 0x101);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();

    }

    @Override
    public void onItemClick(View itemView, int position) {
        Intent mintent=new Intent(OutLineMainActivity.this,OutLineMsgActivity.class);
        // The "number" value is passed as the post's count; OutLineMsgActivity parses it with
        // Integer.parseInt, so a null or non-numeric value throws when that screen starts.
        mintent.putExtra("id",data.get(position).get("id"));
        mintent.putExtra("num",data.get(position).get("number"));
        startActivityForResult(mintent,0x105);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored: any return reloads all posts. The fresh rows are
        // copied into the existing data list instead of replacing it, so the list given to the
        // adapter in setdata is the one refreshed.
        List<Map<String, String>> ts= DatabaseManager.getInstance().getOutLinePost();
        this.data.clear();
        this.data.addAll(ts);
        adapter.notifyDataSetChanged();

        super.onActivityResult(requestCode, resultCode, data);
    }
}
