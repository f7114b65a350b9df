/*
 * Checks the licence at launch, then loads the stored domain in a WebView and serves the page's
 * calls: fetch operator data, record a log with the device position, send a document, and send an
 * operator photo. The licence tasks call back into onCheckToken or onCheckDevice, which either
 * open the page or go to licenseFailed. Document and photo calls open a content picker.
 * onActivityResult reads the picked file into Base64, then either asks for document details
 * through PhotosDialog or sends the photo at once. The picker, the dialog and the upload result
 * run at different times, so they pass baId, fileExtension, fileContent and photoDbId between them
 * through fields of the activity.
 */
package pt.brileza.android.gestechfieldservice.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import pt.brileza.android.gestechfieldservice.asynctasks.CheckDeviceTask;
import pt.brileza.android.gestechfieldservice.asynctasks.CheckTokenTask;
import pt.brileza.android.gestechfieldservice.asynctasks.GetOperatorDataTokenTask;
import pt.brileza.android.gestechfieldservice.asynctasks.RegistaLogTask;
import pt.brileza.android.gestechfieldservice.asynctasks.UploadDocument;
import pt.brileza.android.gestechfieldservice.asynctasks.UploadOperatorPhoto;
import pt.brileza.android.gestechfieldservice.db.DatabaseManager;
import pt.brileza.android.gestechfieldservice.devicemanager.OSManager;
import pt.brileza.android.gestechfieldservice.fragments.utils.ErrorDialogFragment;
import pt.brileza.android.gestechfieldservice.fragments.utils.PhotosDialog;
import pt.brileza.android.gestechfieldservice.utils.DatesUtils;
import pt.brileza.android.gestechfieldservice.utils.ErrorMessage;
import pt.brileza.android.gestechfieldservice.utils.Log;
import pt.brileza.android.gestechfieldservice.utils.Preferences;
import pt.brileza.android.gestechfieldservice.utils.Values;

/**
 * The launcher. Checks the licence, then shows the back office page, which reaches the app
 * through the JavaScript interface named "Android".
 */
public class WebPageActivity extends FragmentActivity implements PhotosDialog.PhotosAssignedListener {

	private static final String	TAG						= "WebPageActivity";

	/**
	 * Request codes for startActivityForResult. onActivityResult handles REQUEST_ACTIVATION on its
	 * own and treats every other code as a picked file; there, any code other than
	 * REQUEST_DOCUMENT takes the operator photo path.
	 */
	private static final int	REQUEST_ACTIVATION		= 1;
	private static final int	REQUEST_DOCUMENT		= 2;
	private static final int	REQUEST_OPERATOR_PHOTO	= 3;

	private WebView				webView;

