/*
 * Reads and writes each setting under its own key in one private SharedPreferences file, and every
 * setter writes through commit. Text settings read back null when never set, CONFIGURED reads back
 * false, and the operator id reads back 0, returned as the text "0". The device id is the only
 * value the class creates itself. The version comes from the build, not from the stored file.
 */
package pt.brileza.android.gestechfieldservice.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import pt.brileza.android.gestechfieldservice.activities.BuildConfig;

/**
 * The app's stored settings, kept in the shared preferences named
 * {@link Values#GESTECH_FIELDSERVICE_PREFERENCES}.
 */
public class Preferences {

	private static final String	CONFIGURED	= "CONFIGURED";
	private static final String	DOMAIN		= "DOMAIN";
	private static final String	LICENSE		= "LICENSE";
	private static final String	KEY			= "KEY";
	private static final String	USERNAME	= "USERNAME";
	private static final String	PASSWORD	= "PASSWORD";
	private static final String	TOKEN		= "TOKEN";
	private static final String	OPERATOR_ID	= "OPERATOR_ID";
	private static final String	DEVICE_ID	= "DEVICE_ID";

	private static SharedPreferences get(Context ctx) {
		return ctx.getSharedPreferences(Values.GESTECH_FIELDSERVICE_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * commit finishes the write before it returns, so the value is stored before the caller goes
	 * on.
	 */
	private static void put(Context ctx, String key, String value) {
		get(ctx).edit().putString(key, value).commit();
	}

	public static boolean isConfigured(Context ctx) {
		return get(ctx).getBoolean(CONFIGURED, false);
	}

	public static void setConfigured(Context ctx, boolean configured) {
		get(ctx).edit().putBoolean(CONFIGURED, configured).commit();
	}

	public static String getCurrentDomain(Context ctx) {
		return get(ctx).getString(DOMAIN, null);
	}

	public static void setCurrentDomain(Context ctx, String domain) {
		put(ctx, DOMAIN, domain);
	}

	public static String getCurrentLicense(Context ctx) {
		return get(ctx).getString(LICENSE, null);
	}

	public static void setCurrentLicense(Context ctx, String license) {
		put(ctx, LICENSE, license);
	}

	public static String getCurrentKey(Context ctx) {
		return get(ctx).getString(KEY, null);
	}

	public static void setCurrentKey(Context ctx, String key) {
		put(ctx, KEY, key);
	}

	public static String getCurrentUsername(Context ctx) {
		return get(ctx).getString(USERNAME, null);
	}

	public static void setCurrentUsername(Context ctx, String username) {
		put(ctx, USERNAME, username);
	}

	public static void setCurrentPassword(Context ctx, String password) {
		put(ctx, PASSWORD, password);
	}

	public static String getToken(Context ctx) {
		return get(ctx).getString(TOKEN, null);
	}

	public static void setToken(Context ctx, String token) {
		put(ctx, TOKEN, token);
	}

	public static String getCurrentOperatorId(Context ctx) {
		// Stored as an int but returned as text, so an unset id gives "0".
		return String.valueOf(get(ctx).getInt(OPERATOR_ID, 0));
	}

	public static void setCurrentOperatorId(Context ctx, int operatorId) {
		get(ctx).edit().putInt(OPERATOR_ID, operatorId).commit();
	}

	/**
	 * Returns the build's VERSION_NAME rather than a stored value.
	 */
	public static String getCurrentVersion(Context ctx) {
		return BuildConfig.VERSION_NAME;
	}

	/**
	 * This install's device id, made the first time it is asked for and kept from then on.
	 */
	public static String getCurrentID(Context ctx) {
		String id = get(ctx).getString(DEVICE_ID, null);
		// A random UUID is made only when none is stored, so later calls return the same text
		// until the preferences are cleared.
		if (id == null) {
			id = UUID.randomUUID().toString();
			put(ctx, DEVICE_ID, id);
		}
		return id;
	}
}
