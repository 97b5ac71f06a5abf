/*
 * Binds a grid of labelled icons: each position shows the string from texts, an icon found by
 * looking up the matching images entry in MenuIcon.visitImgMap, and a right-hand marker shown only
 * when posSet holds that position as a decimal string. texts and images are read at the same
 * index, so images must be at least as long as texts. updateListView swaps the marker set and
 * redraws the grid.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.util.MenuIcon;
import com.valtario.easysales.R;

import java.util.HashSet;
import java.util.List;

public class SecondGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<String> texts;
  private  List<String> images;
    /**
     * Positions are stored as strings, e.g. "3" marks the fourth cell; null means no cell shows a
     * marker.
     */
    private HashSet<String> posSet;

    /**
     * posSet stays null here, so every marker is hidden until updateListView supplies a set.
     */
    public SecondGridViewAdapter(Context context, List<String> texts, List<String> images) {
        this.context = context;
        this.texts = texts;
        this.images = images;
    }
    public SecondGridViewAdapter(Context context, List<String> texts, List<String> images, HashSet<String> posSet) {
        this.context = context;
        this.texts = texts;
        this.posSet=posSet;
        this.images = images;
    }

    public void updateListView(HashSet<String> posSet){
        this.posSet=posSet;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return texts.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the text, so callers read texts by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImgTextWrapper itw;
        // A recycled view carries its holder in its tag, so the findViewById lookups run once per
        // inflated view.
        if (convertView == null) {
            itw = new ImgTextWrapper();

            convertView = LayoutInflater.from(context).inflate(R.layout.second_gridview_item,null);
            convertView.setTag(itw);
            convertView.setPadding(15, 25, 15, 25);
            itw.imageView = (ImageView) convertView
                    .findViewById(R.id.item_image);
            itw.textView = (TextView) convertView.findViewById(R.id.item_text);
            itw.img_right= (ImageView) convertView.findViewById(R.id.img_right);
        } else {
            itw = (ImgTextWrapper) convertView.getTag();
        }

        itw.textView.setText(texts.get(position));
        // A code missing from visitImgMap falls back to visit_sdh instead of unboxing a null
        // lookup result.
        itw.imageView.setImageResource(MenuIcon.visitImgMap.containsKey(images.get(position))?MenuIcon.visitImgMap.get(images.get(position)):R.drawable.visit_sdh);

        // position+"" turns 2 into "2" to match the set's entries; the GONE branch is needed
        // because a recycled view may still show the marker from its previous row.
        if (posSet!=null&&posSet.contains(position+"")){
            itw.img_right.setVisibility(View.VISIBLE);
        }else {
            itw.img_right.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ImgTextWrapper {
        ImageView imageView;
        TextView textView;
        ImageView img_right;
    }

}
