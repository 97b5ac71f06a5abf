/*
 * Shows photo Items in a grid, loading local files as 100 by 100 compressed bitmaps and remote
 * ones through Universal Image Loader from the API base URL. Each cell has a delete button that
 * removes its item and calls refresh, which also drops every item with an empty path; tapping a
 * picture opens ShowWebImageActivity with the path and the image type. Both refresh and delete
 * change the backing list in place.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtario.common.bean.Item;
import com.valtario.common.ui.ShowWebImageActivity;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.MarketAPI;

import java.util.List;

/**
 * 图片适配器
 */
public class ImageAdapter extends BaseAdapter {

    private List<Item> imageList;
    private Context mContext;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;

    public ImageAdapter(List<Item> list, Context context,
                        ImageLoader loader) {
        this.imageList = list;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mImageLoader = loader;
    }

    public ImageAdapter(List<Item> list, Context context) {
        this.imageList = list;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** 刷新图片数据，去掉路径为空的项 */
    public void refresh(List<Item> list) {
        // Walks backwards so a removal never shifts entries that have not been checked yet; for
        // paths "a", "", "b", index 2 stays, 1 is removed and 0 stays, leaving "a", "b". The
        // caller's list is changed in place and becomes the adapter's list.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (TextUtils.isEmpty(list.get(i).getPhotoPath())) {
                list.remove(i);
            }
        }
        this.imageList = list;
        notifyDataSetChanged();
    }

    public View getView( final int mPosition, View convertView, ViewGroup parent) {
        HolderView holder = null;
        if (convertView == null) {
            holder = new HolderView();
            convertView = mInflater.inflate(R.layout.picture_grid_item, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.picture_iv);
            holder.btn = (ImageView) convertView.findViewById(R.id.delete_iv);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        final Item item = imageList.get(mPosition);
        // Type 2 reads a local file, type 1 prepends the API base URL and loads over the network;
        // other types set no image.
        if (item.getImageType() == 2) {
            // 本地
            Bitmap bitmap = Utils.compressBitmap(
                    item.getPhotoPath(), 100, 100);
            holder.iv.setImageBitmap(bitmap);
        } else if (item.getImageType() == 1) {
            // 远程的
            if (!TextUtils.isEmpty(item.getPhotoPath())) {
                String path = MarketAPI.API_BASE_URL + item.getPhotoPath();
                ImageLoader.getInstance().displayImage(path, holder.iv);

            }
        }
        // Items with an empty path hide both views; otherwise the delete button shows only when
        // the item's select flag is false.
        if (TextUtils.isEmpty(item.getPhotoPath())) {
            holder.btn.setVisibility(View.GONE);
            holder.iv.setVisibility(View.GONE);
        } else {
            if (item.isSelect()) {
                holder.btn.setVisibility(View.GONE);
            } else {
                holder.btn.setVisibility(View.VISIBLE);
            }
            holder.iv.setVisibility(View.VISIBLE);
        }
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the position captured when this cell was bound; refresh then redraws,
                // which rebinds every listener to the current positions.
                imageList.remove(mPosition);
                refresh(imageList);
            }
        });

        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent3 = new Intent(mContext, ShowWebImageActivity.class);
                // The new-task flag lets the start succeed when mContext is not an Activity.
                intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent3.putExtra("picpath", imageList.get(mPosition).getPhotoPath());
                intent3.putExtra("type", item.getImageType() + "");
                mContext.startActivity(intent3);
            }
        });
        return convertView;
    }

    final class HolderView {
        public ImageView iv;
        public ImageView btn;
    }

}
