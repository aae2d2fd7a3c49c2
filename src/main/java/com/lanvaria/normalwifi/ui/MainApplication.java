/*
 * Android application object that holds process-wide state for the app, reachable anywhere through
 * the static getApplication(). On startup it sets up toasts, crash reporting and the map SDK,
 * works out the app name and version, then initializes the image loader and storage paths. It also
 * keeps the connected device's description and settings, which are created lazily and dropped by
 * releaseAppResource(), along with user options and saved photo and video sizes. getApplication()
 * returns null until onCreate() has run.
 */
package com.lanvaria.normalwifi.ui;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.lanvaria.normalwifi.bean.DeviceDesc;
import com.lanvaria.normalwifi.bean.DeviceSettingInfo;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.DeviceThumbHelper;
import com.lanvaria.normalwifi.util.LiveStreamManager;
import com.lanvaria.normalwifi.util.PathUtil;
import com.lanvaria.normalwifi.util.PlaybackManager;
import com.lanvaria.normalwifi.util.PreferencesHelper;
import com.lanvaria.normalwifi.util.ToastUtil;
import com.lanvaria.normalwifi.util.WifiHelper;
import com.lanvaria.normalwifi.video.LiveRecordManager;
import com.tencent.bugly.crashreport.CrashReport;

import org.syrelio.imageloader.core.ImageLoader;

public class MainApplication extends Application {

	/**
	 * Assigned in onCreate(); the single instance that every caller reads through
	 * getApplication().
	 */
	private static MainApplication sMyApplication;
	private String appName;
	private int appVersion, searchMode;
	private boolean isUpgrading, isRockerSend;
	private DeviceDesc deviceDesc;
	private DeviceSettingInfo deviceSettingInfo;
	private String appVersionName;
	private String UUID;
	public static float screenWidth, screenHeight;

	private boolean languageMode, soundMode, rightMode, isAutoSaveParam, isHoldMode;// 语言 声音 左右手

	public static boolean hasReadPixel = true;// 是否读取到分辨率
	private boolean sdcardExist;

	public boolean connectedWifi;// 是否连接wifi

	private boolean isWifiDirectGO = false;

	/**
	 * Photo and video save sizes both default to 1920 by 1080 until a setter or direct field write
	 * changes them.
	 */
	private int photoWidthSave = 1920;

	private int photoHeightSave = 1080;

	public int videoWidthSave = 1920;

	public int videoHeightSave = 1080;

	public boolean isConnectDevSuccess = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before the later init calls, because ImageLoader and PathUtil receive the
		// instance through getApplication(), which would still return null otherwise.
		this.sMyApplication = this;
		ToastUtil.init(this);
		CrashReport.initCrashReport(sMyApplication, "YOUR_BUGLY_APP_ID", false);
		SDKInitializer.initialize(sMyApplication);// 百度地图

		// A name saved under key_root_path_name takes priority; if it is missing or empty, the
		// label from the app's manifest is used instead.
		appName = PreferencesHelper
				.getSharedPreferences(getApplicationContext()).getString(
						"key_root_path_name", null);
		PackageManager pm = getPackageManager();
		if (TextUtils.isEmpty(appName)) {
			appName = getApplicationInfo().loadLabel(pm).toString();
		}

		// If the package lookup fails, appVersion keeps its default 0 and appVersionName stays
		// null.
		try {
			appVersion = pm.getPackageInfo(getPackageName(), 0).versionCode;
			appVersionName = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ImageLoader.getInstance().init(getApplication());
		// Runs after appName has been resolved. setAppName() calls initPath again whenever the
		// name changes.
		PathUtil.initPath(getApplication());
	}

