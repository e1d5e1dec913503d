/*
 * Draws a row of equal-width tabs, each with an icon and a title. A selected-colour copy of the
 * icon and title is clipped to a window that follows the body's scroll position, so the highlight
 * slides between tabs. Taps turn the touch-down x into a tab index and send it to the body and the
 * external listener. The body reports positions through slideToPosition and, when it settles,
 * calls slideToIndex, which derives the selected index from scrollOffset. setParamters must run
 * before the body scrolls or a tap arrives, because those paths read titles.
 */
package com.quavatra.base.slideview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavatra.base.util.DensityUtil;
import com.zhy.changeskin.SkinManager;

import java.util.HashMap;

public class SlideTopView extends View implements SlidePositionListener{ 
	private SlidePositionListener externalSlideListener;
	//滑动监听器
	private SlidePositionListener slidePositionListener;
	//当前滑动
	private float scrollOffset;
	//按钮宽度
	protected int tabWidth;
	//选择字体大小
	protected int textSize = 0;
	//默认字体颜色
	public static int normalTextColor = SkinManager.getInstance().getResourceManager().getColor("tabview_text_normal");
	//选择字体颜色
	public static int clickTextColor = SkinManager.getInstance().getResourceManager().getColor("tabview_text_click");
	//文字最大字号
	private int maxTextSize = DensityUtil.dp2px(16);
	private BitmapDrawable[] normalIcons;
	private BitmapDrawable[] selectedIcons;
	private String[] titles;
	//初始化选定位置
	private int selectIndex;
	//触摸点
	private Point touchPoint = new Point();
	//画笔
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	//角标
	private HashMap<Integer, Integer> badgeCounts;

