/*
 * Stand-in for the AdWhirl ad SDK's AdWhirlLayout, which no package registry serves. It is an
 * empty layout that shows no ad: it asks no ad network, so activeRation stays null and
 * rotateThreadedNow does nothing. Only the members that the app calls are here.
 */
package com.adwhirl;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdWhirlLayout extends FrameLayout {

	/** The ad network now showing an ad; none ever is. */
	public Object activeRation;

	public AdWhirlLayout(Activity context, String keyAdWhirl) {
		super(context);
	}

	/** Would ask the next ad network for an ad; there is none to ask. */
	public void rotateThreadedNow() {
	}
}
