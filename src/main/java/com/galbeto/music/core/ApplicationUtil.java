/*
 * Static helpers that launch other apps through intents: bringing the home screen to the front,
 * opening an email chooser with a subject and body, and opening a store details page. doRating and
 * goToDolphin first check isPackageInstalled for the market app package. When it is absent they
 * show a short toast instead of launching. Each method starts activities on the given context and
 * reports nothing about the outcome.
 */
package com.galbeto.music.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.music.download.freeware.super_.R;

public class ApplicationUtil {

	private static final String MARKET_PACKAGE_NAME = "com.android.vending";
    
	/**
	 * Starts the launcher's home activity, which puts the current app in the background without
	 * finishing it.
	 */
	public static void minimizeWindow(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(intent);
	}

    public static void share(Context context, String subjcet, String body) {
        Uri mUri = Uri.parse("mailto:");
        Intent intent = new Intent(Intent.ACTION_SEND,mUri);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                "",
        });
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subjcet);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_CC, new String[] {
                "",
        });
        // Wraps the intent in a chooser so the user picks the sending app; the chooser title is
        // fixed here rather than read from resources.
        context.startActivity(Intent.createChooser(intent, "Choose Email Client"));
    }
    
    public static void doRating(Context context,String packageName){
    	if(!isPackageInstalled(context, MARKET_PACKAGE_NAME)){
 			Toast.makeText(context, context.getString(R.string.market_not_installed), Toast.LENGTH_SHORT).show();
 		}else {
	        Uri marketUri = Uri.parse("market://details?id=" + packageName);
	        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
	        intent.addCategory(Intent.CATEGORY_BROWSABLE);
	        context.startActivity(intent);
		}
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, which is caught and
	 * reported as false.
	 */
	public static boolean isPackageInstalled(Context context,String packagename){
		PackageManager packageManager = context.getPackageManager();
        try {
             PackageInfo packageInfo = packageManager.getPackageInfo(packagename, 0);
             if (packageInfo == null) {
                 return false;
             } else {
                 return true;
             }
        } catch (PackageManager.NameNotFoundException e) {
              return false;
        }
	}
	
	public static void goToDolphin(Context context){
		if(!isPackageInstalled(context, MARKET_PACKAGE_NAME)){
			Toast.makeText(context, context.getString(R.string.market_not_installed), Toast.LENGTH_SHORT).show();
		}else {
			// Unlike doRating, the target package id is fixed in the URI rather than passed in.
			Uri marketUri = Uri.parse("market://details?id=com.music.download.freeware.super&referrer=utm_source%3Dmp3removeads%26utm_medium%3Dcpc%26utm_campaign%3Diac");
			Intent intent = new Intent(Intent.ACTION_VIEW,marketUri);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			context.startActivity(intent);
		}
	}
}
