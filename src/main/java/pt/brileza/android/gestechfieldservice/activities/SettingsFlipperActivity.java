/*
 * Walks the user through a ViewFlipper of instruction pages, then collects a license and access
 * key and validates them online through ValidateAndroidTask. onCreate reads the activation extra
 * and, when it is set, drops the welcome page. onClick moves between pages and starts activation.
 * activate() checks the input and connectivity, shows a progress dialog kept in a field, and
 * starts the task. validateTaskResult dismisses that dialog and then either shows an error, or
 * clears the local database, sets RESULT_OK and finishes.
 */
package pt.brileza.android.gestechfieldservice.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechfieldservice.asynctasks.ValidateAndroidTask;
import pt.brileza.android.gestechfieldservice.db.DatabaseManager;
import pt.brileza.android.gestechfieldservice.devicemanager.OSManager;
import pt.brileza.android.gestechfieldservice.utils.ErrorMessage;
import pt.brileza.android.gestechfieldservice.utils.Log;
import pt.brileza.android.gestechfieldservice.utils.Values;

/**
 * Shows initial instructions and asks for license and access key.
 */
public class SettingsFlipperActivity extends FragmentActivity implements View.OnClickListener {

	private static final String	TAG	= "SettingsFlipperActivity";

	/**
	 * Shown by activate() while validation runs. It is dismissed in validateTaskResult, or right
	 * away if starting the task throws, and stays null until the first activation attempt.
	 */
	private ProgressDialog		progressDialog;
	private ViewFlipper			flipper;
	/**
	 * True when the intent asked for activation only; the welcome page is then removed and the
	 * back button finishes the activity.
	 */
	private boolean				isActivation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings_flipper);

		flipper = findViewById(R.id.flipperWid);

		// Defaults to false when the extra is absent, so the full flow including the welcome page
		// is shown.
		isActivation = getIntent().getBooleanExtra(Values.EXTRA_IS_ACTIVATION, false);

		if (isActivation) {
			Log.v(TAG, "Will remove the welcome layout");
			// Removing the view rather than hiding it means showNext and showPrevious no longer
			// pass through it.
			flipper.removeView(findViewById(R.id.welcomeLayout));
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids not listed here fall through with no effect.
		switch (v.getId()) {
		case R.id.backButton:
			// In activation mode back finishes the activity, since the welcome page was removed in
			// onCreate.
			if (isActivation) {
				this.finish();
			}
			// Slides in from the left and out to the right, so going back animates opposite to
			// going forward.
			flipper.setInAnimation(this, R.anim.in_from_left);
			flipper.setOutAnimation(this, R.anim.out_to_right);
			flipper.showPrevious();
			break;
		case R.id.fullButton:
			flipper.setInAnimation(this, R.anim.in_from_right);
			flipper.setOutAnimation(this, R.anim.out_to_left);
			flipper.showNext();
			break;
		case R.id.continueButton:
			// Connectivity is checked here and again inside activate(); without a connection a
			// dialog is shown and no task is started.
			if (!OSManager.isConnected(getApplicationContext())) {
				Log.v(TAG, "The device does not have network connection.");
				createDialog(R.string.attention, R.string.no_connection);
				return;
			} else {
				activate();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super means the key is not tracked, so the activity's
		// default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// We disable the back button.
			Log.v(TAG, "Do nothing!");
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads and trims both fields, and an empty or whitespace-only value in either stops with the
	 * mandatory-info dialog; for example " ABC " becomes "ABC", while "   " is rejected.
	 */
	private void activate() {
		EditText licText = (EditText) findViewById(R.id.licenseText);
		EditText keyText = (EditText) findViewById(R.id.keyText);
		// findViewById returns null when the layout has no such view, and that case is reported as
		// an activation error.
		if (licText == null || keyText == null) {
			createDialog(R.string.attention, R.string.error_activating_license);
			return;
		}
		Editable editable = licText.getText();
		if (editable == null || editable.toString().trim().length() <= 0) {
			createDialog(R.string.attention, R.string.mandatory_license_info);
			return;
		}
		String license = editable.toString().trim();
		editable = keyText.getText();
		if (editable == null || editable.toString().trim().length() <= 0) {
			createDialog(R.string.attention, R.string.mandatory_license_info);
			return;
		}
		String accessKey = editable.toString().trim();

		// Repeats the connectivity check just before any network work is started.
		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			createDialog(R.string.attention, R.string.no_connection);
			return;
		}

		Log.v(TAG, "Activating license:");
		Log.v(TAG, "License: " + license);
		// The license is logged in full but the access key is masked.
		Log.v(TAG, "Access key: ***");

		// Stored in the field so validateTaskResult can dismiss it once the outcome is known.
		progressDialog = ProgressDialog.show(this, getResources().getText(R.string.dialog_loading), getResources()
				.getText(R.string.loading_demo_configs));
		ValidateAndroidTask task = new ValidateAndroidTask(this);
		try {
			// License and access key are passed in that order. If starting the task throws, the
			// progress dialog is dismissed so it does not stay on screen, and an error dialog is
			// shown instead.
			task.execute(license, accessKey);
		} catch (Exception e) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Log.e(TAG, "An error occurred validating user license.", e);
			createDialog(R.string.attention, R.string.error_activating_license);
		}
	}

	/**
	 * Public and not called from this class. Type 1 is a failure: error code -10 shows the message
	 * carried in the result, and any other code shows the generic activation error. Every other
	 * type is handled as success.
	 */
	public void validateTaskResult(ErrorMessage result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (result.getType() == 1) {
			if (result.getErrorCode() == -10) {
				createDialog(R.string.attention, result.getMessage());
			} else {
				createDialog(R.string.attention, R.string.error_activating_license);
			}
		} else {
			// Set before finish() so the calling activity receives RESULT_OK.
			this.setResult(RESULT_OK);
			Log.v(TAG, "License was successfully validated.");
			// A failure to open or clear the database is only logged; the success toast and finish
			// still follow.
			try {
				DatabaseManager dbManager = DatabaseManager.getInstance();
				dbManager.open();
				dbManager.clearDatabase();
			} catch (Exception e) {
				Log.e(TAG, "An error occurred clearing the database.. Hoping there is no old data...", e);
			}

			Toast.makeText(getApplicationContext(), getString(R.string.success_loading_demo_configs),
					Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	/**
	 * Builds and shows an alert dialog.
	 */
	private void createDialog(int title, int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle(title);
		// The OK button only dismisses the dialog; no further action follows it.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Builds and shows an alert dialog.
	 */
	private void createDialog(int title, String message) {
		// Takes the message as text, so messages carried in a result, such as those with code -10,
		// can be shown as received.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle(title);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
