package pt.brileza.android.gestechfieldservice.activities;

import android.app.Application;

import pt.brileza.android.gestechfieldservice.utils.Values;

/**
 * Sets {@link Values#appContext} at start-up, before any screen logs or opens the database.
 */
public class FieldServiceApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Values.appContext = this;
	}
}
