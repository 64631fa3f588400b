/*
 * Feeds a ListView of shop books. Each row shows a Book's author and price, plus a cover image
 * downloaded on a background thread pool. The constructor copies the books and pre-inflates one
 * row view per book. getView uses that pre-built view only for positions whose state is 1;
 * otherwise it inflates or reuses a view. Each position reports its own view type, so the list
 * never hands one row's view to another row. Tapping a row reads its position from the view tag
 * and passes the matching Book to the hosting mainPageShop activity.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.welverix.iKitabForAndroid.inapp.Book;

import java.io.InputStream;
import java.util.ArrayList;

public class BookListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Book> books = new ArrayList<Book>();
	/**
	 * Only its size is read, to set imagesAdded in getView.
	 */
	ArrayList<Bitmap> bitmaps = new ArrayList<>();
	/**
	 * bookIds, bookStates and cachedViews are parallel arrays sized to the ids argument; index x
	 * in each belongs to the book at position x.
	 */
	private int[] bookIds;
	/**
	 * Set to -1 for every filled row at construction. getView swaps in the cached view only where
	 * this value is 1.
	 */
	private int[] bookStates;
	private View[] cachedViews;
	private Boolean reachedEnd = false;
	private Boolean imagesAdded;

	/**
	 * When bookIds is null, no books are copied, the adapter starts empty and bookStates stays
	 * null. Otherwise bookrecords.size() must not exceed bookIds.length.
	 */
	public BookListAdapter(Context context, ArrayList<Book> bookrecords, int[] bookIds, String type, Boolean reachedEnd) {
		this.context = context;
		if (bookIds != null) {
			this.bookIds = new int[bookIds.length];
			this.bookStates = new int[bookIds.length];
			this.cachedViews = new View[bookIds.length];

			LayoutInflater inflater = LayoutInflater.from(this.context);
			// Loops over the book list, not the id array. For example, 3 ids and 2 books give
			// arrays of length 3 with only indexes 0 and 1 filled.
			for (int x = 0; x < bookrecords.size(); ++x) {
				this.bookIds[x] = bookIds[x];
				this.bookStates[x] = -1;
				this.cachedViews[x] = inflater.inflate(R.layout.cat_drawer_listview_item, null);
				this.books.add(bookrecords.get(x));
			}
			System.out.println("bookIds: " + this.bookIds.length);
		}
		else {
			this.bookIds = bookIds;
		}
	}

	/**
	 * The per-position arrays are not grown here, so a book added this way has no state or
	 * cached-view entry of its own.
	 */
	public void addBook(Book b) {
		books.add(b);
	}

	@Override
	public Book getItem(int position) {
		return books.get(position);
	}

	@Override
	public int getCount() {
		if (this.books != null) {
			return this.books.size();
		}
		return 0;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids carry no meaning for this list.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return position; // a very simple "getItemViewType" method for a
		// position that never needs a view recycling
	}

	@Override
	public int getViewTypeCount() {
		// ListView needs at least one view type, so an empty list reports 1 instead of 0.
		if (this.getCount() < 1) {
			return 1;
		}
		return this.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View newView = convertView;
		if (newView == null) {
			newView = LayoutInflater.from(this.context).inflate(R.layout.cat_drawer_listview_item, null);
		}
		Boolean useCached = false;
		// bookStates is null when the adapter was built without ids; in that case the inflated or
		// recycled view is kept.
		if (this.bookStates != null) {
			useCached = this.bookStates[position] == 1;
		}
		if (useCached) // Use the cached view for positions marked with state 1
		{
			newView = cachedViews[position];
		}
		TextView author = (TextView) newView.findViewById(R.id.author);
		TextView price = (TextView) newView.findViewById(R.id.price);
		ImageView img = (ImageView) newView.findViewById(R.id.cover);

		System.out.println("position: " + position);
		System.out.println("books size1: " + this.books.size());
		// Positions past the book list are returned without any text, image or click handler.
		if (position < books.size()) {
			author.setText(books.get(position).getAuthor());
			price.setText(" " + books.get(position).getPrice() + "$ ");
			// True when no bitmap is stored for this position yet. For example, with 2 bitmaps,
			// positions 2 and up set imagesAdded to true, while positions 0 and 1 set it to false.
			if (bitmaps.size() <= position || (bitmaps.size() == position)) {
				imagesAdded = true;
				System.out.println("addImg is true");
			}
			else {
				imagesAdded = false;
				System.out.println("addImg is false");
			}
			System.out.println("EventList.size(): " + books.size());
			System.out.println("addImg: " + imagesAdded);
			System.out.println("reachedEnd: " + reachedEnd);

			// A new download starts on each getView call for the row, including rebinds while
			// scrolling. It writes into this row's ImageView when it finishes.
			ImageLoadTask coverTask = new ImageLoadTask(img, books.get(position).getCover());

			// The thread pool lets several covers download in parallel, instead of queuing on
			// AsyncTask's default serial executor.
			coverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			// The position stored as the tag lets the click listener find its book without
			// capturing position.
			newView.setTag(position);
			newView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The context must be a mainPageShop activity, or this cast throws.
					int pos = Integer.parseInt(v.getTag().toString());
					((mainPageShop) context).openBookDetails(books.get(pos));
				}

			});
		}
		return newView;
	}

	/**
	 * Downloads one cover image from a URL off the UI thread and shows it in the given ImageView.
	 * Any exception is logged and yields a null bitmap.
	 */
	class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

		String url;
		ImageView imageView;

		public ImageLoadTask(ImageView imageView, String url) {
			this.imageView = imageView;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap cover = null;
			try {
				InputStream in = new java.net.URL(url).openStream();
				cover = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
			}
			return cover;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// Runs on the UI thread. A null result from a failed download leaves the ImageView
			// without a bitmap.
			this.imageView.setImageBitmap(result);
		}
	}
}
