package com.zentatra.cxgurewr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the device's launcher does, from the manifest's launcher activity, and drives
 * its screens.
 */
final class Launch {

	static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	static ActivityController<? extends Activity> start(Intent intent) throws Exception {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static greHomeController home() throws Exception {
		Intent launcher = context().getPackageManager()
				.getLaunchIntentForPackage(context().getPackageName());
		return (greHomeController) start(launcher).get();
	}

	/** Taps a home screen item and starts the screen it asks for. */
	static ActivityController<? extends Activity> screen(int homeItem) throws Exception {
		greHomeController home = home();
		home.findViewById(homeItem).performClick();
		return start(shadowOf(home).getNextStartedActivity());
	}

	static Activity open(int homeItem) throws Exception {
		return screen(homeItem).get();
	}

	/** Runs the messages waiting on the main thread. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread's messages until done holds; the screens load on threads of their own. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static void setting(String key, String value) {
		context().getSharedPreferences(WidgetConfiguration.PREFS_NAME, 0).edit()
				.putString(key, value).commit();
	}

	/** Changes the app's copy of the word file, as another version of the word data would. */
	static void changeWords(String sql, Object... args) {
		new MyDBHelper(context()).close();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("dictionary_arg.db")
				.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL(sql, args);
		db.close();
	}
}
