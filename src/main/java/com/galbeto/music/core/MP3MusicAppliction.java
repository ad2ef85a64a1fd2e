/*
 * Application subclass that sets up process-wide services at start and supplies strings for crash
 * reporting. onCreate configures logging and initialises Config, TableManager and ImageManager. It
 * then copies two manifest meta-data values into system properties and, on the first launch only,
 * starts a media scan. readMetaData reads the application's manifest meta-data and returns an
 * empty string when the lookup fails. getCrashResources and getReportEmail give the inherited
 * crash-reporting base the dialog texts, icon and address it shows.
 */
package com.galbeto.music.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.util.ImageManager;
import com.galbeto.music.crashreport.CrashReportingApplication;
import com.galbeto.music.scanner.MediaScanner;
import com.galbeto.music.util.Log;
import com.music.download.freeware.super_.R;

public class MP3MusicAppliction extends CrashReportingApplication {

	private static final String TAG = MP3MusicAppliction.class.getSimpleName();
	protected static final String KEY_IMAGE_CACHE_DIR = "IMAGE_CACHE_DIR";
    public static final String KEY_API_KEY = "API_KEY";
    public static final String KEY_API_SECRET = "API_SECRET";
    protected static final String KEY_MOBOSQUARE_SERVER_URL = "MOBOSQUARE_SERVER_URL";
    protected static final String KEY_TORTANOR_SERVER_URL = "TORTANOR_SERVER_URL";
    protected static final String KEY_TORTANOR_API_KEY = "TORTANOR_API_KEY";
    protected static final String KEY_TORTANOR_API_SECRET = "TORTANOR_API_SECRET";
    protected static final String KEY_LOG_ENABLE = "LOG_ENABLE";
    /**
     * 7*24*60*60*1000 = 604,800,000 ms, one week, which still fits in int arithmetic before
     * widening to long.
     */
    public static final long SUBSCRIPTION_TIME_SPAN = 7 * 24 * 60 * 60 * 1000;

    public static final String PREFERENCE_KEY_SUCCESS = "subscription_successful";
    
    @Override
    public void onCreate() {
        super.onCreate();
        Log.setApplicationTag(getString(R.string.app_name));
        // A debuggable build passes -1 as the filter level; any other build passes
        // android.util.Log.ERROR.
        Log.setFilterLevel(isLogEnable() ? -1 : android.util.Log.ERROR);
        // Config must be initialised before the getInstance call below, which throws otherwise.
        Config.init(this);
        TableManager.init(this);
        ImageManager.init(this);
        initTortanorServerUrl(this);
        initImageCacheDir(this);
        Config config = Config.getInstance();
        // Saving the marker right after starting the scan means the scan is triggered only on the
        // first launch.
        if (config.isFirstLaunch()) {
        	MediaScanner.getInstance().scanSdcard();
        	config.saveFirstLanuch();
		}
    }

	private void initTortanorServerUrl(Context context) {
		String serverUrl = readMetaData(context, KEY_TORTANOR_SERVER_URL);
        if(!TextUtils.isEmpty(serverUrl)){
        	// Only non-empty values are set, so an absent key leaves any existing property
        	// untouched.
        	System.setProperty("tortanor.server", serverUrl);
        }
	}
	
	private void initImageCacheDir(Context context) {
		String cacheDir = readMetaData(context, KEY_IMAGE_CACHE_DIR);
        if(!TextUtils.isEmpty(cacheDir)){
        	System.setProperty("cache.dir", cacheDir);
        }
	}
	
	public static String readMetaData(Context context, String key) {
        String metaValue = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context
                    .getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null for a missing key, so the result can be null as well
            // as empty; callers test with TextUtils.isEmpty, which accepts both.
            if (appInfo.metaData != null) {
                metaValue = appInfo.metaData.getString(key);
            }
        } catch (Exception e) {
            // Any failure is logged and the empty default is returned.
            Log.w(TAG, "Could not find custom server url,use default one");
        }
        return metaValue;
    }
    
    protected boolean isLogEnable(){
    	return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
    
    @Override
	public Bundle getCrashResources() {
		Bundle result = new Bundle();
		 
		result.putString("RES_EMAIL_SUBJECT", getCrashReportTitle());
		result.putString("RES_EMAIL_TEXT", getResources().getText(R.string.mobosquare_email_text).toString());

		result.putString("RES_DIALOG_TITLE", getResources().getText(R.string.mobosquare_dialog_title).toString());
		result.putString("RES_DIALOG_TEXT", getResources().getText(R.string.mobosquare_dialog_text).toString());
		result.putString("RES_BUTTON_REPORT", getResources().getText(R.string.mobosquare_report).toString());
		result.putString("RES_BUTTON_CANCEL", getResources().getText(R.string.mobosquare_exit).toString());
		// An empty string is stored for the restart button label.
		result.putString("RES_BUTTON_RESTART", "");

		result.putInt("RES_DIALOG_ICON", R.drawable.icon);
		return result;
	}
	
	private String getCrashReportTitle() {
		PackageManager pm = this.getPackageManager();
		String appName = getApplicationInfo().loadLabel(this.getPackageManager()).toString();
		// Kept as the version when the package lookup below throws NameNotFoundException.
		String version = "1.0.0";

		try {
			PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e) { }
		return getResources().getString(R.string.mobosquare_email_subject, appName, version).toString();
	}
	
	@Override
	public String getReportEmail() {
		return getResources().getText(R.string.crash_report_email).toString();
	}
}
