/*
 * Uploads a document described by seven params (BA id, file name, extension, content, date,
 * subject, notes, in that order) and reports the web service's reply to
 * WebPageActivity.uploadDocumentsResult. The reply is normalized to XML, and its Error and Message
 * tags are read by string splitting. A negative Error gives type 1, otherwise type 2, both
 * carrying that value and the message. A null reply gives code -50, and a parse failure returns
 * null to the callback.
 */
package pt.brileza.android.gestechfieldservice.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechfieldservice.activities.WebPageActivity;
import pt.brileza.android.gestechfieldservice.db.DatabaseManager;
import pt.brileza.android.gestechfieldservice.utils.ErrorMessage;
import pt.brileza.android.gestechfieldservice.utils.Log;
import pt.brileza.android.gestechfieldservice.utils.Utils;
import pt.brileza.android.gestechfieldservice.webservices.WebServiceManager;

/**
 * Asynchronous task to upload a document.
 */
public class UploadDocument extends AsyncTask<String, Void, ErrorMessage> {

	private static final String	TAG	= "UploadDocument";

	private FragmentActivity	parent;

	private DatabaseManager		dbManager;

	public UploadDocument(FragmentActivity parent) {
		this.parent = parent;
	}

	@Override
	protected ErrorMessage doInBackground(String... params) {

		// Fewer than seven params throws ArrayIndexOutOfBoundsException on the background thread.
		String baId = params[0];
		String fileName = params[1];
		String fileExtension = params[2];
		String fileContent = params[3];
		String docDate = params[4];
		String docSubject = params[5];
		String docNotes = params[6];

		// The shared DatabaseManager is kept in a field and opened here if it is not already open.
		dbManager = DatabaseManager.getInstance();

		if (!dbManager.isOpen()) {
			dbManager.open();
		}

		WebServiceManager wsManager = WebServiceManager.getInstance();

		String output = wsManager
				.uploadDocument(baId, fileName, fileExtension, fileContent, docDate, docSubject, docNotes);

		output = Utils.normalizeToXML(output);

		Log.v(TAG, "Response: " + output);

		if (output == null) {
			Log.e(TAG, "An error occurred uploading document.", null);
			return new ErrorMessage(1, -50, "Null response from the webservice");
		}

		try {
			// For "<Error>0</Error><Message>OK</Message>" the result is type 2, code 0, text "OK".
			int error = Integer.parseInt(output.split("<Error>")[1].split("</Error>")[0]);
			String message = output.split("<Message>")[1].split("</Message>")[0];

			if (error < 0) {
				return new ErrorMessage(1, error, message);
			} else {
				return new ErrorMessage(2, error, message);
			}
		} catch (Exception e) {
			Log.e(TAG, "An error parsing response.", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(ErrorMessage result) {
		if (parent instanceof WebPageActivity) {
			((WebPageActivity) parent).uploadDocumentsResult(result);
		}
	}
}
