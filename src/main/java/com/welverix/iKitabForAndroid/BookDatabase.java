/*
 * Stores book rows for each user in one SQLite table and reads them back. open() must run before
 * any other method, because it alone sets the helper and database fields; close() releases them.
 * The BookRecord-based methods copy the record into locals, encode the cover bitmap as PNG bytes
 * and pass everything to a positional overload. That overload builds ContentValues through one of
 * two private builders. Every update, delete and single-row query matches on both the id column
 * and the user_id column, so a row is only reached with the same user value it was stored under.
 */
package com.welverix.iKitabForAndroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BookDatabase 
{


	 /**
	  * Column names shared by the ContentValues builders and by the projections of both queries;
	  * renaming one changes the SQL for every operation.
	  */
	 public static final String AUTHOR = "author";
	 /**
	  * Every insert, update, delete and query targets this single table.
	  */
	 public static final String TABLE_NAME = "Books4";
	 public static final String ROWID = "id";
	 public static final String USER_ID = "user_id";
	 public static final String TITLE = "title";
	 public static final String PASSWORD = "password";
	 public static final String FILE_NAME = "file_name";
	 public static final String COVER_IMAGE = "cover_image";
	 public static final String DATE = "date";
	 public static final String URL = "url";
	 public static final String LANGUAGE = "language";
	 public static final String ITEM_FORMAT = "item_format";
	 public static final String LAST_PAGE_ACCESSED = "last_page_accessed";
	 public static final String LAST_CHAPTER_ACCESSED = "last_chap_accessed";
	 public static final String IS_RESUME = "is_resume";
	 public static final String IDAUTOSUB = "idautosub";
	 public static final String EXPIRY = "expiry";
	 public static final String DESC = "desc";
	 public static final String AVAILABLE = "available" ;
	 public static final String PART_COUNT = "part_count" ;
	 public static final String PIC = "pic";
	 public  static final String LOAD_REACHED = "load_reached";

	/**
	 * Kept only so open() can build the helper.
	 */
	private Context context = null;
	/**
	 * Both helper and db stay null until open() runs, so calling any other method first throws
	 * NullPointerException.
	 */
	private BooksDbHelper helper;
	private SQLiteDatabase db;

	
	/**
	 * Only the context is stored and no database is opened here; the firstname argument is not
	 * used.
	 */
	public BookDatabase (Context context, String firstname)
	{
		this.context = context;
		
	}
	
	/**
	 * Each call creates a new helper and gets a writable database from it. It returns this so
	 * construction and opening can be chained in one expression.
	 */
	public BookDatabase open()
	{
		helper = new BooksDbHelper(context);
		db = helper.getWritableDatabase();
		return this;
	}
	
	public void close() 
	{
		// Closing the helper releases the database obtained in open(); calling this before open()
		// throws NullPointerException.
		helper.close();
	}
	
	/**
	 * Builds a full row, including the reading-progress columns last_page_accessed,
	 * last_chap_accessed and is_resume. load_reached is always reset to 0 here.
	 */
	private ContentValues populateValues (Integer book_id, String userId, String title,String author, String password, String fileName, String coverImage, Date date,
			String url, boolean language, String itemFormat, int pageAccessed, int chapAccessed, boolean isResume, int idAutoSub, String expiry, String desc, int available, int partcount, byte[] pic)
	{
		ContentValues values = new ContentValues();

	    values.put(ROWID, book_id);
	    values.put(USER_ID, userId);
	    values.put(TITLE, title);

	    values.put(AUTHOR, author);
	    values.put(PASSWORD, password);
	    values.put(FILE_NAME, fileName);
	    values.put(COVER_IMAGE, coverImage);
	    // The date is stored as text in day/month/four-digit-year form with zero padding, so
	    // sorting by this column does not follow date order.
	    values.put(DATE, new SimpleDateFormat("dd/MM/yyyy").format(date));
	    values.put(URL, url);
	    values.put(LANGUAGE, language);
	    values.put(ITEM_FORMAT, itemFormat);
	    values.put(LAST_PAGE_ACCESSED, pageAccessed);
	    values.put(LAST_CHAPTER_ACCESSED, chapAccessed);
	    values.put(IS_RESUME, isResume);
	    values.put(IDAUTOSUB,idAutoSub);
	    values.put(EXPIRY,expiry);
	    values.put(DESC, desc);
	    values.put(AVAILABLE, available);
		values.put(PART_COUNT, partcount);
	    values.put(PIC, pic);
		values.put(LOAD_REACHED,0);
		return values;

	}

	/**
	 * Same columns as populateValues except the three progress columns, which are left out so an
	 * update built from it keeps their stored values. load_reached comes from the caller rather
	 * than being reset.
	 */
	private ContentValues populateValuesWithoutProgress (Integer book_id, String userId, String title,String author, String password, String fileName, String coverImage, Date date,
			String url, boolean language, String itemFormat,  int idAutoSub, String expiry, String desc, int available, int partcount, byte[] pic,int loadReached)
	{
		ContentValues values = new ContentValues();

	    values.put(ROWID, book_id);
	    values.put(USER_ID, userId);
	    values.put(TITLE, title);

	    values.put(AUTHOR, author);
	    values.put(PASSWORD, password);
	    values.put(FILE_NAME, fileName);
	    values.put(COVER_IMAGE, coverImage);
	    values.put(DATE, new SimpleDateFormat("dd/MM/yyyy").format(date));
	    values.put(URL, url);
	    values.put(LANGUAGE, language);
	    values.put(ITEM_FORMAT, itemFormat);
	    values.put(IDAUTOSUB,idAutoSub);
	    values.put(EXPIRY,expiry);
	    values.put(DESC, desc);
	    values.put(AVAILABLE, available);
	    values.put(PART_COUNT, partcount);
	    values.put(PIC, pic);
		values.put(LOAD_REACHED,loadReached);
		return values;
	}

	/**
	 * Each record getter feeds the column named by the local it is assigned to, and these names
	 * differ from the getters (user_id receives getCoverImage(), password receives getPublisher(),
	 * and so on). Any change to this mapping has to match updateBook and updateBookWithPic, or
	 * rows would no longer be found by the user_id filter.
	 */
	public long insertBook (BookRecord bookRecord)
	{ 	
		
		Integer book_id = bookRecord.getBookId();
		String userId = bookRecord.getCoverImage();
		String title= bookRecord.getTitle();
		String author = bookRecord.getAuthor();
		String password = bookRecord.getPublisher();
		String fileName = bookRecord.getFileName();
		String coverImage = bookRecord.getLanguage();
		Date date = bookRecord.getDate();
		String url = bookRecord.getFormat();
		boolean language = bookRecord.isAvailable();
		String itemFormat = bookRecord.getUrl();
		int idAutoSub = bookRecord.getLanguageCode();
		String expiry = bookRecord.getItemFormat();
		String desc = bookRecord.getDescription();
		int available = bookRecord.getPageCount();
		int partcount = bookRecord.getPartCount();
		Bitmap coverImageBmp = bookRecord.getCover();
		byte[] pic = null;
		// The cover is stored as a PNG blob, and PNG ignores the quality value; a book without a
		// cover is stored with a null pic.
		if (coverImageBmp != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			coverImageBmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			pic = stream.toByteArray();
		}
		
		// Debug output to stdout only.
		System.out.println("id: "+book_id+", userId: "+userId);

		// Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails.
		return insertBook(book_id, userId, title, author, password, fileName, coverImage, date, url, language, itemFormat,
				          idAutoSub, expiry, desc, available, partcount, pic);
	}

	
	/**
	 * Progress starts at page 1, chapter 0, with is_resume false, and populateValues sets
	 * load_reached to 0.
	 */
	public long insertBook(Integer book_id, String userId, String title,String author, String password, String fileName, String coverImage, Date date,
			String url, boolean language, String itemFormat, int idAutoSub, String expiry, String desc, int available, int partcount, byte[] pic) {

	        // a new book starts on the first page, first chapter, not resumed
	        final int startFromPage = 1, startFromChapter = 0;
	        ContentValues values1 = populateValues(book_id, userId, title, author, password, fileName, coverImage, date,  url,  language,  itemFormat,  startFromPage,  startFromChapter,  false,
					 idAutoSub,  expiry,  desc,  available,partcount, pic);
	    	
	    	return db.insert(TABLE_NAME, null, values1);
	    
	}

	public boolean updateBookFull (Integer book_id, String userId, String title,String author, String password, String fileName, String coverImage, Date date,
			String url, boolean language, String itemFormat, int pageAccessed, int chapAccessed, boolean isResume, int idAutoSub, String expiry, String desc, int available, int partcount, byte[] pic)
	{
		ContentValues values = populateValues(book_id, userId, title, author, password, fileName, coverImage, date, url, language, itemFormat, pageAccessed, chapAccessed, isResume, idAutoSub,
				expiry, desc, available, partcount, pic);
		// The id is concatenated into the WHERE text and the user value is bound as an argument.
		// For example, book_id 42 and userId "7" give "id=42 AND user_id=?" with ["7"]. A null
		// userId becomes the string "null" and matches only that literal. The result is true when
		// at least one row changed.
		return db.update(TABLE_NAME, values, ROWID + "=" + book_id + " AND " + USER_ID + "=?", new String[] {String.valueOf(userId)}) >0;

	}

	/**
	 * Uses the same getter-to-column mapping as insertBook and also writes the progress columns,
	 * so the stored page, chapter and resume flag are overwritten and load_reached returns to 0.
	 */
	public boolean updateBook(BookRecord bookRecord)
	{
		System.out.println("updateBookB");  
		Integer book_id = bookRecord.getBookId();
		String userId = bookRecord.getCoverImage();
		String title= bookRecord.getTitle();
		String author = bookRecord.getAuthor();
		String password = bookRecord.getPublisher();
		String fileName = bookRecord.getFileName();
		String coverImage = bookRecord.getLanguage();
		Date date = bookRecord.getDate();
		String url = bookRecord.getFormat();
		boolean language = bookRecord.isAvailable();
		String itemFormat = bookRecord.getUrl();

		int pageAccessed = bookRecord.getLastPage();
		int lastChapter = bookRecord.getLastChapter();

		// is_resume is filled from isLocked().
		boolean isResume = bookRecord.isLocked();
		int idAutoSub = bookRecord.getLanguageCode();
		String expiry = bookRecord.getItemFormat();
		String desc = bookRecord.getDescription();
		int available = bookRecord.getPageCount();
		int partcount = bookRecord.getPartCount();
		Bitmap coverImageBmp = bookRecord.getCover();
		byte[] pic = null;
		if (coverImageBmp != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			coverImageBmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			pic = stream.toByteArray();
		}

		return updateBookFull(book_id, userId, title,author, password, fileName, coverImage, date, url, language, itemFormat, pageAccessed, lastChapter, isResume, idAutoSub,
				expiry, desc, available, partcount, pic);
	}

	/**
	 * Updates the metadata and load_reached but leaves the progress columns as they were, with the
	 * same id and user match as updateBookFull.
	 */
	public boolean updateBookRow(Integer book_id, String userId, String title,String author, String password, String fileName, String coverImage, Date date,
			String url, boolean language, String itemFormat, int idAutoSub, String expiry, String desc, int available, int partcount, byte[] pic,int loadReached)
	{
		ContentValues values = populateValuesWithoutProgress(book_id, userId, title, author, password, fileName, coverImage, date, url, language, itemFormat, idAutoSub,
				expiry, desc, available,partcount, pic,loadReached);

		return db.update(TABLE_NAME, values, ROWID + "=" + book_id + " AND " + USER_ID + "=?", new String[] {String.valueOf(userId)}) >0;
	}


	/**
	 * Unlike updateBook, progress columns are left untouched, and load_reached takes
	 * getReadProgress().
	 */
	public boolean updateBookWithPic(BookRecord bookRecord)
	{
		// Prints the same text as updateBook, so the console output does not tell the two calls
		// apart.
		System.out.println("updateBookB");
		Integer book_id = bookRecord.getBookId();
		String userId = bookRecord.getCoverImage();
		String title= bookRecord.getTitle();
		String author = bookRecord.getAuthor();
		String password = bookRecord.getPublisher();
		String fileName = bookRecord.getFileName();
		String coverImage = bookRecord.getLanguage();
		Date date = bookRecord.getDate();
		String url = bookRecord.getFormat();
		boolean language = bookRecord.isAvailable();
		String itemFormat = bookRecord.getUrl();

		int idAutoSub = bookRecord.getLanguageCode();
		String expiry = bookRecord.getItemFormat();
		String desc = bookRecord.getDescription();
		int available = bookRecord.getPageCount();
		int partcount = bookRecord.getPartCount();
		Bitmap coverImageBmp = bookRecord.getCover();
		byte[] pic = null;

		if (coverImageBmp != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			coverImageBmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			pic = stream.toByteArray();
		}



		return updateBookRow(book_id, userId, title,author, password, fileName, coverImage, date, url, language, itemFormat,  idAutoSub,
				expiry, desc, available, partcount, pic,bookRecord.getReadProgress());
	}

	public boolean deleteBook (Integer rowId, String userId)
	{
		// Deletes the rows that match both the id and the user and reports whether any were
		// removed.
		int val=db.delete(BookDatabase.TABLE_NAME, ROWID+"="+rowId+ " AND " + USER_ID + "=?", new String[] {String.valueOf(userId)});
		return val >0;
	}
	
	  /**
	   * A distinct query (first argument true) over every column for one user. The cursor starts
	   * before the first row and the caller must close it.
	   */
	  public Cursor getBooksForUser(String userId) {
	      return db.query(true, TABLE_NAME, new String[] {ROWID,USER_ID, TITLE,
	    		  AUTHOR, PASSWORD, FILE_NAME, COVER_IMAGE,  DATE, URL,
	    		  LANGUAGE, ITEM_FORMAT, LAST_PAGE_ACCESSED, LAST_CHAPTER_ACCESSED, IS_RESUME, IDAUTOSUB,
	    		  EXPIRY, DESC, AVAILABLE, PART_COUNT, PIC, LOAD_REACHED}
	      , USER_ID + "=?", new String[] {String.valueOf(userId)}, null, null, null, null);
	  }

	/**
	 * Queries the same columns for one id and user. moveToFirst() positions the cursor on the row
	 * when one exists; when none exists it returns false and the cursor stays empty, so callers
	 * should check getCount() before reading.
	 */
	public Cursor getBook(int rowId, String userId)
	{
		Cursor mCursor =

				db.query(true, TABLE_NAME, new String[] {ROWID, USER_ID, TITLE,
						AUTHOR, PASSWORD, FILE_NAME, COVER_IMAGE,  DATE, URL,
						LANGUAGE, ITEM_FORMAT, LAST_PAGE_ACCESSED, LAST_CHAPTER_ACCESSED, IS_RESUME, IDAUTOSUB,
						EXPIRY, DESC, AVAILABLE, PART_COUNT, PIC, LOAD_REACHED},
						ROWID + "=" + rowId + " AND " + USER_ID + "=?", new String[] {String.valueOf(userId)}, null, null, null, null);


		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
}
