/*
 * FragmentActivity that creates a SwipeBackHelper in onCreate and calls its onPostCreate after
 * creation. Its findViewById falls back to the helper. The window background is black while paused
 * on Lollipop and above unless finishing, and transparent again on resume.
 */
package com.quavatra.base.swipeactivity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class SwipeBackActivity extends FragmentActivity {
	private SwipeBackHelper swipeHelper;

	@Override
	public View findViewById(int id) {
		View view = super.findViewById(id);
		// The helper is asked only when the activity's own lookup misses and after onCreate has
		// created it.
		if (view == null && swipeHelper != null) {
			return swipeHelper.findViewById(id);
		} else {
			return view;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		swipeHelper = new SwipeBackHelper(this);
		swipeHelper.onActivityCreate();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While finishing, the background is left as it is.
		if (!isFinishing() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		swipeHelper.onPostCreate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
