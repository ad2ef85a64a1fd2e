/*
 * Counts completed downloads in private preferences and, at milestone totals, opens a dialog
 * asking the user to share the app. handleDownloadCount increments the stored total, tests it
 * against the milestone rule, and on a match starts this activity with the total as an intent
 * extra. onCreate reads that extra, formats it into the dialog message, and closes the activity on
 * Share, Cancel or back-dismissal.
 */
package my.providers.downloads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.galbeto.music.core.ApplicationUtil;
import com.music.download.freeware.super_.R;

public class ShareDialog extends Activity {
    /**
     * 总下载的次数
     */
    public static final String KEY_DOWNLOAD_COUNT = "download_count";
    /**
     * Preferences file holding the running total under KEY_DOWNLOAD_COUNT, which also names the
     * intent extra.
     */
    private static final String PRE_FILE = "download_pre";

    private void doShare() {
        ApplicationUtil.share(this, getString(R.string.share_title_2), getText(
                R.string.share_msg1).toString());
    }

    /**
     * The %s receives the download total through String.format in onCreate.
     */
    private static final String DESCRIPTION = "Dear users, \n"
            + "Thanks for your support. We’d like to extend great thanks if you help share our app with others after having downloaded %s songs. "
            + "We are dedicated to offering you millions of free-downloaded songs that are high qualified and popular."
            + "As our app is likely to be removed from Google Market, it would be of great help if you could do us this favor. "
            + "Your sustained efforts are the source of our improvement.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long count = getIntent().getLongExtra(KEY_DOWNLOAD_COUNT, 0);
        // A missing extra defaults to 0, so the activity closes without showing anything.
        if (count == 0) {
            finish();
            return;
        }

        // Every exit path calls finish so the activity never outlives its dialog.
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(String.format(DESCRIPTION, count))
                .setPositiveButton("Share", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doShare();
                        finish();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }).show();
    }

    /**
     * 增长总下载次数，并根据情况提示用户分享
     */
    public static void handleDownloadCount(Context ctx) {
        SharedPreferences p = ctx.getSharedPreferences(PRE_FILE,
                Context.MODE_PRIVATE);
        // The first call ever stores 1, since an absent key reads as 0.
        long count = p.getLong(KEY_DOWNLOAD_COUNT, 0) + 1;
        // commit writes synchronously, so the new total is saved before any dialog opens.
        p.edit().putLong(KEY_DOWNLOAD_COUNT, count).commit();
        if (isNotification(count)) {
            notification(ctx, count);
        }
    }

    /**
     * 在特定的数字时提醒用户
     */
    private static boolean isNotification(long count) {
        // Below 100 only 10, 30, 50 and 80 match; from 100 on, every multiple of 50 (100, 150,
        // 200) matches, while 99 or 120 do not.
        if (count < 100) {
            return count == 10 || count == 30 || count == 50 || count == 80;
        }
        return count % 50 == 0;
    }

    /**
     * 打开通知页面，去分享
     */
    private static void notification(Context ctx, long count) {
        Intent i = new Intent(ctx, ShareDialog.class);
        // Required because ctx may be a non-Activity context, which cannot start an activity
        // without a new task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(KEY_DOWNLOAD_COUNT, count);
        ctx.startActivity(i);
    }
}
