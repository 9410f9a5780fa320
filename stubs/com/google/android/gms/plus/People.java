/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry serves; Google+ is gone.
 * It holds at most one signed-in account: the user and the people in the user's circles.
 * A run or a test signs it in with signIn; nothing else does.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.Arrays;
import java.util.List;

public class People {

	/** The signed-in user, or null when no account is signed in */
	private static Person sUser;

	/** The people in the signed-in user's circles */
	private static List<Person> sCircle;

	public static void signIn(Person user, Person... circle) {
		sUser = user;
		sCircle = Arrays.asList(circle);
	}

	public static void signOut() {
		sUser = null;
		sCircle = null;
	}

	public Person getCurrentPerson(GoogleApiClient client) {
		return sUser;
	}

	public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
		return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(sCircle));
	}

	public static class LoadPeopleResult {
		private PersonBuffer mPersonBuffer;

		LoadPeopleResult(List<Person> people) {
			mPersonBuffer = new PersonBuffer(people);
		}

		public Status getStatus() {
			return new Status(CommonStatusCodes.SUCCESS);
		}

		public PersonBuffer getPersonBuffer() {
			return mPersonBuffer;
		}
	}
}
