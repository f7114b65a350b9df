/*
 * Exchanges a token, passed as the first param, for operator data and stores the operator's
 * credentials in preferences. The reply is normalized with Utils.normalizeToXML and read by plain
 * string splitting on the OP_ID and CODE tags. When both are non-empty, CODE is saved as username
 * and as password and OP_ID as the operator id, giving type 2, code 0; if either is missing or
 * empty the result is type 1, code -1. A null reply gives code -50. A parse failure, such as a
 * non-numeric OP_ID, makes the task return null, which is still passed to
 * WebPageActivity.saveDataOperator.
 */
package pt.brileza.android.gestechfieldservice.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechfieldservice.activities.WebPageActivity;
import pt.brileza.android.gestechfieldservice.db.DatabaseManager;
import pt.brileza.android.gestechfieldservice.utils.ErrorMessage;
import pt.brileza.android.gestechfieldservice.utils.Log;
import pt.brileza.android.gestechfieldservice.utils.Preferences;
import pt.brileza.android.gestechfieldservice.utils.Utils;
import pt.brileza.android.gestechfieldservice.utils.Values;
import pt.brileza.android.gestechfieldservice.webservices.WebServiceManager;

/**
 * Asynchronous task that fetches the operator data for a token and stores the credentials.
 */
public class GetOperatorDataTokenTask extends AsyncTask<String, Void, ErrorMessage> {

	private static final String	TAG	= "GetOperatorDataTokenTask";

	private FragmentActivity	parent;

	private DatabaseManager		dbManager;

	public GetOperatorDataTokenTask(FragmentActivity parent) {
		this.parent = parent;
	}

	@Override
	protected ErrorMessage doInBackground(String... params) {

		String token = params[0];

		WebServiceManager wsManager = WebServiceManager.getInstance();

		String output = wsManager.getOperatorDataByToken(token);

		output = Utils.normalizeToXML(output);

		Log.v(TAG, "Response: " + output);

		if (output == null) {
			Log.e(TAG, "An error occurred uploading operator photo.", null);
			return new ErrorMessage(1, -50, "Null response from the webservice");
		}

		try {
			String opId = "";
			String code = "";

			// Takes the text between the first opening tag and the next closing tag; for
			// "<OP_ID>42</OP_ID>", opId becomes "42".
			if (output.contains("<OP_ID>")) opId = output.split("<OP_ID>")[1].split("</OP_ID>")[0];
			if (output.contains("<CODE>")) code = output.split("<CODE>")[1].split("</CODE>")[0];

			if (!opId.isEmpty() && !code.isEmpty()) {
				// The code is stored both as username and password.
				Preferences.setCurrentUsername(Values.appContext, code);
				Preferences.setCurrentPassword(Values.appContext, code);
				Preferences.setCurrentOperatorId(Values.appContext, Integer.parseInt(opId));
				return new ErrorMessage(2, 0, "OK");
			} else {
				return new ErrorMessage(1, -1, "NOTOK");
			}
		} catch (Exception e) {
			Log.e(TAG, "An error parsing response.", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(ErrorMessage result) {
		if (parent instanceof WebPageActivity) {
			((WebPageActivity) parent).saveDataOperator(result);
		}
	}
}
