/*
 * Runs the photo countdown end to end under Robolectric. An editor opened with productIds[1] shows
 * no start button. A second editor, for "Triple Lift", starts TimerService when clicked. The test
 * builds and runs that service by hand from the intent the app asked to start, while a Steps
 * subscriber on the app's event bus collects every RemainingTimer message. After the toast
 * appears, the test checks the messages, the cleared label, the notification text, and that there
 * was one toast and one bell. It also checks that the app stopped the service and that the
 * notification reopens the photo list.
 */
package com.selvitia.fitline.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selvitia.fitline.PMPhotoList;
import com.selvitia.fitline.ProductSpec;
import com.selvitia.fitline.R;
import com.selvitia.fitline.Screens;
import com.selvitia.fitline.SplashActivity;
import com.selvitia.fitline.TimerService;

import de.vmapit.gba.GbaApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
	/** Hears the countdown's steps on the app's bus. */
	public static class Steps {
		/**
		 * Messages in the order the bus delivered them; the bus finds the onEvent method on a
		 * registered object.
		 */
		final List<String> texts = new ArrayList<>();

		public void onEvent(PMPhotoList.RemainingTimer step) {
			texts.add(step.msg);
		}
	}

	@Before
	public void setUp() throws Exception {
		Screens.freshProcess();
	}

	@Test
	public void countdownUpdatesTheOpenEditorAndEndsWithOneToastAndOneBell() throws Exception {
		GbaApplication app = (GbaApplication) RuntimeEnvironment.getApplication();
		ActivityController<ProfileDetailTabActivity> closed = ProfileEditorTest.open(null, ProductSpec.productIds[1]);
		assertEquals(View.INVISIBLE, ProfileEditorTest.page(closed.get(), 2).findViewById(R.id.startTimer).getVisibility());
		closed.pause().stop().destroy();

		ProfileDetailTabActivity editor = ProfileEditorTest.open(null, "Triple Lift").get();
		assertEquals(View.INVISIBLE, ProfileEditorTest.page(editor, 3).findViewById(R.id.remainingTime).getVisibility());
		View before = ProfileEditorTest.page(editor, 2);
		TextView remaining = before.findViewById(R.id.remainingTime);
		assertEquals(View.VISIBLE, remaining.getVisibility());
		Steps steps = new Steps();
		// Registered before the click, so the first message, 180 remaining, is not missed.
		app.getEventBus().register(steps);
		before.findViewById(R.id.startTimer).performClick();
		// Robolectric only records started services, so the test takes the intent from the shadow
		// and runs the service lifecycle itself with start id 1.
		Intent start = shadowOf(app).getNextStartedService();
		ServiceController<TimerService> service = Robolectric.buildService(TimerService.class, start).create().startCommand(0, 1);
		Notification running = shadowOf(service.get()).getLastForegroundNotification();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(notifications.getNotificationChannel("com.selvitia.fitline.channel.default"));
		assertEquals("com.selvitia.fitline.channel.default", running.getChannelId());
		assertNotNull(running.getLargeIcon());
		// A second start command must keep the same foreground notification object, which
		// assertSame checks.
		service.startCommand(0, 2);
		assertSame(running, shadowOf(service.get()).getLastForegroundNotification());

		// The toast only appears once the countdown is over, so the checks below run after the
		// last message.
		Screens.await(() -> ShadowToast.shownToastCount() > 0);
		String timeIsUp = app.getString(R.string.photo_timer_is_up);
		assertEquals(37, steps.texts.size());
		assertEquals("180  " + app.getString(R.string.photo_timer_progress_remaining), steps.texts.get(0));
		assertEquals("", remaining.getText().toString());
		// The time-up text is read from the big-text extra of the notification posted with id 2.
		assertEquals(timeIsUp, shadowOf(notifications).getNotification(2).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(timeIsUp, ShadowToast.getTextOfLatestToast());
		// The bell plays through the editor's own sound pool, so it is counted on the editor that
		// is still open.
		assertEquals(1, shadowOf(editor.soundPool).getResourcePlaybacks(R.raw.tischglocke).size());
		// The app itself asked to stop TimerService; destroy then ends the lifecycle the test
		// started.
		assertEquals(TimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();

		// The intent saved in the notification's content PendingIntent is launched as a new
		// screen.
		SplashActivity list = Screens.launch(shadowOf(running.contentIntent).getSavedIntent()).get();
		assertTrue(Screens.photoList(list) instanceof PMPhotoList);
	}
}
