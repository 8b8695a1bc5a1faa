/*
 * Lets a test act as the lobby app: each name in the packages property becomes a fake installed
 * app with a MAIN activity, and then the code checkOEM returns is printed. belbeVoZoneJarlibTest
 * reuses install to add stores one at a time between checkOEM calls.
 */
package com.belbevo.gamezone2.jarlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Does the lobby app's part under Robolectric: installs the packages named in -Dpackages (comma
 * separated) with a MAIN activity, calls checkOEM as the lobby app does and prints its code.
 * Its name keeps it out of mvn package; run it with -Dtest=LobbyHostExample.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyHostExample {
	/**
	 * Registers packageName.MainActivity with Robolectric's package manager. Its ACTION_MAIN
	 * filter makes the package appear installed to code that queries by that action.
	 */
	static void install(Activity activity, String packageName) throws Exception {
		ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
		ShadowPackageManager pkgMgt = shadowOf(activity.getPackageManager());
		pkgMgt.addActivityIfNotPresent(main);
		pkgMgt.addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN));
	}

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With no property set, split gives one empty entry. The length check skips it, and empty
		// items from doubled commas as well. Names are taken as written, so spaces after commas
		// stay in them.
		for (String packageName : System.getProperty("packages", "").split(",")) {
			if (packageName.length() > 0) {
				install(activity, packageName);
			}
		}
		// The activity is passed in both positions, along with its files directory and
		// "jarlib.jar". The test class passes empty strings there instead.
		String oem = new belbeVoZoneJarlib().checkOEM(activity, activity.getFilesDir().getPath(), activity, "jarlib.jar");
		System.out.println("OEM code: " + oem);
	}
}
