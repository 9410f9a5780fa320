/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry serves.
 */
package com.google.android.gms.plus;

public class Plus {

	public static final Object API = "Plus.API";

	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

	public static final People PeopleApi = new People();
}
