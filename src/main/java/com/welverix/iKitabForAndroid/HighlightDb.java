/*
 * Keeps text highlights in the HighlightDB table, one row per highlight with its book, text,
 * colour, node number, spine index and page number. open() must run before any insert, delete or
 * query, because they all use the database it sets; close() releases the helper. Highlights are
 * deleted by their row _id. They are read back by book_id, optionally narrowed to one spine entry
 * or to one node within it.
 */
package com.welverix.iKitabForAndroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class HighlightDb {
	

	private static final String name = "HighlightDB";

	private HighlightDatabaseHelper helper;
	private SQLiteDatabase database;
	
	private Context context;
	
	public HighlightDb(Context context) { this.context = context; }
	
	/**
	 * Returns this so a caller can open in the same expression that constructs it.
	 */
	public HighlightDb open() {
		helper = new HighlightDatabaseHelper(context);
		database = helper.getWritableDatabase();
		return this;
	}

	public void close() { helper.close(); }
	/**
	 * Parameter names differ from the columns: highlightText is stored as highlight_content and
	 * nodeNumber as node_num.
	 */
	private ContentValues buildValues(Integer book_id, String highlightText,
			 Integer nodeNumber, Integer color,Integer spine_index, Integer pageNumber) 
	{
	
		ContentValues cv = new ContentValues();
		cv.put("book_id", book_id);
		cv.put("highlight_content", highlightText);
		cv.put("color", color);
		cv.put("node_num", nodeNumber);
		cv.put("spine_index", spine_index);
		cv.put("page_number",pageNumber);
		return cv;
	}
	
	public long insert(Integer book_id, String highlightText,
			 Integer nodeNumber, Integer color,Integer spine_index, Integer pageNumber) 
	{
		ContentValues cv = buildValues(book_id,highlightText,nodeNumber,color,spine_index,pageNumber);
		// Returns the new row id, or -1 if the insert fails.
		return database.insert(name, null, cv);
	}
	
	/**
	 * True only if a row with that _id existed and was removed.
	 */
	public boolean deleteById(long ID) {
		int rowIndx = database.delete(name, "_id=" + ID, null);
		return (rowIndx > 0);
	}
	
	
	public Cursor queryByNodeAndSpine(int book_id, int node_num,int spine_index) {
		// Distinct highlights of one book for one node in one spine entry, excluding color 8. The
		// cursor is moved to its first row, if any.
		Cursor c = database.query(true,name,new String[] 
                                        {"_id","book_id","highlight_content","node_num","color","spine_index","page_number"},
				 "(node_num=" +node_num + ")AND(spine_index=" +spine_index  +")"
				 				 +"AND(color<>8)" + "AND(book_id=?)",
				new String[] {String.valueOf(book_id)},null, null, null,null);
		if (c!=null) c.moveToFirst();
		return c;
	}

	/**
	 * One book's highlights in one spine entry.
	 */
	public Cursor queryBySpine(int book_id, int spine_index) {
		// The book id is bound as a query argument while spine_index is written into the SQL text;
		// the leading true asks SQLite for distinct rows.
		Cursor c = database.query(true,name,new String[] 
                                        {"_id","book_id","highlight_content","node_num","color","spine_index","page_number"},
				"(spine_index=" +spine_index + ")" + "AND(book_id=?)",
				new String[] {String.valueOf(book_id)},null, null, null,null);
		// Positions the cursor on its first row, as queryByNodeAndSpine does, so callers can read
		// it at once.
		if (c!=null) c.moveToFirst();
		return c;
	}
	
	/**
	 * Unlike the other two queries, this one applies no colour filter and leaves the cursor before
	 * its first row.
	 */
	public Cursor queryByBook(int book_id) {
		Cursor c = database.query(true,name,new String[] 
                                        {"_id","book_id","highlight_content","node_num","color","spine_index","page_number"},
				 "book_id=" + book_id  ,
				null,null, null, null,null);
		return c;
	}

}// class
