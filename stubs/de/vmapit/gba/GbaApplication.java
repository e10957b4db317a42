/*
 * Stand-in for the maker's app framework (de.vmapit.gba), which no registry serves: the app's
 * application class, written from this app's calls. Its handlers do the framework's work on the bus.
 */
package de.vmapit.gba;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import de.greenrobot.event.EventBus;
import de.vmapit.gba.event.LoadComponentEvent;
import de.vmapit.gba.event.UploadImageEvent;
import de.vmapit.gba.event.UploadImageResult;
import de.vmapit.gba.utils.CameraHelper;
import de.vmapit.gba.utils.MediaScanEvent;
import de.vmapit.portal.PortalStandIn;
import de.vmapit.portal.dto.component.Gallery;

import io.paperdb.Paper;

import java.io.File;
import java.io.IOException;

public class GbaApplication extends Application {
	private final EventBus eventBus = new EventBus();
	private final ImageLoader imageLoader = new ImageLoader();
	boolean activityStarted;

	@Override
	public void onCreate() {
		super.onCreate();
		Paper.init(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
					getPackageName() + ".channel.default", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
		}
		eventBus.register(this);
		eventBus.register(CameraHelper.INSTANCE);
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public int getAppColor() {
		return ContextCompat.getColor(this, R.color.gba_app_color);
	}

	public Bitmap getAppIcon() {
		return BitmapFactory.decodeResource(getResources(), getApplicationInfo().icon);
	}

	public String getAppCDNRootUrl() {
		return getString(R.string.gba_cdn_root_url);
	}

	public void showToast(Context context, String text, int gravity) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	public void setActivityStarted(boolean activityStarted) {
		this.activityStarted = activityStarted;
	}

	/** Loads a stored gallery, or a new empty one under that id, and posts it to the requester. */
	public void onEventBackgroundThread(LoadComponentEvent event) {
		if (event.componentClass == Gallery.class)
			eventBus.post(Paper.book("gallery").read(event.ref, new Gallery(event.ref)));
	}

	/** Hands the image to the portal; a failed submission posts no result. */
	public void onEventBackgroundThread(UploadImageEvent event) throws IOException {
		PortalStandIn.submit(new File(getFilesDir(), "portal"), event);
		eventBus.post(new UploadImageResult());
	}

	public void onEvent(MediaScanEvent event) {
		MediaScannerConnection.scanFile(this, new String[]{event.file.getAbsolutePath()}, null, null);
	}
}
