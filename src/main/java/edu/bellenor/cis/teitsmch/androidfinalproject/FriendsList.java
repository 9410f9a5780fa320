package edu.bellenor.cis.teitsmch.androidfinalproject;

import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Shows the signed-in user's visible Google+ people beneath a header row. The header takes list
 * position 0, which shifts every friend down by one position.
 */
public class FriendsList extends ListActivity implements SimpleAdapter.ViewBinder,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		ResultCallback<People.LoadPeopleResult>
		 {

	private SimpleAdapter friendAdapter;
	private ArrayList<Map<String, Object>> friends;
	private ArrayList<String> mCirclesList, mIdList, mImgList;
	private ImageView profPic;
	private String imgUrl;
	private TextView headerText;

	private GoogleApiClient client;
	private static final int RC_SIGN_IN = 0;
	private static final int DIALOG_PLAY_SERVICES_ERROR = 0;

	private boolean mSignInClicked;

	/* Store the connection result from onConnectionFailed callbacks. */
	private ConnectionResult mConnectionResult;

	/* Keep track of the sign-in state.
	 * STATE_SIGN_IN: The Activity is in the process of connecting to Google Play services.
	 * STATE_IN_PROGRESS: A sign-in resolution intent has been sent.
	 */
	private int mSignInProgress;
	private static final int STATE_SIGN_IN = 1;
	private static final int STATE_IN_PROGRESS = 2;

	/* Store the PendingIntent used to resolve connection failures. */
	private PendingIntent mSignInIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); // Enable the progress spinner in the title bar
		friends = new ArrayList<Map<String, Object>>();
		// The "title" and "image" keys of each map fill R.id.subtext and R.id.img. Image values
		// are Drawables, so setViewValue binds them.
		friendAdapter = new SimpleAdapter(
			this,
			friends,
			R.layout.listitem,
			new String[] { "title", "image" },
			new int[] { R.id.subtext, R.id.img });

		ListView myList = getListView();
		final View header = getLayoutInflater().inflate(R.layout.myheader2, null);
		myList.addHeaderView(header);
		Drawable listBackground = getResources().getDrawable(
			R.drawable.memebackground);
		myList.setBackground(listBackground);

		mIdList = new ArrayList<String>();
		mCirclesList = new ArrayList<String>();
		mImgList = new ArrayList<String>();
		
		//build client
		client = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
	    .addOnConnectionFailedListener(this)
	    .addApi(Plus.API, null)
	    .addScope(Plus.SCOPE_PLUS_LOGIN)
	    .build();
		
		headerText = (TextView) findViewById(R.id.mountname);

		friendAdapter.setViewBinder(this);
		setListAdapter(friendAdapter);
		Toast.makeText(getApplicationContext(), "Swipe screen to load", Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	//this creates a lifecycle allowing the list to be reloaded from Google.
	@Override
	protected void onResume() {
		super.onResume();
		// onResult appends to these lists after every connect. Clearing them first keeps each
		// resume from adding duplicates and keeps the four lists index-aligned.
		friends.clear();
		friendAdapter.notifyDataSetChanged();
		mIdList.clear();
		mCirclesList.clear();
		mImgList.clear();
		client.connect();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (client.isConnected()) {
			client.disconnect();
		}
	}
	


	@Override
	public boolean setViewValue(View view, Object obj, String objInString) {
		boolean handled = false;

		// Returning false for any other view lets SimpleAdapter bind the title text by itself.
		if (view.getId() == R.id.img) {
			ImageView pic = (ImageView) view;
			pic.setImageDrawable((Drawable) obj);
			handled = true;
		}

		return handled;
	}
	
	private void resolveSignInError() {
		if (mSignInIntent != null) {
			// We have an intent which will allow our user to sign in or
			// resolve an error.  For example if the user needs to
			// select an account to sign in with, or if they need to consent
			// to the permissions your app is requesting.
			try {
				// Send the pending intent that we stored on the most recent
				// OnConnectionFailed callback.  This will allow the user to
				// resolve the error currently preventing our connection to
				// Google Play services.
				mSignInProgress = STATE_IN_PROGRESS;
				startIntentSenderForResult(mSignInIntent.getIntentSender(),
				RC_SIGN_IN, null, 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				// The intent was canceled before it was sent.  Return to the default
				// state and attempt to connect to get an updated ConnectionResult.
				mSignInProgress = STATE_SIGN_IN;
				client.connect();
			}
		} else {
			// Google Play services wasn't able to provide an intent for some
			// error types, so we show the default Google Play services error
			// dialog which may still start an intent on our behalf if the
			// user can resolve the issue.
			showDialog(DIALOG_PLAY_SERVICES_ERROR);
		}
	}

	@Override
	public void onResult(People.LoadPeopleResult peopleData) {
	  if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
	    PersonBuffer personBuffer = peopleData.getPersonBuffer();
	    try {
	      int count = personBuffer.getCount();
	      for (int i = 0; i < count; i++) {
	    	// Each person adds exactly one entry to mIdList, mCirclesList and mImgList. Index i
	    	// therefore means the same person in all three lists, and later in friends.
	    	mIdList.add(personBuffer.get(i).getId());
	    	String profileName = personBuffer.get(i).getDisplayName();
	    	String imgURL = personBuffer.get(i).getImage().getUrl();
	    	if(imgURL != null){
	    		mImgList.add(imgURL);
	    	}
	    	else{
	    		// "default" marks a person with no image URL. MyThread2.onPostExecute swaps it for
	    		// the bundled default_profile drawable.
	    		mImgList.add("default");
	    	}
	    	
	    	mCirclesList.add(profileName);
	      }
	      //we have list ready, start the service and run the thread
	      Intent alarm = new Intent(this, BackgroundService.class);
	      alarm.putExtra("list", mIdList);
	      this.startService(alarm);
	      
	      MyThread2 r = new MyThread2();
	      r.execute();
	    } finally {
	      // The buffer is closed in finally, after the ids, names and URLs have been copied out as
	      // strings.
	      personBuffer.close();
	    }
	  }
	}


	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	    // Refer to the javadoc for ConnectionResult to see what error codes might
	    // be returned in onConnectionFailed.
		mConnectionResult = result;
		// When there is no resolution, this is null, and resolveSignInError falls back to the Play
		// services error dialog.
		mSignInIntent = result.getResolution();
		resolveSignInError();
	}

	@Override
	public void onConnected(Bundle arg0) {
		//get image
		Person currentUser = Plus.PeopleApi.getCurrentPerson(client);
		// With no current person, the header picture is skipped, but the friend list still loads.
		if (currentUser != null) {
			imgUrl = currentUser.getImage().getUrl();
			MyThread s = new MyThread();
			s.execute(imgUrl);
		}
		
		// Show header title
		headerText.setText("Google+ Friends");
		
		// Load the people visible in the user's circles
		Plus.PeopleApi.loadVisible(client, null).setResultCallback(this);
	}

	@Override
	public void onConnectionSuspended(int arg0) {

	}

	/* 
	 * starts the activity for the the user selection.
	 */
	@Override
	  protected void onListItemClick(ListView l, View v, int position, long id) {
	    super.onListItemClick(l, v, position, id);
	   
	    Intent detailIntent = new Intent(this, PhotosList.class);
	    //check if what they clicked is the header of the listview
	    if (position > 0) {
	    	// Position 0 is the header, so the friend at position p is mIdList entry p-1.
	    	detailIntent.putExtra("id", mIdList.get(position-1));
	    	detailIntent.putExtra("self", false);
	    	startActivity(detailIntent);
	    }
	  }
	
	/*
	 * helper class to add Google+ image to header.
	 * on success uses UI thread.
	 */
	private class MyThread extends AsyncTask<String, Integer, Void> {

		@Override
		protected Void doInBackground(String... urls) {

			try {
				// Only the first URL passed to execute is used.
				URL img = new URL(urls[0]);
				final Drawable pic = Drawable.createFromStream(
								img.openStream(), "hi");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The view is looked up and changed inside the Runnable, so it is touched
						// only on the UI thread.
						profPic = (ImageView) findViewById(R.id.imageView1);
						profPic.setImageDrawable(pic);
					}
				});
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RuntimeException e){
				e.printStackTrace();
			}
			return null;
		}

	}
	
	/*
	 * helper class to add the names of all Google+ friends to the View
	 * In onPostExecute uses threads to get their images
	 */
	private class MyThread2 extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			friendAdapter.notifyDataSetChanged();
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Void doInBackground(
				Void... weDontUseThisParameter) {

			try {
				for (int i = 0; mCirclesList.size() > i; i++) {

					final TreeMap<String, Object> myMap = new TreeMap<String, Object>();
					//set name
					myMap.put("title", mCirclesList.get(i));
					
					//the list view reads friends on the UI thread, so add there
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							friends.add(myMap);
							friendAdapter.notifyDataSetChanged();
						}
					});
				}
				
			} catch (RuntimeException e){
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			setProgressBarIndeterminateVisibility(false); 
			friendAdapter.notifyDataSetChanged();
			// The Runnables posted in doInBackground reach the main thread's queue before this
			// method does. By now friends holds one map per name, in the same order as mImgList.
			for (int i = 0; mImgList.size() > i; i++){
				if (!mImgList.get(i).equals("default")){
					// The row index is passed as text, and DownloadImage parses it back to find
					// the matching map in friends.
					new DownloadImage().execute(mImgList.get(i), i + "");
				}
				else{
					Drawable photo = getResources().getDrawable(R.drawable.default_profile);
					friends.get(i).put("image", photo);
				}
			}
		}
		
		private class DownloadImage extends AsyncTask<String, Void, Void>{

			@Override
			protected Void doInBackground(String... strs) {
				try {
					Drawable photo = Drawable.createFromStream(new URL(strs[0]).openStream(), "YouMayTypeAnything");
					friends.get(Integer.parseInt(strs[1])).put("image", photo);

				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void unusedParameter) {
				setProgressBarIndeterminateVisibility(false); 
				// Each finished download refreshes the list, so pictures appear one at a time.
				friendAdapter.notifyDataSetChanged();
			}
		}

	}
}
