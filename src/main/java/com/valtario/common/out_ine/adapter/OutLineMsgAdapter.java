/*
 * Binds a list of GoodsUnitModel to rows inflated from out_line_item, showing each goods' part
 * name and number. A tap on a row calls the listener given to the constructor with the tapped view
 * and the row's current adapter position. The list is held by reference and not copied, so the
 * owner must call the notify methods after changing it.
 */
package com.valtario.common.out_ine.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtario.easysales.R;
import com.valtario.scm.bean.GoodsUnitModel;

import java.util.List;

/**
 * Shows one row per goods of an offline order: its name and the count of codes scanned for it.
 */
public class OutLineMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private recyclerviewListener callback;
    private List<GoodsUnitModel> data;

    public OutLineMsgAdapter(List<GoodsUnitModel> data, recyclerviewListener callback) {
        this.data = data;
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // applies the layout's own size params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.out_line_item, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made; views are
        // looked up again on each bind rather than cached.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        GoodsUnitModel model = data.get(position);
        ((TextView) holder.itemView.findViewById(R.id.item_title)).setText(model.getPartName());
        ((TextView) holder.itemView.findViewById(R.id.item_num)).setText(model.getNumber());
        // A new listener is set on every bind, replacing the old one, so a recycled row never
        // reports its previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the live adapter position, not the bound position, so taps stay correct
                // after inserts or removals; it can be RecyclerView.NO_POSITION (-1) during a
                // removal. The callback must be non-null.
                callback.onItemClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * 条目的点击事件
     */
    public interface recyclerviewListener {
        public void onItemClick(View v, int pos);
    }
}
