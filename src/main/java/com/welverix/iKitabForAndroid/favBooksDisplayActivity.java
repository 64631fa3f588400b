/*
 * Lists the user's favourite books. onCreate reads every FavouritesDb row into a Book array and
 * hands it to BookListAdapter2. The adapter calls back into deleteFavourite, which deletes by book
 * id, re-reads the table and swaps in a new adapter on the UI thread, and into openBookDetails,
 * which starts bookDetailsPurchaseActivity with the book's fields in a Bundle. Each method opens
 * and closes its own FavouritesDb.
 */
package com.welverix.iKitabForAndroid;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welverix.iKitabForAndroid.inapp.Book;
import com.welverix.iKitabForAndroid.inapp.bookDetailsPurchaseActivity;

public class favBooksDisplayActivity extends AppCompatActivity{
	
	/**
	 * Replaced by a new adapter after each deletion.
	 */
	BookListAdapter2 adapter;
	/**
	 * Used only to post the adapter swap after a deletion.
	 */
	View favList;
	
	private Context context;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fav_books_display);
		
		context = this;
		
		favList = findViewById(R.id.fav_list);
		
        final Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
                finish();
            }
        });

        TextView tbTitle = (TextView) findViewById(R.id.toolbar_title);
        String title = "Favourite Books";
        // When the app reports night mode, the Arabic title is shown instead.
        if(((iKitabApp)(getApplication())).isNightMode()){
            title = "الكتب المفضلة";
        }
        tbTitle.setText(title);
		
		FavouritesDb db = new FavouritesDb(context);
		db.open();
		
		
		Cursor mcursor = db.queryAll();
		
		
		// Sized from the row count, so with zero rows the loop is skipped and the list shows
		// empty.
		Book books[] = new Book[mcursor.getCount()];
		
		int bookId, pages, langCode;
		String title1, author1, category, categoryCode, cover, pubishedDated,
		description, publisher;
		float price;
		boolean lang;
		if (mcursor.getCount() > 0) {
			mcursor.moveToFirst();
			int i=0;
			do {
				// book_id is read as long and narrowed to int, so values outside the int range
				// wrap.
				bookId = (int)mcursor.getLong(mcursor.getColumnIndex("book_id"));
				title1 = mcursor.getString(mcursor.getColumnIndex("book_title"));
				author1 = mcursor.getString(mcursor.getColumnIndex("book_author"));
				category = mcursor.getString(mcursor.getColumnIndex("book_category"));
				categoryCode = mcursor.getString(mcursor.getColumnIndex("book_categoryCode"));
				cover = mcursor.getString(mcursor.getColumnIndex("book_cover"));
				pubishedDated = mcursor.getString(mcursor.getColumnIndex("book_pubishedDated"));
				publisher = mcursor.getString(mcursor.getColumnIndex("book_Publisher"));
				description = mcursor.getString(mcursor.getColumnIndex("book_description"));
				langCode = mcursor.getInt(mcursor.getColumnIndex("book_Lang"));
				price = mcursor.getFloat(mcursor.getColumnIndex("book_Price"));
				pages = (int)mcursor.getLong(mcursor.getColumnIndex("page_number"));

				// Only a stored 1 means true; 0 or any other value means false.
				if(langCode == 1){
					lang = true;
				} else {
					lang=false;
				}

				// This argument order, with description before cover, is the order the Book
				// constructor is called with here.
				books[i] = new Book(bookId, title1, author1, category, categoryCode,
						description, cover, lang, pubishedDated, publisher, pages, price);
				i++;
			} while (mcursor.moveToNext());
		}
		
		// The cursor is closed before its database.
		mcursor.close();
		db.close();

		ListView list = (ListView)findViewById(R.id.fav_list_view);
		adapter = new BookListAdapter2(context, books);
		list.setAdapter(adapter);
	}
	
	/**
	 * A null book is ignored. Otherwise the favourite is deleted by id and the remaining rows are
	 * read again with the same mapping as onCreate.
	 */
	public void deleteFavourite(final Book book) {

		if (book == null) {
			return;
		}
		
		FavouritesDb db = new FavouritesDb(context);
		db.open();
		
		db.deleteByBookId(book.getId());
		
		Cursor mcursor = db.queryAll();
		
		final Book rbooks[] = new Book[mcursor.getCount()];
		
		int bookId, pages, langCode;
		String title1, author1, category, categoryCode, cover, pubishedDated,
		description, publisher;
		float price;
		boolean lang;
		if (mcursor.getCount() > 0) {
			mcursor.moveToFirst();
			int i=0;
			do {
				bookId = (int)mcursor.getLong(mcursor.getColumnIndex("book_id"));
				title1 = mcursor.getString(mcursor.getColumnIndex("book_title"));
				author1 = mcursor.getString(mcursor.getColumnIndex("book_author"));
				category = mcursor.getString(mcursor.getColumnIndex("book_category"));
				categoryCode = mcursor.getString(mcursor.getColumnIndex("book_categoryCode"));
				cover = mcursor.getString(mcursor.getColumnIndex("book_cover"));
				pubishedDated = mcursor.getString(mcursor.getColumnIndex("book_pubishedDated"));
				publisher = mcursor.getString(mcursor.getColumnIndex("book_Publisher"));
				description = mcursor.getString(mcursor.getColumnIndex("book_description"));
				langCode = mcursor.getInt(mcursor.getColumnIndex("book_Lang"));
				price = mcursor.getFloat(mcursor.getColumnIndex("book_Price"));
				pages = (int)mcursor.getLong(mcursor.getColumnIndex("page_number"));

				if(langCode == 1){
					lang = true;
				} else {
					lang=false;
				}

				rbooks[i] = new Book(bookId, title1, author1, category, categoryCode,
						description, cover, lang, pubishedDated, publisher, pages, price);
				i++;
			} while (mcursor.moveToNext());
		}
		
		
		
		mcursor.close();
		db.close();
		
		// The adapter swap is queued on the UI thread through favList's message queue, so it runs
		// after the current click handling finishes.
		favList.post(new Runnable() {
			@Override
			public void run() {
				ListView list = (ListView)findViewById(R.id.fav_list_view);
				adapter = new BookListAdapter2(context, rbooks);
				list.setAdapter(adapter);
			}
			
		});
	}
	
	
    /**
     * Passes each field under the key the details screen reads. Price goes in as a double and the
     * cover address under "url"; the result uses request code 0. A null book starts nothing.
     */
    public void openBookDetails(Book book) {

        if (book == null) {
            return;
        }

        Intent newIntent = new Intent(context, bookDetailsPurchaseActivity.class);
        Bundle newBundle = new Bundle();
        newBundle.putString("title", book.getTitle());
        newBundle.putString("author", book.getAuthor());
        newBundle.putString("desc", book.getDescription());
        newBundle.putInt("id", book.getId());
        newBundle.putDouble("price", book.getPrice());
        newBundle.putBoolean("lang", book.isLang());
        newBundle.putString("category", book.getCategory());
        newBundle.putString("datepublished", book.getPublishedDate());
        newBundle.putInt("numOfPages", book.getPages());
        newBundle.putString("url", book.getCover());
        newIntent.putExtras(newBundle);

        startActivityForResult(newIntent, 0);
    }
}
