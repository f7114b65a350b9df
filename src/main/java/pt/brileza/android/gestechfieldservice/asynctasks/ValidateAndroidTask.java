/*
 * Checks a license and key against the web service off the UI thread and reports the outcome to a
 * SettingsFlipperActivity parent. doInBackground reads the error text, error flag and backoffice
 * URL from the JSON reply. On success it stores the domain, and the license and key only for that
 * parent. Any transport or parsing failure becomes the same -4 ErrorMessage. onPostExecute then
 * passes the result to validateTaskResult.
 */
package pt.brileza.android.gestechfieldservice.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import pt.brileza.android.gestechfieldservice.activities.SettingsFlipperActivity;
import pt.brileza.android.gestechfieldservice.utils.ErrorMessage;
import pt.brileza.android.gestechfieldservice.utils.Log;
import pt.brileza.android.gestechfieldservice.utils.Preferences;
import pt.brileza.android.gestechfieldservice.utils.Values;
import pt.brileza.android.gestechfieldservice.webservices.WebServiceManager;

/**
 * {@linkplain AsyncTask} that validates the license and key.
 * @see pt.brileza.android.gestechfieldservice.activities.SettingsFlipperActivity
 *
 */
public class ValidateAndroidTask extends AsyncTask<String, Void, ErrorMessage>{

	private static final String TAG = "ValidateAndroidTask";
	/**
	 * Activity that started the task; its type decides whether credentials are saved and whether
	 * anyone receives the result.
	 */
	private FragmentActivity parent;

	public ValidateAndroidTask(FragmentActivity parent){
		this.parent = parent;
	}

	@Override
	protected ErrorMessage doInBackground(String... params){
		WebServiceManager ws = WebServiceManager.getInstance();
		JSONObject response = null;
		// Callers must pass at least two strings, license first and key second.
		String license = params[0], key = params[1];
		String message, domainToBeUsed;
		boolean errors;

		try{
			response = ws.validateLicense(license, key);
			Log.v(TAG, "Response: " +response);
			// A reply missing any of these three fields throws JSONException and takes the -4 path
			// below.
			message = response.getString("Errors");
			errors = response.getBoolean("HasErrors");
			domainToBeUsed = response.getString("UrlBackoffice");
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

		try{
			if(!errors) {
				Context ctx = Values.appContext;
				// The domain is stored for every successful validation, whatever the parent type.
				Preferences.setCurrentDomain(ctx, domainToBeUsed);
				Log.v(TAG, " --- Assigning received configurations --- ");
				Log.v(TAG, "Domain: "+domainToBeUsed);
				if(parent instanceof SettingsFlipperActivity) {
					Preferences.setCurrentLicense(ctx, license);
					Preferences.setCurrentKey(ctx, key);
					// Clears any stored username, so the new license starts with no user set.
					Preferences.setCurrentUsername(ctx, null);
					Preferences.setConfigured(ctx, true);

				}
				return new ErrorMessage(2, 1, "OK");
			}else {
				// Server-side rejection gets -10 and carries the server's error text, unlike the
				// blank -4 failures.
				return new ErrorMessage(1, -10, message);
			}
		}catch (Exception e){
			Log.e(TAG, "An error occurred parsing the response.", e);
			return new ErrorMessage(1, -4, "");
		}
	}

	@Override
	protected void onPostExecute(ErrorMessage result) {
		// Other parent types get no callback, so the result is dropped.
		if(parent instanceof SettingsFlipperActivity)
			((SettingsFlipperActivity) parent).validateTaskResult(result);
	}

}
