/*
 * Holds pages side by side, each as wide as the view, and switches between them by scrolling.
 * offset is the negative of scrollX, so page i rests at offset -viewWidth*i. A slideToIndex call
 * starts a Scroller animation, computeScroll steps it each frame, and every scrollTo reports the
 * new scrollX to the listener, which also gets the index when the animation ends. The listener
 * must be set before any scroll, because scrollTo calls it with no null check.
 */
package com.quavatra.base.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SlideBodyView extends FrameLayout implements SlidePositionListener{
	//滑动监听器
	private SlidePositionListener slidePositionListener;
	//当前滑动
	private float offset;
	//滑动时间间隔，毫秒
	private int scrollDuration = 500;
	//当前选中选项编号
	private int index = 0;
	//起始滑动距离
	private float startOffset = 0;
	//视图宽度
	private int viewWidth;

	//滑动操作
	private Scroller scroller;

	private boolean touchFilterEnabled = true;

	public SlideBodyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public void animateToIndex(int index){
		scroller.abortAnimation();
		int finalX = 0;
		if(Math.abs(offset%viewWidth) < viewWidth/2){
			finalX = (int)offset/viewWidth*viewWidth;
		}else{
			finalX = (int)offset/viewWidth*viewWidth-viewWidth;
		}
		// The target used is the selected page's rest offset, e.g. width 1080 and index 2 give
		// -2160.
		finalX = -viewWidth*index;
		this.index = index;
		scroller.startScroll((int)offset, 0, finalX, 0, scrollDuration);
		// setFinalX makes finalX the end point, measured from the current offset, so the animation
		// stops on the target page.
		scroller.setFinalX(finalX);
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset()) {
			offset = scroller.getCurrX();
			// The Scroller sets the current position to the final one on its last step, so this
			// exact comparison is met once the animation ends.
			if (offset == scroller.getFinalX()) {
				slidePositionListener.slideToIndex(this.index);
			}
			scrollTo((int) -offset, 0);
			postInvalidate();
		}
	}

	public Scroller getScroller() {
		return scroller;
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		viewWidth = getWidth();
		// A new size, the first layout included, moves the body to the selected page at that width;
		// page 0 rests at 0 at any width.
		if(changed && index != 0) setIndex(index);
		if(getChildCount() == 0) return;
		int childLeft = 0;
		int childCount = getChildCount();
		// GONE children take no slot, so the k-th visible child starts at k*viewWidth.
		for(int i=0;i<childCount; i++){
			View childView = getChildAt(i);
			if(childView.getVisibility() != GONE){
				childView.layout(childLeft, 0, childLeft+viewWidth, getHeight());
				childLeft += viewWidth;
			}
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		slidePositionListener.slideToPosition(x);
	}

	public void setIndex(int index){
		scroller.abortAnimation();
		this.index = index;
		// e.g. width 1080, index 2: scrollX 2160 and offset -2160, with no animation.
		scrollTo(viewWidth*index, 0);
		this.offset = -viewWidth*index;
		// Reports the index as the end of an animation does.
		slidePositionListener.slideToIndex(index);
	}

	public void setSlidePositionListener(SlidePositionListener slidePositionListener) {
		this.slidePositionListener = slidePositionListener;
	}
	
	public void setTouchFliterEnable(boolean touchFliterEnable) {
		this.touchFilterEnabled = touchFliterEnable;
	}
	
	@Override
	public void slideToIndex(int index) {
		//滑动到指定选项
		this.animateToIndex(index);
	}

	@Override
	public void slideToPosition(float position) {

	}
}
