/*
 * Holds table names, column names and create statements for the configurations, operators and
 * photos tables. DatabaseHelper runs CREATE_OPERATORS_TABLE and CREATE_POS_CONFIGURATIONS on a
 * fresh database, and Patches then adds the later columns and the photos table. Some column
 * constants therefore exist only after those patches have run. DatabaseManager builds its queries
 * from these names.
 */
package pt.brileza.android.gestechfieldservice.db;

/**
 * Database columns available on POS_CONFIGURATIONS table.
 * 
 */
public class ConfigurationsDBValues {
	
	public static final String CONFIGURATIONS_TABLENAME = "POS_CONFIGURATIONS";
	
	public static final String CONF_POS_CONFIGURATIONS_ID = "POS_CONFIGURATIONS_ID";
	public static final String CONF_LIC_NAME1 = "LIC_NAME1";
	public static final String CONF_LIC_NAME2 = "LIC_NAME2";
	public static final String CONF_LIC_ADDRESS1 = "LIC_ADDRESS1";
	public static final String CONF_LIC_ADDRESS2 = "LIC_ADDRESS2";
	public static final String CONF_LIC_ADDRESS3 = "LIC_ADDRESS3";
	public static final String CONF_LIC_PHONE = "LIC_PHONE";
	public static final String CONF_LIC_NIF = "LIC_NIF";
	public static final String CONF_LIC_COMM_REG = "LIC_COMM_REG";
	public static final String CONF_LIC_SOCIAL_VALUE = "LIC_SOCIAL_VALUE";
	/**
	 * This column and the next two are not in CREATE_POS_CONFIGURATIONS. They are added by Patches
	 * script 0, so they exist only after that upgrade step.
	 */
	public static final String CONF_BACKUP_DOMAIN = "BACKUP_DOMAIN";
	public static final String CONF_LOGIN_URL = "LOGIN_URL";
	public static final String CONF_ENTITY_NAME = "ENTITY_NAME";

	/**
	 * Every table carries DatabaseHelper.SYNC_OK with default 1. For photos, getPhotos reads only
	 * rows where it is 1, and updatePhoto sets it to 0.
	 */
	public static final String CREATE_POS_CONFIGURATIONS = "create table " +CONFIGURATIONS_TABLENAME+ " " +
															"(" +
															CONF_POS_CONFIGURATIONS_ID+ " integer primary key autoincrement, " +
															CONF_LIC_NAME1+ " text, "+
															CONF_LIC_NAME2+ " text, "+
															CONF_LIC_ADDRESS1+ " text, "+
															CONF_LIC_ADDRESS2+ " text, "+
															CONF_LIC_ADDRESS3+ " text, "+
															CONF_LIC_PHONE+ " text, "+
															CONF_LIC_NIF+ " text, "+
															CONF_LIC_COMM_REG+ " text, "+
															CONF_LIC_SOCIAL_VALUE+ " text, "+
															DatabaseHelper.SYNC_OK+ " integer default 1"+") ";

	/********** OPERATORS **********/

	public static final String OPERATORS_TABLE_NAME = "POS_OPERATORS";
	
	public static final String O_POS_OPERATORS_ID = "POS_OPERATORS_ID";
	public static final String O_OPERATORID = "OPERATOR_ID";
	public static final String O_USERNAME = "USERNAME";
	public static final String O_PASSWORD = "PASSWORD";
	public static final String O_NAME = "NAME";
	public static final String O_WAREHOUSE = "WAREHOUSE";
	/**
	 * Defaults to 0 so rows inserted without a warehouse still hold a number.
	 */
	public static final String O_WAREHOUSE_ID = "WAREHOUSE_ID";
	public static final String O_STORE = "STORE";
	/**
	 * OP_EMAIL, OP_PHONE and OP_MOBILE_PHONE are absent from CREATE_OPERATORS_TABLE. Patches
	 * script 0 adds them with default ''.
	 */
	public static final String O_OP_EMAIL = "OP_EMAIL";
	public static final String O_OP_PHONE = "OP_PHONE";
	public static final String O_OP_MOBILE_PHONE = "OP_MOBILE_PHONE";
	/**
	 * Added only by Patches script 2, as an integer with default 0.
	 */
	public static final String O_CONNECT_GPS = "CONNECT_GPS";

	/**
	 * Renaming a column here also means updating the matching alter statements in Patches, which
	 * spell the names literally.
	 */
	public static final String CREATE_OPERATORS_TABLE = "create table " +OPERATORS_TABLE_NAME+ " (" +
														O_POS_OPERATORS_ID+ " integer primary key autoincrement, " +
														O_OPERATORID+ " integer, " +
														O_USERNAME+ " text, "+
														O_PASSWORD + " text, "+
														O_NAME + " text, "+
														O_WAREHOUSE+ " text, "+
														O_WAREHOUSE_ID+ " integer default 0, "+
														O_STORE+ " text, "+
														DatabaseHelper.SYNC_OK+ " integer default 1"+")";

	/********** PHOTOS TABLE **********/
	public static final String PHOTOS_TABLENAME = "POS_PHOTOS";
	public static final String P_POS_PHOTOS_ID = "POS_PHOTOS_ID";
	public static final String P_SUBJECT = "SUBJECT";
	/**
	 * Stored as text; when an insert leaves it out, SQLite fills in CURRENT_TIMESTAMP.
	 */
	public static final String P_DATE = "DATE";
	public static final String P_NAME = "NAME";
	public static final String P_EXTENSION = "EXTENSION";
	/**
	 * Links a photo to its BA; getPhotosNr counts rows by this value.
	 */
	public static final String P_ID_BA = "ID_BA";
	public static final String P_NOTES = "NOTES";

	/**
	 * Builds the same statement as Patches script 1. It is not listed in
	 * DatabaseHelper.CREATE_QUERIES, so on a fresh install the table comes from upgrade step 1.
	 */
	public static final String CREATE_PHOTOS_TABLE = "create table POS_PHOTOS(" + P_POS_PHOTOS_ID +
													" integer primary key autoincrement, " + P_NAME + " text default '', "
													+ P_EXTENSION + " text default '', " + P_DATE +" text default " +
													"CURRENT_TIMESTAMP, " + P_SUBJECT + " text default '', " + P_ID_BA +
													" integer default 0, " + P_NOTES + " text default '', " +
													DatabaseHelper.SYNC_OK+ " integer default 1)";

}