	public SlideTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (titles == null || titles.length <= 0) {
			return;
		}
		// Follows the width at each draw. Taps are ignored until it is non-zero.
		tabWidth = getWidth()/titles.length;
		// normalIcons and selectedIcons need at least titles.length entries, since both are
		// indexed by i.
		for(int i=0; i<titles.length; i++){
			// Text size is a fifth of the height plus 2, capped at maxTextSize.
			textSize = getHeight()/5+2;
			if(textSize > maxTextSize){
				textSize = maxTextSize;
			}
			paint.setTextSize(textSize);
			int iconSize = DensityUtil.dp2px(24);
			// This local width divides by the icon count, not the title count.
			int tabWidth = getWidth()/this.normalIcons.length;
			paint.setColor(normalTextColor);
			normalIcons[i].setBounds(tabWidth*i+tabWidth/2-iconSize/2,DensityUtil.dp2px(7), tabWidth*i+tabWidth/2+iconSize/2,DensityUtil.dp2px(7)+iconSize);
			// Highlight window start, e.g. tabWidth 200, iconSize 72, scrollOffset 300:
			// tabPosition 1.5, left = 200+64+36 = 300.
			float tabPosition = scrollOffset/tabWidth;
			int tabIndex = (int) tabPosition;
			float left = tabWidth*tabIndex+(tabWidth-iconSize)/2+(tabPosition - tabIndex)*iconSize;
			float top = normalIcons[i].getBounds().top;
			float right = left+tabWidth;
			float bottom = normalIcons[i].getBounds().bottom;
			// The window never starts left of this tab's icon, so tabs the window has not reached
			// show no selected icon.
			if(left<normalIcons[i].getBounds().left)
				left = normalIcons[i].getBounds().left;
			normalIcons[i].draw(canvas);
			canvas.drawText(titles[i], tabWidth*i+(tabWidth-paint.measureText(titles[i]))/2, getHeight()-DensityUtil.dp2px(7), paint);
			paint.setColor(clickTextColor);
			selectedIcons[i].setBounds(tabWidth*i+tabWidth/2-iconSize/2, DensityUtil.dp2px(7), tabWidth*i+tabWidth/2+iconSize/2, iconSize+DensityUtil.dp2px(7));
			canvas.save();  
			// When the clamped left passes right, the window does not cover this icon and only the
			// normal icon shows.
			if(left<right){
				canvas.clipRect(left, top, right, bottom);
				// The clipped area is filled white before the selected icon is drawn.
				canvas.drawColor(Color.WHITE);
				selectedIcons[i].draw(canvas);
			}
			canvas.restore();  
			paint.setAntiAlias(true);
			float titleLeft = scrollOffset;
			float titleTop = selectedIcons[i].getBounds().bottom;
			float titleBottom = getHeight();
			canvas.save();
			// Only the part of the title under the window is redrawn in the selected colour.
			canvas.clipRect(titleLeft, titleTop, titleLeft+tabWidth, titleBottom);
			canvas.drawText(titles[i], tabWidth*i+(tabWidth-paint.measureText(titles[i]))/2, getHeight()-DensityUtil.dp2px(7), paint);
			canvas.restore();
			// A dot is drawn only when this tab's count is present and non-zero.
			if (badgeCounts != null && badgeCounts.get(i) != null && badgeCounts.get(i) != 0) {//有角标的
				float iconRight = normalIcons[i].getBounds().right;
				paint.setAntiAlias(true);
				paint.setColor(0xffff9ab7);
				canvas.drawCircle(iconRight+DensityUtil.dp2px(3), DensityUtil.dp2px(10+3), DensityUtil.dp2px(3), paint);
			}
		}
	}

	public int getSelectIndex(){
		return this.selectIndex;
	}

	public String getSelectText(){
		return titles[selectIndex];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// Returns true for every event, so the view keeps the whole gesture even when it
			// ignores it.
			return true;
		}
		if (titles == null || titles.length == 0) {
			return true;
		}
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			touchPoint.x = (int) event.getX();
			touchPoint.y = (int) event.getY();
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			if(tabWidth != 0){
				// The tab comes from the touch-down x, e.g. tabWidth 270 and x 600 give index 2,
				// clamped to the title range.
				int index = touchPoint.x/tabWidth;
				if(index<0)
					index = 0;
				if(index>=titles.length)
					index = titles.length - 1;
				slidePositionListener.slideToIndex(index);
				if(externalSlideListener != null)
					externalSlideListener.slideToIndex(index);
				postInvalidate();
			}
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
		}
		return true;
	}

	public void setExternalSlideListener(SlidePositionListener listener) {
		this.externalSlideListener = listener;
	}


	/**
	 *设置选择参数
	 * @param normalIds
	 * @param selectIds
	 * @param titles
	 */
	public void setParamters(String[] normalIds,String[] selectIds,String[] titles){
		this.titles = titles;

		this.normalIcons = new BitmapDrawable[normalIds.length];
		for(int i=0 ;i< normalIds.length; i++){
			// Every named drawable must be a BitmapDrawable, or the cast throws.
			BitmapDrawable drawable = (BitmapDrawable) SkinManager.getInstance().getResourceManager().getDrawableByName(normalIds[i]);
			normalIcons[i] = drawable;
		}

		this.selectedIcons = new BitmapDrawable[selectIds.length];
		for(int i=0; i<selectIds.length; i++){
			BitmapDrawable drawable = (BitmapDrawable) SkinManager.getInstance().getResourceManager().getDrawableByName(selectIds[i]);
			selectedIcons[i] = drawable;
		}
	}

	public void setSlidePositionListener(SlidePositionListener slidePositionListener) {
		this.slidePositionListener = slidePositionListener;
	}

	@Override
	public void slideToIndex(int index){
		//更新选定状态
		int oldIndex = selectIndex;
		// The index argument is not used; the index comes from scrollOffset, e.g. width 1080 with
		// 4 tabs gives 270 per tab, and scrollOffset 540 rounds to 2.
		int newIndex = (int) Math.rint(scrollOffset/(Float.valueOf(getMeasuredWidth())/titles.length));
		if(oldIndex != newIndex){
			selectIndex = newIndex;
			postInvalidate();
			// The external listener hears only about real changes.
			if(externalSlideListener != null)
				externalSlideListener.slideToIndex(selectIndex);
		}
	}

	@Override
	public void slideToPosition(float position) {
		// Scales the body's scrollX down by the tab count, e.g. 2160 with 4 titles gives 540,
		// which is tab 2's left edge when the strip is 1080 wide.
		scrollOffset = position/titles.length;
		invalidate();
	}
}
