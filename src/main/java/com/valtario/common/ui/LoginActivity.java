/*
 * Runs the sign-in screen: it restores saved credentials, collects device and app details, sends
 * the login request and routes the user onward once the server has answered. Every network call
 * goes through MarketAPI with this activity as listener, and onSuccess and onError tell the
 * replies apart by URL string. A successful login triggers two follow-up calls. The permission
 * reply stores menu data and starts the next screen. Nearly all state lives in the shared
 * preferences `sp`, which later screens read. This includes three semicolon-separated header
 * strings, the per-account push alias flags and a list of up to five saved user names.
 */
package com.valtario.common.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.igexin.sdk.PushManager;
import com.valtario.MyApplication;
import com.valtario.common.adapter.UserNameAdapter;
import com.valtario.common.bean.AuthResource;
import com.valtario.common.bean.ClientEmp;
import com.valtario.common.bean.ErrorMsg;
import com.valtario.common.bean.PersonRole;
import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.bean.VersionBean;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.out_ine.OutLineMainActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.UpgradeManager;
import com.valtario.common.util.Utils;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.easysales.R;
import com.valtario.finance.ui.CostDetailActivity;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.office.ui.ApprovalDetailActivity;
import com.valtario.scm.ui.OtherShipDetailActivity;
import com.valtario.scm.ui.RefundDetailActivity;
import com.valtario.scm.ui.TransferDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import timer.ServiceUtil;

/**
 * Also acts as the delete callback for the saved-user-name popup's adapter, so removing a row
 * there updates both the in-memory list and the stored list.
 */
