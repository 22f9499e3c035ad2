package com.velvolio;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The application. Keeps itself for the classes that read the app's settings and resources
 * without being handed a Context.
 */
public final class App extends Application {

	private static volatile App instance;

	public static App getInstance() {
		return instance;
	}

	/** The app's settings. */
	public static SharedPreferences getSettings() {
		return PreferenceManager.getDefaultSharedPreferences(instance);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
