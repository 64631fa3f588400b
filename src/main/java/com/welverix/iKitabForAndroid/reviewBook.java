/*
 * Collects a rating and three texts and hands them back as the activity's result, with
 * isCreateReview set so the caller can tell this result from others; nothing goes over the network
 * here.
 */
package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

/**
 * Writing a review of the open book: a rating, the name shown with it, a title and the text. Send
 * returns them to the reader, which submits them to the store; back returns nothing.
 */
public class reviewBook extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.review_book);

		final RatingBar ratingBar = (RatingBar) findViewById(R.id.review_rating);
		final EditText nameField = (EditText) findViewById(R.id.review_name);
		final EditText titleField = (EditText) findViewById(R.id.review_title);
		final EditText textField = (EditText) findViewById(R.id.review_text);
		Button sendButton = (Button) findViewById(R.id.review_send);

		// isNightMode selects the Arabic string of each pair for the hints and the send button, as
		// the app's other screens do.
		boolean arabic = ((iKitabApp) getApplication()).isNightMode();
		nameField.setHint(getString(arabic ? R.string.review_name : R.string.review_name_eng));
		titleField.setHint(getString(arabic ? R.string.review_title : R.string.review_title_eng));
		textField.setHint(getString(arabic ? R.string.review_text : R.string.review_text_eng));
		sendButton.setText(getString(arabic ? R.string.review_send : R.string.review_send_eng));

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				result.putExtra("isCreateReview", true);
				// The rating is cast to int, so a half star is dropped: 3.5 stars are sent as 3.
				result.putExtra("rating", (int) ratingBar.getRating());
				// Fields are sent as typed, with no check, so empty fields are sent as empty
				// strings.
				result.putExtra("userName", nameField.getText().toString());
				result.putExtra("reviewTitle", titleField.getText().toString());
				result.putExtra("quoteContent", textField.getText().toString());
				setResult(RESULT_OK, result);
				// Leaving by back sets no result, so the caller gets RESULT_CANCELED and no data.
				finish();
			}
		});
	}
}
