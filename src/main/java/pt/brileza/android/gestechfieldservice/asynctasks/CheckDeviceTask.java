/*
 * Sends the stored credentials and this device's details to the web service's checkDevice call on
 * a background thread and saves the token it returns. doInBackground ignores its params; it builds
 * the request from preferences (operator id, license, key, version, device id), a fixed app code
 * and platform details from Build. A URI, IO or JSON failure yields ErrorMessage(1, -4, ""). A
 * response with HasErrors yields type 1, code -10 with the Errors text. Otherwise the token is
 * stored and type 2, code 1 is returned to WebPageActivity.onCheckDevice.
 */
package pt.brileza.android.gestechfieldservice.asynctasks;

import android.os.AsyncTask;
import android.os.Build;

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
 * Asynchronous task to check the device and store the returned token.
 */
public class CheckDeviceTask extends AsyncTask<String, Void, ErrorMessage> {

	private static final String	TAG	= "CheckDeviceTask";

	/**
	 * Held so onPostExecute can deliver the result on the UI thread; a parent of any other type
	 * gets no callback.
	 */
	private FragmentActivity	parent;

	public CheckDeviceTask(FragmentActivity ac) {
		this.parent = ac;
	}

	@Override
	protected ErrorMessage doInBackground(String... params) {

		WebServiceManager wsManager = WebServiceManager.getInstance();
		// Preferences are read through the static Values.appContext rather than the parent
		// activity.
		String partnerId = String.valueOf(Preferences.getCurrentOperatorId(Values.appContext));
		String userName = Preferences.getCurrentLicense(Values.appContext);
		String password = Preferences.getCurrentKey(Values.appContext);
		String appCode = "GTMFS";
		String appName = Preferences.getCurrentVersion(Values.appContext);

		String platform = "Android";
		String platformVersion = String.valueOf(Build.VERSION.SDK_INT);
		// For example, brand X, model Y and device Z give "X - Y (Z)".
		String platformModel = Build.BRAND + " - " + Build.MODEL + " ("
				+ Build.DEVICE + ")";
		String deviceUID = Preferences.getCurrentID(Values.appContext);

		boolean hasErrors;
		String errors;
		String appToken;
		JSONObject json;
		try {
			json = wsManager.checkDevice(partnerId, userName, password, appCode, appName, platform, platformVersion,
					platformModel, deviceUID);
			Log.v(TAG, "Response: " + json);
			// All three keys must be present, because getString and getBoolean throw JSONException
			// on a missing key, and that leads to the -4 result.
			errors = json.getString("Errors");
			hasErrors = json.getBoolean("HasErrors");
			appToken = json.getString("Token");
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

		// The token write is wrapped so that an exception here is reported as -4 instead of
		// escaping the background thread.
		try {
			if (hasErrors) {
				return new ErrorMessage(1, -10, errors);
			} else {
				Preferences.setToken(Values.appContext, appToken);
				return new ErrorMessage(2, 1, "OK");
			}
		} catch (Exception e) {
			Log.e(TAG, "An error occurred parsing the response.", e);
			return new ErrorMessage(1, -4, "");
		}
	}

	@Override
	protected void onPostExecute(ErrorMessage result) {
		if (parent instanceof WebPageActivity) {
			((WebPageActivity) parent).onCheckDevice(result);
		}
	}
}
