/*
 * Tests the photo grids served by a local photo server in a temporary folder: the popular
 * templates loaded in pages, the signed-in user's own feed whether or not they were signed in at
 * first, and the full-screen pager that opens from a grid, swipes between photos and opens a
 * tapped one in PhotoEdit. Image widths from Screens.images, 20 + n for the n-th name, show which
 * photo is on screen.
 */
package edu.bellenor.cis.teitsmch.androidfinalproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.model.people.Person;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import photoserver.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class PhotosListTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private PhotoServer server;

	@Before
	public void startServer() throws Exception {
		// Both the feed and the popular URLs point at the local server, so every grid in these
		// tests loads from the folder.
		server = new PhotoServer(folder.getRoot());
		PhotosList.feedUrl = server.feedUrl();
		PhotosList.popularUrl = server.popularUrl();
	}

	@After
	public void stopServer() {
		server.stop();
		// Signing out keeps one test's user from carrying into the next.
		People.signOut();
	}

	/**
	 * Waits until the grid has an adapter holding exactly count items.
	 */
	private static GridView loadedGrid(final Activity photos, final int count) throws Exception {
		final GridView grid = (GridView) photos.findViewById(R.id.grid_view);
		Screens.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
		return grid;
	}

	@Test
	public void popularTemplatesLoadFivePagesOfTwentyFourAndATapOpensFullScreen() throws Exception {
		// 121 templates, one more than five pages of 24, so a grid of 120 shows that loading stops
		// after five pages.
		String[] templates = new String[5 * 24 + 1];
		for (int i = 0; i < templates.length; i++) {
			templates[i] = String.format("t%03d.png", i);
		}
		Screens.images(new File(folder.getRoot(), "templates"), templates);

		Activity main = Screens.launch();
		main.findViewById(R.id.create).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Activity photos = Screens.open(main);
		GridView grid = loadedGrid(photos, 120);
		// Template URLs end in /700x/ and keep the server's order, t000 first and t119 last.
		assertTrue(((String) grid.getAdapter().getItem(0)).endsWith("/700x/t000.png"));
		assertTrue(((String) grid.getAdapter().getItem(119)).endsWith("/700x/t119.png"));

		ImageView cell = (ImageView) grid.getAdapter().getView(5, null, grid);
		Screens.waitFor(() -> cell.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() == 25);
		cell.performClick();
		Intent full = shadowOf(photos).getNextStartedActivity();
		assertEquals(FullScreenView.class.getName(), full.getComponent().getClassName());
		// The full-screen view gets the tapped position and the whole list of 120 URLs.
		assertEquals(5, full.getIntExtra("position", -1));
		assertEquals(120, full.getStringArrayListExtra("list").size());
	}

	/** Signs in a user with three photos and opens my photos from the start screen */
	private Activity openMyPhotos() throws Exception {
		// The user's three photos are 20, 21 and 22 pixels wide.
		Screens.images(new File(folder.getRoot(), "me"), "a.png", "b.png", "c.png");
		People.signIn(new Person("me", "Me", null));
		Activity main = Screens.launch();
		main.findViewById(R.id.self).performClick();
		return Screens.open(main);
	}

	@Test
	public void myPhotosSignsInAndShowsTheUsersFeed() throws Exception {
		GridView grid = loadedGrid(openMyPhotos(), 3);
		assertTrue(((String) grid.getAdapter().getItem(2)).endsWith("/photos/me/c.png"));
	}

	@Test
	public void myPhotosSignedOutStartsTheSignInAndThenShowsTheUsersFeed() throws Exception {
		Activity main = Screens.launch();
		main.findViewById(R.id.self).performClick();
		Activity photos = Screens.open(main);
		// Signed out, the photos screen asks to send an intent sender; sending it starts the
		// sign-in action.
		Screens.waitFor(() -> shadowOf(photos).getLastIntentSenderRequest() != null);
		shadowOf(photos).getLastIntentSenderRequest().send();
		assertEquals(GoogleApiClient.ACTION_SIGN_IN,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

		// the user signs in on the sign-in screen, which returns to my photos
		Screens.images(new File(folder.getRoot(), "me"), "a.png");
		People.signIn(new Person("me", "Me", null));
		// Writing a photo and signing in first lets the returned result load a feed of one.
		shadowOf(photos).callOnActivityResult(shadowOf(photos).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
		loadedGrid(photos, 1);
	}

	@Test
	public void fullScreenShowsTheTappedPhotoSwipesAndATapMakesAMemeOfIt() throws Exception {
		Activity photos = openMyPhotos();
		GridView grid = loadedGrid(photos, 3);
		grid.getAdapter().getView(1, null, grid).performClick();
		Activity full = Screens.open(photos);

		ViewPager pager = (ViewPager) full.findViewById(R.id.view_pager);
		// The pager opens at the tapped position.
		assertEquals(1, pager.getCurrentItem());
		// Page 1 shows b.png, 21 wide; page 2, reached without a smooth scroll, shows c.png, 22
		// wide.
		Screens.waitFor(() -> shown(pager) != null && shown(pager).getWidth() == 21);
		pager.setCurrentItem(2, false);
		Screens.waitFor(() -> shown(pager) != null && shown(pager).getWidth() == 22);

		currentPage(pager).performClick();
		// Peeking leaves the intent in place for Screens.open to start.
		Intent edit = shadowOf(full).peekNextStartedActivity();
		assertTrue(edit.getStringExtra("url").endsWith("/photos/me/c.png"));
		Activity photoEdit = Screens.open(full);
		ImageView result = (ImageView) photoEdit.findViewById(R.id.imageView);
		Screens.waitFor(() -> result.getDrawable() instanceof BitmapDrawable);
		Bitmap meme = ((BitmapDrawable) result.getDrawable()).getBitmap();
		// c.png is 22 by 10, so the meme keeps a ratio of about 2.2.
		assertEquals(22f / 10, (float) meme.getWidth() / meme.getHeight(), 0.1);
	}

	/**
	 * The page whose left edge sits at the pager's scroll offset is the one on screen; null when
	 * no page is there.
	 */
	private static ImageView currentPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView page = (ImageView) pager.getChildAt(i);
			if (page.getLeft() - pager.getScrollX() == 0) {
				return page;
			}
		}
		return null;
	}

	private static Bitmap shown(ViewPager pager) {
		ImageView page = currentPage(pager);
		// Null until the current page holds a loaded BitmapDrawable.
		return page != null && page.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) page.getDrawable()).getBitmap() : null;
	}
}
