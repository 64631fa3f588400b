/*
 * Backs a grid of book rows whose row count comes from the bookIds array, while authors and covers
 * come from a Book list filled in the constructor or through addBook. Each getView call binds the
 * author, hides the price, starts a CoverLoadTask on the thread pool for the row's cover URL and
 * wires a tap that opens the book's subscribed details. When a download finishes, the task shows
 * the bitmap, records it in loadedBitmaps and stores it on the Book, so both lists are shared
 * between the adapter and its tasks.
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

import java.net.URL;
import java.util.ArrayList;

public class BookGridAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Book> books = new ArrayList<Book>();
	private Boolean reachedEnd = false;
	private View[] placeholderViews;
	private int[] bookIds;
	private int[] selectedFlags;
	/**
	 * Downloaded covers in completion order; its size is compared with a row's position to decide
	 * whether that row already has a bitmap.
	 */
	ArrayList<Bitmap> loadedBitmaps = new ArrayList<Bitmap>();
	private Boolean addImg;
	public BookGridAdapter(Context context, ArrayList<Book> data, int[] bookIds, String key,Boolean subscribed) {
		this.context = context;
		// With null bookIds the other arrays stay null and getCount reports 0, so no rows are
		// drawn.
		if (bookIds != null) {
			this.bookIds = new int[bookIds.length];
			selectedFlags = new int[bookIds.length];
			placeholderViews = new View[bookIds.length];
			LayoutInflater inflater = LayoutInflater.from(context);
			// Every row starts unselected (-1) and gets its own pre-inflated placeholder view.
			for (int i = 0; i < data.size(); i++) {
				this.bookIds[i] = bookIds[i];
				selectedFlags[i] = -1;
				placeholderViews[i] = inflater.inflate(
						R.layout.cat_drawer_listview_item, null);
				books.add(data.get(i));
			}
			System.out.println("bookIds: "+this.bookIds.length);
		} else {
			this.bookIds = bookIds;
		}

	}

	public void addBook(Book b)
	{
		books.add(b);
	}
	
	@Override
	public Book getItem(int position) {
		return books.get(position);
	}

	public int getCount() {
		if (bookIds != null)
			return bookIds.length;
		else
			return 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Together with getViewTypeCount this gives each position its own view type, so a recycled
		// convertView only comes back to the position that first used it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.cat_drawer_listview_item, null);
		}

		boolean isSelected = false;
		if (selectedFlags != null && selectedFlags[position] == 1)
			isSelected = true;
		// A flag of 1 swaps in that position's pre-inflated placeholder for the recycled view.
		if (isSelected) {
			convertView = placeholderViews[position];
		}

		TextView auth = (TextView) convertView.findViewById(R.id.author);
		TextView rate = (TextView) convertView.findViewById(R.id.price);
		ImageView thumb = (ImageView) convertView.findViewById(R.id.cover);
		System.out.println("position: "+position);
		System.out.println("books size1: "+books.size());
		// Positions past the end of the Book list are returned unbound.
		if(position < books.size()){
		auth.setText(books.get(position).getAuthor());
		rate.setVisibility(View.GONE);
		// Example: with 2 bitmaps loaded, position 1 gives addImg false and position 2 gives true.
		if(loadedBitmaps.size()>position && !(loadedBitmaps.size()==position)) {System.out.println("addImg is false");addImg = false;}
		else {addImg = true;System.out.println("addImg is true");}
		System.out.println( "EventList.size(): " + books.size());
		System.out.println("addImg: "+addImg);
		System.out.println("reachedEnd: "+reachedEnd);
		if(books.size()>position && !reachedEnd)
			if (addImg)
			{
		}
		// A new download starts on every bind of the row, including rebinds of rows whose cover
		// has already loaded.
		new CoverLoadTask(thumb, books.get(position).getCover(), position).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);

		

		convertView.setTag(position);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag holds the position as an Integer, which is read back as text and parsed;
				// the context must be a mainPageShop or the cast throws.
				int pos = Integer.parseInt(v.getTag().toString());

				((mainPageShop)context).openSubscribedBookDetails(books.get(pos));
			}
		});
		}
		return convertView;

	}

	@Override
	public int getViewTypeCount() {
		// Reports at least 1 even when the adapter is empty, since an adapter must have one view
		// type.
		if (getCount() < 1)
			return 1;
		else
			return getCount();
	}

	class CoverLoadTask extends AsyncTask<String, Void, Bitmap> {

		ImageView coverView;
		String url;
		int position;

		public CoverLoadTask(ImageView coverView, String url, int position) {

			this.coverView = coverView;
			this.url = url;
			this.position = position;
		}

		protected Bitmap doInBackground(String... args) {

			Bitmap bmp = null;
			try {
				URL url = new URL(this.url);
				bmp = BitmapFactory.decodeStream(url.openStream());
			} catch (Exception e) {
				// Any failure (bad URL, network, decode) is logged and gives a null bitmap, which
				// clears the cover in onPostExecute.
				Log.e("Error", e.getMessage());
			}
			return bmp;
		}

		protected void onPostExecute(Bitmap result) {

			coverView.setImageBitmap(result);
			// A position inside the loaded list replaces its entry there. Otherwise the bitmap is
			// appended. Either way it goes to the book at this task's position.
			if(position<loadedBitmaps.size())
			{
				loadedBitmaps.set(position, result);
				
				Book b = books.get(position);
				b.setCoverImage(result);
				// Removing the same Book and reinserting it at the same index leaves the list
				// order unchanged.
				books.remove(position);
				books.add(position, b);
			}
			else{
			loadedBitmaps.add(result);
			
			books.get(position).setCoverImage(result);
			}
		}

	}

}
