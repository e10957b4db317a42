/*
 * Base for a profile page that holds a date and a photo: it shows the chosen date, lets the user
 * change it through DatePickerFragment, and puts a camera shot or a gallery image into photoView.
 * Before either photo path runs, the needed permissions are checked; when they are missing a
 * request is made, and lastAction remembers which path to resume once the grant comes back through
 * the activity. onResume prefers the local lastImageFile over getPhotoURL(), and onActivityResult
 * scales and compresses the chosen image into lastImageFile. Subclasses supply takePhoto,
 * getPhotoURL and save, and setEntity must be called before the view is created because
 * onViewCreated reads entity.product.
 */
package com.selvitia.fitline.profile;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selvitia.fitline.FitLineProfile;
import com.selvitia.fitline.PMPhotoList;
import com.selvitia.fitline.ProductSpec;
import com.selvitia.fitline.R;

import de.vmapit.gba.GbaApplication;
import de.vmapit.gba.utils.CameraHelper;

import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class DateAwareFragment extends Fragment {

	/**
	 * Request codes handed to EasyPermissions; the activity answers any grant with an event that
	 * leads back to resumeLastAction.
	 */
	public static final int CAMERA_PERMISSION = 8755;
	public static final int EXT_STORAGE_PERMISSION = 8756;
	/**
	 * Request codes for startActivityForResult; CAMERA_RESULT and GALLERY_RESULT also serve as the
	 * marker values stored in lastAction.
	 */
	static final int CAMERA_RESULT = 8976;
	static final int GALLERY_RESULT = 7654;
	GbaApplication application;
	TextView dateView;
	ImageView photoView;
	EditText weightView;
	EditText waistView;
	Date date = new Date();
	/**
	 * Set to CAMERA_RESULT or GALLERY_RESULT when a photo action is tried, so a later permission
	 * grant can repeat it; it starts at 0.
	 */
	int lastAction = 0;
	/**
	 * Target of the compressed image in onActivityResult; when the file exists, onResume shows it
	 * instead of the stored URL.
	 */
	File lastImageFile;
	TextView remainingTime;
	FloatingActionButton fabStartTimer;

	public Date getDate() {
		return date;
	}

	/**
	 * A null date resets to the current time. dateView must already exist because the text is
	 * updated at once, so this only works after onViewCreated.
	 */
	public void setDate(Date date) {
		if (date == null)
			this.date = new Date();
		else
			this.date = date;
		// Formatted with the default date style of the device locale.
		dateView.setText(DateFormat.getDateInstance().format(this.date));
	}

	FitLineProfile entity;

	public void setEntity(FitLineProfile entity) {
		this.entity = entity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.profle_before, container, false);
	}

	abstract String getPhotoURL();

	public File getLastImageFile() {
		return lastImageFile;
	}

	/**
	 * The action is recorded before the check so that a grant arriving later can resume it; the
	 * camera path needs both camera and storage-write permission.
	 */
	public void takePhotoChecked() {
		lastAction = CAMERA_RESULT;
		if (EasyPermissions.hasPermissions(getActivity(),
				Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			takePhoto();
		} else {
			EasyPermissions.requestPermissions(this,
					getString(R.string.resourceuploadfragment_camera_rationale),
					CAMERA_PERMISSION,
					Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	}

	/**
	 * Any value other than CAMERA_RESULT, including the initial 0, takes the gallery path. Both
	 * branches go through the checked methods, so permissions are tested again.
	 */
	public void resumeLastAction() {
		if (lastAction == CAMERA_RESULT)
			takePhotoChecked();
		else
			fromGalleryChecked();
	}

	/**
	 * The gallery path only needs storage-write permission and uses its own request code.
	 */
	public void fromGalleryChecked() {
		lastAction = GALLERY_RESULT;
		if (EasyPermissions.hasPermissions(getActivity(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			fromGallery();
		} else {
			EasyPermissions.requestPermissions(this,
					getString(R.string.resourceuploadfragment_camera_rationale),
					EXT_STORAGE_PERMISSION,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	}

	abstract void takePhoto();

	protected void fromGallery() {
		// let the user pick a local image
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Any image type is accepted; CATEGORY_OPENABLE asks for a URI that can be opened as a
		// stream, which onActivityResult relies on.
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.putExtra(Intent.EXTRA_LOCAL_ONLY,true);
		startActivityForResult(intent,
				GALLERY_RESULT);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A local file wins over the URL. When neither exists, photoView is left as it is.
		if (lastImageFile != null && lastImageFile.exists())
			application.getImageLoader().load(photoView, Uri.fromFile(lastImageFile).toString(), false);
		else if ( getPhotoURL() != null )
			application.getImageLoader().load(photoView, getPhotoURL(), false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the image loader, the event bus and the content resolver used later.
		application = (GbaApplication) getActivity().getApplicationContext();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		FloatingActionButton changeDate = (FloatingActionButton) view.findViewById(R.id.changeDate);
		changeDate.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#C0C0C0")));
		changeDate
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The picker gets this fragment so that it can read the current date and
						// write the chosen one back through setDate.
						DialogFragment datePicker = new DatePickerFragment(DateAwareFragment.this);
						datePicker.show(getActivity().getFragmentManager(), "datePicker");
					}
				});
		FloatingActionButton changeImage = (FloatingActionButton) view.findViewById(R.id.changeImage);
		changeImage.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#C0C0C0")));
		changeImage
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The application flag is set before either photo action starts.
						application.setActivityStarted(true);
						takePhotoChecked();
					}
				});
		FloatingActionButton fromGallery = (FloatingActionButton) view.findViewById(R.id.fromGallery);
		fromGallery.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#C0C0C0")));
		fromGallery
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						application.setActivityStarted(true);
						fromGalleryChecked();
					}
				});

		photoView = (ImageView) view.findViewById(R.id.photo);
		// The measurement inputs start hidden: the labels are INVISIBLE and keep their space,
		// while the inputs are GONE and collapse.
		view.findViewById(R.id.labelWeight).setVisibility(View.INVISIBLE);
		weightView = (EditText) view.findViewById(R.id.weight);
		weightView.setVisibility(View.GONE);
		view.findViewById(R.id.labelWaistSise).setVisibility(View.INVISIBLE);
		waistView = (EditText) view.findViewById(R.id.waist);
		waistView.setVisibility(View.GONE);
		dateView = (TextView) view.findViewById(R.id.dateValue);
		// entity must be set by now. An unknown product, where the lookup gives null, keeps the
		// measurement fields hidden.
		ProductSpec productSpecById = ProductSpec.getProductSpecById(entity.product);
		if (productSpecById != null && productSpecById.measurements) {
			weightView.setVisibility(View.VISIBLE);
			waistView.setVisibility(View.VISIBLE);
			view.findViewById(R.id.labelWeight).setVisibility(View.VISIBLE);
			view.findViewById(R.id.labelWaistSise).setVisibility(View.VISIBLE);
		}
		fabStartTimer = (FloatingActionButton) view.findViewById(R.id.startTimer);
		remainingTime = (TextView) view.findViewById(R.id.remainingTime);
		// The timer button only posts StartTimer on the event bus; the activity reacts by starting
		// TimerService.
		if (ProductSpec.startTimerForProduct(entity.product)) {
			fabStartTimer.setVisibility(View.VISIBLE);
			fabStartTimer.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#C0C0C0")));
			fabStartTimer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					application.getEventBus().post(new PMPhotoList.StartTimer());
				}
			});
			remainingTime.setVisibility(View.VISIBLE);
		} else {
			fabStartTimer.setVisibility(View.INVISIBLE);
			remainingTime.setVisibility(View.INVISIBLE);
		}
	}

	public abstract void save();

	@Override
	public void onActivityResult(int requestCode, int resultCode,
								 final Intent data) {
		Bitmap bitmap = null;
		try {
			if (requestCode == CAMERA_RESULT) {
				// The captured image is written back into lastImageFile, using the same 1000, 800
				// and 70 as the gallery branch.
				CameraHelper.processCameraResult(lastImageFile, 1000, 800, 70);
			}
			if (requestCode == GALLERY_RESULT) {
				// The provider opens the URI returned by the picker through the content resolver,
				// so data must carry that URI.
				bitmap = CameraHelper.decodeSampledBitmapFromStream(new CameraHelper.StreamProvider() {
					@Override
					public InputStream getInputStream() throws Exception {
						return application.getContentResolver().openInputStream(data.getData());
					}
				}, 1000, 800);
				CameraHelper.compressToFile(bitmap, lastImageFile, 70);
			}
		} catch (Exception e) {
			Log.e("FitLine", e.toString());
		}

	}

}
