/*
 * Creates and versions the SQLite database that holds the Pics table, one row per picture with an
 * id, a user id declared VARCHAR(16) and an image blob.
 */
package com.welverix.iKitabForAndroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PicsDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "Pics.db";

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String ID = "id";

	public static final String USERID = "user_id";
	
	public static final String PIC = "pic";

	

	public static final String TABLE_NAME = "Pics";

	public PicsDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db
				.execSQL("CREATE TABLE " + TABLE_NAME + 
					"("+ID+" "+"Integer"+" "+"NOT NULL, "+USERID+" "+"VARCHAR(16)"+" "+"NOT NULL,"+PIC +" BLOB);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//to upgrade the current database to a new version 
		//drop the table and recreate it again
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);

	}

}
