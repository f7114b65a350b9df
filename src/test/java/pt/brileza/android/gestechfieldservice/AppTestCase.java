/*
 * Base class for the Robolectric tests. One StandInServer with a temporary storage folder is kept
 * in a static field and shared by every test class in the run. Before each test the app's
 * preferences are wiped, the licence domain is pointed at that server, AsyncTask work runs on the
 * calling thread, and the database is opened and emptied. Helpers let subclasses store a licence,
 * drain the main looper, follow a started activity, read the latest dialog's message, and find a
 * file the server stored.
 */
package pt.brileza.android.gestechfieldservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pt.brileza.android.gestechfieldservice.db.DatabaseManager;
import pt.brileza.android.gestechfieldservice.utils.Preferences;
import pt.brileza.android.gestechfieldservice.utils.Values;
import standin.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server, with tasks run at once and their
 * results delivered when the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static StandInServer	server;

	protected Context				context;

	@BeforeClass
	public static void startServer() throws Exception {
		// The static field outlives a single test class, so the server is built only once per run.
		if (server == null) {
			server = new StandInServer(0, Files.createTempDirectory("stand-in").toFile());
		}
	}

	@Before
	public void setUpApp() {
		context = RuntimeEnvironment.getApplication();
		// Clearing the preferences makes every test start as an unconfigured install, so
		// WebPageActivity opens the settings screens unless behindLicence is called first.
		context.getSharedPreferences(Values.GESTECH_FIELDSERVICE_PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
		Values.LICENSE_DOMAIN = server.getDomain();
		// Runnable::run makes each task's background work run on the calling thread as soon as
		// execute is called.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		DatabaseManager.getInstance().open();
		// Tables start empty, so any count asserted later covers only rows the test added.
		DatabaseManager.getInstance().clearDatabase();
	}

	/** Stores what an accepted licence would have stored. */
	protected void behindLicence() {
		Preferences.setConfigured(context, true);
		Preferences.setCurrentDomain(context, server.getDomain());
		Preferences.setCurrentLicense(context, "LIC-1");
		Preferences.setCurrentKey(context, "KEY-1");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches the activity that the given one started last, as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// Each call takes the next recorded start from the shadow, so it uses up one started
		// intent; setup drives the new activity through create, start and resume.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reads the message view of the most recent AlertDialog; a test calls this only after a
		// dialog is expected.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	protected static File stored(String name) {
		return new File(server.getFolder(), name);
	}
}
