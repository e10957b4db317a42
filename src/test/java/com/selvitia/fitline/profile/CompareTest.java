/*
 * Exercises BeforeAfterActivity, the compare screen, for one saved profile: storing the rendered
 * picture in the local gallery, submitting it to the portal folder behind a team-partner check and
 * a one-time disclaimer, and sharing it through a chooser. setUp saves Anna with two photos, fixed
 * dates, a comment and a team-partner number. open builds the screen and waits until its action
 * button shows, and choose clicks one entry of the popup that the button opens. Submissions are
 * read back as folders under files/portal.
 */
package com.selvitia.fitline.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.selvitia.fitline.FitLineProfile;
import com.selvitia.fitline.ProductSpec;
import com.selvitia.fitline.R;
import com.selvitia.fitline.Screens;

import de.vmapit.portal.dto.ImageData;
import de.vmapit.portal.dto.component.Gallery;

import io.paperdb.Paper;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class CompareTest {
	/**
	 * Positions of the entries in the action popup.
	 */
	static final int STORE = 0, SUBMIT = 1, SHARE = 2;
	FitLineProfile anna;
	/**
	 * Each submission appears here as a folder holding fields.properties and the image file it
	 * names.
	 */
	File portal;

	@Before
	public void setUp() throws Exception {
		Screens.freshProcess();
		// Launching first means Anna is saved after the app's first start.
		Screens.launch();
		String photo = Uri.fromFile(Screens.picture(60, 80)).toString();
		anna = Screens.profile("Anna", ProductSpec.productIds[1], photo, photo);
		// Dates of 1000 and 2000 ms come back from the stored JSON as 1000.0 and 2000.0, because
		// Gson reads numbers into a Map as Double.
		anna.date_before = new Date(1000);
		anna.date_after = new Date(2000);
		anna.comment = "four weeks";
		anna.teamPartnerNo = "42";
		anna.save();
		portal = new File(RuntimeEnvironment.getApplication().getFilesDir(), "portal");
	}

	/** The compare screen as the photo list opens it, once its local gallery has arrived. */
	ActivityController<BeforeAfterActivity> open(FitLineProfile profile) throws Exception {
		ActivityController<BeforeAfterActivity> controller = Robolectric.buildActivity(BeforeAfterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BeforeAfterActivity.class).putExtra("id", profile.id)).setup();
		// Polls the looper until the button shows, for up to 1500 rounds of 10 ms.
		Screens.await(() -> controller.get().commitFab.getVisibility() == View.VISIBLE);
		return controller;
	}

	static ListView menu(BeforeAfterActivity activity) {
		activity.commitFab.performClick();
		Screens.idle();
		// The shadow application records the latest popup window; its content is the ListView of
		// actions.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static void choose(BeforeAfterActivity activity, int action) {
		// Position and id are both the action index.
		menu(activity).performItemClick(null, action, action);
		Screens.idle();
	}

	@Test
	public void storePutsTheRenderedPictureFirstInTheLocalGallery() throws Exception {
		BeforeAfterActivity compare = open(anna).get();
		// Storing waits for all three images, so the rendered picture contains them.
		Screens.await(() -> compare.before.getDrawable() instanceof BitmapDrawable && compare.after.getDrawable() instanceof BitmapDrawable
				&& compare.brand.getDrawable() instanceof BitmapDrawable);
		choose(compare, STORE);
		assertTrue(compare.isFinishing());
		assertEquals(compare.getString(R.string.twoshot_commit_toast), ShadowToast.getTextOfLatestToast());
		Gallery gallery = Paper.book("gallery").read("fitline_local_gallery");
		ImageData first = gallery.images.get(0);
		assertEquals("four weeks", first.text);
		assertNotNull(first.creationDate);
		// The image data holds the profile as JSON.
		Map<?, ?> json = new Gson().fromJson(new String(first.data), Map.class);
		assertEquals("Anna|" + ProductSpec.productIds[1] + "|42|true|1000.0|2000.0", json.get("name") + "|" + json.get("product")
				+ "|" + json.get("teamPartnerNo") + "|" + json.get("measurements") + "|" + json.get("date_before") + "|" + json.get("date_after"));
		File stored = new File(Uri.parse(first.uri).getPath());
		// The media scanner was given one path; that copy sits in a Pictures folder and matches
		// the stored file byte for byte.
		File shared = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
		assertTrue(stored.length() > 0);
		assertTrue(FileUtils.contentEquals(stored, shared));
		assertEquals("Pictures", shared.getParentFile().getName());

		// A second store puts the new entry at the front, and the earlier image moves to index 1.
		choose(open(anna).get(), STORE);
		gallery = Paper.book("gallery").read("fitline_local_gallery");
		assertEquals(2, gallery.images.size());
		assertEquals(first.uri, gallery.images.get(1).uri);
	}

	@Test
	public void submitNeedsTheTeamPartnerAndTheDisclaimerOnce() throws Exception {
		ActivityController<BeforeAfterActivity> compare = open(anna);
		// Without the team partner's name and email, submit only shows a warning dialog.
		choose(compare.get(), SUBMIT);
		MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals(compare.get().getString(R.string.photo_action_share_warning_title), warning.getTitleView().getText().toString());
		compare.destroy();

		anna.tpName = "Tim";
		anna.tpEMail = "tim@example.org";
		anna.save();
		compare = open(anna);
		choose(compare.get(), SUBMIT);
		MaterialDialog disclaimer = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf((android.webkit.WebView) disclaimer.getCustomView()).getLastLoadedUrl().endsWith("/html/PhotoDisclaimer.html"));
		// Declining the disclaimer sends nothing.
		disclaimer.getActionButton(DialogAction.NEGATIVE).performClick();
		// Submitting again opens another dialog, whose positive button sends the picture.
		choose(compare.get(), SUBMIT);
		// The short wait shows that nothing reached the portal before that dialog is accepted.
		Thread.sleep(200);
		assertFalse(portal.exists());
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		String sent = compare.get().getString(R.string.photo_action_share_toast);
		// Sending finishes off the main thread and ends with this toast.
		Screens.await(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		File[] submissions = portal.listFiles();
		assertEquals(1, submissions.length);
		Properties fields = new Properties();
		fields.load(new java.io.FileReader(new File(submissions[0], "fields.properties")));
		// The contact line joins the partner's name, email and number.
		assertEquals("Anna|four weeks|TP Name: Tim | TP email: tim@example.org | TP ID: 42|" + ProductSpec.productIds[1],
				fields.get("title") + "|" + fields.get("comment") + "|" + fields.get("contact") + "|" + fields.get("category"));
		assertTrue(new File(submissions[0], fields.getProperty("image")).length() > 0);
		// The profile's id is recorded in the sharedImages book.
		assertTrue(Paper.book("sharedImages").contains(anna.id.toString()));
		// After one submission, the submit entry is disabled for this profile.
		assertFalse(((androidx.appcompat.view.menu.MenuItemImpl) menu(compare.get()).getAdapter().getItem(SUBMIT)).isEnabled());
		compare.destroy();

		FitLineProfile ben = Screens.profile("Ben", ProductSpec.productIds[1], anna.imageUri_before, anna.imageUri_after);
		ben.tpName = "Tim";
		ben.tpEMail = "tim@example.org";
		ben.save();
		// Ben's submission arrives without any dialog being clicked, so the accepted disclaimer
		// also holds for other profiles.
		choose(open(ben).get(), SUBMIT);
		Screens.await(() -> portal.listFiles().length == 2);
	}

	@Test
	public void shareOffersTheRenderedPictureToOtherApps() throws Exception {
		BeforeAfterActivity compare = open(anna).get();
		choose(compare, SHARE);
		Intent chooser = shadowOf(compare).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a SEND intent carrying the profile name as text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Anna", send.getStringExtra(Intent.EXTRA_TEXT));
		// This flag gives the receiving app read access to the content URI.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The picture is served by the app's FileProvider, and its last path segment names a
		// non-empty file in the files folder.
		assertEquals("com.selvitia.fitline.fileprovider", image.getAuthority());
		assertTrue(new File(compare.getFilesDir(), image.getLastPathSegment()).length() > 0);
	}
}
