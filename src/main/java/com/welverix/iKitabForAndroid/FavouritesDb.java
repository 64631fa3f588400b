/*
 * Stores favourite books in the Favourites table, with one column per book field, through a
 * FavouritesDbHelper. A caller constructs it with a Context and calls open() to create the helper
 * and get a writable database. It then calls insert, deleteByBookId, queryAll or existsForBook,
 * and finally close(). Every data method uses the database field that open() sets, so open() must
 * come first. Rows are matched by book_id, not by the table's own _id key.
 */
package com.welverix.iKitabForAndroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FavouritesDb {
	

	private static final String name = "Favourites";

	private FavouritesDbHelper helper;
	private SQLiteDatabase database;
	
	private Context context;
	
	public FavouritesDb(Context context) { this.context = context; }
	
	/**
	 * Returns this so construction and opening can be chained, as in new FavouritesDb(ctx).open().
	 */
	public FavouritesDb open() {
		helper = new FavouritesDbHelper(context);
		database = helper.getWritableDatabase();
		return this;
	}

	public void close() { helper.close(); }
	/**
	 * Maps each argument to the column of the same name; the keys must match the column names that
	 * FavouritesDbHelper creates, spelling included.
	 */
	private ContentValues buildValues(Integer book_id, String book_title,String book_author
			,String book_category,String book_categoryCode,
			String book_description,String book_cover,String book_pubishedDated,String book_Publisher,
			Integer book_Lang, Double book_Price,Integer page_number) 
	{
	
		ContentValues icv = new ContentValues();
		icv.put("book_id", book_id);
		icv.put("book_title", book_title);
		icv.put("book_author", book_author);
		icv.put("book_category",book_category);
		icv.put("book_categoryCode",book_categoryCode);
		icv.put("book_description",book_description);
		icv.put("book_cover",book_cover);
		icv.put("book_pubishedDated",book_pubishedDated);
		icv.put("book_Publisher",book_Publisher);
		icv.put("book_Lang",book_Lang);
		icv.put("book_Price",book_Price );
		icv.put("page_number",page_number);
		return icv;
	}

	public long insert(Integer book_id, String book_title,String book_author
						,String book_category,String book_categoryCode,
						String book_description,String book_cover,String book_pubishedDated,String book_Publisher,
						Integer book_Lang, Double book_Price,Integer page_number) 
	{
		ContentValues icv = buildValues(book_id,book_title,book_author,book_category,book_categoryCode,
		 book_description, book_cover, book_pubishedDated, book_Publisher,book_Lang, book_Price,page_number);
		// Returns the new row id, or -1 if SQLite rejects the row, for example when a value for
		// one of the NOT NULL columns is null.
		return database.insert(name, null, icv);
	}
	
	
	/**
	 * Removes every row with that book_id, so repeated inserts of one book all go at once; returns
	 * true if at least one row was removed.
	 */
	public boolean deleteByBookId(int ID) {
		int rowIndx = database.delete(name, "book_id=" + ID, null);
		return (rowIndx > 0);
	}
	
	
	/**
	 * Returns every favourite row with no filter or ordering and without moving the cursor; the
	 * caller reads and closes it.
	 */
	public Cursor queryAll() {
		Cursor c = database.query(name,new String[]  {"_id","_id",
				"book_id" ,"book_title","book_author","book_category",
				"book_categoryCode" ,"book_description",
				"book_cover" ,"book_pubishedDated","book_Publisher",
				"book_Lang","book_Price","page_number"} ,
				null, null, null, null, null); 
		return c;
	}


	/**
	 * True when at least one favourite row has this book_id; the selected columns are not read,
	 * only the row count.
	 */
	public boolean existsForBook(int idlookup) {
		
		Cursor c = database.query(name,new String[]  {"_id",
				"book_id" ,"book_title","book_author","book_category",
				"book_categoryCode" ,"book_description",
				"book_cover" ,"book_pubishedDated","book_Publisher",
				"book_Lang","book_Price","page_number"} ,
				"book_id=" + idlookup, null, null, null, null, null);
		return((c.getCount()>0));
		
	}
	
	
}// class
