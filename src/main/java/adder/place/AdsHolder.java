package adder.place;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.adwhirl.AdWhirlLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds one ad layout shared by every screen. Each call moves that same layout into the given
 * container rather than building a new one.
 */
public class AdsHolder {
	public static AdWhirlLayout ads;
	private static Timer timer;

	public static void putAdsHere(ViewGroup newDady) {
		LinearLayout.LayoutParams adWhirlLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		if (null == ads) {
			ads = new AdWhirlLayout((Activity) newDady.getContext(),
					"YOUR_ADWHIRL_SDK_KEY");
		}
		// taking dady away
		LinearLayout oldParent = (LinearLayout) ads.getParent();
		if (oldParent != null) {
			// A view can have only one parent, so the layout is detached from its previous
			// container before it is added to newDady.
			oldParent.removeAllViews();
		}
		((LinearLayout) newDady).addView(ads, adWhirlLayoutParams);

		int interval = 10 * 1000;
		// One timer for the one layout: the one started by the last call stops here.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				verifyAds();
			}
		};		
		// The first check runs immediately, then every 10 seconds (10 * 1000 ms).
		timer.scheduleAtFixedRate(task, 0, interval);
	}
	
	public static void verifyAds(){
		AdWhirlLayout adPlacement = ads;
		// rotate when no ad network is currently active
		if ((null != adPlacement) && (null==adPlacement.activeRation))
			ads.rotateThreadedNow();
	}

	public static void clearStatics() {
		ads = null;
	}
}
