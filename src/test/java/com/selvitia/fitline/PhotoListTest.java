/*
 * Checks the photo list that SplashActivity shows: the row contents and order, which taps open the
 * editor or the compare screen, the search filter, swipe-to-delete with undo, and the product
 * chooser behind the plus button. startWithTwo saves two profiles between two launches and keeps
 * them in anna and ben for the id checks. Rows are read as the list view's child views, so the
 * main looper is idled before rows are read after the adapter changes.
 */
package com.selvitia.fitline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selvitia.fitline.profile.BeforeAfterActivity;
import com.selvitia.fitline.profile.ProfileDetailTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhotoListTest {
	/**
	 * Set by startWithTwo; the id extras of the started intents are compared with these.
	 */
	FitLineProfile anna;
	FitLineProfile ben;

	/** After the first start, Anna has both photos and an alias product, Ben neither. */
	ActivityController<SplashActivity> startWithTwo() throws Exception {
		// A first launch runs before saving, so the two profiles are stored after the app's first
		// start, and the second launch lists them.
		Screens.launch();
		String photo = Uri.fromFile(Screens.picture(60, 80)).toString();
		// Anna's product is an alias name: her row shows it as productIds[0] with the fitline_skin
		// brand icon.
		anna = Screens.profile("Anna", "Ultimate Young", photo, photo);
		ben = Screens.profile("Ben", ProductSpec.productIds[2], null, null);
		return Screens.launch();
	}

	static View row(SplashActivity activity, int position) {
		// Only rows laid out as children of the list view can be read, so the position counts from
		// the first row on screen.
		return Screens.photoList(activity).listView.getChildAt(position);
	}

	static String name(View row) {
		return ((TextView) row.findViewById(R.id.row_name)).getText().toString();
	}

	@Before
	public void setUp() throws Exception {
		Screens.freshProcess();
	}

	@Test
	public void rowsShowProfilesInOrderAndOpenEditorOrCompare() throws Exception {
		SplashActivity activity = startWithTwo().get();
		assertEquals(View.GONE, Screens.photoList(activity).webView.getVisibility());
		View first = row(activity, 0), second = row(activity, 1);
		// Ben, saved last, comes first, so the rows run from the latest saved profile down.
		assertEquals("Ben", name(first));
		assertEquals(ProductSpec.productIds[2], ((TextView) first.findViewById(R.id.country)).getText().toString());
		assertEquals("Anna", name(second));
		assertEquals(ProductSpec.productIds[0], ((TextView) second.findViewById(R.id.country)).getText().toString());
		assertEquals(R.drawable.fitline_skin,
				shadowOf(((ImageView) second.findViewById(R.id.iconBrand)).getDrawable()).getCreatedFromResId());
		ImageView before = second.findViewById(R.id.thumb_before), after = second.findViewById(R.id.thumb_after);
		// Thumbnails load off the main thread, so the test waits until both hold bitmaps.
		Screens.await(() -> before.getDrawable() instanceof BitmapDrawable && after.getDrawable() instanceof BitmapDrawable);
		// The compare button is hidden but keeps its space for Ben, who has no photos, and shows
		// for Anna, who has both.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.navTwoshot).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.navTwoshot).getVisibility());

		first.findViewById(R.id.thumb_before_after).performClick();
		// Without photos, the thumbnail tap starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		first.findViewById(R.id.card_body).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProfileDetailTabActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(ben.id, detail.getSerializableExtra("id"));
		assertEquals(ProductSpec.productIds[2], detail.getStringExtra("product"));
		second.findViewById(R.id.thumb_before_after).performClick();
		second.findViewById(R.id.navTwoshot).performClick();
		// Anna's thumbnail and her compare button each started the compare screen; each pass takes
		// the next of those two intents in order.
		for (int i = 0; i < 2; i++) {
			Intent compare = shadowOf(activity).getNextStartedActivity();
			assertEquals(BeforeAfterActivity.class.getName(), compare.getComponent().getClassName());
			assertEquals(anna.id, compare.getSerializableExtra("id"));
		}
		// Binding row 0, Ben without photos, into Anna's view as the convertView must drop her
		// bitmaps, so a recycled row never shows another profile's photos.
		Screens.photoList(activity).listView.getAdapter().getView(0, second, Screens.photoList(activity).listView);
		assertFalse(before.getDrawable() instanceof BitmapDrawable || after.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void searchFiltersByNameIgnoringCaseAndKeepsTheText() throws Exception {
		ActivityController<SplashActivity> controller = startWithTwo();
		PMPhotoList list = Screens.photoList(controller.get());
		SearchView search = (SearchView) shadowOf(controller.get()).getOptionsMenu().findItem(R.id.pm_menu_search).getActionView();
		// "nN" matches Anna but not Ben only when case is ignored; submitting applies the filter
		// at once.
		search.setQuery("nN", true);
		assertEquals(1, list.listView.getAdapter().getCount());
		Screens.idle();
		assertEquals("Anna", name(row(controller.get(), 0)));
		// An empty query brings both rows back, even without submitting.
		search.setQuery("", false);
		assertEquals(2, list.listView.getAdapter().getCount());
		search.setQuery("BEN", true);
		// After pause and resume the BEN filter still holds, so the query outlives the lifecycle
		// change.
		controller.pause().resume();
		Screens.idle();
		assertEquals(1, list.listView.getAdapter().getCount());
		assertEquals("Ben", name(row(controller.get(), 0)));
	}

	@Test
	public void swipeShowsUndoThenDeletesAndShowsIntroWhenEmpty() throws Exception {
		Screens.launch();
		FitLineProfile only = Screens.profile("Clara", ProductSpec.productIds[1], null, null);
		SplashActivity activity = Screens.launch().get();
		PMPhotoList list = Screens.photoList(activity);
		// Dismissing the only row puts an undo row in its place.
		list.listView.dismiss(0);
		// Three seconds of looper time pass, and the undo button is still offered afterwards.
		Screens.idleFor(Duration.ofSeconds(3));
		row(activity, 0).findViewById(R.id.undo_row_undobutton).performClick();
		Screens.idleFor(Duration.ofSeconds(3));
		assertTrue(row(activity, 0).findViewById(R.id.row_name).isShown());
		// Undo keeps the stored profile.
		assertNotNull(FitLineProfile.findById(only.id));
		list.listView.dismiss(0);
		Screens.idleFor(Duration.ofSeconds(3));
		// Two dismisses in a row, each followed by three seconds, leave an empty adapter and
		// delete the stored profile.
		list.listView.dismiss(0);
		Screens.idleFor(Duration.ofSeconds(3));
		assertEquals(0, list.listView.getAdapter().getCount());
		assertNull(FitLineProfile.findById(only.id));
		// With no rows left, the web view shows the intro page again.
		assertEquals(View.VISIBLE, list.webView.getVisibility());
		assertTrue(shadowOf(list.webView).getLastLoadedUrl().endsWith("/html/Experience_Intro.html"));
	}

	@Test
	public void plusButtonChoosesProductForNewProfile() {
		SplashActivity activity = Screens.launch().get();
		activity.findViewById(R.id.fabNew).performClick();
		MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals(java.util.Arrays.asList(ProductSpec.productIds), chooser.getItems());
		// Index 2 selects productIds[2], which the editor intent must carry.
		chooser.setSelectedIndex(2);
		chooser.getActionButton(DialogAction.POSITIVE).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProfileDetailTabActivity.class.getName(), detail.getComponent().getClassName());
		// No id is passed, as for a profile that has not been saved.
		assertNull(detail.getSerializableExtra("id"));
		assertEquals(ProductSpec.productIds[2], detail.getStringExtra("product"));
	}
}
