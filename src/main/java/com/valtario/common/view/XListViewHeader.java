/*
 * Provides a pull-to-refresh header whose visible size the caller controls. initView wraps the
 * inflated xlistview_header in a container of height 0 at the bottom of this layout, so growing
 * its height through setVisiableHeight reveals the content from the bottom up. setState swaps the
 * hint text and shows either the still default gif or the animated refresh gif. It remembers the
 * state, so a repeated call does nothing.
 */
package com.valtario.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.valtario.easysales.R;

public class XListViewHeader extends LinearLayout {
    private LinearLayout mContainer;
    private TextView mHintTextView;
    private int mState = STATE_NORMAL;
    private Animation mRotateUpAnim;
    private Animation mRotateDownAnim;
    private final int ROTATE_ANIM_DURATION = 180;

    private GifView defaultImageView;
    private GifView gifView;

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    public XListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 初始化view
     * @param context
     */
    private void initView(Context context) {
        // 初始情况，设置下拉刷新view高度为0
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, 0);
        // Inflated without a parent so it can be added with the zero-height params built above.
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.xlistview_header, null);
        addView(mContainer, lp);
        setGravity(Gravity.BOTTOM);

        mHintTextView = (TextView)findViewById(R.id.xlistview_header_hint_textview);
        gifView = (GifView) findViewById(R.id.gif1);
        defaultImageView = (GifView) findViewById(R.id.default_gif);
        defaultImageView.setGifImage(R.drawable.refresh_default);
        gifView.setVisibility(View.GONE);
        gifView.setGifImage(R.drawable.refresh);
    }

    /**
     * 设置刷新状态： 正常、准备好、刷新中
     * @param state
     */
    public void setState(int state) {
        // Repeating the current state returns early, so the hint text is not reset.
        if (state == mState) return ;

        // Resets to the default image first; an unknown state value keeps this reset, leaves the
        // hint text alone and is still stored as the current state.
        gifView.setVisibility(View.GONE);
        defaultImageView.setVisibility(View.VISIBLE);
        switch(state){
            case STATE_NORMAL://正常
                mHintTextView.setText(R.string.xlistview_header_hint_normal);
                gifView.setVisibility(View.GONE);
                defaultImageView.setVisibility(View.VISIBLE);
                break;
            case STATE_READY://准备好
                if (mState != STATE_READY) {
                    mHintTextView.setText(R.string.xlistview_header_hint_ready);
                }
                gifView.setVisibility(View.GONE);
                defaultImageView.setVisibility(View.VISIBLE);
                break;
            case STATE_REFRESHING://刷新中
                mHintTextView.setText(R.string.xlistview_header_hint_loading);
                defaultImageView.setVisibility(View.GONE);
                gifView.setVisibility(View.VISIBLE);
                break;
            default:
        }
        
        mState = state;
    }

    /**
     * 设置下拉刷新view的高度，可以通过变化高度的大小，使不同的刷新状态显示不同的view
     * @param height
     */
    public void setVisiableHeight(int height) {
        // Negative heights are clamped to 0, so any negative value collapses the header.
        if (height < 0) height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mContainer
                .getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    /**
     * 获取下拉刷新view高度
     */
    public int getVisiableHeight() {
        // Returns the laid-out height, so it can lag behind a value just passed to
        // setVisiableHeight until the next layout pass.
        return mContainer.getHeight();
    }

}
