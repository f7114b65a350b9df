/*
 * Each test first stores a licence and launches the activity. It then drops the starts left by the
 * licence check, opens the page through a valid-token result and takes the "Android" interface
 * object from the WebView shadow. The test then calls an interface method as the page would and
 * answers any file picker with a temporary file. It idles the looper so task results arrive, and
 * checks preferences, the server's log list or stored files, the database, and the toast or dialog
 * shown.
 */
package pt.brileza.android.gestechfieldservice.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import pt.brileza.android.gestechfieldservice.AppTestCase;
import pt.brileza.android.gestechfieldservice.db.DatabaseManager;
import pt.brileza.android.gestechfieldservice.utils.ErrorMessage;
import pt.brileza.android.gestechfieldservice.utils.Preferences;

/**
 * The jobs the back office page starts through the "Android" interface, against the stand-in.
 */
public class WebPageJobsTest extends AppTestCase {

	private WebPageActivity				activity;
	private WebPageActivity.PageInterface	page;

	@Before
	public void openPage() {
		behindLicence();
		activity = Robolectric.buildActivity(WebPageActivity.class).setup().get();
		idle();
		// The licence check's own activity starts are dropped, so the next started activity is the
		// picker that a test triggers.
		shadowOf(activity).clearNextStartedActivities();
		// The valid-token result opens the page whatever the device check did, and that adds the
		// interface.
		activity.onCheckToken(new ErrorMessage(2, 1, "Valid"));
		WebView webView = activity.findViewById(R.id.webView);
		page = (WebPageActivity.PageInterface) shadowOf(webView).getJavascriptInterface("Android");
	}

	/** Answers the picker that the page's call opened with a file of the given content. */
	private void pick(String name, byte[] content) throws Exception {
		IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		File file = new File(Files.createTempDirectory("picked").toFile(), name);
		Files.write(file.toPath(), content);
		// receiveResult calls onActivityResult with the picker's request code, so the file takes
		// the document or photo path that the page's call chose.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		idle();
	}

	@Test
	public void operatorByTokenStoresOperator() {
		page.getOperatorData("tok-rui-2021");
		idle();
		// The server knows this token, so its operator id and name are stored; the id reads back
		// as text.
		assertEquals("12", Preferences.getCurrentOperatorId(context));
		assertEquals("RUI", Preferences.getCurrentUsername(context));
		assertEquals("OK", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownTokenShowsError() {
		page.getOperatorData("no-such-token");
		idle();
		assertEquals("NOTOK", dialogMessage());
		// An unknown token leaves the operator id unset, and an unset id reads as "0".
		assertEquals("0", Preferences.getCurrentOperatorId(context));
	}

	@Test
	public void technicianLogIsRecorded() {
		int before = server.logs.size();
		// The notes hold non-ASCII letters and an ampersand, to check that they reach the server
		// unchanged.
		page.registaLog("VISIT", "Chegada às 10h & início", "42");
		idle();
		String[] entry = server.logs.get(server.logs.size() - 1);
		assertEquals(before + 1, server.logs.size());
		// The expected entry begins with the operator id, "0" because none is stored. Then come
		// the type and the notes, empty latitude and longitude because no location is known under
		// the test, and the BA id.
		assertArrayEquals(new String[] { "0", "VISIT", "Chegada às 10h & início", "", "", "42" }, entry);
		// The server's reply counts the logs it holds, so the expected text uses the list size
		// after the call.
		assertEquals("Log " + server.logs.size() + " registered.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logWithoutTypeShowsError() {
		page.registaLog("", "notes", "42");
		idle();
		assertEquals("The log type is mandatory.", dialogMessage());
	}

	@Test
	public void documentIsStoredSentAndMarked() throws Exception {
		byte[] content = "%PDF-1.4 work order report".getBytes("UTF-8");
		page.uploadDocument("42");
		pick("report.pdf", content);

		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("photo")).getDialog();
		// The dialog proposes the file name without its extension.
		assertEquals("report", ((EditText) dialog.findViewById(R.id.nameField)).getText().toString());
		((EditText) dialog.findViewById(R.id.subjectField)).setText("Report");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// The server stores the file under ba_ plus the BA id, with the name and extension joined
		// again. The row counts for BA 42 but is no longer pending, because the success marked it
		// sent.
		assertArrayEquals(content, Files.readAllBytes(stored("ba_42/report.pdf").toPath()));
		assertEquals(1, DatabaseManager.getInstance().getPhotosNr(42));
		assertTrue(DatabaseManager.getInstance().getPhotos().isEmpty());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Stored ba_42"));
	}

	@Test
	public void documentWithoutSubjectIsNotSent() throws Exception {
		page.uploadDocument("43");
		pick("photo.jpg", new byte[] { 1, 2, 3 });

		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("photo")).getDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// Without a subject the dialog stays open and shows its error, and no document is stored:
		// no row in the database and no folder on the server.
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.errorView).getVisibility());
		assertEquals(0, DatabaseManager.getInstance().getPhotosNr(43));
		assertFalse(stored("ba_43").exists());
	}

	@Test
	public void operatorPhotoIsStored() throws Exception {
		Preferences.setCurrentOperatorId(context, 7);
		byte[] content = { (byte) 0xFF, (byte) 0xD8, 42, 0 };
		page.uploadOperatorPhoto();
		pick("me.jpg", content);

		// The photo is stored under operator_ plus the id set in preferences.
		assertArrayEquals(content, Files.readAllBytes(stored("operator_7").toPath()));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Stored operator_7"));
	}
}
