/*
 * Shows one employee's record: it reads the Emp passed in the "Emp" extra, loads the portrait
 * through the shared image loader, fills in name/id and sex, and pages three fragment tabs whose
 * titles come from a string array. Header buttons open the update screen with request code 140 or
 * an add screen with 907. A toggle button slides in a grid popup of three add actions, which also
 * return with 907. onActivityResult then sets the static isFresh flag, or moves to tab 1 or 2 and
 * forces the pager to rebuild its pages; flag tracks whether the popup is open.
 */
package com.valtario.personnel.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valtario.common.pager.weight.TabPageIndicator;
import com.valtario.easysales.R;
import com.valtario.net.MarketAPI;
import com.valtario.personnel.bean.Emp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人员档案详情
 */
public class PersonnelRecordDetailActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Set once in initView from the intent; every tab fragment and every child screen receives
     * this same object, or its id and name.
     */
    private Emp mEmp;
    private TabPageIndicator indicator;
    /**
     * Static and shared by every instance of this activity, so portrait loads all go through one
     * ImageLoader.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    private String[] titleS;
    private ViewPager viewPager;
    private FragmentPagerAdapter mAdapter;
    private FrameLayout popLayout;
    private ImageView addImg;
    /**
     * True while the popup is hidden; the delete_menu_img branch reads it to choose between
     * opening and closing.
     */
    private boolean flag = true;
    private ImageView shadow_fl;
    /**
     * Request code for the update screen, used by both edit_img and right, so either button ends
     * in the same onActivityResult branch.
     */
    static final int UPDATE_REQUESTCODE = 140;
    /**
     * Public and static, set to true whenever the update screen returns; nothing in this class
     * sets it back to false.
     */
    public static boolean isFresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.StyledIndicators);
        setContentView(R.layout.personnel_detail_activity);
        initView();
    }


    private void initView() {
        // Read before anything else because every later line dereferences mEmp; starting this
        // screen without an "Emp" extra throws a NullPointerException at the portrait check.
        mEmp = (Emp) getIntent().getSerializableExtra("Emp");
        final ImageView iv = (ImageView) findViewById(R.id.image_view);
        // The portrait is requested only for a non-empty path, which is appended to
        // MarketAPI.API_BASE_URL; with an empty path the ImageView keeps the image from the
        // layout.
        if (!TextUtils.isEmpty(mEmp.getHeadPortrait())) {
            imageLoader.displayImage(MarketAPI.API_BASE_URL + mEmp.getHeadPortrait(), iv, null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    // A failed download falls back to the bundled man drawable; the other
                    // callbacks leave the view alone.
                    iv.setImageResource(R.drawable.man);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        ((TextView) findViewById(R.id.empName_tv)).setText(mEmp.getEmpName() + "/" + mEmp.getId());
        ((TextView) findViewById(R.id.sex_tv)).setText(mEmp.getSexName());
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.personnel));
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        // Titles must be loaded before setAdapter, because TitleAdapter.getCount returns their
        // length.
        titleS = getResources().getStringArray(R.array.personnel_array);
        viewPager = (ViewPager) findViewById(R.id.index_viewpager);
        // The adapter uses the support fragment manager, so tab fragments live in this activity's
        // fragment manager.
        mAdapter = new TitleAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        findViewById(R.id.edit_img).setOnClickListener(this);

        // The popup frame, its shadow and the rotating toggle button are shared by onClick and
        // showPopupWindow.
        popLayout = (FrameLayout) findViewById(R.id.popup);
        shadow_fl = (ImageView) findViewById(R.id.shadow_fl);
        addImg = (ImageView) findViewById(R.id.delete_menu_img);
        addImg.setOnClickListener(this);
        // right does the same as edit_img, and right1 opens SelectPersonnelAddActivity; both are
        // hidden in the layout until made visible here.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setImageResource(R.drawable.editor_btn_sel);
        right.setOnClickListener(this);
        right.setVisibility(View.VISIBLE);
        ImageView right1 = (ImageView) findViewById(R.id.right1);
        right1.setImageResource(R.drawable.iv_add_btn_sel);
        right1.setOnClickListener(this);
        right1.setVisibility(View.VISIBLE);
    }

    /**
     * Has one page per entry in titleS; positions 0, 1 and 2 map to the detail, work-history and
     * related-business fragments, and any other position falls back to the detail fragment.
     */
    class TitleAdapter extends FragmentPagerAdapter {
        /**
         * Number of pending getItemPosition calls that must still answer POSITION_NONE after a
         * forced refresh.
         */
        private int mChildCount = 0;

        public TitleAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment newfragment = null;
            switch (pos) {
                case 0:
                    newfragment = PersonnelDetailFragment.getInstance(mEmp);
                    break;
                case 1:
                    //hr 工作履历
                    newfragment = PersonnelHrWorkhistoryFragment.getInstance(mEmp);
                    break;
                case 2:
                    newfragment = PersonnelRelatedBusiFragment.getInstance(mEmp);
                    break;
                default:
                    newfragment = PersonnelDetailFragment.getInstance(mEmp);
                    break;
            }
            return newfragment;
        }

        @Override
        public int getCount() {
            return titleS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo only guards the index, since getCount already limits positions to
            // titleS.length.
            return titleS[position % titleS.length];
        }

        @Override
        public void notifyDataSetChanged() {
            // The count is stored before calling super, so the getItemPosition calls that super
            // triggers see it; with three titles, the first three answer POSITION_NONE and the
            // ViewPager tears down and re-instantiates those pages.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Each call uses up one forced refresh; once the counter reaches zero, later calls get
            // the default FragmentPagerAdapter answer.
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            // edit_img and right run the same code: both send mEmp to PersonnelUpdateActivity with
            // UPDATE_REQUESTCODE.
            case R.id.edit_img:
                Intent intent = new Intent(getApplicationContext(), PersonnelUpdateActivity.class);
                intent.putExtra("Emp", mEmp);
                startActivityForResult(intent, UPDATE_REQUESTCODE);
                break;
            case R.id.right:
                Intent intent1 = new Intent(getApplicationContext(), PersonnelUpdateActivity.class);
                intent1.putExtra("Emp", mEmp);
                startActivityForResult(intent1, UPDATE_REQUESTCODE);
                break;
            case R.id.right1:
                Intent intentA = new Intent(getApplicationContext(), SelectPersonnelAddActivity.class);
                intentA.putExtra("Emp", mEmp);
                // 907 is shared with the three popup actions; onActivityResult tells the outcomes
                // apart only by resultCode.
                startActivityForResult(intentA, 907);
                break;
            case R.id.delete_menu_img:
                // flag false means the popup is open, so this branch closes it, hides the shadow
                // when the exit animation ends, and rotates the toggle from 45 back to 0 degrees
                // over 300 ms.
                if (!flag) {
                    popLayout.setVisibility(View.GONE);
                    flag = true;
                    final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_out);
                    popLayout.setAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            shadow_fl.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    ObjectAnimator anim = ObjectAnimator.ofFloat(addImg, "rotation", 45f, 0f);
                    anim.setDuration(300);
                    anim.start();
                } else {
                    // flag is cleared before opening, so the next tap on the toggle takes the
                    // closing branch.
                    flag = false;
                    showPopupWindow();
                }

                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the update screen, including a cancel, marks isFresh and smooth-scrolls
        // back to the first tab.
        if (requestCode == UPDATE_REQUESTCODE) {
            isFresh = true;
            viewPager.setCurrentItem(0, true);
        } else if (requestCode == 907 && resultCode == RESULT_OK) {
            viewPager.setCurrentItem(2);
            mAdapter.notifyDataSetChanged();
        } else if (requestCode == 907 && resultCode == 1) {
            viewPager.setCurrentItem(1);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the popup and turns the shadow on when the enter animation starts, rotates the toggle
     * from 0 to 45 degrees, and rebuilds the grid's adapter and click listener on each call.
     */
    private void showPopupWindow() {
        popLayout.setVisibility(View.VISIBLE);
        final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in);
        popLayout.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                shadow_fl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        GridView gridView = (GridView) findViewById(R.id.gridview);

        ObjectAnimator anim = ObjectAnimator.ofFloat(addImg, "rotation", 0f, 45f);
        anim.setDuration(300);
        anim.start();
        // The loop runs over the string array's length and indexes img with the same i, so
        // peronnel_related must have no more than these three entries.
        int[] img = {R.drawable.crm_leads, R.drawable.crm_member, R.drawable.crm_contact};
        String[] name = getResources().getStringArray(R.array.peronnel_related);

        int name_length = name.length;
        List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < name_length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("img", img[i]);
            map.put("name", name[i]);
            listItem.add(map);
        }
        // Each map binds "img" (a drawable id) to menu_img and "name" to menu_name_tv in
        // related_busi_item.
        SimpleAdapter simpleAdapter = new SimpleAdapter(getApplicationContext(), listItem, R.layout.related_busi_item, new String[]{"img", "name"}, new int[]{R.id.menu_img, R.id.menu_name_tv});
        gridView.setAdapter(simpleAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0, 1 and 2 open the work-history, relatives and social-insurance add
                // screens, passing empId and empName with request code 907; any other position
                // only closes the popup.
                switch (position) {
                    case 0://新建工作履历
                        Intent intentA = new Intent(getApplicationContext(), PersonnelHrWorkhistoryAddActivity.class);
                        intentA.putExtra("empId", mEmp.getId());
                        intentA.putExtra("empName", mEmp.getEmpName());
                        startActivityForResult(intentA, 907);
                        break;
                    case 1://亲属关系
                        Intent intent = new Intent(getApplicationContext(), HomerelationshipAddActivity.class);
                        intent.putExtra("empId", mEmp.getId());
                        intent.putExtra("empName", mEmp.getEmpName());
                        startActivityForResult(intent, 907);
                        break;
                    case 2://社保档案
                        Intent intentB = new Intent(getApplicationContext(), HrSocialInsuranceAddActivity.class);
                        intentB.putExtra("empId", mEmp.getId());
                        intentB.putExtra("empName", mEmp.getEmpName());
                        startActivityForResult(intentB, 907);
                        break;
                }
                // Closes without an exit animation but resets the shadow, rotation and flag
                // exactly as the toggle's closing branch does, so the next toggle tap opens the
                // popup again.
                popLayout.setVisibility(View.GONE);
                shadow_fl.setVisibility(View.GONE);
                ObjectAnimator anim = ObjectAnimator.ofFloat(addImg, "rotation", 45f, 0f);
                anim.setDuration(300);
                anim.start();
                flag = true;
            }
        });


    }
}
