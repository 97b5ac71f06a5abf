/*
 * Shows one image full screen, either decoding a local file or loading a server path through
 * ImageLoader, and closes on tap.
 */
package com.valtario.common.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.MarketAPI;

/**
 * 查看单张图片。extra "picpath" 为图片路径，"type" 为 "local" 或 "2" 时是本地文件，否则是服务器上的路径。点击图片返回。
 */
public class ShowWebImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_web_image);
        ImageView imageView = (ImageView) findViewById(R.id.show_webimage_iv);
        String picPath = getIntent().getStringExtra("picpath");
        String type = getIntent().getStringExtra("type");
        // An empty path leaves the view blank, but a tap still closes the screen.
        if (!TextUtils.isEmpty(picPath)) {
            // Local images are scaled against the screen width from BaseActivity in both
            // dimensions.
            if ("local".equals(type) || "2".equals(type)) {
                imageView.setImageBitmap(Utils.compressBitmap(picPath, width, width));
            } else {
                // Any other type, including null, is treated as a path relative to the server base
                // URL.
                ImageLoader.getInstance().displayImage(MarketAPI.API_BASE_URL + picPath, imageView);
            }
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
