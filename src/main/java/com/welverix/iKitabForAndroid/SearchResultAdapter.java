/*
 * Binds BookRecords to search_list_item rows and passes a tapped book's id back to the owning
 * searchListActivity, which is also the adapter's context.
 */
package com.welverix.iKitabForAndroid;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rows of searchListActivity: each book's cover, title and author. Tapping a row chooses
 * that book.
 */
public class SearchResultAdapter extends ArrayAdapter<BookRecord> {

	private final searchListActivity activity;

	public SearchResultAdapter(searchListActivity activity, ArrayList<BookRecord> books) {
		super(activity, R.layout.search_list_item, books);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each call resets the texts, the cover and the listener for the
		// book now at this position.
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(activity).inflate(R.layout.search_list_item, parent, false);
		}
		final BookRecord book = getItem(position);
		((TextView) row.findViewById(R.id.title)).setText(book.getTitle());
		((TextView) row.findViewById(R.id.author)).setText(book.getAuthor());
		// getFileData holds the cover's encoded image bytes and must not be null, or cover.length
		// throws. Bytes that fail to decode give a null bitmap, which clears the image.
		byte[] cover = book.getFileData();
		((ImageView) row.findViewById(R.id.cover)).setImageBitmap(BitmapFactory.decodeByteArray(cover, 0, cover.length));
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.selectBook(book.getBookId());
			}
		});
		return row;
	}
}
