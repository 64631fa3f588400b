/*
 * Creates and versions the notes1.db SQLite file that holds the notes table, one row per note with
 * its book, text, spine index, page number and font value.
 */
package com.welverix.iKitabForAndroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotesDbHelper extends SQLiteOpenHelper {

	public NotesDbHelper(Context context) {
	super(context, "notes1.db", null, 2);
	
}
	//Table creation
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL ("CREATE TABLE notes(_id Integer PRIMARY KEY AUTOINCREMENT, book_id Integer NOT NULL,note_content" +
				" Text NOT NULL,spine_index Integer NOT NULL,page_number Integer NOT NULL,font Integer NOT NULL);");
			}
	
	/**
	 * Any version change drops the notes table and recreates it empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS notes");
		onCreate(db);
	}

} //class
