/*
 * Holds small persisted flags and counters behind a process-wide singleton: whether to show a
 * rating prompt, whether this is the first launch, and whether to show a promotion dialog. init
 * must run once before getInstance, which otherwise throws. Each check reads SharedPreferences,
 * and some also write back, so calling them changes later answers.
 */
package com.galbeto.music.core;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {

	private static final String KEY_LAST_LAUNCH_TIME = "last_launch";
	private static final String KEY_RATE_APP = "rate_app_mp3";
	private static final String PRE_FILE = "rate_app_mp3_file";
    private static final String PREFERENCE_NAME_LAUNCH = "tortanor_first_launch";
    private static final String PREFERENCE_KEY_EULA = "eula_accepted";
    private static final String DOLPHIN_FILE = "dolphin_file";
    private static final String KEY_LAUNCH_COUNT= "launch_count";
	private static Config sInstance;
	
	private Context mContext;
	private Config(Context context){
		mContext = context;
	}
	
	/**
	 * Later calls are ignored, so the first context passed stays in use.
	 */
	public static void init(Context context){
		if (sInstance == null) {
			sInstance = new Config(context);
		}
	}
	
	public static Config getInstance(){
		if(sInstance == null){
			throw new RuntimeException("instance can not be null,first call init()");
		}else{
			return sInstance;
		}
	}

	public boolean checkShowRateDiaog() {
		SharedPreferences pre = mContext.getSharedPreferences(PRE_FILE, Context.MODE_PRIVATE);
		boolean hasRated = pre.getBoolean(KEY_RATE_APP, false);
		if(!hasRated){
			if(isShowByTime()){
				// The time is recorded only when returning true, which restarts the one-day wait,
				// so the prompt appears at most once a day until saveRate sets the flag.
				pre.edit().putLong(KEY_LAST_LAUNCH_TIME, System.currentTimeMillis()).commit();
				return true;
			}
		}
		return false;
	}
	
	public void saveRate(){
		SharedPreferences pre = mContext.getSharedPreferences(PRE_FILE, Context.MODE_PRIVATE);
		pre.edit().putBoolean(KEY_RATE_APP, true).commit();
	}
	
	private boolean isShowByTime(){
		SharedPreferences pre = mContext.getSharedPreferences(PRE_FILE, Context.MODE_PRIVATE);
		long lastTime = pre.getLong(KEY_LAST_LAUNCH_TIME, 0);
		long currentTime = System.currentTimeMillis();
		// 24*60*60*1000 is 86,400,000 ms; an unset time defaults to 0, so the first check is
		// always true.
		return (currentTime - lastTime) > (24*60*60*1000);
	}
	
    public boolean isFirstLaunch() {
        SharedPreferences sp = mContext.getSharedPreferences(PREFERENCE_NAME_LAUNCH, Context.MODE_PRIVATE);
        // Any stored value under the key counts, so only saveFirstLanuch ends the first-launch
        // state.
        return !sp.contains(PREFERENCE_KEY_EULA);
    }

    public void saveFirstLanuch() {
        SharedPreferences sp = mContext.getSharedPreferences(PREFERENCE_NAME_LAUNCH, Context.MODE_PRIVATE);
        sp.edit().putLong(PREFERENCE_KEY_EULA, System.currentTimeMillis()).commit();
    }
    
    public boolean isShowDolphinDialog(){
    	SharedPreferences sp = mContext.getSharedPreferences(DOLPHIN_FILE, Context.MODE_PRIVATE);
    	int launchCount = sp.getInt(KEY_LAUNCH_COUNT, 0);
    	// The stored count rises on each call until it reaches 4, then stays there. With the
    	// package absent, calls one and three return true and every other call returns false.
    	if (launchCount <= 3) {
			launchCount++;
			sp.edit().putInt(KEY_LAUNCH_COUNT, launchCount).commit();
			boolean isDolphinInstalled = ApplicationUtil.isPackageInstalled(mContext, "com.music.download.freeware.super");
			if(!isDolphinInstalled){
				if(launchCount == 1 || launchCount == 3){
					return true;
				}
			}
		}
		return false;
    }
}
