package edu.bellenor.cis.teitsmch.androidfinalproject;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
	public final static boolean DEBUG = false;
}