public class LoginActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, UserNameAdapter.deleteListenering {
    private static final String appKey = "YOUR_APP_KEY";
    private EditText etUserPwd, etUserName, etTenantId;
    private String userName, pwd, tenantId;
    private Button btnLogin;
    /**
     * Starts empty and is reset to empty after every device read, so headers never carry a null
     * IMSI; imei has no such reset and stays null until setImei assigns it.
     */
    private String imsi = "";
    private String imei;
    private CheckBox cbsavePwd;
    private Boolean isPush = false;
    private boolean autoLogin = false;
    private TextView line_user;
    private String empId = "";
    private String appVersion;
    private String osVersion;
    private String productModel;
    private String versionName;
    /**
     * Time and tap count for the hidden five-tap shortcut on the logo that opens the server
     * settings screen.
     */
    long firstClickTime = 0;
    int count = 0;
    /**
     * mShowing tracks whether the user-name popup is open and is cleared by its dismiss listener;
     * mInitPopup makes initPopup run at most once.
     */
    private boolean mShowing;
    private boolean mInitPopup;
    private UserNameAdapter mAdapter;
    /**
     * Most-recent-first list of user names with saved passwords, loaded from the comma-joined
     * "allUserName" preference and kept at five entries at most after a login.
     */
    private ArrayList<String> userNameList = new ArrayList<>();
    private ListView mListView;
    private PopupWindow mPopup;
    /**
     * Guards onStart so the delayed permission check is queued only once per activity instance,
     * not on every return to the foreground.
     */
    boolean request = false;
    /**
     * Runs on the main thread about one second after the first onStart. If any of the camera,
     * location, phone or storage groups is still missing, it asks for all of them, and a grant
     * re-reads the device identifiers through getClientInfo. permissionUtils is declared below,
     * but it is initialised by the time a message arrives, since field initialisers finish during
     * construction.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!PermissionUtils.isGranted(PermissionConstants.CAMERA, PermissionConstants.LOCATION,
                    PermissionConstants.PHONE, PermissionConstants.STORAGE)) {
                // A denial is ignored, so the identifiers keep whatever values the first
                // getClientInfo call produced.
                permissionUtils.callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        try {
                            getClientInfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {

                    }
                }).request();
            }
        }
    };
    PermissionUtils permissionUtils = PermissionUtils.permission(PermissionConstants.CAMERA, PermissionConstants.LOCATION,
            PermissionConstants.PHONE, PermissionConstants.STORAGE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        MyApplication.myApp.addActivity(this);
        // The "FIRSTINCOME" flag is written synchronously with commit before anything else happens
        // on this screen.
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("FIRSTINCOME", true);
        editor.commit();
        isPush = getIntent().getBooleanExtra("isPush", false);
        etUserPwd = findViewById(R.id.et_pwd);
        etTenantId = findViewById(R.id.tenantId_et);
        etUserPwd.setTypeface(Typeface.DEFAULT);
        etUserPwd.setTransformationMethod(new PasswordTransformationMethod());
        cbsavePwd = findViewById(R.id.cb_checkBox);
        line_user = findViewById(R.id.line_user);
        findViewById(R.id.out_line_work).setOnClickListener(this);
        // The saved names are a single comma-joined string, for example "f,a,b" becomes [f, a, b];
        // a value without a comma is one name.
        String allName = sp.getString("allUserName", "");
        if (!TextUtils.isEmpty(allName)) {
            if (allName.contains(",")) {
                String[] allNameArray = allName.split(",");
                for (String userName : allNameArray) {
                    userNameList.add(userName);
                }
            } else {
                userNameList.add(allName);
            }
        }
        etUserName = findViewById(R.id.et_username);
        // Fields are pre-filled only when an encrypted tenant id exists, which the login success
        // path writes. The password box is filled and the save box ticked only if a saved password
        // is present. Decryption errors are swallowed and leave the fields as they are.
        if (!sp.getString("tenantId", "").equals("")) {
            try {
                etUserName.setText(AESCoder.decrypt(sp.getString("USER_NAME", "")));
                etTenantId.setText(AESCoder.decrypt(sp.getString("tenantId", "")));
                if (!sp.getString("password", "").equals("")) {
                    cbsavePwd.setChecked(true);
                    etUserPwd.setText(AESCoder.decrypt(sp.getString("password", "")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        findViewById(R.id.arrow_right).setOnClickListener(this);
        // The watcher is attached after the pre-fill above, so filling the saved name does not
        // clear the saved password. From here on, each edit to the name first empties the password
        // and then loads the password stored under the new name, or nothing.
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                etUserPwd.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

                etUserPwd.setText(readSavedPassword(etUserName.getText().toString()));
            }
        });
        btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        findViewById(R.id.iv_set).setOnClickListener(this);
        // Reads version, OS and model details, plus IMEI/IMSI when allowed, before they are used
        // in the upgrade header just below.
        try {
            getClientInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An upgrade check runs only after a previous login has stored "tenant". Its header has
        // the same 16 slots as the login header, with the user fields left blank. Slots 8–9 hold
        // the IMSI and IMEI, and slots 12–16 hold app version, OS version, model, app key and
        // language. A null imei is appended as the text "null".
        if (!TextUtils.isEmpty(sp.getString("tenant", ""))) {
            StringBuffer sb = new StringBuffer(19);
            sb.append("Android").append(";");
            sb.append(sp.getString("tenant", "")).append(";");
            sb.append(";");
            sb.append(";");
            sb.append(";");
            sb.append(";");
            sb.append(";");
            sb.append(imsi).append(";");
            sb.append(imei).append(";");
            sb.append(";");
            sb.append(";");
            sb.append(appVersion).append(";");
            sb.append(osVersion).append(";");
            sb.append(productModel).append(";");
            sb.append(appKey).append(";");
            sb.append(sp.getString("language", Utils.isZh()));
            sp.edit().putString("headparam_upgrade", sb.toString()).commit();
            // The path is the tenant plus two fixed segments; the reply comes back in onSuccess
            // under the "/eidpws/core/common/upgrade/" branch.
            MarketAPI.getRequest(getApplicationContext(), this,
                    "/eidpws/core/common/upgrade/",
                    sp.getString("tenant", "") + "/" + "vanward" + "/ANDROID");
        }

        findViewById(R.id.iv_logo).setOnClickListener(this);
        TextView version = findViewById(R.id.version);
        // Shows the installed version as, for example, "v1.2.3(45)" from versionName and
        // versionCode.
        PackageManager manager = getApplicationContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            version.setText("v" + info.versionName + "(" + info.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The one-second delay gives the first screen time to appear before any permission dialog.
        if (!request) {
            request = true;
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Returns the password saved under the given user-name key, decrypted. Returns an empty string
     * when none is saved, or the stored text as-is when decryption throws.
     */
    private String readSavedPassword(String key) {
        String stored = sp.getString(key, "");
        if (TextUtils.isEmpty(stored)) {
            return "";
        }
        try {
            return AESCoder.decrypt(stored);
        } catch (Exception e) {
            return stored;
        }
    }

