/*
 * Sends a log entry with notes and GPS coordinates to the web service. It turns the normalized
 * reply into an ErrorMessage for WebPageActivity.registerLogTaskResult. The reply must contain
 * Error, Cs and Message tags. A negative Error gives type 1 and any other value type 2, with that
 * value as the code and Message as the text. A null reply gives code -50, and any parse failure
 * gives type 1, code -999.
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
 * Asynchronous task to register a log entry.
 */
public class RegistaLogTask extends AsyncTask<String, Void, ErrorMessage> {

	private static final String	TAG	= "RegistaLogTask";

	private FragmentActivity	parent;

	public RegistaLogTask(FragmentActivity ac) {
		this.parent = ac;
	}

	@Override
	protected ErrorMessage doInBackground(String... params) {

		// Expects five params in this order: log type, notes, GPS latitude, GPS longitude, BA id.
		// Fewer than five throws.
		String strTipoLog = params[0];
		String strNotas = params[1];
		String gpsLat = params[2];
		String gpsLon = params[3];
		String strBaId = params[4];

		WebServiceManager wsManager = WebServiceManager.getInstance();
		DatabaseManager dbManager = DatabaseManager.getInstance();

		String output = wsManager.registaLog(strTipoLog, strNotas, gpsLat, gpsLon, strBaId);

		output = Utils.normalizeToXML(output);

		Log.v(TAG, "Response: " + output);
		if (output == null) {
			Log.e(TAG, "An error occurred confirm divergence.", null);
			return new ErrorMessage(1, -50, "Null response from the webservice.");
		}

		if (!dbManager.isOpen()) {
			dbManager.open();
		}

		try {
			// For "<Error>-3</Error>" the code is -3 and the type is 1; a missing tag makes
			// split(...)[1] throw, which ends in -999.
			int error = Integer.parseInt(output.split("<Error>")[1].split("</Error>")[0]);
			// Cs must also parse as an integer, or the whole reply is treated as a parse failure.
			int code = Integer.parseInt(output.split("<Cs>")[1].split("</Cs>")[0]);
			String message = output.split("<Message>")[1].split("</Message>")[0];

			if (error < 0) {
				return new ErrorMessage(1, error, message);
			} else {
				return new ErrorMessage(2, error, message);
			}
		} catch (Exception e) {
			Log.e(TAG, "An error parsing response.", e);
			return new ErrorMessage(1, -999, "Error parsing the response.");
		}
	}

	@Override
	protected void onPostExecute(ErrorMessage result) {
		if (parent instanceof WebPageActivity) {
			((WebPageActivity) parent).registerLogTaskResult(result);
		}
	}
}
