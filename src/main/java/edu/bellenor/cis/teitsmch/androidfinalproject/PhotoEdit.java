package edu.bellenor.cis.teitsmch.androidfinalproject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Editor that loads a photo from a content URI, the camera extras, or a URL, then draws an upper
 * and a lower caption in Impact with a black outline.
 */
public class PhotoEdit extends Activity implements OnClickListener, TextWatcher
{
	ImageView result;
	
	private EditText topText, bottomText;
	private Bitmap myPhoto;
	private Button share, textColor;
	private Paint mPaint;
	private SeekBar sliderLeft, sliderRight;
	private int currentTextSizeLeft, currentTextSizeRight;
	private String imageUrl;
	private Random rnd;
	private boolean writable;
	LinearLayout colorHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView. The progress spinner used by
		// the task depends on this one.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.edit_photo);
		
		writable = false; //This variable indicates that MyThread2 has done loading the photo
		//and then it is writable. Otherwise, the photo is not loaded yet.
		
		rnd = new Random();
		
		//Layout
		share = (Button) findViewById(R.id.photoEditShare);
		
		topText = (EditText) findViewById(R.id.topText);
		bottomText = (EditText) findViewById(R.id.bottomText);
		textColor = (Button) findViewById(R.id.color);
		colorHeight = (LinearLayout) findViewById(R.id.colorHeight);
		result = (ImageView) findViewById(R.id.imageView);
		mPaint = new Paint();
		
