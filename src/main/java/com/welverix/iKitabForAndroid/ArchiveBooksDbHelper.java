/*
 * Opens the local SQLite database "archiveBooks4.db" and defines one table of archived book
 * entries, keyed per user. The table is created on first open; onUpgrade drops the archiveBooks3
 * table and then runs onCreate.
 */
package com.welverix.iKitabForAndroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ArchiveBooksDbHelper extends SQLiteOpenHelper {

	public ArchiveBooksDbHelper(Context context) {
		// Schema version 1. Raising this number makes SQLiteOpenHelper call onUpgrade on an
		// existing database file.
		super(context, "archiveBooks4.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite primary key lets one book id appear once per user_id. Inserting the same
		// pair twice fails the constraint.
		db.execSQL("CREATE TABLE archiveBooks4(id Integer NOT NULL, user_id VARCHAR(16) NOT NULL,title VARCHAR(256) NOT NULL,author VARCHAR(128),password VARCHAR(16),file_name VARCHAR(256) NOT NULL,cover_image VARCHAR(256),date VARCHAR(64),url VARCHAR(512),language INTEGER,item_format VARCHAR(256),last_page_accessed INTEGER,last_chap_accessed INTEGER,is_resume INTEGER,idautosub INTEGER,expiry VARCHAR(64),desc VARCHAR(512),available VARCHAR(512),part_count INTEGER,PRIMARY KEY (id, user_id));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS archiveBooks3");
		onCreate(db);
	}

}
