package com.valtario.common.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valtario.MyApplication;
import com.valtario.common.adapter.BottomMenuAdapter;
import com.valtario.common.bean.MenuInfo;
import com.valtario.common.db.DatabaseHelper;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.pager.weight.IconPagerAdapter;
import com.valtario.common.pager.weight.TabPageIndicator;
import com.valtario.common.service.DataLoadService;
import com.valtario.common.service.EmpSynService;
import com.valtario.common.service.ImageUploadService;
import com.valtario.common.util.BadgeUtil;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.view.DragLayout;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TabMenuActivity extends FragmentActivity implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
    private TabPageIndicator indicator;
    public static DragLayout menuLayout;
    public static String[] tabTitle;
    private ImageView sideImg, addImg, userImg;
    protected SharedPreferences sp;
    private ImageView swithyesImageView;
    private ImageView swithnoImageView;
    private ViewPager viewPager;// 对应的viewPager
    private ArrayList<Fragment> fragmentList;// Tab页面列表
    private int bmpW;        // 游标宽度
    private int offset;        // 动画图片偏移量
    private int currIndex = 0;// 当前页卡编号
    private int width;
    public static HashMap<String, Integer> unreadTip = new HashMap<String, Integer>();
    public static BottomMenuAdapter bottomMenuAdapter;
    private GridView gridView;
    private HorizontalScrollView scrollViewSelected;
    private FragmentPagerAdapter mAdapter;
    private Integer[] icons;
    private int containerHeight, containerWidth;
    private RelativeLayout rl;
    private Dialog dialog;
    private int downX;
    private int downY;
    float lastX;
    float lastY;
    private final String action="com.valtario.easysales.language";
    private boolean home=false;
    private TabHomeFragment homeFragment;
    private MenuFragment officeFragment;

    /**
     * 跳转到新页面
     *
     * @param context
     */
    public static void start(Context context) {
        start(context, null);
    }

    /**
     * 跳转到新页面
     *
     * @param context
     * @param extras
     */
    public static void start(Context context, Intent extras) {
        Intent intent = new Intent();
        intent.setClass(context, TabMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (null != extras) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.myApp.addActivity(this);

        setTheme(R.style.MenuIndicators);
        setContentView(R.layout.tab_menu_activity);
        sideImg = (ImageView) findViewById(R.id.nav_btn_back);
        sideImg.setImageResource(R.drawable.oprea_btn_sel);
        sideImg.setOnClickListener(this);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels; // 屏幕宽度（像素）

        initDragLayout();
        initTab();
        initView();
        // 获取部门员工信息
        Intent service = new Intent(getApplicationContext(), EmpSynService.class);
        startService(service);
        // 同步下载数据
        if (sp.getBoolean("AUTO_SYNC", true)) {
            String tenantid_empId = sp.getString("tenant", "") + "_" + sp.getString("empId", "");
            String date = sp.getString(tenantid_empId + "_syn", "");
            if (TextUtils.isEmpty(date) || Utils.compareDate(Utils.getCurrentDate(), date)) {
                Intent data = new Intent(getApplicationContext(), DataLoadService.class);
                startService(data);
                sp.edit().putString(tenantid_empId + "_syn", Utils.getCurrentDate()).commit();
            }
        }
        // 获取用户账户信息
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/base/capitalAccount/findAccount");

        // 获取订单修改期限
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/auth/findSystemSetting", "?setKey=" + "ORDER_UPDATE_LIMIT");
        // 图片上传服务
        Intent imageUloadService = new Intent(getApplicationContext(), ImageUploadService.class);
        startService(imageUloadService);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initDragLayout() {
        menuLayout =  (DragLayout) findViewById(R.id.menu_layout);
        menuLayout.setDragListener(new DragLayout.DragListener() {
            @Override
            public void onDrag(float percent) {
                ViewHelper.setAlpha(sideImg, 1);
            }
            @Override
            public void onOpen() {
            }
            @Override
            public void onClose() {
            }
        });
    }

    /**
     * @param
     * @return
     * @desc 初始化TAB页
     */
    private void initTab() {
        List<String> tabTitleList = new ArrayList<>();
        List<Integer> tabIconList = new ArrayList<>();
        List<Integer> tabIconSelectedList = new ArrayList<>();
        // 判断用户的默认底部菜单
        List<MenuInfo> tabManus = new ArrayList<>();
        DatabaseManager.initializeInstance(new DatabaseHelper(getApplicationContext()), getApplicationContext());
        tabManus = DatabaseManager.getInstance().getMenuByLevel(new String[]{"1"});
        int count = tabManus.size();
        fragmentList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if ("ICON_HOME".equals(tabManus.get(i).getMenuIcon())) {
                home=true;
                tabTitleList.add(getString(R.string.home_page));
                tabIconList.add(R.drawable.icon_home_nor);
                tabIconSelectedList.add(R.drawable.icon_home_pressed);
                homeFragment=new TabHomeFragment();
                fragmentList.add(homeFragment);
            } else if ("ICON_SALES".equals(tabManus.get(i).getMenuIcon())) {
                tabTitleList.add(getString(R.string.scm));
                tabIconList.add(R.drawable.icon_scm_nor);
                tabIconSelectedList.add(R.drawable.icon_scm_pressed);
                MenuFragment fragment = MenuFragment.getInstance("进销存");
                fragmentList.add(fragment);
            } else if ("OFFICE".equals(tabManus.get(i).getMenuIcon())) {
                tabTitleList.add("协同办公");
                tabIconList.add(R.drawable.icon_office_nor);
                tabIconSelectedList.add(R.drawable.icon_office_pressed);
                officeFragment= MenuFragment.getInstance("协同办公");
                fragmentList.add(officeFragment);
            } else if ("STATISTIC_ANALYSIS".equals(tabManus.get(i).getMenuIcon())) {
                tabTitleList.add(getString(R.string.menu_tjfx));
                tabIconList.add(R.drawable.icon_statis_nor);
                tabIconSelectedList.add(R.drawable.icon_statis_pressed);
                MenuFragment fragment = MenuFragment.getInstance("统计分析");
                fragmentList.add(fragment);
            }
        }
        tabTitle = tabTitleList.toArray(new String[tabTitleList.size()]);
        icons = tabIconList.toArray(new Integer[tabIconList.size()]);
        viewPager = (ViewPager) findViewById(R.id.mViewPager);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        mAdapter = new TabMenuPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        indicator.setViewPager(viewPager);
        viewPager.setOffscreenPageLimit(8);
        gridView = (GridView) findViewById(R.id.gridView);
        bottomMenuAdapter = new BottomMenuAdapter(this, tabTitleList, tabIconList, tabIconSelectedList,unreadTip);
        gridView.setAdapter(bottomMenuAdapter);
        scrollViewSelected = (HorizontalScrollView) findViewById(R.id.bottom_menu_sv);
        findViewById(R.id.bottom_menu_rl).setVisibility(View.VISIBLE);

        /*
         * 根据底部tab的个数计算设置单个tab的宽度，单屏显示最多四个，多余的左右滑动
         */
        ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
        if (tabTitleList.size() >= 4) {
            layoutParams.width = width / 4 * tabTitleList.size();
            gridView.setColumnWidth(width / 4);

        } else {
            gridView.setColumnWidth(width / tabTitleList.size());
            layoutParams.width = width;
        }
        gridView.setLayoutParams(layoutParams);

        gridView.setNumColumns(tabTitleList.size());// 设置每行列数

        // 设置默认第一项的颜色为高亮
        bottomMenuAdapter.setSelectedPosition(0);
        // 初始化ViewPager
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setOffscreenPageLimit(8);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                bottomMenuAdapter.setSelectedPosition(position);
                viewPager.setCurrentItem(position);
            }
        });

        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.icon_crm_nor).getWidth();// 获取图片宽度
        offset = (width / 4 - bmpW) / 2;
    }

    private void initView() {
        ImageView rightImage = (ImageView) findViewById(R.id.right);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setOnClickListener(this);
        rightImage.setImageResource(R.drawable.task_reminder_btn_sel);
        LinearLayout tvLeft = (LinearLayout) findViewById(R.id.ll1);
        ViewGroup.LayoutParams params2 = tvLeft.getLayoutParams();
        params2.width = width / 4 * 3;
        tvLeft.setLayoutParams(params2);

        // 获取用户账户
        sp = getSharedPreferences("passwordFile", MODE_MULTI_PROCESS);
        TextView tvUsername = (TextView) findViewById(R.id.username);
        tvUsername.setText(sp.getString("empName", ""));
        tvUsername.getPaint().setFakeBoldText(true); // 加粗
        TextView tenantName = (TextView) findViewById(R.id.tenantName);
        tenantName.setText(sp.getString("orgName", ""));
        TextView tvPageTitle = (TextView) findViewById(R.id.title);
        tvPageTitle.setText(sp.getString("tenantName", ""));

        userImg = (ImageView) findViewById(R.id.iv_logo);
        userImg.setOnClickListener(this);
        String imagePath = sp.getString("tmpVarchar7", "");// 用户头像
        if (!Utils.isEmpty(imagePath)) {
            // 第一个参数为图片路径[ImageLoader]
            ImageLoader.getInstance().loadImage(MarketAPI.API_BASE_URL + imagePath, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    userImg.setImageBitmap(Utils.toRoundBitmap(loadedImage));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

        swithyesImageView = (ImageView) findViewById(R.id.swith_yes);
        swithnoImageView = (ImageView) findViewById(R.id.swith_no);
        // 设置自动同步按钮
        if (sp.getBoolean("AUTO_SYNC", true)) {
            swithnoImageView.setVisibility(View.VISIBLE);
            swithyesImageView.setVisibility(View.GONE);
        } else {
            swithnoImageView.setVisibility(View.GONE);
            swithyesImageView.setVisibility(View.VISIBLE);
        }

        swithnoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 关闭自动同步
                swithnoImageView.setVisibility(View.GONE);
                swithyesImageView.setVisibility(View.VISIBLE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("AUTO_SYNC", false);
                editor.commit();

            }
        });

        swithyesImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 设置自动同步
                swithnoImageView.setVisibility(View.VISIBLE);
                swithyesImageView.setVisibility(View.GONE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("AUTO_SYNC", true);
                editor.commit();

            }
        });

        findViewById(R.id.help_tv).setOnClickListener(this);
        findViewById(R.id.down_tv).setOnClickListener(this);
        findViewById(R.id.setting_tv).setOnClickListener(this);
        findViewById(R.id.pwd_tv).setOnClickListener(this);
        findViewById(R.id.customize_tv).setOnClickListener(this);
        findViewById(R.id.home_tv).setOnClickListener(this);
        findViewById(R.id.lanswitch_tv).setOnClickListener(this);
        findViewById(R.id.faq_tv).setOnClickListener(this);
        addImg = (ImageView) findViewById(R.id.add_img);
        addImg.setImageResource(R.drawable.create_dynaminc_sel);
        addImg.setVisibility(View.GONE);
        rl = (RelativeLayout) findViewById(R.id.rlparent);
        addImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                SharedPreferences.Editor editor;

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float disX = lastX - event.getRawX();
                        float disY = lastY - event.getRawY();
                        float y = addImg.getY() - disY;
                        float x = addImg.getX() - disX;

                        if (y < 0) {
                            y = 0;
                        } else if (y > containerHeight - addImg.getHeight()) { // 控件的高度不是固定值，有的不需要减去控件高度,需要去掉的
                            y = containerHeight - addImg.getHeight();
                        }
                        if (x < 0) {
                            x = 0;
                        } else if (x > containerWidth - addImg.getWidth()) { // 控件的宽度不是固定值，有的不需要减去控件高度,需要去掉的
                            x = containerWidth - addImg.getWidth();
                        }
                        ObjectAnimator ya = ObjectAnimator.ofFloat(addImg, "y", new float[]{addImg.getY(), y});// 控件移动
                        ObjectAnimator xa = ObjectAnimator.ofFloat(addImg, "x", new float[]{addImg.getX(), x});// 控件移动

                        AnimatorSet as = new AnimatorSet();
                        as.playTogether(xa, ya);
                        as.setDuration(0);
                        as.start();

                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        int upX = (int) event.getRawX();
                        int upY = (int) event.getRawY();
                        // 记录控件的位置坐标
                        editor = sp.edit();
                        editor.putInt("location_x", upX);
                        editor.putInt("location_y", upY);
                        editor.commit();
                        // 判断点击事件：移动距离小于5视为点击
                        double distance = Math.sqrt(Math.abs(downX - upX) * Math.abs(downX - upX) + Math.abs(downY - upY) * Math.abs(downY - upY));
                        return distance >= 5;
                }
                return false;
            }
        });

    }

    /**
     * 单击控件时的触发操作
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.home_tv:
                intent.setClass(getApplicationContext(), AddCustomizedMenuActivity.class);
                startActivityForResult(intent, ADD_CUSTOMIZED_MENU);
                break;
            // 进入用户信息页面
            case R.id.iv_logo:
                intent.setClass(getApplicationContext(), EmpInfoActivity.class);
                startActivityForResult(intent, UPDATE_INFO_REQUEST);
                break;
            // 进入数据下载页面
            case R.id.down_tv:
                intent.setClass(getApplicationContext(), DataDownloadActivity.class);
                startActivity(intent);
                break;
            // 进入设置页面
            case R.id.setting_tv:
                intent.setClass(getApplicationContext(), SettingActivity.class);
                startActivity(intent);
                break;
            // 修改密码
            case R.id.pwd_tv:
                intent.setClass(getApplicationContext(), UpdatePwdActivity.class);
                intent.putExtra("sysPwd", "N");
                startActivityForResult(intent, 1);
                break;
            // 右上角任务数
            case R.id.right:
                intent.setClass(getApplicationContext(), NotificationListActivity.class);
                startActivity(intent);
                break;
            // 侧边栏按钮，打开侧边栏
            case R.id.nav_btn_back:
                menuLayout.open();
                break;
            case R.id.help_tv:
                intent.setClass(getApplicationContext(), HelpListActivity.class);
                startActivity(intent);
                break;
            case R.id.customize_tv:
                intent.setClass(getApplicationContext(), AddShortcutMenuActivity.class);
                startActivity(intent);
                break;
            case R.id.lanswitch_tv:
                dialog = new Dialog(this, R.style.dialog);
                dialog.setContentView(R.layout.dialog_choose_language);
                TextView titleTxtv = (TextView) dialog.findViewById(R.id.title);
                titleTxtv.setText(getString(R.string.lanswitch));
                View v1=dialog.findViewById(R.id.iv_zh);
                v1.setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.rl_en).setOnClickListener(this);
                dialog.show();
                break;
            case R.id.faq_tv:
                intent.setClass(getApplicationContext(), FaqListActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_en:
                if (sp.getString("language", Utils.isZh()).equals("zh-CN")) {
                    switchLanguage(Locale.ENGLISH,"en-US");
                } else {
                    switchLanguage(Locale.CHINESE,"zh-CN");
                }
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    static final int ADD_CUSTOMIZED_MENU = 100;

    private static final int UPDATE_INFO_REQUEST = 300;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_CUSTOMIZED_MENU && resultCode == ADD_CUSTOMIZED_MENU&&home) {
            ArrayList<String> array = data.getExtras().getStringArrayList("tag");
            for (int i = 0; i < array.size(); i++) {
                if (array.get(i).equals("SALES_DATA")) {
                    homeFragment.requestDailySalesData();
                }
                if (array.get(i).equals("WARNING")) {
                    homeFragment.requestWarningInfo();
                }

            }
        }
    }


    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        private int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            currIndex = arg0;
            int curItem = currIndex;
            bottomMenuAdapter.setSelectedPosition(currIndex);
            animateToTab(currIndex);
        }

    }

    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        ArrayList<Fragment> list;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

    }

    /**
     * 中英文切换时的提示
     *
     * @param lo
     * @param lan
     */
    public void switchLanguage(final Locale lo, final String lan) {
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setTitle(getString(R.string.prompt));
        builder.setMessage(getString(R.string.lanswitch_prompt) + getString(R.string.language_en) + "?");
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                MyApplication.myApp.finishAll();
                Intent intent=new Intent(action);
                sendBroadcast(intent);
                //获取resources资源
                Resources resources = getResources();
                //获取配置对象
                Configuration configuration = resources.getConfiguration();
                //获取屏幕参数
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                //设置为所选语言
                configuration.locale=lo;
                //更新配置
                resources.updateConfiguration(configuration, displayMetrics);
                sp.edit().putString("language", lan).commit();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    @Override
    public void onSuccess(String url, Object object) throws JSONException, Exception {
        if ("/eidpws/system/onlineUser/offline".equals(url))
            sp.edit().putBoolean("userStatus", false).commit();
        if ("/eidpws/system/user/findTask".equals(url)) {
            if (TextUtils.isEmpty(object.toString()))
                return;
            JSONObject jsonObject = new JSONObject(object.toString());
            int noticeCount = 0;
            int approvalCount = 0;
            if (object.toString().contains("notice")) {
                noticeCount = jsonObject.getInt("notice");
            }
            if (object.toString().contains("approval")) {
                approvalCount = jsonObject.getInt("approval");
            }
            unreadTip.clear();
            if (noticeCount > 0)
                unreadTip.put("notice", noticeCount);
            if (approvalCount > 0)
                unreadTip.put("approval", approvalCount);
            // 设置桌面角标
            BadgeUtil.setBadgeCount(getApplicationContext(), noticeCount+approvalCount);
            if (officeFragment != null) {
                if (officeFragment.adapter != null) {
                    officeFragment.adapter.notifyDataSetChanged();
                }
            }
            if (bottomMenuAdapter != null) {
                bottomMenuAdapter.notifyDataSetChanged();
            }

        } else if ("/eidpws/system/auth/findSystemSetting".equals(url)) {
            sp.edit().putString("ORDER_UPDATE_LIMIT", object.toString()).commit();
        } else if ("/eidpws/base/capitalAccount/findAccount".equals(url)) {
            DatabaseManager.getInstance().createTab(object.toString(), "account_tab", "CREATE TABLE IF NOT EXISTS account_tab (jsonData TEXT,loginEmpId TEXT,sysTime TEXT)");
        } else if ("/eidpws/system/auth/findSystemSetting".equals(url)) {
            sp.edit().putString("ORDER_UPDATE_LIMIT", object.toString()).commit();
        } else if ("/eidpws/base/capitalAccount/findAccount".equals(url)) {
            DatabaseManager.getInstance().createTab(object.toString(), "account_tab", "CREATE TABLE IF NOT EXISTS account_tab (jsonData TEXT,loginEmpId TEXT,sysTime TEXT)");
        }

    }

    @Override
    public void onBackPressed() {
        // 退出
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setMessage(getString(R.string.exit));
        builder.setTitle(getString(R.string.prompt));
        builder.setPositiveButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (sp.getString("empId", "") != null) {
                    MarketAPI.getRequest(getApplicationContext(), TabMenuActivity.this, "/eidpws/system/onlineUser/offline", "?empId=" + sp.getString("empId", ""));
                }
                MyApplication.myApp.finishAll();
            }

        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            containerHeight = rl.getHeight();
            containerWidth = rl.getWidth();
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {

    }

    @Override
    protected void onDestroy() {
        //检测消息数量
        MarketAPI.getRequest(getApplicationContext(), TabMenuActivity.this, "/eidpws/system/user/findTask");
        if (bottomMenuAdapter == gridView.getAdapter()) {
            bottomMenuAdapter = null;
        }
        if (menuLayout == findViewById(R.id.menu_layout)) {
            menuLayout = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        String imagePath = sp.getString("tmpVarchar7", "");// 用户头像
        if (!Utils.isEmpty(imagePath)) {
            // 第一个参数为图片路径[ImageLoader]
            ImageLoader.getInstance().loadImage(MarketAPI.API_BASE_URL + imagePath, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    userImg.setImageBitmap(Utils.toRoundBitmap(loadedImage));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        // 检测消息数量
        MarketAPI.getRequest(getApplicationContext(), TabMenuActivity.this, "/eidpws/system/user/findTask");
        super.onResume();
    }

    private class TabMenuPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
        private int mChildCount = 0;

        public TabMenuPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return tabTitle.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitle[position % tabTitle.length];
        }

        @Override
        public int getIconResId(int index) {
            return icons[index];
        }

        @Override
        public int getIconLocation() {
            return 0;
        }

        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

    }

    private void animateToTab(final int position) {
        final View tabView = gridView.getChildAt(position);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != tabView) {
                        int left = tabView.getLeft();
                        left -= (scrollViewSelected.getWidth() - tabView.getWidth()) / 2;
                        scrollViewSelected.smoothScrollTo(left, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        r.run();
    }
}
