/*
 * Shows a grid of album images passed in through the intent and lets the user pick several,
 * keeping the title updated with how many more can be added. The launching intent supplies the
 * image list plus three counts (num, pic, sum), and the adapter receives num, sum and mHandler.
 * The adapter reports selection changes through a text callback, while the handler reacts only to
 * message 0 by showing a limit toast. Confirming hands the adapter's selected list back as the
 * result of the activity registered as TestPicActivity.
 */
package com.valtario.common.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtario.common.adapter.ImageGridItemAdapter;
import com.valtario.common.bean.ImageItem;
import com.valtario.common.util.ActivityManager;
import com.valtario.common.util.AlbumHelper;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

import java.util.List;

/**
 * 多图选择
 */
public class ImageGridActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Intent key under which the caller passes the serializable list of ImageItem shown in the
	 * grid.
	 */
	public static final String EXTRA_IMAGE_LIST = "imagelist";

	private AlbumHelper helper;
	private GridView gridView;
	private ImageGridItemAdapter adapter;
	
	private List<ImageItem> dataList;
	private TextView titleTV;
	/**
	 * sum is the total allowed (default 5) and num the count already taken; pic only chooses which
	 * limit toast text is shown.
	 */
	private int sum;
	private int num;
    private int pic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
        num = getIntent().getIntExtra("num", 0);
		// A num above 1 is lowered by one, so num 3 becomes 2 and, with the default sum of 5, the
		// title reads 3; 0 and 1 are left as they are.
		if (num>1)
			num = num-1;
		pic = getIntent().getIntExtra("pic", 0);
		sum = getIntent().getIntExtra("sum", 5);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
		
		initView();
		ImageView rightIV = (ImageView) findViewById(R.id.right);
		rightIV.setVisibility(View.VISIBLE);
		titleTV= (TextView) findViewById(R.id.title);
		titleTV.setText(getString(R.string.can_also_add) + (sum-num) + " ");
		rightIV.setOnClickListener(this);
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
	}
	
	
	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridItemAdapter(this, dataList,mHandler, num, sum);
		gridView.setAdapter(adapter);
        adapter.setTextCallback(new ImageGridItemAdapter.TextCallback() {

			public void onListen(int count) {
				// The remaining count is recomputed from the adapter's selectTotal each time the
				// callback fires; for example, sum 5, num 2 and selectTotal 1 give 2.
				titleTV.setText(getString(R.string.can_also_add) + (sum-ImageGridActivity.this.num-adapter.selectTotal) + " ");
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.notifyDataSetChanged();
			}
			
		});
	}

	Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case 0:
                    // pic values 602 and 601 each pick their own message, and any other value
                    // falls back to the most-five text.
                    if (602 == pic) {
                        Utils.makeEventToast(ImageGridActivity.this, getString(R.string.no_less_2_pic), true);
                    } else if (601 == pic) {
                        Utils.makeEventToast(ImageGridActivity.this, getString(R.string.no_less_3_pic), true);
                    } else
                    Toast.makeText(ImageGridActivity.this, getString(R.string.most_five), Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    };


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
            Intent intent = new Intent();
            intent.putStringArrayListExtra("tempImgList", adapter.list);
			// The result is set on the TestPicActivity instance before that instance is finished.
			// It is then dropped from ActivityManager and this screen closes too, so both leave
			// the stack together.
			ActivityManager.getActivity("TestPicActivity").setResult(RESULT_OK, intent);
			ActivityManager.getActivity("TestPicActivity").finish();
			ActivityManager.removeActivity("TestPicActivity");
			finish();
			break;
		case R.id.nav_btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
