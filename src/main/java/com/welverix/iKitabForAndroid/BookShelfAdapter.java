/*
 * Adapts a list of BookRecord objects to shelf rows for a mainPageShop activity. The constructor
 * loads a default cover from the app assets and falls back to a drawable resource when the asset
 * can't be opened. getView reuses recycled rows through a BookViewHolder kept in each row's tag.
 */
package com.welverix.iKitabForAndroid;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BookShelfAdapter extends ArrayAdapter<BookRecord> {

	private mainPageShop activity;
	private ArrayList<BookRecord> books;
	private final LayoutInflater inflater;

	public BookShelfAdapter(mainPageShop context, int rid,
			ArrayList<BookRecord> books) {
		super(context, rid, books);
		inflater = LayoutInflater.from(context);
		this.activity = context;
		this.books = books;
		
		// If the asset can't be opened, control drops to the catch block, which decodes the
		// bundled unknown_cover resource instead.
		try {
			// input stream
			InputStream ims = context.getAssets().open("no-image.gif");
			// load image as Drawable
			Drawable d = Drawable.createFromStream(ims, null);
			// decode the default cover bitmap
			((BitmapDrawable) d).getBitmap();
	
		} catch (IOException ex) {
			BitmapFactory.decodeResource(context.getResources(),
					R.drawable.unknown_cover);
			ex.printStackTrace();
		}
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookViewHolder holder;
		View v;

		// A null convertView means no recycled row is available, so a new row is inflated and
		// given a fresh holder; recycled rows already carry theirs.
		if (convertView == null) {

			v = inflater.inflate(R.layout.shelf_book, parent, false);

			holder = new BookViewHolder();
			holder.coverView = (ImageView) v.findViewById(R.id.title);

			v.setTag(holder);
		} else {
			v = convertView;
		}

		holder = (BookViewHolder) v.getTag();
		BookRecord book = books.get(position);
		
		String bookId = String.valueOf(book.getBookId());
		String bookTitle = book.getTitle();

		holder.title = bookId;
		holder.author = bookTitle;

		return v;
	}

}
