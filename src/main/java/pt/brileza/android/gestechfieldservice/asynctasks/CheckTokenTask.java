/*
 * Asks the web service, through checkToken, whether the token kept in preferences is valid;
 * CheckDeviceTask stores a token there. Credentials, operator id and token all come from
 * preferences, and params are ignored. Transport and JSON failures give type 1, code -4, and a
 * HasErrors response gives type 1, code -10 with the Errors text. Otherwise the result is type 2,
 * with code 1 for a valid token and 0 for an invalid one, delivered to
 * WebPageActivity.onCheckToken.
 */
package pt.brileza.android.gestechfieldservice.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import pt.brileza.android.gestechfieldservice.activities.WebPageActivity;
import pt.brileza.android.gestechfieldservice.utils.ErrorMessage;
import pt.brileza.android.gestechfieldservice.utils.Log;
import pt.brileza.android.gestechfieldservice.utils.Preferences;
import pt.brileza.android.gestechfieldservice.utils.Values;
import pt.brileza.android.gestechfieldservice.webservices.WebServiceManager;

/**
 * Asynchronous task to check if the token is valid.
 */
public class CheckTokenTask extends AsyncTask<String, Void, ErrorMessage> {

	private static final String	TAG	= "CheckTokenTask";

	private FragmentActivity	parent;

	public CheckTokenTask(FragmentActivity ac) {
		this.parent = ac;
	}

	@Override
	protected ErrorMessage doInBackground(String... params) {

		WebServiceManager wsManager = WebServiceManager.getInstance();
		String partnerId = String.valueOf(Preferences.getCurrentOperatorId(Values.appContext));
		String userName = Preferences.getCurrentLicense(Values.appContext);
		String password = Preferences.getCurrentKey(Values.appContext);
		String appCode = "GTMFS";
		String appToken = Preferences.getToken(Values.appContext);

		boolean hasErrors;
		boolean isValid;
		String errors;
		JSONObject json;
		try {
			json = wsManager.checkToken(partnerId, userName, password, appCode, appToken);
			Log.v(TAG, "Response: " + json);
			// IsValid is required even when HasErrors is true, because all three keys are read
			// before any is checked; a missing key leads to -4.
			errors = json.getString("Errors");
			hasErrors = json.getBoolean("HasErrors");
			isValid = json.getBoolean("IsValid");
		} catch (URISyntaxException e) {
			Log.e(TAG, "Error URISyntaxException", e);
			return new ErrorMessage(1, -4, "");
		} catch (IOException e) {
			Log.e(TAG, "Error IOException", e);
			return new ErrorMessage(1, -4, "");
		} catch (JSONException e) {
			Log.e(TAG, "Error JSONException", e);
			return new ErrorMessage(1, -4, "");
		}

		// Under type 2, code 1 versus 0 lets the caller tell a valid token from an invalid one,
		// while any failure arrives as type 1.
		try {
			if (hasErrors) {
				return new ErrorMessage(1, -10, errors);
			} else {
				if (isValid) {
					return new ErrorMessage(2, 1, "Valid");
				} else {
					return new ErrorMessage(2, 0, "Not Valid");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "An error occurred parsing the response.", e);
			return new ErrorMessage(1, -4, "");
		}
	}

	@Override
	protected void onPostExecute(ErrorMessage result) {
		if (parent instanceof WebPageActivity) {
			((WebPageActivity) parent).onCheckToken(result);
		}
	}
}
