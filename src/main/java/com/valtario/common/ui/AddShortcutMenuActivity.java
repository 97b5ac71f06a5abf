/*
 * Lets the user choose shortcut menus from a three-level menu tree loaded through DatabaseManager.
 * The first-level menus are groups of an ExpandableListView, and their children are the
 * second-level menus. Picking a child fills a second ListView with that child's own children,
 * whose add icons toggle membership in the string set stored under "menuList" in sp. Only one
 * group stays expanded at a time, and setItemChecked keeps the highlighted child in step by
 * turning group and child indices into a flat list position. After every toggle the selection set
 * is written back and handed to the adapter.
 */
package com.valtario.common.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.adapter.ExpandMenuAdapter;
import com.valtario.common.adapter.ShortcutMenuAdapter;
import com.valtario.common.bean.MenuInfo;
import com.valtario.common.db.DatabaseHelper;
import com.valtario.common.db.DatabaseManager;
import com.valtario.easysales.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 添加快捷菜单
 */
public class AddShortcutMenuActivity extends BaseActivity implements View.OnClickListener, ShortcutMenuAdapter.IListItemClick {

    private ExpandableListView firstMenuListView;
    private ListView thirdMenuListView;
    /**
     * First-level menus; their order defines the group positions used by every listener below.
     */
    private List<MenuInfo> menuInfos;
    private ShortcutMenuAdapter thirdMenuAdapter;
    private ExpandMenuAdapter expandAdapter;
    /**
     * Backing list of the third-level adapter. It is cleared and refilled in place, never
     * replaced, because the adapter holds this same instance.
     */
    private List<MenuInfo> thirdMenuInfos;
    /**
     * Working copy of the saved shortcut set, shared with the third-level adapter.
     */
    private Set<String> hashSet;

