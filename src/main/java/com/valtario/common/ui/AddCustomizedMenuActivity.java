/*
 * Lists the home-page items the user has picked, read from the string set stored under
 * "customizedMenu" in the shared preferences sp, and lets the image on each row remove its item.
 * One click handler does the whole removal: it updates the stored set, the in-memory menuList and
 * a running tagList of removed function codes. The screen can be left by the nav back button or
 * the system back key. If at least one item was removed, the removed codes go back to the caller
 * as the "tag" string list with result code 100; otherwise no result is set.
 */
package com.valtario.common.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.bean.MenuInfo;
import com.valtario.easysales.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *首页定制菜单
 */
public class AddCustomizedMenuActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    /**
     * Rows shown by the adapter. Their order comes from the fixed checks in initView, not from the
     * stored set, and rows are removed from this list in place.
     */
    private List<MenuInfo> menuList = new ArrayList<MenuInfo>();
    private CustomizedAdapter adapter;
    /**
     * Last saved selection; a fresh copy replaces it on every removal.
     */
    private Set<String> set;
    /**
     * Set on the first removal, and never cleared; it decides whether a result is sent back.
     */
    private boolean isChanged = false;
    /**
     * Function codes of removed rows in tap order. A code can't appear twice because its row is
     * gone after the tap.
     */
    private ArrayList<String> tagList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_customized_menu_activity);
        ((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.home_page));
        initView();
    }

    private void initView()
    {
        // Only the six known codes below become rows, always in this order. Other stored strings
        // are ignored, and an empty or missing set gives an empty list. For example, a stored
        // {"COLD_SALES","WARNING"} yields the rows WARNING then COLD_SALES.
        set = sp.getStringSet("customizedMenu",new HashSet<String>());
        if(set.contains("SALES_DATA"))
        {
            MenuInfo menuInfo = new MenuInfo();
            menuInfo.setMenuName(getString(R.string.home_sales));
            menuInfo.setMenuFunc("SALES_DATA");
            menuList.add(menuInfo);
        }
        if(set.contains("WARNING"))
        {
            MenuInfo menuInfo = new MenuInfo();
            menuInfo.setMenuName(getString(R.string.warning_info));
            menuInfo.setMenuFunc("WARNING");
            menuList.add(menuInfo);
        }
        if(set.contains("SALESPRICE_TREND"))
        {
            MenuInfo menuInfo = new MenuInfo();
            menuInfo.setMenuName(getString(R.string.price_trend));
            menuInfo.setMenuFunc("SALESPRICE_TREND");
            menuList.add(menuInfo);
        }
        if(set.contains("TRENDPRICECONTRAST"))
        {
            MenuInfo menuInfo = new MenuInfo();
            menuInfo.setMenuName(getString(R.string.home_salesRate));
            menuInfo.setMenuFunc("TRENDPRICECONTRAST");
            menuList.add(menuInfo);
        }
        if(set.contains("COLD_SALES"))
        {
            MenuInfo menuInfo = new MenuInfo();
            menuInfo.setMenuName(getString(R.string.home_coldSales));
            menuInfo.setMenuFunc("COLD_SALES");
            menuList.add(menuInfo);
        }
        if(set.contains("NORMAL_SALES"))
        {
            MenuInfo menuInfo = new MenuInfo();
            menuInfo.setMenuName(getString(R.string.home_normalSales));
            menuInfo.setMenuFunc("NORMAL_SALES");
            menuList.add(menuInfo);
        }

        listView = (ListView) findViewById(R.id.list);
        // The adapter reads menuList directly, so menuList has to be filled before the list gets
        // its adapter.
        adapter = new CustomizedAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nav_btn_back) {
            if(isChanged)
            {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("tag",tagList);
                setResult(100,intent);
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if(isChanged)
        {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("tag",tagList);
            setResult(100,intent);
        }
        finish();
        super.onBackPressed();
    }


    /**
     * 快捷菜单管理适配器
     */
    public class CustomizedAdapter extends BaseAdapter {
        public int selectItem = -1;
        private LayoutInflater listContainer;           // 内容格式化容器
        public CustomizedAdapter(Context context) {
            listContainer = LayoutInflater.from(context);   // 创建视图容器并设置上下文
        }

        public void setSelectItem(int selectItem){
            this.selectItem = selectItem;
        }

        @Override
        public int getCount() {
            return menuList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ListItemView listItemView;
            // Recycles row views. A new row inflates the layout and caches its two widgets in a
            // ListItemView tag; a reused row takes them back from the tag.
            if (convertView == null) {
                // 获取列表项布局的视图
                listItemView = new ListItemView();
                convertView = listContainer.inflate(R.layout.shortcut_menu_item,
                        null);
                listItemView.menuNameTV = (TextView) convertView
                        .findViewById(R.id.item_tv);
                listItemView.addImg = (ImageView) convertView.findViewById(R.id.item_img);
                // 设置控件集到convertView
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            listItemView.menuNameTV.setText(menuList.get(position).getMenuName());
            // A new listener is set on every bind, so the captured position matches the row's
            // current index. After a removal, notifyDataSetChanged rebinds the rows and refreshes
            // these positions.
            listItemView.addImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    //将对应的menu_action放入ArrayList中，作为结果回传
                    tagList.add(menuList.get(position).getMenuFunc());
                    //从原有set中移除后保存到本地
                    set = new HashSet<String>(set);
                    // The copy made just before keeps the instance returned by getStringSet
                    // unmodified, and the copy is what gets written back. commit writes
                    // synchronously, so the saved set already lacks this code when the caller
                    // reads it.
                    set.remove(menuList.get(position).getMenuFunc());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putStringSet("customizedMenu",set);
                    editor.commit();
                    // The row is removed only after saving, because both earlier steps use
                    // menuList.get(position). For example, with rows [WARNING, COLD_SALES],
                    // tapping row 0 stores {"COLD_SALES"}, adds WARNING to tagList and leaves one
                    // row.
                    menuList.remove(position);
                    adapter.notifyDataSetChanged();
                    isChanged = true;
                }
            });
            return convertView;
        }

        class ListItemView { // 自定义控件集合
            public TextView menuNameTV;
            public ImageView addImg;
        }

    }

}
