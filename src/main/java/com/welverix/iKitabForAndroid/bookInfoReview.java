/*
 * Shows the app's current book (cover, title, description) with a download button and a list of
 * reader reviews. The download button returns RESULT_OK with loadBook and the book's language code
 * under bookID. Reviews are fetched on a separate thread. The list is first shown empty, then
 * rebuilt on the UI thread when the fetch returns status 1, while status -1 only changes the
 * label. Network and parse errors are printed and leave the list empty.
 */
package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.ebook.webservice.ReviewsFetcher;

import org.xmlpull.v1.XmlPullParserException;

import soap.client.ServerException;

import java.io.IOException;
import java.net.UnknownHostException;

public class bookInfoReview extends Activity {

	TextView titleView;
	TextView descriptionView;
	Button actionButton;
	TextView reviewLabel;
	ListView listView;
	ImageView coverView;
	/**
	 * Static, so it is shared by all instances of this activity; each onCreate overwrites it.
	 */
	private static BookRecord book;
	/**
	 * Written by the fetch thread and read by showReviews on the UI thread.
	 */
	Review[] reviews;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.book_info_review_layout);

		// getCurrentBook must return a book here, because every view set up below reads from it.
		book = ((iKitabApp) getApplication()).getCurrentBook();
		titleView = (TextView) findViewById(R.id.title);
		descriptionView = (TextView) findViewById(R.id.description);
		actionButton = (Button) findViewById(R.id.action_button);
		reviewLabel = (TextView) findViewById(R.id.reviewlabel);
		coverView = (ImageView) findViewById(R.id.cover);

		coverView.setImageBitmap(book.getCover());

		// Kept so the anonymous click listener can call finish on this activity.
		activity = this;

		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		titleView.setText(book.getTitle());
		descriptionView.setText(book.getDescription());
		actionButton.setText(" تحميل  ");

		actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("loadBook", true);
				// The bookID extra carries the value of getLanguageCode().
				returnIntent.putExtra("bookID", book.getLanguageCode());
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});

		final ReviewsFetcher fetcher = new ReviewsFetcher(book.getLanguageCode(), 0, 0);
		Thread reviewThread = new Thread(new Runnable() {

			@Override
			public void run() {
				System.out.println("will try to get reviews");
				try {
					fetcher.fetch();
					String responseMessage = fetcher.getStatus();
					System.out.println("responseMessage get review: " + responseMessage);
					// The status string is parsed as an int. A non-numeric status throws
					// NumberFormatException, which none of the catch clauses below handle, so the
					// thread ends.
					if (Integer.parseInt(responseMessage) == 1) {
						reviews = fetcher.getReviews();
						// Views may only be touched on the main thread, so the label and list
						// update is posted there.
						bookInfoReview.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								reviewLabel.setText("التقييم و الملاحظات");
								showReviews();
							}
						});
					}
					else if (Integer.parseInt(responseMessage) == -1) {
						// With no reviews, only the label changes; the list keeps its empty
						// adapter.
						bookInfoReview.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								reviewLabel.setText("لا يوجد تقييم لهذا الكتاب");
							}
						});
					}

				} catch (UnknownHostException e) {
					// On any of these errors, the label and list stay as they were after the first
					// showReviews call.
					System.out.println("UnknownHostException");
				} catch (ServerException e) {
					System.out.println("SoapFault");
				} catch (XmlPullParserException e) {
					System.out.println("XmlPullParserException");
				} catch (IOException e) {
					System.out.println("IOException");
				}

			}
		});
		reviewThread.start();
		// Runs right after the thread starts, so the list normally gets an empty adapter before
		// any results arrive.
		showReviews();
	}

	/** Lists the reviews fetched so far; none before the fetch ends. */
	private void showReviews() {
		System.out.println("theReviews " + reviews);

		String[] theReviewTitles;
		String[] theReviewUsers;
		String[] comments;
		int[] ratings;
		// Builds four parallel arrays, where index a of each comes from reviews[a]; for example, 3
		// reviews give four arrays of length 3.
		if (reviews != null) {
			System.out.println("theReviews is not null ");
			theReviewTitles = new String[reviews.length];
			theReviewUsers = new String[reviews.length];
			comments = new String[reviews.length];
			ratings = new int[reviews.length];
			for (int a = 0; a < reviews.length; a++) {
				Review rev = reviews[a];
				theReviewTitles[a] = rev.getTitle();
				theReviewUsers[a] = rev.getReviewerName();
				comments[a] = rev.getComment();
				ratings[a] = rev.getRating();
			}

		}
		else {
			System.out.println("theReviews is null ");
			theReviewTitles = new String[0];
			theReviewUsers = new String[0];
			comments = new String[0];
			ratings = new int[0];
		}

		ReviewAdapter adapter = null;
		if (((iKitabApp) getApplication()).isNightMode()) {
			adapter = new ReviewAdapter(this, theReviewTitles, comments, theReviewUsers, ratings, R.layout.display_reviews_layout);
		}
		else {
			adapter = new ReviewAdapter(this, theReviewTitles, comments, theReviewUsers, ratings, R.layout.display_reviews_layout);
		}
		// Each call sets a fresh adapter, so the call made after the fetch replaces the empty one.
		listView = ((ListView) findViewById(R.id.list));
		listView.setAdapter(adapter);
		listView.setSelection(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

	}

}
