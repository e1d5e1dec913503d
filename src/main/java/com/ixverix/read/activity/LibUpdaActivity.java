/*
 * Lets the user manage the bookshelf. Every NovLibModel row is read through DaoUtils, sorted by
 * lastTime or by articleName, and shown in a GridView by NovelSelectAdapter with a selected flag
 * for each item. Taps on items, on the select-all text and on the order text change the shared
 * models list, selectedMap and selectedCount, and each change is followed by notifyDataSetChanged
 * so the grid redraws. Delete asks for confirmation, then removes each selected book's bookmarks,
 * read records, database row and cache file, and closes the screen. The order is read from and
 * written back to the libOreder preference, and the views found in initHolder must exist before
 * initData and bindListener use them.
 */
package com.ixverix.read.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.callback.NoDoubleClickListener;
import com.quavatra.base.manager.PrefsManager;
import com.quavatra.base.manager.support.FileUtil;
import com.quavatra.base.manager.support.StorageConfig;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.adapter.NovelSelectAdapter;
import com.ixverix.read.api.BookMarkStore;
import com.ixverix.read.db.DaoUtils;
import com.ixverix.read.model.NovLibModel;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibUpdaActivity extends BaseNoSwipActivity {

    private ImageView backView;
    private TextView doneView, selectAllView, deleteView, timeOrderView;
    private GridView gridView;

    /**
     * One listener serves all five text and image buttons; onNoDoubleClick tells them apart by
     * comparing the clicked view with each field.
     */
    private LibUpdaClickHandler clickHandler = new LibUpdaClickHandler();
    private NovelSelectAdapter adapter;

    /**
     * Read from the isList extra, default false; when false the grid is forced to one column,
     * otherwise the layout's own column count is kept.
     */
    private Boolean cardMode;
    /**
     * True sorts by lastTime, false by articleName; it starts from the libOreder preference,
     * default true, and the order button flips it.
     */
    private Boolean orderByLastTime;

    /**
     * Each query replaces this list rather than editing it; index i here is key i in selectedMap,
     * which is how deletion finds the selected books.
     */
    private List<NovLibModel> models = new ArrayList<>();
    /**
     * Keyed by list position, so a re-sort clears it.
     */
    private Map<Integer, Boolean> selectedMap = new HashMap<>();
    /**
     * Kept by hand as the number of true entries in selectedMap; comparing it with
     * selectedMap.size() decides whether the select-all text is highlighted and which way
     * select-all goes.
     */
    private int selectedCount = 0;

    @Override
    protected void bindListener() {
        backView.setOnClickListener(clickHandler);
        doneView.setOnClickListener(clickHandler);
        selectAllView.setOnClickListener(clickHandler);
        deleteView.setOnClickListener(clickHandler);
        timeOrderView.setOnClickListener(clickHandler);

        // Toggles the tapped item. Example with 3 books: two are selected, and tapping the third
        // sets it true, so the count becomes 3, equal to the map size, and select-all turns
        // msbottomClick; tapping any one again drops the count to 2 and the colour returns to
        // msbottomNormal.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter and matches the 0-based key that initData gave each
                // model.
                if (selectedMap.get(position)) {
                    selectedMap.put(position, false);
                    adapter.notifyDataSetChanged();
                    selectedCount--;
                    if (selectedCount != selectedMap.size()) {
                        selectAllView.setTextColor(ContextCompat.getColor(mContext, R.color.msbottomNormal));
                    }
                } else {
                    selectedMap.put(position, true);
                    adapter.notifyDataSetChanged();
                    selectedCount++;
                    if (selectedCount == selectedMap.size()) {
                        selectAllView.setTextColor(ContextCompat.getColor(mContext, R.color.msbottomClick));
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lib_upda;
    }

    @Override
    protected void initData() {

        cardMode = getIntent().getBooleanExtra("isList", false);
        orderByLastTime = PrefsManager.getInstance().getBoolean("libOreder", true);

        // The label names the order a tap will switch to, so time order shows the name-sort label
        // and name order shows the time-sort label.
        if (orderByLastTime) {
            try {
                timeOrderView.setText("名称排序");
                // If the query throws, models keeps its initial empty list and the grid shows
                // nothing.
                models = DaoUtils.queryBuilder(NovLibModel.class).orderBy("lastTime", false).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            try {
                timeOrderView.setText("时间排序");
                models = DaoUtils.queryBuilder(NovLibModel.class).orderBy("articleName",false).query();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // One false entry per model, so the map's size equals the list's size; select-all and the
        // count checks rely on that.
        for (int i = 0; i < models.size(); i++) {
            selectedMap.put(i, false);
        }

        adapter = new NovelSelectAdapter(this, cardMode);
        adapter.setData(models, selectedMap);
        // List mode shows one column of rows instead of a grid.
        if (!cardMode) {
            gridView.setNumColumns(1);
        }
        gridView.setAdapter(adapter);

    }

    @Override
    protected void initHolder() {
        backView = (ImageView) findViewById(R.id.imgBack);
        doneView = (TextView) findViewById(R.id.txt_good);
        selectAllView = (TextView) findViewById(R.id.txt_upd_all);
        deleteView = (TextView) findViewById(R.id.txt_delete);
        timeOrderView = (TextView) findViewById(R.id.txt_time_order);

        gridView = (GridView) findViewById(R.id.list_update);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to Umeng analytics; it is paired with the onResume call below so time
        // on this screen is recorded.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the Umeng page session that onPause closes.
        MobclickAgent.onResume(this);
    }

    private class LibUpdaClickHandler extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            // Back and done both just close the screen; nothing is pending, because a deletion is
            // written as soon as it is confirmed.
            if (v == backView) {
                finish();
            }
            if (v == doneView) {
                finish();
            }
            if (v == selectAllView) {
                // Select-all works as a toggle on the count. When not every item is selected, all
                // become true and the count becomes the map size; when every item is selected, all
                // become false and the count returns to 0. Example with 4 books and 1 selected:
                // one tap selects all 4, the next clears them. With an empty shelf the size and
                // count are both 0, so the clearing branch runs over no keys.
                if (selectedMap != null && (selectedCount != selectedMap.size())) {
                    for (int i = 0; i < selectedMap.size(); i++) {
                        selectedMap.put(i, true);
                        selectAllView.setTextColor(ContextCompat.getColor(mContext, R.color.msbottomClick));
                    }
                    adapter.notifyDataSetChanged();
                    selectedCount = selectedMap.size();
                } else if (selectedMap != null && (selectedCount == selectedMap.size())) {
                    for (int i = 0; i < selectedMap.size(); i++) {
                        selectedMap.put(i, false);
                        selectAllView.setTextColor(ContextCompat.getColor(mContext, R.color.msbottomNormal));
                    }
                    adapter.notifyDataSetChanged();
                    selectedCount = 0;
                }
            }
            if (v == deleteView) {
                // With no selection the tap is ignored; otherwise the dialog states how many books
                // will be removed.
                if (selectedCount != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setTitle("删除");
                    builder.setMessage("是否将这" + selectedCount + "本书从书架删除？");
                    builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Walks models by index and uses the same index in selectedMap, so the
                            // list and the map must still line up when the dialog is confirmed.
                            for (int i = 0; i < models.size(); i++) {
                                if (selectedMap.get(i)) {
                                    BookMarkStore.getInstance().removeBookMarks(models.get(i).articleId);
                                    BookMarkStore.getInstance().removeReadRecords(models.get(i).articleId);
                                    DaoUtils.delete(models.get(i));
                                    // Cache files sit under StorageConfig.cachePath plus the
                                    // articleId; a failure here is caught so the loop goes on to
                                    // the remaining books.
                                    try {
                                        FileUtil.deleteFile(new File(StorageConfig.cachePath + models.get(i).articleId));
                                    } catch (Exception e) {
                                    }
                                }

                            }
                            // The screen closes instead of reloading the grid, so models and
                            // selectedMap are not rebuilt after a deletion.
                            finish();
                        }
                    });
                    // Declining only closes the dialog, and the selection stays as it was.
                    builder.setNegativeButton("不了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    // The dialog is not cancelable, so back or an outside tap cannot close it; one
                    // of the two buttons must be chosen.
                    builder.setCancelable(false);
                    builder.create().show();
                }

            }

            if (v == timeOrderView) {
                // Each tap re-queries in the other order, flips the label and the flag, and saves
                // the flag, so the next opening starts in the order left here. The selection is
                // cleared, since its keys are positions.
                for (int i = 0; i < selectedMap.size(); i++) {
                    selectedMap.put(i, false);
                }
                selectedCount = 0;
                selectAllView.setTextColor(ContextCompat.getColor(mContext, R.color.msbottomNormal));
                if (orderByLastTime) {

                    try {
                        models = DaoUtils.queryBuilder(NovLibModel.class).orderBy("articleName",false).query();
                        // The adapter gets the new list together with the map that was just
                        // cleared.
                        adapter.setData(models, selectedMap);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    timeOrderView.setText("时间排序");
                    orderByLastTime = false;
                } else {

                    try {
                        models = DaoUtils.queryBuilder(NovLibModel.class).orderBy("lastTime", false).query();
                        adapter.setData(models, selectedMap);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    timeOrderView.setText("名称排序");
                    orderByLastTime = true;
                }
                PrefsManager.getInstance().putBoolean("libOreder", orderByLastTime);
            }
        }

    }


}
