/*
 * Creates the Books4 database with one table keyed by the pair (id, user_id), so the same book id
 * can appear once per user; the columns hold book metadata, reading progress and a cover image
 * BLOB.
 */
package com.welverix.iKitabForAndroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BooksDbHelper extends SQLiteOpenHelper
{
	public BooksDbHelper(Context context)
	{
		// Version 1; onUpgrade runs only after this number is raised.
		super(context, "Books4.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE Books4(id Integer NOT NULL, user_id VARCHAR(16) NOT NULL,title VARCHAR(256) NOT NULL,author VARCHAR(128),password VARCHAR(16),file_name VARCHAR(256) NOT NULL,cover_image VARCHAR(256),date VARCHAR(64),url VARCHAR(512),language INTEGER,item_format VARCHAR(256),last_page_accessed INTEGER,last_chap_accessed INTEGER,load_reached INTEGER,is_resume INTEGER,idautosub INTEGER,expiry VARCHAR(64),desc VARCHAR(64),available INTEGER,part_count INTEGER,pic BLOB,PRIMARY KEY (id, user_id));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Upgrading drops and recreates the table, discarding every stored book.
		db.execSQL("DROP TABLE IF EXISTS Books4");
		onCreate(db);
	}
}
