/*
 * Decides per gesture whether to claim a drag from the left edge and then moves the content with
 * scrollTo. Interception claims a gesture once a horizontal move from the edge passes 3dp and no
 * vertical lock is set. onTouchEvent drags the content, and release hands over to settle, which
 * starts the Scroller that computeScroll steps each frame. downX, currentOffset and touchState are
 * shared across these methods and reset on each down.
 */
package com.quavatra.base.swipeactivity;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.quavatra.base.util.AppInfo;
import com.quavatra.base.util.DensityUtil;

/**
 * Edge swipe: a drag starting within edgeSize of the left edge shifts content right. On release it
 * settles to 0 or viewWidth; reaching viewWidth finishes the activity. scrollX is always -currentOffset.
 */
public class BaseSwipeLayout extends FrameLayout {

	/**
	 * 手指按下位置
	 */
	private float downX;

	/**
	 * 左侧弹簧边缘范围
	 */
	private int edgeSize;

	/**
	 * 当前滑动距离
	 */
	private float currentOffset;

	/**
	 * 当前控件宽度
	 */
	private int viewWidth;

	/**
	 * 滑动方向
	 */
	private int direction;

	/**
	 * 滑动时间间隔，毫秒
	 */
	private int scrollDuration = 500;

	/**
	 * 计算速度
	 */
	private VelocityTracker velocityTracker;

	/**
	 * 移动到的位置
	 */
	private int targetScrollX;

	/**
	 * 滑动操作
	 */
	private Scroller scroller;

	public BaseSwipeLayout(Context context) {
		super(context);
		// e.g. a density of 3.0 gives a 60 px edge.
		edgeSize = (int) (20 * AppInfo.screenDensity);
		scroller = new Scroller(context);
	}

	/**
	 * 0 means no swipe is claimed; 1 means one is, or a settle animation was still running at
	 * touch-down.
	 */
	private int touchState = 0;

	private void settle() {
		float xVelocity = 0;
		if (velocityTracker != null) {
			// Velocity is in pixels per second; a rightward fling over 600 ends at viewWidth, a
			// leftward one at 0.
			velocityTracker.computeCurrentVelocity(1000);
			xVelocity = (int) velocityTracker.getXVelocity();
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
		}
		final int MIN_VELOCITY = 600;
		int finalX = 0;
		scroller.abortAnimation();
		if (xVelocity > MIN_VELOCITY) {
			finalX = viewWidth;
		} else if (xVelocity < -MIN_VELOCITY) {
			finalX = 0;
		} else {
			// With no fling, past half the width goes to viewWidth, e.g. width 1080 and offset 600
			// gives 600, which is at least 540, so viewWidth.
			if (Math.abs(currentOffset % viewWidth) < viewWidth / 2) {
				finalX = 0;
			} else {
				finalX = viewWidth;
			}
		}
		scroller.startScroll((int) currentOffset, 0, finalX, 0, scrollDuration);
		// setFinalX makes finalX the end point, measured from the current offset.
		scroller.setFinalX(finalX);
		postInvalidate();
	}

	private void handleRelease(MotionEvent event) {
		// Only gestures that began inside the edge settle; other releases leave the position as it
		// is.
		if (downX > edgeSize) {
			return;
		}
		currentOffset = currentOffset + event.getX() - downX;
		settle();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset()) {
			currentOffset = scroller.getCurrX();
			// Only an animation ending at viewWidth closes the activity; one ending at 0 just
			// stops. The context must be an Activity.
			if (currentOffset == scroller.getFinalX() && currentOffset == viewWidth) {
				((Activity) getContext()).finish();
			}
			scrollTo((int) -currentOffset, 0);
			postInvalidate();
		}
	}

	public Scroller getScroller() {
		return scroller;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		int action = (event.getAction());
		boolean intercept = true;
		// Once a swipe is claimed from the edge, later moves are taken without further checks.
		if (action == MotionEvent.ACTION_MOVE && touchState != 0) {
			if (downX < edgeSize) {
				return true;
			}
		}

		if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		float x = event.getX();
		float y = event.getY();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				// A touch-down during a running settle counts as claimed.
				touchState = scroller.isFinished() ? 0 : 1;
				direction = 0;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				touchState = 0;
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				handleRelease(event);
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) Math.abs(downX - x);
				int dy = (int) Math.abs(downY - y);
				if (dx == 0 && dy == 0) {
					return super.onInterceptTouchEvent(event);
				}
				// Moves under 3dp on both axes are left to FrameLayout.
				if (dx < DensityUtil.dp2px(3) && dy < DensityUtil.dp2px(3)) {
					return super.onInterceptTouchEvent(event);
				}

				// A vertical-leaning move locks direction to 1 for the rest of the gesture, so it
				// is never claimed.
				if (dx < dy || direction == 1) {
					if (direction == 0) {
						direction = 1;
					}
					break;
				}
				if (touchState == 0) {
					touchState = 1;
				}

				break;
		}
		// Touches outside the edge follow FrameLayout's default; edge touches are taken only once
		// claimed.
		if (downX > edgeSize) {
			intercept = super.onInterceptTouchEvent(event);
		} else if (touchState == 0) {
			return false;
		}
		return intercept;
	}
	
	private float downY = 0;

	@Override
	protected void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		viewWidth = getWidth();
		if (edgeSize == 0) {
			// Fallback of 50 px when the density gave a zero edge.
			edgeSize = 50;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a settle animation runs, every event is consumed and ignored.
		if (!scroller.computeScrollOffset()) {
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(event);
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					handleRelease(event);
					break;
				case MotionEvent.ACTION_MOVE:
					if (downX < edgeSize) {
						// e.g. currentOffset 0, downX 10 and x 310 give -300, shifting content 300
						// px right; positive values are clamped so content never moves left of its
						// origin.
						targetScrollX = -(int) (currentOffset + event.getX() - downX);
						if (targetScrollX > 0) {
							targetScrollX = 0;
						}
						scrollTo(targetScrollX, 0);
					}
					break;
			}
			// Non-edge touches go to FrameLayout; edge touches are always consumed.
			if (downX > edgeSize) {
					return super.onTouchEvent(event);
			}
			return true;
		}
		return true;
	}
}
