package edu.bellenor.cis.teitsmch.androidfinalproject;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class handles the main activity for showing an array of pictures in a gridview.
 * This class handles all the different ways of getting images through asynchronous tasks
 */
public class PhotosList extends Activity implements
	SimpleAdapter.ViewBinder,
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener {
	
	/* Used to track the errors that can occur during the sign-in process. */
    private static final int DIALOG_PLAY_SERVICES_ERROR = 0;

    /**
     * This shares the value 0 with DIALOG_PLAY_SERVICES_ERROR. One is an activity request code and
     * the other a dialog id, so they do not clash.
     */
    private static final int RC_SIGN_IN = 0;

    /* Keeps track of the process of the sign-in button */
    private static final int STATE_IN_PROGRESS = 2;
    private static final int STATE_SIGN_IN = 1;
	
	/** Connects to the Google Servers */
    private GoogleApiClient client;
    
    /** Tracks whether a sign-in intent is in progress */
    private boolean mIntentInProgress;

	/** Stores true if the sign in button is being clicked */
    private boolean mSignInClicked;
    
    /** The Grid View to display the pictures */
    GridView gridView;
    
    /** Used to hold the intent for signing in */
    private PendingIntent mSignInIntent;

    // Place holder
    private Bitmap mPlaceHolder;
    
    /** Used to track sign in progress */
    private int mSignInProgress; 
    
	/** Holds the connection result from an error interaction*/
    private ConnectionResult mConnectionResult;	
	
	/** Stores whether the user wants to see their own pictures */
    boolean self;
    
	private ArrayList<String> photoUrl;
	
	/** The Factory to parse the XML */
	XmlPullParserFactory xmlFactoryObject;
	
	/** The ID of the person to get information about */
	private String id;
	
	private ImageAdapter mAdapter;

	/** The address of the Picasa Web Albums user feed */
	static String feedUrl = "https://picasaweb.google.com/data/feed/api/user/";

	/** The address of MemeGenerator.net's list of popular templates */
	static String popularUrl = "http://version1.api.memegenerator.net/Generators_Select_ByPopular";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        setContentView(R.layout.gridview);
        // The spinner stays visible until setLoadingImage runs inside populateGrid.
        setProgressBarIndeterminateVisibility(true);
        
        photoUrl = new ArrayList<String>();
        
		// Create the Google API Client with access to Plus.
		client = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API, null)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();
        
        // Get information from last activity
        Intent info = getIntent();
        // Three modes: popular templates, the signed-in user's own album, or the album of the user
        // whose id was passed in.
        if (info != null) {
        	//Check whether the user wants popular pictures
        	boolean popular = info.getBooleanExtra("popular", false);   
        	if (!popular) {
        		//Check whether the user wants to see their own pictures
        		self = info.getBooleanExtra("self", false);
        		if(self){
        			// The download waits for onConnected, which supplies the signed-in user's id.
        			client.connect();
        		}
        		else{
        			id = info.getStringExtra("id");
        			downloadUrls();
        		}
        		
        	}
        	else{
        		downloadPopular();
        	}
        }
    }
    
    /**
     * This method populates the grid view with the image adapter
     */
    public void populateGrid() {
   	 GridView gridView = (GridView) findViewById(R.id.grid_view);
		 mAdapter = new ImageAdapter(this);
		 
		 // Stores the placeholder image in the background until the image is loaded
		 setLoadingImage(R.drawable.page_loader);
		 		 
		 gridView.setAdapter(mAdapter);
   }
    
    /**
     * This method decodes a loading image from the resources
     */
    public void setLoadingImage(int resId) {
    	mPlaceHolder = BitmapFactory.decodeResource(getResources(), resId);
    	
    	setProgressBarIndeterminateVisibility(false);
    }
    
    /**
     * This method communicated with Picasa Web to get the pictures for a user
     */
    public void downloadUrls() {
 	   // id must already be set. Otherwise the feed address ends in "null".
 	   String targetURL = feedUrl + id;
 	   new AsyncTask<String, Void, ArrayList<String>>() {

 			@Override
 			protected ArrayList<String> doInBackground(String... args) {
 				try {
 		            //create the new connection
 		            URL requestUrl = new URL(args[0]);
 		            HttpURLConnection conn = (HttpURLConnection)requestUrl.openConnection();

 					InputStream stream = conn.getInputStream();
 					
 					xmlFactoryObject = XmlPullParserFactory.newInstance();
 					XmlPullParser myParser = xmlFactoryObject.newPullParser();

 		            // A null encoding lets the parser detect the encoding from the stream.
 		            myParser.setInput(stream, null);
 	
 					int curEvent = myParser.getEventType();
 					while (curEvent != XmlPullParser.END_DOCUMENT) {
 						String name = myParser.getName();
 						if (curEvent == XmlPullParser.START_TAG){
 							// The factory is not set namespace-aware, so getName keeps the
 							// "media:" prefix. getName is only read for START_TAG, where it is
 							// non-null.
 							if (name.equals("media:content")) {
 								String temp = myParser.getAttributeValue(null, "url");
 								// Get the URL of the full size picture
 								photoUrl.add(temp);
                                 
 							}
 						}	
 						curEvent = myParser.next();
 					}
 				} catch (XmlPullParserException e) {
 					e.printStackTrace();
 				} catch (IOException e) {
 					// On a network failure onPostExecute still runs with null, and the grid is
 					// built from whatever URLs are already in photoUrl.
 					return null;
 				}
 				// The shared photoUrl list is returned. onPostExecute ignores it, since the
 				// adapter reads photoUrl directly.
 				return photoUrl;
 			}
 			
 			@Override
 			protected void onPostExecute(ArrayList<String> urls) {
 				super.onPostExecute(urls);
 				
 				populateGrid();
 			}
 			
 	}.execute(targetURL);
    }
    
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	protected void onStop() {
		super.onStop();
		
		// The connection is released on every stop, but only if it was actually made.
		if (client.isConnected()) {
			client.disconnect();
		}
	}
	
	/**
	 * This method loads the most popular resources from MemeGenerator.net
	 */
	public void downloadPopular() {
		String targetURL = popularUrl + "?pageIndex=0&pageSize=24";
		new AsyncTask<String, Void, ArrayList<String>>() {

			@Override
			protected ArrayList<String> doInBackground(String... args) {
				try {
					String out = "";
					//create the new connection
		            URL requestUrl = new URL(args[0]);
		            HttpURLConnection conn = (HttpURLConnection)requestUrl.openConnection();
		            
		            Scanner myscan = new Scanner(conn.getInputStream());
		            
		            while (myscan.hasNextLine()) {
		            	// Lines are joined without separators. This is harmless for JSON, where
		            	// line breaks are only whitespace.
		            	out += myscan.nextLine();
		            }
		            
		            JSONObject response = new JSONObject(out);
					
		            JSONArray list = response.getJSONArray("result");
		            
		            for (int i = 0; i < list.length(); i++) {
		            	//Get the resulting JSONObject from the array
		            	JSONObject m = list.getJSONObject(i);
		            	String url = m.getString("imageUrl");
		            	
		            	//Change the size of the urls to full
		            	String[] tokens = url.split("400x");
		            	url = tokens[0];
		            	url += "700x";
		            	url += tokens[1];
		            	
		            	photoUrl.add(url);
		            }
		            
		            
				} catch (IOException e) {

				} catch (JSONException e) {
					e.printStackTrace();
				}
				return photoUrl;
			}
			
			@Override
			protected void onPostExecute(ArrayList<String> urls) {
				super.onPostExecute(urls);
				
				populateGrid();
			}
			
		}.execute(targetURL);
		
		// Get more images
		for (int k = 1; k < 5; k++) {
			String targetURL2 = popularUrl + "?pageIndex=" + k + "&pageSize=24";
			new AsyncTask<String, Void, ArrayList<String>>() {

				@Override
				protected ArrayList<String> doInBackground(String... args) {
					try {
						String out = "";
						//create the new connection
			            URL requestUrl = new URL(args[0]);
			            HttpURLConnection conn = (HttpURLConnection)requestUrl.openConnection();
			            
			            Scanner myscan = new Scanner(conn.getInputStream());
			            
			            while (myscan.hasNextLine()) {
			            	out += myscan.nextLine();
			            }
			            
			            JSONObject response = new JSONObject(out);
						
			            JSONArray list = response.getJSONArray("result");
			            
			            for (int i = 0; i < list.length(); i++) {
			            	//Get the resulting JSONObject from the array
			            	JSONObject m = list.getJSONObject(i);
			            	String url = m.getString("imageUrl");
			            	
			            	//Change the size of the urls to full
			            	String[] tokens = url.split("400x");
			            	url = tokens[0];
			            	url += "700x";
			            	url += tokens[1];
			            	
			            	photoUrl.add(url);
			            }
			            
			            
					} catch (IOException e) {
	
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return photoUrl;
				}
				
				@Override
				protected void onPostExecute(ArrayList<String> urls) {
					super.onPostExecute(urls);
					
					// Later pages only refresh the adapter that page 0's populateGrid created.
					// They do not rebuild the grid.
					mAdapter.notifyDataSetChanged();
				}
				
		}.execute(targetURL2);			
		}
	}

	/** This method is called when the user tries to connect, but they are not signed in.
	 * 	It takes the sign in intent and starts an intent to the sign-in activity.
	 * 
	 */
    private void resolveSignInError() {
        if (mSignInIntent != null) {
            try {
                // Marks the resolution activity as started. Its result returns through
                // onActivityResult with RC_SIGN_IN.
                mSignInProgress = STATE_IN_PROGRESS;
                startIntentSenderForResult(mSignInIntent.getIntentSender(),
                        RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, connecting is simply tried again.
                mSignInProgress = STATE_SIGN_IN;
                client.connect();
            }
        } else {
        	// With no resolution available, only the error dialog is shown.
        	showDialog(DIALOG_PLAY_SERVICES_ERROR);
        }
    }
	
	/** The sign-in activity has returned: connect again to load the user's pictures */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful sign-in reconnects. A cancelled sign-in leaves the grid empty.
		if (requestCode == RC_SIGN_IN && resultCode == RESULT_OK) {
			client.connect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
        // The client is connected and can be used to access Google APIs
        // on behalf of the user.
		Person currentUser = Plus.PeopleApi.getCurrentPerson(client);
		// If no current person is available, nothing is downloaded.
		if (currentUser != null) {
			id = currentUser.getId();
			
			downloadUrls();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
	}
	

	@Override
	public void onConnectionFailed(ConnectionResult result) {
        mConnectionResult = result;
        // getResolution is null when the failure cannot be resolved, which sends
        // resolveSignInError to the dialog branch.
        mSignInIntent = result.getResolution();
        resolveSignInError();
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		// Returning false leaves binding to SimpleAdapter's default handling.
		return false;
	}
    
    private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
    	
    	/** The url to retrieve */
        private String url;
        
    	/** Keeps track of the image view reference. */
    	private final WeakReference<ImageView> mImageViewReference;
    	
    	
    	/** The Image View to be set to after the method runs.*/
    	public BitmapWorkerTask(ImageView imageView) {
    		// A weak reference, so a pending download does not keep a discarded view in memory.
    		mImageViewReference = new WeakReference<ImageView>(imageView);
    	}
		
    	/** This runs in the Background and calls the downloadBitmap method to
    	 * 	 retrieve the bitmap from the URL.
    	 * 
    	 *  @return the bitmap of the image that is to be placed.
    	 */
		@Override
		protected Bitmap doInBackground(String... params) {
            url = params[0];

            return downloadBitmapFromURL(url);
		}
		
    	/** Sets the bitmap to the ImageView for this worker task.
    	 * 
    	 * 	@param toShow Bitmap - This is the bitmap retrieved from the server from the 
    	 * 		doInBackground method.
    	 */
		@Override
		protected void onPostExecute(Bitmap toShow) {
			if (isCancelled()) {
				toShow = null;
			}
			
			if (mImageViewReference != null) {
				final ImageView imageView = mImageViewReference.get();
				final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
				// Only the task that the view's current TaskReference points to may set the
				// bitmap. A recycled cell that has since been given another URL ignores this stale
				// result. If the view has been collected, getBitmapWorkerTask returns null and
				// nothing is set.
				if (this == bitmapWorkerTask) {
					imageView.setImageBitmap(toShow);
				}
			}
		}
		
        /**
         * This method retrieves an image from a URL.
         * 
         * @param urlString
         *            String - The URL where the image is located.
         * 
         * @return Bitmap - The bitmap image located at the URL location.
         */
        public Bitmap downloadBitmapFromURL(String urlString) {
            HttpURLConnection conn = null;
            InputStream is = null;
            Bitmap output = null;
            try {
                URL url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
                is = new BufferedInputStream(conn.getInputStream(), 8192);
                // decodeStream returns null for data it cannot decode, and the view then gets no
                // bitmap.
                output = BitmapFactory.decodeStream(is);
            } catch (IOException ex) {
                return null;
            } finally {
                // Runs on both the success and the failure path. A failure while closing is
                // ignored because the bitmap is already decoded.
                if (conn != null) {
                    conn.disconnect();
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                    }
                }
            }
            return output;
        }		
    }
    
    /**
     * This method loads an image from the url to the image view.
     * 
     * @param url
     *            String - the URL of the picture to load
     * @param imageView
     *            ImageView - the view to set the image to
     */
    public void loadImageToView(String url, ImageView imageView) {
    	if (url != null) {
    		if (cancelPotentialWork(url, imageView)) {
    			final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
    			// The TaskReference must be on the view before execute, so that
    			// cancelPotentialWork and onPostExecute can find this task through the view. Until
    			// the download finishes, the view shows mPlaceHolder.
    			final TaskReference taskReference = new TaskReference(getResources(), task, mPlaceHolder);
    			imageView.setImageDrawable(taskReference);
    			task.execute(url);
    		}
    	}
    }
    
    /** This method cancels any tasks that have already been called or are working on the same imageView
     * 	and the same url.
     * 
     * @param url String - The url that was requested to be retrieved
     * @param imageView ImageView - The imageView that is being replaced.
     * @return boolean - True if the image view is ready to be worked on.
     */
    private static boolean cancelPotentialWork(String url, ImageView imageView) {
    	final BitmapWorkerTask task = getBitmapWorkerTask(imageView);
    	
    	boolean ready = true;
    	
    	if (task != null) {
            final String oldUrl = task.url;
            // A running task for a different (or unknown) URL is cancelled so its result cannot
            // land in this view. For the same URL the task is left running and false is returned,
            // so the image is not downloaded twice.
            if ((oldUrl == null) || !oldUrl.equals(url)) {
                task.cancel(true);
            } else {
                // The same work is already in progress.
                ready = false;
            }
    	}
    	
    	return ready;
    }
    
    /** This is used to retrieve the bitmap worker task
     * 
     * @param imageView ImageView - The image view to retrieve the bitmap worker for
     * @return BitmapWorkerTask - The task used to put a bitmap on this image view
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
    	// A null view has no task.
    	if (imageView != null) {
    		final Drawable drawable = imageView.getDrawable();
    		if (drawable instanceof TaskReference) {
    			final TaskReference taskReference = (TaskReference) drawable;
    			return taskReference.getBitmapWorkerTask();
    		}
    	}
    	return null;
    }
    
    
    /** This class is set up as the holder for the bitmap that is being retrieved on
     * 	a worker.  It maintains a "weak-reference", which means that the garbage 
     * 	collector can reclaim the task if it is no longer needed.
     *
     */
    private class TaskReference extends BitmapDrawable {
    	/** The bitmap worker that is retrieving the bitmap */
    	private final WeakReference<BitmapWorkerTask> mBitmapWorkerTaskReference;
   	
    	/** Creates a new TaskReference with the given place holder
    	 * 
    	 * @param bitmapWorkerTask BitmapWorkerTask - The task to assign to this holder
    	 */
    	public TaskReference(Resources res, BitmapWorkerTask bitmapWorkerTask,
    	        Bitmap placeHolder) {
    	    // The placeholder is what the view draws while the task's weak reference is held.
    	    super(res, placeHolder);
    	    mBitmapWorkerTaskReference =
    	        new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
    	}
    	
    	/** This method is used to retrieve to the worker task that is attached to this object.
    	 * 
    	 * @return BitmapWorkerTask - The worker that is currently managing the object
    	 */
    	public BitmapWorkerTask getBitmapWorkerTask() {
    		return mBitmapWorkerTaskReference.get();
    	}
    }
	
	/**
	 * This class is the adapter that adds views to the grid view for each individual image
	 */
	private class ImageAdapter extends BaseAdapter {
		
		/** The context of the application */
		private Context mContext;
		
		/**
		 * Constructs the Image Adapter based on the context of the application
		 * @param context the context of the application
		 */
		public ImageAdapter(Context context) {
			mContext = context;
		}
		
	    public int getCount() {
	        // This counts the shared list, so the count grows when later pages arrive and
	        // notifyDataSetChanged is called.
	        return photoUrl.size();
	    }

	    public Object getItem(int position) {
	        return photoUrl.get(position);
	    }
	
	    public long getItemId(int position) {
	        return position;
	    }
	    
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        final ImageView imageView;
	        // Size and scale type are set only on new views. Recycled views keep the ones they
	        // already have.
	        if (convertView == null) { 
	        	Display mdisp = getWindowManager().getDefaultDisplay();
	        	Point mdispSize = new Point();
	        	mdisp.getSize(mdispSize);
				int maxX = mdispSize.x;
	        	
	            imageView = new ImageView(mContext);
	            // Three square cells per row, each a third of the screen width minus 5 px.
	            // Example: 1080 px wide gives 355 x 355.
	            imageView.setLayoutParams(new GridView.LayoutParams((maxX / 3) - 5,
	            		(maxX / 3) - 5));
	            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        } else {
	            imageView = (ImageView) convertView;
	        }
	        
	        // This runs on every bind. cancelPotentialWork skips it when the view is already
	        // loading this URL.
	        loadImageToView(photoUrl.get(position), imageView);
	        
	        // The listener is replaced on each bind so the click uses this cell's current
	        // position.
	        imageView.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContext, FullScreenView.class);
					i.putExtra("position", position);
					// The whole list plus the position is passed so the full-screen view can start
					// at the tapped picture.
					i.putExtra("list", photoUrl);
					
					startActivity(i);
				}
			});
	        
	        return imageView;
	    }
	 }
}
