/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry serves:
 * the people that a load returned, in order.
 */
package com.google.android.gms.plus.model.people;

import java.util.List;

/**
 * Built from a list here, unlike Google Play services, where a PersonBuffer is built from a
 * DataHolder.
 */
public class PersonBuffer {

	private List<Person> mPeople;

	public PersonBuffer(List<Person> people) {
		mPeople = people;
	}

	public int getCount() {
		return mPeople.size();
	}

	public Person get(int position) {
		return mPeople.get(position);
	}

	/** The people are held in memory: there is nothing to release */
	public void close() {
	}
}
