/*
 * Uploads the operator photo, passed as a String in the first param, and hands the parsed reply to
 * WebPageActivity.uploadOperatorPhotoTaskResult. Parsing works as in UploadDocument: the Error and
 * Message tags are split out, and a negative Error gives type 1 while other values give type 2. A
 * null reply gives code -50. A reply without those tags, or with a non-numeric Error, makes the
 * task return null.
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
 * Asynchronous task to upload the operator photo.
 */
public class UploadOperatorPhoto extends AsyncTask<String, Void, ErrorMessage> {

	private static final String	TAG	= "UploadOperatorPhoto";

	private FragmentActivity	parent;

	private DatabaseManager		dbManager;

	public UploadOperatorPhoto(FragmentActivity parent) {
		this.parent = parent;
	}

	@Override
	protected ErrorMessage doInBackground(String... params) {

		String photoData = params[0];

		WebServiceManager wsManager = WebServiceManager.getInstance();

		String output = wsManager.uploadOperatorPhoto(photoData);

		output = Utils.normalizeToXML(output);

		Log.v(TAG, "Response: " + output);

		if (output == null) {
			Log.e(TAG, "An error occurred uploading operator photo.", null);
			return new ErrorMessage(1, -50, "Null response from the webservice");
		}

		try {
			// For "<Error>-2</Error><Message>x</Message>" the result is type 1, code -2, text "x".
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
			((WebPageActivity) parent).uploadOperatorPhotoTaskResult(result);
		}
	}
}
