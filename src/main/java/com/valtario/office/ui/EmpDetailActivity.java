/*
 * Shows one employee's details, passed in the launching intent under "emp", and turns each contact
 * row into a way to call, message or email. initView fills the views once from that object and
 * loads the head portrait in the background, with a gender-based fallback picture. Taps on the
 * email and phone rows build a list of option maps and hand it to TelActivity. onClick handles
 * back navigation, the full-size avatar and contact sync. Contact sync runs on a worker thread and
 * reports back through the handler field, which closes the progress dialog and shows the outcome.
 */
package com.valtario.office.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valtario.common.bean.Emp;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.ShowWebImageActivity;
import com.valtario.common.util.CheckType;
import com.valtario.common.util.ContactsSyn;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.MarketAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmpDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in initView from the intent extra, and read by every listener below. It stays null when
     * the extra is missing; then no avatar or contact-row listeners are set.
     */
    private Emp emp;
    private ImageView imgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emp_detail);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView title = ((TextView) findViewById(R.id.title));
        title.setText(getString(R.string.empInfo));
        initView();
    }

    private void initView() {
        emp = (Emp) getIntent().getSerializableExtra("emp");
        if (emp != null) {
            imgView = (ImageView) findViewById(R.id.img_name);
            String path = emp.getHeadPortrait();
            // A non-empty relative path is appended to MarketAPI.API_BASE_URL to form the download
            // URL. An empty path skips the network and goes straight to the gender default.
            if (!Utils.isEmpty(path)) {
                ImageLoader.getInstance().loadImage(MarketAPI.API_BASE_URL + path, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A sex value of "2" picks the woman drawable, and any other value,
                        // including null, picks the man drawable. This repeats the no-path branch
                        // below, so a failed download looks the same as a missing portrait.
                        if ("2".equals(emp.getSex())) {
                            imgView.setImageResource(R.drawable.woman);
                        } else {
                            imgView.setImageResource(R.drawable.man);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The downloaded bitmap goes through Utils.toRoundBitmap before it is
                        // displayed.
                        imgView.setImageBitmap(Utils.toRoundBitmap(loadedImage));
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
                // The avatar is tappable only when a portrait path exists, so the img_name case in
                // onClick always has a path to pass on.
                imgView.setOnClickListener(this);
            } else {
                if ("2".equals(emp.getSex())) {
                    imgView.setImageResource(R.drawable.woman);
                } else {
                    imgView.setImageResource(R.drawable.man);
                }
            }

            ((TextView) findViewById(R.id.empName)).setText(emp.getEmpName() + "/" + emp.getId());
            ((TextView) findViewById(R.id.orgName)).setText(emp.getEmpOrgName());
            ((TextView) findViewById(R.id.position)).setText(emp.getPosition());
            ((TextView) findViewById(R.id.email)).setText(emp.getEmail());
            findViewById(R.id.rl_email).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Utils.isEmpty(emp.getEmail())) {
                        // Each option for TelActivity is a map with title, type and number keys.
                        // The email row offers a single option of type "email".
                        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("title", getString(R.string.send_email));
                        map.put("type", "email");
                        map.put("number", emp.getEmail());
                        list.add(map);
                        Intent intent = new Intent(getApplicationContext(), TelActivity.class);
                        // The cast lets the list travel as an intent extra; ArrayList and HashMap
                        // are both serializable.
                        intent.putExtra("list", (Serializable) list);
                        startActivity(intent);
                    }
                }
            });
            ((TextView) findViewById(R.id.workPhone)).setText(emp.getWorkPhone());
            findViewById(R.id.phone_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Utils.isEmpty(emp.getWorkPhone())) {
                        // A work phone that CheckType.isMobileNO accepts gets both a call option
                        // and a text-message option. Any other number gets only the call option,
                        // so the list has two entries or one.
                        if (CheckType.isMobileNO(emp.getWorkPhone())) {
                            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("title", getString(R.string.call_up));
                            map.put("type", "phone");
                            map.put("number", emp.getWorkPhone());
                            list.add(map);
                            Map<String, String> mapx = new HashMap<String, String>();
                            mapx.put("title", getString(R.string.send_msg));
                            mapx.put("type", "msg");
                            mapx.put("number", emp.getWorkPhone());
                            list.add(mapx);
                            Intent intent = new Intent(getApplicationContext(), TelActivity.class);
                            intent.putExtra("list", (Serializable) list);
                            startActivity(intent);
                        } else {
                            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("title", getString(R.string.call_up));
                            map.put("type", "phone");
                            map.put("number", emp.getWorkPhone());
                            list.add(map);
                            Intent intent = new Intent(getApplicationContext(), TelActivity.class);
                            intent.putExtra("list", (Serializable) list);
                            startActivity(intent);
                        }
                    }
                }
            });
            ((TextView) findViewById(R.id.mobilePhone)).setText(emp.getMobilePhone());
            findViewById(R.id.mobile_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the work phone, the mobile number is not checked with CheckType: any
                    // non-empty value gets both the call and the message option.
                    if (!Utils.isEmpty(emp.getMobilePhone())) {
                        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("title", getString(R.string.call_up));
                        map.put("type", "phone");
                        map.put("number", emp.getMobilePhone());
                        list.add(map);
                        Map<String, String> mapx = new HashMap<String, String>();
                        mapx.put("title", getString(R.string.send_msg));
                        mapx.put("type", "msg");
                        mapx.put("number", emp.getMobilePhone());
                        list.add(mapx);
                        Intent intent = new Intent(getApplicationContext(), TelActivity.class);
                        intent.putExtra("list", (Serializable) list);
                        startActivity(intent);
                    }
                }
            });
        }
        // Registered outside the null check, so the sync button is wired even when no employee was
        // passed.
        findViewById(R.id.syn_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;
            case R.id.img_name:
                // Passes the relative portrait path as "picpath", not the full URL built in
                // initView.
                Intent intent = new Intent();
                intent.putExtra("picpath", emp.getHeadPortrait());
                intent.setClass(getApplicationContext(), ShowWebImageActivity.class);
                startActivity(intent);
                break;
            case R.id.syn_btn:
                progressUtils = new ProgressUtils(this);
                progressUtils.show();
                // The contact insert runs off the main thread. The thread only sets msg.what and
                // posts it, leaving all UI work to the handler.
                new Thread() {
                    public void run() {
                        super.run();
                        Message msg = new Message();
                        //同步通讯录
                        ContactsSyn cs = new ContactsSyn();
                        //添加新联系人
                        boolean b = cs.empInsert(getApplicationContext(), emp);
                        // what is 1 when empInsert returns true and 0 when it returns false. The
                        // handler maps these to the syn_contacts_success toast and the
                        // hava_this_contact toast.
                        if (b) {
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } else {
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                    }
                }.start();
                break;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to the main looper and handleMessage can touch views. It closes the progress dialog
     * before showing either result.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressUtils != null)
                progressUtils.cancel();
            switch (msg.what) {
                case 0:
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.hava_this_contact), false);
                    break;
                case 1:
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.syn_contacts_success), false);
                    break;
            }
        }
    };
}
