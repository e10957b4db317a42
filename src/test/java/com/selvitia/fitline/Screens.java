package com.selvitia.fitline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import io.paperdb.Paper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests share: the launcher start and running the main looper. */
public final class Screens {
	/**
	 * Paper's books and FileProvider's roots keep the folders of the test that first used them, in
	 * static maps: each test starts without, as a new process would.
	 */
	public static void freshProcess() throws ReflectiveOperationException {
		clear(Paper.class, "mBookMap");
		clear(FileProvider.class, "sCache");
	}

	/**
	 * get(null) reads the static field. The map is cleared in place, so whatever holds it sees it
	 * empty.
	 */
	static void clear(Class<?> owner, String staticMap) throws ReflectiveOperationException {
		Field map = owner.getDeclaredField(staticMap);
		map.setAccessible(true);
		((Map<?, ?>) map.get(null)).clear();
	}

	public static ActivityController<SplashActivity> launch(Intent intent) {
		// nineoldandroids keeps running animators statically; clearing them keeps one launch's
		// animations out of the next.
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
		// Runs work posted during start-up before callers look at the screen.
		idle();
		return controller;
	}

	public static ActivityController<SplashActivity> launch() {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
	}

	public static PMPhotoList photoList(SplashActivity activity) {
		// PMPhotoList sits in the content view of SplashActivity.
		return (PMPhotoList) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** A saved profile, as the editor leaves it. */
	public static FitLineProfile profile(String name, String product, String before, String after) {
		FitLineProfile profile = new FitLineProfile();
		profile.name = name;
		profile.product = product;
		profile.imageUri_before = before;
		profile.imageUri_after = after;
		// save gives the profile its id.
		profile.save();
		return profile;
	}

	/** A JPEG photo of the given size in the app's files. */
	public static File picture(int width, int height) throws IOException {
		// A unique name in getFilesDir lets several pictures exist at once.
		File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getFilesDir());
		try (OutputStream out = new FileOutputStream(file)) {
			// Only the size matters; the pixels are left blank.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The user grants what the activity asked for last, and the system hands the result to it. */
	public static void grantLastRequest(Activity activity) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Granted to the app as well, so later permission checks agree with the result.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		// One PERMISSION_GRANTED per requested permission, handed straight to the activity.
		int[] granted = new int[request.requestedPermissions.length];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
	}

	/** Picks a date with the screen's date button, and the screen shows it. */
	public static void pickDate(View screen, int year, int month, int day) {
		screen.findViewById(R.id.changeDate).performClick();
		// Lets the dialog show before it is read.
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The expected text uses the default locale's date format.
		assertEquals(DateFormat.getDateInstance().format(new GregorianCalendar(year, month, day).getTime()),
				((TextView) screen.findViewById(R.id.dateValue)).getText().toString());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** Runs the main looper until work of other threads has made done true. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// At most 1500 rounds of 10 ms, about 15 seconds of waiting.
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		// Fails if done is still false after that.
		assertTrue(done.getAsBoolean());
	}
}
