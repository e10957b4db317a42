/*
 * Checks the first start from the launcher: the application class, and the photo list with its
 * action bar, search item, plus button and intro page. It also checks that a profile saved after
 * that first start is still there after the next launch.
 */
package com.selvitia.fitline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import de.vmapit.gba.GbaApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		Screens.freshProcess();
	}

	@Test
	public void launcherOpensPhotoListWithIntroPageAndWipesOnlyOnFirstStart() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof GbaApplication);
		SplashActivity activity = Screens.launch().get();
		PMPhotoList list = Screens.photoList(activity);
		assertNotNull(list);
		assertNotNull(activity.getSupportActionBar());
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.pm_menu_search));
		assertTrue(activity.findViewById(R.id.fabNew).isShown());
		assertEquals(View.VISIBLE, list.webView.getVisibility());
		// The intro page is loaded from the app's assets.
		assertEquals("file:///android_asset/html/Experience_Intro.html", shadowOf(list.webView).getLastLoadedUrl());

		FitLineProfile profile = new FitLineProfile();
		profile.product = ProductSpec.productIds[1];
		profile.save();
		// The second launch must keep the profile saved after the first one.
		Screens.launch();
		assertNotNull(FitLineProfile.findById(profile.id));
	}
}
