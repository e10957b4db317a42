/*
 * Stand-in for the maker's app framework (de.vmapit.gba): photo files, the camera and picker
 * intents, and shrinking images to fit a size.
 */
package de.vmapit.gba.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class CameraHelper {
	public static final CameraHelper INSTANCE = new CameraHelper();
	public static final int REQUEST_CODE_CAMERA = 7301;
	public static final int REQUEST_CODE_GALLERY = 7302;
	/** The file the camera was last asked to write. */
	public File lastfile;

	public interface StreamProvider {
		InputStream getInputStream() throws Exception;
	}

	/** A new, not yet existing JPEG file in the shared pictures folder whose name starts with prefix. */
	public static File createImageFile(String prefix) {
		File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return new File(dir, prefix + "_" + UUID.randomUUID() + ".jpg");
	}

	public static Intent createCameraIntent(String tag, Uri output) {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
				.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
	}

	/** Shrinks the captured file to fit maxWidth x maxHeight and rewrites it as JPEG. */
	public static void processCameraResult(final File file, int maxWidth, int maxHeight, int quality) throws Exception {
		Bitmap bitmap = decodeSampledBitmapFromStream(new StreamProvider() {
			@Override
			public InputStream getInputStream() throws Exception {
				return new FileInputStream(file);
			}
		}, maxWidth, maxHeight);
		compressToFile(bitmap, file, quality);
	}

	/** Decodes the image subsampled, then scaled down to fit maxWidth x maxHeight. */
	public static Bitmap decodeSampledBitmapFromStream(StreamProvider provider, int maxWidth, int maxHeight) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = provider.getInputStream()) {
			BitmapFactory.decodeStream(in, null, options);
		}
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
				&& options.outHeight / (options.inSampleSize * 2) >= maxHeight)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		Bitmap bitmap;
		try (InputStream in = provider.getInputStream()) {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		}
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale >= 1)
			return bitmap;
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	public static void compressToFile(Bitmap bitmap, File file, int quality) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
	}

	/** Starts the camera (writing to lastfile) or the image picker on the event's caller. */
	public void onEventMainThread(TakePhotoEvent event) {
		if (event.source == TakePhotoEvent.Source.Camera) {
			lastfile = createImageFile(event.tag);
			Uri output = FileProvider.getUriForFile(event.caller, event.caller.getPackageName() + ".fileprovider", lastfile);
			event.caller.startActivityForResult(createCameraIntent(event.tag, output), REQUEST_CODE_CAMERA);
		} else {
			event.caller.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
					REQUEST_CODE_GALLERY);
		}
	}
}
