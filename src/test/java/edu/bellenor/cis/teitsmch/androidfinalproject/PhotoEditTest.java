/*
 * Tests PhotoEdit by reaching it through the start screen's create choices with a 200 by 150 grey
 * photo, handed back either as the camera's "data" bitmap or as a PNG file picked from the
 * gallery. Helpers wait for the bitmap PhotoEdit shows, count the rows where captions changed the
 * grey, and look for exact colours, so caption position, size, colour and deletion are all judged
 * from pixels. Further tests cover saving a camera shot to the gallery once, the colour dialog,
 * sharing to a file under "Meme Builder", and keeping the state through a rotation.
 */
package edu.bellenor.cis.teitsmch.androidfinalproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes canvas drawing produce real pixels, which captionRows and hasColor
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditTest {

	/**
	 * Opaque mid grey; any pixel that is not exactly this value counts as drawn on by a caption.
	 */
	private static final int GREY = 0xFF808080;

	/**
	 * JUnit makes a new instance for each test, so each test starts with its own unmarked photo.
	 */
	private Bitmap photo = grey();

	private static Bitmap grey() {
		// 200 by 150 gives the 4:3 ratio the aspect checks compare against, 200f / 150 being about
		// 1.333.
		Bitmap grey = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		grey.eraseColor(GREY);
		return grey;
	}

	/** Takes a photo from the start screen's create choices; the camera hands back the "data" bitmap */
	private Activity fromCamera() throws Exception {
		Activity main = Screens.launch();
		main.findViewById(R.id.create).performClick();
		// Item 1 is "Take a Photo".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// Delivers RESULT_OK with the bitmap under "data" to the start screen, which must then
		// start PhotoEdit for the caller to open.
		shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		return main;
	}

	/** Picks the given photo from the gallery, from the start screen's create choices */
	private static Activity fromGallery(Bitmap picked) throws Exception {
		// Written as PNG, which is lossless, so the picked photo decodes back to exactly GREY.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(file);
		picked.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		Activity main = Screens.launch();
		main.findViewById(R.id.create).performClick();
		// Item 0 is "Choose from Gallery".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return main;
	}

	/** Waits for PhotoEdit to show its photo, and returns what it shows */
	private static Bitmap shown(final Activity edit) throws Exception {
		final ImageView result = (ImageView) edit.findViewById(R.id.imageView);
		// The photo may still be loading, so this waits until a BitmapDrawable with a bitmap is
		// shown.
		Screens.waitFor(() -> result.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) result.getDrawable()).getBitmap() != null);
		return ((BitmapDrawable) result.getDrawable()).getBitmap();
	}

	/** Types a caption into the given text field, and returns the meme that PhotoEdit draws */
	private static Bitmap caption(Activity edit, int field, String text) throws Exception {
		((EditText) edit.findViewById(field)).setText(text);
		return shown(edit);
	}

	/** The rows of the photo, from the given one to the other, that the captions have drawn on */
	private static int captionRows(Bitmap meme, int from, int to) {
		// Counts the rows y with from <= y < to that have at least one non-grey pixel; the break
		// counts each row once. On the 150-row photo, 0 to 75 is the top half and 75 to 150 the
		// bottom.
		int rows = 0;
		for (int y = from; y < to; y++) {
			for (int x = 0; x < meme.getWidth(); x++) {
				if (meme.getPixel(x, y) != GREY) {
					rows++;
					break;
				}
			}
		}
		return rows;
	}

	/** Whether any pixel of the meme has exactly the given colour */
	private static boolean hasColor(Bitmap meme, int color) {
		// Returns at the first exact match, so an unmarked grey photo gives false for any other
		// colour.
		for (int y = 0; y < meme.getHeight(); y++) {
			for (int x = 0; x < meme.getWidth(); x++) {
				if (meme.getPixel(x, y) == color) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void galleryPhotoOpensInPhotoEdit() throws Exception {
		Bitmap shown = shown(Screens.open(fromGallery(photo)));
		// Only the ratio is checked, within 0.02, so the shown bitmap may be scaled; pixel (10,
		// 10) must still be grey.
		assertEquals(200f / 150, (float) shown.getWidth() / shown.getHeight(), 0.02);
		assertEquals(GREY, shown.getPixel(10, 10));
	}

	@Test
	public void cameraShotOpensInPhotoEditAndIsSavedToTheGallery() throws Exception {
		ByteArrayOutputStream gallery = new ByteArrayOutputStream();
		// Anything written to the gallery image at id 1 ends up in this stream, so the saved shot
		// can be decoded.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
				Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), gallery);

		ActivityController<? extends Activity> controller = Screens.openController(fromCamera());
		Bitmap shown = shown(controller.get());
		assertEquals(200f / 150, (float) shown.getWidth() / shown.getHeight(), 0.02);
		Bitmap saved = BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size());
		// The shot is saved at its full 200 by 150, not at the size it is shown.
		assertEquals(200, saved.getWidth());
		assertEquals(150, saved.getHeight());

		// a rotation does not save the shot again
		RuntimeEnvironment.setQualifiers("+land");
		shown(controller.configurationChange().visible().get());
		// Still a single insert after the rotation recreated the screen.
		assertEquals(1, shadowOf(controller.get().getContentResolver()).getInsertStatements().size());
	}

	@Test
	public void captionsAreDrawnUpperCasedOutlinedAndSizedBySlidersAndTheMenu() throws Exception {
		Activity edit = Screens.open(fromCamera());
		shown(edit);
		caption(edit, R.id.bottomText, "meme");
		Bitmap meme = caption(edit, R.id.topText, "meme");
		// Lower-case text draws the same as upper case, so captions are upper-cased before
		// drawing.
		assertTrue(meme.sameAs(caption(edit, R.id.topText, "MEME")));
		assertTrue(hasColor(meme, Color.WHITE));
		// White and black both appear, the fill and the outline.
		assertTrue(hasColor(meme, Color.BLACK));
		int top = captionRows(meme, 0, 75);
		// The top caption takes under 40 of the top 75 rows and starts within the first 5 rows.
		assertTrue(top > 0 && top < 40 && captionRows(meme, 0, 5) > 0);
		assertTrue(captionRows(meme, 75, 150) > 0);
		// The last 10 rows stay grey, so the bottom caption keeps a margin above the edge.
		assertEquals(0, captionRows(meme, 140, 150));

		SeekBar sliderLeft = (SeekBar) edit.findViewById(R.id.sliderLeft);
		SeekBar sliderRight = (SeekBar) edit.findViewById(R.id.sliderRight);
		// Left slider at 24 sizes the top caption, right slider the bottom; bigTop records the
		// larger top height for later checks.
		sliderLeft.setProgress(24);
		int bigTop = captionRows(shown(edit), 0, 75);
		assertTrue(bigTop > top);
		sliderRight.setProgress(0);
		assertTrue(captionRows(shown(edit), 75, 150) < captionRows(meme, 75, 150));

		// each menu item matches one caption's size to the other's: the slider that gives that size draws the same
		choose(edit, R.id.topSize);
		// topSize gave the top caption the bottom's size, so setting the left slider to the right
		// slider's 0 changes nothing; bottomSize then gives the bottom the top's 24.
		Bitmap matched = shown(edit);
		sliderLeft.setProgress(0);
		assertTrue(matched.sameAs(shown(edit)));
		sliderLeft.setProgress(24);
		choose(edit, R.id.bottomSize);
		matched = shown(edit);
		sliderRight.setProgress(24);
		assertTrue(matched.sameAs(shown(edit)));

		choose(edit, R.id.deleteTop);
		assertEquals(0, captionRows(shown(edit), 0, 75));
		// Both captions are now sized from 24, so deleting the top leaves a bottom caption bigTop
		// rows high.
		assertEquals(bigTop, captionRows(shown(edit), 75, 150));
		caption(edit, R.id.topText, "meme");
		choose(edit, R.id.deleteBottom);
		assertEquals(0, captionRows(shown(edit), 75, 150));
		assertEquals(bigTop, captionRows(shown(edit), 0, 75));
		caption(edit, R.id.bottomText, "meme");
		choose(edit, R.id.deleteAll);
		// With both captions gone the meme is pixel for pixel the original photo.
		assertTrue(shown(edit).sameAs(photo));
	}

	/** Chooses an item of the options menu, as the window does */
	private static void choose(Activity edit, int item) {
		// Goes through the window's options panel, and fails unless the item was handled.
		assertTrue(edit.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0));
	}

	/** Opens the colour dialog, moves its hue and saturation sliders, and answers it */
	private static void pickColor(Activity edit, int hue, int button) {
		// Moves the dialog's second child slider to the hue and its third to 100 before pressing
		// the given button.
		edit.findViewById(R.id.color).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout sliders = (LinearLayout) shadowOf(dialog).getView();
		((SeekBar) sliders.getChildAt(1)).setProgress(hue);
		((SeekBar) sliders.getChildAt(2)).setProgress(100);
		dialog.getButton(button).performClick();
	}

	@Test
	public void colourDialogOpensAtTheCaptionColourAndOkSetsIt() throws Exception {
		Activity edit = Screens.open(fromCamera());
		shown(edit);
		caption(edit, R.id.topText, "meme");
		edit.findViewById(R.id.color).performClick();
		LinearLayout sliders = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// For the white caption the colour dialog opens with these sliders at 0 and 100.
		assertEquals(0, ((SeekBar) sliders.getChildAt(2)).getProgress());
		assertEquals(100, ((SeekBar) sliders.getChildAt(3)).getProgress());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		pickColor(edit, 120, DialogInterface.BUTTON_POSITIVE);
		// Hue 120 at full saturation gives pure green, which replaces all white.
		assertTrue(hasColor(shown(edit), Color.GREEN));
		assertFalse(hasColor(shown(edit), Color.WHITE));

		pickColor(edit, 240, DialogInterface.BUTTON_NEGATIVE);
		// Cancelling hue 240 must leave the colour green; retyping the caption redraws the meme to
		// show it.
		Bitmap meme = caption(edit, R.id.topText, "memes");
		assertTrue(hasColor(meme, Color.GREEN));
		assertFalse(hasColor(meme, Color.BLUE));
	}

	@Test
	public void shareSavesTheMemeAndSendsIt() throws Exception {
		// one shared storage, as on a device
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		Activity edit = Screens.open(fromCamera());
		shown(edit);
		caption(edit, R.id.topText, "meme");

		// storage that can't be written to keeps the meme open, to try again
		File folder = new File(Environment.getExternalStorageDirectory(), "Meme Builder");
		folder.getParentFile().mkdirs();
		folder.createNewFile();
		// Clearing earlier activities lets the null check see only what this share attempt
		// started.
		shadowOf(edit).clearNextStartedActivities();
		edit.findViewById(R.id.photoEditShare).performClick();
		assertEquals("Error occured. Please try again later.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(edit).getNextStartedActivity());
		assertFalse(edit.isFinishing());
		folder.delete();

		int before = shadowOf(edit.getContentResolver()).getInsertStatements().size();
		edit.findViewById(R.id.photoEditShare).performClick();

		// A successful share adds one more entry to the media store.
		assertEquals(before + 1, shadowOf(edit.getContentResolver()).getInsertStatements().size());
		Intent share = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		File meme = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Meme Builder"), meme.getParentFile());
		assertTrue(meme.getName().matches("meme_[0-9]+\\.jpg"));
		ImageView result = (ImageView) edit.findViewById(R.id.imageView);
		// The saved file is as wide as the image view, so the meme is saved at the size it is
		// shown.
		assertEquals(result.getWidth(), BitmapFactory.decodeStream(new FileInputStream(meme)).getWidth());
		assertTrue(edit.isFinishing());
	}

	@Test
	public void rotationKeepsTheColourTheCaptionSizesAndThePhoto() throws Exception {
		// 1600 by 1200 at 4 bytes a pixel is 7,680,000 bytes, far over 1 MB, so the kept state
		// cannot hold the full photo.
		Bitmap fullSize = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		fullSize.eraseColor(GREY);
		ActivityController<? extends Activity> controller = Screens.openController(fromGallery(fullSize));
		Activity edit = controller.get();
		shown(edit);
		pickColor(edit, 120, DialogInterface.BUTTON_POSITIVE);
		((SeekBar) edit.findViewById(R.id.sliderLeft)).setProgress(24);
		// After this the bottom caption has the top's size from slider 24, as in the caption test.
		choose(edit, R.id.bottomSize);
		caption(edit, R.id.bottomText, "meme");
		Bitmap meme = caption(edit, R.id.topText, "meme");

		// the state kept across a rotation fits in the binder's 1 MB, as Android hands it on
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		// The bundle's parcelled size must stay under 1024 * 1024 = 1,048,576 bytes.
		assertTrue(parcel.dataSize() < 1024 * 1024);

		RuntimeEnvironment.setQualifiers("+land");
		Activity rotated = controller.configurationChange().visible().get();
		// A configuration change makes a new activity, so everything checked after it came through
		// the saved state.
		assertTrue(rotated != edit);
		shown(rotated);
		// Retyping the top caption redraws, and the result must equal the meme from before the
		// rotation.
		assertTrue(meme.sameAs(caption(rotated, R.id.topText, "meme")));
	}
}
