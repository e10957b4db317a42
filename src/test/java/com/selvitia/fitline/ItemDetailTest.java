/*
 * Runs PMPhotoListItemDetailActivity through one long scenario for a profile with no stored id:
 * the screen is built from the entity extra, keeps its fields across a recreate, takes a gallery
 * photo, asks for the camera permission before capturing, navigates up, and finally saves.
 * UpShadow replaces Activity.navigateUpTo for every activity here, so the up button leaves a
 * started intent and a finishing flag that the test can read. All steps share one activity
 * instance. Each later assertion relies on the intents that earlier steps already took from the
 * shadow's queue.
 */
package com.selvitia.fitline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import de.vmapit.gba.GbaApplication;
import de.vmapit.gba.utils.CameraHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ItemDetailTest.UpShadow.class)
public class ItemDetailTest {
	/** Does what the system does for Activity.navigateUpTo, which Robolectric leaves out. */
	@Implements(Activity.class)
	public static class UpShadow extends ShadowActivity {
		/**
		 * Filled by Robolectric with the activity this shadow belongs to.
		 */
		@RealObject Activity activity;

		@Implementation
		protected boolean navigateUpTo(Intent upIntent) {
			// Starting the up intent and then finishing lets the test read both the started
			// SplashActivity intent and isFinishing; returning true reports that the navigation
			// happened.
			activity.startActivity(upIntent);
			activity.finish();
			return true;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Clears Paper's and FileProvider's static maps so this test's store and files start
		// empty.
		Screens.freshProcess();
	}

	@Test
	public void editsBeforeDataAndPhotoAndAsksForTheCamera() throws Exception {
		FitLineProfile entity = new FitLineProfile();
		entity.name = "Eva";
		entity.height = "165";
		entity.weight_before = "60";
		entity.date_before = new Date();
		GbaApplication app = (GbaApplication) RuntimeEnvironment.getApplication();
		// A null id together with the entity extra opens the screen prefilled from an entity that
		// has never been saved.
		ActivityController<PMPhotoListItemDetailActivity> controller = Robolectric.buildActivity(PMPhotoListItemDetailActivity.class,
				new Intent(app, PMPhotoListItemDetailActivity.class).putExtra("id", (Long) null).putExtra("entity", entity)).setup();
		// The date button is clicked before the recreate; the assertions after it check that the
		// rebuilt screen still shows Eva, 165 and 60.
		controller.get().findViewById(R.id.changeDate).performClick();
		PMPhotoListItemDetailActivity activity = controller.recreate().get();
		EditText name = activity.findViewById(R.id.name);
		assertEquals("Eva|165|60", name.getText() + "|" + ((EditText) activity.findViewById(R.id.height)).getText()
				+ "|" + ((EditText) activity.findViewById(R.id.weight)).getText());
		// The cast throws ClassCastException unless the toolbar background is a plain
		// ColorDrawable.
		assertEquals(app.getAppColor(), ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());

		Screens.pickDate(activity.findViewById(android.R.id.content), 2025, Calendar.JULY, 4);

		ImageView image = activity.findViewById(R.id.image);
		image.performClick();
		// Reading the next started activity removes it from the shadow's queue, so the read after
		// the camera result sees only what that result started.
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Uri picked = Uri.fromFile(Screens.picture(40, 40));
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The bitmap is loaded off the main thread; await keeps running the main looper for up to
		// 1500 rounds of 10 ms.
		Screens.await(() -> image.getDrawable() instanceof BitmapDrawable);

		activity.findViewById(R.id.changeImage).performClick();
		// With no camera permission granted yet, the click records a permission request under the
		// activity's own code instead of starting the camera.
		assertEquals(PMPhotoListItemDetailActivity.CAMERA_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);
		Screens.grantLastRequest(activity);
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(CameraHelper.REQUEST_CODE_CAMERA, camera.requestCode);
		// The capture must write into the file CameraHelper created last, so the output URI ends
		// with that file's name.
		assertTrue(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().endsWith(CameraHelper.INSTANCE.lastfile.getName()));
		// The camera result carries no data intent; the next assertion expects the screen to start
		// a GET_CONTENT pick after it.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		ArrayList<View> up = new ArrayList<>();
		// The up button is found through the toolbar's navigation content description.
		toolbar.findViewsWithText(up, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		up.get(0).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Clearing the flag set by the up navigation makes the later isFinishing check prove that
		// the commit itself finishes the screen.
		shadowOf(activity).resetIsFinishing();

		name.setText("Eva M");
		((EditText) activity.findViewById(R.id.waist)).setText("80");
		activity.findViewById(R.id.commit_button).performClick();
		assertTrue(activity.isFinishing());
		// In a fresh store the first saved profile gets id 1.
		FitLineProfile saved = FitLineProfile.findById(1L);
		assertEquals("Eva M|165|60|80|" + picked, saved.name + "|" + saved.height + "|" + saved.weight_before
				+ "|" + saved.waist_before + "|" + saved.imageUri_before);
		// The stored date must equal the one chosen with pickDate and held by the screen's entity.
		assertEquals(activity.mEntity.date_before, saved.date_before);
	}
}
