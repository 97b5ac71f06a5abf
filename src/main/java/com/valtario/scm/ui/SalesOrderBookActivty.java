/*
 * Loads one sales order's booking details and its line items, lets the user edit three reference
 * numbers, up to five photos and the items, then saves everything back. Two GET requests run in a
 * chain: the first (order 0) fills the form through initView, which starts the second (order 1)
 * that fills the item list through showGoodsList. Saving first uploads any new local photos in
 * imageHp and posts the order only once none remain pending. pathLists, imageHp, salesOrderParts
 * and the shared pos index link the photo grid, the item list and the results of the child
 * screens.
 */
package com.valtario.scm.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.adapter.ImageGridAdapter;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.ui.SelectPhotoItemActivity;
import com.valtario.common.ui.ShowImageActivity;
import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.FileManager;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.PromptDialog;
import com.valtario.common.util.Utils;
import com.valtario.common.util.encrypt.AESCoder;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.ProductListViewAdapter;
import com.valtario.scm.bean.SalesOrder;
import com.valtario.scm.bean.SalesOrderPart;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 添加预计入账
 */
public class SalesOrderBookActivty  extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener, ImageGridAdapter.IOnItemClick, ProductListViewAdapter.IOnProductClick {
    /**
     * Base request code for photo picking; imgClick adds the grid size minus one, so codes run
     * from 800 to 804. That keeps them above the two codes below, which onActivityResult relies
     * on.
     */
    private static final int SELECTPHOTO_REQUESTCODE = 800;
    private static final int UPDATEGOOD_REQUESTCODE = 600;
    private static final int UPDATE_GOODSPACK_REQUESTCODE = 750;

