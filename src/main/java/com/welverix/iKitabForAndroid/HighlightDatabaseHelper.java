/*
 * SQLiteOpenHelper runs onCreate the first time the database file is opened, and onUpgrade when
 * the version passed to super rises above the stored one.
 */
package com.welverix.iKitabForAndroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens HighlightDB.db with its one table, HighlightDB: a highlighted text of a book, the node
 * of the chapter it lies in, its colour, spine index and page.
 */
public class HighlightDatabaseHelper extends SQLiteOpenHelper {

	public HighlightDatabaseHelper(Context context) {
		super(context, "HighlightDB.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE HighlightDB(_id Integer PRIMARY KEY AUTOINCREMENT, book_id Integer NOT NULL,highlight_content" +
				" Text NOT NULL,node_num Integer NOT NULL,color Integer NOT NULL,spine_index Integer NOT NULL,page_number Integer NOT NULL);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table, with every saved highlight, and recreates it empty; nothing
		// is carried across.
		db.execSQL("DROP TABLE IF EXISTS HighlightDB");
		onCreate(db);
	}
}
