/*
 * Opens or creates the Favourites.db SQLite file at schema version 2 and defines the Favourites
 * table that FavouritesDb reads and writes.
 */
package com.welverix.iKitabForAndroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavouritesDbHelper extends SQLiteOpenHelper {


	public FavouritesDbHelper(Context context) {
	super(context, "Favourites.db", null, 2);
	
} 
	//Table creation
	@Override
	  public void onCreate(SQLiteDatabase db) {
		// Every book column is NOT NULL, so an insert missing any field fails; _id autoincrements
		// as the row key.
		db.execSQL ("CREATE TABLE Favourites(_id Integer PRIMARY KEY AUTOINCREMENT, book_id Integer NOT NULL,book_title" +
				" Text NOT NULL,book_author Text NOT NULL,book_category Text NOT NULL,book_categoryCode Text NOT NULL,book_description " +
				"Text NOT NULL,book_cover Text NOT NULL,book_pubishedDated Text NOT NULL,book_Publisher" +
				" Text NOT NULL,book_Lang Integer NOT NULL,book_Price Double NOT NULL," +
				"page_number Integer NOT NULL);");
	
			}

	/**
	 * On any version change the table is dropped and rebuilt empty, so stored favourites do not
	 * survive an upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS Favourites");
		onCreate(db);
	}
}//class
