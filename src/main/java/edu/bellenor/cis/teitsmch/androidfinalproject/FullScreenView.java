package edu.bellenor.cis.teitsmch.androidfinalproject;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * This class shows the pictures of the grid view full size, one at a time, in a view pager.
 * Tapping the picture that is shown opens it in PhotoEdit to make a meme of it.
 */
public class FullScreenView extends Activity {

	/** The URLs of the pictures to show */
	private ArrayList<String> photoUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_view);

		// Get the pictures and the one that was tapped from the grid view
		Intent info = getIntent();
		photoUrl = info.getStringArrayListExtra("list");

		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new FullScreenAdapter());
		viewPager.setCurrentItem(info.getIntExtra("position", 0));
	}

	/**
	 * This class is the adapter that adds a page to the view pager for each picture
	 */
	private class FullScreenAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photoUrl.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imgDisplay = (ImageView) getLayoutInflater().inflate(
					R.layout.fullscreen_image, container, false);
			new ImageTask(imgDisplay).execute(photoUrl.get(position));

			imgDisplay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(FullScreenView.this, PhotoEdit.class);
					i.putExtra("url", photoUrl.get(position));

					startActivity(i);
				}
			});

			container.addView(imgDisplay);
			return imgDisplay;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * This class loads a picture from its URL in the background and shows it in the image view
	 */
	private class ImageTask extends AsyncTask<String, Void, Bitmap> {

		/** The image view to show the picture in */
		private ImageView imageView;

		public ImageTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			try {
				InputStream stream = new URL(urls[0]).openStream();
				try {
					return BitmapFactory.decodeStream(stream);
				} finally {
					stream.close();
				}
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap picture) {
			imageView.setImageBitmap(picture);
		}
	}
}
