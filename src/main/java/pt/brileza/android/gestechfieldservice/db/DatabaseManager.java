package pt.brileza.android.gestechfieldservice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import pt.brileza.android.gestechfieldservice.datatypes.Photo;
import pt.brileza.android.gestechfieldservice.utils.Log;
import pt.brileza.android.gestechfieldservice.utils.Values;

/**
 * 
 * Manager of the application's database (see {@link DatabaseHelper}).
 * This class is a singleton. The access to the database is done using this
 * class.
 * <p>
 * This Manager can perform actions in the dbs such as querying/inserting
 * photos, updating operators, etc., using the methods exposed.
 * 
 * @see DatabaseHelper
 */
public class DatabaseManager {
	
	private static final String TAG = "DatabaseManager";
	
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	private static DatabaseManager dbManager = new DatabaseManager(Values.appContext);
	private Cursor cursor;
	
	private DatabaseManager(Context ctx) {
		dbHelper = new DatabaseHelper(ctx);
	}
	
	/**
	 * Gets the dbManager.
	 */
	public static DatabaseManager getInstance() {
		return dbManager;
	}
	
	/**
	 * Opens the database for write operations.
	 * @throws SQLException	if a SQL error occurred.
	 */
	public void open() throws SQLException {
		try{
			database = dbHelper.getWritableDatabase();
		} catch(SQLException e){
			Log.e(TAG, "An error occurred opening database.", e);
			throw e;
		}
	}
	
	/**
	 * Starts a database transaction
	 */
	public void beginTransaction(){
		database.beginTransaction();
	}
	
	/**
	 * Ends a database transaction.
	 */
	public void finishTransaction(){
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	
	
	/**
	 * Checks if the given {@link Cursor} is null or contains no data.
	 * @param cursor - The {@link Cursor}
	 * @return a boolean value indicating if the cursor is null or has no data.
	 */
	private boolean isCursorNull(Cursor cursor){
		if(cursor == null){
			return true;
		}else if(cursor.getCount() == 0){
			cursor.close();
			return true;
		}
		return false;
	}
	

	/**
	 * Checks if {@link DatabaseManager} is opened
	 * @return true - if open
	 * 		   false - otherwise
	 */
	public boolean isOpen(){
		return database != null && database.isOpen();
	}
	

	public void clearDatabase() {
		// delete the contents of every table of the DB
		for (int i = 0; i < DatabaseHelper.TABLES_NAME.length; i++){
			database.delete(DatabaseHelper.TABLES_NAME[i], null, null);
		}
	}

	
	/*****************
	 * PHOTOS *
	 *****************/

	public int getPhotosNr(int baID) throws Exception {
		String query = "select count(*) ";
		query += " from " +ConfigurationsDBValues.PHOTOS_TABLENAME; 
		query += " where " +ConfigurationsDBValues.P_ID_BA+ " = " +baID;
		
		try{
			cursor = database.rawQuery(query, null);
		} catch(Exception e){
			Log.e(TAG, "An error occurred verifying the nr oh photos from the BA "+baID, e);
			throw e;
		}
		if(isCursorNull(cursor)){
			return 0;
		}
		cursor.moveToFirst();
		
		int count = cursor.getInt(0);
		cursor.close();
		
		return count;
		
	}
	
	
	
	public int addPhoto(String name, String extension, String date, String subject, int idBA, String notes) throws Exception {
		ContentValues values = new ContentValues();
		values.put(ConfigurationsDBValues.P_NAME, name);
		values.put(ConfigurationsDBValues.P_EXTENSION, extension);
		values.put(ConfigurationsDBValues.P_DATE, date);
		values.put(ConfigurationsDBValues.P_SUBJECT, subject);
		values.put(ConfigurationsDBValues.P_ID_BA, idBA);
		values.put(ConfigurationsDBValues.P_NOTES, notes);

		long dbID;
		try {
			dbID = database.insert(ConfigurationsDBValues.PHOTOS_TABLENAME, null, values);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while inserting photo/doc into database: "+name+"."+extension, e);
			throw e;
		}
		return (int) dbID;
		
	}

	public ArrayList<Photo> getPhotos() throws Exception {
		ArrayList<Photo> photos = new ArrayList<Photo>();
		String query = "select " 
				+ ConfigurationsDBValues.P_POS_PHOTOS_ID + ", " 
				+ ConfigurationsDBValues.P_NAME + ", " 
				+ ConfigurationsDBValues.P_EXTENSION + ", " 
				+ ConfigurationsDBValues.P_DATE + ", " 
				+ ConfigurationsDBValues.P_SUBJECT + ", " 
				+ ConfigurationsDBValues.P_ID_BA + ", " 
				+ ConfigurationsDBValues.P_NOTES + " ";
		
		query += " from " +ConfigurationsDBValues.PHOTOS_TABLENAME; 
		
		query += " where " +DatabaseHelper.SYNC_OK+ " = 1 ";
		
		try{
			cursor = database.rawQuery(query, null);
		} catch(Exception e){
			Log.e(TAG, "An error occurred getting the photos", e);
			return photos;
		}

		if(isCursorNull(cursor)){
			return photos;
		}

		cursor.moveToFirst();
		
		while(cursor.isAfterLast() == false){
			int dbID = cursor.getInt(0);
			String name = cursor.getString(1);
			String extension = cursor.getString(2);
			String date = cursor.getString(3);
			String subject = cursor.getString(4);
			int baID = cursor.getInt(5);
			String notes = cursor.getString(6);
			
			Photo photo = new Photo();
			photo.setSubject(subject);
			photo.setDate(date);
			photo.setName(name);
			photo.setExtension(extension);
			photo.setDbID(dbID);
			photo.setBaID(baID);
			photo.setNotes(notes);
			photos.add(photo);
			
			cursor.moveToNext();
		}
		cursor.close();
		
		return photos;
	}

	public void updatePhoto(int dbID) throws Exception {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.SYNC_OK, 0);

		try {
			database.update(ConfigurationsDBValues.PHOTOS_TABLENAME, values, ConfigurationsDBValues.P_POS_PHOTOS_ID+ " = "
				+dbID, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while updating photo.", e);
			throw e;
		}
		
		
	}
	
	/********* Operators *********/

	public void updateOperatorPass(int opID, String newPass) throws Exception {
		ContentValues values = new ContentValues();
		values.put(ConfigurationsDBValues.O_PASSWORD, newPass);

		try {
			database.update(ConfigurationsDBValues.OPERATORS_TABLE_NAME, values, ConfigurationsDBValues.O_OPERATORID+ " = "
				+opID, null);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred while updating operator "+
					"password.", e);
			throw e;
		}
	}

}
