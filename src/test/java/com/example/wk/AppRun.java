package com.example.wk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.backend.Backend;

/** Runs the app as a user would: from the manifest's launcher, against the backend stand-in. */
public final class AppRun {
	public static final String PASSWORD = "123456";

	private AppRun() {
	}

	/** The launcher activity, started from the manifest's launch intent, with the stand-in up. */
	public static Activity launch() throws Exception {
		Backend.start();
		// replies to an earlier test's requests land here first, while its state is still there
		for (int i = 0; i < 5; i++) {
			Thread.sleep(100);
			idle();
		}
		MainLogic.clear();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull(launch);
		return start(launch);
	}

	/** Builds and shows the activity an intent names, as the system would. */
	public static Activity start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	/** Logs in on the launcher screen as the user types it, and returns the home screen the app opens. */
	public static Activity login(String user) throws Exception {
		Activity login = launch();
		((EditText) login.findViewById(R.id.uname)).setText(user);
		((EditText) login.findViewById(R.id.upassword)).setText(PASSWORD);
		login.findViewById(R.id.loginin).performClick();
		return next(login);
	}

	/** Waits for the next screen that {@code from} starts, and shows it. */
	public static Activity next(final Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return start(started[0]);
	}

	/** Clicks a view and waits for the screen it opens; clicks again, as a user would, while the screen is still loading. */
	public static Activity open(Activity from, int viewId) throws Exception {
		View v = from.findViewById(viewId);
		assertNotNull(v);
		for (int i = 0; i < 4; i++) {
			v.performClick();
			for (int j = 0; j < 60; j++) {
				idle();
				Intent started = shadowOf(from).getNextStartedActivity();
				if (started != null)
					return start(started);
				Thread.sleep(50);
			}
		}
		throw new AssertionError("nothing opened");
	}

	/** Runs the main looper (where the app's replies arrive) until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Turns the screen: the system destroys the activity and builds it again from its saved state. */
	public static Activity recreate(Activity a) {
		ActivityController<?> c = ReflectionHelpers.getField(shadowOf(a), "controller");
		Activity again = c.recreate().get();
		idle();
		return again;
	}

	/** Lets the app's posted work run, including delayed posts that are due within a second. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	/** The last toast's text, or null. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
