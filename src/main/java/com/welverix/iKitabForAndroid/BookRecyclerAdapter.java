/*
 * Fills one horizontal row of books from an array of store ids. The constructor starts
 * BookInfoTask on the shared thread pool. The task downloads each book's details and cover in turn
 * and hands every finished Book to onProgressUpdate on the main thread, which appends it to books
 * and tells the RecyclerView. The list only grows, so the row shows books one by one as they
 * arrive. Binding fills in the cover and title and tags the row view with listId, so one
 * OnItemClickListener can serve several rows.
 */
package com.welverix.iKitabForAndroid;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welverix.iKitabForAndroid.inapp.Book;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * One of the shop's home rows: the books whose store ids it is given, each shown with its cover
 * and title as its details come from the store. A tapped book goes to the listener with the row's
 * number (listId) in the view's tag.
 */
public class BookRecyclerAdapter extends RecyclerView.Adapter<BookRecyclerAdapter.BookHolder> {

	public interface OnItemClickListener {
		void itemClick2(View view, int position);
	}

	static class BookHolder extends RecyclerView.ViewHolder {
		final ImageView cover;
		final TextView title;

		BookHolder(View view) {
			super(view);
			cover = (ImageView) view.findViewById(R.id.cover);
			title = (TextView) view.findViewById(R.id.title);
		}
	}

	private final Context context;
	private final int listId;
	/**
	 * Only ever changed in onProgressUpdate on the main thread, so binding never races with the
	 * download. A book that failed to load is simply absent, so positions need not follow the
	 * order of the given ids.
	 */
	private final ArrayList<Book> books = new ArrayList<Book>();
	private OnItemClickListener listener;

	public BookRecyclerAdapter(int[] ids, Context context, String userToken, int listId) {
		this.context = context;
		this.listId = listId;
		if (ids != null) {
			// A null ids array leaves the row empty. The thread pool lets several rows load at
			// once instead of queuing behind one another on the serial executor.
			new BookInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ids);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public Book getBook(int position) {
		return books.get(position);
	}

	@Override
	public int getItemCount() {
		return books.size();
	}

	@Override
	public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new BookHolder(LayoutInflater.from(context).inflate(R.layout.book_row_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final BookHolder holder, int position) {
		Book book = books.get(position);
		holder.title.setText(book.getTitle());
		holder.cover.setImageBitmap(book.getCoverImage());
		holder.itemView.setTag(String.valueOf(listId));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The holder's position is read at click time rather than captured at bind
					// time, because the holder is reused for other positions.
					listener.itemClick2(v, holder.getAdapterPosition());
				}
			}
		});
	}

	/** Fetches each book's details (GetBookinfo) and cover, adding the books to the row in order. */
	private class BookInfoTask extends AsyncTask<int[], Book, Void> {

		@Override
		protected Void doInBackground(int[]... ids) {
			for (int id : ids[0]) {
				try {
					String json = mainPageShop.downloadURL("https://books.example/ebook_perapp_service/Book/GetBookinfo/" + id, "YOUR_API_USER",
							"YOUR_API_PASSWORD");
					Book book = new Book(Integer.parseInt(value(json, "idautosub")), value(json, "title"), value(json, "author"), value(json, "category"),
							value(json, "categorycode"), value(json, "description"), value(json, "cover"), Boolean.parseBoolean(value(json, "lang")),
							value(json, "publisheddate"), value(json, "publisher"), Integer.parseInt(value(json, "pages")), Double.parseDouble(value(json, "price")));
					try (InputStream in = new URL(book.getCover()).openStream()) {
						book.setCoverImage(BitmapFactory.decodeStream(in));
					}
					publishProgress(book);
				} catch (Exception e) {
					// Any failure, whether in the download, the parsing or the cover, only drops
					// this book; the loop goes on with the next id.
					System.out.println("book " + id + " not loaded: " + e);
				}
			}
			return null;
		}

		/** A value of the reply, read up to the next comma as the shop's own parsers read it, without its quotes and spaces. */
		private String value(String reply, String key) {
			// Skips past the quote, key, quote and colon (key length plus 3) from where the
			// pattern starts. For example, "pages":240, with key pages leaves rest 240,... and the
			// value 240. When no comma follows the value, substring throws and doInBackground
			// drops the book.
			String rest = reply.substring(reply.indexOf("\"" + key + "\":") + key.length() + 3);
			return rest.substring(0, rest.indexOf(",")).replace("\"", "").trim();
		}

		@Override
		protected void onProgressUpdate(Book... book) {
			books.add(book[0]);
			notifyItemInserted(books.size() - 1);
		}
	}
}
