/*
 * Runs the welfare screen: a seven-day sign-in grid with its streak text, a list of new-user tasks
 * and a list of daily tasks, each filled from UserApi. initData builds the three adapters over the
 * activity's own lists and state array, and every onResume calls loadTasks to refetch all three.
 * The sign button calls UserApi.signIn and, on success, shows a reward popup and advances the
 * streak in place. Completed-task totals and the claimed new-task count are written to
 * PrefsManager as responses arrive.
 */
package com.ixverix.read.welfare;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.callback.ObjectListCallback;
import com.quavatra.base.callback.NoDoubleClickListener;
import com.quavatra.base.callback.ResponseCallback;
import com.quavatra.base.manager.PrefsManager;
import com.quavatra.base.share.QqShare;
import com.ixverix.read.R;
import com.ixverix.read.activity.MsLoginActivity;
import com.ixverix.read.api.DateUtil;
import com.ixverix.read.api.ListHeightUtil;
import com.ixverix.read.api.UserApi;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.user.UserSession;
import com.ixverix.read.view.PopupDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WelfActivity extends BaseNoSwipActivity {
    private ImageView backButton;
    private TextView signText;
    private TextView signButton;
    private GridView signGrid;
    private ListView newTaskList;
    private ListView normTaskList;
    private Button addFriendButton;
    private LinearLayout newTaskLayout;
    private SignGridAdapter signAdapter;
    private TaskListAdapter newTaskAdapter;
    private TaskListAdapter normTaskAdapter;
    private List<TaskItem> newTasks;
    private List<TaskItem> normTasks;
    private MissUser user;
    private PopupDialog signPopup;
    private SignClickHandler clickHandler = new SignClickHandler();

    // 每日签到奖励的书券数量
    private int[] bookRewards = {1, 1, 4, 2, 2, 2, 6, 6};
    // 签到状态（0=未签到，1=已签到）
    private int[] signedStates = {0, 0, 0, 0, 0, 0, 0};
    // 连续签到天数
    private int continuousDays = 0;
    // 今日是否已签到
    private boolean signedToday = false;
    // 新手任务图标
    private int[] newTaskIcons = {R.drawable.sign_new_user, R.drawable.sign_new_icon,
            R.drawable.sign_info, R.drawable.sign_add_nov, R.drawable.sign1, R.drawable.sign3, R.drawable.sign5, R.drawable.sign7};
    // 日常任务图标
    private int[] normTaskIcons = {R.drawable.sign_nrom_share, R.drawable.sign_norm_read, R.drawable.sign_five_vip, R.drawable.sign_week};

    /**
     * Running total written to the "getTaskNum" preference. Each loadTasks starts it at 0, then
     * each of its three callbacks and each successful sign-in adds to it, in whatever order they
     * arrive.
     */
    int completedTaskCount = 0;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_welf;
    }

    @Override
    protected void initHolder() {
        backButton = findViewById(R.id.imgBack);
        signText = findViewById(R.id.txt_sgin);
        signButton = findViewById(R.id.btn_sign);
        signGrid = findViewById(R.id.grid_sign);
        addFriendButton = findViewById(R.id.add_fri_btn);
        newTaskList = findViewById(R.id.list_new_task);
        normTaskList = findViewById(R.id.list_norm_task);
        newTaskLayout = findViewById(R.id.welf_new_task_lay);
        // The friend section is hidden from the start, though addFriendButton still gets the
        // shared listener.
        findViewById(R.id.fri_view).setVisibility(View.GONE);
        findViewById(R.id.add_fri_lay).setVisibility(View.GONE);
    }


    @Override
    public void finish() {
        // Every exit, including the back button, reports OK to the caller.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void initData() {
        newTasks = new ArrayList<>();
        normTasks = new ArrayList<>();

        // Logged-out users get a MissUser with a fixed userName, so the requests in loadTasks
        // still have a name to send.
        if (UserSession.isLoggedIn()) {
            user = UserSession.getCurrentUser();
        } else {
            user = new MissUser();
            user.userName = "10000000000";
        }

        signAdapter = new SignGridAdapter(mContext);
        // The grid adapter keeps this same array, so the writes in loadTasks and in the sign-in
        // callback show after notifyDataSetChanged.
        signAdapter.setSignedStates(signedStates);
        signGrid.setAdapter(signAdapter);

        newTaskAdapter = new TaskListAdapter(mContext);
        // Both task adapters hold the activity's own lists, which the load callbacks clear, refill
        // and then notify.
        newTaskAdapter.setTasks(newTasks, newTaskIcons);
        newTaskList.setAdapter(newTaskAdapter);

        normTaskAdapter = new TaskListAdapter(mContext);
        normTaskAdapter.setTasks(normTasks, normTaskIcons);
        normTaskList.setAdapter(normTaskAdapter);
    }

    @Override
    protected void bindListener() {
        backButton.setOnClickListener(clickHandler);
        signButton.setOnClickListener(clickHandler);
        addFriendButton.setOnClickListener(clickHandler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with these two request codes go to QqShare.handleQqResult before the base class
        // handles them.
        if (requestCode == 10103 || requestCode == 10104) {
            QqShare.handleQqResult(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the screen each time it comes back, such as after the login
        // page, for the user logged in by then.
        if (UserSession.isLoggedIn()) user = UserSession.getCurrentUser();
        loadTasks();
    }

    /**
     * 加载签到和任务数据
     */
    private void loadTasks() {
        completedTaskCount = 0;
        // 加载签到列表
        UserApi.getSignRecords(user.userName, new ObjectListCallback() {
            @Override
            public void onResponselist(List<Object> dataList) {
                // An empty record list leaves continuousDays and signedToday at their previous
                // values.
                if (dataList.size() > 0) {
                    continuousDays = 0;
                    List<String> signDates = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        signDates.add(dataList.get(i).toString());
                    }

                    // Today is formatted as yyyyMMdd and matched against the first record's
                    // signdate, read from each record's JSON string, to set signedToday.
                    String todayDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
                    if (signDates != null && signDates.size() > 0) {
                        try {
                            String dateString = new JSONObject(signDates.get(0)).getString("signdate");
                            if (dateString.equals(todayDate)) {
                                signedToday = true;
                            } else {
                                signedToday = false;
                            }

                            // Counts each record for which DateUtil.isDaysAgo(date, offset)
                            // returns 0, with offset i when today is signed and i + 1 when not.
                            // For example, with three records, offsets 0, 1 and 2 are checked
                            // after signing today, or 1, 2 and 3 before.
                            for (int i = 0; i < signDates.size(); i++) {
                                dateString = new JSONObject(signDates.get(i)).getString("signdate");
                                if (signedToday) {
                                    signButton.setText("已签");
                                    if (DateUtil.isDaysAgo(dateString, i) == 0) {
                                        continuousDays++;
                                    }
                                } else {
                                    if (DateUtil.isDaysAgo(dateString, (i + 1)) == 0) {
                                        continuousDays++;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A record that fails to parse stops the loop; the streak counted so
                            // far is kept.
                            e.printStackTrace();
                        }
                        // The grid has seven cells, so the streak stops at 7 as it does on sign-in.
                        continuousDays = Math.min(continuousDays, 7);
                    }
                }
                // bookRewards has eight entries, so with the streak capped at 7 the index stays in
                // range: a streak of 7 shows bookRewards[7], which is 6. Having signed today also
                // adds one to the completed-task total.
                if (signedToday) {
                    signText.setText("已经连续签到" + continuousDays + "天\n明天签到可领取"
                            + bookRewards[continuousDays] + "书券");
                    completedTaskCount++;
                    PrefsManager.getInstance().putString("getTaskNum", completedTaskCount+"");

                } else {
                    signText.setText("已经连续签到" + continuousDays + "天\n今天签到可领取"
                            + bookRewards[continuousDays] + "书券");
                }

                // Marks cells 0 to continuousDays - 1 as signed; for example, a streak of 3 fills
                // the first three cells.
                for (int i = 0; i < continuousDays; i++) {
                    signedStates[i] = 1;
                }
                signAdapter.notifyDataSetChanged();
            }
        });

        //新手任务
        String claimedNewTasks = PrefsManager.getInstance().getString("NewTaskNum","0");
        // A stored claimed count of "8", matching the eight new-task icons, hides the new-task
        // section without any request. When nothing is stored, the default "0" lets the request
        // run.
        if (!claimedNewTasks.equals("8")) {
            UserApi.getNewTasks(user.userName, new ObjectListCallback() {
                @Override
                public void onResponselist(List<Object> dataList) {
                    if (dataList.size() > 0) {
                        if (newTasks != null) {
                            newTasks.clear();
                        }
                        // claimedCount covers only this list, while completedTaskCount is the
                        // total shared by all three loads.
                        int claimedCount = 0;
                        for (int i = 0; i < dataList.size(); i++) {
                            TaskItem taskItem = (TaskItem) dataList.get(i);
                            if (taskItem.status.equals("1")) {
                                claimedCount++;
                                completedTaskCount++;
                            }
                            newTasks.add(taskItem);
                        }
                        PrefsManager.getInstance().putString("getTaskNum", completedTaskCount+"");
                        // With all eight claimed, the section is hidden now, and the stored
                        // "NewTaskNum" lets later loads skip the request.
                        if (claimedCount == 8) {
                            newTaskLayout.setVisibility(View.GONE);
                        }
                        PrefsManager.getInstance().putString("NewTaskNum", claimedCount+"");

                        newTaskAdapter.setTasks(newTasks, newTaskIcons);
                        newTaskAdapter.notifyDataSetChanged();
                        // ListHeightUtil is given the list after the adapter is notified, so it
                        // works on the new rows.
                        new ListHeightUtil().setListViewHeight(newTaskList);
                    }
                }
            });
        } else {
            newTaskLayout.setVisibility(View.GONE);
        }
        //每日任务
        UserApi.getDailyTasks(user.userName, new ObjectListCallback() {
            @Override
            public void onResponselist(List<Object> dataList) {
                // An empty response keeps the previous daily tasks on screen.
                if (dataList.size() > 0) {
                    if (normTasks != null) {
                        normTasks.clear();
                    }

                    for (int i = 0; i < dataList.size(); i++) {

                        TaskItem taskItem = (TaskItem) dataList.get(i);
                        // Each claimed daily task adds one to the same shared total.
                        if (taskItem.status.equals("1")) {
                            completedTaskCount++;
                        }
                        normTasks.add(taskItem);
                    }
                    PrefsManager.getInstance().putString("getTaskNum", completedTaskCount+"");

                    normTaskAdapter.setTasks(normTasks, normTaskIcons);
                    normTaskAdapter.notifyDataSetChanged();
                    new ListHeightUtil().setListViewHeight(normTaskList);
                }
            }
        });
    }

    // 设置签到弹窗内容
    private void setupSignPopup(View contentView) {
        ImageView confirmButton = contentView.findViewById(R.id.pop_sign_btn);
        ImageView signImage = contentView.findViewById(R.id.img_sign_img);
        TextView reward1 = contentView.findViewById(R.id.pop_sign_txt1);
        TextView reward2 = contentView.findViewById(R.id.pop_sign_txt2);
        signImage.bringToFront();
        // Must run before the streak is advanced. With continuousDays at 2, today shows
        // bookRewards[2] = 4 and tomorrow shows bookRewards[3] = 2; the Math.min keeps tomorrow's
        // index at 7 for a streak of 7.
        reward1.setText("恭喜您，今日签到获得" + bookRewards[continuousDays] + "书券");
        reward2.setText("明日签到可获得" + bookRewards[Math.min(continuousDays + 1, bookRewards.length - 1)] + "书券");

        confirmButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // signPopup is assigned by showAtLocation in the sign-in callback once the popup
                // is shown.
                signPopup.dismiss();
            }
        });
    }

    // 返回与签到按钮的点击处理
    private class SignClickHandler extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View view) {
            if (view == backButton) {
                finish();
            } else if (view == signButton) {
                // Once loadTasks has set signedToday, taps on the sign button do nothing.
                if (!signedToday) {//今日未签到
                    if (UserSession.isLoggedIn()) {
                        UserApi.signIn(user.userName, new ResponseCallback() {
                            @Override
                            public void onResponse(Object result) {
                                // A response of "0" means the sign-in went through. It adds one
                                // completed task and shows the popup built by setupSignPopup.
                                if (result.toString().equals("0")) {
                                    completedTaskCount++;
                                    PrefsManager.getInstance().putString("getTaskNum", completedTaskCount+"");

                                    //新增签到
                                    View contentView = LayoutInflater.from(mContext).inflate(R.layout.view_sign_pop, null);
                                    setupSignPopup(contentView);

                                    PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(mContext);
                                    PopupDialog popupDialog = builder.setContentView(contentView)
                                            .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                                            .create();
                                    signPopup = popupDialog.showAtLocation(signButton, Gravity.CENTER, 0, 0);

                                    // Below 7, the next cell is marked and the streak grows: from
                                    // 3, cell 3 is set, the streak becomes 4 and the text offers
                                    // bookRewards[4] = 2. At 7 the grid is full, so only the text
                                    // changes, offering bookRewards[7] = 6.
                                    if (continuousDays < 7) {
                                        signedStates[continuousDays] = 1;
                                        continuousDays++;
                                        signText.setText("已经连续签到" + continuousDays + "天\n明天签到可领取"
                                                + bookRewards[continuousDays] + "书券");
                                        signButton.setText("已签");
                                        signAdapter.notifyDataSetChanged();
                                    } else {
                                        signText.setText("已经连续签到7天\n明天签到可领取"
                                                + bookRewards[continuousDays] + "书券");
                                        signButton.setText("已签");
                                    }
                                }
                            }
                        });
                    } else {
                        // Logged-out users are sent to the login screen; onResume reloads for them
                        // when they come back.
                        Intent intent = new Intent(mContext, MsLoginActivity.class);
                        startActivity(intent);
                    }
                }
            } else if (view == addFriendButton) {
            }
        }
    }
}
