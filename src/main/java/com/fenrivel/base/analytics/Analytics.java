/*
 * Wraps Firebase Analytics behind static methods: init creates the shared tracker once and sets a
 * flag, and trackFirebaseEvent logs events only after that flag is set, so init must run first or
 * events are skipped.
 */
package com.fenrivel.base.analytics;

import android.content.Context;
import android.os.Bundle;

import com.fenrivel.utils.console.Console;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics
{
	private static FirebaseAnalytics firebaseTracker;
	/**
	 * Both methods read this flag; it turns true only after getInstance succeeds, so a failed init
	 * leaves tracking off.
	 */
	private static Boolean firebaseIsInitialized = false;

	public static void init(Context mContext)
	{
		try
		{
			// Initialize firebase logger once
			if (!firebaseIsInitialized)
			{
				firebaseTracker = FirebaseAnalytics.getInstance(mContext);
				firebaseIsInitialized = true;

				Console.log("Firebase","Initialized");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void trackFirebaseEvent(String eventName, Bundle bundle)
	{
		try
		{
			if (firebaseIsInitialized)
			{
				Bundle bundleData;

				// A null bundle is replaced by an empty one so logEvent always receives a Bundle.
				if(bundle == null){
					bundleData = new Bundle();
				} else {
					bundleData = bundle;
				}

				firebaseTracker.logEvent(eventName, bundleData);
				Console.log("Firebase","Logged event: "+eventName);
			}
		}
		catch (Exception e)
		{
			Console.log("Firebase","Failed to track event" + e.toString());
		}
	}
}
