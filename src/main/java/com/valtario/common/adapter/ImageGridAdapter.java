/*
 * Lays out a picture grid from maps whose "type" key is "net", "local" or "addPicture" and whose
 * "url" key holds a server path or a local file path. Network pictures load as thumbnails through
 * Universal Image Loader, local files are decoded at 100 by 100, and the add entry shows a fixed
 * drawable. The sign flag decides whether delete icons appear, and taps on a picture or delete
 * icon go to IOnItemClick by position when a callback was given.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.MarketAPI;

import java.util.HashMap;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private IOnItemClick onClick;
    private List<HashMap<String, String>> list;
    /**
     * When true, net and local cells show their delete icon; the add cell never does.
     */
    private boolean sign = false;

    public ImageGridAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public ImageGridAdapter(Context context,
                            List<HashMap<String, String>> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    public ImageGridAdapter(Context context,
                            List<HashMap<String, String>> list, IOnItemClick onClick, boolean sign) {
        this.list = list;
        this.onClick = onClick;
        this.sign = sign;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public boolean isSign() {
        return sign;
    }

    /**
     * Changing the flag redraws nothing by itself; cells pick it up on their next getView, so the
     * caller must call notifyDataSetChanged.
     */
    public void setSign(boolean sign) {
        this.sign = sign;
    }

    public View getView(final int pos, View convertView, ViewGroup parent) {
        HolderView holderView = null;
        HashMap<String, String> map = list.get(pos);
        if (convertView == null) {
            holderView = new HolderView();
            convertView = mInflater.inflate(R.layout.picture_grid_item, null);
            holderView.pictureIV = (ImageView) convertView.findViewById(R.id.picture_iv);
            holderView.deleteIV = (ImageView) convertView.findViewById(R.id.delete_iv);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        // Every map must have a "type" entry, because its value is compared directly; a type
        // matching none of the three leaves the cell as it was.
        if (map.get("type").equals("net")) {
            String url = MarketAPI.API_BASE_URL
                    + map.get("url");
            // The full URL is the API base URL plus the stored path, passed through
            // Utils.getThumbPath before loading.
            ImageLoader.getInstance().displayImage(Utils.getThumbPath(url), holderView.pictureIV);
            if (sign) {
                holderView.deleteIV.setVisibility(View.VISIBLE);
            } else {
                holderView.deleteIV.setVisibility(View.GONE);
            }
        } else if (list.get(pos).get("type").equals("addPicture")) {
            holderView.deleteIV.setVisibility(View.GONE);
            holderView.pictureIV.setImageResource(R.drawable.add_new_pic_sel);
        } else if (list.get(pos).get("type").equals("local")) {
            if (sign) {
                holderView.deleteIV.setVisibility(View.VISIBLE);
            } else {
                holderView.deleteIV.setVisibility(View.GONE);
            }
            Bitmap bitmap = Utils.compressBitmap(map.get("url"),100,100);
            holderView.pictureIV.setImageBitmap(bitmap);
        }
        // Listeners are attached only when there is a callback, and both report the bound
        // position, so the callback can index the same list.
        if (onClick != null) {
            holderView.deleteIV.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onClick.deleteImgClick(pos);
                }
            });
            holderView.pictureIV.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onClick.imgClick(pos);
                }
            });
        }


        return convertView;
    }

    public class HolderView {
        public ImageView pictureIV;
        public ImageView deleteIV;
    }

    /**
     * Receives the grid position of a tapped picture or of a tapped delete icon.
     */
    public interface IOnItemClick {
        public void imgClick(int pos);

        public void deleteImgClick(int pos);
    }
}
