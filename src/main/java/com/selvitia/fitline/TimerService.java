package com.selvitia.fitline;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import de.vmapit.gba.GbaApplication;

public class TimerService extends Service {
	static Thread timerThread;
	NotificationManager notificationManager;
	String channelId = "com.selvitia.fitline.channel.default";

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager)
				getSystemService(Context.NOTIFICATION_SERVICE);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only one countdown runs at a time; a repeat start while the thread field is set just
		// keeps the service alive.
		if (timerThread != null)
			return START_STICKY;

		final GbaApplication appContext = (GbaApplication) getApplicationContext();

		// The PendingIntent to launch our activity if the user selects this notification
		Intent i = new Intent(appContext, SplashActivity.class);
		// open the photo list component
		i.putExtra("componentId", PMPhotoList.class.getSimpleName());
		// CLEAR_TOP with SINGLE_TOP reuses an existing splash instance instead of stacking a new
		// one when the notification is tapped.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(
				appContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		// Set the info for the views that show in the notification panel.
		final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId);
		mBuilder.setContentTitle(getString(R.string.photo_timer_title))
				.setSmallIcon(R.drawable.alarm_white_48dp)  // the status icon
				.setLargeIcon(appContext.getAppIcon())
				.setProgress(180, 180, false)
				.setContentIntent(contentIntent)
				.setOngoing(true)
				.setOnlyAlertOnce(true)
				.setPriority(NotificationCompat.PRIORITY_MAX);

		Notification notification = mBuilder.build();
		// The service must be promoted to foreground with a notification; id 2 is reused by every
		// update below so they replace this one.
		startForeground(2, notification);

		timerThread =  new Thread(new Runnable() {

			@Override
			public void run() {
				// Counts down 180 seconds in 5-second steps: 36 updates, 180, 175 … 5, each
				// followed by a 5-second sleep.
				for (int i=180;i>0;i-=5) {
					String remainingTime = i + "  " + TimerService.this.getString(R.string.photo_timer_progress_remaining);
					mBuilder.setProgress(180, i, false)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(remainingTime));
					// update the gui with a note about the remaining time
					appContext.getEventBus().post(new PMPhotoList.RemainingTimer(remainingTime));
					notificationManager.notify(2,mBuilder.build());
					SystemClock.sleep(5 * 1000);
				}

				// Progress 0,0 hides the bar; the final notice removes itself 5 seconds after it
				// is posted.
				mBuilder.setProgress(0,0,false)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(TimerService.this.getString(R.string.photo_timer_is_up)))
				.setTimeoutAfter(5 * 1000);

				// update the gui with a note about the remaining time and ready
				appContext.getEventBus().post(new PMPhotoList.RemainingTimer(""));
				notificationManager.notify(2,mBuilder.build());
				// signal that the timer has run out
				appContext.getEventBus().post(new PMPhotoList.StopTimer());
			}
		});
		timerThread.start();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		notificationManager.cancelAll();
		// Clearing the static field lets the next start command launch a new countdown.
		timerThread = null;
	}
}