    /**
     * The last checked group and child, plus the flat list position they map to; only
     * setItemChecked writes these three fields.
     */
    private int mGroupPosition;
    private int mChildPosition;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shortcut_menu_activity);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.add_shortcut_menu));
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        // Copied so that add and remove never touch the instance returned by getStringSet.
        hashSet = new HashSet<String>(sp.getStringSet("menuList", new HashSet<String>()));
        // The manager is initialized here, before any of the getInstance calls below.
        DatabaseManager.initializeInstance(new DatabaseHelper(getApplicationContext()), getApplicationContext());
        menuInfos = DatabaseManager.getInstance().getMenuByLevel(new String[]{"1"});

        ArrayList<MenuInfo> list1 = new ArrayList<>();
        ArrayList<MenuInfo> list2 = new ArrayList<>();
        ArrayList<MenuInfo> list3 = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        HashMap<String, List<MenuInfo>> expandListMap = new HashMap<>();
        // 遍历一级菜单,将菜单分类,
        for (int i = 0; i < menuInfos.size(); i++) {
            MenuInfo firstMenuInfo = menuInfos.get(i);
            String firstMenuName = firstMenuInfo.getMenuName();
            titles.add(firstMenuName);
            // The children of each known first-level name are grouped under that name for the
            // expandable adapter. A first-level menu whose name matches none of these branches
            // gets no entry in expandListMap.
            if ("进销存".equals(firstMenuName)) {
                addList(firstMenuName, list1);
                expandListMap.put("进销存", list1);
            } else if ("CRM".equals(firstMenuName)) {
                // 进销存 and 协同办公 get their own lists. CRM, 售后服务, 统计分析 and 物流管理 each get a fresh
                // list3, so each group holds only its own children.
                list3 = new ArrayList<>();
                addList(firstMenuName, list3);
                expandListMap.put("CRM", list3);
            } else if ("协同办公".equals(firstMenuName)) {
                addList(firstMenuName, list2);
                expandListMap.put("协同办公", list2);
            } else if ("售后服务".equals(firstMenuName)) {
                list3 = new ArrayList<>();
                addList(firstMenuName, list3);
                expandListMap.put("售后服务", list3);
            } else if ("统计分析".equals(firstMenuName)) {
                list3 = new ArrayList<>();
                addList(firstMenuName, list3);
                expandListMap.put("统计分析", list3);
            } else if ("物流管理".equals(firstMenuName)) {
                list3 = new ArrayList<>();
                addList(firstMenuName, list3);
                expandListMap.put("物流管理", list3);
            }
        }
        firstMenuListView = (ExpandableListView) findViewById(R.id.first_menu);
        expandAdapter = new ExpandMenuAdapter(this, menuInfos, expandListMap);
        firstMenuListView.setAdapter(expandAdapter);
        // Group 0 starts expanded with its first child checked, matching the third-level list
        // built below from that same child.
        firstMenuListView.expandGroup(0);
        setItemChecked(0, 0);
        thirdMenuListView = (ListView) findViewById(R.id.second_menu);
        thirdMenuInfos = new ArrayList<MenuInfo>();

        // The initial third-level list comes from the first child of the first group. Both
        // menuInfos and that group's children must therefore be non-empty, or get(0) throws.
        String parentMenuName1 = menuInfos.get(0).getMenuName();

        MenuInfo menu1 = DatabaseManager.getInstance().getSecondMenuByparentName(new String[]{parentMenuName1}).get(0);

        String parentMenuName2 = menu1.getMenuName();

        ArrayList<MenuInfo> menuInfoList = DatabaseManager.getInstance().getSecondMenuByparentName(new String[]{parentMenuName2});
        thirdMenuInfos.addAll(menuInfoList);
        thirdMenuAdapter = new ShortcutMenuAdapter(getApplicationContext(), thirdMenuInfos, this, hashSet);
        thirdMenuListView.setAdapter(thirdMenuAdapter);

        // Picking a child reloads the third-level list with that second-level menu's children and
        // records the checked row. Returning false leaves the default click handling in place.
        firstMenuListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                thirdMenuInfos.clear();

                String parentMenuName1 = menuInfos.get(groupPosition).getMenuName();

                // The child is found by index in a fresh query, which relies on the query
                // returning children in the same order as the lists given to the expandable
                // adapter.
                MenuInfo menu1 = DatabaseManager.getInstance().getSecondMenuByparentName(new String[]{parentMenuName1}).get(childPosition);

                String parentMenuName2 = menu1.getMenuName();

                ArrayList<MenuInfo> menuInfoList = DatabaseManager.getInstance().getSecondMenuByparentName(new String[]{parentMenuName2});
                thirdMenuInfos.addAll(menuInfoList);
                thirdMenuAdapter.notifyDataSetChanged();

                setItemChecked(groupPosition, childPosition);
                return false;
            }
        });

        // On a group tap, only the CRM and 统计分析 groups load their own second-level menus straight
        // into the third-level list. Returning false still lets the group expand or collapse.
        firstMenuListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                thirdMenuInfos.clear();

                String parentMenuName2 = menuInfos.get(groupPosition).getMenuName();
                if (parentMenuName2.equals("CRM") || parentMenuName2.equals("统计分析")) {
                    ArrayList<MenuInfo> menuInfoList = DatabaseManager.getInstance().getSecondMenuByparentName(new String[]{parentMenuName2});
                    thirdMenuInfos.addAll(menuInfoList);
                    thirdMenuAdapter.notifyDataSetChanged();
                }

                return false;
            }
        });

        // 拉伸父列表，收起其他列表
        firstMenuListView
                .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Collapsing every other group keeps at most one group open at a time.
                        for (int i = 0; i < menuInfos.size(); i++) {
                            if (groupPosition != i) {
                                firstMenuListView.collapseGroup(i);
                            }
                        }
                        if (firstMenuListView.isGroupExpanded(groupPosition)) {
                            // Reopening the group that held the checked child checks it again.
                            // Opening another group only unchecks the old flat position.
                            if (groupPosition == mGroupPosition) {
                                setItemChecked(mGroupPosition, mChildPosition);
                            } else {
                                firstMenuListView.setItemChecked(position, false);
                            }
                        }
                    }
                });
    }

    /**
     * Turns a group and child index into the flat position used by the list's choice mode, and
     * does nothing before the expandable list exists. Every group row before the target counts
     * one, every expanded group before it adds its child count, and one more counts the group's
     * own row. For example, if group 0 is expanded with 3 children, group 2 child 1 gives index 3
     * and position 3 + 2 + 1 + 1 = 7.
     */
    private void setItemChecked(int groupPosition, int childPosition) {
        if (firstMenuListView == null) {
            return;
        }
        mGroupPosition = groupPosition;
        mChildPosition = childPosition;

        int index = 0;

        for (int i = 0; i < groupPosition; i++) {
            if (firstMenuListView.isGroupExpanded(i)) {
                index += expandAdapter.getChildrenCount(i);
            }
        }
        position = index + groupPosition + childPosition + 1;
        if (!firstMenuListView.isItemChecked(position)) {
            firstMenuListView.setItemChecked(position, true);
        }
    }

    /**
     * Appends every second-level menu whose parent name is name to list.
     */
    private void addList(String name, List<MenuInfo> list) {
        list.addAll(DatabaseManager.getInstance().getSecondMenuByparentName(new String[]{name}));
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.nav_btn_back)
        {
        	finish();
        }
    }

    @Override
    public void onItemClick(View view, int position, boolean checked) {
        ImageView imageView = (ImageView) view;
        if (checked) {
            imageView.setImageResource(R.drawable.add_shortcut_menu_normal);
            hashSet.remove(thirdMenuInfos.get(position).getMenuIcon());
        } else {
            imageView.setImageResource(R.drawable.add_shortcut_menu_clicked);
            hashSet.add(thirdMenuInfos.get(position).getMenuIcon());
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet("menuList", hashSet);
        editor.commit();

        thirdMenuAdapter.setHashSet(hashSet);
    }

}
