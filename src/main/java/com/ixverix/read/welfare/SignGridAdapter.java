/*
 * Fills a fixed seven-cell sign-in grid. Each cell shows a reward label, a day number and a signed
 * or unsigned icon, taken from an int array of states that the caller hands in, keeps writing to
 * and then refreshes with notifyDataSetChanged.
 */
package com.ixverix.read.welfare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixverix.read.R;
import com.quavatra.base.util.DensityUtil;

public class SignGridAdapter extends BaseAdapter {
	private String[] dayRewardLabels = {"1书券", "1书券", "4书券", "2书券", "2书券","2书券","6书券"};
	private int[] signedStates = new int[7];
	private LayoutInflater inflater;

	public SignGridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The array is kept by reference, so later writes by the caller show on the next refresh. It
	 * needs at least seven entries, since getCount and getView index up to 6.
	 */
	public void setSignedStates(int[] states) {
		signedStates = states;
	}

	@Override
	public int getCount() {
		return 7;
	}

	@Override
	public Object getItem(int position) {
		return signedStates[position];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		SignGridViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sign_gird_item, null);
			viewHolder = new SignGridViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.sgin_img);
			viewHolder.label = (TextView) convertView.findViewById(R.id.sgin_txt);
			viewHolder.dayText = (TextView) convertView.findViewById(R.id.day_sgin);
			viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.lay_sign);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SignGridViewHolder) convertView.getTag();
		}

		// Any nonzero state counts as signed. The unsigned branch resets the padding to zero
		// because a recycled cell may still carry the signed look's 10dp side padding.
		if (signedStates[position] == 0) {
			viewHolder.icon.setPadding(0, 0, 0, 0);
			viewHolder.icon.setImageResource(R.drawable.sign_no);
			viewHolder.label.setText(dayRewardLabels[position]);
		} else {
			viewHolder.icon.setPadding(DensityUtil.dp2px(10),
					0,  DensityUtil.dp2px(10), 0);
			viewHolder.icon.setImageResource(R.drawable.sign_yes);
			viewHolder.label.setText(dayRewardLabels[position]);
		}
		// Day numbers start at 1, so position 0 reads as day 1.
		viewHolder.dayText.setText((position + 1) + "天");

		return convertView;
	}

	class SignGridViewHolder {
		protected TextView label;
		protected TextView dayText;
		protected ImageView icon;
		protected LinearLayout layout;
	}
}
