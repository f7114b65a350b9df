package pt.brileza.android.gestechfieldservice.db;

import java.util.ArrayList;

/**
 * 
 * Scripts (Patches) for the application DB.
 * 
 */
public class Patches {
	private static Patches patches = new Patches();
	
	String[] script0 = {"alter table POS_CONFIGURATIONS add column BACKUP_DOMAIN text default '' ",
						"alter table POS_CONFIGURATIONS add column LOGIN_URL text default '' ",
						"alter table POS_CONFIGURATIONS add column ENTITY_NAME text default '' ",

						"alter table POS_OPERATORS add column OP_EMAIL text default '' ",
						"alter table POS_OPERATORS add column OP_PHONE text default '' ",
						"alter table POS_OPERATORS add column OP_MOBILE_PHONE text default '' "};
	String[] script1 = {"create table POS_PHOTOS(POS_PHOTOS_ID integer primary key autoincrement, NAME text default '', EXTENSION text default '', DATE text default CURRENT_TIMESTAMP, SUBJECT text default '', ID_BA integer default 0, NOTES text default '', SYNC_OK integer default 1)"};
	String[] script2 = {"alter table POS_OPERATORS add column CONNECT_GPS integer default 0 "};
	
	
	private ArrayList<String[]> scripts = new ArrayList<String[]>();
	
	
	private Patches(){
		scripts.add(0, script0);
		scripts.add(1, script1);
		scripts.add(2, script2);
	}
	
	public static Patches getInstance(){
		return patches;
	}
	
	/**
	 * Gets the needed scripts for the given version.
	 * @param version
	 * @return the correspondent {@link String} array (aka the scripts to be executed), or {@code null} if the given version has no scripts.
	 */
	public String[] getScripts(int version){
		if(version >= scripts.size())
			return null;
		
		return scripts.get(version);
	}
	

}
