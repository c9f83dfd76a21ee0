// Stand-in for the HockeyApp crash service, which is gone: does nothing.
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

	public static void register(Context context, String appIdentifier) {
	}
}
