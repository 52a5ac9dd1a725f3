package com.qualanix.everemote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app here, with Robolectric as the Android host: launches the manifest's launcher
 * activity as Android does (create, start, resume), then prints what the screen holds. The engine
 * stand-in prints each call it receives. It does not destroy the activity: onDestroy ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class EveremoteLauncher {

	@Test
	public void launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		System.out.println("screen of " + activity.getClass().getName() + ":");
		print(activity.findViewById(android.R.id.content), "  ");
	}

	private static void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : " @id/" + view.getResources().getResourceEntryName(view.getId());
		System.out.println(indent + view.getClass().getSimpleName() + id + " " + view.getWidth() + "x" + view.getHeight() + " at " + view.getLeft() + "," + view.getTop());
		if( view instanceof ViewGroup )
			for( int i = 0; i < ((ViewGroup) view).getChildCount(); i++ )
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
