/*
 * Inflates a layout holding a title, a tab strip and a page body, and links the strip and body so
 * each is the other's listener. Public setters pass on to one of the two. The context must be an
 * Activity, because initViews casts it.
 */
package com.quavatra.base.slideview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatra.base.R;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.DensityUtil;

public class SlideTabView extends LinearLayout{

	public SlideBodyView body;

	protected TextView title;

	protected SlideTopView top;
    protected View emptyView;

	public SlideTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public SlideTabView(Context context) {
		super(context);
		initViews();
	}
	
	private void initViews(){
		LayoutInflater.from(getContext()).inflate(R.layout.ui_slide, this);
		emptyView = findViewById(R.id.emptyView);
        // The translucent status bar is applied to emptyView only when setStatusBar returns true.
        if (DensityUtil.setStatusBar((Activity) getContext(),true)){
            BaseSwipeBackActivity.applyTranslucentStatusBar((Activity) getContext(),emptyView);
        }
		title = (TextView)findViewById(R.id.tvTitle);
		top = (SlideTopView)findViewById(R.id.top);
		body = (SlideBodyView)findViewById(R.id.body);
		// Links the two views: a tap in the strip animates the body, and body scrolling moves the
		// strip's highlight.
		body.setSlidePositionListener(top);
		top.setSlidePositionListener(body);
	}

	@Override
	public void invalidate() {
		super.invalidate();
		// Redrawing the tab view also redraws both children.
		body.invalidate();
		top.invalidate();
	}

	/**
	 * 切换tab 改变状态
     */
	public void setIndex(int index){
		body.setIndex(index);
	}

	/**
	 * 设置tab的参数，包括 标题，选择图标，选中图标
	 * @param normalIds
	 * @param selectIds
	 * @param titles
     */
	public void setParamters(String[] normalIds,String[] selectIds,String[] titles){
		top.setParamters(normalIds, selectIds, titles);
	}
	/**
	 * 设置选择监听
	 * @param listener
     */
	public void setSlideListener(SlidePositionListener listener){
		// The external listener receives tab indices from the strip, not from the body.
		top.setExternalSlideListener(listener);
	}

    protected void setStatus(boolean mode){
        // The result of setStatusBar is ignored here.
        DensityUtil.setStatusBar((Activity)getContext(),mode);;
    }

	public void setTouchFliterEnable(boolean touchFliterEnable) {
		body.setTouchFliterEnable(touchFliterEnable);
	}
}
