/*
 * Tests ProfileDetailTabActivity, the tabbed profile editor. Its four pages (General, an icon-only
 * comment tab, Before and After) show and save a profile. Camera and gallery photos are scaled
 * down and stored as file URIs, and a granted permission resumes the pending action of the page on
 * screen. Saving assigns rising ids, and findAllDue filters profiles by due date. open builds the
 * editor as the photo list does, page selects a tab and returns its fragment's view, and type
 * fills a text field.
 */
package com.selvitia.fitline.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.selvitia.fitline.FitLineProfile;
import com.selvitia.fitline.ProductSpec;
import com.selvitia.fitline.R;
import com.selvitia.fitline.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditorTest {
	/**
	 * Granted up front in the camera test, so the photo click starts the camera at once instead of
	 * asking.
	 */
	static final String[] PHOTO_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	@Before
	public void setUp() throws Exception {
		Screens.freshProcess();
	}

	/** The editor as the photo list opens it. */
	public static ActivityController<ProfileDetailTabActivity> open(Long id, String product) {
		// The tests pass a null id for a profile that does not exist yet, which gets its id when
		// saved.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileDetailTabActivity.class)
				.putExtra("id", id).putExtra("product", product);
		ActivityController<ProfileDetailTabActivity> controller = Robolectric.buildActivity(ProfileDetailTabActivity.class, intent).setup();
		Screens.idle();
		return controller;
	}

	static View page(ProfileDetailTabActivity activity, int index) {
		// Selecting the page and idling first makes sure its fragment has a view before
		// instantiateItem hands that fragment back.
		activity.mViewPager.setCurrentItem(index);
		Screens.idle();
		return ((androidx.fragment.app.Fragment) activity.mViewPager.getAdapter().instantiateItem(activity.mViewPager, index)).getView();
	}

	static void type(View page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	@Test
	public void pagesShowTheProfileAndSaveReplacesIt() {
		FitLineProfile stored = Screens.profile("Dora", ProductSpec.productIds[1], null, null);
		stored.county = "France";
		stored.save();
		ActivityController<ProfileDetailTabActivity> controller = open(stored.id, stored.product);
		// The date dialog is left open while the activity is recreated; the assertions after it
		// read the rebuilt editor.
		page(controller.get(), 2).findViewById(R.id.changeDate).performClick();
		controller.recreate();
		ProfileDetailTabActivity activity = controller.get();
		TabLayout tabs = activity.findViewById(R.id.tabs);
		// Tab 1 has empty text and shows only an icon.
		assertEquals("General|" + "|Before|After", tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText()
				+ "|" + tabs.getTabAt(2).getText() + "|" + tabs.getTabAt(3).getText());
		assertNotNull(tabs.getTabAt(1).getIcon());

		View general = page(activity, 0);
		assertEquals("Dora", ((EditText) general.findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, general.findViewById(R.id.height).getVisibility());
		Spinner countries = general.findViewById(R.id.countryPicker);
		// The stored country is preselected.
		assertEquals("France", countries.getSelectedItem());
		// Each name sorts strictly after the one before, so the list is in ascending String order
		// with no duplicates.
		for (int i = 1; i < countries.getCount(); i++)
			assertTrue(countries.getItemAtPosition(i - 1).toString().compareTo(countries.getItemAtPosition(i).toString()) < 0);
		assertEquals(stored.product, ((TextView) general.findViewById(R.id.productName)).getText().toString());
		type(general, R.id.name, "Dora B");
		type(general, R.id.height, "170");
		View comment = page(activity, 1);
		type(comment, R.id.tp_name, "Tim");
		type(comment, R.id.tp_email, "tim@example.org");
		type(comment, R.id.comment, "week one");

		View before = page(activity, 2);
		assertEquals(View.VISIBLE, before.findViewById(R.id.weight).getVisibility());
		type(before, R.id.weight, "70");
		Screens.pickDate(before, 2026, Calendar.MARCH, 15);
		page(activity, 3);

		activity.findViewById(R.id.fab).performClick();
		assertTrue(activity.isFinishing());
		// Saving an existing id replaces that profile instead of adding one.
		assertEquals(1, FitLineProfile.findAll().size());
		FitLineProfile saved = FitLineProfile.findById(stored.id);
		assertEquals("Dora B|170|France|Tim|tim@example.org|week one|70",
				saved.name + "|" + saved.height + "|" + saved.county + "|" + saved.tpName + "|" + saved.tpEMail
						+ "|" + saved.comment + "|" + saved.weight_before);
		Calendar date = new GregorianCalendar();
		date.setTime(saved.date_before);
		// Year and day of year are packed into one number: 15 March 2026 is day 31 + 28 + 15 = 74,
		// since 2026 is no leap year.
		assertEquals(2026 * 1000 + 74, date.get(Calendar.YEAR) * 1000 + date.get(Calendar.DAY_OF_YEAR));
		// The due date is the before date plus 30 days, at the same time of day.
		date.add(Calendar.DAY_OF_YEAR, 30);
		assertEquals(date.getTime(), saved.date_due);
		// No After photo was given, and date_after stays unset.
		assertNull(saved.date_after);
	}

	@Test
	public void cameraAndGalleryPhotosAreShrunkShownAndSaved() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
		ActivityController<ProfileDetailTabActivity> controller = open(null, ProductSpec.productIds[2]);
		ProfileDetailTabActivity activity = controller.get();
		View general = page(activity, 0);
		assertEquals(View.INVISIBLE, general.findViewById(R.id.height).getVisibility());
		// A new profile preselects the country of the default locale.
		assertEquals(Locale.getDefault().getDisplayCountry(), ((Spinner) general.findViewById(R.id.countryPicker)).getSelectedItem());
		View before = page(activity, 2);
		// For productIds[2], height stays in the layout as INVISIBLE while weight is GONE;
		// productIds[1] showed both.
		assertEquals(View.GONE, before.findViewById(R.id.weight).getVisibility());
		before.findViewById(R.id.changeImage).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File shot = activity.beforeDataFragment.getLastImageFile();
		// The camera writes through the FileProvider's pictures path into the file that the Before
		// page keeps as its last image file.
		assertEquals("content://com.selvitia.fitline.fileprovider/pictures/" + shot.getName(),
				camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
		// A 2000x1500 JPEG is moved to where the capture must land.
		assertTrue(Screens.picture(2000, 1500).renameTo(shot));
		// Pausing and stopping first delivers the result while the editor is in the background, as
		// when another app covers it.
		controller.pause().stop();
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		controller.restart().resume();
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Only the bounds are read, without decoding pixels; the same options are reused below
		// with this flag still set.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(shot.getPath(), size);
		// 2000x1500 comes back at half size, 1000x750, keeping its 4:3 shape.
		assertEquals("1000x750", size.outWidth + "x" + size.outHeight);
		Screens.await(() -> activity.beforeDataFragment.photoView.getDrawable() instanceof BitmapDrawable);

		page(activity, 3).findViewById(R.id.fromGallery).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(Screens.picture(1200, 1800))));
		File picked = activity.afterDataFragment.getLastImageFile();
		BitmapFactory.decodeFile(picked.getPath(), size);
		// 1200x1800 shrinks by 800/1800: 1200 × 4/9 is 533.3, stored 533 wide.
		assertEquals("533x800", size.outWidth + "x" + size.outHeight);

		activity.findViewById(R.id.fab).performClick();
		FitLineProfile saved = FitLineProfile.findAll().get(0);
		// The first profile in a fresh store gets id 1.
		assertEquals(Long.valueOf(1), saved.id);
		// Both photos are saved as file URIs of the scaled files.
		assertEquals(Uri.fromFile(shot).toString(), saved.imageUri_before);
		assertEquals(Uri.fromFile(picked).toString(), saved.imageUri_after);
		// With an After photo chosen, date_after is set, unlike in the first test.
		assertNotNull(saved.date_after);
	}

	@Test
	public void grantedPermissionResumesTheActionOfThePageOnScreen() {
		// No permission is granted here, so the gallery click on the Before page only requests
		// one.
		ProfileDetailTabActivity activity = open(null, "Other").get();
		page(activity, 2).findViewById(R.id.fromGallery).performClick();
		// No image file exists before the grant.
		assertNull(activity.beforeDataFragment.getLastImageFile());
		Screens.grantLastRequest(activity);
		// The grant resumes the gallery pick of the Before page and creates its profile_before
		// file, while the After page keeps none.
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		assertTrue(activity.beforeDataFragment.getLastImageFile().getName().startsWith("profile_before"));
		assertNull(activity.afterDataFragment.getLastImageFile());
	}

	@Test
	public void saveDrawsRisingIdsAndFindAllDueKeepsOnlyFutureOnes() {
		FitLineProfile first = Screens.profile("A", ProductSpec.productIds[1], null, null);
		FitLineProfile second = Screens.profile("B", ProductSpec.productIds[1], null, null);
		// Ids are handed out in save order, starting at 1.
		assertEquals("1|2", first.id + "|" + second.id);
		first.date_due = new Date(System.currentTimeMillis() + 60000);
		second.date_due = new Date(System.currentTimeMillis() - 60000);
		// save returns the id, and saving again keeps the same id.
		assertEquals(first.id, first.save());
		second.save();
		assertEquals(2, FitLineProfile.findAll().size());
		// Only the profile due in the future counts as due.
		assertEquals(1, FitLineProfile.findAllDue().size());
		assertEquals(first.id, FitLineProfile.findAllDue().get(0).id);
	}
}
