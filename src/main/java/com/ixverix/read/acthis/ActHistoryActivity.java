/*
 * Shows a list of history records in one of two modes, chosen by the boolean "isTask" intent
 * extra: task rewards or recharges. initData reads the flag, installs one adapter that reads
 * whichever list matches it, sets the title and fetches that list through UserApi for the session
 * user. The callback refills the list and tells the adapter to redraw. Only the list for the
 * chosen mode is ever created; the other stays null.
 */
package com.ixverix.read.acthis;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.callback.ObjectListCallback;
import com.ixverix.read.R;
import com.ixverix.read.api.UserApi;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.user.UserSession;
import com.ixverix.read.welfare.TaskItem;

import java.util.ArrayList;
import java.util.List;

public class ActHistoryActivity extends BaseNoSwipActivity {
	/**
	 * Set once in initData from the intent and defaults to false, so a missing extra means
	 * recharge mode; every adapter method branches on it.
	 */
	private boolean isTask;
	private ListView listView;
	/**
	 * Both lists stay null until initData creates the one for the current mode, which is why
	 * getCount guards against null.
	 */
	private List<TaskItem> taskList;
	private List<TaskItem> rechargeList;
	@Override
	protected void bindListener() {
		findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				((SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout)).setRefreshing(false);
			}
		});
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_novel_popularity;
	}
	@Override
	protected void initData() {
		isTask=getIntent().getBooleanExtra("isTask",false);
		final MissUser user = UserSession.getCurrentUser();
		// The adapter is installed before its list exists and before any data arrives, so it
		// starts with a count of zero; ListView asks getItem and getView only for positions below
		// that count.
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				if(isTask) {
					return taskList==null ? 0 : taskList.size();
				}else {
					return rechargeList==null ? 0: rechargeList.size();
				}
			}

			@Override
			public Object getItem(int position) {
				if(isTask){
					return taskList.get(position);
				}else{
					return rechargeList.get(position);
				}

			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ItemHolder holder;
				// Rows are recycled: a row is inflated and its three text views cached in an
				// ItemHolder tag only when no convertView is supplied; otherwise the cached holder
				// is reused.
				if (convertView == null) {
					holder = new ItemHolder();
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.his_task_item, null);
					holder.nameView = (TextView) convertView
							.findViewById(R.id.task_name);
					holder.descView = (TextView) convertView
							.findViewById(R.id.task_des);
					holder.ticketsView= (TextView) convertView
							.findViewById(R.id.get_tickets);
					convertView.setTag(holder);

				} else {
					holder = (ItemHolder) convertView.getTag();
				}
    		if(isTask){
    			holder.nameView.setText(taskList.get(position).title);
    			holder.descView.setText(taskList.get(position).description);
				// The reward gets a "+" prefix and a two-character unit suffix, and the color span
				// covers everything but that unit, e.g. reward 5 gives "+5书券" of length 4, colored
				// from index 0 to 2, i.e. "+5".
				SpannableString ss = new SpannableString( "+" + taskList.get(position).reward
						+ "书券" );
				ss.setSpan (new ForegroundColorSpan((Color.parseColor("#e56157"))), 0, ss.length()-2 ,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.ticketsView.setText(ss);
			}else {
				holder.nameView.setText(rechargeList.get(position).title);
				holder.descView.setText(rechargeList.get(position).description);
				// Same row layout as task mode but with a one-character unit, so the span ends at
				// length minus 1: reward 30 gives "+30元", length 4, with "+30" colored.
				SpannableString ss = new SpannableString( "+" + rechargeList.get(position).reward
						+ "元" );
				ss.setSpan (new ForegroundColorSpan((Color.parseColor("#e56157"))), 0,ss.length()-1 ,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.ticketsView.setText(ss);
			}
				return convertView;
			}
			class ItemHolder {
				TextView nameView;
				TextView descView;
				TextView ticketsView;
			}
		});
		if(isTask){
			((TextView) findViewById(R.id.tvTitNovel)).setText("书券记录");
			taskList = new ArrayList<>();
			UserApi.getTaskList(user.userName,
					new ObjectListCallback() {
						@Override
						public void onResponselist(List<Object> o) {
							// An empty response leaves the list as it was, so the screen keeps its
							// earlier rows or stays empty; a non-empty one replaces every row,
							// with each element cast to TaskItem.
							if (o.size() > 0) {
								if (taskList != null) {
									taskList.clear();
								}
								for (int i = 0; i < o.size(); i++) {
									TaskItem item = (TaskItem) o.get(i);
									taskList.add(item);
								}
								((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
							}
						}
					});

		}else {
			((TextView) findViewById(R.id.tvTitNovel)).setText("充值记录");
			rechargeList=new ArrayList<>();
			UserApi.getRechargeList(user.userName,
					new ObjectListCallback() {
						@Override
						public void onResponselist(List<Object> o) {
							if (o.size() > 0) {
								if (rechargeList!= null) {
									rechargeList.clear();
								}
								for (int i = 0; i < o.size(); i++) {
									TaskItem item = (TaskItem) o.get(i);
									rechargeList.add(item);
								}
								((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
							}
						}
					});
		}
	}
	@Override
	protected void initHolder() {
		listView = (ListView) findViewById(R.id.novel_popularity_listview);
	}
}
