/*
 * Builds a debug screen that lists the fields of the object from LightDebug.getDeActivity() as
 * gray text rows in a scrolling vertical list, and lets rows expand in place. The constructor adds
 * a centered title and a hidden switch, then the scroll area, and addVariables fills it with a
 * VariablesText row for each non-View field. Each VariablesText inserts itself into the shared
 * LinearLayout at a given position. Clicking a row inserts rows for its array elements, list
 * items, map entries or object fields directly beneath it, one indentation level deeper.
 */
package com.valtario.lightdebug;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BUGMSGUI extends RelativeLayout {

    private ScrollView scr;

    public BUGMSGUI(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        initUI();
        getVariablesUI();
    }


    private void getVariablesUI() {
        scr = new ScrollView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 70, 0, 0);
        addView(scr, layoutParams);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        scr.addView(content, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        try {
            Object deActivity = LightDebug.getDeActivity();
            // Starting at index -1 and level -1 works because addVariables increments both before
            // use, so the first field lands at position 0 with level 0. Any reflection failure is
            // only printed, leaving the list partly filled.
            addVariables(deActivity, -1, content, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initUI() {
        TextView title = new TextView(getContext());
        title.setTextSize(50);
        title.setText("BUG_MSG");
        title.setGravity(Gravity.CENTER);
        LayoutParams titleparms = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
                .MATCH_PARENT);
        titleparms.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(title, titleparms);
        Switch dismiss_cur_activity = new Switch(getContext());
        dismiss_cur_activity.setVisibility(INVISIBLE);
        dismiss_cur_activity.setText("隐藏当前界面变量");
        dismiss_cur_activity.setTextColor(Color.GRAY);
        addView(dismiss_cur_activity);
    }

    /**
     * Lists only fields declared on o's runtime class, not inherited ones, at consecutive
     * positions after index, one level below the given level. For a clicked row at position 4 with
     * level 1, its fields go to positions 5, 6 and so on with level 2.
     */
    public static void addVariables(Object o, int index, LinearLayout content, int level) throws Exception {
        Field[] declaredFields = o.getClass().getDeclaredFields();
        if (declaredFields == null || declaredFields.length < 1) {
            return;
        }
        level = level + 1;
        for (Field f : declaredFields) {
            f.setAccessible(true);
            // The test uses the field's declared type, so a field typed Object that holds a View
            // is still listed.
            if (!isView(f.getType())) {
                index = index + 1;
                new VariablesText(content, f.get(o), f.getName(), index, level);
            }
        }

    }

    /**
     * Matches by identity over all children; a view that is not a child yields 0, so expansion
     * would insert at the top.
     */
    private static int getindexOnParent(LinearLayout content, View view) {
        int childCount = content.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (content.getChildAt(i) == view) {
                return i;
            }
        }
        return 0;
    }

    private static boolean ismap(Object o) {
        return o instanceof Map;
    }


    private static boolean isList(Object o) {
        return o instanceof List;
    }

    private static boolean isArray(Object o) {
        return o.getClass().isArray();
    }

    private static boolean isView(Class aClass) {
        return View.class.isAssignableFrom(aClass);
    }

    protected static class VariablesText extends TextView {

        private int index = 0;
        private String name;
        private Object value;
        private LinearLayout group;
        private int level = 0;

        public VariablesText(Context context) {
            super(context);
            initView();
        }

        public VariablesText(LinearLayout content, Object value, String s, int index, int level) {
            super(content.getContext());
            this.value = value;
            this.name = s;
            this.index = index;
            this.group = content;
            this.level = level;
            initView();
        }

        /**
         * One mark plus one per level, then a space: level 0 gives one mark, level 2 gives three.
         */
        private void addSpace(StringBuilder sb) {
            sb.append("﹍");
            for (int i = 0; i < level; i++) {
                sb.append("﹍");
            }
            sb.append(" ");
        }

        private void initView() {
            setTextColor(Color.GRAY);
            StringBuilder sb = new StringBuilder();
            addSpace(sb);
            sb.append(name);
            sb.append(": ");
            // null is tested first because isArray would throw on it; arrays, maps and lists show
            // a fixed label rather than their contents, and other values show toString().
            if (value == null) {
                sb.append("null");
            } else if (isArray(value)) {
                sb.append("这是一个数组");
            } else if (ismap(value)) {
                sb.append("这是一个Map");
            } else if (isList(value)) {
                sb.append("这是一个List");
            } else {
                sb.append(value);
            }
            setText(sb.toString());
            group.addView(this, index);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    Object obj = value;
                    if (obj == null) {
                        return;
                    }

                    try {
                        // The position is looked up at click time rather than taken from the
                        // stored index, since rows inserted above since construction may have
                        // moved this row.
                        int indexOnParent = getindexOnParent(group, VariablesText.this);
                        setTextColor(Color.DKGRAY);
                        if (isArray(obj)) {
                            // Raising this row's level first makes the children one level deeper.
                            // For a row at position 3 with a two-element array, the elements go to
                            // positions 4 and 5 and later rows shift down.
                            level = level + 1;
                            int length = Array.getLength(obj);
                            for (int i = 0; i < length; i++) {
                                indexOnParent = indexOnParent + 1;
                                Object o = Array.get(obj, i);
                                String s = "Array:[" + i + "]";
                                new VariablesText(group, o, s, indexOnParent, level);
                            }

                        } else if (isList(obj)) {
                            level = level + 1;
                            List<?> list = (List<?>) obj;
                            for (int i = 0; i < list.size(); i++) {
                                Object o = list.get(i);
                                String s = "List:[" + i + "]";
                                indexOnParent = indexOnParent + 1;
                                new VariablesText(group, o, s, indexOnParent, level);
                            }
                        } else if (ismap(obj)) {
                            level = level + 1;
                            Map<Object, Object> map = (Map<Object, Object>) obj;
                            Set<Object> objects = map.keySet();
                            for (Object s : objects) {
                                indexOnParent = indexOnParent + 1;
                                new VariablesText(group, map.get(s), String.valueOf(s), indexOnParent, level);
                            }
                        } else {
                            // The position and level are passed unchanged because addVariables
                            // increments both itself.
                            addVariables(obj, indexOnParent, group, level);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
