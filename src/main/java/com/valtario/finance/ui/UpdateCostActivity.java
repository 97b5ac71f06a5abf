/*
 * Edits an existing expense reimbursement passed in through the intent, showing its period, budget
 * category, detail items with their total, and a grid of attachment images. Adding, changing or
 * deleting a detail item sends a request at once, and the operation field tells onSuccess which
 * list change to apply. Saving posts the whole reimbursement, with its detail list and attachment
 * list rebuilt from pathLists, after queueing any newly added local images for upload. onSuccess
 * branches on the same path strings that each request passes first, and the finished result goes
 * back to the caller through setResult.
 */
package com.valtario.finance.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtario.common.adapter.ImageGridAdapter;
import com.valtario.common.bean.BusinessCode;
import com.valtario.common.bean.CommonAttachment;
import com.valtario.common.db.DatabaseManager;
import com.valtario.common.service.ImageUploadService;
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
import com.valtario.finance.adapter.CostDetailAdatper;
import com.valtario.finance.bean.CostReimburse;
import com.valtario.finance.bean.CostReimburseDetail;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改费用报销
 */
public class UpdateCostActivity extends BaseActivity implements ApiAsyncTask.ApiRequestListener, View.OnClickListener ,ImageGridAdapter.IOnItemClick{

	/**
	 * Request codes for the screens this activity starts. Item edits use 40 plus the row index and
	 * photo picking uses 600 plus the image count, so onActivityResult compares with >= instead of
	 * ==.
	 */
	private static final int COST_TYPE_REQUESTCODE = 30;
	private static final int UPDATE_ITEM_REQUESTCODE = 40;
	private static final int SELECTPHOTO_REQUESTCODE = 600;
	/**
	 * These three values serve as result codes coming back from the item screen and as values of
	 * the operation field.
	 */
	private static final int UPDATE = 1;
	private static final int DELETE = 2;
	private static final int ADD = 3;

	private CostReimburse costReimburse;
	private ArrayList<CostReimburseDetail> costDetailList = new ArrayList<CostReimburseDetail>();
	private CostDetailAdatper costDetailAdapter;
	private LinearLayout detailListLayout;//费用明细
	private SubListView listView;
	private TextView sumPriceTV;
	private double sumPrice = 0;
	private String costType;
	/**
	 * Set just before each detail request so the shared detail callback in onSuccess knows whether
	 * to add, replace or remove a row.
	 */
	private int operation = 0;//接口操作标志
	/**
	 * Row index remembered on item click and read again when the item screen returns, and again
	 * when the server replies.
	 */
	private int pos = -1;//点击事件操作某一条明细

