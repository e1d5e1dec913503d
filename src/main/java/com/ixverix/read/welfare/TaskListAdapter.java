/*
 * Binds a list of TaskItem rows, each with an icon taken by position from a parallel int array, a
 * title, a description whose reward part is tinted blue, and an action button. The button's text
 * and look follow the status string: "-1" not done, "0" done but unclaimed, "1" claimed. A click
 * on an unfinished task opens a screen, starts a share or closes the hosting WelfActivity,
 * depending on actionCode. A click on an unclaimed task asks UserApi for the reward and, on
 * success, marks the item claimed and redraws the list.
 */
package com.ixverix.read.welfare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatra.base.callback.NoDoubleClickListener;
import com.quavatra.base.callback.ResponseCallback;
import com.quavatra.base.share.QqShare;
import com.quavatra.base.share.ShareDialog;
import com.quavatra.base.manager.PrefsManager;
import com.quavatra.base.util.AppInfo;
import com.quavatra.base.util.ToastUtil;
import com.ixverix.read.R;
import com.ixverix.read.activity.ActionVipActivity;
import com.ixverix.read.activity.MsLoginActivity;
import com.ixverix.read.activity.NovelPopularityActivity;
import com.ixverix.read.activity.UserEditActivity;
import com.ixverix.read.api.DateUtil;
import com.ixverix.read.api.UserApi;
import com.ixverix.read.user.UserSession;

import java.util.List;