    private String orderNo;
    /**
     * Local photos still waiting for upload, keyed by file name and holding the full path. Upload
     * results are matched on that key, and entries are removed as each upload succeeds.
     */
    private HashMap<String, String> imageHp = new HashMap<>();
    private GridView gridView;
    /**
     * Backs the photo grid. Each entry has a "type" of "net", "local" or "addPicture" and a "url".
     * While fewer than six entries exist, the addPicture tile is kept as the last entry.
     */
    private ArrayList<HashMap<String, String>> pathLists = new ArrayList<HashMap<String, String>>();
    private ImageGridAdapter imgAdapter;
    private HashMap<String, String> addMap;
    private String picPath = null;
    private SalesOrder salesOrder;
    private SubListView listView;
    private TextView priceSumTv; //合计金额
    private ProductListViewAdapter adapter;
    private ArrayList<SalesOrderPart> salesOrderParts ;
    /**
     * Shared by the item list and the photo grid: it holds the item row being edited or the photo
     * waiting for delete confirmation, whichever was clicked last.
     */
    private int pos;//点击item的下标
    /**
     * Both GETs report the same method name to onSuccess, so this flag tells which response is
     * arriving.
     */
    private int order = 0; //0=订单，1=明细

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.salesorder_book_activity);
        // Sent as part of the findBookInfo path. dataUpload later compares it with the loaded
        // order's id to pick the save endpoint.
        orderNo = getIntent().getStringExtra("orderNo");
        order=0;
        progressUtils = new ProgressUtils(this);
        progressUtils.show();
        // The progress dialog stays up until the second GET, or an error, cancels it.
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/salesOrder/", orderNo+"/findBookInfo");
    }

    /**
     * 初始化View，渲染数据
     */
    private void initView(){
        // Scrolls back to the top of the screen once the form is filled.
        ScrollView sv=(ScrollView)findViewById(R.id.sv);
        sv.smoothScrollTo(0,0);

        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        TextView title=(TextView)findViewById(R.id.title);
        title.setText(getString(R.string.estimated_account));

        ImageView broadView = (ImageView) findViewById(R.id.right);
        broadView.setImageResource(R.drawable.save_btn_sel);
        broadView.setVisibility(View.VISIBLE);
        broadView.setOnClickListener(this);
        EditText billNo=(EditText)findViewById(R.id.billNo_et);
        billNo.setText(salesOrder.getInvoiceNo());
        EditText receiptsNo=(EditText)findViewById(R.id.receiptsNo_et);
        receiptsNo.setText(salesOrder.getTicketNo());
        EditText installNo=(EditText)findViewById(R.id.installNo_et);
        installNo.setText(salesOrder.getInstallNo());

        // Only non-empty photo fields are kept, so gaps between slots close up. For example,
        // photo1 and photo3 set gives two grid entries, at 0 and 1.
        String[] str = {salesOrder.getPhoto1(),salesOrder.getPhoto2(),salesOrder.getPhoto3(),salesOrder.getPhoto4(),salesOrder.getPhoto5()};
        ArrayList<String> imgList = new ArrayList<>();
        for(int i=0;i<str.length;i++){
            if (!TextUtils.isEmpty(str[i])){
                imgList.add(str[i]);
            }
        }
        for(int i=0;i<imgList.size();i++){
            String urlPath = imgList.get(i);
            HashMap<String, String> map = new HashMap<>();
            map.put("type", "net");
            map.put("url", urlPath);
            pathLists.add(map);
        }

        gridView =(GridView) findViewById(R.id.allPic);
        addMap = new HashMap<>();
        addMap.put("type", "addPicture");
        addMap.put("url", "addPicture");
        // With at most five stored photos this is always true here, so the add tile follows the
        // network images.
        if (pathLists.size() <= 5) {
            pathLists.add(addMap);
        }
        imgAdapter = new ImageGridAdapter(SalesOrderBookActivty.this, pathLists, this, true);
        gridView.setAdapter(imgAdapter);
        imgAdapter.notifyDataSetChanged();

        priceSumTv =(TextView)findViewById(R.id.sumprice_tv) ;

        listView=(SubListView)findViewById(R.id.list);
        // Set before the second GET so that onSuccess sends its response to the item list and not
        // back into initView.
        order = 1;
        MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/scm/salesOrder/", salesOrder.getId()+"/find");

    }

    /**
     * 商品明细
     */
    private void showGoodsList() {
        if (salesOrderParts == null) {
            salesOrderParts = new ArrayList<SalesOrderPart>();
        }

        // Loaded items are marked as not newly added before the adapter shows them.
        for (int i = 0, len = salesOrderParts.size(); i < len; i++) {
            SalesOrderPart part = salesOrderParts.get(i);
            part.setIsNewAdd(false);
        }
        adapter = new ProductListViewAdapter(getApplicationContext(), salesOrderParts, true, this);
        if (salesOrderParts != null && salesOrderParts.size() > 0) {
            getPriceSum();
        } else {
            // With no items the goods section stays hidden. With items, getPriceSum makes it
            // visible.
            findViewById(R.id.goods_ll).setVisibility(View.GONE);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pos = position;
                // Only items outside a goods pack open the single-item editor on row click. Pack
                // items are edited through updateClick.
                if (TextUtils.isEmpty(salesOrderParts.get(position).getGoodsPackId())){
                    Intent intent = new Intent(getApplicationContext(), UpdateGoodsActivity.class);
                    intent.putExtra("customerId", salesOrder.getBuyerId());
                    intent.putExtra("warehouseId", salesOrder.getWarehouseId());
                    intent.putExtra("salesOrderPart", salesOrderParts.get(position));
                    intent.putExtra("orderNo", salesOrder.getId());
                    intent.putExtra("orderDate", Utils.getDate(salesOrder.getOrderDate(), "yyyy-MM-dd"));
                    intent.putExtra("type", "book");
                    startActivityForResult(intent, UPDATEGOOD_REQUESTCODE);
                }
            }
        });
    }

    /**
     * 数据上传
     */
    private void request(){
        //添加商品数量提醒
        if (salesOrderParts == null||salesOrderParts.size() == 0){
            Utils.makeEventToast(getApplicationContext(),getString(R.string.no_product),false);
            return;
        }
        // Save is disabled until a response comes back. onError, a failed photo upload and the
        // save result each enable it again.
        findViewById(R.id.right).setEnabled(false);
        //整理数据
        salesOrder.setInvoiceNo(((EditText) findViewById(R.id.billNo_et)).getText().toString());//发票号
        salesOrder.setTicketNo(((EditText) findViewById(R.id.receiptsNo_et)).getText().toString());//回单号
        salesOrder.setInstallNo(((EditText) findViewById(R.id.installNo_et)).getText().toString());//装机号
        //先清空
        salesOrder.setPhoto1(null);
        salesOrder.setPhoto2(null);
        salesOrder.setPhoto3(null);
        salesOrder.setPhoto4(null);
        salesOrder.setPhoto5(null);
        try {
            // A grid index maps straight to a photo slot (0 to photo1 and so on). The add tile is
            // skipped, and because it is last, images fill slots from photo1 up.
            for (int i = 0, len = pathLists.size(); i < len; i++) {
                if ("addPicture".equals(pathLists.get(i).get("type"))) {
                    continue;
                }
                switch (i) {
                    case 0: //附件1
                        if (!"local".equals(pathLists.get(i).get("type"))) {
                            salesOrder.setPhoto1(pathLists.get(i).get("url"));
                        } else {
                            // A local photo is stored as the server path it will have after
                            // upload: "/upload/" plus the decrypted tenantId from preferences plus
                            // a suffix that FileManager derives from the local path.
                            salesOrder.setPhoto1("/upload/" + AESCoder.decrypt(sp.getString("tenantId", "")) + FileManager.getFileManager().getSalesFillSuffix(pathLists.get(i).get("url")));
                        }
                        break;
                    case 1: //附件2
                        if (!"local".equals(pathLists.get(i).get("type"))) {
                            salesOrder.setPhoto2(pathLists.get(i).get("url"));
                        } else {
                            salesOrder.setPhoto2("/upload/"+AESCoder.decrypt(sp.getString("tenantId",""))+ FileManager.getFileManager().getSalesFillSuffix(pathLists.get(i).get("url")));
                        }
                        break;
                    case 2: //附件3
                        if (!"local".equals(pathLists.get(i).get("type"))) {
                            salesOrder.setPhoto3(pathLists.get(i).get("url"));
                        } else {
                            salesOrder.setPhoto3("/upload/"+AESCoder.decrypt(sp.getString("tenantId",""))+ FileManager.getFileManager().getSalesFillSuffix(pathLists.get(i).get("url")));
                        }
                        break;
                    case 3: //附件4
                        if (!"local".equals(pathLists.get(i).get("type"))) {
                            salesOrder.setPhoto4(pathLists.get(i).get("url"));
                        } else {
                            salesOrder.setPhoto4("/upload/"+AESCoder.decrypt(sp.getString("tenantId",""))+ FileManager.getFileManager().getSalesFillSuffix(pathLists.get(i).get("url")));
                        }
                        break;
                    case 4:
                        if (!"local".equals(pathLists.get(i).get("type"))) {
                            salesOrder.setPhoto5(pathLists.get(i).get("url"));
                        } else {
                            salesOrder.setPhoto5("/upload/"+AESCoder.decrypt(sp.getString("tenantId",""))+ FileManager.getFileManager().getSalesFillSuffix(pathLists.get(i).get("url")));
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        salesOrder.setSalesOrderParts(salesOrderParts);

        // Pending local files go up first. onSuccess calls dataUpload after the upload response
        // reports every file as saved.
        if (imageHp != null && imageHp.size() > 0) {
            imgUpload();
        } else {
            dataUpload();
        }
        Log.i("ACTION_SALESORDER_BOOK", JSON.toJSONString(salesOrder));
    }

    /**
     * 所有图片上传
     */
    private void imgUpload(){
        MarketAPI.UploadAttach(getApplicationContext(), this, imageHp, "/eidpws/core/common/upload");
    }
    /**
     * 订单数据上传
     */
    private void dataUpload(){
        // When the requested orderNo differs from the loaded order's id, the updateBook endpoint
        // is used. Otherwise the book endpoint is used.
        if (!orderNo.equals(salesOrder.getId())){
            MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(salesOrder), "/eidpws/scm/salesOrder/updateBook");
        } else {
            MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(salesOrder), "/eidpws/scm/salesOrder/book");
        }

    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.nav_btn_back:
                // Back does not close the screen; a prompt dialog is shown instead, in the same
                // way as onBackPressed.
                DialogFactory.newPromptDailog(SalesOrderBookActivty.this).show();
                break;
            case R.id.right:
                request();
                break;
        }
    }

    /**
     * 计算商品合计金额
     */
    private void getPriceSum() {
        // Adds unitPrice × qtyPlan for every item. For example, items 3.5 × 2 and 10 × 1 give
        // 17.0, shown after the total_money label.
        Double sum = 0.0;
        for (SalesOrderPart part : salesOrderParts) {
            sum = sum + Utils.getDouble(part.getUnitPrice().multiply(part.getQtyPlan()));
        }
        findViewById(R.id.goods_ll).setVisibility(View.VISIBLE);
        priceSumTv.setText(getString(R.string.total_money) + sum);
        priceSumTv.setEnabled(false);//不可编辑
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every photo request code is 800 or above, and the two item codes (600, 750) are below
        // 800, so this single test picks out photo results.
        if (requestCode >= SELECTPHOTO_REQUESTCODE && data != null) {
            // RESULT_OK carries several temp files, while RESULT_CANCELED with data carries one
            // photo_path. Both drop the add tile, append local entries and add the tile back if
            // there is still room.
            if (resultCode == RESULT_OK){    //多张
                String fileName = null;
                ArrayList<String> url = new ArrayList<>();
                ArrayList<String> fileNames = data.getStringArrayListExtra("tempFiles");
                // Removes the add tile, which is the last entry, so the new photos go in before
                // it.
                pathLists.remove(pathLists.size() - 1);
                for (int i = 0; i < fileNames.size(); i++) {
                    String dirName = FileManager.getFileManager().createSaleReportDir();
                    String empId = sp.getString("empId", "");
                    String date = Utils.formatDate();
                    // Each copy is named by employee id, the formatted date and a 1-based counter,
                    // for example dir + emp_date_1.jpg, dir + emp_date_2.jpg, inside the sales
                    // report directory.
                    fileName = dirName + empId + "_" +date + "_"+ (i + 1) + ".jpg";

                    File file = new File(fileNames.get(i));
                    File old = new File(fileName);
                    // The picked file is copied into that directory and then compressed in place.
                    // Only the copy is listed and queued for upload.
                    Utils.copyfile(file, old, true);
                    Utils.compreeFileAndBitmap(fileName);

                    HashMap<String, String> addHp = new HashMap<>();
                    addHp.put("type", "local");
                    addHp.put("url", fileName);
                    pathLists.add(addHp);
                    imageHp.put(FileManager.getFileManager().getFileName(fileName), fileName);
                }
                // Example: one network photo plus the tile is two entries. Picking two removes the
                // tile (one entry) and adds two (three), which is five or fewer, so the tile comes
                // back and the grid has four entries.
                if (pathLists.size() <= 5) {
                    pathLists.add(addMap);
                }
                imgAdapter.notifyDataSetChanged();
            } else if (resultCode == RESULT_CANCELED){   //单张
                picPath = data.getStringExtra("photo_path");
                pathLists.remove(pathLists.size() - 1);
                HashMap<String, String> addHp = new HashMap<>();
                addHp.put("type", "local");
                addHp.put("url", picPath);
                pathLists.add(addHp);
                imageHp.put(FileManager.getFileManager().getFileName(picPath), picPath);
                if (pathLists.size() <= 5) {
                    pathLists.add(addMap);
                }
                imgAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == UPDATEGOOD_REQUESTCODE ){
            // The item editor reports its result with code 100. Only a "update" type replaces the
            // row at pos and refreshes the total.
            if (resultCode == 100) {
                if (data != null) {
                    SalesOrderPart salesOrderPart = (SalesOrderPart) data.getSerializableExtra("salesOrderPart");
                    String type=data.getStringExtra("type");
                    if ("update".equals(type)) {
                        salesOrderParts.set(pos, salesOrderPart);
                        adapter.notifyDataSetChanged();
                        getPriceSum();
                    }
                }
            }
        }

        // The pack editor returns the edited items of the pack in the order they were sent. Each
        // row sharing the pack id is replaced, in list order, by the next returned item. For
        // example, rows A(p1), B, C(p1) with returned A', C' become A', B, C'.
        if (requestCode == UPDATE_GOODSPACK_REQUESTCODE && resultCode ==1 && data !=null) {
            List<SalesOrderPart> prods = (ArrayList<SalesOrderPart>) data.getSerializableExtra("salesOrderParts");
            String goodsPackId = salesOrderParts.get(pos).getGoodsPackId();
            int index = 0;
            for (int i = 0, len = salesOrderParts.size(); i < len; i++) {
                if (goodsPackId.equals(salesOrderParts.get(i).getGoodsPackId())) {
                    salesOrderParts.set(i, prods.get(index));
                    index++;
                }
            }
            adapter.notifyDataSetChanged();
            getPriceSum();
        }
    }

    @Override
    public void onBackPressed(){
        // The system back key is handled the same way as the title-bar back button.
        DialogFactory.newPromptDailog(SalesOrderBookActivty.this).show();
    }

    @Override
    public void onSuccess(String methodName, Object result) throws JSONException, Exception {
        // Handles the photo upload response: a JSON array with one object per file, holding
        // fileKey and uploadResult.
        if("/eidpws/core/common/upload".equals(methodName)){
            Log.i("ACTION_IMG_UPLOAD", result.toString());
            //删除上传成功的文件
            JSONArray jsonArray = new JSONArray(result.toString());
            // Only files reported with uploadResult true are dropped. If any remain, the order is
            // not posted; they stay queued and are sent again on the next save.
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                 String fileName = object.getString("fileKey");
                 boolean r = object.getBoolean("uploadResult");
                 if (r){
                     imageHp.remove(fileName);
                 }
            }
            // The order is posted only when every queued file was accepted. The posted photo paths
            // were already set in request.
            if (imageHp.size()<=0){
                dataUpload();
            }else {
                findViewById(R.id.right).setEnabled(true);
                Utils.makeEventToast(getApplicationContext(), "图片上传失败", false);
            }
        }

        //预计入账保存结果
        if("/eidpws/scm/salesOrder/book".equals(methodName)||"/eidpws/scm/salesOrder/updateBook".equals(methodName)){
            // A save response always cancels the progress dialog, shows the server's msg and
            // re-enables save. The screen closes only when status is true.
            if (progressUtils != null) progressUtils.cancel();
            JSONObject json = new JSONObject(result.toString());
            String status=json.getString("msg");
            Utils.makeEventToast(getApplicationContext(),status,false);//添加提醒
            findViewById(R.id.right).setEnabled(true);
            if (json.getBoolean("status")) {
                Intent intent = new Intent();
                intent.putExtra("salesOrder",salesOrder);
                intent.putExtra("type", "update");
                // Two or more entries means at least one photo before the add tile. The tile is
                // dropped and the rest is returned to the caller with result code 200.
                if (pathLists.size() >= 2) { //返回图片
                    pathLists.remove(pathLists.size() - 1);
                    intent.putExtra("pathLists", pathLists);
                }
                setResult(200, intent);
                finish();
            }
        }
        // Response to either GET. The order flag, set before each request, decides whether this is
        // the order header or its item list.
        if ("/eidpws/scm/salesOrder/".equals(methodName)) {
            if (order == 0) {
                salesOrder = FastJsonUtils.getSingleBean(result.toString(), SalesOrder.class);
                initView();
            } else if (order == 1) {
                // The progress dialog shown in onCreate is cancelled only after the second
                // response, so it covers both loads.
                if(progressUtils!=null)progressUtils.cancel();
                salesOrderParts = (ArrayList<SalesOrderPart>) FastJsonUtils.getBeanList(result.toString(), SalesOrderPart.class);
                showGoodsList();
            }
        }

    }

    @Override
    public void onError(String methodName, int errorCode, String errorString) {
        // Any failed request cancels the progress dialog and re-enables save. Code 1085 shows the
        // server text in a dialog, and any other code shows it as a toast.
        if (progressUtils != null) progressUtils.cancel();
        findViewById(R.id.right).setEnabled(true);
        if (errorCode == 1085) {
            DialogFactory.newDailogObject(SalesOrderBookActivty.this, errorString).show();
        } else {
            Utils.makeEventToast(getApplicationContext(), errorString, false);
        }
    }

    @Override
    public void imgClick(int pos) {
        // Only the last entry is the add tile. Six entries means five photos plus the tile, so
        // nothing more can be added.
        if (pos==pathLists.size()-1) {
            if (pathLists.size() >= 6) {   //最多5张图片
                Utils.makeEventToast(getApplicationContext(), getString(R.string.most_five), false);
                return;
            }
            Intent intent = new Intent(getApplicationContext(), SelectPhotoItemActivity.class);
            int num = pathLists.size();
            intent.putExtra("num", num);
            // The request code records the grid size at the time of the pick. With one photo plus
            // the tile, size is 2, so the code is 801.
            startActivityForResult(intent, SELECTPHOTO_REQUESTCODE + num - 1);//requestCode+num-1;
        } else {
            // Any other tile opens a viewer with the whole list and the clicked position.
            Intent intent = new Intent(getApplicationContext(), ShowImageActivity.class);
            intent.putExtra("picpath", pathLists.get(pos).get("url"));
            intent.putExtra("type", pathLists.get(pos).get("type"));
            intent.putExtra("position", pos);
            intent.putExtra("pathLists", pathLists);
            startActivity(intent);
        }
    }

    @Override
    public void deleteImgClick(int pos) {
        // The last entry (the add tile) cannot be deleted.
        if (pos==pathLists.size()-1){
            return;
        }
        this.pos =pos;
         final String delUrl =  pathLists.get(this.pos).get("url");
        PromptDialog.Builder builder = new PromptDialog.Builder(SalesOrderBookActivty.this);
        builder.setMessage(R.string.delete_image);
        builder.setTitle(R.string.prompt);
        builder.setPositiveButton(R.string.sure,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {  //删除事件
                        // A local file is also taken off the upload queue. The grid entry is
                        // removed at the shared pos as it stands when the user confirms.
                        imageHp.remove(FileManager.getFileManager().getFileName(delUrl));
                        pathLists.remove(SalesOrderBookActivty.this.pos);
                        dialog.dismiss();
                        imgAdapter.notifyDataSetChanged();
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void updateClick(int pos) {
        this.pos = pos;
        // A single item goes to UpdateGoodsActivity (code 600). An item in a goods pack goes to
        // UpdateGoodsPackActivity (code 750) with the pack's details.
        if (TextUtils.isEmpty(salesOrderParts.get(pos).getGoodsPackId())) {
            Intent intent = new Intent(getApplicationContext(), UpdateGoodsActivity.class);
            intent.putExtra("customerId", salesOrder.getBuyerId());
            intent.putExtra("warehouseId", salesOrder.getWarehouseId());
            intent.putExtra("salesOrderPart", salesOrderParts.get(pos));
            intent.putExtra("orderNo", salesOrder.getId());
            intent.putExtra("orderDate", Utils.getDate(salesOrder.getOrderDate(), "yyyy-MM-dd"));
            intent.putExtra("type", "book");
            startActivityForResult(intent, UPDATEGOOD_REQUESTCODE);
        } else {
            Intent intent = new Intent(getApplicationContext(), UpdateGoodsPackActivity.class);
            intent.putExtra("goodsPackId", salesOrderParts.get(pos).getGoodsPackId());
            intent.putExtra("goodsPackName", salesOrderParts.get(pos).getGoodsPackName());
            intent.putExtra("goodsPackQty", Utils.getDouble(salesOrderParts.get(pos).getGoodsPackQty()));
            //计算出组合包内的商品
            List<SalesOrderPart> prods = new ArrayList<SalesOrderPart>();
            String goodsPackId = salesOrderParts.get(this.pos).getGoodsPackId();
            for (int i = 0, len = salesOrderParts.size(); i < len; i++) {
                if (goodsPackId.equals(salesOrderParts.get(i).getGoodsPackId())) {
                    prods.add(salesOrderParts.get(i));
                }
            }
            intent.putExtra("salesOrderParts", (Serializable) prods);
            intent.putExtra("customerId", salesOrder.getBuyerId());
            intent.putExtra("warehouseId", salesOrder.getWarehouseId());
            intent.putExtra("orderDate", Utils.getDate(salesOrder.getOrderDate(), "yyyy-MM-dd"));
            intent.putExtra("type", "book");
            startActivityForResult(intent, UPDATE_GOODSPACK_REQUESTCODE);
        }
    }
}
