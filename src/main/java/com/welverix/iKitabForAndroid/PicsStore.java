/*
 * Wraps PicsDbHelper to open the Pics database and query its rows by user id. open must be called
 * before queryPicsForUser or close, because both use fields that open sets.
 */
package com.welverix.iKitabForAndroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PicsStore {
		
		private Context context;
		private SQLiteDatabase db;
		private PicsDbHelper helper;
		
		public PicsStore(Context context) {
			this.context = context;
		}

		public void close() {
			helper.close();			
		}

		public Cursor queryPicsForUser(String user_id)
		{
			// Returns distinct rows whose user_id equals the argument, passed as a bound
			// parameter; the caller closes the returned Cursor.
			return db.query(true, PicsDbHelper.TABLE_NAME,
			new String[] { PicsDbHelper.ID, PicsDbHelper.USERID,
			PicsDbHelper.PIC
			},PicsDbHelper.USERID + "=?", new String[] { user_id }, null, null, null,
			null);
		}
		
		
		
		public PicsStore open() {
			helper = new PicsDbHelper(context);
			db = helper.getWritableDatabase();
			return this;
		}
		

}
