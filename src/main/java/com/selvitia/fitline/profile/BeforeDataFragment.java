/*
 * Edits the "before" half of a profile through the inherited weight, waist, date and photo
 * controls. Unlike the after page, it keeps the timer controls and listens on the event bus for
 * remaining-time messages posted by the photo timer. save() copies non-blank input and an existing
 * photo back to the entity. When a date is stored, it also recomputes the due date from
 * remindInDays. takePhoto and fromGallery first point lastImageFile at a fresh "profile_before"
 * file that save() later records.
 */
package com.selvitia.fitline.profile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.FileProvider;

import com.selvitia.fitline.PMPhotoList;

import de.vmapit.gba.utils.CameraHelper;
import de.vmapit.gba.utils.StringUtils;

import java.util.Calendar;
import java.util.List;

public class BeforeDataFragment extends DateAwareFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		weightView.setText(entity.weight_before);
		waistView.setText(entity.waist_before);
		setDate(entity.date_before);

		// onViewCreated can run more than once for the same fragment instance, and this guard
		// avoids a second registration. onDestroy unregisters once.
		if (!application.getEventBus().isRegistered(this))
			application.getEventBus().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		application.getEventBus().unregister(this);
	}

	@Override
	public void save() {
		boolean modified = false;
		// Each view is null-checked on its own, so a missing view skips only its field instead of
		// the whole save.
		if (weightView != null && StringUtils.isNotBlank(weightView.getText().toString())) {
			entity.weight_before = weightView.getText().toString();
			modified = true;
		}
		if (waistView != null && StringUtils.isNotBlank(waistView.getText().toString())) {
			entity.waist_before = waistView.getText().toString();
			modified = true;
		}
		// The photo counts only if the reserved file exists on disk.
		if (lastImageFile != null && lastImageFile.exists()) {
			entity.imageUri_before = Uri.fromFile(lastImageFile).toString();
			modified = true;
		}
		// Date and due date change only together with some other modification.
		if (date != null && modified) {
			entity.date_before = date;
			// compute dueDate
			Calendar cal = Calendar.getInstance();
			cal.setTime(entity.date_before);
			// The due date is date_before plus remindInDays days, and Calendar rolls over year
			// ends. For example, day 350 of a year plus 30 days lands on day 15 of the next year.
			cal.add(Calendar.DAY_OF_YEAR, entity.remindInDays);
			entity.date_due = cal.getTime();
		}
	}

	@Override
	String getPhotoURL() {
		return entity.imageUri_before;
	}

	@Override
	void takePhoto() {
		lastImageFile = CameraHelper.createImageFile("profile_before");
		Uri photoURI = FileProvider.getUriForFile(getActivity(),
				application.getPackageName() + ".fileprovider" , lastImageFile);
		Intent cameraIntent = CameraHelper.createCameraIntent("profile_before",photoURI);
		List<ResolveInfo> resInfoList = getActivity().getPackageManager()
				.queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
		// Every activity that resolves the camera intent receives read and write access to the
		// content URI before the capture starts.
		for (ResolveInfo resolveInfo : resInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
			getActivity().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		application.setActivityStarted(true);
		startActivityForResult(cameraIntent, CAMERA_RESULT);
	}

	public void onEventMainThread (final  PMPhotoList.RemainingTimer event) {
		// The timer posts an empty message when it ends, which clears this label.
		remainingTime.setText(event.msg);
	}

	@Override
	protected void fromGallery() {
		// The target file is set before the inherited gallery import, so save() can later store it
		// as imageUri_before.
		lastImageFile = CameraHelper.createImageFile("profile_before");
		super.fromGallery();
	}

}
