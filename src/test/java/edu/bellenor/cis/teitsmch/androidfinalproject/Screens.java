package edu.bellenor.cis.teitsmch.androidfinalproject;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app's screens as Android would: the manifest's launcher first, then each
 * screen from the intent that the app itself started.
 */
public class Screens {

	/** Starts the app's launcher activity, found through the manifest */
	public static Activity launch() {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher intent comes from the manifest, so the test starts at the same screen a
		// device would.
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).get();
	}

	/** Starts the activity that the given activity started last */
	public static Activity open(Activity from) {
		return openController(from).get();
	}

	/** Starts the activity that the given activity started last, with the controller that rotates it */
	public static ActivityController<? extends Activity> openController(Activity from) {
		// Taking the next started intent consumes it, so each start is opened only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity was started", next);
		return start(next);
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<? extends Activity> start(Intent intent) {
		try {
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup runs create, start and resume, and makes the activity visible.
			return Robolectric.buildActivity(screen, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds: the app's tasks run on real threads */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// The condition is read before idling, so work posted while it was checked still runs
			// before returning.
			boolean done = condition.call();
			shadowOf(Looper.getMainLooper()).idle();
			if (done) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// The limit is 30 seconds, taken from end.
				fail("timed out");
			}
			// The sleep gives the app's background threads time to progress.
			Thread.sleep(10);
		}
	}

	/** Writes a PNG image for each name into the folder; the n-th is 20 + n pixels wide and 10 high */
	public static void images(File folder, String... names) throws IOException {
		folder.mkdirs();
		for (int n = 0; n < names.length; n++) {
			// Each image is 20 + n wide, so a test can tell by width which image it got.
			ImageIO.write(new BufferedImage(20 + n, 10, BufferedImage.TYPE_INT_RGB), "png", new File(folder, names[n]));
		}
	}
}
