/*
 * Sets up the process-wide application object. On creation it picks the content storage root from
 * a stored directory type and a stored phone number. It then either starts the SDKs at once or
 * leaves initSdks for later while a disclaimer still has to be shown. initSdks loads version and
 * manifest metadata into static fields, builds the shared Volley queue, starts the trade, login,
 * affiliate, push and log SDKs, and registers lifecycle callbacks that count started activities. A
 * synchronized activity list, filled through addActivity and removeActivity, backs
 * finishAllActivities and finishTopActivity and seeds that count.
 */
package com.dorritix;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.core.callback.InitResultCallback;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.aliyun.sls.android.sdk.SLSDatabaseManager;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.login.KeplerApiManager;
import com.tencent.smtt.sdk.QbSdk;
import com.dorritix.util.AliyunLogger;
import com.dorritix.util.AppInitializer;
import com.dorritix.util.DebugLog;
import com.dorritix.util.LogUploader;
import com.dorritix.util.UserPrefs;
import com.dorritix.global.Global;
import com.dorritix.model.ContentDir;
import com.dorritix.view.chat.ChatServiceManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MainApplication extends MultiDexApplication {
	public static int launchCount;
	public static boolean firstLaunch = false;

	public static int versionCode;
	public static String versionName;
	public static String apiAccessPoint = "";
	public static String serverAddress = "";
	public static int umengChannel;
	public static String deviceToken;
	public static boolean sdkReady = true;

	public static boolean enableLog = true;

	String logTag = "MainApplication";

	public static Location lastLocation;

	public static String networkType = "unknown";
	/**
	 * Assigned in onCreate, so getInstance returns null before the application object is created.
	 */
	private static MainApplication instance;
	public static boolean debugMode = false;

	/**
	 * Created in onCreate; the methods that use it must not run before that.
	 */
	private List<Activity> activityStack = null;
	public static RequestQueue requestQueue;
	/**
	 * Changed only by the callbacks registered in initSdks, so it stays 0 if initSdks never runs.
	 */
	private int startedActivityCount = 0;

	/**
	 * Set only from the asynchronous failure callback and never reset in this class.
	 */
	public static boolean tradeInitFailed;

	public static synchronized MainApplication getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;

		activityStack = Collections.synchronizedList(new ArrayList<Activity>());
		// While the disclaimer is pending, the web SDK's sensitive APIs are disabled before any
		// SDK is started.
		if (Global.needShowDisclaimerDialog()) {
			QbSdk.disableSensitiveApi();
		}

		String userStoreType = UserPrefs.getUserStoreDirectoryType();
		// Set on every path, before the branches below, unlike SDCARDPATH.
		ContentDir.EXTERNALSDCARDPATH = getExternalFilesDir("").getPath();
		// First run ("-1"): with no phone number the type becomes "1" (app-private files dir) and
		// SDK start waits on the disclaimer; with a phone number it becomes "0" (shared external
		// storage) and the SDKs start at once. Storing the type sends later launches straight to
		// the "0" or "1" branch.
		if ("-1".equals(userStoreType))
			if (TextUtils.isEmpty(UserPrefs.getPhoneNumber())) {
				UserPrefs.setUserStoreDirectoryType("1");
				ContentDir.SDCARDPATH = getFilesDir().getPath();

				if (!Global.needShowDisclaimerDialog())
					initSdks();
			} else {

				UserPrefs.setUserStoreDirectoryType("0");
				ContentDir.SDCARDPATH = Environment.getExternalStorageDirectory().getPath();
				initSdks();
			}
		else if ("0".equals(userStoreType)) {
			ContentDir.SDCARDPATH = Environment.getExternalStorageDirectory().getPath();
			initSdks();
		} else if ("1".equals(userStoreType)) {
			ContentDir.SDCARDPATH = getFilesDir().getPath();

			if (!Global.needShowDisclaimerDialog())
				initSdks();
		}

		// Runs last so that it sees the SDCARDPATH chosen in the branch above.
		ContentDir.createContentDir();
	}

	public void initSdks() {
		AppInitializer.getInstance().init(this);

		// Fills versionCode, versionName, umengChannel and serverAddress, which keep their
		// defaults until initSdks runs.
		loadAppInfo();

		HashMap<String, Object> map = new HashMap<>();
		map.put("use_speedy_classloader", true);
		map.put("use_dexloader_service", true);
		QbSdk.initTbsSettings(map);

		// getRequestQueue returns null until this line has run.
		requestQueue = Volley.newRequestQueue(getApplicationContext());

		// 百川
		AlibcTradeSDK.asyncInit(this,new AlibcTradeInitCallback() {
			@Override
			public void onSuccess() {
				DebugLog.logDebug("百川初始化成功");
			}

			@Override
			public void onFailure(int code, String errMsg) {
				tradeInitFailed = true;
				LogUploader.getInstance().uploadEvent("百川初始化失败 code:"+code+"msg:"+errMsg);
				DebugLog.logDebug("百川初始化失败");
			}
		});
		// 淘宝登录SDK
		MemberSDK.init(this, new InitResultCallback() {
			@Override
			public void onSuccess() {
				Log.e(logTag, "MemberSDK初始化成功");
			}

			@Override
			public void onFailure(int code, String message) {
				LogUploader.getInstance().uploadEvent("MemberSDK初始化失败 code:"+code+"msg:"+message);
			}
		});
		// 京东联盟
		KeplerApiManager.asyncInitSdk(this, "YOUR_KEPLER_APP_KEY", "YOUR_KEPLER_APP_SECRET",
				new AsyncInitListener() {
					@Override
					public void onSuccess() {
						Log.e("Kepler", "Kepler asyncInitSdk onSuccess ");
					}

					@Override
					public void onFailure() {
						LogUploader.getInstance().uploadEvent("Kepler初始化失败");
					}
				});
		// 极光推送
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);

		// Counts activities started but not yet stopped. The 0→1 and 1→0 transitions log
		// foreground entry and exit once each. Run after the terms are agreed to, the activity
		// showing them is already started.
		startedActivityCount = activityStack.size();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				Log.d(logTag, "onActivityCreated");
			}

			@Override
			public void onActivityStarted(Activity activity) {
				Log.d(logTag, "onActivityStarted");
				// Only the 0→1 transition logs the start event; later starts just raise the count.
				if (startedActivityCount == 0)
					AliyunLogger.getInstance().log("H297"); // 开启应用
				startedActivityCount++;
			}

			@Override
			public void onActivityResumed(Activity activity) {
				Log.d(logTag, "onActivityResumed");
			}

			@Override
			public void onActivityPaused(Activity activity) {
				Log.d(logTag, "onActivityPaused");
			}

			@Override
			public void onActivityStopped(Activity activity) {
				Log.d(logTag, "onActivityStopped");
				// Decrementing before the check makes the stop of the last started activity reach
				// 0 and log the exit event once.
				startedActivityCount--;
				if (startedActivityCount == 0)
					AliyunLogger.getInstance().log("H298"); // 关闭应用
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				Log.d(logTag, "onActivitySaveInstanceState");
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				Log.d(logTag, "onActivityDestroyed");
			}
		});
		// 阿里云日志
		SLSDatabaseManager.getInstance().setupDB(getApplicationContext());

		ChatServiceManager.getInstance().init(this);

		// 小米推送
		String regId = MiPushClient.getRegId(getApplicationContext());
		Log.d(logTag, "mi regId" + regId);
	}

	public int getStartedActivityCount() {
		return startedActivityCount;
	}

	/**
	 * Counts list entries from addActivity, not started activities, so a stopped but unfinished
	 * activity counts here but not in getStartedActivityCount.
	 */
	public int getActivityCount()
	{
		return this.activityStack.size();
	}

	public static RequestQueue getRequestQueue()
	{
		return requestQueue;
	}

	// 添加Activity到堆栈
	public void addActivity(Activity activity)
	{
		// The contains check keeps duplicates out, so size() equals the number of distinct
		// activities.
		if (!activityStack.contains(activity))
			activityStack.add(activity);
	}

	// 从activtyStack中移除Activity
	public void removeActivity(Activity activity) {
		if (activityStack.contains(activity)) {
			activityStack.remove(activity);
		}
	}

	// 关闭所有Activity
	public void finishAllActivities() {
		// Requests finish on each non-null entry, then empties the list at once; the activities
		// end later through their own lifecycle.
		for (Activity activity : activityStack) {
			if (activity != null)
				activity.finish();
		}
		activityStack.clear();
	}

	// 关闭最顶上的Activity
	public void finishTopActivity() {
		// The top activity is the one added last; an empty list is a no-op.
		if ((activityStack == null) || (activityStack.size() == 0))
			return;
		Activity topActivity = activityStack.get(activityStack.size() - 1);
		// The entry stays in the list; it leaves only through removeActivity or
		// finishAllActivities.
		topActivity.finish();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public void loadAppInfo() {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Without GET_META_DATA, metaData is not loaded.
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

			// If a lookup throws, the catch only prints it. For example, with no manifest metaData
			// the NPE on the next read leaves versionCode and versionName set, but umengChannel
			// and serverAddress keep their old values.
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;

			// Bundle.getInt yields 0 for a missing key, and getString yields null, replacing the
			// "" default.
			umengChannel = appInfo.metaData.getInt("UMENG_CHANNEL");
			serverAddress = appInfo.metaData.getString("SERVER_ADDRESS");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
