/*
 * Drives the licence flow of WebPageActivity and SettingsFlipperActivity under Robolectric. Tests
 * without a stored licence launch WebPageActivity, follow it to the settings screens, and fill and
 * submit the licence form. Tests that call behindLicence let the launcher run its device check
 * against the server, then check the resulting toast, dialog or started activity. Two tests call
 * result callbacks directly, so the success paths run without the server having to accept.
 */
package pt.brileza.android.gestechfieldservice.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pt.brileza.android.gestechfieldservice.AppTestCase;
import pt.brileza.android.gestechfieldservice.db.DatabaseManager;
import pt.brileza.android.gestechfieldservice.utils.ErrorMessage;
import pt.brileza.android.gestechfieldservice.utils.Preferences;
import pt.brileza.android.gestechfieldservice.utils.Values;
import standin.StandInServer;

public class LicenceTest extends AppTestCase {

	/**
	 * Preferences are cleared before each test, so the launcher always starts the settings screen,
	 * and next then launches it.
	 */
	private SettingsFlipperActivity launchNotConfigured() {
		WebPageActivity launcher = Robolectric.buildActivity(WebPageActivity.class).setup().get();
		return next(launcher, SettingsFlipperActivity.class);
	}

	private static void activate(SettingsFlipperActivity settings, String license, String key) {
		// fullButton flips from the welcome page to the licence form, continueButton submits it,
		// and idle delivers any task result.
		settings.findViewById(R.id.fullButton).performClick();
		((EditText) settings.findViewById(R.id.licenseText)).setText(license);
		((EditText) settings.findViewById(R.id.keyText)).setText(key);
		settings.findViewById(R.id.continueButton).performClick();
		idle();
	}

	@Test
	public void notConfiguredLaunchShowsWelcomePageAndFlipsBothWays() {
		SettingsFlipperActivity settings = launchNotConfigured();
		ViewFlipper flipper = settings.findViewById(R.id.flipperWid);
		assertEquals(R.id.welcomeLayout, flipper.getCurrentView().getId());

		settings.findViewById(R.id.fullButton).performClick();
		assertTrue(flipper.getCurrentView().findViewById(R.id.licenseText) != null);
		settings.findViewById(R.id.backButton).performClick();
		assertEquals(R.id.welcomeLayout, flipper.getCurrentView().getId());
	}

	@Test
	public void emptyKeyShowsMandatoryDialog() {
		// A key made only of spaces counts as empty.
		activate(launchNotConfigured(), "LIC-1", "  ");
		assertEquals(context.getString(R.string.mandatory_license_info), dialogMessage());
	}

	@Test
	public void noNetworkShowsNoConnectionDialog() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the form stops with the no-connection message.
		shadowOf(manager).setActiveNetworkInfo(null);
		activate(launchNotConfigured(), "LIC-1", "KEY-1");
		assertEquals(context.getString(R.string.no_connection), dialogMessage());
	}

	@Test
	public void refusedLicenceShowsServerText() {
		SettingsFlipperActivity settings = launchNotConfigured();
		// The server answers this licence with StandInServer.REFUSAL. The settings screen shows
		// that text, stays open and leaves the app unconfigured.
		activate(settings, "LIC-1", "KEY-1");
		assertEquals(StandInServer.REFUSAL, dialogMessage());
		assertFalse(Preferences.isConfigured(context));
		assertFalse(settings.isFinishing());
	}

	@Test
	public void acceptedLicenceClearsDatabaseAndFinishesWithOk() throws Exception {
		DatabaseManager.getInstance().addPhoto("old", "pdf", "2021-01-01", "Old", 1, "");
		SettingsFlipperActivity settings = launchNotConfigured();

		// The callback is called directly with a success, which tests the path after an accepted
		// licence.
		settings.validateTaskResult(new ErrorMessage(2, 1, "OK"));

		// The row added before launch is gone, so an accepted licence empties the database.
		assertEquals(0, DatabaseManager.getInstance().getPhotosNr(1));
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void refusedDeviceAsksForTheLicenceWithoutWelcomePage() {
		behindLicence();
		WebPageActivity launcher = Robolectric.buildActivity(WebPageActivity.class).setup().get();
		idle();

		// With a licence but no token, the launcher checks the device. The refusal arrives with
		// code -10, which shows the server's text as a toast and restarts activation with
		// EXTRA_IS_ACTIVATION set.
		assertEquals(StandInServer.REFUSAL, ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(launcher).peekNextStartedActivity().getBooleanExtra(Values.EXTRA_IS_ACTIVATION, false));
		SettingsFlipperActivity settings = next(launcher, SettingsFlipperActivity.class);
		// In activation mode the flipper holds one page, so backButton finishes the screen instead
		// of flipping back.
		assertEquals(1, ((ViewFlipper) settings.findViewById(R.id.flipperWid)).getChildCount());
		settings.findViewById(R.id.backButton).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void unreachableServerShowsErrorThatClosesTheApp() {
		behindLicence();
		// The domain points where no server is expected to answer, so the check fails with an
		// error other than -10 and the closing dialog appears.
		Preferences.setCurrentDomain(context, "http://127.0.0.1:1/");
		WebPageActivity launcher = Robolectric.buildActivity(WebPageActivity.class).setup().get();
		idle();

		assertEquals(context.getString(R.string.server_unreachable), dialogMessage());
		// Pressing OK on that dialog finishes the launcher.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void validTokenOpensTheBackOfficePage() {
		behindLicence();
		WebPageActivity launcher = Robolectric.buildActivity(WebPageActivity.class).setup().get();

		// A success with code 1 is a valid token, and the loaded URL is exactly the stored domain.
		launcher.onCheckToken(new ErrorMessage(2, 1, "Valid"));

		WebView webView = launcher.findViewById(R.id.webView);
		assertEquals(server.getDomain(), shadowOf(webView).getLastLoadedUrl());
	}
}
