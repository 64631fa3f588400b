/*
 * Binds each BookRecord to the purchased_book_item layout, showing its title and author, and
 * routes a tap to the hosting shop activity.
 */
package com.welverix.iKitabForAndroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The grid of books the user took out of the library (the archive). Tapping one puts it back.
 */
public class RestoreBookAdapter extends ArrayAdapter<BookRecord> {

	public RestoreBookAdapter(Context context, ArrayList<BookRecord> books) {
		super(context, R.layout.purchased_book_item, books);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is refilled and given a fresh click listener, so it always acts on the
		// book now at this position.
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.purchased_book_item, parent, false);
		}
		final BookRecord book = getItem(position);
		((TextView) view.findViewById(R.id.title)).setText(book.getTitle());
		((TextView) view.findViewById(R.id.author)).setText(book.getAuthor());
		// The layout's delete button is hidden here, which leaves the tap as the row's only
		// action.
		view.findViewById(R.id.delete_book).setVisibility(View.GONE);
		// The adapter's context must be a mainPageShop; with any other context the cast in the
		// click throws.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((mainPageShop) getContext()).moveBookToLibrary(book);
			}
		});
		return view;
	}
}
