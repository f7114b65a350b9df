/*
 * Opens the app's SQLite file and keeps its schema at DATABASE_VERSION. onCreate builds the base
 * tables and then runs every Patches script from version 0. onUpgrade runs the scripts for each
 * version step in one transaction. onDowngrade drops the listed tables and rebuilds them.
 */
package pt.brileza.android.gestechfieldservice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import pt.brileza.android.gestechfieldservice.utils.Log;
import pt.brileza.android.gestechfieldservice.utils.Values;

/**
 * Provides access to the database.
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper{
	
	private static final String TAG = "DatabaseHelper";
	
	/**
	 * Absolute path under the external files directory; it is computed when the class loads, so
	 * Values.appContext must already be set.
	 */
	private static final String DATABASE_NAME = Values.appContext.getExternalFilesDir(null).getAbsolutePath() + File.separator + "gestechfieldservice.db";
	/**
	 * Equals the number of Patches scripts (0 to 2), so a fresh database runs all three.
	 */
	private static final int DATABASE_VERSION = 3;
	public static final String SQL_VERSION = "gfs-v2";
	
	public static final String SYNC_OK = "SYNC_OK";

	//Tables name
	public static final String [] TABLES_NAME = { ConfigurationsDBValues.OPERATORS_TABLE_NAME,
													ConfigurationsDBValues.CONFIGURATIONS_TABLENAME,
													ConfigurationsDBValues.PHOTOS_TABLENAME
	};
	
	/**
	 * Only two tables; the photos table is created by the patch scripts.
	 */
	public static final String [] CREATE_QUERIES = { ConfigurationsDBValues.CREATE_OPERATORS_TABLE,
														ConfigurationsDBValues.CREATE_POS_CONFIGURATIONS
	};
	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {		
		Log.v(TAG, "Creating tables...");
		
		db.beginTransaction();
		for (int i = 0; i < CREATE_QUERIES.length; i++) {
			db.execSQL(CREATE_QUERIES[i]);
	    }
		db.setTransactionSuccessful();
		db.endTransaction();
		// Applies the patches as if upgrading from version 0; new columns and the photos table
		// appear only through this call.
		this.onUpgrade(db, 0, DATABASE_VERSION);
			
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version "+oldVersion+" to "+newVersion+". Will run the corresponding scripts.");
		
		Patches patches = Patches.getInstance();
		String[] scripts;
		
		db.beginTransaction();
		// Each step i runs script i. For example, going from 1 to 3 runs scripts 1 and 2.
		for (int i = oldVersion; i < newVersion; i++) {
			scripts = patches.getScripts(i);
			// getScripts returns null past the end of its list, so such versions add nothing.
			if(scripts != null){
				for (int j = 0; j < scripts.length; j++) {
					Log.v(TAG, "Will execute script:"+scripts[j]);
					db.execSQL(scripts[j]);
				}
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
			
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Downgrading database from version "+oldVersion+" to "+newVersion+". Will delete db.");
		
		// When the context is null nothing is dropped or rebuilt, and the existing schema stays.
		if(Values.appContext != null){
			Log.v(TAG, "App context is not null.");
			for (int i = 0; i < TABLES_NAME.length; i++) {
				db.execSQL("drop table if exists " +TABLES_NAME[i]);
			}
		onCreate(db);
		}else{
			Log.v(TAG, "App context is null.");
		
		}
	}
}
