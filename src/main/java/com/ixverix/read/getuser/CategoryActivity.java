/*
 * Lets the user pick one to five reading categories from a grid built from StringCache.cache, then
 * saves the choice and opens HomeActivity. initData builds one checkbox-and-label column for each
 * key that has a matching cb_category_ drawable. Each checkbox listener keeps selectedCount and
 * the pipe-delimited selectedCategories in step. CategoryClickListener handles the three buttons:
 * skip loads liked novels with an empty category string, while go writes the choice to the user
 * record, the server and preferences, then loads novels for it. Both paths store each returned
 * novel as a NovLibModel and leave through jumpToHome, which clears the task.
 */
package com.ixverix.read.getuser;

import android.content.Intent;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.callback.NoDoubleClickListener;
import com.quavatra.base.callback.OrmListCallback;
import com.quavatra.base.callback.ResponseCallback;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.manager.PrefsManager;
import com.quavatra.base.shopping.ui.WarpLinearLayout;
import com.quavatra.base.util.AppInfo;
import com.quavatra.base.util.DensityUtil;
import com.quavatra.base.util.ToastUtil;
import com.ixverix.read.R;
import com.ixverix.read.activity.HomeActivity;
import com.ixverix.read.api.NovelApi;
import com.ixverix.read.api.UserApi;
import com.ixverix.read.db.DaoUtils;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.user.StringCache;
import com.ixverix.read.user.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 喜好选择
 */
public class CategoryActivity extends BaseNoSwipActivity {

    private ImageView backImageView;
    private TextView jumpTextView;
    private WarpLinearLayout categoryLayout;
    private Button goButton;
    /**
     * Number of checked category boxes; the checkbox listener caps it at 5, and the go button
     * needs at least 1.
     */
    private int selectedCount = 0;
    /**
     * Each checked sort id followed by "|", in the order they were checked, e.g. "3|7|";
     * unchecking a box removes its "id|" segment.
     */
    private String selectedCategories = "";
    private CategoryClickListener clickListener = new CategoryClickListener();

