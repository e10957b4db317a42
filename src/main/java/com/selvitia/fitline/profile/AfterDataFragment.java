/*
 * Edits the "after" half of a profile through the weight, waist, date and photo controls inherited
 * from DateAwareFragment. On view creation it fills those controls from the entity's after values
 * and hides the timer button and remaining-time label. save() copies non-blank input and an
 * existing photo file back to the entity. takePhoto and fromGallery both point lastImageFile at a
 * fresh "profile_after" file first, which save() later turns into imageUri_after.
 */
package com.selvitia.fitline.profile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.FileProvider;

import de.vmapit.gba.utils.CameraHelper;
import de.vmapit.gba.utils.StringUtils;

import java.util.List;

public class AfterDataFragment extends DateAwareFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		weightView.setText(entity.weight_after);
		waistView.setText(entity.waist_after);
		setDate(entity.date_after);

		// INVISIBLE rather than GONE keeps the layout space, so this page lines up with the before
		// page, where the timer controls stay shown.
		fabStartTimer.setVisibility(View.INVISIBLE);
		remainingTime.setVisibility(View.INVISIBLE);

	}

	@Override
	public void save() {
		// A null weightView means the view was never created, so there is no input to read and the
		// entity is left untouched.
		if (weightView == null) return;

		boolean modified = false;
		if (StringUtils.isNotBlank(weightView.getText().toString())) {
			entity.weight_after = weightView.getText().toString();
			modified = true;
		}
		if (StringUtils.isNotBlank(waistView.getText().toString())) {
			entity.waist_after = waistView.getText().toString();
			modified = true;
		}
		// The photo counts only once the reserved file exists on disk, so a photo step that never
		// produced the file leaves imageUri_after unchanged.
		if (lastImageFile != null && lastImageFile.exists()) {
			entity.imageUri_after = Uri.fromFile(lastImageFile).toString();
			modified = true;
		}
		// The date is stored only alongside some other change. For example, with blank weight,
		// blank waist and no photo, date_after keeps its old value even if a date was picked.
		if (date != null && modified) {
			entity.date_after = date;
		}
	}

	@Override
	String getPhotoURL() {
		return entity.imageUri_after;
	}

	@Override
	void takePhoto() {
		lastImageFile = CameraHelper.createImageFile("profile_after");
		Uri photoURI = FileProvider.getUriForFile(getActivity(),
				application.getPackageName() + ".fileprovider" , lastImageFile);
		Intent cameraIntent = CameraHelper.createCameraIntent("profile_after",photoURI);
		List<ResolveInfo> resInfoList = getActivity().getPackageManager()
				.queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
		// The FileProvider URI is a content URI, so each activity that can handle the camera
		// intent is granted read and write access before the intent is started.
		for (ResolveInfo resolveInfo : resInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
			getActivity().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		application.setActivityStarted(true);
		startActivityForResult(cameraIntent, CAMERA_RESULT);

	}

	@Override
	protected void fromGallery() {
		// The fresh target file is set before the inherited gallery import runs, so save() can
		// find it afterwards.
		lastImageFile = CameraHelper.createImageFile("profile_after");
		super.fromGallery();
	}

}
