/*
 * Bottom-sheet chooser that returns an image to the activity that launched it, using the camera, a
 * multi-select album screen or the system file chooser. onClick sends each button to one of three
 * launchers, and each launcher starts another activity with its own request code. onActivityResult
 * matches that code, writes the outcome as extras onto the launching intent kept in lastIntent,
 * sets that intent as the result and finishes. The camera path is built before launch and kept in
 * imgAbsolutePath, because the camera result is read back only through that field.
 */
package com.valtario.common.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valtario.MyApplication;
import com.valtario.common.util.FileManager;
import com.valtario.common.util.GetPathFromUri4kitkat;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

import java.io.File;
import java.util.ArrayList;

public class SelectPhotoItemActivity extends BaseActivity implements View.OnClickListener {
	public static final String KEY_PHOTO_PATH = "photo_path";
	public static final String KEY_PHOTOLIST_PATH = "photoList_path";
    /**
     * Set in onCreate when the launcher's fromActivity extra equals SelectFile; it makes the
     * select button open the file chooser instead of the album.
     */
    boolean selectFile = false;

	/**標識图片来源于文件管理器*/
	public static final int FILE_SELECT_CODE = 3022;
	/**標識图片来源于相冊*/
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	public String imgAbsolutePath = "";
	public String imgRelativePath = "";
	public ProgressUtils progressUtils;
	static	int level = 0;
	/**
	 * The intent that started this activity, reused as the result intent, so the caller gets back
	 * its own extras plus the added photo path or file list.
	 */
	private  Intent lastIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTheme(R.style.DialogStyleBottom);
		setContentView(R.layout.select_picture);
		findViewById(R.id.rl).setOnClickListener(this);
		findViewById(R.id.btn_takepic).setOnClickListener(this);
		findViewById(R.id.btn_select).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		lastIntent = getIntent();

		if (getIntent().getStringExtra("fromActivity") != null && getIntent().getStringExtra("fromActivity").equals("SelectFile")){
            ((TextView)findViewById(R.id.btn_select)).setText("从本地文件中选择");
			selectFile = true;
        }
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_takepic:
			//拍照
            tackPicture();
			break;
		case R.id.btn_select:
			if (selectFile){
			    showFileChooser();
            } else {
                //从相册选择
                pickPhotoFromGallery();
            }
			break;
		case R.id.btn_cancel:
			//取消
			finish();
			break;
		// A click on any other view with this listener, such as rl, closes the sheet without
		// setting a result.
		default:
			finish();
			break;
		}
	}

	/**
	 * 打开文件管理界面
	 */
	private void showFileChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), FILE_SELECT_CODE);
		} catch (android.content.ActivityNotFoundException e) {
			Utils.makeEventToast(getApplicationContext(), "Please install a File Manager.", false);
		}
	}


	/**
	 * 拍照
	 */
	protected void tackPicture() {
		// A pic extra of 600 uses the image directory; otherwise the dirPath extra is used,
		// falling back to the sales report directory when it is null or empty.
		int pic = getIntent().getIntExtra("pic", 0);
		String dirPath = getIntent().getStringExtra("dirPath");
		if(600 == pic){
			dirPath = FileManager.getFileManager().createImgDir();
		}else if(TextUtils.isEmpty(dirPath)){
			dirPath = FileManager.getFileManager().createSaleReportDir();
		}

		if (dirPath == null) {
			Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.found_not_image_path), true);
			return;
		}
		// The name joins the directory, the stored empId and the formatted date with no separator
		// added, e.g. dir /a/ with empId 7 gives /a/7_<date>.jpg, so dirPath has to end with a
		// separator.
		this.imgAbsolutePath = dirPath + sp.getString("empId", "") + "_"
				+ Utils.formatDate() + ".jpg";
		Log.i("ImagePath", imgAbsolutePath);
		try {
			// Request code 3011 is matched in onActivityResult, which compresses the file at
			// imgAbsolutePath; an exception from the launch shows the permission hint and leaves
			// the sheet open.
			Utils.takePicture(this, 3011, imgAbsolutePath);
		}catch (Exception e){
			//未能检测到设备的摄像头，显示系统申请点击权限提示。
			Utils.makeEventToast(MyApplication.myApp, getString(R.string.photo_permissions), false);
		}
	}

	/**
	 * 从图库选择图片
	 */
	protected void pickPhotoFromGallery() {
		// num and sum default to 0 and 5, and are passed unchanged with pic to
		// SelectAlbumActivity, which returns its picks as tempImgList.
		int num = getIntent().getIntExtra("num", 0);
		int sum = getIntent().getIntExtra("sum", 5);
		try{
			Intent intent = new Intent(this, SelectAlbumActivity.class);
			intent.putExtra("num", num);
			intent.putExtra("sum", sum);
			intent.putExtra("pic", getIntent().getIntExtra("pic", 0));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getString(R.string.no_this_picture),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result returns without finishing, so the user stays on the sheet and can choose
		// again.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			// 拍照
			case 3011:
				// The path is compressed and returned only when data is null; a non-null data
				// intent yields an empty path.
				if (data == null) {
					Utils.compreeFileAndBitmap(imgAbsolutePath);
					lastIntent.putExtra(KEY_PHOTO_PATH, imgAbsolutePath);
				} else {
					lastIntent.putExtra(KEY_PHOTO_PATH, "");
				}

				// Result code 0 is set here, so a caller has to check the photo_path extra rather
				// than RESULT_OK.
				setResult(0, lastIntent);
				finish();
				return;
			// 图片来源于相册
			case PHOTO_PICKED_WITH_DATA:
				if (data == null)
					return;
				ArrayList<String> tempImgList = data.getStringArrayListExtra("tempImgList");
				// A missing or empty list returns without a result and keeps the sheet open;
				// otherwise the list is passed back as tempFiles.
				if(tempImgList!=null&&tempImgList.size()>0){
					lastIntent.putStringArrayListExtra("tempFiles",tempImgList);
				}else{
					return;
				}

				setResult(RESULT_OK, lastIntent);
				finish();
				break;
			case FILE_SELECT_CODE:
				if (data == null)
					return;
				Uri uri = data.getData();
				// The chosen content Uri is resolved to a file path and copied into the image
				// directory under an empId_date_.jpg name, and the copy's path is what gets
				// returned.
				String fileUrl = GetPathFromUri4kitkat.getPath(getApplicationContext(), uri);
				String imageSrcPath = FileManager.getFileManager().createImgDir() + sp.getString("empId", "") + "_"
						+ Utils.formatDate() + "_.jpg";
				Utils.copyfile(new File(fileUrl), new File(imageSrcPath), true);
				lastIntent.putExtra(KEY_PHOTO_PATH, imageSrcPath);
				setResult(RESULT_OK, lastIntent);
				finish();
				break;
			default:
				break;
		}
	}

}
