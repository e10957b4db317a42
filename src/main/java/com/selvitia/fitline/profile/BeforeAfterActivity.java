/*
 * Shows a profile's before and after photos side by side, with the product's brand logo, and
 * offers three actions from a popup on a floating button. The actions are: commit the composed
 * image to the local gallery, upload it with team-partner contact details, or share it through the
 * system chooser. onCreate registers on the event bus and asks for the first Gallery component
 * whose ref contains "local". The commit button becomes visible only when that Gallery arrives
 * through onEventMainThread. Every action first renders the rootframe layout into a JPEG in the
 * app's private files directory. A successful upload is recorded in the "sharedImages" book under
 * the profile id, which disables the upload item in later popups.
 */
package com.selvitia.fitline.profile;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.GsonBuilder;
import com.selvitia.fitline.FitLineProfile;
import com.selvitia.fitline.ProductSpec;
import com.selvitia.fitline.R;

import de.vmapit.gba.GbaApplication;
import de.vmapit.gba.component.RecommendationFragment;
import de.vmapit.gba.component.TwoShotImageProvider;
import de.vmapit.gba.event.LoadComponentEvent;
import de.vmapit.gba.event.UploadImageEvent;
import de.vmapit.gba.event.UploadImageResult;
import de.vmapit.gba.utils.CameraHelper;
import de.vmapit.gba.utils.MediaScanEvent;
import de.vmapit.gba.utils.StringUtils;
import de.vmapit.portal.dto.ImageData;
import de.vmapit.portal.dto.ProjectSpecification;
import de.vmapit.portal.dto.component.ComponentReference;
import de.vmapit.portal.dto.component.ComponentType;
import de.vmapit.portal.dto.component.Gallery;

import io.paperdb.Paper;

