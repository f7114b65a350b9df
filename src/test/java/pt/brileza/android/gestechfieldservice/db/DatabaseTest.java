package pt.brileza.android.gestechfieldservice.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import pt.brileza.android.gestechfieldservice.AppTestCase;
import pt.brileza.android.gestechfieldservice.datatypes.Photo;

public class DatabaseTest extends AppTestCase {

	private final DatabaseManager dbManager = DatabaseManager.getInstance();

	private static List<String> columns(SQLiteDatabase db, String table) {
		List<String> names = new ArrayList<String>();
		Cursor cursor = db.rawQuery("pragma table_info(" + table + ")", null);
		while (cursor.moveToNext()) {
			names.add(cursor.getString(1));
		}
		cursor.close();
		return names;
	}

	private static int count(SQLiteDatabase db, String table) {
		Cursor cursor = db.rawQuery("select count(*) from " + table, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	@Test
	public void createdAtVersion3WithEveryPatch() {
		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		// A new database reports version 3 and has each listed column.
		assertEquals(3, db.getVersion());
		assertTrue(columns(db, "POS_CONFIGURATIONS").containsAll(List.of("LIC_NAME1", "BACKUP_DOMAIN", "ENTITY_NAME")));
		assertTrue(columns(db, "POS_OPERATORS").containsAll(List.of("PASSWORD", "OP_EMAIL", "CONNECT_GPS")));
		assertTrue(columns(db, "POS_PHOTOS").containsAll(List.of("NAME", "ID_BA", "SYNC_OK")));
	}

	@Test
	public void photosArePendingUntilMarkedSentAndCountedPerBa() throws Exception {
		int first = dbManager.addPhoto("a", "jpg", "2021-05-17 10:00:00", "Front", 42, "");
		dbManager.addPhoto("b", "pdf", "2021-05-17 10:01:00", "Report", 42, "signed");
		dbManager.addPhoto("c", "png", "2021-05-17 10:02:00", "Other", 7, "");

		// Marking the first row leaves b and c pending, and getPhotos lists them with b first.
		// getPhotosNr counts sent and pending rows alike: 2 for BA 42, 1 for BA 7, 0 for a BA with
		// no rows.
		dbManager.updatePhoto(first);

		List<Photo> pending = dbManager.getPhotos();
		assertEquals(2, pending.size());
		assertEquals("b", pending.get(0).getName());
		assertEquals(42, pending.get(0).getBaID());
		assertEquals(2, dbManager.getPhotosNr(42));
		assertEquals(1, dbManager.getPhotosNr(7));
		assertEquals(0, dbManager.getPhotosNr(8));
	}

	@Test
	public void operatorPasswordIsUpdatedForThatOperatorOnly() throws Exception {
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		// Two operators are inserted so the test can see that the update touches only OPERATOR_ID
		// 5.
		db.execSQL("insert into POS_OPERATORS (OPERATOR_ID, PASSWORD) values (5, 'old'), (6, 'other')");

		dbManager.updateOperatorPass(5, "new");

		Cursor cursor = db.rawQuery("select PASSWORD from POS_OPERATORS order by OPERATOR_ID", null);
		cursor.moveToFirst();
		assertEquals("new", cursor.getString(0));
		cursor.moveToNext();
		assertEquals("other", cursor.getString(0));
		cursor.close();
	}

	@Test
	public void clearDatabaseEmptiesEveryTable() throws Exception {
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		db.execSQL("insert into POS_OPERATORS (OPERATOR_ID) values (5)");
		db.execSQL("insert into POS_CONFIGURATIONS (LIC_NAME1) values ('Shop')");
		dbManager.addPhoto("a", "jpg", "2021-05-17 10:00:00", "Front", 42, "");

		dbManager.clearDatabase();

		for (String table : new String[] { "POS_OPERATORS", "POS_CONFIGURATIONS", "POS_PHOTOS" }) {
			assertEquals(table, 0, count(db, table));
		}
	}

	@Test
	public void newerDatabaseIsRebuiltOnDowngrade() throws Exception {
		dbManager.addPhoto("a", "jpg", "2021-05-17 10:00:00", "Front", 42, "");
		DatabaseHelper helper = new DatabaseHelper(context);
		// Stamping version 4 on the file makes the next helper open it as a downgrade from 4 to 3.
		helper.getWritableDatabase().setVersion(4);
		helper.close();

		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();

		assertEquals(3, db.getVersion());
		// After the rebuild the old photo row is gone and the operator table has the current
		// columns.
		assertEquals(0, count(db, "POS_PHOTOS"));
		assertTrue(columns(db, "POS_OPERATORS").contains("CONNECT_GPS"));
	}
}
