package com.galbeto.music;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.galbeto.music.activities.MainActivity;
import com.music.download.freeware.super_.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

	@Test
	public void homeScreenShowsItsButtons() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dolphin_view).getVisibility());
	}
}
