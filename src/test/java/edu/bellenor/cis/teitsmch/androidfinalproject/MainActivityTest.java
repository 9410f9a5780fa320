/*
 * Checks the start screen: its title in the Impact font, its three buttons and the three choices
 * offered by Create a Meme, and that with no network the templates, friends and self choices each
 * show a toast and start no screen.
 */
package edu.bellenor.cis.teitsmch.androidfinalproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsTheTitleInImpactAndThreeButtons() {
		Activity main = Screens.launch();
		TextView title = (TextView) main.findViewById(R.id.textView);
		assertEquals("Meme Builder", title.getText().toString());
		// The typeface was made from the asset path fonts/impact.ttf, which the shadow reports as
		// its family name.
		assertEquals("fonts/impact.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
		assertEquals("Create a Meme", ((Button) main.findViewById(R.id.create)).getText().toString());
		assertEquals("Friends' Photos", ((Button) main.findViewById(R.id.friends)).getText().toString());
		assertEquals("My Photos", ((Button) main.findViewById(R.id.self)).getText().toString());

		main.findViewById(R.id.create).performClick();
		CharSequence[] choices = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		// The order matters: other tests click item 0 for the gallery, 1 for the camera and 2 for
		// the templates.
		assertArrayEquals(new CharSequence[] { "Choose from Gallery", "Take a Photo", "Choose from Popular Templates" }, choices);
	}

	@Test
	public void offlineTemplatesFriendsAndSelfSaySoAndOpenNothing() {
		Activity main = Screens.launch();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline to the app.
		shadowOf(cm).setActiveNetworkInfo(null);

		main.findViewById(R.id.create).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		main.findViewById(R.id.friends).performClick();
		main.findViewById(R.id.self).performClick();
		// Three toasts, one each for templates, friends and self, and no activity was started by
		// any of them.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("Unable to connect to internet", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
