/*
 * Holds a review fixed at construction. bookId and email are kept but have no getters, so only the
 * title, comment, reviewer name and rating are readable.
 */
package com.welverix.iKitabForAndroid;

/**
 * One reader's review of a book, as the store returns it.
 */
public class Review {

	private int bookId;
	private String title;
	private String comment;
	private String reviewerName;
	private String email;
	private int rating;

	public Review(int bookId, String title, String comment, String reviewerName, String email, int rating) {
		this.bookId = bookId;
		this.title = title;
		this.comment = comment;
		this.reviewerName = reviewerName;
		this.email = email;
		this.rating = rating;
	}

	public String getTitle() {
		return title;
	}

	public String getComment() {
		return comment;
	}

	public String getReviewerName() {
		return reviewerName;
	}

	public int getRating() {
		return rating;
	}
}
