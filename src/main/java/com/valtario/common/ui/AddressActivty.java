/*
 * Collects a recipient's name, phones and address and hands them back to the calling screen as
 * result extras; with the refund flag the same form collects a shipper's. Intent extras fill the
 * form first, then a locally stored default and then a server default region, and each later
 * source only fills what the earlier ones left empty. A cascading province, city, district and
 * street wheel picker is built from an assets XML file, and a set of preferred names decides which
 * entries get selected. Saving validates the fields. When a warehouse id was passed, it also
 * geocodes the typed address and tests the point against the warehouse's polygon before returning;
 * if the point lies outside, a prompt still lets the user return the address.
 */
package com.valtario.common.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.valtario.common.bean.AddressInfo;
import com.valtario.common.bean.DefaultAddress;
import com.valtario.common.bean.SimpleWarehouse;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.util.CheckType;
import com.valtario.common.util.CityModel;
import com.valtario.common.util.DistrictModel;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.FileManager;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.ProvinceModel;
import com.valtario.common.util.StreetModel;
import com.valtario.common.util.Utils;
import com.valtario.common.util.XmlParserHandler;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.achartengine.model.Point;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收件人信息
 */
public class AddressActivty extends BaseActivity implements View.OnClickListener, OnWheelChangedListener, ApiAsyncTask.ApiRequestListener {
    /**
     * Result code handed to setResult in place of RESULT_OK; the intent carries the extras
     * receiptName, receiptPhone, receiverTel and receiptAddress.
     */
    private static final int RESUSTCODE = 100;//返回结果码
    private EditText receiptNameTV;
    private EditText receiptPhoneTV;
    private EditText receiptAddressTV;
    private EditText receiverTelTV;
    /**
     * True while the picker shows only the street wheel. In that mode the sure button fills the
     * street field, and cancel leaves the region names untouched. It is set again each time the
     * picker opens.
     */
    private boolean chooseStreet= false;//点击了街道按钮
    private EditText districtTV,streetTV;
    public LocationListenner myListener = new LocationListenner();
    /**
     * Preferred names that the wheels try to select when they are refreshed. They are filled from
     * intent extras, the stored default, the server default or a network location fix, and the
     * update methods overwrite them as the wheels move.
     */
    private String proviceName,cityName,districtName,streetName;
    // The province, city and district shown when the picker was opened, put back by its cancel.
    private String[] shownNames;
    /**
     * Names the wheels currently show. request() joins these, not the district field's text, into
     * the returned address.
     */
    protected String mCurrentProviceName;
    protected String mCurrentCityName;
    protected String mCurrentDistrictName ="";
    protected String mCurrentStreetName ="";
    /**
     * 所有省
     */
    protected String[] mProvinceDatas;
    /**
     * key - 省 value - 市
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /**
     * key - 市 values - 区
     */
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    /**
     * key - 区 values - 街道
     */
    protected Map<String, String[]> mStreetDatasMap = new HashMap<String, String[]>();

    /**
     * Arrays bound to the city, district and street wheels. The street array also decides in
     * onClick whether the street picker may open.
     */
    private String[] cities;
    private String[] areas;
    private String[] streets;
    private String address;
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;
    private WheelView mViewStreet;
    /**
     * When non-empty, saving checks the address against this warehouse's location scope, and the
     * extra phone row is shown.
     */
    private String warehouseId;

