// Stand-in for the HockeyApp update service, which is gone: does nothing.
package net.hockeyapp.android;

import android.app.Activity;

public class UpdateManager {

	public static void register(Activity activity, String appIdentifier) {
	}
}
