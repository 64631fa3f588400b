package com.welverix.iKitabForAndroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wraps the archiveBooks4 table; call open() before any other method and close() when done.
 */
public class ArchiveBookStore {

	private SQLiteDatabase database;
	private ArchiveBooksDbHelper helper; // custom SQLiteOpenHelper for creating
											// database and table
	private Context context; // context from which this object is created

	/*
	 * Constructor requires a Context which is the application or activity that
	 * is using the database
	 */
	public ArchiveBookStore(Context c) {
		context = c;
	}

	/*
	 * Creates the table in the database and returns an opened connection to the
	 * database
	 */
	public ArchiveBookStore open() {
		helper = new ArchiveBooksDbHelper(context);

		// getWritableDatabase may create or upgrade the database on first use, so open() can do
		// disk work.
		database = helper.getWritableDatabase();

		return this;
	}

	/* closes the database connection */
	public void close() {
		helper.close();
	}

	/**
	 * BookRecord keeps most of these columns in slots of other names (getCoverImage() holds the user
	 * id, getLanguage() the cover image); each local is named for the column it fills.
	 */
	public long insertBook(BookRecord book) {
		Integer bookId = book.getBookId();
		String userId = book.getCoverImage();
		String title = book.getTitle();
		String author = book.getAuthor();
		String password = book.getPublisher();
		String fileName = book.getFileName();
		String coverImage = book.getLanguage();
		Date date = book.getDate();
		String url = book.getFormat();
		boolean language = book.isAvailable();
		String itemFormat = book.getUrl();
		Integer idAutoSub= book.getLanguageCode();
		String expiry= book.getItemFormat();
		String description= book.getDescription();
		int available = book.getPageCount();
		int partCount = book.getPartCount();
		
		
		

		return insertBookRow(bookId,  userId, title, author, password,
				fileName, coverImage, date, url, language, itemFormat,idAutoSub,expiry,description, partCount,available);
	}

	/* inserts a new entry into database */
	public long insertBookRow(Integer id, String userId, String title,
			String author, String password, String fileName, String coverImage,
			Date date, String url, boolean language, String itemFormat, Integer idAutoSub,String expiry,String description, int partCount, int available) {
		// New rows start at page 1, chapter 0, with resume off.
		int lastPage = 1;
		int lastChapter = 0;
		boolean isResume = false;
		// create ContentValues to associate column names with values
		ContentValues newBookValues = buildValues( id, userId,  title,
				 author,  password,  fileName,  coverImage, date, url,language,itemFormat,lastPage,lastChapter,isResume,idAutoSub,expiry,description, partCount,available);
	

		// insert the row and return the ID of the new entry
		return database.insert("archiveBooks4", null, newBookValues);
	}
	
	
	private ContentValues buildValues(Integer id,String userId,String title,String author,String password,String fileName, String coverImage, Date date, String url, boolean language,String itemFormat,int lastPage,int lastChapter,boolean isResume, Integer idAutoSub,String expiry,String description, int partCount,int available) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("user_id", userId);
		values.put("title", title);
		values.put("author", author);
		values.put("password",password);
		values.put("file_name", fileName);
		values.put("cover_image", coverImage);
		// The date is stored as dd/MM/yyyy text, so string order does not follow time order; a
		// null date makes format() throw.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String formattedDate = sdf.format(date);

		values.put("date", formattedDate);
		values.put("url", url); 
		// Booleans go into SQLite as 1 or 0.
		values.put("language", language);
		values.put("item_format", itemFormat);
		values.put("last_page_accessed", lastPage);
		values.put("last_chap_accessed", lastChapter);
		values.put("is_resume", isResume);
		values.put("idautosub", idAutoSub);
		values.put("expiry", expiry);
		values.put("desc", description);
		values.put("part_count", partCount);
		values.put("available", available);
		return values;
	}
	
	/*
	 * return a Cursor over all books in the database for the given user_id
	 */
	public Cursor queryBooks(String userId) {

		// Distinct query; the column order here fixes the cursor indices 0-18.
		return database.query(true, "archiveBooks4", new String[] {  "id", "user_id",
				"title", "author", "password", "file_name", "cover_image", "date", "url", "language","item_format", "last_page_accessed", "last_chap_accessed", "is_resume","idautosub", "expiry","desc", "part_count","available"}, "user_id=?",
				new String[] { String.valueOf(userId) }, null, null, null, null);

	}

	public boolean deleteBook(Integer bookId, String userId) {

		// Returns true only if a row was deleted. bookId is concatenated, so a null gives
		// "id=null", which matches nothing; userId is bound as an argument.
		return database.delete("archiveBooks4", "id=" + bookId+" AND user_id=?", new String[] { String.valueOf(userId) }) > 0;

	}
	
	

}