    /**
     * Fills versionName/appVersion, osVersion, productModel and, when allowed, imei/imsi. It is
     * called from onCreate and again after a permission grant, so later headers pick up
     * identifiers that were unavailable at first.
     */
    private void getClientInfo() {
        PackageManager manager = getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info != null) {
                // A null versionName is stored as the literal text "null" rather than left null.
                versionName = info.versionName == null ? "null" : info.versionName;
                appVersion = versionName;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        osVersion = android.os.Build.VERSION.RELEASE; // 系统版本
        productModel = android.os.Build.MANUFACTURER + " "
                + android.os.Build.MODEL; // 手机型号

        // 获取手机IMEI码
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // From API 23 on, device ids are read only once READ_PHONE_STATE is granted; otherwise
        // imei keeps its previous value, null on first run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadPhoneStatePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (hasReadPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
                setImei(tm);
            }
        } else {
            setImei(tm);
        }
        if (TextUtils.isEmpty(imsi)) {
            imsi = "";
        }
    }

    /**
     * Reads the IMEI and falls back to the ANDROID_ID setting if getDeviceId throws. The IMSI is
     * read separately, so a failure in one read does not block the other.
     */
    void setImei(TelephonyManager tm) {
        try {
            imei = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                imei = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        try {
            imsi = tm.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(getClass().getName(), imei + "\n" + imsi);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Utils.isFastClick drops repeated taps so one press sends one login request.
                if (Utils.isFastClick()) {
                    return;
                }
                // Only plain spaces are stripped, and the tenant id is lower-cased. For example, "
                // Acme Co " becomes "acmeco".
                userName = etUserName.getText().toString().replaceAll(" ", "");
                pwd = etUserPwd.getText().toString().replaceAll(" ", "");
                tenantId = etTenantId.getText().toString().toLowerCase().replaceAll(" ", "");
                // Checks run in order of name, password, then tenant; only the first empty field
                // gets a toast.
                if (TextUtils.isEmpty(userName)) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.et_user_hint), false);
                    return;
                } else if (TextUtils.isEmpty(pwd)) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.et_pwd_hint), false);
                    return;
                } else if (TextUtils.isEmpty(tenantId)) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.et_tenant_hint), false);
                    return;
                }

                boolean isLastAccount = (tenantId + "_" + userName).equals(sp.getString("tenant", "") + "_" + sp.getString("empId", ""));

                // Builds the pre-login header with the typed tenant, user name and password in
                // slots 2, 3 and 5, in the same 16-slot layout as the other headers. It is
                // committed together with the version details before Login sends the request.
                StringBuffer sb = new StringBuffer(19);
                sb.append("Android").append(";");
                sb.append(tenantId).append(";");
                sb.append(userName).append(";");
                sb.append(";");
                sb.append(pwd).append(";");
                sb.append(";");
                sb.append(";");
                sb.append(imsi).append(";");
                sb.append(imei).append(";");
                sb.append(";");
                sb.append(";");
                sb.append(appVersion).append(";");
                sb.append(osVersion).append(";");
                sb.append(productModel).append(";");
                sb.append(appKey).append(";");
                sb.append(sp.getString("language", Utils.isZh()));
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("appVersion", appVersion);
                editor.putString("osVersion", osVersion);
                editor.putString("productModel", productModel);
                editor.putString("headparam_login", sb.toString());
                editor.commit();
                Login();
                break;
            case R.id.arrow_right:
                // The popup is built lazily on the first arrow tap, and only when there are saved
                // names; tapping the arrow again while it is open dismisses it.
                if (userNameList.size() > 0 && !mInitPopup) {
                    mInitPopup = true;
                    initPopup();
                }
                if (mPopup != null) {
                    if (!mShowing) {
                        mPopup.showAsDropDown(line_user, 0, 2);
                        mShowing = true;
                    } else {
                        mPopup.dismiss();
                    }
                }
                break;
            case R.id.out_line_work:
                startActivity(new Intent(this, OutLineMainActivity.class));
                break;
            case R.id.iv_logo:
                long currentTime = SystemClock.uptimeMillis();
                // A tap within 800 ms of the previous one, or the first tap, adds to the count.
                // For taps at 0, 300, 600, 900 and 1200 ms, the fourth shows the hint and the
                // fifth opens the settings screen. A slower tap resets both values, so the next
                // tap starts a new run, and count is not reset after opening.
                if (currentTime - firstClickTime < 800 || firstClickTime == 0) {
                    count++;
                    if (count == 4) {
                        Utils.makeEventToast(getApplicationContext(), "再点击一次进入设置页面", false);
                    } else if (count >= 5) {
                        startActivity(new Intent(getApplicationContext(), SettingIPActivity.class));
                    }
                    firstClickTime = SystemClock.uptimeMillis();
                } else {
                    count = 0;
                    firstClickTime = 0;
                }
                break;
            case R.id.iv_set:
                startActivity(new Intent(getApplicationContext(), SettingIPActivity.class));
                break;

        }
    }

    /**
     * Builds a focusable drop-down list of saved names as wide as the user-name box. Picking a row
     * sets that name, which through the text watcher also loads its saved password. Dismissal by
     * any route clears mShowing.
     */
    private void initPopup() {
        mAdapter = new UserNameAdapter(this, userNameList, this);
        mListView = new ListView(LoginActivity.this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int location, long l) {
                etUserName.setText(userNameList.get(location));
                mPopup.dismiss();
            }
        });
        int width = etUserName.getWidth();
        mPopup = new PopupWindow(mListView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopup.setOutsideTouchable(true);
        mPopup.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mShowing = false;
            }
        });
    }

    /**
     * Sends the login as a GET with each value URL-encoded, so "a&b" becomes "a%26b". The progress
     * dialog stays up until the login fails or the permission reply arrives.
     */
    private void Login() {
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        String params = "?userName=" + Uri.encode(userName) + "&password=" + Uri.encode(pwd)
                + "&tenantId=" + Uri.encode(tenantId);
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/system/user/login",
                params);
    }

    @Override
    public void onBackPressed() {
        // The offline notice is sent only when a previous login left "userStatus" true; the call
        // is not awaited before all activities are finished.
        if (sp.getBoolean("userStatus", false)) {
            MarketAPI.getRequest(getApplicationContext(), this,
                    "/eidpws/system/onlineUser/offline");
        }
        MyApplication.myApp.finishAll();
    }

    @Override
    public void onSuccess(String url, Object object) throws JSONException, Exception {
        if ("/eidpws/system/user/login".equals(url)) {
            // The server's failure reply is detected by the substring "errorMsg" anywhere in the
            // body, and its message is shown as a toast.
            if (object.toString().contains("errorMsg")) {
                ErrorMsg errorMsg = FastJsonUtils.getSingleBean(object.toString(), ErrorMsg.class);
                Utils.makeEventToast(getApplicationContext(), errorMsg.getErrorMsg(), false);
                if (progressUtils != null)
                    progressUtils.cancel();
                return;
            }
            ClientEmp clientEmp = FastJsonUtils.getSingleBean(object.toString(), ClientEmp.class);
            empId = clientEmp.getEmpId();
            // Push alias state is stored per account under "<tenant>_<empId>_toda_date" and
            // "..._is_register_gt". isNewAccout compares against the previous account's
            // "tenant"/"empId", which must be read here, before this editor overwrites them below.
            String todaDate = sp.getString(tenantId + "_" + empId + "_toda_date", "");
            boolean isReGt = sp.getBoolean(tenantId + "_" + empId + "_is_register_gt", false);
            boolean isNewAccout = !(tenantId + "_" + empId).equals(sp.getString("tenant", "") + "_" + sp.getString("empId", ""));
            SharedPreferences.Editor editor = sp.edit();
            // Binding is attempted only when the stored date is not today and the registered flag
            // is unset. When switching from another account, that account's alias (e.g.
            // "acme_E001") is unbound and its two keys are removed first.
            if (!todaDate.equals(Utils.getTodayDate()) && !isReGt) {         //判断今天是否绑定过个推别名
                if (isNewAccout && !TextUtils.isEmpty(sp.getString("empId", ""))) {
                    boolean isSuccess = PushManager.getInstance().unBindAlias(LoginActivity.this, sp.getString("tenant", "") + "_" + sp.getString("empId", ""), true);
                    Log.i("解绑", isSuccess + "--" + sp.getString("tenant", "") + "_" + sp.getString("empId", ""));
                    editor.remove(sp.getString("tenant", "") + "_" + sp.getString("empId", "") + "_is_register_gt");
                    editor.remove(sp.getString("tenant", "") + "_" + sp.getString("empId", "") + "_toda_date");
                }
                // Binding is tried up to three times. The first or second success records the flag
                // and today's date. The third result is not recorded, so the next login tries
                // again.
                boolean flag = PushManager.getInstance().bindAlias(LoginActivity.this, tenantId + "_" + empId);
                Log.i("CID:", flag + "---" + PushManager.getInstance().getClientid(getApplicationContext()));
                Log.i("TENANT_ID", tenantId + "_" + empId);
                if (flag) {
                    editor.putBoolean(tenantId + "_" + empId + "_is_register_gt", true);
                    editor.putString(tenantId + "_" + empId + "_toda_date", Utils.getTodayDate());
                } else if (PushManager.getInstance().bindAlias(LoginActivity.this, tenantId + "_" + empId)) {     //绑定失败再绑定一次
                    editor.putBoolean(tenantId + "_" + empId + "_is_register_gt", true);
                    editor.putString(tenantId + "_" + empId + "_toda_date", Utils.getTodayDate());
                } else {        //再绑定一次都失败，下次再绑定吧
                    PushManager.getInstance().bindAlias(LoginActivity.this, tenantId + "_" + empId);
                }
            }

            // Builds the session header from the server's employee data in the same 16-slot
            // layout. Slot 3 holds the empId, slots 4–7 hold name, password, org id and org name,
            // and the device and app fields follow.
            StringBuffer sb = new StringBuffer(25);
            sb.append("Android").append(";");
            sb.append(tenantId).append(";");
            sb.append(clientEmp.getEmpId()).append(";");
            sb.append(clientEmp.getEmpName()).append(";");
            sb.append(clientEmp.getPassword()).append(";");
            sb.append(clientEmp.getEmpOrg()).append(";");
            sb.append(clientEmp.getEmpOrgName()).append(";");
            sb.append(imsi).append(";");
            sb.append(imei).append(";");
            sb.append("").append(";");
            sb.append("").append(";");
            sb.append(appVersion).append(";");
            sb.append(osVersion).append(";");
            sb.append(productModel).append(";");
            sb.append(appKey).append(";");
            sb.append(sp.getString("language", Utils.isZh()));
            editor.putString("headparam", sb.toString());

            editor.putString("empId", clientEmp.getEmpId());
            // This value is replaced further down by the encrypted typed password or by an empty
            // string, because a later put to the same key in one editor wins.
            editor.putString("password", clientEmp.getPassword());
            editor.putString("empName", clientEmp.getEmpName());
            editor.putString("orgId", clientEmp.getEmpOrg());
            editor.putString("orgName", clientEmp.getEmpOrgName());
            editor.putString("position", clientEmp.getPosition());
            editor.putString("imsi", imsi);
            editor.putString("imei", imei);
            editor.putString("sysPwd", clientEmp.getSysPwd());
            editor.putString("sex", clientEmp.getSex());
            editor.putString("workPhone", clientEmp.getWorkPhone());
            editor.putString("mobilePhone", clientEmp.getMobilePhone());
            editor.putString("email", clientEmp.getEmail());
            editor.putString("tmpVarchar6", clientEmp.getIdCard());
            editor.putString("tmpVarchar7", clientEmp.getHeadPortrait());
            editor.putBoolean("userStatus", true);
            // The full login response is kept under "warehouses"; the first warehouse in the list
            // becomes the default. An empty or missing list stores null, which removes both keys.
            editor.putString("warehouses", object.toString());
            editor.putString("startWorkTime", clientEmp.getStartWorkTime());
            editor.putString("offWorkTime", clientEmp.getOffWorkTime());
            editor.putString("superiorId", clientEmp.getSuperiorId());
            editor.putString("superiorName", clientEmp.getSuperiorName());

            List<SimpleWarehouse> warehouses = clientEmp.getWarehouses();
            if (warehouses != null && warehouses.size() > 0) {
                editor.putString("warehouseId", warehouses.get(0).getWarehouseId());
                editor.putString("warehouseName", warehouses.get(0).getWarehouseName());
            } else {
                editor.putString("warehouseId", null);
                editor.putString("warehouseName", null);
            }
            editor.putString("tenantName", clientEmp.getTenant().getTenantName());
            editor.putString("tenantLogo", clientEmp.getTenant().getTenantLogo());
            editor.putString("tenantTitle", clientEmp.getTenant().getTenantTitle());
            editor.putString("enableIm", clientEmp.getTenant().getEnableIm());
            editor.putString("i18nSupport", clientEmp.getTenant().getI18nSupport());
            editor.putString("tenant_udf5", clientEmp.getTenant().getUdf5());
            editor.putString("tenant_udf10", clientEmp.getTenant().getUdf10());
            editor.putString("REL_CUSTOMER_ID", clientEmp.getRelCustomerId());
            editor.putString("REL_STORE_ID", clientEmp.getRelStoreId());
            // Name and tenant id are stored encrypted for pre-filling next time, while "tenant"
            // keeps the plain id used for alias keys and the upgrade check.
            editor.putString("USER_NAME", AESCoder.encrypt(userName));
            editor.putString("tenantId", AESCoder.encrypt(tenantId));
            editor.putString("tenant", tenantId);
            boolean isBiller = false;
            List<PersonRole> roleList = clientEmp.getRoleList();
            for (PersonRole p : roleList) {
                // A role whose name contains the fixed role text marks the user as a biller; the
                // first match stops the loop.
                if (p.getRoleName().contains("导购员")) {
                    isBiller = true;
                    break;
                }
            }
            editor.putBoolean("billerRole", isBiller);
            // With "save password" ticked, the typed password is stored encrypted under a key
            // equal to the user name. The name moves to the front of the list and the list is cut
            // to five. For example, [a,b,c,d,e] with a new login f gives "f,a,b,c,d". With an
            // empty list, only the preference is written and the in-memory list is left unchanged.
            if (cbsavePwd.isChecked()) {
                editor.putString(userName, AESCoder.encrypt(pwd));
                if (userNameList.size() == 0) {
                    editor.putString("allUserName", userName);
                } else {
                    if (userNameList.contains(userName)) {
                        userNameList.remove(userName);
                        userNameList.add(0, userName);
                    } else {
                        userNameList.add(0, userName);
                    }

                    if (userNameList.size() > 5) {
                        userNameList.remove(userNameList.size() - 1);
                    }
                    String userNames = "";
                    for (String s : userNameList) {
                        userNames += s + ",";
                    }
                    userNames = userNames.substring(0, userNames.length() - 1);
                    editor.putString("allUserName", userNames);
                    Log.i("ALL_USERNAME", userNames);
                }
                editor.putString("password", AESCoder.encrypt(pwd));
                editor.commit();
            } else {
                editor.putString("password", "");
                editor.remove(userName);
                editor.commit();
            }
            // All puts are committed before these two follow-up calls. The system-setting reply is
            // stored as "locate_duration", and the permission reply finishes the login flow.
            MarketAPI.getRequest(getApplicationContext(), LoginActivity.this, "/eidpws/system/auth/findSystemSetting?setKey=AUTO_LOCATE_DURATION");
            String url1 = "/eidpws/system/auth/findAuthResource";
            String param1 = "?empId=" + clientEmp.getEmpId();
            MarketAPI.getRequest(getApplicationContext(), this, url1, param1);
        } else if ("/eidpws/core/common/upgrade/".equals(url)) {
            VersionBean bean = FastJsonUtils.getSingleBean(object.toString(), VersionBean.class);
            // Compares the server's version code with the installed one. For example, server "46"
            // against installed 45 shows the update dialog, and equal or lower codes do nothing.
            int version = Integer.parseInt(bean.getVersionCode());
            try {
                int CurrentVersion = getApplicationContext().getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
                if (CurrentVersion < version) {         //有新的版本更新
                    String upgradeUrl = bean.getUrl();
                    if (TextUtils.isEmpty(upgradeUrl) || !(upgradeUrl.startsWith("http://") || upgradeUrl.startsWith("https://"))) {
                        upgradeUrl = MarketAPI.APP_UPDATE_URL;
                    }
                    new UpgradeManager(this, upgradeUrl, bean.getRemark()).checkUpdateInfo();       //弹框提示用户更新概要
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            return;
        } else if ("/eidpws/system/auth/findAuthResource".equals(url)) {
            AuthResource bean = FastJsonUtils.getSingleBean(object.toString(), AuthResource.class);
            // Permission codes are saved as a string set. The progress dialog closes here, the
            // normal end of the login flow, and a reply with no menus stops on a toast without
            // leaving this screen.
            sp.edit().putStringSet("authResource", bean.getPermissions()).commit();
            int size = bean.getMenuInfos().size();
            if (progressUtils != null)
                progressUtils.cancel();
            if (size == 0) {
                Utils.makeEventToast(this, this.getResources().getString(R.string.nomenu), false);
                return;
            }
            DatabaseManager.getInstance().createMenuTab(bean.getMenuInfos());

            if (object != null) {
                Intent it = new Intent();
                // A launch from a push notification opens the matching detail screen with its
                // orderNo, chosen by the "type" extra. Any other launch opens the tab menu and
                // starts the timer service.
                if (isPush && getIntent().getStringExtra("type").equals("approval")) {     //审批推送
                    it.setClass(getApplicationContext(), ApprovalDetailActivity.class);
                    String orderNo = getIntent().getStringExtra("orderNo");
                    it.putExtra("isPush", true);
                    it.putExtra("orderNo", orderNo);
                } else if (isPush && getIntent().getStringExtra("type").equals("costApproval")) {      //费用审批推送
                    it.setClass(getApplicationContext(), CostDetailActivity.class);
                    String orderNo = getIntent().getStringExtra("orderNo");
                    it.putExtra("isPush", true);
                    it.putExtra("orderNo", orderNo);
                } else if (isPush && getIntent().getStringExtra("type").equals("transferApproval")) {   //调拨审批推送
                    it.setClass(getApplicationContext(), TransferDetailActivity.class);
                    String orderNo = getIntent().getStringExtra("orderNo");
                    it.putExtra("isPush", true);
                    it.putExtra("orderNo", orderNo);
                } else if (isPush && getIntent().getStringExtra("type").equals("refundApproval")) {   //退货单审批推送
                    it.setClass(getApplicationContext(), RefundDetailActivity.class);
                    String orderNo = getIntent().getStringExtra("orderNo");
                    it.putExtra("isPush", true);
                    it.putExtra("orderNo", orderNo);
                } else if (isPush && getIntent().getStringExtra("type").equals("otherShipApproval")) {   //杂出审批推送
                    it.setClass(getApplicationContext(), OtherShipDetailActivity.class);
                    String orderNo = getIntent().getStringExtra("orderNo");
                    it.putExtra("isPush", true);
                    it.putExtra("orderNo", orderNo);
                } else {
                    it.setClass(getApplicationContext(), TabMenuActivity.class);
                    ServiceUtil.invokeTimerPOIService(this);
                }
                // A "sysPwd" of "Y" replaces whatever target was chosen with the password-change
                // screen; the timer service call above has already run by then.
                if (sp.getString("sysPwd", "").equals("Y")) {
                    it = new Intent(getApplicationContext(), UpdatePwdActivity.class);
                    it.putExtra("sysPwd", "Y");
                }
                startActivity(it);
            }


        } else if ("/eidpws/system/auth/findSystemSetting?setKey=AUTO_LOCATE_DURATION".equals(url)) {
            sp.edit().putString("locate_duration", object.toString()).commit();
        }
    }

    @Override
    public void onError(String url, int statusCode, String error) {
        // Any failed request closes the progress dialog, but only login and permission failures
        // show the server's error text.
        btnLogin.setClickable(true);
        if (progressUtils != null)
            progressUtils.cancel();
        if ("/eidpws/system/user/login".equals(url)) {
            Utils.makeEventToast(getApplicationContext(), error, false);
        } else if ("/eidpws/system/auth/findAuthResource".equals(url)) {
            Utils.makeEventToast(getApplicationContext(), error, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (autoLogin) {
        }
    }

    @Override
    public void delete(int position) {
        // Removes the name at the tapped row and its saved password key, then rewrites the list.
        // For example, deleting row 1 of [f,a,b] stores "f,b", and deleting the last name stores
        // an empty string.
        String removedName = userNameList.remove(position);
        sp.edit().remove(removedName).commit();          //删除userName对应的密码
        if (userNameList.size() > 0) {
            String userNames = "";
            for (String s : userNameList) {
                userNames += s + ",";
            }
            userNames = userNames.substring(0, userNames.length() - 1);
            sp.edit().putString("allUserName", userNames).commit();
        } else {
            sp.edit().putString("allUserName", "").commit();
        }
        mAdapter.notifyDataSetChanged();
        mPopup.dismiss();
    }
}
