/*
 * Shows the user's saved novels as a grid, either in a three-column cover mode or a one-column
 * list mode, with an empty state when nothing is saved. initHolder binds the views and reads the
 * saved mode; initData and every onResume call refreshList. refreshList reloads the shelf from the
 * local database, appends an empty entry used as the add-book cell, and fills the adapter with
 * per-novel update flags. Those flags come from a network lookup at most once per 30 seconds, and
 * otherwise from the copy cached in preferences. A popup menu switches the layout mode or opens
 * LibUpdaActivity.
 */
package com.ixverix.read.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.quavatra.base.callback.ObjectListCallback;
import com.quavatra.base.callback.NoDoubleClickListener;
import com.quavatra.base.manager.PrefsManager;
import com.ixverix.read.R;
import com.ixverix.read.adapter.NovelShelfAdapter;
import com.ixverix.read.api.NovelApi;
import com.ixverix.read.db.DaoUtils;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.view.PopupDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibActivity extends BaseNoSwipActivity {
	private TextView titleText;
	private Button addNovelButton;
	private ImageView emptyImage, moreViewImage, backButton, menuImage;
	private GridView libGrid;
	private NovelShelfAdapter adapter;
	/**
	 * After a refresh that finds saved books, the last element is an extra empty NovLibModel, so
	 * real books sit at positions 0 to size-2.
	 */
	private List<NovLibModel> libModels = new ArrayList<NovLibModel>();
	private PopupDialog popupDialog;

	private TextView emptyText, moreViewText;
	private ButtonClickListener clickListener = new ButtonClickListener();
	/**
	 * isCardStyle true means the three-column cover mode, saved as layoutStyle. isOrderByLastTime
	 * mirrors the libOreder preference and is read again on every refresh.
	 */
	private boolean isCardStyle, isOrderByLastTime;
	private RelativeLayout menuLayout;
	private LinearLayout libViewLayout, updateLayout;

	private void bindMenuViews(View view) {
		menuLayout = (RelativeLayout) view.findViewById(R.id.lay_menu_more);
		libViewLayout = (LinearLayout) view.findViewById(R.id.lay_lib_view);
		moreViewImage = (ImageView) view.findViewById(R.id.img_lib_more_view);
		moreViewText = (TextView) view.findViewById(R.id.txt_lib_more_view);
		updateLayout = (LinearLayout) view.findViewById(R.id.lay_lib_update);
		// The icon shows the mode a tap would switch to: the cover-view icon while in list mode,
		// the list-view icon while in cover mode.
		if (!isCardStyle) {
			moreViewImage.setImageResource(R.drawable.ic_more_coverview);
		} else {
			moreViewImage.setImageResource(R.drawable.ic_more_listview);
		}
		View.OnClickListener onClick = new View.OnClickListener() {

			@Override public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.lay_lib_view) {
					// 封面与列表模式切换
					if (isCardStyle) {
						isCardStyle = false;
						libGrid.setNumColumns(1);
					} else {
						isCardStyle = true;
						libGrid.setNumColumns(3);
					}
					// refreshList re-queries and reapplies the column count and card mode, so the
					// adapter matches the new mode before it is saved.
					refreshList();
					PrefsManager.getInstance().putBoolean("layoutStyle", isCardStyle);
					if (popupDialog != null) popupDialog.dismiss();
				} else if (id == R.id.lay_lib_update) {
					// The size check counts the trailing empty entry. One saved book gives size 2
					// and opens LibUpdaActivity, while size 0 or 1 offers a dialog leading to
					// NovelPopularityActivity.
					if (libModels != null && libModels.size() > 1) {
						mContext.startActivity(new Intent(mContext, LibUpdaActivity.class).putExtra("isList", isCardStyle));
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
						builder.setTitle("提示");
						builder.setMessage("书架里还没有书籍哦！");
						builder.setPositiveButton("去添加书籍", new DialogInterface.OnClickListener() {

							@Override public void onClick(DialogInterface dialog, int which) {
								mContext.startActivity(new Intent(mContext, NovelPopularityActivity.class));
							}
						});
						builder.setNegativeButton("不了", new DialogInterface.OnClickListener() {

							@Override public void onClick(DialogInterface dialog, int which) {}
						});
						builder.setCancelable(true);
						builder.create().show();
					}
					if (popupDialog != null) popupDialog.dismiss();
				} else if (id == R.id.lay_menu_more) {
					// 更多
					if (popupDialog != null) popupDialog.dismiss();
				}
			}
		};
		menuLayout.setOnClickListener(onClick);
		libViewLayout.setOnClickListener(onClick);
		updateLayout.setOnClickListener(onClick);
	}

	public void refreshList() {
		// Defaults to true, which sorts by lastTime; false sorts by articleName.
		isOrderByLastTime = PrefsManager.getInstance().getBoolean("libOreder", true);
		try {
			if (isOrderByLastTime) {
				libModels = DaoUtils.queryBuilder(NovLibModel.class).orderBy("lastTime", false).query();
			} else {
				libModels = DaoUtils.queryBuilder(NovLibModel.class).orderBy("articleName", false).query();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Needs both a non-empty result and an adapter; otherwise the empty state below is shown.
		if (libModels != null && adapter != null && libModels.size() > 0) {
			visible(libGrid);
			gone(emptyImage, addNovelButton, emptyText);
			// Added after the query, so the database never holds it, but it is part of the list
			// passed to loadNovelsById.
			libModels.add(new NovLibModel());
			if (isCardStyle) {
				libGrid.setNumColumns(3);
			} else {
				libGrid.setNumColumns(1);
			}
			adapter.setCardMode(isCardStyle);
			long time = System.currentTimeMillis();
			final String key = "last_request_time2";
			long lastTime = PrefsManager.getInstance().getLong(key);
			// Within 30 000 ms of the stored request time, flags come from the isTopUpsSp1
			// preference and no network call is made. For example, a refresh 12 s after the last
			// request reuses the cache. If this leaves updateFlags null, the callback below starts
			// a new map.
			if (time - lastTime < 30 * 1000) {
				updateFlags = PrefsManager.getInstance().getObject("isTopUpsSp1", Map.class);
				adapter.setData(libModels, updateFlags);
				libGrid.setAdapter(adapter);
				return;
			}
			// The time is stored before the request, so a failed or empty response still blocks
			// another request for 30 s.
			PrefsManager.getInstance().putLong(key, time);
			// The adapter is set at once with the current flags below, then set again when the
			// response brings fresh flags.
			NovelApi.loadNovelsById(libModels, new ObjectListCallback() {

				@Override public void onResponselist(List<Object> novels) {
					// An empty response changes nothing and leaves the flags already shown.
					if (novels.size() > 0) {
						if (updateFlags == null) {
							updateFlags = new HashMap<>();
						}
						for (int i = 0; i < novels.size(); i++) {
							NovelModel model = (NovelModel) novels.get(i);
							Map<String, Object> objectMap = new HashMap<>();
							objectMap.put("articleid", model.articleid);
							// Flags are written only for novels that have a local row matched by
							// articleid.
							List<NovLibModel> savedModels = DaoUtils.queryByMap(objectMap, NovLibModel.class);
							if (savedModels != null && savedModels.size() > 0) {
								NovLibModel savedModel = savedModels.get(0);
								if (model.lastupdateChapter != null && savedModel.lastupadtechap != null) {
									// Compares the integer after the first | in each chapter
									// string. Server "a|12" against saved "a|10" gives 1; equal or
									// lower gives 0. A string with no | or a non-number in that
									// place throws.
									if (Integer.parseInt(model.lastupdateChapter.split("\\|")[1]) > Integer
											.parseInt(savedModel.lastupadtechap.split("\\|")[1])) {
										updateFlags.put(model.articleid, 1);
									} else {
										updateFlags.put(model.articleid, 0);
									}
								} else {
									updateFlags.put(model.articleid, 0);
								}
							}

						}
						// Cached under isTopUpsSp1 so refreshes inside the 30 s window can reuse
						// these flags.
						PrefsManager.getInstance().putObject("isTopUpsSp1", updateFlags);
						adapter.setData(libModels, updateFlags);
						libGrid.setAdapter(adapter);
					}

				}
			});
			adapter.setData(libModels, updateFlags);
			libGrid.setAdapter(adapter);
		} else {
			gone(libGrid);
			visible(emptyImage, addNovelButton, emptyText);
			if (titleText != null) {
				// Resets the title's vertical offset and brings the title and toolbar buttons
				// above the empty-state views.
				titleText.setTranslationY(0);
				titleText.bringToFront();
				backButton.bringToFront();
				menuImage.bringToFront();
			}
		}

	}

	/**
	 * Picks its action by comparing the clicked view with the stored view fields.
	 */
	private class ButtonClickListener extends NoDoubleClickListener {
		@Override public void onNoDoubleClick(View view) {
			if (view == menuImage) {
				// A fresh popup layout is inflated and bound on each menu tap, so its icon always
				// reflects the current mode.
				View layout = LayoutInflater.from(mContext).inflate(R.layout.popwindow, null);
				bindMenuViews(layout);
				popupDialog = new PopupDialog.PopupDialogBuilder(mContext).setContentView(layout)
						.setSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).create()
						.showAtLocation(libGrid, Gravity.CENTER, 0, 0);
			} else if (view == backButton) {
				finish();
			} else if (view == addNovelButton) {
				mContext.startActivity(new Intent(mContext, NovelPopularityActivity.class));
			}
		}
	}

	@Override public int getLayoutId() {
		return R.layout.frag_nov_lib_list;
	}

	@Override public void bindListener() {
		addNovelButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		menuImage.setOnClickListener(clickListener);
		libGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions before the last open the saved novel in ReadActivity. The last
				// position is the trailing empty entry and opens NovelPopularityActivity.
				if (position < libModels.size() - 1) {
					ReadActivity.launch(mContext, libModels.get(position), "");
				} else {
					mContext.startActivity(new Intent(mContext, NovelPopularityActivity.class));
				}
			}
		});
		libGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press on any cell, the last included, opens LibUpdaActivity with no
				// transition animation.
				mContext.startActivity(new Intent(mContext, LibUpdaActivity.class).putExtra("isList", isCardStyle));
				overridePendingTransition(0, 0);

				return true;
			}
		});
	}

	@Override public void finish() {
		super.finish();
		// Every finish, including the back button's, plays the push animations.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override public void initHolder() {
		// Read first because the adapter is built with this mode a few lines below.
		isCardStyle = PrefsManager.getInstance().getBoolean("layoutStyle", true);
		titleText = (TextView) findViewById(R.id.toobar_tit);
		emptyImage = (ImageView) findViewById(R.id.img_lib_back);
		emptyText = (TextView) findViewById(R.id.text_none_lib);
		addNovelButton = (Button) findViewById(R.id.btn_add_novel);
		backButton = (ImageView) findViewById(R.id.search_bar_lib);
		menuImage = (ImageView) findViewById(R.id.menu_more);
		libGrid = (GridView) findViewById(R.id.lib_table);
		adapter = new NovelShelfAdapter(mContext, isCardStyle);
		libGrid.setFocusable(false);
		backButton.bringToFront();
		menuImage.bringToFront();
	}

	@Override public void initData() {
		refreshList();
	}

	@Override protected void onResume() {
		super.onResume();
		refreshList();
	}

	/**
	 * Maps an articleid to 1 when the server has a newer chapter than the saved one, else 0.
	 * Shared by refreshList and the network callback, and replaced by the cached map inside the 30
	 * s window.
	 */
	private Map<String, Integer> updateFlags = new HashMap<String, Integer>();
}
