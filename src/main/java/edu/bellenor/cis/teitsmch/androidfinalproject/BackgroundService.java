/*
 * Counts the photos posted in a set of friends' feeds and posts a notification when that total has
 * grown since the last run. The ids arrive in the intent's "list" extra, and onHandleIntent hands
 * them to getCount. getCount fetches the feed for each id on an AsyncTask and blocks until that
 * task finishes. When the task completes, buildNotification compares the total with the one saved
 * in the private file "count", notifies if it is higher, and then saves the new total.
 */
package edu.bellenor.cis.teitsmch.androidfinalproject;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BackgroundService extends IntentService {
	private int count;
	private ArrayList<String> idList;
	XmlPullParserFactory xmlFactoryObject;
	

	public BackgroundService() {
		super("do stuff");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		idList = intent.getStringArrayListExtra("list");
		
		getCount();
	}

	public void getCount() {

		AsyncTask<Void, Integer, Void> task = new AsyncTask<Void, Integer, Void>() {

			@Override
			protected Void doInBackground(
					Void... params) 
			{

				try {
					// Each feed URL is the PhotosList.feedUrl prefix followed by the id. An XML or
					// IO failure on any feed ends the whole loop, so the count keeps only what was
					// tallied before the failure.
					for(int k = 0; k < idList.size(); k++){
						String id = idList.get(k);
						String targetURL = PhotosList.feedUrl
								+ id;
						URL url = new URL(targetURL);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						InputStream stream = conn.getInputStream();
						xmlFactoryObject = XmlPullParserFactory.newInstance();
						XmlPullParser myParser = xmlFactoryObject.newPullParser();

						myParser.setInput(stream,null);
						int event = myParser.getEventType();
						while (event != XmlPullParser.END_DOCUMENT) {
							// getName returns null for non-tag events, but only the END_TAG branch
							// uses it.
							String name = myParser.getName();
							switch (event) {
							case XmlPullParser.START_TAG:
								break;
							case XmlPullParser.END_TAG:
								// Every closing media:content tag adds one to the running total.
								// For example, feeds with 3 and 2 such tags give a count of 5.
								if (name.equals("media:content")) {
									count = count + 1;
								}
								break;
							}
							event = myParser.next();
						}
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void unusedParameter) {
				super.onPostExecute(unusedParameter);
				buildNotification();
			}
		};

		// you can pass parameters into execute() that will appear in doInBackground()
		// the service ends when onHandleIntent returns, so wait for the count here
		try {
			// get() blocks this worker thread until doInBackground has returned.
			task.execute().get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

	}
	
	public void buildNotification() {
		
		int i = 0;
		try {
			// The stored count is read back one byte at a time as characters. If the file does not
			// exist yet, i stays 0, so on the first run every photo counts as new.
			FileInputStream fin = this.openFileInput("count");
			String ret = "";
			while (true) {
				
			    //read next byte; read() returns -1 at end of file
			    int c = fin.read();
				
			    if (c != -1) 
			    ret += Character.toString((char) c);
			    else
			    	break;
			    }
			
			i = Integer.parseInt(ret);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//if we have at least one more image than we did last time
		if(count > i){
			Notification.Builder n  = new Notification.Builder(this);
			
			NotificationManager notificationManager =
			  (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			
			n.setSmallIcon(R.drawable.ic_stat_name);
			n.setContentTitle("Meme Builder");
			String update;
			// For example, a stored 5 and a count of 7 give "Friends have posted 2 new photos".
			if (count - i == 1 ){
				update = " new photo";
			}
			else{
				update = " new photos";
			}
			n.setContentText("Friends have posted " + (count - i) + update);
			
			Uri ringTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			n.setSound(ringTone);
			
			// The fixed id 1 makes each new notification replace the previous one.
			notificationManager.notify(1, n.build());
			
			Toast.makeText(getApplicationContext(), "New notification", Toast.LENGTH_LONG).show();
			
		}
		//save the new count for later
		FileOutputStream fOut;
		try {
			// The file is rewritten with the decimal text of the count whether or not a
			// notification was shown, so the next run compares against this total.
			fOut = this.openFileOutput("count", this.MODE_PRIVATE);
			String countText = count+"";
			fOut.write(countText.getBytes());
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}

}
