/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry serves:
 * a Google+ person, with an id, a display name and a picture (its URL is null when there is none).
 */
package com.google.android.gms.plus.model.people;

public class Person {

	private String mId;
	private String mDisplayName;
	private Image mImage;

	public Person(String id, String displayName, String imageUrl) {
		mId = id;
		mDisplayName = displayName;
		mImage = new Image(imageUrl);
	}

	public String getId() {
		return mId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public Image getImage() {
		return mImage;
	}

	public static class Image {
		private String mUrl;

		Image(String url) {
			mUrl = url;
		}

		public String getUrl() {
			return mUrl;
		}
	}
}
