package edu.bellenor.cis.teitsmch.androidfinalproject;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app's screens as Android would: the manifest's launcher first, then each
 * screen from the intent that the app itself started.
 */
public class Screens {

	/** Starts the app's launcher activity, found through the manifest */
	public static Activity launch() {
		Context context = RuntimeEnvironment.getApplication();
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	/** Starts the activity that the given activity started last */
	public static Activity open(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity was started", next);
		return start(next);
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) {
		try {
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds: the app's tasks run on real threads */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}
}
