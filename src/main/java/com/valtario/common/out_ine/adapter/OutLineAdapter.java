/*
 * Shows a list of string maps in a RecyclerView, each row displaying the map's "id" and "number"
 * entries, and reports row taps to a listener given at construction. Each bind stores the row's
 * position as the item view's tag, and the holder's click handler reads that tag back to tell the
 * listener which row was pressed.
 */
package com.valtario.common.out_ine.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtario.easysales.R;

import java.util.List;
import java.util.Map;

public class OutLineAdapter extends RecyclerView.Adapter<OutLineAdapter.Holder> {

    private recyclerviewListener callback;
    /**
     * Held by reference; getItemCount and onBindViewHolder read it directly, so it must be
     * non-null.
     */
    private List<Map<String, String>> data;

    public OutLineAdapter(List<Map<String, String>> readData, recyclerviewListener callback) {
        this.data = readData;
        this.callback = callback;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so layout params suit the
        // RecyclerView, which attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.out_line_item, parent, false);
        Holder holder = new Holder(view);
        holder.title = (TextView) view.findViewById(R.id.item_title);
        holder.num = (TextView) view.findViewById(R.id.item_num);

        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Map<String, String> map = data.get(position);
        holder.title.setText(map.get("id"));
        holder.num.setText(map.get("number"));
        // The click handler depends on this tag; it is rewritten on every bind, so a recycled view
        // reports the position it currently shows.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView num;

        public Holder(View itemView) {
            super(itemView);
            // Registered once per holder; the listener field's initialiser has already run at this
            // point, so the value set here is non-null.
            itemView.setOnClickListener(listener);
        }

        //点击事件的监听
        private View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null callback, taps do nothing.
                if (callback != null) {
                    // The cast unboxes the Integer that onBindViewHolder stored as the tag.
                    callback.onItemClick(view, (int) view.getTag());
                }
            }
        };

    }

    /**
     * 定义一个接口用来监听条目的点击事件
     */
    public interface recyclerviewListener {
        /**
         * Gets the tapped item view and its index in the data list.
         */
        public void onItemClick(View v, int pos);
    }
}
