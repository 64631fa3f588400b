/*
 * Lists the current book's saved reading positions and lets the user jump to one or delete one.
 * onCreate copies every row for the current book id from BookmarksRepository into the bookmarks
 * list. BookmarkAdapter shares that list by reference and shows one row per entry. Tapping a row
 * hands its ReadingPosition to the application object, flags a reload and closes the screen. A
 * row's delete button removes the record from storage and from the shared list, then refreshes the
 * view. When isNightMode() is true, the non-_eng strings and an Arabic chapter label are used, and
 * all shown text passes through ArabicText.reshape.
 */
package com.welverix.iKitabForAndroid;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.text.arabic.ArabicText;

public class BookmarksActivity extends ListActivity {

	/**
	 * Kept as a field so the row delete listeners can call notifyDataSetChanged on it.
	 */
	private BookmarkAdapter adapter;
	private ArrayList<ReadingPosition> bookmarks;
	/**
	 * Set to this activity in onCreate, and the delete listeners open their repository with it.
	 */
	private Context context;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("BookmarksActivity");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bookmarks_layout);
		context=this;

		TextView bmTitle = (TextView)findViewById(R.id.bms_ttl);
		String title = ArabicText.reshape(getString(((iKitabApp)this.getApplication()).isNightMode() ? R.string.bms_title : R.string.bms_title_eng));
		bmTitle.setText(title);
		bmTitle.setTextSize(26);

		bookmarks = new ArrayList<ReadingPosition>();
		BookmarksRepository repo = new BookmarksRepository(this); 
		repo.open();
		Integer bookId = ((iKitabApp)this.getApplication()).getCurrentBook().getBookId();
		Cursor csr = repo.getBookmarksForBook(bookId);
		// The count is read once and bounds the loop. With zero rows the loop body never runs, so
		// the list stays empty and the list view shows its empty text.
		int bmCount = csr.getCount();
		csr.moveToFirst();
		
		
		for (int counter = 0; counter < bmCount; counter++) {
			
			int bmId = csr.getInt(csr.getColumnIndex("_id"));
			String bmBookTitle = csr.getString(csr.getColumnIndex("bookmark_title"));
			Integer bmSpIndex = csr.getInt(csr.getColumnIndex("spine_index"));
			Integer bmPgNumber = csr.getInt(csr.getColumnIndex("page_number"));
			
			// An untitled row gets a label built from its spine index; for example, spine index 3
			// shows as "Chapter: 3" outside night mode.
			if(bmBookTitle.equals("")) {
				bmBookTitle= ((iKitabApp)this.getApplication()).isNightMode() ? "الفصل: " + bmSpIndex : "Chapter: " + bmSpIndex;
			}
			ReadingPosition bm = new ReadingPosition(bmId, bookId, bmBookTitle, bmSpIndex, bmPgNumber);
			bookmarks.add(bm);
			csr.moveToNext();
		}
		// The cursor and repository close only after every row is copied into a ReadingPosition,
		// so nothing below reads the database.
		csr.close();
		repo.close();

		// The adapter holds the same list instance as bookmarks, so a removal in its delete
		// handler is also seen by the item click listener.
		adapter = new BookmarkAdapter(this, R.layout.bookmarks_layout, bookmarks);
		setListAdapter(adapter);

		ListView listView = getListView();
		listView.setTextFilterEnabled(true);

		TextView emptyText = (TextView)listView.getEmptyView();
		String emptyList = ArabicText.reshape(getString(((iKitabApp)this.getApplication()).isNightMode() ? R.string.no_bms : R.string.no_bms_eng));
		emptyText.setText(emptyList);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The tapped position indexes bookmarks directly, which lines up because the
				// adapter shows that list in the same order.
				ReadingPosition re = bookmarks.get(position);
				((iKitabApp) BookmarksActivity.this.getApplication()).setReaderSettings(re);
				((iKitabApp) BookmarksActivity.this.getApplication()).setReloadRequired(true);
				finish();
			}
		});

	}

	/**
	 * Binds each ReadingPosition to a bookmark_row with its reshaped title and a delete button
	 * tied to that row's item.
	 */
	private class BookmarkAdapter extends ArrayAdapter<ReadingPosition> {

		private ArrayList<ReadingPosition> items;

		public BookmarkAdapter(Context context, int textViewResourceId, ArrayList<ReadingPosition> bookmarks) {
			super(context, textViewResourceId, bookmarks);
			this.items = bookmarks;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused as it is; only its text and click listener are replaced
			// below.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.bookmark_row, null);
			}
			final ReadingPosition item = items.get(position);
			if (item != null) {
				TextView itemView = (TextView)v.findViewById(R.id.bm_text);
				if(itemView != null) {
					itemView.setText(ArabicText.reshape(item.getBookTitle()));
				}
				Button deleteBtn = (Button) v.findViewById(R.id.delete_bm_btn);
				if(deleteBtn != null) {
					// A new listener replaces the one left on a recycled row, so the captured item
					// and position always belong to the row being bound.
					deleteBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BookmarksRepository bmRepo = new BookmarksRepository(context);
							bmRepo.open();
							// The repository is opened and closed on each click, and
							// deleteBookmark is given the item's getBookId() value.
							bmRepo.deleteBookmark(item.getBookId());
							bmRepo.close();
							// Removing from items changes the list the activity also reads.
							// notifyDataSetChanged then rebinds the rows, so every later entry
							// moves up one position.
							items.remove(position);
							adapter.notifyDataSetChanged();
						}  
					});
				}
			}
			return v;
		}
	}
}