	//多图片的选择和显示
	private GridView gridView;
	/**
	 * Each key and value is the path of a local image picked or shot here that has not been saved
	 * yet. Saving queues only these for upload.
	 */
	private ImageGridAdapter imgAdapter;
	private HashMap<String, String> imageHp = new HashMap<String, String>();
	/**
	 * Backs the image grid. Each entry has a "type" of "net" for a saved attachment, "local" for a
	 * new file, or "addPicture" for the add tile, which is kept as the last entry.
	 */
	private ArrayList<HashMap<String,String >> pathLists = new ArrayList<HashMap<String, String>>();
	/**
	 * Single add-tile entry. onSuccess removes it by reference (==) before returning pathLists.
	 */
	private HashMap<String, String> addMap;
	private String picPath = null;
	private int imgPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_cost);

        detailListLayout = (LinearLayout) findViewById(R.id.cost_details_ll);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.cost_title));
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
		findViewById(R.id.add_cost_type_rl).setOnClickListener(this);

        // Both extras must be present, because the reimbursement fields and its attachment list
        // are read without null checks below.
        costReimburse = (CostReimburse) getIntent().getSerializableExtra("costReimburse");
		costDetailList = (ArrayList<CostReimburseDetail>) getIntent().getSerializableExtra("costReimburseDetails");

        EditText periodEt = (EditText) findViewById(R.id.account_period_et);
		EditText costTypeEt = (EditText) findViewById(R.id.budget_category_et);
		sumPriceTV = (TextView) findViewById(R.id.sumprice_tv2);//合计费用

		EditText periodYear = (EditText)findViewById(R.id.account_year_et);
		periodEt.setText(costReimburse.getOrderMonth());
		periodYear.setText(costReimburse.getOrderYear());
        costTypeEt.setText(costReimburse.getCostTypeName());

		costType = costReimburse.getCostType();

		listView = (SubListView) findViewById(R.id.list);
		costDetailAdapter = new CostDetailAdatper(getApplicationContext(), costDetailList);
		listView.setAdapter(costDetailAdapter);

		// Shows the initial total and makes the detail section visible.
		getSumPrice();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The index is kept in pos so the UPDATE or DELETE branch of onActivityResult
				// knows which row to change.
				pos = position;

				Intent intent = new Intent(getApplicationContext(), AddCostTypeActivity.class);
				intent.putExtra("costDetail",costDetailList.get(position));
				intent.putExtra("costType", costType);
				intent.putExtra("update", true);
				startActivityForResult(intent,UPDATE_ITEM_REQUESTCODE + position);
			}
		});

		findViewById(R.id.delete_btn).setOnClickListener(this);
		findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);

		//获取原来的图片路劲
		ArrayList<String> surl = new ArrayList<String>();

		// Only saved attachments with a non-empty URL become "net" grid entries. The rest are left
		// out of the grid.
		for (int i = 0; i <costReimburse.getCommonAttachmentList().size() ; i++) {
			if(!TextUtils.isEmpty(costReimburse.getCommonAttachmentList().get(i).getUrl())){
				surl.add(costReimburse.getCommonAttachmentList().get(i).getUrl());
			}
		}
		int size= surl.size();
		for (int i = 0; i <size ; i++) {
			String path=surl.get(i);
			HashMap<String,String> map = new HashMap<>();
			map.put("type","net");
			map.put("url",path);
			pathLists.add(map);
		}
		//设置showImage
		gridView= (GridView) findViewById(R.id.allPic);
		addMap = new HashMap<>();
		addMap.put("type","addPicture");
		addMap.put("url","addPicture");
		// The add tile is appended only while there are at most ten entries, so ten saved images
		// give eleven entries including the tile.
		if(pathLists.size()<=10){
			pathLists.add(addMap);
		}
		imgAdapter=new ImageGridAdapter(this,pathLists,this,true);
		gridView.setAdapter(imgAdapter);

		ImageView saveBtn = (ImageView)findViewById(R.id.right);
		saveBtn.setImageResource(R.drawable.save_btn_sel);
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setOnClickListener(this);
    }

	/**
	 * 点击事件
	 *
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nav_btn_back://返回
				finish();
				break;
			case R.id.right:
				request();
				break;
			case R.id.add_cost_type_rl:
				// A detail item can only be added once the reimbursement has a budget category,
				// which is passed on to the item screen.
				if(TextUtils.isEmpty(costType)){
					Utils.makeEventToast(getApplicationContext(), getString(R.string.choose_budget_category), false);
					break;
				}
				Intent intent = new Intent(getApplicationContext(), AddCostTypeActivity.class);
				intent.putExtra("costType",costType);
				startActivityForResult(intent,COST_TYPE_REQUESTCODE);
				break;
			case R.id.delete_btn://删除报销单
				PromptDialog.Builder builder = new PromptDialog.Builder(this);
				builder.setTitle(getString(R.string.prompt)).setMessage(
						getString(R.string.sure_delete_order));
				builder.setPositiveButton(getString(R.string.sure),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {

								dialog.dismiss();
								progressUtils = new ProgressUtils(UpdateCostActivity.this);
								progressUtils.show();
								// Deletion is a GET on the reimbursement id followed by "/delete".
								// Its reply is handled in the first branch of onSuccess.
								MarketAPI.getRequest(getApplicationContext(), UpdateCostActivity.this, "/eidpws/budget/costReimburse/",
										costReimburse.getId()+"/delete");
							}
						});
				builder.setNegativeButton(getString(R.string.cancel),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												 int which) {
								dialog.dismiss();
							}
						});

				builder.create().show();
				break;
		}
	}

	/**
	 * Rebuilds the attachment list from the grid, attaches the current detail list, queues new
	 * local images for upload and posts the whole reimbursement as JSON.
	 */
	private void request(){
		//获取图片的路径
		int size = pathLists.size();
		// Add-tile entries match neither type and are skipped. If any entry throws, the loop stops
		// and the entries after it are left out of the list.
		ArrayList<CommonAttachment> addPathArr=new ArrayList<>();
		for (int i = 0; i <size ; i++) {
			try {
				if("local".equals(pathLists.get(i).get("type"))){
					CommonAttachment commonAttachment = new CommonAttachment();
					// A local image is stored as "/upload/" followed by the decrypted tenant id
					// and the suffix FileManager derives from the local path. A net image keeps
					// its URL.
					commonAttachment.setUrl("/upload/"+ AESCoder.decrypt(sp.getString("tenantId",""))+FileManager.getFileManager().getFillSuffix(pathLists.get(i).get("url")));
					commonAttachment.setFileName(FileManager.getFileManager().getFileName(pathLists.get(i).get("url")));
					commonAttachment.setRelType(BusinessCode.EXPENSE_APPLY);
					commonAttachment.setRelNo(costReimburse.getId());
					addPathArr.add(commonAttachment);
				}else if("net".equals(pathLists.get(i).get("type"))){
					CommonAttachment commonAttachment = new CommonAttachment();
					commonAttachment.setUrl(pathLists.get(i).get("url"));
					commonAttachment.setFileName(FileManager.getFileManager().getFileName(pathLists.get(i).get("url")));
					commonAttachment.setRelType(BusinessCode.EXPENSE_APPLY);
					commonAttachment.setRelNo(costReimburse.getId());
					addPathArr.add(commonAttachment);
				}
			}catch (Exception e){
				e.printStackTrace();
				break;
			}
		}
		costReimburse.setCommonAttachmentList(addPathArr);
		progressUtils = new ProgressUtils(this);
		progressUtils.show();
		costReimburse.setCostReimburseDetails(costDetailList);
		if(imageHp!=null&&imageHp.size()>0){//进行上传图片
			imgUpload();
		}
		MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(costReimburse),"/eidpws/budget/costReimburse/update");
	}
	/**
	 * Writes one row per pending image into the local image table and then starts
	 * ImageUploadService. Paths without both "/" and "." are skipped.
	 */
	private void imgUpload(){
		Set<Map.Entry<String, String>> entrys = imageHp.entrySet();
		for (Map.Entry<String, String> entr : entrys) {
			String image_path = entr.getValue().toString();
			if(image_path.contains("/")&&image_path.contains(".")){
				ContentValues values = new ContentValues();
				// The key is the file name without its folder and extension: "/dir/7_20_1.jpg"
				// gives "7_20_1".
				values.put("key",image_path.substring(image_path.lastIndexOf("/") + 1, image_path.lastIndexOf(".")));
				values.put("image_path",image_path);
				DatabaseManager.getInstance().insertImageTable(values);
			}
		}
		startService(new Intent(getApplicationContext(), ImageUploadService.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A screen closed without returning an intent leaves everything unchanged.
		if(data==null){
			return;
		}
		// Code 30 means a new detail item came back. It is created on the server under this
		// reimbursement's id, and the row is added only when the reply arrives.
		if(requestCode == COST_TYPE_REQUESTCODE){    //添加费用明细
			CostReimburseDetail costItem = (CostReimburseDetail) data.getExtras().getSerializable("costItem");
			progressUtils = new ProgressUtils(this);
			progressUtils.show();
			operation = ADD;
			MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(costItem),"/eidpws/budget/costReimburseDetail/", costReimburse.getId()+"/create");
		} else if (requestCode >= UPDATE_ITEM_REQUESTCODE && resultCode == UPDATE) {                    //修改费用明细
			// Photo request codes (600 and up) also pass the >= 40 test, so the result code tells
			// them apart. The item screen returns 1 or 2, while the photo screens return RESULT_OK
			// (-1) or RESULT_CANCELED (0).
			CostReimburseDetail costItem = (CostReimburseDetail) data.getSerializableExtra("costItem");
			progressUtils = new ProgressUtils(this);
			progressUtils.show();
			operation = UPDATE;
			MarketAPI.postRequest(getApplicationContext(), this, JSON.toJSONString(costItem),"/eidpws/budget/costReimburseDetail/", "update");
		} else if (requestCode >= UPDATE_ITEM_REQUESTCODE && resultCode == DELETE) {             //删除费用明细
			// Deletes the detail at the remembered row. The row leaves the list only if the
			// reply's status is true.
			progressUtils = new ProgressUtils(this);
			progressUtils.show();
			operation = DELETE;
			MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/budget/costReimburseDetail/", costDetailList.get(pos).getId()+"/delete");
		}else if(requestCode>=SELECTPHOTO_REQUESTCODE){//上传多张图片和拍照后显示图片
			if (resultCode == Activity.RESULT_OK) { //多张图片的上传和显示
				ArrayList<String> tempPathArr=new ArrayList<>();
				tempPathArr= data.getStringArrayListExtra("tempFiles");
				// Drops the add tile so the new images come before it. It is put back afterwards
				// if room remains.
				pathLists.remove(pathLists.size()-1);
				for (int i = 0; i <tempPathArr.size() ; i++) {
					String dirPaht = FileManager.getFileManager().createCostDir();
					String empId = sp.getString("empId", "");
					String formatDate = Utils.formatDate();
					// Each picked file is copied into the cost folder as employee id, formatted
					// date and a 1-based index, for example the second file ends in "_2.jpg", and
					// is then compressed in place.
					String path = dirPaht + empId + "_" + formatDate +"_"+(i+1)+ ".jpg";
					Utils.copyfile(new File(tempPathArr.get(i)), new File(path), true);
					Utils.compreeFileAndBitmap(path);
					HashMap<String,String> map = new HashMap<>();
					map.put("type","local");
					map.put("url",path);
					pathLists.add(map);
					imageHp.put(path,path);
				}
				// Same limit as in onCreate: the tile comes back only while there are at most ten
				// entries.
				if(pathLists.size()<=10){
					pathLists.add(addMap);
				}
				imgAdapter.notifyDataSetChanged();
			} else if (resultCode == Activity.RESULT_CANCELED) {//拍照的显示
				// Same steps as the gallery branch, but for the one camera path.
				picPath = data.getStringExtra("photo_path");
				pathLists.remove(pathLists.size()-1);
				HashMap<String ,String > map = new HashMap<>();
				map.put("type","local");
				map.put("url",picPath);
				pathLists.add(map);
				imageHp.put(picPath, picPath);
				if(pathLists.size()<=10){
					pathLists.add(addMap);
				}
				imgAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 合计费用
	 */
	private void getSumPrice() {
		// Reset before summing so repeated calls do not add up. The total is summed in decimal, so
		// 0.1 and 0.2 show as 0.3.
		sumPrice = 0;
		// Example: prices 12.50 and 7.25 add up to 19.75, which is shown as "19.75".
		BigDecimal total = BigDecimal.ZERO;
		for (CostReimburseDetail costDetail : costDetailList) {
			total = total.add(costDetail.getPrice());
		}
		sumPrice = total.doubleValue();
		sumPriceTV.setText(String.valueOf(sumPrice));
		// Called after each change to the list, so the section is shown again after an add.
		detailListLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 接口成功回调
	 *
	 * @param method
	 * @param response
	 */
	@Override
	public void onSuccess(String method, Object response) throws JSONException,
			Exception {
		// Each reply dismisses the spinner that was opened before its request.
		if(progressUtils!=null){
			progressUtils.cancel();
		}
		/**
		 * 删除报销单的回调
		 */
		if("/eidpws/budget/costReimburse/".equals(method)){
			// Reply to deleting the whole reimbursement. The server message is always shown, and
			// only a true status closes the screen with result code 2.
			JSONObject jsonObject=new JSONObject(response.toString());
			Utils.makeEventToast(getApplicationContext(),jsonObject.getString("msg"), false);
			if(jsonObject.getBoolean("status")){
				setResult(2);
				finish();
			}
		}
		/**
		 * 费用明细添加、修改、删除的回调
		 */
		else if("/eidpws/budget/costReimburseDetail/".equals(method)){

			// Which branch runs depends only on operation, so a detail reply is matched to the
			// last detail request sent.
			switch (operation){
				case ADD:
					CostReimburseDetail costItem = FastJsonUtils.getSingleBean(response.toString(),CostReimburseDetail.class);
					costDetailList.add(costItem);
					getSumPrice();
					costDetailAdapter.notifyDataSetChanged();
					break;
				case UPDATE:   //修改明细
					CostReimburseDetail costItem1 = FastJsonUtils.getSingleBean(response.toString(),CostReimburseDetail.class);
					// The reply replaces the item at the remembered row rather than being matched
					// by id.
					costDetailList.set(pos,costItem1);
					getSumPrice();
					costDetailAdapter.notifyDataSetChanged();
					break;
				case DELETE://删除明细
					JSONObject jsonObject=new JSONObject(response.toString());
					Utils.makeEventToast(getApplicationContext(), jsonObject.getString("msg"), false);
					if(jsonObject.getBoolean("status")){
						costDetailList.remove(pos);
						// When the last item is removed, the section is hidden and the total text
						// is not recalculated.
						if(costDetailList.size()==0){
							findViewById(R.id.cost_details_ll).setVisibility(View.GONE);
						}else{
							getSumPrice();
							costDetailAdapter.notifyDataSetChanged();
						}
					}
					break;
			}
		}
		else if("/eidpws/budget/costReimburse/update".equals(method)){
			// Reply to saving: the updated reimbursement from the server goes back to the caller.
			Utils.makeEventToast(getApplicationContext(), this.getString(R.string.update_order_success), false);
			CostReimburse reimburse = FastJsonUtils.getSingleBean(response.toString(), CostReimburse.class);
			Intent intent = new Intent();
			intent.putExtra("costReimburse", reimburse);
			// Removes the add tile, if it is last, so that only image entries go back to the
			// caller. The list is attached only when at least one image remains.
			if(pathLists.size()>=1 && pathLists.get(pathLists.size()-1)==addMap){
				pathLists.remove(pathLists.size()-1);
			}
			if(pathLists.size()>=1){
				intent.putExtra("pathLists",pathLists);
			}
			// Result code 1 means saved, and 2 means the reimbursement was deleted.
			setResult(1,intent);
			finish();

		}
	}
	/**
	 * Status 1085 gets its message in a dialog, and every other error is shown as a toast.
	 */
	@Override
	public void onError(String method, int statusCode, String error) {
		if(progressUtils!=null){
			progressUtils.cancel();
		}
		if(statusCode==1085){
			DialogFactory.newDailogObject(this, error).show();
		}else {
			Utils.makeEventToast(getApplicationContext(), error, false);
		}
	}

	/**
	 * The last position is the add tile. With eleven entries, which are ten images plus the tile,
	 * adding is refused.
	 */
	@Override
	public void imgClick(int pos) {
		if(pos==pathLists.size()-1){ //添加图片
			if(pathLists.size()>=11){
				Utils.makeEventToast(getApplicationContext(), getString(R.string.most_ten), false);
			}else {
				Intent intent = new Intent(getApplicationContext(), SelectPhotoItemActivity.class);
				intent.putExtra("num",pathLists.size());
				intent.putExtra("sum",10);
				intent.putExtra("dirPath",FileManager.getFileManager().createCostDir());
				// Example: three images plus the tile open the picker with num 4 and request code
				// 603.
				startActivityForResult(intent,(SELECTPHOTO_REQUESTCODE+pathLists.size()-1));
			}
		}else { //显示图片，放大
			Intent intent = new Intent(getApplicationContext(), ShowImageActivity.class);
			intent.putExtra("picpath",pathLists.get(pos).get("url"));
			intent.putExtra("type",pathLists.get(pos).get("type"));
			intent.putExtra("position",pos);
			// Other positions open a full-size view of that entry, along with the whole list and
			// the index.
			intent.putExtra("pathLists",pathLists);
			startActivity(intent);
		}
	}

	/**
	 * Tapping delete on the last position does nothing, because that is the add tile.
	 */
	@Override
	public void deleteImgClick(int pos) {
		if(pos!=pathLists.size()-1){
			imgPos = pos;
			final String delUrl = pathLists.get(imgPos).get("url");
			PromptDialog.Builder builder = new PromptDialog.Builder(this);
			builder.setMessage(R.string.delete_image);
			builder.setTitle(R.string.prompt);
			builder.setPositiveButton(R.string.sure,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Removing the path from imageHp keeps a discarded local image from
							// being queued on save. Net entries have no key there and only leave
							// the grid.
							imageHp.remove(delUrl);
							pathLists.remove(imgPos);
							dialog.dismiss();
							imgAdapter.notifyDataSetChanged();
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}
}