    /**
     * Reply of the warehouse lookup, kept so that handler case 0 can read its location scope after
     * the geocoding thread finishes.
     */
    private SimpleWarehouse simpleWarehouse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. initView finds the wheels that setUpListener needs. initDate looks
        // up the district and street fields and fills them before setDistrictLisener attaches its
        // watcher, so a street set there is not wiped by the watcher.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address);
        initView();
        setUpListener();
        initDate();
        setDistrictLisener();
        // The server's default region fills the district only when the caller or the saved default
        // gave none.
        MarketAPI.getRequest(getApplicationContext(),this, "/eidpws/base/addressInfo/appFindDefaultAddr");
    }

    private void initView() {
        // With the refund flag only the two captions change; the fields and the returned extras
        // stay the same.
        if (getIntent().getBooleanExtra("refund", false)) {
            TextView shipperTV = (TextView) this.findViewById(R.id.receipt_contact_tv);
            shipperTV.setText(getString(R.string.shipper));
            TextView shipper_address_tv = (TextView) this.findViewById(R.id.receipt_address_tv);
            shipper_address_tv.setText(getString(R.string.ship_to_address));
        }

        // Back finishes without calling setResult, so the caller gets no address.
        this.findViewById(R.id.nav_btn_back).setOnClickListener(this);
        this.findViewById(R.id.sure_btn).setOnClickListener(this);
        this.findViewById(R.id.cancel_btn).setOnClickListener(this);
        ((ScrollView) findViewById(R.id.sv)).smoothScrollTo(0, 0);

        // The title and the save button use ids resolved through androidx library R classes.
        // Clicks on the save button go to check().
        final TextView addTitleTV = (TextView) this.findViewById(androidx.media.R.id.title);
        addTitleTV.setText(getString(R.string.add_receipt_info));

        ImageView titleRightTV = (ImageView) this.findViewById(androidx.fragment.R.id.right);
        titleRightTV.setImageResource(R.drawable.save_btn_sel);
        titleRightTV.setVisibility(View.VISIBLE);
        titleRightTV.setOnClickListener(this);

        receiptNameTV = (EditText) this.findViewById(R.id.receipt_contact_et);
        receiptPhoneTV = (EditText) this.findViewById(R.id.receipt_phone_et);
        receiverTelTV = (EditText) this.findViewById(R.id.receiverTel_et);
        receiptAddressTV = (EditText) this.findViewById(R.id.receipt_address_et);

        mViewProvince = (WheelView) findViewById(R.id.id_province);
        mViewCity = (WheelView) findViewById(R.id.id_city);
        mViewDistrict = (WheelView) findViewById(R.id.id_district);
        mViewStreet = (WheelView) findViewById(R.id.id_street);
    }

    private void setDistrictLisener() {
        // Any edit of the district text, by the user or by code, empties the street field and the
        // preferred street, because street lists are looked up by district name.
        districtTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                streetName = "";
                streetTV.setText("");
            }
        });
    }

    /**
     * ===============================================================
     *                      监听返回
     * ===============================================================
     */

    private void request() {
        // Builds the result and closes the screen. It is the only place that sets a result, and it
        // is reached from check(), after the warehouse reply or its error, or from the polygon
        // handler. It first dismisses the progress shown by check().
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        Intent intent = new Intent();
        intent.putExtra("receiptName", Utils.IsNullString(receiptNameTV.getText().toString()));
        intent.putExtra("receiptPhone", Utils.IsNullString(receiptPhoneTV.getText().toString()));
        intent.putExtra("receiverTel", Utils.IsNullString(receiverTelTV.getText().toString()));

        // receiptAddress takes one of three shapes. With a district it is
        // province,city,district,street,detail with the detail trimmed; for example A,B,C,,D when
        // no street was chosen. With only a street it is street,detail, and with neither it is the
        // detail alone.
        if (!Utils.isEmpty(districtTV.getText().toString()) || !Utils.isEmpty(streetTV.getText().toString())) {
            if (Utils.isEmpty(districtTV.getText().toString())) {
                intent.putExtra("receiptAddress", Utils.IsNullString(streetTV.getText().toString()) + ","
                        + Utils.IsNullString(receiptAddressTV.getText().toString()));
            } else {
                intent.putExtra("receiptAddress", Utils.IsNullString(mCurrentProviceName) + ","
                        + Utils.IsNullString(mCurrentCityName) + ","
                        + Utils.IsNullString(mCurrentDistrictName) + ","
                        + Utils.IsNullString(streetTV.getText().toString()) + ","
                        + Utils.IsNullString(receiptAddressTV.getText().toString().trim()));
            }
        } else {
            intent.putExtra("receiptAddress", Utils.IsNullString(receiptAddressTV.getText().toString()));
        }

        // Returns code 100 rather than RESULT_OK.
        setResult(RESUSTCODE, intent);
        finish();
    }

    /**
     * Hides the soft keyboard using the decor view's window token, and does nothing when the
     * window has no decor view yet. onClick calls it at the start of every click.
     */
    public void KeyBoardCancle() {
        View v = getWindow().peekDecorView();
        if (null != v) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 初始化省市区数据
     */
    private void initProvinceDatas() {
        // Parsing resets the current names to the first province, city and district; setUpData
        // then moves the wheels to the preferred names.
        getAddressData();// 初始化数据
        setUpData();
    }

    @Override
    public void onClick(View v) {
        KeyBoardCancle();
        switch (v.getId()) {
            case R.id.nav_btn_back:
                this.finish();
                break;
            case R.id.receipt_address_rl://地址栏
            case R.id.district_et:
                // Takes the snapshot before initProvinceDatas overwrites the current names, so
                // that cancel can restore them.
                shownNames = new String[]{mCurrentProviceName, mCurrentCityName, mCurrentDistrictName};
                initProvinceDatas();
                // If parsing never produced province data, the picker stays hidden.
                if (mProvinceDatas == null) {
                    return;
                }
                chooseStreet = false;
                this.findViewById(R.id.address_rl).setVisibility(View.VISIBLE);
                mViewProvince.setVisibility(View.VISIBLE);
                mViewCity.setVisibility(View.VISIBLE);
                mViewDistrict.setVisibility(View.VISIBLE);
                mViewStreet.setVisibility(View.GONE);
                break;
            case R.id.street_iv:
                // Streets exist only after updateStreets has resolved a district. A lone blank
                // entry is the fallback for a district that has no streets, so it counts as none.
                if (streets == null || streets.length == 0 || (streets.length == 1 && TextUtils.isEmpty(streets[0]))) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.no_street), false);
                    return;
                }
                if (TextUtils.isEmpty(districtTV.getText().toString())) {
                    Utils.makeEventToast(getApplicationContext(), getString(R.string.choose_district), false);
                    return;
                }
                chooseStreet = true;
                this.findViewById(R.id.address_rl).setVisibility(View.VISIBLE);
                mViewProvince.setVisibility(View.GONE);
                mViewCity.setVisibility(View.GONE);
                mViewDistrict.setVisibility(View.GONE);
                mViewStreet.setVisibility(View.VISIBLE);
                break;
            case R.id.sure_btn:
                showSelectedResult();
                break;
            case R.id.cancel_btn:
                // Only the region wheels change the current names while they turn, so only that
                // mode needs the snapshot restored. In street mode, turning the wheel changes
                // mCurrentStreetName only, and the field ignores it until sure is pressed.
                if (!chooseStreet) {
                    proviceName = mCurrentProviceName = shownNames[0];
                    cityName = mCurrentCityName = shownNames[1];
                    districtName = mCurrentDistrictName = shownNames[2];
                }
                this.findViewById(R.id.address_rl).setVisibility(View.GONE);
                break;
            case androidx.fragment.R.id.right:

                check();

                break;

        }
    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast: name, phone, detail
     * address, phone format, then region.
     */
    private void check() {
        if (Utils.isEmpty(receiptNameTV.getText().toString())) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.receiptName_notfull), false);
            return;
        }
        if (Utils.isEmpty(receiptPhoneTV.getText().toString())) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.receiptPhone_notfull), false);
            return;
        }
        if (Utils.isEmpty(receiptAddressTV.getText().toString())) {
            Utils.makeEventToast(getApplicationContext(), getString(R.string.receiptAddress_notfull), false);
            return;
        }
        if (!Utils.isEmpty(receiptPhoneTV.getText().toString())) {
            if (!CheckType.isMobileNO(receiptPhoneTV.getText().toString())) {
                Utils.makeEventToast(getApplicationContext(), getString(R.string.phoneNo_notright), false);
                return;
            }
        }
        if (Utils.isEmpty(districtTV.getText().toString())) {
            Utils.makeEventToast(getApplicationContext(), "请选择省市区", false);
            return;
        }
        // The location check needs both a warehouse and a network; otherwise the address is
        // returned unchecked. The reply arrives in onSuccess or onError, where it is matched by
        // the "/eidpws/base/warehouse/" string.
        if (!TextUtils.isEmpty(warehouseId) && Utils.isNetworkAvailable(getApplicationContext())) {
            progressUtils = new ProgressUtils(this);
            progressUtils.show();
            MarketAPI.getRequest(getApplicationContext(),this, "/eidpws/base/warehouse/", warehouseId + "/findPosition");
        } else {

            request();

        }
    }

    private void setUpListener() {
        // 添加change事件
        mViewProvince.addChangingListener(this);
        // 添加change事件
        mViewCity.addChangingListener(this);
        // 添加change事件
        mViewDistrict.addChangingListener(this);

        mViewStreet.addChangingListener(this);
    }

    /**
     * =======================================================
     *               初始化省市区数据
     * =======================================================
     */

    private void setUpData() {
        // Binds the province wheel and selects the preferred province, cascading into cities,
        // districts and streets. Any exception is swallowed, which leaves the wheels as far as
        // they got.
        if (mProvinceDatas == null) {
            return;
        }
        try {
            mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
            mViewProvince.setVisibleItems(7);
            mViewCity.setVisibleItems(7);
            mViewDistrict.setVisibleItems(7);
            mViewStreet.setVisibleItems(7);

            int pCurrent;
            // A matching province is selected, and updateCities runs the cascade from there. With
            // no match the province wheel keeps its current index, and the three updates run in
            // turn.
            if (!TextUtils.isEmpty(proviceName)) {
                int len = mProvinceDatas.length;
                int i = 0;
                for (; i < len; i++) {
                    if (proviceName.equals(mProvinceDatas[i])) {
                        pCurrent = i;
                        mViewProvince.setCurrentItem(pCurrent);
                        updateCities();
                        return;
                    }
                }
            }
            updateCities();
            updateAreas();
            updateStreets();
        } catch (Exception e) {

        }

    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Moving the province or the city rebuilds the wheels below it. The district wheel has no
        // branch, so its position is read only when sure is pressed.
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } else if (wheel == mViewStreet) {
            if (streets != null || streets.length > newValue) {
                mCurrentStreetName = streets[newValue];
            }
        }
    }

    /**
     * 根据当前的区,更新街道ListView的信息
     */
    private void updateStreets() {
        // Resolves the district from the district wheel's index within the current city, binds
        // that district's streets (or one blank entry), and selects the preferred street if it is
        // listed, else the first. Example: a city with districts [X, Y] and the wheel at 1 gives
        // district Y and the streets stored under Y.
        try {
            int pCurrent = mViewDistrict.getCurrentItem();
            if (mDistrictDatasMap.get(mCurrentCityName) == null || mDistrictDatasMap.get(mCurrentCityName).length == 0) {
                mCurrentDistrictName = "";
                mCurrentStreetName = "";
            } else {
                mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[pCurrent];
                districtName = mCurrentDistrictName;
                streets = mStreetDatasMap.get(mCurrentDistrictName);
            }

            if (streets == null) {
                streets = new String[]{""};
            }
            mViewStreet.setViewAdapter(new ArrayWheelAdapter<String>(this, streets));
            mViewStreet.setCurrentItem(0);


            if (streets.length > 0) {
                mCurrentStreetName = streets[0];
            }

            // A found preferred street is kept as the current street, so a later refresh selects
            // it again.
            if (!TextUtils.isEmpty(streetName)) {
                int len = streets.length;
                int i = 0;
                for (; i < len; i++) {
                    if (streetName.equals(streets[i])) {
                        pCurrent = i;
                        mViewStreet.setCurrentItem(pCurrent);
                        mCurrentStreetName = mStreetDatasMap.get(mCurrentDistrictName)[pCurrent];
                        streetName = mCurrentStreetName;
                        return;
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * 根据当前的市，更新区WheelView的信息
     */
    private void updateAreas() {
        // Resolves the city from the city wheel within the current province, binds its districts
        // and selects the preferred district. Only a match goes on to updateStreets. Otherwise the
        // district wheel sits at the first entry and the street wheel keeps its earlier list.
        try {
            int pCurrent = mViewCity.getCurrentItem();

            if (mCitisDatasMap.get(mCurrentProviceName) == null || mCitisDatasMap.get(mCurrentProviceName).length == 0) {
                mCurrentCityName = "";
                areas = new String[]{""};
            } else {
                mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
                cityName = mCurrentCityName;
                areas = mDistrictDatasMap.get(mCurrentCityName);
            }

            if (areas == null) {
                areas = new String[]{""};
            }
            mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
            mViewDistrict.setCurrentItem(0);
            if (areas == null || areas.length == 0) {
                mCurrentDistrictName = "";
                mCurrentStreetName = "";
                streets = new String[]{""};
                mViewStreet.setViewAdapter(new ArrayWheelAdapter<String>(this, streets));
                mViewStreet.setCurrentItem(0);
            } else {
                // Until a preferred district matches, the first district counts as current.
                mCurrentDistrictName = areas[0];
                if (!TextUtils.isEmpty(districtName)) {
                    int len = areas.length;
                    int i = 0;
                    for (; i < len; i++) {
                        if (districtName.equals(areas[i])) {
                            pCurrent = i;
                            mViewDistrict.setCurrentItem(pCurrent);
                            updateStreets();
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCities() {
        // Resolves the province from the province wheel, binds its cities and selects the
        // preferred city or else the first, continuing into updateAreas either way. A blank or
        // unknown province gives a single blank city.
        try {
            int pCurrent = mViewProvince.getCurrentItem();
            mCurrentProviceName = mProvinceDatas[pCurrent];
            if (Utils.isEmpty(mCurrentProviceName)) {
                mCurrentProviceName = "";
            }
            proviceName = mCurrentProviceName;
            cities = mCitisDatasMap.get(mCurrentProviceName);
            if (cities == null) {
                cities = new String[]{""};
            }
            mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
            if (!TextUtils.isEmpty(cityName)) {
                int len = cities.length;
                int i = 0;
                for (; i < len; i++) {
                    if (cityName.equals(cities[i])) {
                        pCurrent = i;
                        mViewCity.setCurrentItem(pCurrent);
                        updateAreas();
                        return;
                    }

                }
            }
            mViewCity.setCurrentItem(0);
            updateAreas();
        } catch (Exception e) {

        }

    }

    /**
     * 选择的结果
     */
    private void showSelectedResult() {
        // The street picker only copies the street name. The region picker re-reads the district
        // from its wheel and writes province, city and district as one string; for example P, C
        // and D become PCD. It refreshes the streets only when that string changed, because the
        // watcher has just cleared the street field.
        if (chooseStreet) {
            streetTV.setText(mCurrentStreetName);
        } else {

            int pCurrent = mViewDistrict.getCurrentItem();
            if (mDistrictDatasMap.get(mCurrentCityName) == null || mDistrictDatasMap.get(mCurrentCityName).length == 0) {
                mCurrentDistrictName = "";
            } else {
                mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[pCurrent];
                districtName = mCurrentDistrictName;
            }
            String citys = mCurrentProviceName + mCurrentCityName + mCurrentDistrictName;

            if (!citys.equals(districtTV.getText().toString())) {
                districtTV.setText(citys);

                updateStreets();
            }
        }

        this.findViewById(R.id.address_rl).setVisibility(View.GONE);
    }


    /**
     * 初始化默认的区信息
     */
    protected void initDefultMsg() {
        try {
            // Loads the stored default of the user whose name is kept encrypted in preferences.
            // The map holds a phone under number and a JSON region under defultDress, and any
            // error is only printed.
            Map<String, String> map = DatabaseManager.getInstance().getDefultMsg(AESCoder.decrypt(sp.getString("USER_NAME", "")));
            // The stored phone fills the field only when the caller passed none.
            if (TextUtils.isEmpty(receiptPhoneTV.getText())) {
                receiptPhoneTV.setText(map.get("number"));
            }
            // The stored region is applied only when nothing set a region earlier, for example a
            // five-part address extra.
            if (map != null && map.size() > 0 && TextUtils.isEmpty(districtTV.getText())) {
                JSONObject jsonObject = new JSONObject(map.get("defultDress"));
                proviceName = jsonObject.optString("proviceName");
                districtName = jsonObject.optString("districtName");
                cityName = jsonObject.optString("cityName");
                streetName= jsonObject.optString("streetName");
                mCurrentProviceName = proviceName;
                mCurrentCityName = cityName;
                mCurrentDistrictName = districtName;
                streetTV.setText(streetName);
                receiptAddressTV.setText(jsonObject.optString("detileadress"));
                // optString turns a JSON null into the text null, which this strips from the shown
                // region.
                districtTV.setText((proviceName + cityName + districtName).replace("null", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从assets文件夹中读取文件，然后转化为string
     *
     * @param context
     * @param fileName
     * @return
     */
    public static String getJson(Context context, String fileName) {

        // Lines are joined without separators, so the asset's line breaks are lost. An IOException
        // returns whatever was read before it.
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    private void initDate() {
        // Copies non-empty extras into the form, shows the extra phone row for warehouse or addTel
        // callers, wires the district and street fields, and splits a five-part address back into
        // region, street and detail.
        warehouseId = getIntent().getStringExtra("warehouseId");
        if (!Utils.isEmpty(getIntent().getStringExtra("receiptName"))) {
            receiptNameTV.setText(getIntent().getStringExtra("receiptName"));
        }
        if (!Utils.isEmpty(getIntent().getStringExtra("receiptPhone"))) {
            receiptPhoneTV.setText(getIntent().getStringExtra("receiptPhone"));
        }
        if (!Utils.isEmpty(getIntent().getStringExtra("receiptAddress"))) {
            receiptAddressTV.setText(getIntent().getStringExtra("receiptAddress"));
        }
        if (!Utils.isEmpty(getIntent().getStringExtra("receiverTel"))) {
            receiverTelTV.setText(getIntent().getStringExtra("receiverTel"));
        }

        if (!TextUtils.isEmpty(warehouseId) || getIntent().getBooleanExtra("addTel", false)) {
            findViewById(R.id.receiverTel_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.receiverTel_line).setVisibility(View.VISIBLE);
        }
        // The district and street fields are looked up only here, so any code that touches them
        // must run after initDate.
        districtTV = (EditText) this.findViewById(R.id.district_et);
        districtTV.setOnClickListener(this);
        streetTV = (EditText) this.findViewById(R.id.street_et);

        findViewById(R.id.receipt_address_rl).setOnClickListener(this);
        findViewById(R.id.street_iv).setOnClickListener(this);


        if (!Utils.isEmpty(getIntent().getStringExtra("receiptAddress"))) {
            address = getIntent().getStringExtra("receiptAddress");
            if (!TextUtils.isEmpty(address) && address.contains(",")) {
                String[] addresses = address.split(",", 5);
                // Only the five-part form written by request() is split back; anything shorter
                // stays as raw text in the detail field. Commas after the fourth stay in the
                // detail.
                if (addresses.length >= 5) {
                    // Example: A,B,C,S,D sets the preferred and current names to A, B and C, shows
                    // ABC, street S and detail D.
                    proviceName = addresses[0];
                    cityName = addresses[1];
                    districtName = addresses[2];
                    streetName = addresses[3];
                    mCurrentProviceName = proviceName;
                    mCurrentCityName = cityName;
                    mCurrentDistrictName = districtName;
                    districtTV.setText(addresses[0] + addresses[1] + addresses[2]);
                    streetTV.setText(addresses[3]);
                    receiptAddressTV.setText(addresses[4]);
                }
            }

        }

        // The stored default is consulted only when neither the extra nor the split gave a detail.
        if (Utils.isEmpty(receiptAddressTV.getText().toString())) {
            initDefultMsg();
        }
    }

    /**
     * ===============================================================
     *                      解析省市区xml文件
     * ===============================================================
     */
    private void getAddressData() {
        try {
            // Parsed again on every opening of the region picker and on handler message 1.
            InputStream is = getAssets().open("address.xml");// 拿到assets目录下xml数据
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XmlParserHandler handler = new XmlParserHandler();
            parser.parse(is, handler);
            is.close();
            List<ProvinceModel> list = handler.getDataList();

            if (list != null && !list.isEmpty()) {
                mCurrentProviceName = list.get(0).getName();
                List<CityModel> cityList = list.get(0).getCities();
                if (cityList != null && !cityList.isEmpty()) {
                    mCurrentCityName = cityList.get(0).getName();
                    List<DistrictModel> districtList = cityList.get(0).getDistricts();
                    mCurrentDistrictName = districtList.get(0).getName();
                }
            }
            // Flattens the models into name arrays keyed by the parent's name alone, so a later
            // city or district with the same name replaces the earlier one's children. An error is
            // only printed and leaves whatever was built so far.
            mProvinceDatas = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                // 遍历所有省的名称
                mProvinceDatas[i] = list.get(i).getName();
                // 遍历省下面的所有市的数据
                List<CityModel> cityList = list.get(i).getCities();
                // Each empty level becomes a single blank entry, so every wheel has an item to
                // show. Districts without streets get no map entry, and updateStreets supplies the
                // blank list for them.
                if (cityList == null) {
                    mCitisDatasMap.put(list.get(i).getName(), new String[]{""});
                    continue;
                }
                String[] cityNames = new String[cityList.size()];
                for (int j = 0; j < cityList.size(); j++) {
                    // 遍历市下面所有区/县的数据
                    cityNames[j] = cityList.get(j).getName();
                    List<DistrictModel> districtList = cityList.get(j).getDistricts();
                    String[] distrinctNameArray = new String[districtList.size()];
                    DistrictModel[] distrinctArray = new DistrictModel[districtList.size()];
                    for (int k = 0; k < districtList.size(); k++) {
                        distrinctArray[k] = districtList.get(k);
                        distrinctNameArray[k] = districtList.get(k).getName();
                        List<StreetModel> streetModels = districtList.get(k).getStreets();
                        if (streetModels != null && streetModels.size() > 0) {
                            String[] streetNameArray = new String[streetModels.size()];
                            for (int l = 0; l < streetModels.size(); l++) {
                                // 遍历区/县下面所有街道
                                streetNameArray[l] = streetModels.get(l).getName();
                            }
                            if (streetNameArray.length == 0) {
                                streetNameArray = new String[]{""};
                            }
                            mStreetDatasMap.put(distrinctNameArray[k], streetNameArray);
                        }
                    }
                    if (distrinctNameArray.length == 0) {
                        distrinctNameArray = new String[]{""};
                    }
                    // 市-区/县的数据，保存到mDistrictDatasMap
                    mDistrictDatasMap.put(cityNames[j], distrinctNameArray);
                }
                if (cityNames.length == 0) {
                    cityNames = new String[]{""};
                }
                mCitisDatasMap.put(list.get(i).getName(), cityNames);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(final String url, final Object obj) throws JSONException, Exception {
        // The address list is passed to FileManager.buildXml on a worker thread, and message 1
        // then re-parses the picker data on the main thread.
        if ("/eidpws/base/addressInfo/find".equals(url)) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Message message = new Message();
                    try {
                        ArrayList<AddressInfo> addressInfos = (ArrayList<AddressInfo>) FastJsonUtils.getBeanList(obj.toString(), AddressInfo.class);
                        FileManager.getFileManager().buildXml(addressInfos);
                        message.what = 1;
                        handler.sendMessage(message);
                    } catch (Exception t) {
                        t.printStackTrace();
                    }
                }
            }.start();
        } else if ("/eidpws/base/warehouse/".equals(url)) {
            simpleWarehouse = FastJsonUtils.getSingleBean(obj.toString(), SimpleWarehouse.class);
            // A scope without a semicolon holds at most one lng,lat pair, too few for a polygon,
            // so the address is returned without geocoding.
            if (Utils.isEmpty(simpleWarehouse.getLocationScope()) || !simpleWarehouse.getLocationScope().contains(";")) {

                request();

            } else {
                new Thread(runnable).start();
            }

        } else if ("/eidpws/base/addressInfo/appFindDefaultAddr".equals(url) && TextUtils.isEmpty(districtTV.getText())) {
            // Levels 1, 2 and 3 name the province, city and district. The field is rewritten on
            // each pass, so entries P, C and D at those levels end as PCD. Setting it fires the
            // watcher, which clears the street.
            DefaultAddress addressInfos = FastJsonUtils.getSingleBean(obj.toString(), DefaultAddress.class);
            // Indexes getData() up to getTotal() minus one, so the total must not exceed the list
            // size.
            int size = addressInfos.getTotal();
            for (int i = 0; i < size; i++) {
                if ("1".equals(addressInfos.getData().get(i).getAddrLevel())) {
                    mCurrentProviceName = addressInfos.getData().get(i).getAddrName();
                }
                if ("2".equals(addressInfos.getData().get(i).getAddrLevel())) {
                    mCurrentCityName = addressInfos.getData().get(i).getAddrName();
                }
                if ("3".equals(addressInfos.getData().get(i).getAddrLevel())) {
                    mCurrentDistrictName = addressInfos.getData().get(i).getAddrName();
                }
                districtTV.setText(mCurrentProviceName + mCurrentCityName + mCurrentDistrictName);
                proviceName = mCurrentProviceName;
                cityName = mCurrentCityName;
                districtName = mCurrentDistrictName;
            }
        }
    }

    /**
     * Created with the activity, so it handles these cases on the main thread: 0 tests the
     * geocoded point against the warehouse polygon, 1 reloads the picker data, and 2 returns the
     * address when geocoding gave no usable reply.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    List<Point> points = new ArrayList<>();
                    // The scope is lng,lat pairs separated by semicolons, and pairs without a
                    // comma are skipped. Example: 1,2;3,4;5,6 yields three points, each with x as
                    // longitude and y as latitude.
                    String[] locations = simpleWarehouse.getLocationScope().split(";");
                    for(String string : locations){
                        if(string!=null && string.contains(",")){
                            float latitude = (float) Double.parseDouble(string.split(",")[1]);
                            float longitude = (float) Double.parseDouble(string.split(",")[0]);
                            points.add(new Point(longitude,latitude));
                        }
                    }
                    // The geocoding thread wrote latitude and longitude before it posted this
                    // message.
                    if(IsPtInPoly(longitude,latitude,points)){

                        request();

                    }else{
                        // Outside the scope the user is asked. Confirming returns the address
                        // anyway; cancelling dismisses the progress and keeps the form open.
                        PromptDialog.Builder builder = new PromptDialog.Builder(AddressActivty.this);
                        builder.setMessage(getResources().getString(R.string.not_in_locationScope));
                        builder.setTitle(R.string.prompt);
                        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                request();

                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (progressUtils != null) {
                                    progressUtils.cancel();
                                }
                            }
                        });
                        builder.create().show();
                    }
                    break;
                case 1:
                    initProvinceDatas();
                    break;
                case 2:
                    request();
                    break;
            }


        }
    };

    @Override
    public void onError(String url, int code, String msg) {
        // A failed warehouse lookup does not block saving, so the address is returned unchecked.
        // Failures of other requests, such as the default region, are ignored.
        if ("/eidpws/base/warehouse/".equals(url)) {

            request();

        }
    }

    /**
     * Runs on a worker thread. It geocodes the region, street and detail text as one query, takes
     * the JSON from inside the callback wrapper, stores its location in latitude and longitude and
     * posts message 0. An empty or unwrapped reply posts 2 instead.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //把地址参数加到请求参数里面
            String url = districtTV.getText().toString() + streetTV.getText().toString() + receiptAddressTV.getText().toString();
            String baiduurl = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&callback=renderOption&output=json&address=";
            Log.i("address",baiduurl+url);
            try {
                url = URLEncoder.encode(url,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            StringBuffer buffer = new StringBuffer();
            try {
                //创建一个url对象
                URL urlStr = new URL(baiduurl + url);
                //使用IO流获取数据
                BufferedReader br = new BufferedReader(new InputStreamReader(urlStr.openStream()));
                String line;
                while ((line = br.readLine())!=null){
                    buffer.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String result = buffer.toString();
            String finalResult = "";
            // The JSON is cut between the first opening and the first closing parenthesis. If it
            // lacks result.location, the fields keep their earlier values, 0 at first, and message
            // 0 still runs the polygon test on them.
            if(!TextUtils.isEmpty(result) && result.contains("(") && result.contains(")")){
                finalResult = result.substring(result.indexOf("(")+1,result.indexOf(")"));
                try {
                    JSONObject jsonObject = new JSONObject(finalResult);
                    latitude = (float)jsonObject.getJSONObject("result").getJSONObject("location").getDouble("lat");
                    longitude = (float)jsonObject.getJSONObject("result").getJSONObject("location").getDouble("lng");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message message = Message.obtain();
                message.what = 0;
                handler.sendMessage(message);
            }else{
                Message message = Message.obtain();
                message.what = 2;
                handler.sendMessage(message);
            }
        }
    };
    /**
     * Shared state: the geocoding thread writes these, and handler case 0 reads them.
     */
    float latitude;
    float longitude;

    /**
     *
     * 判断点是否在多边形内
     *
     * @param curLon  经度
     *
     * @param curLat  纬度
     *
     * @param points 多边形坐标集合
     *
     * @return 点是否在多边形内
     *
     */
    public boolean IsPtInPoly(float curLon, float curLat, List<Point> points) {

        // Fewer than three vertices cannot enclose an area, so the answer is then false.
        if(points.size()<3){

            return false;

        }

        // Ray casting: counts the edges whose crossing with the point's latitude lies at a smaller
        // longitude than the point; an odd count means inside. Example: square
        // (0,0),(10,0),(10,10),(0,10) and point (5,5). Only the edges at x=10 and x=0 span
        // latitude 5, and only the crossing at 0 is below 5, so the sum is 1 and the point is
        // inside.
        int iSum = 0;

        int iCount = points.size();

        for (int i = 0; i < iCount; i++) {

            float iLineLon1;

            float iLineLat1;

            float iLineLon2;

            float iLineLat2;

            if(i == iCount-1){

                //最后一个点，跟第一个点连线

                iLineLon1 = points.get(i).getX();

                iLineLat1 = points.get(i).getY();

                iLineLon2 = points.get(0).getX();

                iLineLat2 = points.get(0).getY();

            }else{

                iLineLon1 = points.get(i).getX();

                iLineLat1 = points.get(i).getY();

                iLineLon2 = points.get(i+1).getX();

                iLineLat2 = points.get(i+1).getY();

            }

            //纬度落在线段两端之间时，判断射线与线段的交点是否在点的左侧

            if ((curLat>=iLineLat1 && curLat<iLineLat2) || (curLat>=iLineLat2 && curLat<iLineLat1)) {

                // The half-open ranges count a vertex lying exactly on the point's latitude for
                // only one of its two edges, so that vertex is never counted twice. A horizontal
                // edge never passes the range check, and the dLat guard also keeps the division
                // from being by zero.
                float dLat = iLineLat1 - iLineLat2;

                // Interpolates the edge's longitude at the point's latitude and compares it with
                // the point's longitude.
                if (Math.abs(dLat) > 0.0F && iLineLon1 - (iLineLon1 - iLineLon2) * (iLineLat1 - curLat) / dLat < curLon) {

                    iSum += 1;

                }

            }

        }

        return (iSum%2 != 0);

    }
    /**
     * Applies a network-type location fix as the preferred province, city and district, and
     * reselects the wheels through setUpData. A null location and other fix types are ignored.
     */
    public class LocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                proviceName = location.getProvince();
                cityName = location.getCity();
                districtName = location.getDistrict();
                setUpData();
            }

        }

        public void onReceivePoi(BDLocation location) {
        }
    }
}