import java.io.File;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class BeforeAfterActivity extends AppCompatActivity {
	GbaApplication application;
	TwoShotImageProvider twoShotImageProvider;
	ImageView before;
	ImageView after;
	FitLineProfile entity;
	ViewGroup twoshotLayout;
	ImageView brand;
	/**
	 * Stays null until the Gallery event arrives; doCommit refuses to run while it is null.
	 */
	Gallery localGallery;
	FloatingActionButton commitFab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_before_after);

		application = (GbaApplication) getApplicationContext();
		application.getEventBus().register(this);

		// Read with a null default, yet the loop below dereferences it, so a stored project
		// specification is required here.
		ProjectSpecification projectSpecification =
				Paper.book("global").read(ProjectSpecification.class.getSimpleName(), null);

		// Only the first Gallery reference containing "local" (case ignored) is requested; the
		// break skips any later matches.
		for (ComponentReference compRef : projectSpecification.getComponents()) {
			if (compRef.getType().equals(ComponentType.Gallery) &&
					StringUtils.containsIgnoreCase(compRef.getRef(), "local")) {
				application.getEventBus().post(new LoadComponentEvent(Gallery.class,compRef.getRef()));
				break;
			}
		}

		// The caller must put the profile id into the intent as a serializable Long.
		Long id = (Long) getIntent().getSerializableExtra("id");
		entity = FitLineProfile.findById(id);

		before = (ImageView) findViewById(R.id.twoshot_before);
		before.setVisibility(View.VISIBLE);
		after = (ImageView) findViewById(R.id.twoshot_after);
		after.setVisibility(View.VISIBLE);
		twoshotLayout = (ViewGroup) findViewById(R.id.rootframe);

		// Both images load from the URI strings stored on the entity by the before and after
		// fragments.
		Glide.with(this)
				.load(Uri.parse(entity.imageUri_before))
				.into(before);

		Glide.with(this)
				.load(Uri.parse(entity.imageUri_after))
				.into(after);

		brand = (ImageView) findViewById(R.id.brandLogo);
		// The logo is loaded only when the product name is a ProductSpec key; otherwise the brand
		// view keeps its layout default.
		ProductSpec productSpecById = ProductSpec.getProductSpecById(entity.product);
		if (productSpecById != null) {
			Glide.with(this)
					.load(productSpecById.brandLogo)
					.into(brand);
		}

		commitFab = (FloatingActionButton) findViewById(R.id.twoshot_commit);
		commitFab.setBackgroundTintList(ColorStateList.valueOf(application.getAppColor()));
		commitFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup();
			}
		});
	}

	/**
	 * Delivered on the main thread, so the button can be shown directly. Storing the gallery is
	 * what later lets doCommit proceed.
	 */
	public void onEventMainThread(Gallery event) {
		localGallery = event;
		commitFab.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so this activity stops receiving Gallery and
		// upload results once destroyed.
		application.getEventBus().unregister(this);

	}

	private void showPopup() {
		MenuBuilder builder = new MenuBuilder(this);
		builder.setCallback(new MenuBuilder.Callback() {
			@Override
			public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
				// Menu ids map to commit (actionMove), upload (actionShare) and system share
				// (actionShareGlobal). Any other item is reported as unhandled.
				if (item.getItemId() == R.id.actionMove) {
					doCommit();
					return true;
				} else if (item.getItemId() == R.id.actionShare) {
					shareWithPM();
					return true;
				} else if (item.getItemId() == R.id.actionShareGlobal) {
					shareSocial();
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void onMenuModeChange(MenuBuilder menu) {
			}
		});
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.image_actions, builder);

		MenuItem shareItem = builder.findItem(R.id.actionShare);
		shareItem.setEnabled(true);
		// The upload item is enabled by default and turned off when this profile id already has an
		// entry written by onEventMainThread(UploadImageResult).
		if (Paper.book("sharedImages").contains(entity.getId().toString()))
			shareItem.setEnabled(false);

		MenuPopupHelper contextMenu = new MenuPopupHelper(this, builder, commitFab);
		contextMenu.setForceShowIcon(true);
		contextMenu.show();
	}

	private void shareWithPM() {
		// Uploading needs both a team-partner email and name. Without them an info dialog is shown
		// and nothing is uploaded.
		boolean contactInfoComplete = StringUtils.isNotBlank(entity.tpEMail) && StringUtils.isNotBlank(entity.tpName);
		if (!contactInfoComplete) {
			new MaterialDialog.Builder(this)
					.title(R.string.photo_action_share_warning_title)
					.iconRes(R.drawable.ic_info_outline_black_24dp)
					.content(R.string.photo_action_share_warning)
					.positiveText(R.string.default_ok)
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onAny(MaterialDialog dialog) {
							dialog.dismiss();
						}
					})
					.show();
			return;
		}

		// The acceptance flag lives in Paper's default book and defaults to false. Accepting
		// stores true and uploads from onPositive; declining only closes the dialog.
		boolean disclaimerAccepted = Paper.get("_disclaimer", false);
		if (!disclaimerAccepted) {
			final View dialogView = LayoutInflater.from(this).inflate(R.layout.disclaimer_dialog, null);
			final WebView webView = (WebView) dialogView.findViewById(R.id.disclaimer_webview);
			// The dialog body is an HTML page loaded from the application's CDN root into a
			// WebView.
			webView.loadUrl(application.getAppCDNRootUrl() + "/html/PhotoDisclaimer.html");
			new MaterialDialog.Builder(this)
					.title(R.string.disclaimer_title)
					.customView(dialogView, false)
					.positiveText(R.string.disclaimer_accept)
					.negativeText(R.string.disclaimer_decline)
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onNegative(MaterialDialog dialog) {
							dialog.dismiss();
						}

						@Override
						public void onPositive(MaterialDialog dialog) {
							Paper.put("_disclaimer", true);
							doUpload();
						}
					})
					.show();
		}

		// Checks the value read before the dialog, so when the dialog was shown the upload happens
		// only from its positive button and not here as well.
		if (disclaimerAccepted) {
			doUpload();
		}
	}

	private void shareSocial() {
		try {
			File localFileFromCurrentView = createLocalFileFromCurrentView();
			// The profile name travels as text next to the JPEG. The read grant lets the chosen
			// app open the FileProvider URI.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("image/jpg");
			sendIntent.putExtra(Intent.EXTRA_TEXT, entity.name);
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if (localFileFromCurrentView != null) {
				Uri uri = FileProvider.getUriForFile(this,
						application.getPackageName() + ".fileprovider",
						localFileFromCurrentView);
				sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			}
			startActivity(Intent.createChooser(sendIntent, getString(R.string.aos_share_chooser_label)));
		} catch (Exception e) {
			// Failures are only logged, under the RecommendationFragment tag, and the user sees no
			// message.
			Log.e(RecommendationFragment.class.getSimpleName(), "share image problem", e);
		}
	}

	private void doUpload() {
		try {
			// The upload is only posted to the event bus; its outcome comes back as an
			// UploadImageResult.
			File localFile = createLocalFileFromCurrentView();
			UploadImageEvent uploadImageEvent = new UploadImageEvent(localFile);
			uploadImageEvent.setComment(entity.comment);
			uploadImageEvent.setTitle(entity.name);
			// Contact details are packed into one string of the form "TP Name: x | TP email: y |
			// TP ID: z", and the product name is used as the category.
			String contact = "TP Name: " + entity.tpName + " | TP email: " + entity.tpEMail + " | TP ID: " + entity.teamPartnerNo;
			uploadImageEvent.setContact(contact);
			uploadImageEvent.setRecipientIndex(null);
			uploadImageEvent.setCategory(entity.product);
			application.getEventBus().post(uploadImageEvent);
		} catch (Exception e) {
			// Any failure while rendering or posting is shown as a toast with the exception
			// message.
			application.showToast(this, e.getMessage(), Gravity.CENTER);
		}
	}

	private File createLocalFileFromCurrentView() throws Exception{
		// The drawing cache captures the layout exactly as currently drawn, including the brand
		// logo.
		twoshotLayout.buildDrawingCache();
		Bitmap bitmap = twoshotLayout.getDrawingCache();
		// The current millisecond timestamp makes each render a new file name of the form
		// img_<millis>.jpg.
		String fileName =  "img_" + System.currentTimeMillis() + ".jpg";
		// The stream is closed before the method returns. The returned File points at the same
		// name inside getFilesDir(), where openFileOutput writes.
		try (OutputStream out = application.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return new File(application.getFilesDir(), fileName);
	}

	public void onEventMainThread(UploadImageResult event) {
		// Any upload result stores the current time under this profile id, which is what disables
		// the upload menu item afterwards.
		Paper.book("sharedImages").write(entity.getId().toString(), new Date());
		application.showToast(this, getString(R.string.photo_action_share_toast), Gravity.CENTER);
	}

	/**
	 * Flattens the profile into a map and turns it into Gson JSON bytes using the platform default
	 * charset. The "country" key takes entity.county. Both dates become epoch milliseconds, so
	 * both must be set. entity.product must be a ProductSpec key to supply "measurements";
	 * otherwise the exception reaches doCommit's catch and shows as a toast.
	 */
	private byte[] createJsonFromEntity() {
		Map<String, Object> data = new HashMap<>();
		data.put("name", entity.name);
		data.put("country", entity.county);
		data.put("height", entity.height);
		data.put("waist_before", entity.waist_before);
		data.put("waist_after", entity.waist_after);
		data.put("weight_before", entity.weight_before);
		data.put("weight_after", entity.weight_after);
		data.put("date_before", entity.date_before.getTime());
		data.put("date_after", entity.date_after.getTime());
		data.put("comment", entity.comment);
		data.put("teamPartnerNo", entity.teamPartnerNo);
		data.put("product", entity.product);
		data.put("measurements", ProductSpec.getProductSpecById(entity.product).measurements);

		return new GsonBuilder().create().toJson(data).getBytes();
	}

	private void doCommit() {
		try {
			// Committing before the gallery event arrives fails with a toast carrying this
			// message, and the activity stays open.
			if (localGallery == null) throw new RuntimeException("lokale Galerie nicht gefunden!");
			File localFile = createLocalFileFromCurrentView();
			// The new image entry points at the private JPEG, and its second argument is the
			// current time as a locale-formatted string. The profile JSON is attached as its data.
			ImageData imageData = new ImageData(Uri.fromFile(localFile).toString(), new Date().toLocaleString());
			imageData.setText(entity.comment);
			imageData.setCreationDate(new Date());
			imageData.setData(createJsonFromEntity());
			// Inserting at index 0 puts the newest commit first. The whole gallery object is then
			// saved to the "gallery" book under its id.
			localGallery.images.add(0, imageData);
			Paper.book("gallery").write(localGallery.getId(), localGallery);

			File targetFile = CameraHelper.createImageFile(String.valueOf(System.currentTimeMillis()));
			// A copy goes to a new camera image file, and the MediaScanEvent lets the media
			// scanner pick it up. The private file still backs the gallery entry.
			FileUtils.copyFile(localFile, targetFile);

			application.getEventBus().post(new MediaScanEvent(targetFile));

			application.showToast(this, getString(R.string.twoshot_commit_toast), Gravity.CENTER);
			// The activity closes only after every step succeeds; any exception leaves it open
			// with the message shown.
			finish();
		} catch (Exception e) {
			application.showToast(this, e.getMessage(), Gravity.CENTER);
		}
	}
}
