/*
 * Lists user names, each row with a delete icon that reports the row's position to the
 * deleteListenering given at construction. The adapter keeps the caller's list reference, so
 * removing the name from that list and calling notifyDataSetChanged is what updates the rows.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.easysales.R;

import java.util.ArrayList;

public class UserNameAdapter extends BaseAdapter {

    private ArrayList<String> names;
    private LayoutInflater mInflater;
    /**
     * Called from every row's delete icon, so it must be supplied non-null.
     */
    private deleteListenering listenering;

    public UserNameAdapter(Context context, ArrayList<String> names,deleteListenering listenering ) {
        this.names=names;
        mInflater = LayoutInflater.from(context);
        this.listenering=listenering;
    }

    public interface deleteListenering{
        void delete(int postion);
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

      // A fresh view is inflated for every row and convertView is not reused, so each click
      // listener holds exactly its own position.
      View view=mInflater.inflate(R.layout.username_list_item,null);
        TextView name_tv= (TextView) view.findViewById(R.id.name_tv);
       final ImageView delete_iv= (ImageView) view.findViewById(R.id.delete_iv);
        delete_iv.setTag(position);
        delete_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Only the index is passed; removing the name and refreshing are left to the
               // listener.
               listenering.delete(position);
            }
        });
        name_tv.setText(names.get(position));

        return view;
    }
}
