/*
 * Callbacks linking the tab strip and page body: selected index and scroll position.
 */
package com.quavatra.base.slideview;

public interface SlidePositionListener {
	//切换到
	void slideToIndex(int index);
	//滑动距离
	void slideToPosition(float position);
}
