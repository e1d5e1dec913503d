/*
 * Runs the novel reader screen: it takes a book model and an optional chapter id from the intent,
 * builds a page-turning reader widget, and feeds it the book's chapter list, read from a local
 * store when cached and otherwise fetched from NovelApi in pages of 100. The one chapters list is
 * shared by the widget, the table-of-contents popup and the bookmark code, and a position in it
 * stands for chapter order minus one. Opening goes replaceChapters, then ensureChapterCached
 * (downloading a missing chapter), then openChapter, and events from ReadWidgetListener drive
 * prefetching, read records, further page loads and the pay-panel check in updateChapterState. Two
 * Timers track the day's reading time and a rest reminder; they are stopped in onPause, finish,
 * onDestroy and saveAndExit and started again in onResume. initData reads views that initHolder
 * looks up, so it needs initHolder to have run first.
 */
package com.ixverix.read.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.callback.NoDoubleClickListener;
import com.quavatra.base.callback.OrmListCallback;
import com.quavatra.base.callback.ResponseCallback;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.manager.BookImageLoader;
import com.quavatra.base.manager.PrefsManager;
import com.quavatra.base.manager.SettingManager;
import com.quavatra.base.manager.support.BookMark;
import com.quavatra.base.manager.support.Theme;
import com.quavatra.base.share.QqShare;
import com.quavatra.base.share.ShareDialog;
import com.quavatra.base.util.AppInfo;
import com.quavatra.base.util.BackgroundTasks;
import com.quavatra.base.util.DensityUtil;
import com.quavatra.base.util.ReadUtils;
import com.quavatra.base.util.WindowUtil;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.YueMinAppSDK;
import com.ixverix.read.adapter.BookMarkAdapter;
import com.ixverix.read.adapter.ChapterTocAdapter;
import com.ixverix.read.adapter.ThemeAdapter;
import com.ixverix.read.api.BannerAd;
import com.ixverix.read.api.BookMarkStore;
import com.ixverix.read.api.DateUtil;
import com.ixverix.read.api.DebugLog;
import com.ixverix.read.api.NovelApi;
import com.ixverix.read.api.StatusBarUtils;
import com.ixverix.read.api.ToastUtils;
import com.ixverix.read.api.UserApi;
import com.ixverix.read.model.ChapterModel;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.db.DaoUtils;
import com.ixverix.read.update.ChapterDownloader;
import com.ixverix.read.user.UserSession;
import com.ixverix.read.view.ConfirmDialog;
import com.ixverix.read.view.RemindRelaxDialog;
import com.ixverix.read.view.readview.BaseReadView;
import com.ixverix.read.view.readview.NoAimWidget;
import com.ixverix.read.view.readview.OverlappedWidget;
import com.ixverix.read.view.readview.PageWidget;
import com.ixverix.read.view.readview.ReadViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Menu parts (top bar, bottom bar, font panel, mark panel) are shown and hidden through showMenu,
 * hideMenu and the back key; menuVisible mirrors only the two bars.
 */
public class ReadActivity extends BaseNoSwipActivity {
    private CheckBox volumeCheckBox;
    private CheckBox autoBrightnessCheckBox;
    /**
     * Index of the chosen theme in the theme list; -1 until initData reads the saved theme. After
     * the mode button turns night on it still holds the day theme, but picking the grid's night
     * item stores that item's position here.
     */
    private int currentTheme = -1;
    private SeekBar fontSeekBar;
    private SeekBar brightnessSeekBar;
    private GridView themeGrid;
    private TextView modeButton;
    private TextView fontMinusButton;
    private TextView fontPlusButton;
    private ImageView brightnessMinusButton;
    private ImageView brightnessPlusButton;
    private TextView tocButton;
    private TextView downloadButton;
    private TextView addMarkButton;
    private TextView clearMarksButton;
    /**
     * Shelf record for this book: taken from the intent when it already is a NovLibModel,
     * otherwise filled from the NovelModel in initData, and replaced by the stored row in
     * saveAndExit when one exists.
     */
    private NovLibModel novLibModel = new NovLibModel();
    /**
     * Loaded chapters in order. Lookups use index order - 1, so the chapter with order N must sit
     * at position N - 1; loadChapters appends later pages at the end and replaceChapters swaps the
     * whole content in place, keeping the same list object that was passed to the widget and the
     * popup adapter.
     */
    private List<ChapterModel> chapters = new ArrayList<ChapterModel>();
    private List<Theme> themeList;
    private ThemeAdapter themeAdapter;
    private List<BookMark> bookMarkList;
    private BookMarkAdapter markAdapter;
    private ChapterTocAdapter chapterPopupAdapter;
    /**
     * 1-based order of the chapter being read; 0 until a chapter list or the saved read position
     * sets it.
     */
    private int chapterOrder = 0;
    /**
     * Set by the table-of-contents scroll listener: index one past the last visible row and the
     * total row count; equal values mean the list is scrolled to its end.
     */
    private int scrollBottomIndex;
    private int scrollItemTotal;
    private String chapterName = "";
    private boolean menuVisible = false;
    private int menuBgColor = 0;//0:default,-1:disable,other:set color
    private View menuBgView = null;
    private ListPopupWindow chapterPopup;
    private TextView tocTitleView;
    private LinearLayout topBar;
    private LinearLayout bottomBar;
    private LinearLayout fontPanel;
    private LinearLayout markPanel;
    private ListView markListView;
    private BaseOrmModel bookModel;
    private BaseReadView readWidget;
    private FrameLayout readContainer;
    private String articleId;
    private String chapterId;
    /**
     * Set by the first openChapter call so later calls do nothing; only a table-of-contents pick
     * clears it again.
     */
    private boolean chapterBusy = false;
    private int defaultPageIndex = 1;
    private Timer remindTimer;
    private Timer normReadTimer;
    private LinearLayout chapPayPanel;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private TextView infoButton;
    private int unusedOffset = 0;
    /**
     * True when the last fetched page was full (100 items) or the list came from the local cache,
     * so more chapters may exist on the server.
     */
    private boolean hasMoreChapters = false;
    private final int pageSize = 100;
    /**
     * Highest chapter order seen so far; onChapterChanged asks for the next page once the reader
     * is within 5 chapters of it.
     */
    private int maxChapterOrder = 0;
    private MissUser user;
    private RelativeLayout readBanLayout;
    private RemindRelaxDialog remindDialog;
    /**
     * Wall-clock start of the current timed stretch, and the day's reading total in milliseconds;
     * each stop adds now minus readStartTime to readDurationMs and stores it under norm_read.
     */
    private Long readStartTime;
    private Long readDurationMs;
    /**
     * Day the stored reading total belongs to, as yyyyMMdd.
     */
    private String firstReadDate;
    private ChapterModel currentChapter;
    /**
     * True while the pay panel blocks reading; volume-key paging is ignored while it is set, and
     * hideChapterPay closes the screen if it is still set.
     */
    private Boolean chapPayShown = false;
    /**
     * Set before leaving for the recharge, login or share screens so onResume runs
     * updateChapterState again and the pay panel reflects any change made there.
     */
    private boolean resumeRefresh = false;

