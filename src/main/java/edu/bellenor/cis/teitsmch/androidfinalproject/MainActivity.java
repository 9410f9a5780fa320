/*
 * Shows a start screen whose three buttons open other screens. The create button opens a dialog
 * offering a gallery pick, a camera photo or popular templates. The other two buttons open
 * FriendsList, or PhotosList with a "self" flag. Screens that need the network open only when
 * isOnline reports a connection; otherwise a toast is shown. Gallery and camera results return
 * through onActivityResult, which redirects the returned intent to PhotoEdit with a source tag.
 */
package edu.bellenor.cis.teitsmch.androidfinalproject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity implements View.OnClickListener {

	private Button create, friends, self;
	private TextView title;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; they must
	 * differ so the two results can be told apart.
	 */
	static final int PICK_PICTURE = 44563;
	static final int TAKE_PICTURE = 43435;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		create = (Button) findViewById(R.id.create);
		friends = (Button) findViewById(R.id.friends);
		self = (Button) findViewById(R.id.self);

		title = (TextView) findViewById(R.id.textView);
		// The title font is read from this path in the app's assets folder.
		title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/impact.ttf"));

		create.setOnClickListener(this);
		friends.setOnClickListener(this);
		self.setOnClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View v) {

		// Buttons are compared by reference, so each click matches at most one of the three
		// branches.
		if (v == create) {
			final String[] choices = { "Choose from Gallery", "Take a Photo",
					"Choose from Popular Templates" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Do you want to").setItems(choices,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the index into choices: 0 is the gallery, 1 the camera and
							// 2 the templates.
							if (which == 0) {
								Intent photoPickerIntent = new Intent(
										Intent.ACTION_PICK);
								photoPickerIntent.setType("image/*");
								startActivityForResult(photoPickerIntent,
										PICK_PICTURE);
							}
							if (which == 1) {
								Intent takePictureIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(takePictureIntent,
										TAKE_PICTURE);

							}
							if (which == 2) {
								if (isOnline()) {
									Intent detailIntent = new Intent(
											MainActivity.this,
											PhotosList.class);
									// PhotosList gets the "popular" extra here, and the "self"
									// extra from the self button.
									detailIntent.putExtra("popular", true);
									startActivity(detailIntent);
								} else {
									Toast.makeText(getBaseContext(),
											"Unable to connect to internet",
											Toast.LENGTH_LONG).show();
								}
							}
						}
					});

			builder.create().show();
		}

		if (v == friends) {
			if (isOnline()) {
				Intent detailIntent = new Intent(this, FriendsList.class);
				startActivity(detailIntent);
			} else {
				Toast.makeText(getBaseContext(),
						"Unable to connect to internet", Toast.LENGTH_LONG)
						.show();
			}
		}

		if (v == self) {
			if (isOnline()) {
				Intent detailIntent = new Intent(this, PhotosList.class);
				detailIntent.putExtra("self", true);
				startActivity(detailIntent);
			} else {
				Toast.makeText(getBaseContext(),
						"Unable to connect to internet", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Returns true when the active network is connected or still connecting; with no active
	 * network, netInfo is null and the result is false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed picks are ignored, so data is only used when the result is
		// RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case PICK_PICTURE:
				// The returned intent is reused: setClass points it at PhotoEdit, so the data and
				// extras returned by the picker travel along.
				data.setClass(this, PhotoEdit.class);
				// theSource tells PhotoEdit where the image came from: fromGallery here, fromCam
				// for the camera.
				data.putExtra("theSource", "fromGallery");
				startActivity(data);
				break;
			case TAKE_PICTURE:
				data.setClass(this, PhotoEdit.class);
				data.putExtra("theSource", "fromCam");
				startActivity(data);
				break;
			}
		}
	}

}
