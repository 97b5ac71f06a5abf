/*
 * Bottom-sheet chooser that returns a single image path to its caller, either by taking a photo
 * and cropping it or by picking one from the gallery. takePicture stores the target path and its
 * file Uri in fields before launching the camera. The camera result compresses the file and starts
 * a crop on that Uri, and the crop result sets RESULT_OK and finishes. Gallery picks go through
 * doPhoto, which writes the path onto the launching intent kept in lastIntent.
 */
package com.valtario.common.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.valtario.common.util.FileManager;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

import java.io.File;

public class SelectPicActivity extends BaseActivity implements View.OnClickListener {

	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	public static final int CROP_PIC_BY_PICK_PHOTO = 3;
	public static final String KEY_PHOTO_PATH = "photo_path";
	/**
	 * Static, so it is shared by every instance; it carries the camera file path from takePicture
	 * through the camera and crop results.
	 */
	public static String imgAbsolutePath = "";
	public static String imgRelativePath = "";
	/**
	 * File Uri of imgAbsolutePath, set before the camera launches and handed to the crop step
	 * afterwards.
	 */
	Uri mPhotoOnSDCardUri;
	File phonePath;
	static final String IMAGE_SUFFIX = "work.jpg";
	private String picPath;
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_takepic:
				//拍照
				takePicture();
				break;
			case R.id.btn_select:
				//从相册选择
				pickPhoto();
				break;
			case R.id.btn_cancel:
				//取消
				finish();
				break;
			default:
				finish();
				break;
		}
	}

	/**
	 * 拍照
	 */
	private void takePicture() {
		String dirPath = FileManager.getFileManager().createImgDir();
		if (dirPath == null) {
			Utils.makeEventToast(getApplicationContext(), getResources().getString(R.string.found_not_image_path), true);
			return;
		}
		this.imgAbsolutePath = dirPath + sp.getString("empId", "") + "_"
				+ Utils.formatDate() + ".jpg";
		phonePath = new File(imgAbsolutePath);
		mPhotoOnSDCardUri = Uri.fromFile(phonePath);
		Utils.takePicture(this, 3011, imgAbsolutePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		try {
			switch (requestCode) {
				// A cancelled camera clears the path and leaves the sheet open; any other result
				// code goes on to compress the file and then crop it.
				case 3011:
					//拍照
					if (resultCode == RESULT_CANCELED) {
						imgAbsolutePath = null;
						return;
					}
					Utils.compreeFileAndBitmap(imgAbsolutePath);
					Utils.cropImage(this, mPhotoOnSDCardUri, imgAbsolutePath, CROP_PIC_BY_PICK_PHOTO);
					break;
				case CROP_PIC_BY_PICK_PHOTO:
					// The crop works on imgAbsolutePath, so that path is returned here without
					// checking the crop's result code.
					lastIntent.putExtra(KEY_PHOTO_PATH, imgAbsolutePath);
					setResult(RESULT_OK, lastIntent);
					finish();
					break;
				case SELECT_PIC_BY_PICK_PHOTO:
					doPhoto(requestCode, data);
					break;
			}
		} catch (Exception e) {
			// An exception in any of these steps ends the sheet with RESULT_CANCELED.
			e.printStackTrace();
			setResult(RESULT_CANCELED, lastIntent);
			finish();
		}
	}

	/**
	 * 从图库中选取照片
	 */
	private void pickPhoto() {
		// Passes 200 and 200 to Utils.selectPhoto; the pick returns under SELECT_PIC_BY_PICK_PHOTO
		// and is handled by doPhoto.
		Utils.selectPhoto(this, 200, 200, SELECT_PIC_BY_PICK_PHOTO);
	}

	/**
	 * 处理从相册选取的照片并返回其路径
	 */
	private void doPhoto(int requestCode, Intent data) {
		if (requestCode == SELECT_PIC_BY_PICK_PHOTO) { // 从相册取图片
			if (data == null) {
				return;
			}
			try {
				// If the picker returned a bitmap in the data extra, it is saved as empId_date.jpg
				// in the image directory; otherwise the path is resolved from the data Uri. Either
				// file is then compressed and its path returned, and an exception is only printed,
				// leaving the sheet open.
				Bitmap photo = (Bitmap) data.getParcelableExtra("data");
				if (photo != null) {
					picPath = FileManager.getFileManager().createImgDir() + sp.getString("empId", "") + "_"
							+ Utils.formatDate() + ".jpg";
					Utils.saveBitmapToFile(photo, picPath);
				} else {
					picPath = Utils.getRealPath(data.getData(), this);
				}
				Utils.compreeFileAndBitmap(picPath);
				lastIntent.putExtra(KEY_PHOTO_PATH, picPath);
				setResult(RESULT_OK, lastIntent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no child view consumes closes the sheet without setting a result.
		finish();
		return super.onTouchEvent(event);
	}
}