    /**
     * 记录登录用户当天的阅读时长
     */
    private void startReadTimer() {
        // Only a logged-in user's time is tracked. The stored date defaults to "0", which counts
        // as a new day, and any stored date that DateUtil.isDaysAgo does not report as today also
        // resets the total to zero; otherwise the stored milliseconds carry on.
        if (UserSession.isLoggedIn()) {
            firstReadDate = PrefsManager.getInstance().getString("norm_first_read", "0");
            if (firstReadDate.equals("0") || DateUtil.isDaysAgo(firstReadDate, 0) != 0) {
                // 不是同一天
                firstReadDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
                PrefsManager.getInstance().putString("norm_first_read", firstReadDate);
                readDurationMs = 0L;
                PrefsManager.getInstance().putLong("norm_read", readDurationMs.longValue());
            } else {
                // 是同一天
                readDurationMs = PrefsManager.getInstance().getLong("norm_read", 0L);
            }
            // At 30 minutes or more the day's total is already reached and no timer is started;
            // a timer already running (set-up, then resume) is kept. The first check runs one
            // minute after start and then every minute, on the Timer thread.
            if (readDurationMs < 30 * 60 * 1000 && normReadTimer == null) {
                // 阅读时间 < 30 分钟
                readStartTime = System.currentTimeMillis();
                normReadTimer = new Timer();
                normReadTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Adds the time since this timer started to the stored total and compares
                        // it with 30 minutes; e.g. with 25 minutes stored, the check at minute
                        // five sees exactly 30 and waits, the one at minute six sees 31 and
                        // reports. Until a success! reply arrives the report is sent again at each
                        // later tick.
                        if (System.currentTimeMillis() - readStartTime + readDurationMs > 30 * 60 * 1000) {
                            // 阅读时间 > 30 分钟
                            UserApi.reportReadTime(user.userName, new ResponseCallback() {
                                @Override
                                public void onResponse(Object response) {
                                    if (response.toString().equals("success!")) {
                                        // On success the stretch is folded into the total and the
                                        // timer is dropped, so a later startReadTimer sees 30
                                        // minutes or more and starts none, and since the field is
                                        // null, onPause and finish add nothing more for this
                                        // stretch.
                                        readDurationMs += System.currentTimeMillis() - readStartTime;
                                        PrefsManager.getInstance().putLong("norm_read", readDurationMs.longValue());
                                        if (normReadTimer != null) {
                                            normReadTimer.cancel();
                                            normReadTimer = null;
                                        }
                                    }
                                }
                            });
                        }
                    }
                }, 60 * 1000, 60 * 1000);
            }
        }
    }

    /**
     * 保存阅读记录
     *
     * @param order 章节顺序
     * @param etag  翻页类型
     */
    private void saveReadRecord(final int order, final int etag) {
        // Records a chapter only for a page change with etag 1, a known (non-zero) order and a
        // logged-in user; the order is 1-based and indexes chapters at order - 1.
        if (etag == 1 && order != 0 && UserSession.isLoggedIn()) {
            BackgroundTasks.execute(new Runnable() {
                @Override
                public void run() {
                    // Key joining user name, book id and chapter id with &, so each user, book and
                    // chapter combination is reported once while this preference keeps it.
                    String record = user.userName + "&" + articleId + "&"
                            + chapters.get(order - 1).chapterId;
                    // The set of keys already reported is kept under record in this preference
                    // file.
                    SharedPreferences preferences = mContext.getSharedPreferences("ReadRecord_preference", MODE_MULTI_PROCESS);
                    Set<String> set = preferences.getStringSet("record", null);
                    SharedPreferences.Editor editor = preferences.edit();
                    // the returned set must not be modified, so work on a copy
                    set = set == null ? new HashSet<String>() : new HashSet<String>(set);
                    // The server call and the write happen only for a key not yet in the set;
                    // apply writes the updated copy asynchronously.
                    if (!set.contains(record)) {
                        UserApi.addReadRecord(user.userName, articleId, chapters.get(order - 1).chapterId);
                        set.add(record);
                        editor.putStringSet("record", set);
                        editor.apply();
                    }
                }
            });
        }
    }

    /**
     * Starts the reader for a book; initData reads both extras back. The context is cast to
     * Activity for the transition, so it must be an Activity.
     */
    public static void launch(Context context, BaseOrmModel model, String chapterId) {
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra("baseorm_model", model);
        intent.putExtra("ChapterId", chapterId);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.activity_fade_out);
    }

    /**
     * 加载后续章节列表
     *
     * @param isFirst 是第一次加载
     */
    private void loadChapters(final boolean isFirst) {
        // This is cleared before the request goes out, so the list-bottom scroll and the near-end
        // chapter check do not start another load while this one runs. A full page sets it back
        // to true.
        hasMoreChapters = false;
        // Uses the order of the last listed chapter as the starting point of the request, or 0
        // when nothing is listed yet, and asks for 100 chapters.
        int max = 0;
        if (chapters.size() > 0) {
            max = chapters.get(chapters.size() - 1).chapterorder;
        }
        NovelApi.loadChapters(articleId, max, pageSize, new OrmListCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> list) {
                // A page of exactly 100 means more may follow and a shorter one ends paging; e.g.
                // a book of 230 chapters loads 100, 100, then 30 and stops. An empty page only
                // leaves the flag cleared.
                hasMoreChapters = list.size() == pageSize;
                List<ChapterModel> items = new ArrayList<ChapterModel>();
                if (list.size() > 0) {
                    items.addAll((List<ChapterModel>) list);
                    for (int index = 0, n = items.size(); index < n; index++) {
                        // With no chapter id from the intent, the first chapter of the page
                        // becomes the current one, so every later item is compared with it.
                        if (index == 0 && TextUtils.isEmpty(chapterId)) {
                            chapterId = items.get(index).chapterId;
                            chapterName = items.get(index).chapterName;
                        }
                        // chapterOrder follows the item whose id matches; a page without that id
                        // leaves chapterOrder as it was.
                        if (chapterId.equals(items.get(index).chapterId)) {
                            chapterOrder = items.get(index).chapterorder;
                        }
                    }
                    if (items.get(items.size() - 1).chapterorder > maxChapterOrder) {
                        maxChapterOrder = items.get(items.size() - 1).chapterorder;
                    }
                    // A first load opens the current chapter through replaceChapters. Later loads
                    // only add their page after the listed chapters and refresh the table of
                    // contents.
                    if (isFirst) {
                        replaceChapters(items);
                    } else {
                        chapters.addAll(items);
                        if (chapterPopupAdapter != null) {
                            chapterPopupAdapter.setChapters(chapters);
                            chapterPopupAdapter.notifyDataSetChanged();
                        }
                    }

                    // The whole list is written back so the next opening of this book takes the
                    // cached path in initData.
                    BookMarkStore.getInstance().saveChapters(articleId, chapters);
                }
            }
        });
    }

    /**
     * Stores the mode, picks the theme and recolours the widget, the mode button and the
     * background. A negative themeIndex reuses the saved day theme from SettingManager, as the
     * mode button does; the theme grid passes its row position.
     */
    private void setNightMode(boolean night, int themeIndex) {
        PrefsManager.getInstance().putBoolean("isNight", night);
        if (themeIndex >= 0) {
            currentTheme = themeIndex;
        } else {
            currentTheme = SettingManager.getInstance().getTheme();
        }
        themeAdapter.setSelected(currentTheme);
        // In night mode the widget gets the night theme, while currentTheme keeps the chosen day theme so
        // it can be restored when night mode is turned off.
        readWidget.setTheme(night ? BookImageLoader.NIGHT : currentTheme);
        readWidget.setTextColor(
                ContextCompat.getColor(ReadActivity.this,
                        night ? R.color.chapter_content_night : R.color.chapter_content_day),
                ContextCompat.getColor(ReadActivity.this,
                        night ? R.color.chapter_title_night : R.color.chapter_title_day));

        // The button offers the opposite mode: in night mode it shows the day label and icon, and
        // the reverse.
        modeButton.setText(getString(night ?
                R.string.book_read_mode_day_manual_setting : R.string.book_read_mode_night_manual_setting));
        Drawable drawableStart = ContextCompat.getDrawable(this,
                night ? R.drawable.ic_menu_mode_day_manual : R.drawable.ic_menu_mode_night_manual);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // from its own size first.
        drawableStart.setBounds(0, 0, drawableStart.getMinimumWidth(), drawableStart.getMinimumHeight());
        modeButton.setCompoundDrawables(null, drawableStart, null, null);

        // The page background follows currentTheme, not the night constant handed to the widget.
        BookImageLoader.setBackground(currentTheme, findViewById(R.id.rlBookReadRoot));

    }

    /**
     * 按保存的翻页方式创建阅读控件
     */
    private void initPageWidget() {
        // Init page widget
        switch (PrefsManager.getInstance().getInt("flipStyle", 2)) {
            // flipStyle 1, 0 and 2 choose the widget class, and 2 is used when nothing is stored.
            // Each widget gets the same chapters list and its own ReadWidgetListener.
            case 1:
                readWidget = new OverlappedWidget(this, articleId, novLibModel.articleName, chapters, new ReadWidgetListener());
                break;
            case 0:
                readWidget = new PageWidget(this, articleId, novLibModel.articleName, chapters, new ReadWidgetListener());
                break;
            case 2:
                readWidget = new NoAimWidget(this, articleId, novLibModel.articleName, chapters, new ReadWidgetListener());
                break;
            default:
                break;
        }
        // Only text colours follow night mode here; the widget receives currentTheme later, when
        // openChapter calls init or openChapter.
        boolean night = PrefsManager.getInstance().getBoolean("isNight", false);
        readWidget.setTextColor(
                ContextCompat.getColor(ReadActivity.this,
                        night ? R.color.chapter_content_night : R.color.chapter_content_day),
                ContextCompat.getColor(ReadActivity.this,
                        night ? R.color.chapter_title_night : R.color.chapter_title_day));

        // Clears the container so a rebuilt widget does not sit on top of an older one.
        readContainer.removeAllViews();
        readContainer.addView(readWidget);
        final View guideView = LayoutInflater.from(mContext).inflate(R.layout.view_novel_guide, null);
        //阅读引导图
        String flag = PrefsManager.getInstance().getString("FIRST_READ");
        // The guide overlay shows while FIRST_READ is empty; tapping it stores 1 and hides it, so
        // it keeps appearing on each opening until it is tapped once.
        if (TextUtils.isEmpty(flag)) {
            readContainer.addView(guideView);
            guideView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    PrefsManager.getInstance().putString("FIRST_READ", "1");
                    gone(guideView);
                }
            });
        }
    }

    private void refreshBookMarks() {
        // The adapter and both list listeners are made once; later calls only reload the data.
        if (markAdapter == null) {
            markAdapter = new BookMarkAdapter(this, new ArrayList<BookMark>());
            markListView.setAdapter(markAdapter);
            markListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions index the adapter, which holds the stored marks in reverse order.
                    BookMark mark = (BookMark) markAdapter.getData(position);
                    if (mark != null) {
                        // Jumps to the mark's chapter and text range, passed as a three-element
                        // array, then closes the menus.
                        readWidget.setPosition(new int[]{mark.chapter, mark.startPos, mark.endPos});
                        hideMenu();
                    } else {
                        ToastUtils.showToast("书签无效");
                    }
                }
            });
            markListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // bookMarkList is in display (reversed) order here, so the pressed position is
                    // removed directly and a second reverse restores stored order before saving.
                    // E.g. stored A, B, C shows C, B, A; a long press on row 0 removes C and saves
                    // A, B.
                    bookMarkList.remove(position);
                    Collections.reverse(bookMarkList);
                    BookMarkStore.getInstance().saveBookMarks(articleId, bookMarkList);
                    refreshBookMarks();
                    // The long press is consumed, so no item click follows it on the shifted list.
                    return true;
                }
            });
        }
        // The list is read fresh from the store each time, then reversed so the adapter shows the
        // last stored mark first.
        markAdapter.clear();
        bookMarkList = BookMarkStore.getInstance().getBookMarks(articleId);
        if (bookMarkList != null && bookMarkList.size() > 0) {
            Collections.reverse(bookMarkList);
            markAdapter.addAll(bookMarkList);
        }
    }

    /**
     * Levels run 0 to 10 and map to 12 + 1.7 × level dp, e.g. level 4 gives 18.8 dp and level 10
     * gives 29 dp; values outside the range, such as -1 from the minus button at level 0, are
     * ignored.
     */
    private void setFontSizeLevel(int size) {
        if (size >= 0 && size <= 10) {
            fontSeekBar.setProgress(size);
            readWidget.setFontSize(DensityUtil.dp2px(12.0F + 1.7F * size));
        }
    }

    private Map<String, Object> buildArticleParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("articleid", articleId);
        return params;
    }

    /**
     * 启用或禁用亮度调节控件，1 为启用
     */
    private void setBrightnessControls(int type) {
        // type 1 enables the brightness slider, the plus and minus buttons and the auto-brightness
        // box, any other value disables them; both branches set the slider to 50 without applying
        // it, since a setProgress from code is not a user change.
        if (type == 1) {
            brightnessSeekBar.setClickable(true);
            brightnessSeekBar.setEnabled(true);
            brightnessSeekBar.setSelected(true);
            brightnessSeekBar.setFocusable(true);
            brightnessSeekBar.setProgress(50);
            brightnessPlusButton.setClickable(true);
            brightnessMinusButton.setClickable(true);
            autoBrightnessCheckBox.setClickable(true);
        } else {
            brightnessSeekBar.setClickable(false);
            brightnessSeekBar.setEnabled(false);
            brightnessSeekBar.setSelected(false);
            brightnessSeekBar.setFocusable(false);
            brightnessSeekBar.setProgress(50);
            brightnessPlusButton.setClickable(false);
            brightnessMinusButton.setClickable(false);
            autoBrightnessCheckBox.setClickable(false);
        }
    }

    private void saveAndExit() {
        // The book counts as on the shelf when a NovLibModel row with this articleid exists.
        final Map<String, Object> params = buildArticleParams();
        List<NovLibModel> models = DaoUtils.queryByMap(params, NovLibModel.class);
        if (models != null && models.size() > 0) {
            novLibModel = models.get(0);
            // With no current chapter id the stored row is left untouched and the screen just
            // closes.
            if (!TextUtils.isEmpty(chapterId)) {
                int[] pos = BookMarkStore.getInstance().getReadPos(articleId);
                novLibModel.lastReadChapterId = chapterId;
                novLibModel.lastReadChapter = chapterName;
                // bookMarks holds the chapter part of the saved read position.
                novLibModel.bookMarks = pos[0];
                novLibModel.lastTime = System.currentTimeMillis();

                // A second, asynchronous lookup of the book fills lastupadtechap and saves the row
                // again; the save below does not wait for it.
                NovelApi.loadNovelsByCategory("search", 1, 2, "", articleId, new OrmListCallback() {
                    @Override
                    public void onResponselist(List<? extends BaseOrmModel> list) {
                        if (list != null && list.size() > 0) {
                            NovelModel model = (NovelModel) list.get(0);
                            novLibModel.lastupadtechap = model.lastupdateChapter;
                            DaoUtils.saveOrUpdate(novLibModel, params);
                        }
                    }
                });
                // 修改书籍最后阅读时间和最后阅读章节
                PrefsManager.getInstance().putLong("last_request_time2", 0L);
                DaoUtils.saveOrUpdate(novLibModel, params);
            }
            // finish() already stops the timers and adds the elapsed time, so by the timer block
            // below normReadTimer is null and the time is not counted twice.
            finish();
            overridePendingTransition(R.anim.activity_fade_out, R.anim.close_right_out);
        } else {
            // Not on the shelf: a dialog that cannot be cancelled asks whether to add it; either
            // button closes the screen, and declining also drops the book's cached data.
            AlertDialog.Builder builder = new AlertDialog.Builder(this,
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle("添书");
            builder.setMessage("是否将本书加入书架");
            builder.setPositiveButton("加入书架", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int[] pos = BookMarkStore.getInstance().getReadPos(articleId);
                    novLibModel.lastTime = System.currentTimeMillis();
                    novLibModel.articleId = articleId;
                    novLibModel.bookMarks = pos[0];
                    novLibModel.lastReadChapter = chapterName;
                    novLibModel.lastReadChapterId = chapterId;
                    // The first-add report is sent while first_add_lib is empty; the flag is
                    // written only after a success! reply, so a report without that reply is tried
                    // again on a later add.
                    if (UserSession.isLoggedIn() && TextUtils.isEmpty(PrefsManager.getInstance().getString("first_add_lib"))) {
                        UserApi.reportFirstAddLib(UserSession.getCurrentUser().userName, new ResponseCallback() {
                            @Override
                            public void onResponse(Object response) {
                                if (response.toString().equals("success!")) {
                                    PrefsManager.getInstance().putString("first_add_lib", "0");
                                }
                            }
                        });
                    }
                    // 修改书籍最后阅读时间和最后阅读章节
                    PrefsManager.getInstance().putLong("last_request_time2", 0L);
                    DaoUtils.saveOrUpdate(novLibModel, params);
                    finish();
                    overridePendingTransition(R.anim.activity_fade_out, R.anim.close_right_out);
                }
            });
            builder.setNegativeButton("不了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BookMarkStore.getInstance().removeBookCache(articleId);
                    finish();
                    overridePendingTransition(R.anim.activity_fade_out, R.anim.close_right_out);
                }
            });
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        // Stop timers
        if (remindTimer != null) {
            remindTimer.cancel();
        }
        // In the dialog branch these steps run while the dialog is still open, before any
        // finish(); when finish() runs later, normReadTimer is already null.
        if (normReadTimer != null) {
            readDurationMs += System.currentTimeMillis() - readStartTime;
            PrefsManager.getInstance().putLong("norm_read", readDurationMs.longValue());
            if (remindDialog != null) {
                remindDialog.dismiss();
                remindDialog = null;
            }
            normReadTimer.cancel();
            normReadTimer = null;
        }
    }

    private void showMenu() {
        // menuVisible tracks only the two bars; the font and mark panels are opened separately
        // from the bottom bar.
        visible(topBar, bottomBar);
        menuVisible = true;
    }

    private void hideMenu() {
        gone(bottomBar, topBar, fontPanel, markPanel);
        menuVisible = false;
    }

    private void initChapterPopup() {
        // The adapter is given the shared chapters list, so pages appended by loadChapters appear
        // once notifyDataSetChanged is called.
        chapterPopupAdapter = new ChapterTocAdapter(this, chapters, articleId, chapterOrder);

        chapterPopup = new ListPopupWindow(this);
        chapterPopup.setAdapter(chapterPopupAdapter);
        chapterPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        chapterPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        chapterPopup.setAnchorView(topBar);
        Rect visibleViewFrame = new Rect();
        topBar.getGlobalVisibleRect(visibleViewFrame);
        // Height is the screen height below the top bar, replacing the MATCH_PARENT set above;
        // e.g. a 1920 px screen with the bar ending at 200 px gives 1720 px.
        int popupHeight = topBar.getResources().getDisplayMetrics().heightPixels - visibleViewFrame.bottom;
        chapterPopup.setHeight(popupHeight);

        chapterPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chapterPopup.dismiss();
                // Rows map to orders by position + 1, which relies on chapters being ordered from
                // 1 without gaps.
                chapterOrder = position + 1;
                chapterPopupAdapter.setCurrentChapter(chapterOrder);
                // openChapter does nothing while chapterBusy is set, and this is the only place
                // that clears it.
                chapterBusy = false;
                // Opens the chapter at once when cached, otherwise after downloading it.
                ensureChapterCached(chapterOrder, chapters.get(chapterOrder - 1).chapterId);
                chapterPopupAdapter.notifyDataSetChanged();

                DebugLog.info("点击目录item");

                hideMenu();
            }
        });

        chapterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * 开启自动亮度
     */
    private void enableAutoBrightness() {
        // Turns on automatic brightness and locks the slider while the system controls the level.
        SettingManager.getInstance().setAutoBrightness(true);
        DensityUtil.startAutoBrightness(ReadActivity.this);
        brightnessSeekBar.setEnabled(false);
    }

    private void disableAutoBrightness() {
        SettingManager.getInstance().setAutoBrightness(false);
        DensityUtil.stopAutoBrightness(ReadActivity.this);
        // Converts the current 0–255 screen brightness to the slider's 0–100 scale, e.g. 128 gives
        // 50.19, truncated to 50.
        int newProgress = (int) ((DensityUtil.getScreenBrightness() / 255f) * 100);
        brightnessSeekBar.setProgress(newProgress);
        brightnessSeekBar.setEnabled(true);
    }

    private void startRemindTimer() {
        // A timer from an earlier start (set-up, then resume) is stopped before it is replaced.
        if (remindTimer != null) {
            remindTimer.cancel();
        }
        remindTimer = new Timer();
        // The first check runs 20 minutes after start, then every minute on the Timer thread. A
        // dialog is created when more than 20 minutes have passed since the time stored under
        // dialog_notice, which defaults to 0, and shown only while the screen is not finishing.
        remindTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long dialogNotice = PrefsManager.getInstance().getLong("dialog_notice", 0L);
                if (System.currentTimeMillis() - dialogNotice > 20 * 60 * 1000) {
                    remindDialog = new RemindRelaxDialog();
                    if (mContext != null && !isFinishing())
                        remindDialog.show(getFragmentManager(), 20 + "");
                }
            }
        }, 20 * 60 * 1000, 60 * 1000);
    }

    /**
     * 申请系统权限
     */
    private void requestWriteSettings() {
        // From Android M on, changing system brightness needs the user's WRITE_SETTINGS grant,
        // which can only be given on a settings screen; earlier versions need nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setMessage("请求获取修改系统权限：");
                builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // One device maker gets its own security screen for this app; every other
                        // device gets the standard write-settings screen for this package.
                        if (android.os.Build.MANUFACTURER.equals("Meizu")){
                            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.putExtra("packageName", getPackageName());
                            startActivity(intent);
                        }else{
                            Uri selfPackageUri = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, selfPackageUri);
                            startActivity(intent);
                        }

                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the font panel, which holds the brightness controls.
                        gone(fontPanel);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * 检测权限
     */
    private boolean canWriteSettings() {
        // Granted below Android M, or when the user has allowed this app to write system settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
    }

    private void showChapterPay() {

        // Marks the pay panel as blocking and refreshes the banner ad inside it.
        chapPayShown = true;
        chapPayPanel.setVisibility(View.VISIBLE);
        BannerAd.getInstance().refresh(readBanLayout);

    }

    /**
     * 付费界面
     */
    private void initVipPanel() {
        // The empty handler consumes taps on the panel so they do not reach the reader beneath it.
        chapPayPanel.setOnClickListener(new View.OnClickListener() {//拦截点击事件
            @Override
            public void onClick(View v) {
            }
        });
        TextView tvChapNumTickets = (TextView) findViewById(R.id.chap_num_tickets);
        TextView tvTicketsQuanNum = (TextView) findViewById(R.id.tcikets_quan_num);
        TextView tvTicketsDianNum = (TextView) findViewById(R.id.tickets_dian_num);

        TextView tvPayChap = (TextView) findViewById(R.id.btn_pay_chap);
        TextView tvShare = (TextView) findViewById(R.id.btn_share);
        RelativeLayout rlDianNum = (RelativeLayout) findViewById(R.id.lay_dian_num);
        readBanLayout = (RelativeLayout) findViewById(R.id.read_ban);
        BannerAd.getInstance().show(readBanLayout);
        tvPayChap.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPayChap.getPaint().setAntiAlias(true);//抗锯齿
        String shareData2 = PrefsManager.getInstance().getString("Share_Data2");
        if (!TextUtils.isEmpty(shareData2)) {
            tvShare.setVisibility(View.GONE);
        }
        tvShare.setVisibility(View.GONE);


        // The recharge entry is shown when both check_info and vip_channel are set and hidden when
        // only check_info is; with check_info empty its visibility is left as the layout sets it.
        String checkInfo = PrefsManager.getInstance().getString("check_info");
        String vipChannel = PrefsManager.getInstance().getString("vip_channel");
        if (!TextUtils.isEmpty(checkInfo)) {
            if (!TextUtils.isEmpty(vipChannel)) {
                // 充值入口
                visible(rlDianNum);
            } else {
                gone(rlDianNum);
            }
        }

        rlDianNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//充值跳转
                if (UserSession.isLoggedIn()) {
                    Intent intent = new Intent(mContext, ActionVipActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, MsLoginActivity.class);
                    startActivity(intent);
                }
                // Marks the state for a re-check when the user comes back from the started screen.
                resumeRefresh = true;
            }
        });

        tvPayChap.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Clearing the flag first makes hideChapterPay just hide the panel instead of
                // closing the reader.
                chapPayShown = false;
                hideChapterPay();
            }
        });
        tvShare.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String url = "http://a.app.qq.com/o/simple.jsp?pkgname=" + AppInfo.packageName;
                ShareDialog.showShare(mContext,
                        new int[]{1, 2, 3, 4},
                        url,
                        getResources().getString(R.string.app_name),
                        "海量免费言情小说，真正免费，不玩虚的，一起来吧!",
                        "http://cdn.example/appicon/icon_novel.png", new QqShare.ShareCallback() {
                    @Override
                    public void onCallback(Object result) {
                        // A logged-in user's share is reported at most once per day: Share_Data
                        // holds the last reported date and is written when the server replies,
                        // whatever the reply.
                        if (UserSession.isLoggedIn()) {
                            String shareData = PrefsManager.getInstance().getString("Share_Data");
                            if (TextUtils.isEmpty(shareData) || !DateUtil.today().equals(shareData)) {
                                UserApi.reportShare(UserSession.getCurrentUser().userName, new ResponseCallback() {
                                    @Override
                                    public void onResponse(Object response) {
                                        PrefsManager.getInstance().putString("Share_Data", DateUtil.today());
                                    }
                                });
                            }
                        }
                        //只记录第一次分享
                        if (TextUtils.isEmpty(PrefsManager.getInstance().getString("Share_Data2"))) {
                            // Share_Data2 keeps the first share's time in milliseconds and is not
                            // overwritten later; updateChapterState uses it to skip the pay panel
                            // for 7 days after that share.
                            PrefsManager.getInstance().putString("Share_Data2", "" + System.currentTimeMillis());
                        }

                    }
                });
                // Sharing leaves the screen, so the pay state is re-checked on return.
                resumeRefresh = true;
            }
        });

    }

    /**
     * 隐藏付费界面，付费界面弹出状态下关闭阅读页
     */
    private void hideChapterPay() {
        // Hides the panel and frees the banner; if chapPayShown is still true the reader itself
        // closes.
        chapPayPanel.setVisibility(View.GONE);
        BannerAd.getInstance().release();
        if (chapPayShown) {
            finish();
        }
    }

    /**
     * 打开章节
     */
    public void openChapter(int order) {
        // Runs only for the first call since chapterBusy was last cleared. Without a chapter id
        // from the intent the widget restores the saved read position and chapterOrder takes its
        // chapter; with one it opens the given order and checks the pay state.
        if (!chapterBusy) {
            chapterBusy = true;
            if (!readWidget.openByChapter) {
                readWidget.init(currentTheme);
                int[] pos = BookMarkStore.getInstance().getReadPos(articleId);
                chapterOrder = pos[0];
            } else {
                readWidget.openChapter(order, currentTheme);
                updateChapterState(order);
            }
        }
    }

    /**
     * 缓存检测并跳转章节
     */
    public void ensureChapterCached(final int order, String chapterId) {
        for (final ChapterModel item : chapters) {
            if (item.chapterorder == order) {
                // A cached chapter opens at once; otherwise it is downloaded and, unless the reply
                // is -1, openChapter runs on the UI thread with the current chapterOrder rather
                // than this order. While chapterBusy is set that call does nothing, so downloads
                // started by the prefetch in onChapterChanged only fill the cache.
                if (ReadUtils.getCachedChapter(item.articleid, order) != null) {
                    openChapter(order);
                } else {
                    ChapterDownloader.downloadChapter(item, order, new ResponseCallback() {
                        @Override
                        public void onResponse(Object response) {
                            if (!"-1".equals(response.toString())) {
                                YueMinAppSDK.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        openChapter(chapterOrder);
                                    }
                                });
                            }
                        }
                    });
                }
                // Stops at the first chapter with this order; an order not in the list does
                // nothing.
                break;
            }
        }
    }

    public void replaceChapters(List<ChapterModel> newChapters) {
        // Replaces the content in place, then opens or downloads the current chapter.
        chapters.clear();
        chapters.addAll(newChapters);
        ensureChapterCached(chapterOrder, chapterId);
    }

    public void updateChapterState(int chapterOrder) {
        user = UserSession.getCurrentUser();
        // Clamps order into 1..chapters.size(), e.g. 0 becomes 1 and 60 with 50 chapters becomes
        // 50; the clamp changes the parameter only, not the field.
        if (chapterOrder > chapters.size()) {
            chapterOrder = chapters.size();
        }
        if (chapterOrder <= 1) {
            chapterOrder = 1;
        }
        currentChapter = chapters.get(chapterOrder - 1);

        // All of the praise and pay logic below runs only when luomi_channel is set.
        String luomiChannel = PrefsManager.getInstance().getString("luomi_channel");
        String appPraise = PrefsManager.getInstance().getString("app_praise");
        String firstLoadTime = PrefsManager.getInstance().getString("first_load_app");

        if (!TextUtils.isEmpty(luomiChannel)) {
            if (chapterOrder <= 25) {
                // In chapters 1 to 25 the praise prompt is requested once more than 3 days have
                // passed since first_load_app and app_praise is not "true"; first_load_app must
                // then hold milliseconds as a number for Long.parseLong.
                if (DateUtil.daysBetween(DateUtil.formatDate(Long.parseLong(firstLoadTime)), DateUtil.formatDate(System.currentTimeMillis())) > 3 && !"true".equals(appPraise)) {
                    ReadUtils.requestPraise(mContext);
                }
            } else {
                // From chapter 26 on, the pay panel's views and listeners are set up again on each
                // call.
                initVipPanel();
                String shareData2 = PrefsManager.getInstance().getString("Share_Data2");//分享数据
                // Days since the first share, or 8 when there was none, which is past the 7-day
                // limit. E.g. a share 3 days ago gives 3, so the panel stays hidden; users whose
                // isVip is "1" also skip it.
                int daysSinceShare = !TextUtils.isEmpty(shareData2) ? DateUtil.daysBetween(DateUtil.formatDate(Long.parseLong(shareData2)), DateUtil.formatDate(System.currentTimeMillis())) : 8;

                if (daysSinceShare <= 7) {
                    chapPayShown = false;
                    hideChapterPay();
                } else if ("1".equals(user.isVip)) {//vip用户不需要购买
                    chapPayShown = false;
                    hideChapterPay();
                } else {
                    showChapterPay();
                }
            }
        }
    }

    @Override
    protected void bindListener() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndExit();
            }
        });

        infoButton.setOnClickListener(new NoDoubleClickListener() {//进入书籍详情页面

            @Override
            public void onNoDoubleClick(View v) {
                // For a shelf book the details are fetched and shown with request code 1001, and a
                // RESULT_OK from there closes the reader in onActivityResult. A book opened from a
                // NovelModel just closes the reader.
                if (bookModel instanceof NovLibModel) {
                    NovelApi.loadNovelsByCategory("search", 1, 5, "", articleId, new OrmListCallback() {
                        @Override
                        public void onResponselist(List<? extends BaseOrmModel> list) {
                            if (list.size() > 0) {
                                Intent intent = new Intent(mContext, NovelInfoActivity.class);
                                intent.putExtra("article", list.get(0));
                                startActivityForResult(intent, 1001);
                            }
                        }
                    });
                }else{
                    finish();
                }
            }
        });

        findViewById(R.id.tvBookReadSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the bottom bar is showing. The grant dialog is raised before the
                // brightness controls are set from the current grant, so a grant given on the
                // settings screen takes effect the next time this button opens the panel.
                if (isVisible(bottomBar)) {
                    requestWriteSettings();
                    if (canWriteSettings()) {
                        setBrightnessControls(1);
                    } else {
                        setBrightnessControls(0);
                    }
                    if (isVisible(fontPanel)) {
                        gone(fontPanel);
                    } else {
                        visible(fontPanel);
                        gone(markPanel);
                    }
                }
            }
        });

        findViewById(R.id.tvBookMark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the bookmark panel closes the font panel and reloads the marks.
                if (isVisible(bottomBar)) {
                    if (isVisible(markPanel)) {
                        gone(markPanel);
                    } else {
                        gone(fontPanel);
                        refreshBookMarks();
                        visible(markPanel);
                    }
                }
            }
        });

        tocButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on first use and kept for later shows.
                if (chapterPopup == null) {
                    initChapterPopup();
                }
                chapterPopup.show();
                // Picks the first visible row: an order below 10 shows the top, an order within
                // the last 10 shows the end, otherwise row order - 6. E.g. order 50 of 200
                // chapters scrolls to row 44, chapter 45, so the current chapter appears a few
                // rows down.
                if (chapterOrder < 10) {
                    chapterPopup.setSelection(0);
                } else if (chapterOrder > chapters.size() - 10) {
                    chapterPopup.setSelection(chapters.size() - 1);
                } else {
                    chapterPopup.setSelection(chapterOrder - 6);
                }
                // A new scroll listener replaces the previous one on each show.
                chapterPopup.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // When scrolling stops with the last row visible and more chapters may
                        // exist, the next page is loaded.
                        if (scrollBottomIndex == scrollItemTotal && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && hasMoreChapters) {
                            loadChapters(false);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        scrollBottomIndex = firstVisibleItem + visibleItemCount;
                        scrollItemTotal = totalItemCount;
                    }
                });
            }
        });
        brightnessMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int brightness = SettingManager.getInstance().getBrightness();
                // Steps brightness down by 2 while it is above 5 and automatic brightness is off.
                if (brightness > 5 && !SettingManager.getInstance().isAutoBrightness()) {
                    brightnessSeekBar.setProgress(brightness - 2);
                    DensityUtil.setBrightness(brightness - 2, ReadActivity.this);
                }
            }
        });

        brightnessPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int brightness = SettingManager.getInstance().getBrightness();
                // Steps brightness up by 2 unless automatic brightness is on.
                if (!SettingManager.getInstance().isAutoBrightness()) {
                    brightnessSeekBar.setProgress(brightness + 2);
                    DensityUtil.setBrightness(brightness + 2, ReadActivity.this);
                }
            }
        });

        fontMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one level from the slider's value; setFontSizeLevel drops a result outside
                // 0..10.
                setFontSizeLevel(fontSeekBar.getProgress() - 1);
            }
        });


        fontPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFontSizeLevel(fontSeekBar.getProgress() + 1);
            }
        });


        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gone(fontPanel, markPanel);
                // Flips the stored mode and keeps the saved day theme by passing -1.
                boolean newNightMode = !PrefsManager.getInstance().getBoolean("isNight", false);
                setNightMode(newNightMode, -1);
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        themeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every item but the last is a day theme; the last turns night mode on and its
                // position becomes currentTheme.
                if(position<themeList.size()-1) {
                    setNightMode(false, position);
                }else{
                    setNightMode(true,position);
                }
            }
        });

        clearMarksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All marks of this book are removed only after the user confirms.
                ConfirmDialog dialog = new ConfirmDialog();
                Bundle bundle = new Bundle();
                bundle.putString("info", "您确定要删除全部书签吗？");
                dialog.setArguments(bundle);
                dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        BookMarkStore.getInstance().removeBookMarks(articleId);
                        refreshBookMarks();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show(getFragmentManager(), "ConfirmDialog");
            }
        });
        addMarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getReadPos returns chapter, start and end; the title is filled only for a
                // chapter inside the list, and a false result from addBookMark is shown to the
                // user as a mark that already exists.
                int pos[] = readWidget.getReadPos();
                BookMark mark = new BookMark();
                mark.chapter = pos[0];
                mark.startPos = pos[1];
                mark.endPos = pos[2];
                if (mark.chapter >= 1 && mark.chapter <= chapters.size()) {
                    mark.title = chapters.get(mark.chapter - 1).chapterName;
                }
                mark.desc = readWidget.getHeadLine();
                if (BookMarkStore.getInstance().addBookMark(articleId, mark)) {
                    ToastUtils.showToast("添加书签成功");
                    refreshBookMarks();
                } else {
                    ToastUtils.showToast("书签已存在");
                }
            }
        });
    }

    @Override
    public void finish() {
        // Timers are stopped here as well, so any exit through finish() adds the running stretch
        // to the day's total once and clears normReadTimer.
        super.finish();
        // Stop timers
        if (remindTimer != null) {
            remindTimer.cancel();
        }
        if (normReadTimer != null) {
            readDurationMs += System.currentTimeMillis() - readStartTime;
            PrefsManager.getInstance().putLong("norm_read", readDurationMs.longValue());
            normReadTimer.cancel();
            if (remindDialog != null) {
                remindDialog.dismiss();
                remindDialog = null;
            }
            normReadTimer = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_read;
    }

    @Override
    protected void initData() {
        // Views used below, such as tocTitleView and readContainer, come from initHolder.
        user = UserSession.getCurrentUser();
        currentTheme = SettingManager.getInstance().getTheme();
        BookImageLoader.setBackground(currentTheme, readContainer);

        chapterId = getIntent().getStringExtra("ChapterId");
        bookModel = (BaseOrmModel) getIntent().getSerializableExtra("baseorm_model");
        // A NovLibModel is used as the shelf record; any other model is read as a NovelModel and
        // copied into the new record so saveAndExit can store it. Without a model the screen is
        // finished.
        if (bookModel != null) {
            if (bookModel instanceof NovLibModel) {
                novLibModel = (NovLibModel) bookModel;
                articleId = novLibModel.articleId;
                tocTitleView.setText(novLibModel.articleName);
            } else {
                articleId = ((NovelModel) bookModel).articleid;
                // 保存书籍信息
                novLibModel.articleId = articleId;
                novLibModel.cover = ((NovelModel) bookModel).cover;
                novLibModel.articleName = ((NovelModel) bookModel).articlename;
                // field1 keeps the word count as text.
                novLibModel.field1 = "" + ((NovelModel) bookModel).wordCount;
                novLibModel.field2 = ((NovelModel) bookModel).field2;
                novLibModel.field3 = ((NovelModel) bookModel).field3;
                novLibModel.field4 = ((NovelModel) bookModel).field4;
                novLibModel.field5 = ((NovelModel) bookModel).field5;
                tocTitleView.setText(novLibModel.articleName);
            }
        } else {
            finish();
        }

        // 初始化阅读控件
        initPageWidget();

        // Initialize battery
        BatteryManager batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
        // Battery level is read through BatteryManager only on Android Lollipop and later; older
        // versions pass 0.
        int percent = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            percent = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        readWidget.setBattery(percent);

        // With an explicit chapter id the widget opens that chapter; without one, openChapter
        // restores the saved read position instead.
        if (!TextUtils.isEmpty(chapterId)) {
            readWidget.openByChapter = true;
        }
        // 本地缓存的章节列表
        List<ChapterModel> list = BookMarkStore.getInstance().getChapters(articleId);
        if (list != null && list.size() > 0) {
            // Same current-chapter search as loadChapters, run on the cached list; here it also
            // sets chapterName.
            for (int index = 0, n = list.size(); index < n; index++) {
                ChapterModel chapter = list.get(index);
                if (index == 0 && TextUtils.isEmpty(chapterId)) {
                    chapterId = chapter.chapterId;
                }
                if (chapterId.equals(chapter.chapterId)) {
                    chapterOrder = chapter.chapterorder;
                    chapterName = chapter.chapterName;
                }
            }
            // A cached list may be incomplete, so a later near-end or scroll-end check can still
            // fetch more.
            hasMoreChapters = true;
            if (list.get(list.size() - 1).chapterorder > maxChapterOrder) {
                maxChapterOrder = list.get(list.size() - 1).chapterorder;
            }
            replaceChapters(list);
        } else {
            // No cache: the first page is fetched and opened through replaceChapters when it
            // arrives.
            loadChapters(true);
        }
        UserApi.recordArticleOpen(articleId);
    }

    @Override
    protected void initHolder() {
        // Trigger full screen mode
        WindowUtil.setFullScreen(getWindow());
        // menuBgColor 0 uses the reader menu colour for the status bar, -1 leaves the bar alone,
        // and any other value is used as the colour.
        if (menuBgColor == 0) {
            menuBgView = StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(ReadActivity.this, R.color.reader_menu_bg_color));
        } else if (menuBgColor != -1) {
            menuBgView = StatusBarUtils.setStatusBarColor(this, menuBgColor);
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        themeGrid = (GridView) findViewById(R.id.gvTheme);
        modeButton = (TextView) findViewById(R.id.tvBookReadMode);
        fontMinusButton = (TextView) findViewById(R.id.tvFontsizeMinus);
        fontPlusButton = (TextView) findViewById(R.id.tvFontsizePlus);
        brightnessMinusButton = (ImageView) findViewById(R.id.ivBrightnessMinus);
        brightnessPlusButton = (ImageView) findViewById(R.id.ivBrightnessPlus);
        tocButton = (TextView) findViewById(R.id.tvBookReadToc);
        downloadButton = (TextView) findViewById(R.id.tvBookReadDownload);
        downloadButton.setVisibility(View.GONE);//隐藏缓存按钮
        tocTitleView = (TextView) findViewById(R.id.tvBookReadTocTitle);
        infoButton = (TextView) findViewById(R.id.tvInfo);

        fontPanel = (LinearLayout) findViewById(R.id.rlReadAaSet);
        markPanel = (LinearLayout) findViewById(R.id.rlReadMark);
        readContainer = (FrameLayout) findViewById(R.id.flReadWidget);

        topBar = (LinearLayout) findViewById(R.id.llBookReadTop);
        bottomBar = (LinearLayout) findViewById(R.id.llBookReadBottom);

        // 音量翻页、自动背光
        volumeCheckBox = (CheckBox) findViewById(R.id.cbVolume);
        // Each checkbox is set from the saved setting before its listener is attached, so the
        // initial state triggers no listener.
        volumeCheckBox.setChecked(SettingManager.getInstance().isVolumeFlip());
        volumeCheckBox.setOnCheckedChangeListener(new CheckChangeListener());
        autoBrightnessCheckBox = (CheckBox) findViewById(R.id.cbAutoBrightness);
        autoBrightnessCheckBox.setChecked(SettingManager.getInstance().isAutoBrightness());
        autoBrightnessCheckBox.setOnCheckedChangeListener(new CheckChangeListener());

        brightnessSeekBar = (SeekBar) findViewById(R.id.seekbarLightness);
        fontSeekBar = (SeekBar) findViewById(R.id.seekbarFontSize);

        fontSeekBar.setMax(10);
        // Reverses setFontSizeLevel's formula: stored px to dp, minus 12, divided by 1.7,
        // truncated; e.g. 21.5 dp gives 5.58, so level 5.
        int progress = (int) ((DensityUtil.px2dp(SettingManager.getInstance().getFontSize()) - 12) / 1.7F);
        fontSeekBar.setProgress(progress);
        fontSeekBar.setOnSeekBarChangeListener(new SeekChangeListener());

        brightnessSeekBar.setMax(100);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekChangeListener());
        // The listener is already attached, but a change from code is not fromUser, so it is not
        // applied again.
        brightnessSeekBar.setProgress(DensityUtil.getBrightnessPercent());

        addMarkButton = (TextView) findViewById(R.id.tvAddMark);
        clearMarksButton = (TextView) findViewById(R.id.tvClear);
        // themeList is kept for the grid's click handler, which treats its last item as night.
        themeAdapter = new ThemeAdapter(this, themeList = BookImageLoader.getThemes(currentTheme), currentTheme);
        themeGrid.setAdapter(themeAdapter);
        markListView = (ListView) findViewById(R.id.lvMark);

        // Initialize menu
        hideMenu();

        // Init timer and remind dialog
        startReadTimer();
        // The rest reminder starts only when isRemindRelax is enabled.
        boolean isRemindRelax = PrefsManager.getInstance().getBoolean("isRemindRelax", false);
        if (isRemindRelax) {
            startRemindTimer();
        }

        // Counts each creation of the reader under alreadyReadNovel.
        int openCount = PrefsManager.getInstance().getInt("alreadyReadNovel", 0);
        PrefsManager.getInstance().putInt("alreadyReadNovel", openCount + 1);

        chapPayPanel = (LinearLayout) findViewById(R.id.chappaypop);
        chapPayPanel.setVisibility(View.GONE);

        // Sets the mode button as setNightMode does, from the stored flag, without touching the
        // widget.
        boolean night = PrefsManager.getInstance().getBoolean("isNight");
        modeButton.setText(getString(night ?
                R.string.book_read_mode_day_manual_setting : R.string.book_read_mode_night_manual_setting));
        Drawable drawableStart = ContextCompat.getDrawable(this,
                night ? R.drawable.ic_menu_mode_day_manual : R.drawable.ic_menu_mode_night_manual);
        drawableStart.setBounds(0, 0, drawableStart.getMinimumWidth(), drawableStart.getMinimumHeight());
        modeButton.setCompoundDrawables(null, drawableStart, null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 comes from the book-details screen; RESULT_OK there closes the reader.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 10103 || requestCode == 10104) {
            // QQ / QZone share results
            QqShare.handleQqResult(data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stop timers
        if (remindTimer != null) {
            remindTimer.cancel();
        }
        if (normReadTimer != null) {
            readDurationMs += System.currentTimeMillis() - readStartTime;
            PrefsManager.getInstance().putLong("norm_read", readDurationMs.longValue());
            if (remindDialog != null) {
                remindDialog.dismiss();
                remindDialog = null;
            }
            normReadTimer.cancel();
            normReadTimer = null;
        }
        // Frees the banner ad after the timers stop.
        BannerAd.getInstance().release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The menu key is consumed and does nothing.
            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // With volume paging on, the down event is consumed so the system volume does not
                // change; the page turns in onKeyUp.
                if (SettingManager.getInstance().isVolumeFlip()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (SettingManager.getInstance().isVolumeFlip()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back closes the chapter popup first, then any open menus; only with everything
                // hidden does it run saveAndExit and continue to the default handling.
                if (chapterPopup != null && chapterPopup.isShowing()) {
                    chapterPopup.dismiss();
                    return true;
                }
                if (!isVisible(topBar) && !isVisible(bottomBar) && !isVisible(fontPanel) && !isVisible(markPanel)) {
                    saveAndExit();
                    break;
                }
                gone(topBar, bottomBar, fontPanel, markPanel);
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (SettingManager.getInstance().isVolumeFlip()) {
                // Volume down turns to the next page unless the pay panel blocks it; the key is
                // consumed either way.
                if (chapPayShown) {
                    return true;
                }
                readWidget.nextPage();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (SettingManager.getInstance().isVolumeFlip()) {
                if (!chapPayShown) {
                    readWidget.prePage();
                }
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stop timers
        if (remindTimer != null) {
            remindTimer.cancel();
        }
        if (normReadTimer != null) {
            // Folds the running stretch into the day's total so onResume can start a new timer
            // from the stored value.
            readDurationMs += System.currentTimeMillis() - readStartTime;
            PrefsManager.getInstance().putLong("norm_read", readDurationMs.longValue());
            normReadTimer.cancel();
            if (remindDialog != null) {
                remindDialog.dismiss();
                remindDialog = null;
            }
            normReadTimer = null;
        }

        MobclickAgent.onPause(ReadActivity.this);//友盟页面统计
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Restarts the reading timer, which starts only when the day's total is under 30 minutes
        // and no timer is running.
        startReadTimer();
        boolean isRemindRelax = PrefsManager.getInstance().getBoolean("isRemindRelax", false);
        if (isRemindRelax) {
            // The remind timer starts 200 ms later on the UI thread, and not if the screen is
            // finishing by then.
            YueMinAppSDK.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        startRemindTimer();
                    }
                }
            }, 200L);
        }

        // Re-checks the pay panel after returning from recharge, login or share.
        if (resumeRefresh) {
            updateChapterState(chapterOrder);
            resumeRefresh = false;
        }
    }

    private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // One listener serves both checkboxes and tells them apart by view id.
            if (buttonView.getId() == volumeCheckBox.getId()) {
                SettingManager.getInstance().setVolumeFlip(isChecked);
            } else if (buttonView.getId() == autoBrightnessCheckBox.getId()) {
                if (isChecked) {
                    enableAutoBrightness();
                } else {
                    disableAutoBrightness();
                    // Turning auto off also saves the current screen brightness.
                    DensityUtil.saveBrightness(DensityUtil.getScreenBrightness(), YueMinAppSDK.getApp());
                }
            }
        }

    }

    private class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags change settings; changes set from code are skipped. Brightness drags
            // are ignored while automatic brightness is on.
            if (seekBar.getId() == fontSeekBar.getId() && fromUser) {
                setFontSizeLevel(progress);
            } else if (seekBar.getId() == brightnessSeekBar.getId() && fromUser) {
                if (!SettingManager.getInstance().isAutoBrightness()) {
                    DensityUtil.setBrightness(progress, ReadActivity.this);
                    SettingManager.getInstance().setBrightness(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    private class ReadWidgetListener implements ReadViewListener {
        @Override
        public void onMenuToggle() {
            // Taps in the page area toggle both bars.
            if (menuVisible) {
                hideMenu();
            } else {
                showMenu();
            }
        }

        @Override
        public void onChapterChanged(int chapterOrder) {
            DebugLog.info("onChapterChanged:" + chapterOrder);
            // Prefetches from the previous chapter to three ahead, skipping the current one, order
            // 0 and orders beyond the list; e.g. chapter 5 of 20 checks 4, 6, 7 and 8, and chapter
            // 19 checks 18 and 20.
            for (int i = chapterOrder - 1; i <= chapterOrder + 3 && i <= chapters.size(); i++) {
                if (i > 0 && i != chapterOrder) {
                    if (ReadUtils.getCachedChapter(articleId, i) == null) {
                        ensureChapterCached(i, chapters.get(i - 1).chapterId);
                    }
                }
            }

            // Within 5 chapters of the highest loaded order, e.g. 95 of 100, the next page is
            // requested; loadChapters clears hasMoreChapters at once, so no second request starts
            // meanwhile.
            if (chapterOrder >= maxChapterOrder - 5 && hasMoreChapters) {
                loadChapters(false);
            }
        }

        @Override
        public void onPageChanged(int chapterOrder, int etag) {
            // Saves the read record and re-checks the pay panel on etag 1, then records the new
            // position; the order indexes chapters at order - 1.
            saveReadRecord(chapterOrder, etag);
            String showPop = PrefsManager.getInstance().getString("PAGE_ACTION");
            if ("-1".equals(showPop) && chapPayShown) {
            }
            if (chapPayShown) {
            }

            if (etag == 1) {
                updateChapterState(chapterOrder);
            }

            // The field is set through ReadActivity.this because the parameter of the same name
            // hides it.
            ReadActivity.this.chapterOrder = chapterOrder;
            chapterName = chapters.get(ReadActivity.this.chapterOrder - 1).chapterName;
            chapterId = chapters.get(ReadActivity.this.chapterOrder - 1).chapterId;
            maxChapterOrder = Math.max(maxChapterOrder, chapters.get(ReadActivity.this.chapterOrder - 1).chapterorder);
            DebugLog.info("onPageChanged:" + chapterOrder + "-" + etag);
        }

        @Override
        public void onMenuDismiss() {
            hideMenu();
        }

        @Override
        public void onChapterRequested(final int order) {//从缓存中获取数据，否则延迟后再跳转
            // Opens the chapter after order. A cached one opens at once; otherwise a progress
            // dialog shows for 2 seconds, then the widget is asked to open it whether or not it
            // has been cached by then.
            if (ReadUtils.getCachedChapter(articleId, order + 1) != null) {
                readWidget.openChapter(order + 1, currentTheme);
            } else {
                showDialog();
                YueMinAppSDK.runOnUiThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        readWidget.openChapter(order + 1, currentTheme);
                    }
                }, 2000L);
            }
        }
    }
}