	public static MainApplication getApplication() {
		return sMyApplication;
	}

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String uUID) {
		UUID = uUID;
	}

	public boolean isSdcardExist() {
		return sdcardExist;
	}

	public void setSdcardExist(boolean sdcardExist) {
		this.sdcardExist = sdcardExist;
	}

	/**
	 * Creates an empty settings object on first access, so callers never receive null. After
	 * releaseAppResource() clears the field, the next call builds a fresh one.
	 */
	public DeviceSettingInfo getDeviceSettingInfo() {
		if (deviceSettingInfo == null) {
			deviceSettingInfo = new DeviceSettingInfo();
		}
		return deviceSettingInfo;
	}

	public String getAppName() {
		return appName;
	}

	public int getAppVersion() {
		return appVersion;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	/**
	 * A null argument is ignored and the previous description is kept, so this setter cannot clear
	 * the field; only releaseAppResource() does.
	 */
	public void setDeviceDesc(DeviceDesc deviceDesc) {
		if (null != deviceDesc) {
			this.deviceDesc = deviceDesc;
		}
	}

	/**
	 * Lazily creates an empty description in the same way as getDeviceSettingInfo().
	 */
	public DeviceDesc getDeviceDesc() {
		if (null == deviceDesc) {
			deviceDesc = new DeviceDesc();
		}
		return deviceDesc;
	}

	public boolean isUpgrading() {
		return isUpgrading;
	}

	public void setUpgrading(boolean isUpgrading) {
		this.isUpgrading = isUpgrading;
	}

	public void setAppName(String appName) {
		this.appName = appName;
		PathUtil.initPath(this);
	}

	public static boolean isFactoryMode = false;

	/**
	 * A camera type of 1 selects the "RMedia" folder. Any other value, such as 0 or 2, selects
	 * "FMedia".
	 */
	public String getCameraDir() {
		if (getDeviceSettingInfo().getCameraType() == 1) {
			return "RMedia";
		} else {
			return "FMedia";
		}
	}

	public int getSearchMode() {
		return searchMode;
	}

	public void setSearchMode(int searchMode) {
		this.searchMode = searchMode;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Closes the device client first, then asks WifiHelper to remove the current network.
	 */
	public void switchWifi() {
		ClientManager.getClient().close();
		WifiHelper.getInstance(this).removeCurrentNetwork(this);
	}

	public boolean isWifiDirectGO() {
		return isWifiDirectGO;
	}

	/**
	 * Tears down device-related state: the thumbnail helper, the client connection, the live
	 * stream, playback and live record managers, and finally the cached device objects.
	 */
	public void releaseAppResource() {
		DeviceThumbHelper.getInstance().destroy();
		Dbug.w("ConnectdDevice", "ConnectdDevice- releaseAppResource");

		ClientManager.getClient().close();
		// If the client still reports being connected after the first close, close is called once
		// more.
		if (ClientManager.getClient().isConnected()) {
			ClientManager.getClient().close();
		}

		LiveStreamManager.release();
		PlaybackManager.release();
		LiveRecordManager.release();
		// Dropping these references makes the next getter call create new empty objects instead of
		// returning the previous device's data.
		deviceSettingInfo = null;
		deviceDesc = null;
	}

	public boolean isRightMode() {
		return rightMode;
	}

	public void setRightMode(boolean rightMode) {
		this.rightMode = rightMode;
	}

	public boolean isSoundMode() {
		return soundMode;
	}

	public void setSoundMode(boolean soundMode) {
		this.soundMode = soundMode;
	}

	public boolean isLanguageMode() {
		return languageMode;
	}

	public void setLanguageMode(boolean languageMode) {
		this.languageMode = languageMode;
	}

	public boolean isAutoSaveParam() {
		return isAutoSaveParam;
	}

	public void setAutoSaveParam(boolean isAutoSaveParam) {
		this.isAutoSaveParam = isAutoSaveParam;
	}

	public boolean isRockerSend() {
		return isRockerSend;
	}

	public void setRockerSend(boolean isRockerSend) {
		this.isRockerSend = isRockerSend;
	}

	public int getPhotoWidthSave() {
		return photoWidthSave;
	}

	public void setPhotoWidthSave(int photoWidthSave) {
		this.photoWidthSave = photoWidthSave;
	}

	public int getPhotoHeightSave() {
		return photoHeightSave;
	}

	public void setPhotoHeightSave(int photoHeightSave) {
		this.photoHeightSave = photoHeightSave;
	}

	public boolean isHoldMode() {
		return isHoldMode;
	}

	public void setHoldMode(boolean isHoldMode) {
		this.isHoldMode = isHoldMode;
	}
}
