/*
 * Initialises the Parse client once per process, when the application starts and before any
 * activity can use it. Each setting is read from a system property, and a built-in default is used
 * when that property is unset.
 */
package com.briravio.sggsnotice;

import android.app.Application;

import com.parse.Parse;

/**
 * Connects the app to its Parse server, where the notification registration keeps the
 * installation. The server and the app's keys on it are the system properties parse.server,
 * parse.appId and parse.clientKey.
 */
public class NoticeApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(System.getProperty("parse.appId", "sggsnotice"))
				.clientKey(System.getProperty("parse.clientKey", "sggsnotice-client"))
				.server(System.getProperty("parse.server", "http://127.0.0.1:1337/parse/"))
				.build());
	}
}