// 任务列表适配器
public class TaskListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Set through setTasks and kept by reference, so the caller can refill its own list and then
	 * call notifyDataSetChanged.
	 */
	List<TaskItem> tasks;
	/**
	 * Parallel to tasks: icons[i] is drawn for row i, so it needs at least as many entries as the
	 * list.
	 */
	int[] icons;

	public TaskListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setTasks(List<TaskItem> tasks, int[] icons) {
		this.tasks = tasks;
		this.icons = icons;
	}


	@Override
	public int getCount() {
		// A null list, before setTasks is called, shows as an empty list.
		return tasks != null ? tasks.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		TaskListViewHolder viewHolder;
		if (view == null) {
			view = inflater.inflate(R.layout.view_sign_task_item, null);
			viewHolder = new TaskListViewHolder();
			viewHolder.icon = (ImageView) view.findViewById(R.id.new_user_img);
			viewHolder.title = (TextView) view.findViewById(R.id.new_user_txt);
			viewHolder.rewardText = (TextView) view.findViewById(R.id.new_txt_get);
			viewHolder.actionButton = (Button) view.findViewById(R.id.btn_new_user);
			view.setTag(viewHolder);
		} else {
			viewHolder = (TaskListViewHolder) view.getTag();
		}
		final TaskItem item = tasks.get(i);
		viewHolder.icon.setImageResource(icons[i]);
		viewHolder.title.setText(item.title);
		SpannableString ss = new SpannableString(item.description);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#34b2ff"));
		// Tints the reward text, which is expected to sit just before the description's last two
		// characters. For example, a 12-character description with reward "10" gets the span from
		// 8 to 10. If the description is shorter than the reward plus two characters, setSpan
		// throws on the bounds.
		ss.setSpan(span, ss.length() - (item.reward.length() + 2), ss.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.rewardText.setText(ss);

		// Rows are recycled, so the button is re-enabled first and only the claimed branch
		// disables it again.
		viewHolder.actionButton.setEnabled(true);
		if (item.status.equals("-1")) {//未完成
			viewHolder.actionButton.setText("去完成");
			viewHolder.actionButton.setBackgroundResource(R.drawable.sign_item_click);
			viewHolder.actionButton.setTextColor(inflater.getContext().getResources().getColor(R.color.mstoo_blue));
		} else if (item.status.equals("0")) {//完成未领取
			viewHolder.actionButton.setText("可领取");
			viewHolder.actionButton.setBackgroundResource(R.drawable.sign_item_click);
			viewHolder.actionButton.setTextColor(inflater.getContext().getResources().getColor(R.color.mstoo_blue));
		} else if (item.status.equals("1")) {//已领取
			viewHolder.actionButton.setEnabled(false);
			viewHolder.actionButton.setText("已领取");
			viewHolder.actionButton.setBackgroundResource(R.drawable.sign_item_btn_select);
			viewHolder.actionButton.setTextColor(inflater.getContext().getResources().getColor(R.color.mstext_font));
		}

		// Final copy so the click, share and network callbacks below can reach this row's button.
		final TaskListViewHolder holderCopy = viewHolder;
		viewHolder.actionButton.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View view) {
				if (item.status.equals("-1")) {//未完成
					// Without a login, every unfinished task leads to the login screen, whatever
					// its action code.
					if (!UserSession.isLoggedIn()) {
						Intent intent = new Intent(context, MsLoginActivity.class);
						context.startActivity(intent);
					} else {
						if (item.actionCode.equals("3001")) {//登录
							Intent intent = new Intent(context, MsLoginActivity.class);
							context.startActivity(intent);
						} else if (item.actionCode.equals("3002")) {
							Intent intent = new Intent(context, UserEditActivity.class);
							context.startActivity(intent);
						} else if (item.actionCode.equals("3003")) {
							Intent intent = new Intent(context, UserEditActivity.class);
							context.startActivity(intent);
						} else if (item.actionCode.equals("3004")) {
							// Opens the popularity screen, then casts the context to WelfActivity
							// to set RESULT_OK and close it.
							context.startActivity(new Intent(context, NovelPopularityActivity.class));
							if (context instanceof Activity) {
								((WelfActivity) context).setResult(Activity.RESULT_OK);
								((WelfActivity) context).finish();
							}
						} else if (item.actionCode.equals("3005") || item.actionCode.equals("3006")
								|| item.actionCode.equals("3007") || item.actionCode.equals("3008")) {
							// 这些任务点击后不做处理
						} else if (item.actionCode.equals("2001")) {//每日分享
							String target = "http://a.app.qq.com/o/simple.jsp?pkgname=" + AppInfo.packageName;
							String imageUrl = "http://cdn.example/" + AppInfo.packageName + ".png";
							// Offers share channels 1 to 4 with the app name as title; the
							// callback runs when the share returns.
							ShareDialog.showShare(context, new int[] { 1, 2, 3, 4},
									target, context.getResources().getString(R.string.app_name),
									context.getResources().getString(R.string.app_name) + "，简单快乐每一天",
									imageUrl, new QqShare.ShareCallback() {
										@Override
										public void onCallback(Object result) {
											// The share is reported at most once per day. The
											// "Share_Data" preference holds the date of the last
											// accepted report and is compared with
											// DateUtil.today(). The toast below shows for any
											// share result, logged in or not.
											if (UserSession.isLoggedIn()) {
												String date = PrefsManager.getInstance().getString("Share_Data");
												if (TextUtils.isEmpty(date) || !DateUtil.today().equals(date)) {
													UserApi.reportShare(UserSession.getCurrentUser().userName, new ResponseCallback() {
														@Override
														public void onResponse(Object result) {
															// An empty response means the report was accepted.
															// Today's date is stored and the button switches to
															// the claimable look, but item.status stays
															// unchanged.
															if (result.toString().equals("")) {
																PrefsManager.getInstance().putString("Share_Data", DateUtil.today());
																holderCopy.actionButton.setText("可领取");
																holderCopy.actionButton.
																		setBackgroundResource(R.drawable.sign_item_click);
																holderCopy.actionButton.
																		setTextColor(inflater.getContext().getResources().getColor(R.color.mstoo_blue));
															}
														}
													});
												}
											}
											ToastUtil.show("分享成功");
										}
									});
						} else if (item.actionCode.equals("2002")) {
							// Closes the host screen with RESULT_OK through the same cast as
							// above.
							if (context instanceof Activity) {
								((WelfActivity) context).setResult(Activity.RESULT_OK);
								((WelfActivity) context).finish();
							}
						} else if (item.actionCode.equals("2003")) {
							// Only users whose isVip is "0" are sent to the VIP screen; for others
							// the click does nothing.
							if (UserSession.getCurrentUser().isVip.equals("0")) {
								Intent intent = new Intent(context, ActionVipActivity.class);
								context.startActivity(intent);
							}
						} else if (item.actionCode.equals("2004")) {
							if (UserSession.getCurrentUser().isVip.equals("0")) {
								Intent intent = new Intent(context, ActionVipActivity.class);
								context.startActivity(intent);
							}
						}
					}
				} else if (item.status.equals("0")) {//未领取
					// Claims the reward by taskId; the button keeps its claimable look until the
					// response arrives.
					UserApi.receiveTaskReward(item.taskId, new ResponseCallback() {
						@Override
						public void onResponse(Object result) {
							// Only the exact response "success" marks the task as claimed.
							if (!TextUtils.isEmpty(result.toString()) && result.toString().equals("success")) {
								// Updating the item and not just the button keeps the claimed look
								// when the row is rebound after notifyDataSetChanged.
								item.status = "1";
								holderCopy.actionButton.setEnabled(false);
								holderCopy.actionButton.setText("已领取");
								holderCopy.actionButton.setBackgroundResource(R.drawable.sign_item_btn_select);
								holderCopy.actionButton.setTextColor(inflater.getContext().getResources().getColor(R.color.mstext_font));
								notifyDataSetChanged();
							}
						}
					});
				}
			}
		});

		return view;
	}

	class TaskListViewHolder {
		protected TextView title;
		protected TextView rewardText;
		protected Button actionButton;
		protected ImageView icon;
	}

}
