/*
 * Entry screen that prepares global state and routes the user. onCreate hides the title bar,
 * records screen metrics, device info and the WebView user agent in AppInfo, requests storage and
 * phone-state permissions, and fills the shared category-name cache. It then either shows the
 * welcome pager with login and enter buttons or runs launchTask. launchTask sets up the book
 * directory, runs shelf migration and chapter cleanup on a background thread, and after
 * splashDelay moves to a profile step or HomeActivity based on UserSession. That move happens only
 * when permissionGranted is set. Results from the permission and login screens come back through
 * onActivityResult and re-enter checkLoginAndNavigate.
 */
package com.ixverix.read.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.githang.statusbar.StatusBarCompat;
import com.quavatra.base.callback.NoDoubleClickListener;
import com.quavatra.base.callback.ObjectListCallback;
import com.quavatra.base.callback.OrmListCallback;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.manager.PrefsManager;
import com.quavatra.base.manager.support.FileUtil;
import com.quavatra.base.manager.support.StoragePaths;
import com.quavatra.base.util.AppInfo;
import com.quavatra.base.util.BackgroundTasks;
import com.quavatra.base.util.WindowUtil;
import com.umeng.analytics.MobclickAgent;
import com.ixverix.read.R;
import com.ixverix.read.YueMinAppSDK;
import com.ixverix.read.api.BookMarkStore;
import com.ixverix.read.api.ChannelChecker;
import com.ixverix.read.api.NovelApi;
import com.ixverix.read.db.DaoUtils;
import com.ixverix.read.getuser.CategoryActivity;
import com.ixverix.read.getuser.UserGetActivity;
import com.ixverix.read.luomi.DeviceInfo;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.model.SortModel;
import com.ixverix.read.permission.PermissionChecker;
import com.ixverix.read.permission.PermissionsActivity;
import com.ixverix.read.user.StringCache;
import com.ixverix.read.user.UserSession;
import com.ixverix.read.view.WelcomeViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {
	protected Context context;
	
	private LinearLayout containerLayout;
	private Button loginButton, enterButton;
	private RelativeLayout splashLayout;
	/**
	 * Keeps the login screen's result apart from the permission request, which uses code 0.
	 */
	private final int loginRequestCode = 10017;
	private PermissionChecker permissionChecker;
	/**
	 * Created while the activity is being constructed on the main thread, so posted navigation
	 * runs on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Delay in milliseconds before launchTask routes.
	 */
	private int splashDelay = 2000;
	/**
	 * permissionGranted gates the routing in launchTask. If it is still false when the delay ends,
	 * nothing happens until a permission result re-enters the flow.
	 */
	private boolean permissionGranted = false, permissionChecked = false;
	
	private Runnable launchTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the calling thread before the background job is queued.
            initBookDirectory();
            BackgroundTasks.execute(new Runnable() {
				@Override
				public void run() {
					// Migration runs first, so the chapter cleanup reads the already-prefixed
					// shelf ids.
					migrateNovelIds();
		            refreshNovelLibrary();
				}
            });
            // The delay is counted from here and does not wait for the background job to finish.
            handler.postDelayed(new Runnable() {
				@Override
				public void run() {
		            if(permissionGranted) {
		            	// Checks run in order: sex selection first, then category. A user who is
		            	// not logged in goes straight home.
		            	if(UserSession.isLoggedIn() && !UserSession.hasSexSelected()) {
		            		Intent intent = new Intent(SplashActivity.this, UserGetActivity.class);
		                    startActivity(intent);
		                    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		                    finish();
		            	} else if(UserSession.isLoggedIn()&&!UserSession.hasCategorySelected()) {
		                	Intent intent = new Intent(SplashActivity.this, CategoryActivity.class);
		                    startActivity(intent);
		                    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		                    finish();
		                } else if(UserSession.isLoggedIn()&&UserSession.hasCategorySelected()) {
		                	// Runs only while SELECT_CATEGORY is empty, so it fetches the liked
		                	// novels once. Later launches skip it.
		                	if(TextUtils.isEmpty(PrefsManager.getInstance().getString("SELECT_CATEGORY"))) {
		                		NovelApi.loadLikedNovels(
		                			UserSession.getCurrentUser().like, "shelves", 1, 10, "", "", 
	                				new OrmListCallback() {
										@Override
										public void onResponselist(List<? extends BaseOrmModel> novels) {
											if(novels.size()>0) {
			                    				List<NovelModel> novelList = new ArrayList<NovelModel>();
			                    				novelList.addAll((List) novels);
			                    				// The filter map is reused, but articleId is
			                    				// overwritten on each pass. Three novels give three
			                    				// saveOrUpdate calls, each matched on its own id.
			                    				Map<String, Object> filter = new HashMap<String, Object>();
			                    				for(int i = 0; i < novelList.size(); i++) {
			                    					NovelModel novel = novelList.get(i);
			                    					filter.put("articleId", novel.articleid);
			                    					long timestamp = System.currentTimeMillis();
			                    					NovLibModel library = new NovLibModel(novel, timestamp);
			                    					DaoUtils.saveOrUpdate(library, filter);
			                    				}
			                    			}
										}
			                    	}
		                		);
		                		
		                		// Written without waiting for the shelf request, so the next
		                		// launch skips this block whatever that request returned.
		                		PrefsManager.getInstance()
		                			.putString("SELECT_CATEGORY", UserSession.getCurrentUser().like);
		                		PrefsManager.getInstance()
	        		            	.putString("sex_select", UserSession.getCurrentUser().sex);
		                		PrefsManager.getInstance()
	        		            	.putString("SELECT_SEX", UserSession.getCurrentUser().birthday);
		                	}
		                	openHomeActivity();
		                } else {
		                	openHomeActivity();
		                }
		            }
				}
			}, splashDelay);
        }
    };
	
	private int getLayoutId() {
        return R.layout.activity_splash;
    }
	
	private void bindViews() {
        containerLayout = (LinearLayout) findViewById(R.id.layout);
        loginButton = (Button) findViewById(R.id.btnLogin);
        enterButton = (Button)findViewById(R.id.btnGoin);
        splashLayout = (RelativeLayout) findViewById(R.id.splash_lay);
    }
	
	/**
	 * Refreshes the login state before reading it. Without a saved category, the welcome pager is
	 * added and the login and enter buttons stay visible. Otherwise both layouts are hidden and
	 * launchTask starts.
	 */
	private void setupWelcome() {
        UserSession.refreshLogin();
        permissionChecker = new PermissionChecker(this);
        requestPermissions();
        if(!UserSession.hasCategorySelected()) {
        	WelcomeViewPager welcome = new WelcomeViewPager(this);
	        welcome.setWelcomeClickListener(new WelcomeViewPager.WelcomeClickListener() {
	        	@Override
	        	public void onWelcomeDone() {}
	        });
	        splashLayout.addView(welcome);
	        containerLayout.setVisibility(View.VISIBLE);
	        containerLayout.setVisibility(View.VISIBLE);
        } else {
        	splashLayout.setVisibility(View.GONE);
        	containerLayout.setVisibility(View.GONE);
        	YueMinAppSDK.runOnUiThread(launchTask);
        }
    }
	
	private void setupButtonListeners() {
        loginButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Opened for a result. RESULT_OK comes back through onActivityResult with
				// loginRequestCode.
				Intent intent = new Intent(context, MsLoginActivity.class);
				startActivityForResult(intent, loginRequestCode);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
        
        enterButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Splash is not finished here, so leaving UserGetActivity returns to this screen.
				if(!UserSession.hasCategorySelected()) {
    				Intent intent = new Intent(context, UserGetActivity.class);
    				startActivity(intent);
    				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    			} else {
    				YueMinAppSDK.runOnUiThread(launchTask);
    			}
			}
		});
    }
	
	private void checkLoginAndNavigate() {
		// When not logged in, a saved category starts the launch; else the welcome screen stays.
		if(UserSession.isLoggedIn()) {
		    // Hides the welcome layouts before any routing, even when no screen is started.
		    splashLayout.setVisibility(View.GONE);
	        containerLayout.setVisibility(View.GONE);
		    // Same order as launchTask: sex first, then category. Only the launchTask branch waits
		    // for permissionGranted.
		    if(!UserSession.hasSexSelected()) {
	        	Intent i = new Intent(this, UserGetActivity.class);
	        	startActivity(i);
	        	overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	        	finish();
		    } else if(!UserSession.hasCategorySelected()) {
		        Intent i = new Intent(this, CategoryActivity.class);
		        startActivity(i);
		        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		        finish();
		    } else {
		    	YueMinAppSDK.runOnUiThread(launchTask);
		    }
		} else if(UserSession.hasCategorySelected()) {
			YueMinAppSDK.runOnUiThread(launchTask);
		}
	}
	
	private void requestPermissions() {
		if(!permissionChecked) {
			String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, 
    				Manifest.permission.READ_PHONE_STATE};
			permissionGranted = false;
            // When a request is needed, PermissionsActivity starts with request code 0 and its
            // answer arrives in onActivityResult. When it is not needed, the flag is set at once.
            if(permissionChecker.needsRequest(permission)) {
            	permissionGranted = false;
            	PermissionsActivity.start(this, 0, permission);
            } else {
            	permissionGranted = true;
            }
		}
	}
	
	private void loadCategoryMap() {
		// StringCache.cache is a shared static map from category id to name, created lazily.
		if(null==StringCache.cache) {
			StringCache.cache = new HashMap<String, String>();
		}
		final long time = System.currentTimeMillis();
		long last_time = PrefsManager.getInstance().getLong("last_request_sort_time");
		final List<SortModel> sortList;
		List<SortModel> list = PrefsManager.getInstance().getObject("last_sortList", List.class);
		if(null==list) {
			sortList = new ArrayList<SortModel>();
		} else {
			sortList = list;
		}
		long difference = time - last_time;
		// The saved list is reused for one day. A fetch 3 hours ago reuses it; one 25 hours ago
		// requests the list again.
		if(difference < DateUtils.DAY_IN_MILLIS) {
			StringCache.cache.clear();
			for(int i = 0; i < sortList.size(); i++) {
				SortModel model = sortList.get(i);
				StringCache.cache.put(model.sortId, model.sortName);
			}
			// Put after the saved entries, so it overrides any saved name for id 16. A missing
			// saved list leaves only this entry.
			StringCache.cache.put("16", "其他");
		} else {
			NovelApi.loadSorts(new ObjectListCallback() {
				@Override
				public void onResponselist(List<Object> result) {
					// A non-empty reply replaces both the cache and the saved list. It is stamped
					// with the time taken before the request.
					if(result.size() > 0) {
						StringCache.cache.clear();
						sortList.clear();
						for(int i = 0; i < result.size(); i++) {
							SortModel sort = (SortModel) result.get(i);
							sortList.add(sort);
							StringCache.cache.put(sort.sortId, sort.sortName);
						}
						PrefsManager.getInstance().putLong("last_request_sort_time", time);
						PrefsManager.getInstance().putObject("last_sortList", sortList);
						StringCache.cache.put("16", "其他");
					} else {
						// An empty reply fills a fixed table for ids 1 to 16. Nothing is saved, so
						// the next launch requests the list again.
						StringCache.cache.clear();
						StringCache.cache.put("16", "其他");
						StringCache.cache.put("15", "短言情");
						StringCache.cache.put("14", "新媒体");
						StringCache.cache.put("13", "台言");
						StringCache.cache.put("12", "现言");
						StringCache.cache.put("11", "历史");
						StringCache.cache.put("10", "仙侠");
						StringCache.cache.put("9", "悬疑");
						StringCache.cache.put("8", "同人");
						StringCache.cache.put("7", "青春");
						StringCache.cache.put("6", "都市");
						StringCache.cache.put("5", "总裁");
						StringCache.cache.put("4", "古言");
						StringCache.cache.put("3", "玄幻");
						StringCache.cache.put("2", "幻言");
						StringCache.cache.put("1", "穿越");
					}
				}
			});
		}
	}
	
	private void openHomeActivity() {
		// Stops a second start if a delayed callback fires after this activity has begun
		// finishing.
		if(!isFinishing()) {
	        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
	        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	        finish();
	    }
	}
	
	private void checkApplicationInfo() {
		try {
        	getPackageManager()
        			.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * 对书架上的每本书调用 removeChapters。
	 */
	private void refreshNovelLibrary() {
		// Calls removeChapters for each shelf record. A null or empty table does nothing.
		List<NovLibModel> list = DaoUtils.queryAll(NovLibModel.class);
		if(null != list && list.size()>0) {
        	for(NovLibModel model : list) {
        		BookMarkStore.getInstance().removeChapters(model.articleId);
        	}
        }
	}
	
	/**
	 * 给旧的无前缀书架ID加上 miyue_ 前缀，并删除其缓存文件。
	 */
	private void migrateNovelIds() {
		List<NovLibModel> shelveData = DaoUtils.queryAll(NovLibModel.class);
		// Only the first record is checked. An id like "1234" splits into one part, so all records
		// are migrated; "miyue_1234" splits into two, so none are.
		if(null != shelveData && shelveData.size()>0 && 
				shelveData.get(0).articleId.split("_").length==1) {
			// The table is emptied before re-saving, so rows with old ids do not remain beside the
			// prefixed ones.
			DaoUtils.deleteAll(NovLibModel.class);
			Map<String, Object> filter = new HashMap<String, Object>();
			for(int i = 0; i < shelveData.size(); i++) {
				try {
					// Deletion failures are swallowed, so one missing file does not stop the
					// remaining records.
					FileUtil.deleteFile(new File(StoragePaths.bookPath + shelveData.get(i).articleId));
				} catch(Exception e) {}
				shelveData.get(i).articleId = 
						"miyue_" + shelveData.get(i).articleId;
				// Reset because the book's cached files were just deleted.
				shelveData.get(i).lastReadChapterId="";
				filter.put("articleid", shelveData.get(i).articleId);
				DaoUtils.saveOrUpdate(shelveData.get(i), filter);
			}
		}
	}
	
	private void initBookDirectory() {
		// When external storage is mounted, the directory goes under its root; otherwise a fixed
		// path is used. mkdir creates only the last folder, not missing parents.
		String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)) {
        	//	系统自带SDCard路径
            AppInfo.bookDirectory = Environment.getExternalStorageDirectory()+ "/Book/";
        } else {
            AppInfo.bookDirectory = "/mnt/emmc/Book/";
        }
        File file = new File(AppInfo.bookDirectory);
        if(!file.exists()) {
            file.mkdir();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView runs below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ActionBar actionBar = getSupportActionBar();
		if(null!=actionBar) {
			actionBar.hide();
		}
		context = this;
		this.setContentView(getLayoutId());
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(com.quavatra.base.R.color.white), true);
		WindowUtil.applyWindowStyle(getWindow());
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Stored in static AppInfo fields for other screens to read.
		AppInfo.screenWidth = dm.widthPixels;
		AppInfo.screenHeight = dm.heightPixels;
		AppInfo.screenDensity = dm.density;
		DeviceInfo.initDeviceInfo(this);
		
		checkApplicationInfo();
		// A WebView is built only to read its user agent, and it must be created on the main
		// thread.
		AppInfo.userAgent = new WebView(this).getSettings().getUserAgentString();
		// Reset before setupWelcome calls requestPermissions, which checks it.
		permissionChecked = false;
		// Views must be bound first, because setupWelcome and setupButtonListeners use them.
		bindViews();
		setupWelcome();
		setupButtonListeners();
		ChannelChecker.checkChannel();
		PrefsManager.getInstance().getString("first_welcome_version");
		loadCategoryMap();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 belongs to PermissionsActivity: a refusal closes the app.
		if(requestCode == 0 && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
			finish();
		} else if(requestCode == loginRequestCode && resultCode == RESULT_OK) {
			checkLoginAndNavigate();
		} else if(requestCode == 0 && resultCode == PermissionsActivity.PERMISSIONS_GRANTED) {
			// The flag is set before routing so that launchTask, if it starts, can navigate when
			// its delay ends.
			permissionGranted = true;
			checkLoginAndNavigate();
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns false without reaching super, while every other key uses the
        // default handling.
        return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(keyCode, event);
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        // The analytics pause here pairs with the resume in onResume.
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
	
}
