/*
 * Builds the app's server URLs and posts form parameters to the notice server. It also checks
 * whether the device currently has network access.
 */
package com.briravio.sggsnotice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.briravio.sggsnotice.main.CustomHttpClient;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class MyService {
	
	/**
	 * Read once, when the class loads, from the "notice.server" system property, with this
	 * fallback; the service and picture URLs are built on it.
	 */
	static String base_url = System.getProperty("notice.server", "http://app.notice-board.example/Notices1/");
	public static String getService(String filepath, ArrayList<NameValuePair> nameValuePair){ 
		String responce = null;
	try {
			 String url = base_url+filepath;
			 // The filepath is appended as-is to the base URL, which already ends in a slash.
			 responce = CustomHttpClient.executeHttpPost(url, nameValuePair);
	} catch (Exception e) {
			e.printStackTrace();
	}
		// Stays null when the post throws, so callers must check for null.
		return responce;	
	}	
	
	public static String getBaseUrl() {
		return base_url;
	}

	public static String getProfileImageUrl() {
		return getBaseUrl() + "Pics/";
	}
	public static String getBusUrl() {
		return  "http://m.campus-portal.example/www/Notices/bus/bus.htm";
	}
	public static String getClassTimeTableUrl() {
		return  "http://m.campus-portal.example/www/Notices/pdfs/";
	}

	public static void main(String[] args) {
	}
	
	public static boolean isOnline(Context mContext) {
	    ConnectivityManager cm =
	        (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // A null result means no active network; a connection still being set up already counts as
	    // online.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}

}
