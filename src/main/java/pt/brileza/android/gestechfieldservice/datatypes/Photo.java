/*
 * Plain holder for the values of one POS_PHOTOS row, filled field by field through setters. Of its
 * seven fields only the name and the BA id have getters; dbID, extension, date, subject and notes
 * cannot be read back from it.
 */
package pt.brileza.android.gestechfieldservice.datatypes;

/**
 * A photo or document row of POS_PHOTOS.
 */
public class Photo {

	private int		dbID;
	private int		baID;
	private String	name;
	private String	extension;
	private String	date;
	private String	subject;
	private String	notes;

	public void setDbID(int dbID) {
		this.dbID = dbID;
	}

	public int getBaID() {
		return baID;
	}

	public void setBaID(int baID) {
		this.baID = baID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
}
