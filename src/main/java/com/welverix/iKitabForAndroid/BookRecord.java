/*
 * Holds one book's data in memory: catalogue fields such as title, author, publisher and format,
 * the reading position, a lock flag, optional raw file bytes and a cover bitmap. One constructor
 * carries file bytes and another carries catalogue metadata. Both start at chapter 1, page 0,
 * unlocked. Cover, rating count, last page, last chapter, read progress and lock state can change
 * later; the other fields are set only by the constructors.
 */
package com.welverix.iKitabForAndroid;

import android.graphics.Bitmap;

import java.util.Date;

public class BookRecord {
	private Integer bookId;
	private String title;
	private String author;
	private String publisher;
	/**
	 * Text form of the language, kept alongside the numeric languageCode; the two are set
	 * independently.
	 */
	private String language;
	private String url;
	private String coverImage;
	private String fileName;
	private int lastPage;
	private int lastChapter;
	private int languageCode;
	private String itemFormat;
	/**
	 * Starts at 0 for every constructor and changes only through setReadProgress.
	 */
	private int readProgress = 0;
	private boolean locked;
	/**
	 * getFileData returns this same array reference, so callers share and can modify the stored
	 * bytes.
	 */
	private byte[] fileData;
	private String description;
	private Date date;
	private String format;
	private boolean available;
	private Bitmap cover;
	private int ratingCount;
	private int pageCount;
	private int partCount;

	/**
	 * Leaves every field at its Java default, so lastChapter is 0 here rather than 1 as in the
	 * other constructors.
	 */
	public BookRecord() {
	}

	public BookRecord(Integer bookId, String title, String author, byte[] fileData) {
		this.bookId = bookId;
		this.title = title;
		this.author = author;
		this.fileData = fileData;
		// A fresh record's reading position is chapter 1, page 0.
		this.lastChapter = 1;
		this.lastPage = 0;
		this.locked = false;
	}

	/**
	 * Leaves fileData and cover null and ratingCount 0. The cover can be added later with
	 * setCover.
	 */
	public BookRecord(Integer bookId, String title, String author, String publisher, String language, Date date, boolean available, String url,
			String format, String coverImage, String fileName, int languageCode, String itemFormat, String description, int pageCount,
			int partCount

	) {
		this.bookId = bookId;
		this.title = title;
		this.author = author;
		this.publisher = publisher;
		this.language = language;
		this.date = date;
		this.format = format;
		this.available = available;
		this.url = url;
		this.coverImage = coverImage;
		this.fileName = fileName;
		this.lastChapter = 1;
		this.lastPage = 0;
		this.locked = false;
		this.languageCode = languageCode;
		this.itemFormat = itemFormat;
		this.description = description;
		this.pageCount = pageCount;
		this.partCount = partCount;
	}

	public void setLastChapter(int lastChapter) {
		this.lastChapter = lastChapter;
	}

	public void setReadProgress(int readProgress) {
		this.readProgress = readProgress;
	}

	public void unlock() {
		this.locked = false;
	}

	public void lock() {
		this.locked = true;
	}

	public String getAuthor() {
		return author;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getPartCount() {
		return partCount;
	}

	/**
	 * Null until setCover is called.
	 */
	public Bitmap getCover() {
		return cover;
	}

	public int getRatingCount() {
		return ratingCount;
	}

	public Date getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}

	public String getItemFormat() {
		return itemFormat;
	}

	public String getFileName() {
		return fileName;
	}

	public Integer getBookId() {
		return bookId;
	}

	/**
	 * Autoboxes the int field, so the result is never null.
	 */
	public Integer getLanguageCode() {
		return languageCode;
	}

	public String getLanguage() {
		return language;
	}

	public String getUrl() {
		return url;
	}

	public int getLastPage() {
		return lastPage;
	}

	public int getLastChapter() {
		return lastChapter;
	}

	public int getReadProgress() {
		return readProgress;
	}

	public String getPublisher() {
		return publisher;
	}

	public byte[] getFileData() {
		return fileData;
	}

	public String getTitle() {
		return title;
	}

	public String getFormat() {
		return format;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public boolean isAvailable() {
		return available;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setCover(Bitmap cover) {
		this.cover = cover;
	}

	public void setRatingCount(int ratingCount) {
		this.ratingCount = ratingCount;
	}

	public void setLastPage(int lastPage) {
		this.lastPage = lastPage;
	}
}