    private void jumpToHome() {
        // Skips the launch once finish has already been called, so HomeActivity is not started for
        // an activity that is going away.
        if (!this.isFinishing()) {
            Intent intent = new Intent(this, HomeActivity.class);
            // Clearing the task leaves HomeActivity as the only activity, so pressing back from
            // home does not return to this screen or to UserGetActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_category;
    }

    @Override
    protected void initHolder() {
        backImageView = (ImageView) findViewById(R.id.imgCategoryBack);
        jumpTextView = (TextView) findViewById(R.id.tvCategoryJump);
        categoryLayout = (WarpLinearLayout) findViewById(R.id.layoutCategorys);
        goButton = (Button) findViewById(R.id.btnCategoryGo);
    }

    @Override
    protected void bindListener() {
        backImageView.setOnClickListener(clickListener);
        jumpTextView.setOnClickListener(clickListener);
        goButton.setOnClickListener(clickListener);
    }

    @Override
    protected void initData() {
        jumpTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Grid order follows the key order of this map.
        Iterator<String> iterator = StringCache.cache.keySet().iterator();
        while (iterator.hasNext()) {
            try {
                String sortId = iterator.next();
                LinearLayout linearLayout = new LinearLayout(mContext);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                final CheckBox checkBox = new CheckBox(mContext);
                checkBox.setTag(sortId);
                // A key with no drawable named cb_category_<id> resolves to 0 and is left out of
                // the grid, so only keys with artwork can be selected.
                int identifier = mContext.getResources().getIdentifier("cb_category_" + sortId, "drawable",
                        mContext.getPackageName());
                if (identifier != 0) {
                    checkBox.setBackgroundResource(identifier);
                    // The background drawable takes the place of the default check mark.
                    checkBox.setButtonDrawable(null);
                    checkBox.setGravity(Gravity.CENTER_HORIZONTAL);
                    checkBox.setPadding(DensityUtil.dp2px(10.0f), DensityUtil.dp2px(10.0f), DensityUtil.dp2px(10.0f), DensityUtil.dp2px(10.0f));
                    linearLayout.addView(checkBox);
                    // Four boxes per row, each a square of (screen width − 115dp) / 4 in integer
                    // pixels; e.g. width 1080 at density 3 gives (1080 − 345) / 4 = 183px.
                    int size = (AppInfo.screenWidth - DensityUtil.dp2px(115.0f)) / 4;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
                    checkBox.setLayoutParams(layoutParams);
                    TextView textView = new TextView(mContext);
                    textView.setText(StringCache.cache.get(sortId));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                    textView.setTextColor(mContext.getResources().getColor(R.color.msfont_color));
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    linearLayout.addView(textView);
                    categoryLayout.addView(linearLayout);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // A sixth check is rejected, so the count and the string never
                                // hold more than five ids.
                                if (selectedCount >= 5) {
                                    ToastUtil.show("最多只能选择5个类别！");
                                    // undoing the check must not count as a deselection
                                    buttonView.setOnCheckedChangeListener(null);
                                    buttonView.setChecked(false);
                                    // The listener is reattached so later taps on this box are
                                    // still counted.
                                    buttonView.setOnCheckedChangeListener(this);
                                } else {
                                    selectedCount++;
                                    selectedCategories += checkBox.getTag().toString() + "|";
                                }
                            } else {
                                selectedCount--;
                                // Removes this box's "id|" segment; each id is added at most once
                                // because a box can only be checked while it is unchecked.
                                selectedCategories = selectedCategories.replace(checkBox.getTag().toString() + "|", "");
                            }

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class CategoryClickListener extends NoDoubleClickListener {
        public void onNoDoubleClick(View view) {
            if (view == jumpTextView) {
                // Skip path: the empty first argument means no categories are sent; the callback
                // may run after this activity has finished, and it only writes to the database.
                NovelApi.loadLikedNovels("", "shelves", 1, 10, "", "",
                        new OrmListCallback() {
                            @Override
                            public void onResponselist(List<? extends BaseOrmModel> response) {
                                if (response.size() > 0) {
                                    List<NovelModel> list = new ArrayList<>();
                                    list.addAll((List<NovelModel>) response);
                                    // One map is reused for every novel; each put replaces
                                    // articleId, so each saveOrUpdate call matches on the current
                                    // novel only.
                                    Map<String, Object> whereCondition = new HashMap<>();
                                    for (int i = 0; i < list.size(); i++) {
                                        NovelModel model = list.get(i);
                                        whereCondition.put("articleId", model.articleid);
                                        // Each saved novel is stamped with the current time in
                                        // milliseconds.
                                        long time = System.currentTimeMillis();
                                        NovLibModel libModel = new NovLibModel(model, time);
                                        DaoUtils.saveOrUpdate(libModel, whereCondition);
                                    }
                                }
                            }

                        });
                jumpToHome();
            } else if (view == goButton) {
                // Nothing is saved or sent until at least one box is checked.
                if (selectedCount <= 0) {
                    ToastUtil.show("请至少选择一个类别");
                } else {
                    System.out.println("category :" + selectedCategories);
                    final MissUser user = UserSession.getCurrentUser();
                    //保存到本地
                    user.like = selectedCategories.substring(0, selectedCategories.length() - 1);
                    //修改云端
                    UserApi.updateUserInfo(user.like,
                            user.userName,
                            user.nickName,
                            Integer.parseInt(user.sex),
                            user.birthday,
                            user.city,
                            new ResponseCallback() {
                                // The server reply is ignored; the local save below does not wait
                                // for it.
                                @Override
                                public void onResponse(Object response) {

                                }
                            });
                    UserSession.saveUser(user);
                    // Also stores the chosen ids under SELECT_CATEGORY, apart from the user
                    // record.
                    PrefsManager.getInstance().putString("SELECT_CATEGORY", user.like);

                    // Same storage as the skip path, but the request carries the chosen ids.
                    NovelApi.loadLikedNovels(user.like, "shelves", 1, 10, "", "",
                            new OrmListCallback() {
                                @Override
                                public void onResponselist(List<? extends BaseOrmModel> response) {
                                    if (response.size() > 0) {
                                        List<NovelModel> list = new ArrayList<>();
                                        list.addAll((List<NovelModel>) response);
                                        Map<String, Object> whereCondition = new HashMap<>();
                                        for (int i = 0; i < list.size(); i++) {
                                            NovelModel model = list.get(i);
                                            whereCondition.put("articleId", model.articleid);
                                            long time = System.currentTimeMillis();
                                            NovLibModel libModel = new NovLibModel(model, time);
                                            DaoUtils.saveOrUpdate(libModel, whereCondition);
                                        }
                                    }
                                }

                            });
                    // Leaves at once, without waiting for either network callback.
                    jumpToHome();
                }
            } else if (view == backImageView) {
                // Back returns to the previous screen without saving any selection.
                finish();
            }
        }
    }


}