	// The document being sent: its BA, extension and Base64 content, and its POS_PHOTOS row.
	private String				baId;
	private String				fileExtension;
	private String				fileContent;
	/**
	 * Row id that addPhoto returns in PhotosAssigned; uploadDocumentsResult reads it later to mark
	 * that row sent.
	 */
	private int					photoDbId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web_page);

		webView = findViewById(R.id.webView);

		// An install that was never configured goes to the settings screens first; their result
		// comes back to onActivityResult as REQUEST_ACTIVATION.
		if (Preferences.isConfigured(getApplicationContext())) {
			checkDeviceLicense();
		} else {
			startActivityForResult(new Intent(this, SettingsFlipperActivity.class), REQUEST_ACTIVATION);
		}
	}

	/**
	 * A stored token is checked; without one the device is checked, which stores a new token.
	 */
	private void checkDeviceLicense() {
		String token = Preferences.getToken(getApplicationContext());
		// An empty stored token counts as no token, so the device is checked instead.
		if (token != null && token.length() > 0) {
			new CheckTokenTask(this).execute();
		} else {
			new CheckDeviceTask(this).execute();
		}
	}

	/**
	 * Receives the CheckTokenTask result: code 1 is a valid token, code 0 one that is not.
	 */
	public void onCheckToken(ErrorMessage result) {
		// Type 2 with code 1 opens the page; type 2 with any other code falls back to a device
		// check, which can store a new token; any other type goes to licenseFailed.
		if (result.getType() == 2 && result.getErrorCode() == 1) {
			openWebPage();
		} else if (result.getType() == 2) {
			new CheckDeviceTask(this).execute();
		} else {
			licenseFailed(result);
		}
	}

	/**
	 * Receives the CheckDeviceTask result; unlike onCheckToken, a success of any code opens the
	 * page.
	 */
	public void onCheckDevice(ErrorMessage result) {
		if (result.getType() == 2) {
			openWebPage();
		} else {
			licenseFailed(result);
		}
	}

	/**
	 * A refusal (code -10) shows the server's text and asks for the licence again; any other
	 * failure shows an error that closes the app.
	 */
	private void licenseFailed(ErrorMessage result) {
		if (result.getErrorCode() == -10) {
			Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_LONG).show();
			Intent intent = new Intent(this, SettingsFlipperActivity.class);
			intent.putExtra(Values.EXTRA_IS_ACTIVATION, true);
			// The result comes back as REQUEST_ACTIVATION again, so OK restarts the licence check
			// and any other result finishes the activity.
			startActivityForResult(intent, REQUEST_ACTIVATION);
		} else {
			// The true argument is what makes this dialog close the app; showResult passes false,
			// so its dialogs leave the app open.
			ErrorDialogFragment.newInstance(R.string.attention, R.string.server_unreachable, R.string.ok, true).show(
					getSupportFragmentManager(), "error");
		}
	}

	private void openWebPage() {
		// The interface is added before loadUrl because WebView exposes an added interface only to
		// pages loaded after the call; the URL is the stored domain as it is.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new PageInterface(), "Android");
		webView.loadUrl(Preferences.getCurrentDomain(getApplicationContext()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled activation ends the activity, since the page is opened only after a licence
		// check succeeds.
		if (requestCode == REQUEST_ACTIVATION) {
			if (resultCode == RESULT_OK) {
				checkDeviceLicense();
			} else {
				finish();
			}
		} else if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				Uri uri = data.getData();
				// The whole file is read into memory; NO_WRAP gives one Base64 text without line
				// breaks.
				fileContent = Base64.encodeToString(readBytes(uri), Base64.NO_WRAP);
				if (requestCode == REQUEST_DOCUMENT) {
					String name = getFileName(uri);
					// The text after the last dot is the extension. "report.pdf" gives "pdf" and
					// the suggested name "report"; "a.b.txt" gives "txt" and "a.b"; a name without
					// a dot gives an empty extension and keeps the whole name.
					int dot = name.lastIndexOf('.');
					fileExtension = dot < 0 ? "" : name.substring(dot + 1);
					PhotosDialog.newInstance(dot < 0 ? name : name.substring(0, dot), null, null).show(
							getSupportFragmentManager(), "photo");
				} else {
					// An operator photo needs no details, so only its content is sent.
					new UploadOperatorPhoto(this).execute(fileContent);
				}
			} catch (IOException e) {
				// A read failure shows a dialog that leaves the app open, and neither the details
				// dialog nor an upload starts.
				Log.e(TAG, "An error occurred reading the picked file.", e);
				ErrorDialogFragment.newInstance(R.string.attention, R.string.file_unreadable, R.string.ok, false).show(
						getSupportFragmentManager(), "error");
			}
		}
	}

	/**
	 * Copies the stream in 8192-byte chunks until read returns no more bytes; the finally block
	 * closes the stream even when a read throws.
	 */
	private byte[] readBytes(Uri uri) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		try {
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/**
	 * Starts from the URI's last path segment and replaces it with the provider's DISPLAY_NAME
	 * when the query returns a row.
	 */
	private String getFileName(Uri uri) {
		String name = uri.getLastPathSegment();
		Cursor cursor = getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null,
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		return name;
	}

	/**
	 * Latitude and longitude of the last known location, or empty texts when no provider is on.
	 */
	private String[] getPosition() {
		// Both texts start empty, so a missing permission, disabled providers and no last fix all
		// give the same empty pair.
		String[] position = { "", "" };
		if (OSManager.isGPSorNetworkEnabled(this)
				&& checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			// GPS is tried first, then the network provider when GPS has no last fix.
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location != null) {
				position[0] = String.valueOf(location.getLatitude());
				position[1] = String.valueOf(location.getLongitude());
			}
		}
		return position;
	}

	private void pickFile(String type, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(type);
		// CATEGORY_OPENABLE limits the choice to items that openInputStream can read, which
		// readBytes relies on.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Stores the document's row, then sends it; uploadDocumentsResult marks the row sent.
	 */
	@Override
	public void PhotosAssigned(String subject, String name, String notes) {
		// The same date text goes into the row and into the upload.
		String date = DatesUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");
		DatabaseManager dbManager = DatabaseManager.getInstance();
		try {
			if (!dbManager.isOpen()) {
				dbManager.open();
			}
			// A baId that is not a number makes parseInt throw into the catch below: nothing is
			// stored or sent, and the generic error is shown.
			photoDbId = dbManager.addPhoto(name, fileExtension, date, subject, Integer.parseInt(baId), notes);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred saving the document.", e);
			showResult(null);
			return;
		}
		// The upload starts only after the row exists, so photoDbId is set before
		// uploadDocumentsResult reads it.
		new UploadDocument(this).execute(baId, name, fileExtension, fileContent, date, subject, notes);
	}

	public void saveDataOperator(ErrorMessage result) {
		showResult(result);
	}

	public void registerLogTaskResult(ErrorMessage result) {
		showResult(result);
	}

	public void uploadDocumentsResult(ErrorMessage result) {
		// Only a success marks the row; after a failure it stays unmarked.
		if (result != null && result.getType() == 2) {
			try {
				DatabaseManager.getInstance().updatePhoto(photoDbId);
			} catch (Exception e) {
				// A failure to mark the row is only logged, and the success message is still
				// shown.
				Log.e(TAG, "An error occurred marking the document as sent.", e);
			}
		}
		showResult(result);
	}

	public void uploadOperatorPhotoTaskResult(ErrorMessage result) {
		showResult(result);
	}

	/**
	 * Success shows the message in a Toast, failure in an error dialog; a null result, from an
	 * answer that could not be read, gets a generic text.
	 */
	private void showResult(ErrorMessage result) {
		if (result == null) {
			ErrorDialogFragment.newInstance(R.string.attention, R.string.server_unreachable, R.string.ok, false).show(
					getSupportFragmentManager(), "error");
		} else if (result.getType() == 2) {
			Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			ErrorDialogFragment.newInstance(R.string.attention, result.getMessage(), R.string.ok, false).show(
					getSupportFragmentManager(), "error");
		}
	}

	/**
	 * What the page calls; each call starts its task on the UI thread.
	 */
	public class PageInterface {

		@JavascriptInterface
		public void getOperatorData(final String token) {
			// WebView calls interface methods on its own background thread, so each task is posted
			// to the UI thread before it starts.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new GetOperatorDataTokenTask(WebPageActivity.this).execute(token);
				}
			});
		}

		@JavascriptInterface
		public void registaLog(final String codTipoLog, final String notas, final String baId) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The position is read when the page calls; empty texts are sent when it is
					// unknown.
					String[] position = getPosition();
					new RegistaLogTask(WebPageActivity.this).execute(codTipoLog, notas, position[0], position[1], baId);
				}
			});
		}

		@JavascriptInterface
		public void uploadDocument(final String baId) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// baId is kept on the activity because the picker result arrives later, in
					// onActivityResult; the qualified name is needed because the parameter shadows
					// the field.
					WebPageActivity.this.baId = baId;
					pickFile("*/*", REQUEST_DOCUMENT);
				}
			});
		}

		@JavascriptInterface
		public void uploadOperatorPhoto() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only images are offered for the operator photo.
					pickFile("image/*", REQUEST_OPERATOR_PHOTO);
				}
			});
		}
	}
}
