/*
 * Shows an array of Book objects as list rows, each with author, title, cover image and a delete
 * button. getView reuses recycled rows through a ViewHolder kept in the row's tag, starts a
 * background cover download for every bind, and sends row clicks and delete clicks to the hosting
 * activity. The context must therefore be a favBooksDisplayActivity, or the casts in the listeners
 * throw ClassCastException.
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

import com.welverix.iKitabForAndroid.inapp.Book;

import java.net.URL;

public class BookListAdapter2 extends BaseAdapter {

	private Book books[] = null;
	
	Context context;
	
	LayoutInflater inflater;
	
	/**
	 * Copies the element references into a new array, so later slot changes in the caller's array
	 * do not affect the list; a null array throws at books.length.
	 */
	public BookListAdapter2(Context context, Book[] books) {
		this.context = context;
		
		this.books = new Book[books.length];
		
		System.out.println("BookList length: "+books.length);
		
		for (int i=0; i<books.length; i++) {
			this.books[i] = books[i];
		}
		
		inflater = LayoutInflater.from(context);
		
	}
	
	
	@Override
	public Book getItem(int position) {
		return books[position];
	}

	@Override
	public int getCount() {
		System.out.println("BookList.length: "+books.length);
		return books.length;
	}

	@Override
	public long getItemId(int position) {
		// A row's id is simply its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		// Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        
        final View result;

        // Children are looked up once per inflated row and then cached in the holder, so recycled
        // rows skip findViewById.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item, null);
            viewHolder.author = (TextView) convertView.findViewById(R.id.author);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.cover = (ImageView) convertView.findViewById(R.id.cover);
            viewHolder.deleteButton = (Button) convertView.findViewById(R.id.delete_button);
            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        
        System.out.println("holder: "+viewHolder.author.toString());
        System.out.println("BookList: "+books[position].getAuthor());
        System.out.println("position: "+position);
        
        viewHolder.author.setText(books[position].getAuthor());
        viewHolder.title.setText(books[position].getTitle());

        viewHolder.author.setTextSize(20);
        viewHolder.title.setTextSize(20);

		// Each bind starts its own cover download on the shared thread pool, so several can run at
		// once for the same ImageView; the cover's tag names the one whose image it shows.
		viewHolder.cover.setTag(books[position].getCover());
		// The thread pool lets downloads run in parallel instead of queueing on AsyncTask's serial
		// default. The URL travels through the constructor, so no execute arguments are passed.
		new CoverLoadTask(viewHolder.cover,books[position].getCover()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        viewHolder.cover.setMinimumHeight(300);
        viewHolder.cover.setMinimumWidth(250);

        System.out.println("BookList bookid: "+books[position].getId());

        System.out.println("BookList[position] title: "+books[position].getTitle());
        System.out.println("BookList[position] id: "+books[position].getId());

        System.out.println("BookList[position] idautosub: "+books[position].getIdAutoSub());

		// Both listeners are reattached on each bind and capture this call's position, so a
		// recycled row acts on the book it currently shows.
		result.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				System.out.println("clicked");
				
				// Before the details screen opens, the clicked view is tagged with the book id
				// under the R.id.title key.
				v.setTag(R.id.title, books[position].getId());
				
				((favBooksDisplayActivity)context).openBookDetails(books[position]);

			}
			
			  
		});

		// This button calls deleteFavourite, which in favBooksDisplayActivity deletes the
		// favourite and reloads the list.
		viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((favBooksDisplayActivity)context).deleteFavourite(books[position]);
				
			}
		});
		
		return result;
		
	}

	/**
	 * Downloads and decodes one cover image in the background. Any exception is logged and yields
	 * null.
	 */
	class CoverLoadTask extends AsyncTask<String, Void, Bitmap> {
		ImageView image;
		String url;
		public CoverLoadTask(ImageView image, String url) {
			this.image=image;
			this.url= url;
		}

		@Override
		protected Bitmap doInBackground(String... args) {
			try {
				return BitmapFactory
						.decodeStream(new URL(url).openStream());
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The tag is compared by reference, which works because getView tags the view with the
			// same String object it gives the task. If a recycled row was later bound to a
			// different book, the older result is dropped. A null result clears the image.
			if (image.getTag() == url)
				image.setImageBitmap(result);
		}
	}

    /**
     * Caches the child views of one row.
     */
    public class ViewHolder {
        
        TextView author;
        TextView title;
        ImageView cover;
        Button deleteButton;
    }
}
