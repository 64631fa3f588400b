/*
 * Creates and versions the SQLite file holding the Bookmarks table, where each row ties a title,
 * spine index and page number to a book id under an auto-incremented _id.
 */
package com.welverix.iKitabForAndroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookmarksDbHelper extends SQLiteOpenHelper
{

	public BookmarksDbHelper(Context context)
	{
		// Version 2; raising this number makes SQLiteOpenHelper call onUpgrade on the next open.
		super(context, "Bookmarks.db", null, 2);

	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE Bookmarks(_id Integer PRIMARY KEY AUTOINCREMENT, book_id Integer NOT NULL,bookmark_title Text NOT NULL,spine_index Integer NOT NULL,page_number Integer NOT NULL);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Upgrading drops the table and recreates it empty, so every saved bookmark is lost on any
		// version change.
		db.execSQL("DROP TABLE IF EXISTS Bookmarks");
		onCreate(db);

	}

}
