/*
 * Binds a list of shop BookRecords into purchased_book_item rows showing title, author and cover,
 * with a delete button shown or hidden by showDelete. The context must be a mainPageShop: a click
 * opens the book, the delete button deletes it, and a row whose record has no cover calls
 * createBookDirectory. Missing covers are downloaded by ShopCoverTask on the thread pool, cached
 * on the record and saved with saveBookItem.
 */
package com.welverix.iKitabForAndroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ShopBookAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The constructor replaces this with the caller's own list, so the adapter always reflects
	 * that list's current contents.
	 */
	private ArrayList<BookRecord> books = new ArrayList<BookRecord>();
	private Boolean showDelete;

	class ShopCoverTask extends AsyncTask<String, Void, Bitmap> {
		ImageView coverView;
		String coverUrl;
		int position;

		public ShopCoverTask(ImageView coverView, String coverUrl, int position) {
			this.coverView = coverView;
			this.coverUrl = coverUrl;
			this.position = position;
		}

		/**
		 * Network access and decoding run off the main thread; an exception is logged and yields
		 * null, and undecodable data also gives null.
		 */
		@Override
		protected Bitmap doInBackground(String... args) {
			Bitmap bm;
			try {
				bm = BitmapFactory.decodeStream(new URL(coverUrl).openStream());
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				bm = null;
			}
			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The result is cached on the record even if the row has moved on, so the next getView
			// for this position shows it without downloading again.
			books.get(position).setCover(bitmap);
			// The cover view carries the position it currently shows; if it was rebound while
			// downloading, say a task for position 3 finishing after the view moved to position
			// 10, the tag is 10 and the bitmap is not drawn into it.
			if (Integer.valueOf(position).equals(coverView.getTag()))
				coverView.setImageBitmap(bitmap);

			mainPageShop mainPage = (mainPageShop) context;
			mainPage.saveBookItem(books.get(position));
			
		}
	}

	public ShopBookAdapter(Context context, ArrayList<BookRecord> books, ArrayList<Category> categories, Boolean showDelete) {
		this.context = context;
		this.books = books;
		this.showDelete = showDelete;
	}

	@Override
	public BookRecord getItem(int position) {
		return books.get(position);
	}

	@Override
	public int getCount() {
		return books.size();

	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// Only a null view is inflated; recycled rows keep the image and listeners of an earlier
		// position until they are overwritten below.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.purchased_book_item, null);
		}

		TextView titleTextView = (TextView) view.findViewById(R.id.title);
		TextView authorTextView = (TextView) view.findViewById(R.id.author);
		ImageView coverImageView = (ImageView) view.findViewById(R.id.cover);

		Button deleteButton = (Button) view.findViewById(R.id.delete_book);
		deleteButton.setTag(Integer.valueOf(position));
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = Integer.parseInt(v.getTag().toString());
				mainPageShop mainPage = (mainPageShop) context;
				mainPage.deleteBook(books.get(position));
			}
		});

		if (showDelete)
			deleteButton.setVisibility(View.VISIBLE);
		else
			deleteButton.setVisibility(View.GONE);

		titleTextView.setText(books.get(position).getTitle());
		String authorString = books.get(position).getAuthor();
		authorTextView.setText(authorString);

		// Set on every bind, before any task starts, so onPostExecute can compare it with the
		// task's own position.
		coverImageView.setTag(Integer.valueOf(position));
		if (books.get(position).getCover() != null) {
			System.out.println("^^^^^^^ book cover not null for position: " + position);
			coverImageView.setImageBitmap(books.get(position).getCover());
		} else {
			System.out.println("&&&&&&&&& book cover is null for position: " + position);
			try {
				// checks that the cover address is a valid URL before loading it
				new URL(books.get(position).getLanguage());
				// The address comes from getLanguage(); the thread pool executor lets several
				// covers download at once.
				ShopCoverTask task = new ShopCoverTask(coverImageView, books.get(position).getLanguage(), position);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			} catch (MalformedURLException e) {
				System.out.println("malformed url");
			} catch (IOException e) {
				System.out.println("IOException url");
			}

			// Runs whether or not a download could be started, including after a malformed
			// address.
			mainPageShop mainPage = (mainPageShop) context;
			mainPage.createBookDirectory(books.get(position));
		}

		// The click handler reads the position from this tag at click time, so it follows the
		// row's current binding after recycling.
		view.setTag(Integer.valueOf(position));
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = Integer.parseInt(v.getTag().toString());
				mainPageShop mainPage = (mainPageShop) context;
				mainPage.openBookContent(books.get(position));

			}
		});

		return view;
	}
}