		//Getting a photo from camera or gallery
		Intent data = getIntent();
		if (data.getData() != null) { //photo from any other app
			InputStream inputStream;
			try {
				inputStream = getContentResolver().openInputStream(data.getData());
				myPhoto = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (data.getExtras().get("data")!= null) { //photo from the camera 
			myPhoto = (Bitmap)data.getExtras().get("data");
		} else if (data.getStringExtra("url") != null){ //photo from the Internet
			imageUrl = data.getStringExtra("url");
			MyThread2 r = new MyThread2();
			r.execute();
		}
		
		//the photo is already loaded locally; camera photos are also saved to the gallery
		if (myPhoto != null && imageUrl == null){ 
				// Requires "theSource" in any intent carrying a local photo, since equals is
				// called on it. The saved-state check keeps a rotation from inserting the camera
				// photo into the gallery again.
				if(data.getStringExtra("theSource").equals("fromCam") && savedInstanceState == null){
				MediaStore.Images.Media.insertImage(getContentResolver(), myPhoto, "", ""); 
			}

			result.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			result.setAdjustViewBounds(true);

			//set windows progress bar is set to true
			MyThread2 r = new MyThread2();
			// Local photos also go through the task. With imageUrl null the background step does
			// nothing, but onPostExecute still shows the photo and sets writable, so every source
			// takes one path.
			r.execute(); 
		}
		
		if(savedInstanceState != null)
		{
			//saved the color, height of Captions and myPhoto of the picture being edited when users rotate the phone
			mPaint.setColor(savedInstanceState.getInt("color"));
			currentTextSizeLeft = savedInstanceState.getInt("textSizeLeft");
			currentTextSizeRight = savedInstanceState.getInt("textSizeRight");
			// Replaces the photo decoded above with the bitmap retained across the configuration
			// change.
			if (getLastNonConfigurationInstance() != null)
				myPhoto = (Bitmap) getLastNonConfigurationInstance();
		}
		else
		{
			currentTextSizeLeft = 10; //the denominator in count textSize=bitmap_height/x, x is the variable here
			currentTextSizeRight = 10;
			mPaint.setColor(Color.WHITE);
		}
		
		sliderLeft = (SeekBar) findViewById(R.id.sliderLeft);
		sliderRight = (SeekBar) findViewById(R.id.sliderRight);
		sliderLeft.setMax(24); //sets RANGE for Slider starting from 3
		sliderRight.setMax(24);
		// setProgress runs before the listeners are attached, so it does not change the text sizes
		// set above.
		sliderLeft.setProgress(sliderLeft.getMax()/2);
		sliderRight.setProgress(sliderRight.getMax()/2); //defaut starting pointer will be at the middle
		
		sliderLeft.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress runs 0..24, so the divisor runs 27 down to 3. Moving the slider right
				// gives larger text; the middle position (12) gives 15.
				currentTextSizeLeft = sliderLeft.getMax()+3-sliderLeft.getProgress();
				
				// Add a new bitPhoto
				Bitmap bmPhoto = ProcessingBitmap();
				
				// Show the image in view
				result.setImageBitmap(bmPhoto);
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Hide the keyboard while dragging so the preview stays visible.
				if (getCurrentFocus() != null) {  
				    InputMethodManager inputManager = (InputMethodManager)      
				    getSystemService(Context.INPUT_METHOD_SERVICE); 
				    inputManager.hideSoftInputFromWindow(getCurrentFocus()  
				    .getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);  
				}
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		
		sliderRight.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				currentTextSizeRight = sliderRight.getMax()+3-sliderRight.getProgress();
				
				// Add a new bitPhoto
				Bitmap bmPhoto = ProcessingBitmap();
				
				// Show the image in view
				result.setImageBitmap(bmPhoto);
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (getCurrentFocus() != null) {  
				    InputMethodManager inputManager = (InputMethodManager)      
				    getSystemService(Context.INPUT_METHOD_SERVICE); 
				    inputManager.hideSoftInputFromWindow(getCurrentFocus()  
				    .getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);  
				}
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		
		
		topText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				boolean returnValue = false;
				// The preview is re-rendered on every key event, both down and up, before the
				// Enter check.
				Bitmap bmPhoto = ProcessingBitmap();
				result.setImageBitmap(bmPhoto);
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
	                (keyCode == KeyEvent.KEYCODE_ENTER)) {
	                // hide virtual keyboard
	             	InputMethodManager imm = (InputMethodManager)getApplicationContext()  
	                        .getSystemService(Context.INPUT_METHOD_SERVICE);  
	             	 	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
	                // Returning true consumes the Enter press, so the field does not receive it.
	                returnValue = true;
	            }
				return returnValue;
			}
		});
		
		bottomText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				
				boolean returnValue = false;
				
				Bitmap bmPhoto = ProcessingBitmap();
				result.setImageBitmap(bmPhoto);
				
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
	                (keyCode == KeyEvent.KEYCODE_ENTER)) {
	                // hide virtual keyboard
	             	InputMethodManager imm = (InputMethodManager)getApplicationContext()  
	                        .getSystemService(Context.INPUT_METHOD_SERVICE);  
	             	 	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
	                returnValue = true;
	            }
				return returnValue;
			}
		});
		
		//SET EVENT LISTENER
		share.setOnClickListener(this);
		topText.setOnClickListener(this);
		bottomText.setOnClickListener(this);
		textColor.setOnClickListener(this);
		topText.addTextChangedListener(this);
		bottomText.addTextChangedListener(this);
	}
	
	//Menu for matching caption sizes and clearing captions
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.topSize:
	        	// Top caption takes the bottom caption's size. The sliders keep their positions.
	        	currentTextSizeLeft = currentTextSizeRight;
	        	Bitmap bmPhoto1 = ProcessingBitmap();
	        	result.setImageBitmap(bmPhoto1);
	        	return true;
	        case R.id.bottomSize:
	        	currentTextSizeRight = currentTextSizeLeft;
	        	Bitmap bmPhoto2 = ProcessingBitmap();
	        	result.setImageBitmap(bmPhoto2);
	        	return true;
	        case R.id.deleteTop:
	        	topText.setText("");
	        	Bitmap bmPhoto3 = ProcessingBitmap();
	        	result.setImageBitmap(bmPhoto3);
	        	return true;
	        case R.id.deleteBottom:
	        	bottomText.setText("");
	        	Bitmap bmPhoto4 = ProcessingBitmap();
	        	result.setImageBitmap(bmPhoto4);
	        	return true;
	        case R.id.deleteAll:
	        	topText.setText("");
	        	bottomText.setText("");
	        	Bitmap bmPhoto5 = ProcessingBitmap();
	        	result.setImageBitmap(bmPhoto5);
	        	return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
		
	
	 private void scaleImage(ImageView view, int point) { 
		    // Get the ImageView and its bitmap 
		    Drawable drawing = view.getDrawable(); 
		    // Requires the view's drawable to be a BitmapDrawable, and (below) its layout params
		    // to be LinearLayout params.
		    Bitmap bitmap = ((BitmapDrawable)drawing).getBitmap(); 

		    // Get current dimensions AND the desired bounding box 
		    int width = bitmap.getWidth(); 
		    int height = bitmap.getHeight(); 
		    int bounding = point; 

		    // Determine how much to scale: the dimension requiring less scaling is 
		    // closer to the its side. This way the image always stays inside your 
		    // bounding box AND either x/y axis touches it. 
		    float xScale = ((float) bounding) / width; 
		    float yScale = ((float) bounding) / height; 
		    // Take the smaller factor so both sides fit within the bound. For example, an 800x600
		    // image with bound 400 gives 0.5 and 0.667, so it scales by 0.5 to 400x300.
		    float scale = (xScale <= yScale) ? xScale : yScale; 

		    // Create a matrix for the scaling and add the scaling data 
		    Matrix matrix = new Matrix(); 
		    matrix.postScale(scale, scale); 

		    // Create a new bitmap and convert it to a format understood by the ImageView 
		    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true); 
		    BitmapDrawable result = new BitmapDrawable(scaledBitmap); 
		    width = scaledBitmap.getWidth(); 
		    height = scaledBitmap.getHeight(); 

		    // Apply the scaled bitmap 
		    view.setImageDrawable(result); 

		    // Now change ImageView's dimensions to match the scaled image 
		    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams(); 
		    params.width = width; 
		    params.height = height; 
		    view.setLayoutParams(params); 
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("textSizeLeft", currentTextSizeLeft);
		outState.putInt("textSizeRight", currentTextSizeRight);
		// Only the small values go in the bundle; the photo travels through
		// onRetainNonConfigurationInstance.
		outState.putInt("color", mPaint.getColor());
	}
	
	//myPhoto is too big for the saved state, so it is kept as the non-configuration instance
	@Override
	public Object onRetainNonConfigurationInstance() {
		return myPhoto;
	}
	
	//Processing the Bitmap to add two Captions on the photo
		private Bitmap ProcessingBitmap()
		{
			Bitmap bmOut = null;
			// Until the load task has run its posted runnable, writable is false and this returns
			// null.
			if(writable)
			{	
				// Work on a mutable copy so myPhoto itself is never drawn on. Each call starts
				// from the clean original, so repeated edits do not stack old captions.
				Bitmap bm1 = myPhoto.copy(Bitmap.Config.ARGB_8888, true);
				Bitmap.Config config = bm1.getConfig();
				if(config == null)
					config = Bitmap.Config.ARGB_8888;
				
				//creating new bitmap to draw on
				bmOut = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(), config);
				
				//creating new canvas to paint
				Canvas newCanvas = new Canvas(bmOut);
				//drawing original bitmap on new canvas
				newCanvas.drawBitmap(bm1, 0f, 0f, null);
				
				//drawing the Captions
				String topCaption = topText.getText().toString().toUpperCase();
				String bottomCaption = bottomText.getText().toString().toUpperCase();
				String typeName = "fonts/impact.ttf"; //path from the fonts
				
				if (topCaption!=null)
				{
					//setting font Impact
					TextPaint paintText = new TextPaint(Paint.ANTI_ALIAS_FLAG);
					paintText.setColor(mPaint.getColor());	
					paintText.setTypeface(Typeface.createFromAsset(getAssets(), typeName));
					// Text size is the bitmap height divided by the divisor, in integer division.
					// For example, a 600 px tall photo with divisor 15 gets 40 px text, and with
					// divisor 3 gets 200 px.
					paintText.setTextSize(bmOut.getHeight()/currentTextSizeLeft);
					paintText.setStyle(Style.FILL);
					
					//add outline: first the color, then the text to store it as an overlay
					TextPaint paintTextOutline = new TextPaint(Paint.ANTI_ALIAS_FLAG);
					paintTextOutline.setTypeface(Typeface.createFromAsset(getAssets(), typeName));
					paintTextOutline.setColor(Color.BLACK);
					paintTextOutline.setTextSize(bmOut.getHeight()/currentTextSizeLeft);
					paintTextOutline.setStyle(Style.STROKE);
					paintTextOutline.setStrokeWidth(5);
					
					Rect rectText = new Rect();
					paintText.getTextBounds(topCaption, 0, topCaption.length(), rectText);
					
					// The layout width equals the bitmap width, so long captions wrap and stay
					// centred inside the photo. The 0.8 line spacing packs wrapped lines tighter.
					StaticLayout outlineText = new StaticLayout(topCaption, paintTextOutline, bmOut.getWidth(), Alignment.ALIGN_CENTER, (float) 0.8, (float) 0.2, true);
					// The black stroke is drawn first and the fill on top of it, so only the part
					// of the stroke outside the glyphs shows as an outline.
					outlineText.draw(newCanvas);
					
					StaticLayout headlineText = new StaticLayout(topCaption,
							paintText, bmOut.getWidth(), Alignment.ALIGN_CENTER, (float) 0.8, (float) 0.2, true);
					headlineText.draw(newCanvas);
					
					//start of the Bottom Caption
					paintText.setTextSize(bmOut.getHeight()/currentTextSizeRight);
					paintTextOutline.setTextSize(bmOut.getHeight()/currentTextSizeRight);
					
					Rect bottomRectText = new Rect();
					paintText.getTextBounds(bottomCaption, 0, bottomCaption.length(), bottomRectText);
					
					StaticLayout bottomHeadlineText = new StaticLayout(bottomCaption,
							paintText, bmOut.getWidth(), Alignment.ALIGN_CENTER, (float) 0.8, (float) 0.2, true);
					
					// Save and restore keep the translate from shifting anything drawn later on
					// this canvas.
					newCanvas.save();
					// Bottom caption sits 5% of the height above the bottom edge. For example,
					// with height 600 and a two-line layout 80 px tall, textY is 600 - 80 - 30 =
					// 490.
					int textY = bmOut.getHeight() - bottomHeadlineText.getHeight() - bmOut.getHeight()/20;
					newCanvas.translate(0, textY);
					
					StaticLayout bottomOutline = new StaticLayout(bottomCaption, paintTextOutline, bmOut.getWidth(), Alignment.ALIGN_CENTER, (float) 0.8, (float) 0.2, true);
					bottomOutline.draw(newCanvas);
					
					bottomHeadlineText.draw(newCanvas);
					newCanvas.restore();
					
				}

			}
			return bmOut;
		}
		
		//To add the original photo (whether from network, camera, and gallery into the view)
		private void updatePhoto(Bitmap bm)
		{
			result.setImageBitmap(bm);
			// Scale by width only when the photo is at least twice as wide as tall. For example,
			// 1200x500 is scaled by width, while 800x600 is scaled by height.
			if(bm.getHeight()<bm.getWidth() && bm.getHeight()*2<=bm.getWidth()) 
				//if it is landscrape and too wide, eg: panorama. That is the only case that we want to set point as getWidth().
				scaleImage(result,colorHeight.getWidth()); //by width
			else scaleImage(result,colorHeight.getHeight()); //by height
		}
		
		//Async Task for Loading Photo if it's from the network
		private class MyThread2 extends AsyncTask<Void, Integer, Void>{	
		@Override
			protected Void doInBackground(Void... weDontUseThisParameter) {
				try {
					if (imageUrl != null){
						URL url = new URL(imageUrl);
						// The download runs on the background thread. onPostExecute reads myPhoto
						// only after this finishes.
						Bitmap image = BitmapFactory.decodeStream(url.openConnection().getInputStream());
						myPhoto = image;	
					}
				} 
				catch (MalformedURLException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				} 
				catch (RuntimeException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPreExecute() { //this method runs in the UI thread
				PhotoEdit.this.setProgressBarIndeterminateVisibility(true);
			}

			@Override
			protected void onPostExecute(Void finished) { // this runs in the ui thread
				
				super.onPostExecute(finished);
				if(myPhoto != null)
				{
					// Posting to colorHeight delays scaling until it has been laid out, so its
					// width and height are no longer zero. writable is set only after the photo is
					// shown.
					colorHeight.post(new Runnable() { public void run() { //once colorHeight is laid out
					updatePhoto(myPhoto);
					writable = true;
					}});
				}
				PhotoEdit.this.setProgressBarIndeterminateVisibility(false);
			}
	}
		
	@Override
	public void onClick(View v) {
		if (v == share){	
			//SHOW CIRCLE PROGRESS BAR--------START--------
			this.setProgressBarIndeterminateVisibility(true);
			
			//CONVERT IMAGEVIEW TO BITMAP
			result.setDrawingCacheEnabled(true);
			// The drawing cache holds the ImageView as displayed, at its scaled view size, not the
			// full-resolution bitmap.
			Bitmap finalBitMap = result.getDrawingCache();
			
			//PUT FINAL IMAGE INTO GALLERY
			MediaStore.Images.Media.insertImage(this.getContentResolver(),finalBitMap,"Meme Builder", "");
			// Random file number below 100000000.
			String fName ="meme_"+rnd.nextInt(100000000);
			
			try {	
				File root = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "Meme Builder" + File.separator);
				root.mkdirs();
				File sdImageMainDirectory = new File(root, fName + ".jpg");
				Uri output = Uri.fromFile(sdImageMainDirectory);
				OutputStream fOut = new FileOutputStream(sdImageMainDirectory);
				
				Intent intent =	new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(output);
				sendBroadcast(intent);
				
				finalBitMap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();
			} catch (Exception e) {
				Toast.makeText(PhotoEdit.this, "Error occured. Please try again later.", Toast.LENGTH_SHORT).show();
				this.setProgressBarIndeterminateVisibility(false);
				return; //keep the meme open to try again
			}
			
			//SHOW SHARING OPTIONS----------------
			Intent share = createImageShareIntent(fName + ".jpg");
			// The editor closes once the share chooser is started.
			startActivity(share);
			PhotoEdit.this.finish();
		}
		if(v == textColor)
		{
				AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, mPaint.getColor(), false, new AmbilWarnaDialog.OnAmbilWarnaListener() {
				@Override
				public void onOk(AmbilWarnaDialog dialog, int color) {
					// color is the color selected by the user.
					
					// Set the color of mPaint to the selected color
					mPaint.setColor(color);
					Bitmap bmPhoto = ProcessingBitmap();
					result.setImageBitmap(bmPhoto);
				}
	
				@Override
				public void onCancel(AmbilWarnaDialog dialog) {
					// cancel was selected by the user
				}
			});
			dialog.show();
		}			
	}
	
	private Intent createImageShareIntent(String fileName) {  
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        
        File imageDirectory = 
                Environment.getExternalStoragePublicDirectory("Meme Builder");
        
        shareIntent.putExtra(Intent.EXTRA_STREAM, 
                Uri.fromFile(new File(imageDirectory,fileName)));
        shareIntent.setType("image/jpeg");
        return shareIntent;
    }

	@Override
	public void afterTextChanged(Editable s) {
		// Add a new bitPhoto
		Bitmap bmPhoto = ProcessingBitmap();
		
		// Show the image in view
		result.setImageBitmap(bmPhoto);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
