/*
 * Prepares each Robolectric test's application the way a device would. Before the app's own
 * startup it grants every permission the manifest requests and reports a connected Wi-Fi network.
 * After each test it clears Parse's static state. A static block installs a URL content handler
 * that returns raw streams, and it does this at most once per JVM.
 */
package com.briravio.sggsnotice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.parse.ParseReset;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ContentHandler;
import java.net.URLConnection;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part, which a device does and Robolectric does not: the permissions that the
 * manifest asks for are granted and the network is connected, before the app starts.
 */
public class TestNoticeApplication extends NoticeApplication implements TestLifecycleApplication {

	static {
		// Android's URL.getContent() hands back the stream whatever the type; the JDK's turns an
		// image into an AWT image source.
		try {
			// The JDK allows only one content handler factory per JVM, and a second call throws an
			// Error. The catch below covers the case where another test sandbox has already set
			// it.
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
			// set by an earlier sandbox in this JVM
		}
	}

	@Override
	public void onCreate() {
		try {
			// `GET_PERMISSIONS` fills `requestedPermissions` from the manifest, so whatever
			// permissions the manifest adds are granted without changes here.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
			shadowOf(this).grantPermissions(info.requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is reported as connected Wi-Fi, so connectivity checks in the app find a
		// network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// `super.onCreate()` is called last so that the app's startup already sees the granted
		// permissions and the network.
		super.onCreate();
	}

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		// This runs after every test, so the next test can initialize Parse again from scratch.
		ParseReset.reset();
	}
}
