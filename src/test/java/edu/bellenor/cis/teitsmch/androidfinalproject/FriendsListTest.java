/*
 * Drives the friends screen end to end against a photo server rooted in a temporary folder. Setup
 * signs in three people, writes their profile pictures and Ann's photos, opens the friends list
 * from the start screen and waits until its rows and pictures have loaded. The tests then check
 * the rows and what a tap opens, check that the list's count keeps up with its adapter across a
 * resume, and run the background service that counts the friends' photos, stores the count in a
 * "count" file and posts a notification.
 */
package edu.bellenor.cis.teitsmch.androidfinalproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.plus.People;
import com.google.android.gms.plus.model.people.Person;

import java.io.File;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import photoserver.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class FriendsListTest {

	/**
	 * The temporary folder is the server's root; it holds the profile pictures and one photo
	 * folder per person id.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private PhotoServer server;

	private ActivityController<? extends Activity> controller;

	private Activity friends;

	@Before
	public void signInWithTwoFriends() throws Exception {
		server = new PhotoServer(folder.getRoot());
		// The static feed URL is pointed at the local server before any screen starts, so every
		// photo list loads from this folder.
		PhotosList.feedUrl = server.feedUrl();
		// Screens.images makes the n-th name 20 + n pixels wide, so me.png is 20 and ann.png is 21
		// pixels wide; Ann's a.png and b.png are 20 and 21.
		Screens.images(folder.getRoot(), "me.png", "ann.png");
		Screens.images(new File(folder.getRoot(), "ann"), "a.png", "b.png");
		// Bob gets no picture URL, so his row must fall back to a default picture.
		People.signIn(new Person("me", "Me", new File(folder.getRoot(), "me.png").toURI().toString()),
				new Person("ann", "Ann", new File(folder.getRoot(), "ann.png").toURI().toString()),
				new Person("bob", "Bob", null));

		Activity main = Screens.launch();
		main.findViewById(R.id.friends).performClick();
		// The controller is kept so the resume test can pause and resume the same friends screen.
		controller = Screens.openController(main);
		friends = controller.get();
		final ListView list = (ListView) friends.findViewById(android.R.id.list);
		// Pictures load off the main thread, so the wait covers the list's three rows, both
		// friends' pictures and the picture in imageView1.
		Screens.waitFor(() -> list.getAdapter().getCount() == 3 && picture(list, 1) != null && picture(list, 2) != null
				&& ((ImageView) friends.findViewById(R.id.imageView1)).getDrawable() != null);
	}

	@After
	public void stopServer() {
		// Signing out clears the sign-in state so it does not carry into the next test.
		server.stop();
		People.signOut();
	}

	/**
	 * Builds a fresh row view from the adapter, with no view to reuse, and returns its picture,
	 * which is null until that picture has loaded.
	 */
	private static Drawable picture(ListView list, int position) {
		return ((ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.img)).getDrawable();
	}

	@Test
	public void friendsShowsTheCirclesAndATapShowsThatFriendsPhotos() throws Exception {
		assertEquals("Google+ Friends", ((TextView) friends.findViewById(R.id.mountname)).getText().toString());
		ListView list = (ListView) friends.findViewById(android.R.id.list);
		View ann = list.getAdapter().getView(1, null, list);
		assertEquals("Ann", ((TextView) ann.findViewById(R.id.subtext)).getText().toString());
		assertEquals("Bob", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.subtext)).getText().toString());
		// Bob has no picture URL, so his row shows the default_profile drawable resource.
		assertEquals(R.drawable.default_profile, shadowOf(picture(list, 2)).getCreatedFromResId());
		// 21 is ann.png's width: it was the second image written, 20 + 1.
		assertEquals(21, picture(list, 1).getIntrinsicWidth());

		Intent service = shadowOf(friends).getNextStartedService();
		assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());
		// Only the friends' ids are handed to the service, not the signed-in user's own.
		assertEquals(Arrays.asList("ann", "bob"), service.getStringArrayListExtra("list"));

		list.performItemClick(ann, 1, 1);
		final GridView grid = (GridView) Screens.open(friends).findViewById(R.id.grid_view);
		// Ann's folder holds two images, so her grid has two items, the second being b.png.
		Screens.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		assertTrue(((String) grid.getAdapter().getItem(1)).endsWith("/photos/ann/b.png"));

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Activity bobsPhotos = Screens.open(friends);
		assertEquals("bob", bobsPhotos.getIntent().getStringExtra("id"));
		final GridView empty = (GridView) bobsPhotos.findViewById(R.id.grid_view);
		// No folder was written for Bob, so his grid loads an adapter with no items.
		Screens.waitFor(() -> empty.getAdapter() != null);
		assertEquals(0, empty.getAdapter().getCount());
	}

	@Test
	public void resumingReloadsTheFriendsAsTheListSeesThem() throws Exception {
		ListView list = (ListView) friends.findViewById(android.R.id.list);
		// After a resume, ListView.getCount() equals the adapter's count only if the list has been
		// told of every change to the adapter's data.
		controller.pause().resume();
		assertEquals(list.getAdapter().getCount(), list.getCount());

		// the friends are added while the list is shown: hold the app's tasks until then
		CompletableFuture<Void> hold = new CompletableFuture<Void>(), added = new CompletableFuture<Void>();
		// AsyncTask's serial executor runs one task at a time in order, so this blocking task
		// holds back every task queued after it.
		AsyncTask.SERIAL_EXECUTOR.execute(hold::join);
		// Idling the main looper runs what the resume posted, so any task it starts is queued
		// behind the held one.
		shadowOf(Looper.getMainLooper()).idle();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> added.complete(null));
		hold.complete(null);
		// When added completes, each task queued before it has finished its background work, yet
		// the list and adapter counts must still agree.
		added.get(30, TimeUnit.SECONDS);
		assertEquals(list.getAdapter().getCount(), list.getCount());
		Screens.waitFor(() -> list.getCount() == 3);
	}

	/** Runs the service on the intent that FriendsList started, as Android would: its work ends with its handling of the intent */
	private String runService(Intent started) throws Exception {
		// Building the service with FriendsList's own intent and handling it mirrors one run of
		// the service; idling the main looper then runs anything it posted.
		Robolectric.buildIntentService(BackgroundService.class, started).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		// The service leaves its running total in the app's private "count" file; its first token
		// is returned as a string.
		Scanner count = new Scanner(friends.openFileInput("count"));
		return count.next();
	}

	@Test
	public void backgroundServiceNotifiesOfNewPhotosAndStoresTheCount() throws Exception {
		Intent started = shadowOf(friends).getNextStartedService();
		NotificationManager notifications = (NotificationManager) friends.getSystemService(Context.NOTIFICATION_SERVICE);

		// Ann has two photos and Bob none, so the first run counts 2 and posts notification id 1
		// with that number.
		assertEquals("2", runService(started));
		Notification first = shadowOf(notifications).getNotification(1);
		assertNotNull(first);
		assertEquals("Meme Builder", first.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Friends have posted 2 new photos", first.extras.getString(Notification.EXTRA_TEXT));

		// One more photo for Bob makes the total 3; cancelling first means the notification
		// checked next is the one this run posts.
		Screens.images(new File(folder.getRoot(), "bob"), "c.png");
		notifications.cancelAll();
		assertEquals("3", runService(started));
		// A single new photo uses the singular "photo".
		assertEquals("Friends have posted 1 new photo",
				shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TEXT));

		notifications.cancelAll();
		assertEquals("3", runService(started));
		// With the total unchanged at 3 there is nothing new, so this run posts no notification.
		assertEquals(0, shadowOf(notifications).size());
	}
}
